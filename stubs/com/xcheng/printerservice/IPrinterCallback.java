/*
 * Stand-in for the XCheng printer service's callback interface (com.xcheng.printerservice), a
 * device service that no package registry serves. Only the members the project calls.
 */
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {

	void onComplete() throws RemoteException;

	void onException(int code, String msg) throws RemoteException;

	void onLength(long current, long total) throws RemoteException;

	abstract class Stub extends Binder implements IPrinterCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
