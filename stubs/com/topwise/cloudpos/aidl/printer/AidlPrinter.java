// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the printer interface (the
// members the app calls). TopwisePrinterDevice is the device behind it.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinter extends IInterface {
    String DESCRIPTOR = "com.topwise.cloudpos.aidl.printer.AidlPrinter";

    void addRuiImage(Bitmap bitmap, int offset) throws RemoteException;

    void printRuiQueue(AidlPrinterListener listener) throws RemoteException;

    void cuttingPaper(int mode) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** In-process binders only: null for anything that is not a local printer. */
        public static AidlPrinter asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPrinter ? (AidlPrinter) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
