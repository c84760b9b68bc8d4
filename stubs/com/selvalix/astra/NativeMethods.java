// Stand-in for the Astra SDK's native library (libastra, reached through NativeMethods): one
// simulated depth sensor whose whole scene lies at a set distance (system property
// "astra.standin.distanciaMm", default 1000 mm). It keeps the handles it hands out, records the
// calls it gets (chamadas) and, on astra_update, delivers a depth frame to every reader whose
// depth stream was started.
package com.selvalix.astra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every handle in static maps guarded by the class lock. Stream sets map to their URI, and
 * readers to their object. Each stream maps to its reader, type, started flag and mode index.
 * astra_update makes one frame per started depth stream and calls StreamReader.onFrameReady with
 * the reader handle outside the lock. It then drops that frame handle, so the frame is valid only
 * during the hook. astra_terminate forgets all handles.
 */
public final class NativeMethods
{
    public static final int ASTRA_STATUS_SUCCESS = 0;
    public static final int ASTRA_STATUS_INVALID_PARAMETER = 1;
    public static final int ASTRA_STATUS_UNINITIALIZED = 4;

    private static final ImageStreamMode[] MODES = {
            new ImageStreamMode(0, 640, 480, PixelFormat.DEPTH_MM.getCode(), 30),
            new ImageStreamMode(1, 400, 300, PixelFormat.DEPTH_MM.getCode(), 30),
            new ImageStreamMode(2, 320, 240, PixelFormat.DEPTH_MM.getCode(), 30)};

    /** Every call received, in order (name and first argument). */
    public static final List<String> chamadas = Collections.synchronizedList(new ArrayList<String>());

    private static boolean initialized;
    private static long nextHandle = 1;
    private static final Map<Long, String> streamSets = new HashMap<Long, String>();
    private static final Map<Long, StreamReader> readers = new HashMap<Long, StreamReader>();
    /** stream handle -> {reader handle, type, started (0/1), mode index} */
    private static final Map<Long, long[]> streams = new HashMap<Long, long[]>();
    /** frame or depth-frame handle -> stream handle */
    private static final Map<Long, Long> frames = new HashMap<Long, Long>();

    private NativeMethods()
    {
    }

    private static synchronized long newHandle()
    {
        return nextHandle++;
    }

    private static void record(String call, Object arg)
    {
        chamadas.add(call + "(" + arg + ")");
    }

    public static void checkStatus(int status)
    {
        if (status != ASTRA_STATUS_SUCCESS)
        {
            throw new IllegalStateException("Astra status " + status);
        }
    }

    public static synchronized int astra_initialize()
    {
        record("astra_initialize", "");
        initialized = true;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_terminate()
    {
        record("astra_terminate", "");
        initialized = false;
        streamSets.clear();
        readers.clear();
        streams.clear();
        frames.clear();
        return ASTRA_STATUS_SUCCESS;
    }

    public static int astra_update()
    {
        List<long[]> deliveries = new ArrayList<long[]>();
        synchronized (NativeMethods.class)
        {
            if (!initialized)
            {
                return ASTRA_STATUS_UNINITIALIZED;
            }
            for (Map.Entry<Long, long[]> stream : streams.entrySet())
            {
                long[] s = stream.getValue();
                if (s[2] == 1 && s[1] == StreamType.DEPTH.getCode())
                {
                    long frame = newHandle();
                    frames.put(frame, stream.getKey());
                    deliveries.add(new long[]{s[0], frame});
                }
            }
        }
        for (long[] d : deliveries)
        {
            StreamReader.onFrameReady(d[0], d[1]);
            synchronized (NativeMethods.class)
            {
                frames.remove(d[1]);
            }
        }
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_streamset_open(String uri, ByRef<Long> streamSet)
    {
        record("astra_streamset_open", uri);
        if (!initialized)
        {
            return ASTRA_STATUS_UNINITIALIZED;
        }
        long h = newHandle();
        streamSets.put(h, uri);
        streamSet.value = h;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_streamset_close(long handle)
    {
        record("astra_streamset_close", handle);
        return streamSets.remove(handle) != null ? ASTRA_STATUS_SUCCESS : ASTRA_STATUS_INVALID_PARAMETER;
    }

    public static synchronized int astra_streamset_is_available(long handle, ByRef<Boolean> isAvailable)
    {
        isAvailable.value = initialized && streamSets.containsKey(handle);
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_streamset_get_uri(long handle, ByRef<String> uri, int size)
    {
        uri.value = streamSets.get(handle);
        return uri.value != null ? ASTRA_STATUS_SUCCESS : ASTRA_STATUS_INVALID_PARAMETER;
    }

    public static synchronized int astra_reader_create(long streamSet, ByRef<StreamReader> reader)
    {
        record("astra_reader_create", streamSet);
        if (!streamSets.containsKey(streamSet))
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        long h = newHandle();
        reader.value = new StreamReader(h, newHandle());
        readers.put(h, reader.value);
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_reader_destroy(long reader, long callback)
    {
        record("astra_reader_destroy", reader);
        readers.remove(reader);
        streams.values().removeIf(s -> s[0] == reader);
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_reader_get_stream(long reader, int type, int subtype, ByRef<Long> stream)
    {
        record("astra_reader_get_stream", type);
        if (!readers.containsKey(reader))
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        for (Map.Entry<Long, long[]> s : streams.entrySet())
        {
            if (s.getValue()[0] == reader && s.getValue()[1] == type)
            {
                stream.value = s.getKey();
                return ASTRA_STATUS_SUCCESS;
            }
        }
        long h = newHandle();
        streams.put(h, new long[]{reader, type, 0, 0});
        stream.value = h;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_reader_has_new_frame(long reader, ByRef<Boolean> hasNewFrame)
    {
        boolean any = false;
        for (long[] s : streams.values())
        {
            any |= s[0] == reader && s[2] == 1;
        }
        hasNewFrame.value = initialized && any;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_reader_open_frame(long reader, int timeoutMs, ByRef<Long> frame)
    {
        for (Map.Entry<Long, long[]> s : streams.entrySet())
        {
            if (s.getValue()[0] == reader && s.getValue()[2] == 1)
            {
                long h = newHandle();
                frames.put(h, s.getKey());
                frame.value = h;
                return ASTRA_STATUS_SUCCESS;
            }
        }
        return ASTRA_STATUS_INVALID_PARAMETER;
    }

    public static synchronized int astra_reader_close_frame(long frame)
    {
        return frames.remove(frame) != null ? ASTRA_STATUS_SUCCESS : ASTRA_STATUS_INVALID_PARAMETER;
    }

    public static synchronized int astra_stream_start(long stream)
    {
        record("astra_stream_start", stream);
        long[] s = streams.get(stream);
        if (s == null)
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        s[2] = 1;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_stream_stop(long stream)
    {
        record("astra_stream_stop", stream);
        long[] s = streams.get(stream);
        if (s == null)
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        s[2] = 0;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_imagestream_get_modes(long stream, ByRef<ImageStreamMode[]> modes)
    {
        modes.value = streams.containsKey(stream) ? MODES.clone() : new ImageStreamMode[0];
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_imagestream_set_mode(long stream, ImageStreamMode mode)
    {
        record("astra_imagestream_set_mode", mode.getWidth() + "x" + mode.getHeight() + "@" + mode.getFramesPerSecond());
        long[] s = streams.get(stream);
        if (s == null || mode.getId() < 0 || mode.getId() >= MODES.length)
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        s[3] = mode.getId();
        return ASTRA_STATUS_SUCCESS;
    }

    /** A frame of a depth stream is its own depth frame; other frames have none (0). */
    public static synchronized int astra_frame_get_depthframe(long frame, ByRef<Long> depthFrame)
    {
        Long stream = frames.get(frame);
        // The frame handle itself doubles as the depth-frame handle, so closing either closes
        // both.
        depthFrame.value = stream != null && streams.get(stream)[1] == StreamType.DEPTH.getCode() ? frame : 0L;
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_imageframe_get_metadata(long frame, ByRef<ImageStreamMode> metadata)
    {
        Long stream = frames.get(frame);
        if (stream == null)
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        // The mode index starts at 0, so a frame reports 640x480 at 30 fps until
        // astra_imagestream_set_mode picks another.
        metadata.value = MODES[(int) streams.get(stream)[3]];
        return ASTRA_STATUS_SUCCESS;
    }

    public static synchronized int astra_imageframe_copy_data(long frame, short[] data)
    {
        if (!frames.containsKey(frame))
        {
            return ASTRA_STATUS_INVALID_PARAMETER;
        }
        // Every pixel gets the same depth, read from the property on each copy, whereas a real
        // sensor measures each pixel. A value above 32767 makes Short.parseShort throw
        // NumberFormatException.
        short mm = Short.parseShort(System.getProperty("astra.standin.distanciaMm", "1000"));
        java.util.Arrays.fill(data, mm);
        return ASTRA_STATUS_SUCCESS;
    }
}
