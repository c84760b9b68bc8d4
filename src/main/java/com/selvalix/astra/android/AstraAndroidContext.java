/*
 * Starts and stops the depth library and holds the USB connections to its sensors. openAllDevices
 * scans the attached USB devices and keeps those of one vendor that have permission and open. It
 * reports every step to the listener. The opened connections stay in this object until the next
 * openAllDevices or terminate closes them.
 */
package com.selvalix.astra.android;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.selvalix.astra.Astra;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the library and opens the depth sensors attached over USB (vendor 0x2BC5), reporting
 * each step to the listener.
 */
public class AstraAndroidContext
{
    private static final int VENDOR_ID = 0x2BC5;

    private final Context context;
    private final AstraDeviceManagerListener listener;
    /**
     * Owned here: the listener only ever receives a copy, and these connections are closed before
     * a rescan and on terminate.
     */
    private final List<UsbDeviceConnection> connections = new ArrayList<UsbDeviceConnection>();

    public AstraAndroidContext(Context context, AstraDeviceManagerListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void initialize()
    {
        Astra.initialize();
    }

    /**
     * Devices without permission are reported through onPermissionDenied and skipped.
     * onOpenAllDevicesCompleted follows only when at least one device opened.
     */
    public void openAllDevices()
    {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Closing the previous scan's connections first keeps a second call from holding two
        // connections to the same device.
        for (UsbDeviceConnection connection : connections)
        {
            connection.close();
        }
        connections.clear();
        List<UsbDevice> devices = new ArrayList<UsbDevice>();
        if (manager != null)
        {
            for (UsbDevice device : manager.getDeviceList().values())
            {
                // Devices of other vendors are skipped without any callback.
                if (device.getVendorId() != VENDOR_ID)
                {
                    continue;
                }
                if (!manager.hasPermission(device))
                {
                    listener.onPermissionDenied(device);
                    continue;
                }
                UsbDeviceConnection connection = manager.openDevice(device);
                // Reported for each permitted device, with false when openDevice returned null;
                // such a device is then left out.
                listener.onOpenDeviceCompleted(device, connection != null);
                if (connection != null)
                {
                    devices.add(device);
                    connections.add(connection);
                }
            }
        }
        // Reached with an empty list when there is no USB service or no matching device, or when
        // every match was denied or failed to open.
        if (devices.isEmpty())
        {
            listener.onNoDevice();
        }
        else
        {
            // A copy, so clearing the field later does not empty the listener's list.
            listener.onOpenAllDevicesCompleted(devices, new ArrayList<UsbDeviceConnection>(connections));
        }
    }

    public void terminate()
    {
        for (UsbDeviceConnection connection : connections)
        {
            connection.close();
        }
        // The connections are closed before the library is terminated.
        connections.clear();
        Astra.terminate();
    }
}
