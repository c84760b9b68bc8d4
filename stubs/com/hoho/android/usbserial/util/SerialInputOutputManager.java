// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): reads a port on its own thread and hands each
// chunk received to the listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the port in 200 ms polls until stop, handing each non-empty chunk to the listener; an
 * IOException ends the loop.
 */
public class SerialInputOutputManager implements Runnable {
    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running = true;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int n = port.read(buffer, 200);
                if (n > 0 && running)
                    listener.onNewData(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            if (running)
                listener.onRunError(e);
        }
    }

    public void stop() {
        running = false;
    }
}
