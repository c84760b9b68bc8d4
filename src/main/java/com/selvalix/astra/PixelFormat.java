/*
 * Pixel format names, each carrying the fixed integer code that getCode returns.
 */
package com.selvalix.astra;

public enum PixelFormat
{
    UNKNOWN(0), GRAY8(1), GRAY16(2), RGB888(3), DEPTH_MM(100);

    private final int code;

    PixelFormat(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
