/*
 * Wraps the native handle of a reader's depth stream. get looks the handle up once, and every
 * other method passes it to a native stream call whose status goes through checkStatus.
 */
package com.selvalix.astra;

import java.util.Arrays;

/**
 * The depth stream of a reader.
 */
public class DepthStream
{
    private final long handle;

    private DepthStream(long handle)
    {
        this.handle = handle;
    }

    public static DepthStream get(StreamReader reader)
    {
        // The depth type code and the default subtype select this stream within the reader.
        return new DepthStream(reader.getStreamHandle(StreamType.DEPTH.getCode(), StreamType.DEFAULT_SUBTYPE));
    }

    public Iterable<ImageStreamMode> getAvailableModes()
    {
        ByRef<ImageStreamMode[]> modes = new ByRef<ImageStreamMode[]>();
        NativeMethods.checkStatus(NativeMethods.astra_imagestream_get_modes(handle, modes));
        // A fixed-size list view over the array the native call filled.
        return Arrays.asList(modes.value);
    }

    public void setMode(ImageStreamMode mode)
    {
        NativeMethods.checkStatus(NativeMethods.astra_imagestream_set_mode(handle, mode));
    }

    public void start()
    {
        NativeMethods.checkStatus(NativeMethods.astra_stream_start(handle));
    }

    public void stop()
    {
        NativeMethods.checkStatus(NativeMethods.astra_stream_stop(handle));
    }
}
