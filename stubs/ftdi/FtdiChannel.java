// Stand-in for FTDI's D2xx device channel (FT_Device): an open serial line to one FtdiDevice.
// Writes go to the device, its answers wait in the receive queue; line settings are recorded.
package ftdi;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class FtdiChannel {
    public boolean opened = true;
    public int baudRate;
    public byte dataBits;
    public byte stopBits;
    public byte parity;
    public short flowControl;
    public byte latency;
    /** Every byte the host wrote, in order. */
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private final FtdiDriver.FtdiDevice device;
    private byte[] rx = new byte[0];

    FtdiChannel(FtdiDriver.FtdiDevice device) {
        this.device = device;
    }

    public synchronized boolean isOpen() {
        return opened;
    }

    public synchronized void close() {
        opened = false;
        rx = new byte[0];
    }

    public synchronized void reset() {
        rx = new byte[0];
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public void setFlowControl(short flowControl) {
        this.flowControl = flowControl;
    }

    public void setLatencyTimer(byte latency) {
        this.latency = latency;
    }

    /** Empties the receive queue (rx) and/or the transmit queue (tx, always empty here). */
    public synchronized void clearBuffers(boolean rxToo, boolean tx) {
        if (rxToo) {
            rx = new byte[0];
        }
    }

    /** Flags as D2xx: 1 purges the receive queue, 2 the transmit queue. */
    public synchronized void purge(byte flags) {
        clearBuffers((flags & 1) != 0, (flags & 2) != 0);
    }

    public synchronized int getQueueStatus() {
        return rx.length;
    }

    public synchronized int read(byte[] buffer, int length) {
        int count = Math.min(Math.min(length, buffer.length), rx.length);
        System.arraycopy(rx, 0, buffer, 0, count);
        rx = Arrays.copyOfRange(rx, count, rx.length);
        return count;
    }

    public synchronized int write(byte[] data, int length) {
        if (!opened) {
            return 0;
        }
        byte[] sent = Arrays.copyOf(data, length);
        written.writeBytes(sent);
        byte[] answer = device.onWrite(sent);
        if (answer != null && answer.length > 0) {
            byte[] joined = Arrays.copyOf(rx, rx.length + answer.length);
            System.arraycopy(answer, 0, joined, rx.length, answer.length);
            rx = joined;
        }
        return length;
    }
}
