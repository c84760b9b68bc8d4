// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the listener told when a print
// queue ends.
package com.topwise.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
    void onError(int errorCode) throws RemoteException;

    void onPrintFinish() throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
