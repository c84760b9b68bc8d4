// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the terminal's printer. It keeps every
// bitmap queued with addRuiImage (recebidos, in order), prints the queue on printRuiQueue and
// records each step (eventos), cuts included.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopwisePrinterDevice extends AidlPrinter.Stub {
    public static final int ERRO_SEM_DADOS = 1;

    public final List<Bitmap> recebidos = Collections.synchronizedList(new ArrayList<Bitmap>());
    public final List<String> eventos = Collections.synchronizedList(new ArrayList<String>());
    private final List<Bitmap> fila = new ArrayList<>();

    @Override
    public synchronized void addRuiImage(Bitmap bitmap, int offset) {
        fila.add(bitmap);
        recebidos.add(bitmap);
        eventos.add("imagem " + bitmap.getWidth() + "x" + bitmap.getHeight() + " (offset " + offset + ")");
    }

    @Override
    public void printRuiQueue(AidlPrinterListener listener) throws RemoteException {
        int impressos;
        synchronized (this) {
            impressos = fila.size();
            fila.clear();
        }
        if (impressos == 0) {
            eventos.add("fila vazia");
            listener.onError(ERRO_SEM_DADOS);
            return;
        }
        eventos.add("impressas " + impressos + " imagem(ns)");
        listener.onPrintFinish();
    }

    @Override
    public void cuttingPaper(int mode) {
        eventos.add(mode == PrintCuttingMode.CUTTING_MODE_FULL ? "corte total" : "corte parcial");
    }
}
