/*
 * Wraps a native reader handle and its callback handle, and delivers frames either by polling or
 * through listeners. Listeners sit in a static map keyed by reader object. The native side calls
 * the static onFrameReady with raw handles; it finds the reader whose handle matches and hands
 * each of that reader's listeners a ReaderFrame. destroy unregisters the reader and frees the
 * native handles once, and finalize calls it as a fallback.
 */
package com.selvalix.astra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StreamReader
{
    private long handle;
    private long callbackHandle;

    public StreamReader(long handle, long callbackHandle)
    {
        this.handle = handle;
        this.callbackHandle = callbackHandle;
    }

    /**
     * Shared by every reader. The class defines no equals or hashCode, so keys match by object
     * identity, and an entry stays until destroy removes it.
     */
    private static HashMap<StreamReader, ArrayList<FrameListener>> frameListeners =
            new HashMap<StreamReader, ArrayList<FrameListener>>();

    public interface FrameListener
    {
        void onFrameReady(StreamReader reader, ReaderFrame frame);
    }

    /**
     * Entry point for native frame callbacks. It stops at the first reader whose handle equals
     * readerHandle and builds a separate ReaderFrame around the same frameHandle for each
     * listener. If no reader matches, for instance after destroy zeroed the handle, the frame is
     * ignored.
     */
    public static void onFrameReady(long readerHandle, long frameHandle)
    {
        for (Map.Entry<StreamReader, ArrayList<FrameListener>> entry : frameListeners.entrySet())
        {
            StreamReader reader = entry.getKey();
            if (reader.handle == readerHandle)
            {
                for (FrameListener listener : entry.getValue())
                {
                    listener.onFrameReady(reader,
                            new ReaderFrame(frameHandle));
                }

               break;
            }
        }
    }

    public void addFrameListener(FrameListener listener)
    {
        ArrayList<FrameListener> listeners = frameListeners.get(this);
        if (listeners == null)
        {
            listeners = new ArrayList<FrameListener>();
            listeners.add(listener);
            frameListeners.put(this, listeners);
        }
        else
        {
            // A listener already in the list, as judged by contains, is not added a second time.
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }

    public void removeFrameListener(FrameListener listener)
    {
        ArrayList<FrameListener> listeners = frameListeners.get(this);
        // An emptied list stays in the map until destroy removes the whole entry.
        if (listeners != null)
        {
            if (listeners.contains(listener))
            {
                listeners.remove(listener);
            }
        }
    }


    public void destroy()
    {
        // Listeners are dropped first so no later callback reaches them. Zeroing the handles below
        // makes a second call, such as from finalize after an explicit destroy, skip the native
        // destroy.
        frameListeners.remove(this);
        if (handle != 0)
        {
            NativeMethods.checkStatus(NativeMethods
                    .astra_reader_destroy(handle, callbackHandle));
            handle = 0;
            callbackHandle = 0;
        }
    }

    @Override
    public void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }

    public long getStreamHandle(int type, int subtype)
    {
        ByRef<Long> streamHandle = new ByRef<Long>();
        NativeMethods.checkStatus(NativeMethods.astra_reader_get_stream(
                handle,
                type,
                subtype,
                streamHandle));

        return streamHandle.value;
    }

    public boolean hasNewFrame()
    {
        ByRef<Boolean> hasAnyFrameReady = new ByRef<Boolean>();
        NativeMethods.checkStatus(
                NativeMethods.astra_reader_has_new_frame(handle,
                        hasAnyFrameReady));

        return hasAnyFrameReady.value;
    }

    public ReaderFrame openFrame()
    {
        ByRef<Long> frameHandle = new ByRef<Long>();
        // -1 waits without timeout
        NativeMethods.checkStatus(NativeMethods.astra_reader_open_frame(
                handle,
                -1,
                frameHandle
        ));

        return new ReaderFrame((long) frameHandle.value, true);
    }
}
