/*
 * Checks TelleviaScanner's asynchronous reading by feeding the Robolectric camera a preview frame
 * that holds a QR code. It then waits for the result on the main looper. It also checks that an
 * unknown code type in the @SCAN configuration makes inicializar return null, or throw when
 * TRATAEXCECAO=TRUE.
 */
package br.com.tellevia.framework.mobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelleviaScannerTest {

    /** A preview frame (NV21) whose luminance plane holds the QR code of the text. */
    private static byte[] quadroComQrCode(String texto, int largura, int altura) throws Exception {
        // QRCodeWriter draws the code, quiet zone included, at the requested size, so the matrix
        // lines up with the preview dimensions.
        BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, largura, altura);
        // NV21 is a full-size luminance plane followed by chroma for half as many bytes, so
        // w*h*3/2 bytes in all: for a 4 x 2 frame that is 12 bytes, of which the first 8 are
        // luminance; the chroma bytes stay zero.
        byte[] quadro = new byte[largura * altura * 3 / 2];
        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                // Dark modules become luminance 0 and light ones 255, stored row by row at
                // y*largura+x.
                quadro[y * largura + x] = (byte) (matriz.get(x, y) ? 0 : 255);
            }
        }
        return quadro;
    }

    @Test
    public void lerCodigoDeBarrasAssincrono_entregaOTextoDoQrCodeDoQuadro() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        TelleviaScanner scanner = TelleviaScanner.inicializar(activity, container, "@SCAN(TIPOCODIGO=[QR_CODE])");
        List<TelleviaScanResult> lidos = new ArrayList<>();
        // Bound to the main looper, so results arrive only when the test idles that looper.
        Handler recebe = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                lidos.add((TelleviaScanResult) msg.obj);
            }
        };

        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(recebe));
        // The Camera is held in a private field of the camera manager; it is read through
        // reflection so its shadow can push a frame.
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        ShadowCamera sombra = shadowOf(camera);
        Camera.Size tamanho = camera.getParameters().getPreviewSize();
        assertNotNull(tamanho);
        // The frame is built at the camera's own preview size, so the scanner receives a buffer of
        // the length that size implies.
        sombra.invokePreviewCallback(quadroComQrCode("NFCE-12345", tamanho.width, tamanho.height));

        // Waits up to 50 rounds of 20 ms, idling the main looper each round so a posted message
        // reaches recebe.
        for (int i = 0; i < 50 && lidos.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        // One frame must yield exactly one delivered result.
        assertEquals(1, lidos.size());
        assertEquals("NFCE-12345", lidos.get(0).getCodigoDeBarras());
        assertEquals("QR_CODE", lidos.get(0).getFormato());
    }

    @Test
    public void inicializar_configuracaoMalFormada_devolveNuloOuLancaConformeTrataExcecao() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Without TRATAEXCECAO the bad type yields null rather than an exception.
        assertNull(TelleviaScanner.inicializar(activity, container, "@SCAN(TIPOCODIGO=[XYZ])"));
        try {
            TelleviaScanner.inicializar(activity, container, "@SCAN(TIPOCODIGO=[XYZ];TRATAEXCECAO=TRUE)");
            // Reached only if inicializar returned normally; the catch below does not catch this
            // AssertionError.
            throw new AssertionError("esperava TelleviaScanException");
        } catch (br.com.tellevia.framework.mobile.exception.TelleviaScanException e) {
            assertEquals("O codigo 'XYZ' nao e um codigo valido para leitura!", e.getMessage());
        }
    }
}
