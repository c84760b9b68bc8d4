package app.smx;

/**
 * Table of the CRC-16 (polynomial 0x1021, high bit first) that the SMX messages carry in
 * {@code edc-word}.
 */
public final class Crc16Table {
    public static final int[] table = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            table[i] = crc & 0xffff;
        }
    }

    private Crc16Table() {
    }

    /** CRC of the bytes, starting at 0, the way the receiving side checks it. */
    public static int compute(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc = (crc << 8 & 0xffff ^ table[(crc >> 8 ^ b) & 0xff]) & 0xffff;
        }
        return crc;
    }
}
