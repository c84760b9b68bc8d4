/*
 * Stand-in for the XCheng printer device behind com.xcheng.printerservice: it records every job
 * it receives (in order, as text lines) and reports each one complete through the callback.
 * Register it for binding with Robolectric's ShadowApplication.
 */
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrinterServiceStandIn extends IPrinterService.Stub {

	/** Every job received, e.g. "TEXT:abc", "RAW:...", "QR:data". */
	public final List<String> recebidos = new ArrayList<String>();
	/** Paper present and head temperature, as printerPaper and printerTemperature report them. */
	public boolean papel = true;
	public int temperatura = 30;

	private void registrar(String job, IPrinterCallback callback) throws RemoteException {
		synchronized (recebidos) {
			recebidos.add(job);
		}
		if (callback != null) {
			callback.onLength(job.length(), job.length());
			callback.onComplete();
		}
	}

	/**
	 * These are fixed strings in this stub; a real service reports the versions read from the
	 * device.
	 */
	public String getBootloaderVersion() { return "standin-boot"; }
	public String getFirmwareVersion() { return "standin-fw"; }
	public void printerInit(IPrinterCallback c) throws RemoteException { registrar("INIT", c); }
	public void printerReset(IPrinterCallback c) throws RemoteException { registrar("RESET", c); }
	/**
	 * Returns the papel and temperatura fields as set, and ignores the callback, instead of
	 * reading the printer.
	 */
	public boolean printerPaper(IPrinterCallback c) { return papel; }
	public int printerTemperature(IPrinterCallback c) { return temperatura; }
	public void printText(String t, IPrinterCallback c) throws RemoteException { registrar("TEXT:" + t, c); }
	public void printTextWithAttributes(String t, Map a, IPrinterCallback c) throws RemoteException { registrar("TEXT:" + t + " " + a, c); }
	public void printColumnsTextWithAttributes(String[] t, List a, IPrinterCallback c) throws RemoteException { registrar("COLUMNS:" + String.join("|", t), c); }
	public void printBarCode(String d, int w, int h, int al, boolean tb, IPrinterCallback c) throws RemoteException { registrar("BARCODE:" + d, c); }
	public void printQRCode(String d, int m, int e, IPrinterCallback c) throws RemoteException { registrar("QR:" + d, c); }
	public void printBitmap(Bitmap b, IPrinterCallback c) throws RemoteException { registrar("BITMAP:" + b.getWidth() + "x" + b.getHeight(), c); }
	public void printBitmapWithAttributes(Bitmap b, Map a, IPrinterCallback c) throws RemoteException { printBitmap(b, c); }
	public void printWrapPaper(int l, IPrinterCallback c) throws RemoteException { registrar("FEED:" + l, c); }
	public void sendRAWData(byte[] d, IPrinterCallback c) throws RemoteException { registrar("RAW:" + new String(d, StandardCharsets.ISO_8859_1), c); }
	public void setPrinterSpeed(int s, IPrinterCallback c) throws RemoteException { registrar("SPEED:" + s, c); }
	/**
	 * Only records the job in this stub; no firmware is touched, and no callback is called.
	 */
	public void upgradePrinter() throws RemoteException { registrar("UPGRADE", null); }
}
