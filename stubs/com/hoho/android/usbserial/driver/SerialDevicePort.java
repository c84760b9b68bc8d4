// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): the port of an attached device. It records every
// write (recebido, settings in parametros) and queues the device's answer for reading. An answer can
// be read once the line has carried it (10 bits a byte at the port's baud rate, 9600 until set).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Plays a port inside this process instead of moving bytes over USB. Each write goes to the device
 * function, and its answer is queued. That answer can be read no sooner than the line would carry
 * it at the baud rate set.
 */
public class SerialDevicePort implements UsbSerialPort {
    public final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
    public volatile String parametros = "";
    private final Function<byte[], byte[]> dispositivo;
    private final LinkedBlockingQueue<byte[]> respostas = new LinkedBlockingQueue<>();
    private volatile boolean aberta;
    private volatile int baud = 9600;
    /** When (System.nanoTime) the last answer queued has fully arrived. */
    private volatile long chegada;

    SerialDevicePort(Function<byte[], byte[]> dispositivo) {
        this.dispositivo = dispositivo;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (aberta)
            throw new IOException("Already open");
        aberta = true;
    }

    @Override
    public void close() throws IOException {
        if (!aberta)
            throw new IOException("Already closed");
        aberta = false;
    }

    @Override
    public boolean isOpen() {
        return aberta;
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (!aberta)
            throw new IOException("Not open");
        parametros = baudRate + "," + dataBits + "," + stopBits + "," + parity;
        baud = baudRate;
    }

    @Override
    public void purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) {
        if (purgeReadBuffers)
            respostas.clear();
    }

    @Override
    public void write(byte[] src, int timeoutMillis) throws IOException {
        if (!aberta)
            throw new IOException("Not open");
        synchronized (recebido) {
            recebido.write(src, 0, src.length);
        }
        byte[] resposta = dispositivo.apply(src.clone());
        if (resposta != null && resposta.length > 0) {
            // A 10-byte answer at 9600 baud arrives 10 × 10,000,000,000 / 9600 ≈ 10,416,667 ns,
            // about 10.4 ms, after the write.
            chegada = System.nanoTime() + resposta.length * 10_000_000_000L / baud;
            respostas.add(resposta);
        }
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (!aberta)
            throw new IOException("Not open");
        try {
            byte[] r = respostas.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (r == null)
                return 0;
            long falta = chegada - System.nanoTime();
            if (falta > 0)
                TimeUnit.NANOSECONDS.sleep(falta);
            int n = Math.min(r.length, dest.length);
            System.arraycopy(r, 0, dest, 0, n);
            if (n < r.length) {
                byte[] resto = new byte[r.length - n];
                System.arraycopy(r, n, resto, 0, resto.length);
                respostas.add(resto);
            }
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }
}
