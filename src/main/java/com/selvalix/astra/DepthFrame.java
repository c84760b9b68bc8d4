/*
 * Copies one depth image out of a native frame into a Java object. get asks the frame for its
 * depth part and reads the width and height from its metadata. It then copies width x height
 * values into a new array and wraps it, so the buffer is backed by a Java array.
 */
package com.selvalix.astra;

import java.nio.ShortBuffer;

/**
 * Depth image of a frame: width x height values in millimetres, row by row.
 */
public class DepthFrame
{
    private final int width;
    private final int height;
    private final ShortBuffer depthBuffer;

    private DepthFrame(int width, int height, ShortBuffer depthBuffer)
    {
        this.width = width;
        this.height = height;
        this.depthBuffer = depthBuffer;
    }

    /**
     * Returns null when the frame holds no depth image.
     */
    public static DepthFrame get(ReaderFrame frame)
    {
        ByRef<Long> depthHandle = new ByRef<Long>();
        NativeMethods.checkStatus(NativeMethods.astra_frame_get_depthframe(frame.getHandle(), depthHandle));
        // A handle left unset, or written as 0, means the frame carries no depth part.
        if (depthHandle.value == null || depthHandle.value == 0)
        {
            return null;
        }
        ByRef<ImageStreamMode> metadata = new ByRef<ImageStreamMode>();
        NativeMethods.checkStatus(NativeMethods.astra_imageframe_get_metadata(depthHandle.value, metadata));
        // One short per pixel: a 400 x 300 mode gives 120000 values.
        short[] data = new short[metadata.value.getWidth() * metadata.value.getHeight()];
        NativeMethods.checkStatus(NativeMethods.astra_imageframe_copy_data(depthHandle.value, data));
        // wrap shares the array without copying; the buffer starts at position 0 with its limit at
        // width x height.
        return new DepthFrame(metadata.value.getWidth(), metadata.value.getHeight(), ShortBuffer.wrap(data));
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public ShortBuffer getDepthBuffer()
    {
        return depthBuffer;
    }
}
