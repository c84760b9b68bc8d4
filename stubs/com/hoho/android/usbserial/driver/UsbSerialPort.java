// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): a serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    int STOPBITS_1 = 1;
    int STOPBITS_2 = 2;
    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    boolean isOpen();

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException;

    void write(byte[] src, int timeoutMillis) throws IOException;

    /** Bytes read into dest (0 when none came within the timeout). */
    int read(byte[] dest, int timeoutMillis) throws IOException;
}
