/*
 * Immutable value for one stream mode, read from the native mode list and passed back to select a
 * mode.
 */
package com.selvalix.astra;

/**
 * One mode of an image stream: size, pixel format code and frame rate.
 */
public class ImageStreamMode
{
    private final int id;
    private final int width;
    private final int height;
    /**
     * A raw integer code rather than a PixelFormat constant; nothing here ties it to the enum's
     * codes.
     */
    private final int pixelFormat;
    private final int framesPerSecond;

    public ImageStreamMode(int id, int width, int height, int pixelFormat, int framesPerSecond)
    {
        this.id = id;
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
        this.framesPerSecond = framesPerSecond;
    }

    public int getId()
    {
        return id;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getPixelFormat()
    {
        return pixelFormat;
    }

    public int getFramesPerSecond()
    {
        return framesPerSecond;
    }
}
