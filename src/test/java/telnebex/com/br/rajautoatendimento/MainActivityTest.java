/*
 * Calls imprimirVendaAuto through AppHost with the arguments from venda and checks what the
 * printers recorded. With flagEquipamentoTectoy 2, raw text, a QR code and a cut go to host.sunmi.
 * With 4, the QR code and then the sale are queued on host.topwise, ending in a partial cut. With
 * flagUsarDelayImpressao set, the full cut runs later on the main looper while the call still
 * returns at once.
 */
package telnebex.com.br.rajautoatendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Fills every argument, with empty strings for the queue text, queue QR code, customer copy
     * and delay; the tests change only the flag or the delay.
     */
    private static Map<String, String> venda(String flag) {
        Map<String, String> args = new HashMap<>();
        args.put("flagEquipamentoTectoy", flag);
        args.put("venda", "VENDA 1\nTOTAL 10,00");
        args.put("QrCodeNf", "NFCE-1");
        args.put("textoFilaPedido", "");
        args.put("qrCodeFilaPedido", "");
        args.put("impressaoViaCliente", "");
        args.put("flagUsarDelayImpressao", "");
        return args;
    }

    @Test
    public void flag2PrintsSaleAndQrCodeOnTheT2sAndCuts() {
        AppHost host = new AppHost();

        AppHost.Reply reply = host.call("imprimirVendaAuto", venda("2"));

        assertEquals("FROM JAVA", reply.success);
        // Raw bytes are read as ISO-8859-1 so each byte maps to one char for the comparison.
        assertTrue(new String(host.sunmi.bruto.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("VENDA 1\nTOTAL 10,00"));
        List<String> eventos = host.sunmi.eventos;
        assertTrue(eventos.contains("qrcode(modulo=4, nivel=1): NFCE-1"));
        assertEquals("corte", eventos.get(eventos.size() - 1));
    }

    @Test
    public void flag4QueuesQrCodeThenSaleOnTheTopwisePrinter() {
        AppHost host = new AppHost();

        AppHost.Reply reply = host.call("imprimirVendaAuto", venda("4"));

        assertEquals("FROM JAVA", reply.success);
        assertEquals(2, host.topwise.impressora.recebidos.size());
        // Entry 0 is the QR code, so it was queued before the sale.
        assertEquals(", QR: NFCE-1", AppHostExample.qrText(host.topwise.impressora.recebidos.get(0)));
        List<String> eventos = host.topwise.impressora.eventos;
        assertEquals("corte parcial", eventos.get(eventos.size() - 1));
    }

    /** The delay flag puts the full cut off without holding the reply. */
    @Test
    public void delayFlagCutsLaterWithoutBlocking() {
        AppHost host = new AppHost();
        Map<String, String> args = venda("4");
        args.put("flagUsarDelayImpressao", "1500");

        assertEquals("FROM JAVA", host.call("imprimirVendaAuto", args).success);
        List<String> eventos = host.topwise.impressora.eventos;
        assertEquals("corte parcial", eventos.get(eventos.size() - 1));
        // Robolectric's paused main looper runs the delayed cut only once the clock moves forward
        // by the 1500 ms given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("corte total", eventos.get(eventos.size() - 1));
    }
}
