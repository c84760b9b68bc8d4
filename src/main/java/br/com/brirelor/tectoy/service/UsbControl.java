/*
 * Opens a USB printer link by scanning every attached device for a printer-class interface the app
 * already has permission to use and that has a bulk OUT endpoint. The first such interface is
 * claimed, and its connection and endpoints are kept in fields. sendData and recvData use those
 * fields until disconnect releases and clears them. Before a successful connect, or after
 * disconnect, both transfers return -1.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The K2's USB printer link: the first USB printer-class interface found, written and read
 * through its bulk endpoints.
 */
class UsbControl implements Control {
    /**
     * Applies to each bulk transfer; one not finished within 3 seconds yields a negative result.
     */
    private static final int TIMEOUT_MS = 3000;

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint saida;
    private UsbEndpoint entrada;

    @Override
    public void connect(Context ctx, ConnectCallback callback) {
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface intf = device.getInterface(i);
                    // Interfaces of other classes, and devices without USB permission, are skipped
                    // and the scan moves on.
                    if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER || !manager.hasPermission(device))
                        continue;
                    UsbEndpoint out = null;
                    UsbEndpoint in = null;
                    for (int e = 0; e < intf.getEndpointCount(); e++) {
                        UsbEndpoint ep = intf.getEndpoint(e);
                        if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                            continue;
                        // If several bulk endpoints share a direction, the last one found wins;
                        // with no bulk IN endpoint, entrada stays null and recvData returns -1.
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
                            out = ep;
                        else
                            in = ep;
                    }
                    if (out == null)
                        continue;
                    UsbDeviceConnection conn = manager.openDevice(device);
                    // If the claim fails, the opened connection is closed before the next
                    // interface is tried, so it is not left open.
                    if (conn == null || !conn.claimInterface(intf, true)) {
                        if (conn != null)
                            conn.close();
                        continue;
                    }
                    connection = conn;
                    usbInterface = intf;
                    saida = out;
                    entrada = in;
                    // The scan stops at the first usable interface.
                    callback.onSuccess();
                    return;
                }
            }
        }
        // Reached when there is no UsbManager or no interface qualified.
        callback.onfailed();
    }

    @Override
    public void disconnect(Context ctx) {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        saida = null;
        entrada = null;
    }

    @Override
    public int sendData(byte[] input) {
        if (connection == null || saida == null)
            return -1;
        // An empty write returns 0 without touching the bus.
        if (input.length == 0)
            return 0;
        // Returns the number of bytes sent, or a negative value on error or timeout.
        return connection.bulkTransfer(saida, input, input.length, TIMEOUT_MS);
    }

    @Override
    public int recvData(byte[] output) {
        if (connection == null || entrada == null)
            return -1;
        return connection.bulkTransfer(entrada, output, output.length, TIMEOUT_MS);
    }
}
