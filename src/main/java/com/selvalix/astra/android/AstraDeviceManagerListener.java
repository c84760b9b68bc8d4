/*
 * Callbacks of one openAllDevices run. For each matching device, either onPermissionDenied or
 * onOpenDeviceCompleted fires. Then exactly one of onNoDevice and onOpenAllDevicesCompleted
 * follows.
 */
package com.selvalix.astra.android;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * Progress of AstraAndroidContext.openAllDevices.
 */
public interface AstraDeviceManagerListener
{
    void onNoDevice();

    void onOpenDeviceCompleted(UsbDevice usbDevice, boolean opened);

    void onOpenAllDevicesCompleted(Iterable<UsbDevice> devices, Iterable<UsbDeviceConnection> connections);

    void onPermissionDenied(UsbDevice usbDevice);
}
