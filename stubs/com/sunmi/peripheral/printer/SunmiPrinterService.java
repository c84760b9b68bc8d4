// Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer, "printerlibrary"): the printer service
// interface, with the members the code calls. SunmiPrinterDevice is the device behind it.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Declares only the calls used here; the Sunmi interface has many more, such as printText and
 * setAlignment.
 */
public interface SunmiPrinterService extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;

    void openDrawer(InnerResultCallback callback) throws RemoteException;

    boolean getDrawerStatus() throws RemoteException;

    int updatePrinterState() throws RemoteException;

    void sendLCDCommand(int flag) throws RemoteException;

    void sendLCDString(String string, InnerResultCallback callback) throws RemoteException;

    void sendLCDDoubleString(String topText, String bottomText, InnerResultCallback callback) throws RemoteException;

    void sendLCDBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;
}
