// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer, "printerlibrary"): the printer device behind
// SunmiPrinterService. It records everything it receives: raw bytes (bruto) and, in order, one line
// per operation (eventos), an empty raw command too ("raw: "). Register it as the binder of InnerPrinterManager's intent.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SunmiPrinterDevice extends Binder implements SunmiPrinterService {
    public final ByteArrayOutputStream bruto = new ByteArrayOutputStream();
    public final List<String> eventos = Collections.synchronizedList(new ArrayList<String>());
    /** Value answered by updatePrinterState (1 = ready, 4 = out of paper, 505 = no printer...). */
    public volatile int estado = 1;
    public volatile boolean gavetaAberta;
    public volatile String lcd = "";

    public SunmiPrinterDevice() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Always reports success, even when estado says out of paper or no printer; the Sunmi service
     * reports whether the command actually ran.
     */
    private void feito(InnerResultCallback callback) {
        if (callback != null)
            callback.onRunResult(true);
    }

    @Override
    public synchronized void sendRAWData(byte[] data, InnerResultCallback callback) {
        bruto.write(data, 0, data.length);
        eventos.add("raw: " + new String(data, StandardCharsets.ISO_8859_1));
        feito(callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
        eventos.add("bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        feito(callback);
    }

    @Override
    public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
        eventos.add("qrcode(modulo=" + moduleSize + ", nivel=" + errorLevel + "): " + data);
        feito(callback);
    }

    @Override
    public void cutPaper(InnerResultCallback callback) {
        eventos.add("corte");
        feito(callback);
    }

    @Override
    public void openDrawer(InnerResultCallback callback) {
        gavetaAberta = true;
        eventos.add("gaveta");
        feito(callback);
    }

    @Override
    public boolean getDrawerStatus() {
        return gavetaAberta;
    }

    @Override
    public int updatePrinterState() {
        // Returns whatever value estado was given; the Sunmi service asks the printer for its
        // current state.
        return estado;
    }

    @Override
    public void sendLCDCommand(int flag) {
        if (flag == 4)
            lcd = "";
        eventos.add("lcd comando " + flag);
    }

    @Override
    public void sendLCDString(String string, InnerResultCallback callback) {
        lcd = string;
        eventos.add("lcd: " + string);
        feito(callback);
    }

    @Override
    public void sendLCDDoubleString(String topText, String bottomText, InnerResultCallback callback) {
        lcd = topText + "\n" + bottomText;
        eventos.add("lcd: " + topText + " / " + bottomText);
        feito(callback);
    }

    @Override
    public void sendLCDBitmap(Bitmap bitmap, InnerResultCallback callback) {
        eventos.add("lcd bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        feito(callback);
    }
}
