package telnebex.com.br.rajautoatendimento.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;

/**
 * The app's Application: on start it binds the Topwise device service, and gives the terminal's
 * printer to whoever asks for it.
 */
public class Oto extends Application {
    public static final String DEVICE_SERVICE_PACKAGE = "com.android.topwise.topusdkservice";
    public static final String DEVICE_SERVICE_ACTION = "topwise_cloudpos_device_service";

    private static Oto instance;

    private volatile AidlDeviceService deviceService;

    private final ServiceConnection conexao = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            deviceService = AidlDeviceService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceService = null;
        }
    };

    public static Oto getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bindDeviceService();
    }

    /**
     * Binds (again) the Topwise device service; the connection replaces the one held.
     */
    public void bindDeviceService() {
        Intent intent = new Intent();
        intent.setPackage(DEVICE_SERVICE_PACKAGE);
        intent.setAction(DEVICE_SERVICE_ACTION);
        bindService(intent, conexao, Context.BIND_AUTO_CREATE);
    }

    /**
     * The terminal's printer, or null while the device service is not connected.
     */
    public AidlPrinter getPrintManager() {
        AidlDeviceService service = deviceService;
        if (service == null)
            return null;
        try {
            return AidlPrinter.Stub.asInterface(service.getPrinter());
        } catch (RemoteException e) {
            Log.e("Oto", "Impressora indisponivel", e);
            return null;
        }
    }
}
