/*
 * Robolectric test that binds PrinterManager to a printer service object registered on the shadow
 * Application, then prints through it. Once the main looper runs, the connection callback fires.
 * Text and a QR code are then sent, and the calls the service recorded are checked in order.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.xcheng.printerservice.PrinterServiceStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    @Test
    public void onPrinterStart_ligaAoServicoEImprimeTextoEQrCode() {
        Application app = RuntimeEnvironment.getApplication();
        PrinterServiceStandIn impressora = new PrinterServiceStandIn();
        Intent intent = new Intent("com.xcheng.printerservice.IPrinterService").setPackage("com.xcheng.printerservice");
        // The shadow answers bindService for an intent with exactly this action and package by
        // connecting to impressora.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.xcheng.printerservice", "PrinterService"), impressora);
        // An array, so that the lambda can set the flag that the test reads afterwards.
        boolean[] conectado = new boolean[1];
        PrinterManager manager = new PrinterManager(app, () -> conectado[0] = true);

        manager.onPrinterStart();
        // The bind result is delivered on the main looper; without idling it, no connection exists
        // yet when the printing calls run.
        ShadowLooper.idleMainLooper();
        manager.printText("Total R$ 10,00");
        manager.printQRCode("https://nfce/chave", 0, 200);

        assertTrue(conectado[0]);
        assertTrue(manager.printStatus());
        // The expected list shows printQRCode sending an INIT before its QR entry, after the text.
        assertEquals(Arrays.asList("TEXT:Total R$ 10,00", "INIT", "QR:https://nfce/chave"), impressora.recebidos);
    }
}
