// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the device service the app binds;
// it hands out the printer's binder. TopwiseDevice is the device behind it.
package com.topwise.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
    String DESCRIPTOR = "com.topwise.cloudpos.aidl.AidlDeviceService";

    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** In-process binders only: null for anything that is not a local device service. */
        public static AidlDeviceService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlDeviceService ? (AidlDeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
