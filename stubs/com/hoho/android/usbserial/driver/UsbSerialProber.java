// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): finds the driver of a USB device. Devices are
// attached with conectar (vendor id, product id, and the device's answer to each write); a device
// without one has no driver.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();
    private static final Map<String, SerialDevicePort> portas = new ConcurrentHashMap<>();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** Attaches a serial device; returns its port, which records what it receives. */
    public static SerialDevicePort conectar(int vendorId, int productId, Function<byte[], byte[]> dispositivo) {
        SerialDevicePort porta = new SerialDevicePort(dispositivo);
        portas.put(vendorId + ":" + productId, porta);
        return porta;
    }

    public UsbSerialDriver probeDevice(final UsbDevice device) {
        final SerialDevicePort porta = portas.get(device.getVendorId() + ":" + device.getProductId());
        if (porta == null)
            return null;
        return new UsbSerialDriver() {
            @Override
            public UsbDevice getDevice() {
                return device;
            }

            @Override
            public List<UsbSerialPort> getPorts() {
                return Collections.<UsbSerialPort>singletonList(porta);
            }
        };
    }
}
