// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer, "printerlibrary"): the result callback of a
// printer-service call.
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess);
}
