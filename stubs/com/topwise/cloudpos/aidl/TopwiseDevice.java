// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the terminal's device service with
// its printer (TopwisePrinterDevice). Register it as the binder of the device-service intent.
package com.topwise.cloudpos.aidl;

import android.os.IBinder;

import com.topwise.cloudpos.aidl.printer.TopwisePrinterDevice;

public class TopwiseDevice extends AidlDeviceService.Stub {
    public final TopwisePrinterDevice impressora = new TopwisePrinterDevice();

    @Override
    public IBinder getPrinter() {
        return impressora;
    }
}
