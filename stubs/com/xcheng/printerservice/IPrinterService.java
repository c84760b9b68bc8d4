/*
 * Stand-in for the XCheng printer service's binder interface (com.xcheng.printerservice), a device
 * service that no package registry serves. Only the members the project calls; the device itself is
 * PrinterServiceStandIn.
 */
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IPrinterService extends IInterface {

	String DESCRIPTOR = "com.xcheng.printerservice.IPrinterService";

	String getBootloaderVersion() throws RemoteException;

	String getFirmwareVersion() throws RemoteException;

	void printerInit(IPrinterCallback callback) throws RemoteException;

	void printerReset(IPrinterCallback callback) throws RemoteException;

	boolean printerPaper(IPrinterCallback callback) throws RemoteException;

	int printerTemperature(IPrinterCallback callback) throws RemoteException;

	void printText(String text, IPrinterCallback callback) throws RemoteException;

	void printTextWithAttributes(String text, Map attributes, IPrinterCallback callback) throws RemoteException;

	void printColumnsTextWithAttributes(String[] texts, List attributes, IPrinterCallback callback) throws RemoteException;

	void printBarCode(String data, int width, int height, int align, boolean textBelow, IPrinterCallback callback) throws RemoteException;

	void printQRCode(String data, int moduleSize, int errorLevel, IPrinterCallback callback) throws RemoteException;

	void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException;

	void printBitmapWithAttributes(Bitmap bitmap, Map attributes, IPrinterCallback callback) throws RemoteException;

	void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;

	void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException;

	void setPrinterSpeed(int speed, IPrinterCallback callback) throws RemoteException;

	void upgradePrinter() throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, this one has no onTransact and no asInterface, so it does not
	 * decode incoming transactions. A caller in another process cannot reach its methods; only
	 * callers holding the object itself in the same process can.
	 */
	abstract class Stub extends Binder implements IPrinterService {

		protected Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * A service in another process. The stand-in service only runs in the caller's own
		 * process (queryLocalInterface finds it), so every call here fails as an unreachable
		 * device.
		 */
		public static class Proxy implements IPrinterService {
			private final IBinder remote;

			public Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private static RemoteException semServico() {
				return new RemoteException("printer service is not in this process");
			}

			/**
			 * An AIDL-generated proxy would write each call's arguments into a Parcel and send
			 * them with remote.transact. Here each method throws at once, without ever using the
			 * remote binder.
			 */
			public String getBootloaderVersion() throws RemoteException { throw semServico(); }
			public String getFirmwareVersion() throws RemoteException { throw semServico(); }
			public void printerInit(IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printerReset(IPrinterCallback c) throws RemoteException { throw semServico(); }
			public boolean printerPaper(IPrinterCallback c) throws RemoteException { throw semServico(); }
			public int printerTemperature(IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printText(String t, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printTextWithAttributes(String t, Map a, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printColumnsTextWithAttributes(String[] t, List a, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printBarCode(String d, int w, int h, int al, boolean tb, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printQRCode(String d, int m, int e, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printBitmap(Bitmap b, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printBitmapWithAttributes(Bitmap b, Map a, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void printWrapPaper(int l, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void sendRAWData(byte[] d, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void setPrinterSpeed(int s, IPrinterCallback c) throws RemoteException { throw semServico(); }
			public void upgradePrinter() throws RemoteException { throw semServico(); }
		}
	}
}
