/*
 * Controls a built-in barcode scanner service and also sends profile setup broadcasts. The
 * constructor starts and binds the scanner service, whose connection callback fills scanInterface,
 * and registers a receiver for scan-result broadcasts. iniciarScan stores the callback and, on
 * models other than K2 and K2_MINI, starts a scan. Each non-empty result goes to the callback and
 * then stops the scan. modeloScanner and pararScan also need scanInterface, so they raise the
 * mapped exception until the bind has connected.
 */
package br.com.brirelor.tectoy.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.TecToyScannerCallback;

import scanner.IScanInterface;

class TecToyServiceScan {
    /**
     * Broadcast action whose string extra DATA carries the decoded code.
     */
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";
    /**
     * Set by iniciarScan and read by the receiver; while it is null, codes reach no one but the
     * scan is still stopped.
     */
    TecToyScannerCallback scanCallback;
    private IScanInterface scanInterface;
    private Context ctx;
    /**
     * Turns the bound binder into scanInterface: the local object when it is in the same process,
     * otherwise a Stub.Proxy. A null binder leaves scanInterface null.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            IScanInterface service;
            if (iBinder == null) {
                service = null;
            } else {
                IInterface local = iBinder.queryLocalInterface("com.sunmi.scanner.IScanInterface");
                service = local != null && local instanceof IScanInterface
                        ? (IScanInterface) local
                        : new IScanInterface.Stub.Proxy(iBinder);
            }
            scanInterface = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that later calls raise the mapped error instead of using a dead binder.
            scanInterface = null;
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty code is ignored. After a code is delivered, the scanner is told
            // to stop, so it halts after one read.
            String data = intent.getStringExtra(DATA);
            if (data != null && !data.isEmpty()) {
                if (scanCallback != null) scanCallback.retornarCodigo(data);
                try {
                    if (scanInterface != null) scanInterface.stopScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public TecToyServiceScan(Context ctx) {
        this.ctx = ctx;
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.scanner");
        intent.setAction("com.sunmi.scanner.IScanInterface");
        // startService keeps the service running apart from this binding. Binding is asynchronous,
        // so scanInterface stays null until onServiceConnected runs.
        this.ctx.startService(intent);
        this.ctx.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        registerReceiver();
    }


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        ctx.registerReceiver(receiver, filter);
    }

    public void iniciarScan(TecToyScannerCallback callback, Dispositivo model) {

        try {
            setScanCallback(callback);
            // For K2 and K2_MINI only the callback is recorded here. Other models need the bound
            // service and fail with code -531 while it is not yet connected.
            if (model != Dispositivo.K2 && model != Dispositivo.K2_MINI) {
                if (scanInterface == null) throw new RemoteException();
                scanInterface.startScan();
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "TECTOY", -531, "Erro ao iniciar scanner");
        }
    }

    /**
     * Both overloads send one broadcast carrying a single extra, either a Bundle or a String.
     */
    private void sendDataWedgeIntentWithExtra(String intentAction, String extraKey, Bundle params) {
        Intent dwIntent = new Intent();
        dwIntent.setAction(intentAction);
        dwIntent.putExtra(extraKey, params);
        ctx.sendBroadcast(dwIntent);
    }

    private void sendDataWedgeIntentWithExtra(String intentAction, String extraKey, String extraValue) {
        Intent dwIntent = new Intent();
        dwIntent.setAction(intentAction);
        dwIntent.putExtra(extraKey, extraValue);
        ctx.sendBroadcast(dwIntent);
    }

    /**
     * Maps the integer model code from the service to a name; any code not in the table gives "NAO
     * IDENTIFICADO". A missing connection or a remote failure becomes the mapped exception with
     * code -532.
     */
    public String modeloScanner() {
        try {
            if (scanInterface == null) throw new RemoteException();
            switch (scanInterface.getScannerModel()) {
                case 113:
                    return "sm_ss_1100";
                case 120:
                    return "honeywell-5703";
                case 109:
                    return "honeywell-3603";
                case 104:
                    return "honeywell-3601";
                case 107:
                    return "zebra-1350";
                case 110:
                    return "newland-cm47";
                case 115:
                    return "honeywell-4603";
                case 106:
                    return "zebra-4750";
                case 108:
                    return "honeywell-6703";
                case 112:
                    return "zebra_965";
                case 103:
                    return "zebra-4710";
                case 105:
                    return "honeywell-6603";
                case 114:
                    return "newland-cm30";
                case 111:
                    return "newland-3108";
                case 117:
                    return "newland_2596";
                case 102:
                    return "newland-2096";
                case 116:
                    return "zebra_4770";
                case 121:
                    return "sm_ss_1100_2";
                case 118:
                    return "sm_ss_1103";
                case 122:
                    return "sm_ss_1104";
                case 119:
                    return "sm_ss_1101";
                case 101:
                    return "super_n1365_y1825";
            }
            return "NAO IDENTIFICADO";
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "TECTOY", -532, "Erro ao consultar modelo leitor");
        }
    }

    /**
     * Needs the bound service; without it, or on a remote failure, the mapped exception with code
     * -532 is raised.
     */
    public void pararScan() {
        try {
            if (scanInterface == null) throw new RemoteException();
            scanInterface.stopScan();
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "TECTOY", -532, "Erro ao parar");
        }
    }


    private void setScanCallback(TecToyScannerCallback callable) {
        scanCallback = callable;
    }

    /**
     * Sends three broadcasts in order: create the profile, set it with an app list that covers
     * every activity of this package, then set it again with the intent output plugin.
     */
    public void configLeitor() {
        ///configLeitor profile configuration
        sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.CREATE_PROFILE", "DWDataCapture1");

        Bundle profileConfig = new Bundle();
        profileConfig.putString("PROFILE_NAME", "DWDataCapture1");
        profileConfig.putString("PROFILE_ENABLED", "true"); //  Habilita o perfil
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST"); // Seta o modo caso não exista

        // Configura o plugin do barcode
        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
        barcodeConfig.putString("RESET_CONFIG", "true");
        Bundle barcodeProps = new Bundle();
        barcodeConfig.putBundle("PARAM_LIST", barcodeProps);
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig);

        // Seta o app associado com este perfil
        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", ctx.getPackageName());
        appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});
        profileConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig}); // configLeitor profile config bundle now contains app list

        // Remove a config do plugin do barcode antes de enviar
        profileConfig.remove("PLUGIN_CONFIG");

        // Envia as configLeitor
        sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SET_CONFIG", profileConfig);

        //configLeitor intent plugin para receber dados doucodigo de barras
        Bundle intentConfig = new Bundle();
        // Reuses profileConfig, so this second SET_CONFIG repeats the profile and app list and
        // adds the intent plugin in place of the removed one.
        intentConfig.putString("PLUGIN_NAME", "INTENT");
        intentConfig.putString("RESET_CONFIG", "true");
        Bundle intentProps = new Bundle();
        intentProps.putString("intent_output_enabled", "true");
        intentProps.putString("intent_action", "com.zebra.datacapture1.ACTION");
        intentProps.putString("intent_delivery", "2");
        intentConfig.putBundle("PARAM_LIST", intentProps);
        profileConfig.putBundle("PLUGIN_CONFIG", intentConfig);
        sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SET_CONFIG", profileConfig);

    }
}
