/*
 * Checks that BMP.fnCarregarLogoBMP turns a 2 x 24 image into printer bit-image bytes. It returns
 * -2 for a too-small buffer and -1 for a missing file.
 */
package br.com.tellevia.framework.mobile.gne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BMPTest {

    @Test
    public void logoFileBecomesBitImageBandsOfItsDarkPixels() throws Exception {
        // 2 x 24 pixels: dark at (0,0) and (1,23), light elsewhere
        Bitmap logo = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        logo.setPixel(0, 0, Color.BLACK);
        logo.setPixel(1, 23, Color.BLACK);
        File arquivo = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        byte[] retorno = new byte[32];
        assertEquals(1, new BMP().fnCarregarLogoBMP(arquivo.getPath(), retorno));
        // Each column is three bytes with the top pixel in the high bit: (0,0) sets 0x80 in column
        // 0's first byte and (1,23) sets 0x01 in column 1's last; the 2, 0 before them give the
        // two-column width.
        byte[] esperado = {0x1B, 0x33, 24,
                0x1B, 0x2A, 33, 2, 0, (byte) 0x80, 0, 0, 0, 0, 0x01, 0x0a,
                0x1B, 0x33, 30};
        // Only the first 18 bytes are compared; the rest of the 32-byte buffer is not checked.
        assertArrayEquals(esperado, Arrays.copyOf(retorno, esperado.length));

        // The expected output is 18 bytes long, so an 8-byte buffer cannot hold it.
        assertEquals(-2, new BMP().fnCarregarLogoBMP(arquivo.getPath(), new byte[8]));
        assertEquals(-1, new BMP().fnCarregarLogoBMP(arquivo.getPath() + ".nao", retorno));
    }
}
