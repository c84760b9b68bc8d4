// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer, "printerlibrary"): binds the printer service by
// intent (package woyou.aidlservice.jiuiv5) and hands it to the callback once connected.
package com.sunmi.peripheral.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ServiceConnection of each bound callback in a map under the instance lock, so that
 * unBindService can unbind that same connection.
 */
public class InnerPrinterManager {
    public static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    public static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();
    private final Map<InnerPrinterCallback, ServiceConnection> connections = new HashMap<>();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Returns false when the service cannot be bound. A binder that is not a printer service connects nothing. */
    public synchronized boolean bindService(Context context, final InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null)
            throw new InnerPrinterException("parameter must be not null!");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInterface local = binder == null ? null : binder.queryLocalInterface(SunmiPrinterService.DESCRIPTOR);
                if (local instanceof SunmiPrinterService)
                    callback.onConnected((SunmiPrinterService) local);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        };
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        boolean bound = context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (bound)
            connections.put(callback, connection);
        return bound;
    }

    public synchronized void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null)
            throw new InnerPrinterException("parameter must be not null!");
        ServiceConnection connection = connections.remove(callback);
        if (connection != null) {
            context.getApplicationContext().unbindService(connection);
            // Android's unbindService does not call onServiceDisconnected, so the callback is told
            // here. Unbinding a callback that was never bound does nothing.
            callback.onDisconnected();
        }
    }

    /** A printer is present when the service reports a state other than 505 (printer not found). */
    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        if (service == null)
            throw new InnerPrinterException("service must be not null!");
        try {
            return service.updatePrinterState() != 505;
        } catch (RemoteException e) {
            throw new InnerPrinterException(e.getMessage());
        }
    }
}
