package br.com.brirelor.tectoy.service;

import android.graphics.Bitmap;

/**
 * Byte helpers for raster printing.
 */
public class BytesUtil {

    /**
     * Raster image for GS v 0: xL xH yL yH, then one bit per pixel (1 = dark), rows padded to whole
     * bytes, most significant bit first.
     */
    public static byte[] getBytesFromBitMap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bytesPorLinha = (w + 7) / 8;
        byte[] dados = new byte[4 + bytesPorLinha * h];
        dados[0] = (byte) bytesPorLinha;
        dados[1] = (byte) (bytesPorLinha >> 8);
        dados[2] = (byte) h;
        dados[3] = (byte) (h >> 8);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int alpha = (p >>> 24) & 0xFF;
                int luz = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                if (alpha > 127 && luz < 128) {
                    dados[4 + y * bytesPorLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return dados;
    }

    public static byte[] byteMerger(byte[] primeiro, byte[] segundo) {
        byte[] junto = new byte[primeiro.length + segundo.length];
        System.arraycopy(primeiro, 0, junto, 0, primeiro.length);
        System.arraycopy(segundo, 0, junto, primeiro.length, segundo.length);
        return junto;
    }
}
