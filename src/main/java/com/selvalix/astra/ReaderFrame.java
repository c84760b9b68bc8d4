package com.selvalix.astra;

/**
 * A frame handed out by a reader. A frame opened by the caller (StreamReader.openFrame) must be
 * closed; one delivered to a FrameListener belongs to the reader.
 */
public class ReaderFrame
{
    private long handle;
    private final boolean ownedByCaller;

    public ReaderFrame(long handle)
    {
        this(handle, false);
    }

    public ReaderFrame(long handle, boolean ownedByCaller)
    {
        this.handle = handle;
        this.ownedByCaller = ownedByCaller;
    }

    public long getHandle()
    {
        return handle;
    }

    public void close()
    {
        if (ownedByCaller && handle != 0)
        {
            NativeMethods.checkStatus(NativeMethods.astra_reader_close_frame(handle));
            handle = 0;
        }
    }
}
