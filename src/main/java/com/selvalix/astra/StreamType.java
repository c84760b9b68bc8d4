/*
 * Lists the stream kinds, each tied to an integer code, and two integer subtype constants.
 */
package com.selvalix.astra;

public enum StreamType
{
    UNKNOWN(0), DEPTH(1), COLOR(2), INFRARED(3), HAND(4), BODY(5),
    STYLIZED_DEPTH(6), POINT(7), MASKED_COLOR(8), COLORIZED_BODY(9);

    public static final int DEFAULT_SUBTYPE = 0;
    public static final int COLOR_NV21_SUBTYPE = 1;

    private int code;

    StreamType(int code)
    {
        this.code = code;
    }

    /**
     * Maps a native integer back to its constant. Codes 1 to 9 match the constructor codes, while
     * 0 and any other value give UNKNOWN, so 7 yields POINT and 42 yields UNKNOWN.
     */
    public static StreamType fromNativeStatus(int nativeStatus)
    {
        switch (nativeStatus)
        {
            case 1:
                return DEPTH;
            case 2:
                return COLOR;
            case 3:
                return INFRARED;
            case 4:
                return HAND;
            case 5:
                return BODY;
            case 6:
                return STYLIZED_DEPTH;
            case 7:
                return POINT;
            case 8:
                return MASKED_COLOR;
            case 9:
                return COLORIZED_BODY;
            case 0:
            default:
                return UNKNOWN;

        }
    }

    public int getCode()
    {
        return code;
    }


}
