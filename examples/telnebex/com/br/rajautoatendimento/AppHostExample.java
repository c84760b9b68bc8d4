package telnebex.com.br.rajautoatendimento;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's start: MainActivity gets imprimirVendaAuto with the map given as system properties
 * (a literal \n in a value is a line break); prints the reply and what the stand-in printer got.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHostExample {
    private static final String[] KEYS = {"flagEquipamentoTectoy", "venda", "QrCodeNf", "textoFilaPedido",
            "qrCodeFilaPedido", "impressaoViaCliente"};

    @Test
    public void imprimirVendaAuto() {
        Map<String, String> args = new LinkedHashMap<>();
        // Every key in KEYS is always sent: flagEquipamentoTectoy defaults to 2 and the rest to an
        // empty string, while flagUsarDelayImpressao is added only when it is set.
        for (String key : KEYS)
            args.put(key, System.getProperty(key, key.equals("flagEquipamentoTectoy") ? "2" : "").replace("\\n", "\n"));
        if (System.getProperty("flagUsarDelayImpressao") != null)
            args.put("flagUsarDelayImpressao", System.getProperty("flagUsarDelayImpressao"));

        AppHost host = new AppHost();
        AppHost.Reply reply = host.call("imprimirVendaAuto", args);

        System.out.println("imprimirVendaAuto " + args.keySet() + " -> reply: " + reply);
        // The flag travels as a string, so the check compares against "4", not the number 4.
        if ("4".equals(args.get("flagEquipamentoTectoy"))) {
            System.out.println("Topwise printer, bitmaps queued:");
            int n = 1;
            for (Bitmap b : host.topwise.impressora.recebidos)
                System.out.println("  " + n++ + ". " + b.getWidth() + "x" + b.getHeight() + " px, "
                        + darkPixels(b) + " dark px" + qrText(b));
            System.out.println("Topwise printer, steps: " + host.topwise.impressora.eventos);
        } else {
            System.out.println("Sunmi printer (TecToy) received:");
            for (String e : host.sunmi.eventos)
                System.out.println("  " + e.replace("\n", "\n    "));
        }
    }

    private static int darkPixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int dark = 0;
        // Uses only the low byte, the blue channel of an ARGB int, as brightness; below 128 counts
        // as dark, so 0xFF000000 counts and 0xFFFFFFFF does not.
        for (int p : px)
            if ((p & 0xFF) < 128)
                dark++;
        return dark;
    }

    /** The QR payload drawn in the bitmap, if there is one. */
    static String qrText(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // TRY_HARDER favours accuracy over speed for a mostly blank receipt image; any decode
            // failure, such as no QR in the bitmap, lands in the catch and yields an empty string.
            return ", QR: " + new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return "";
        }
    }
}
