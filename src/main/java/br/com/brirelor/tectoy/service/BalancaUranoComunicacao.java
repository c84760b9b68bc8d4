/*
 * Serial link to a scale over USB. open probes the attached devices, opens a matching port at 9600
 * baud with 8 data bits, 2 stop bits and no parity, then starts a SerialInputOutputManager whose
 * reader thread feeds each received chunk into incomingData through onNewData. write sends bytes
 * to that port and passes any failure to onRunError, which closes the link. read empties the
 * queue, then collects bytes until they end in 'P','0','1' or ten seconds pass, so open must
 * succeed before write or read is used.
 */
package br.com.brirelor.tectoy.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import org.apache.commons.lang3.ArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class BalancaUranoComunicacao implements ICommunicationDevice, SerialInputOutputManager.Listener {
    /**
     * Action of the broadcast PendingIntent passed to requestPermission when the device is not yet
     * allowed.
     */
    private static final String INTENT_ACTION_GRANT_USB = "tellevia.com.br.darumamobilesat.GRANT_USB";
    /**
     * Timeout in milliseconds for each usbSerialPort.write call.
     */
    private static final int WRITE_WAIT_MILLIS = 1000;
    private static final int LVL_MAIN = 2;
    private static final int LVL_FUNC = 3;
    /**
     * Guarded by its own monitor in onNewData and read. Each element is one chunk as delivered, so a single
     * reply may span several chunks.
     */
    private final List<byte[]> incomingData = new LinkedList<>();
    /**
     * Reader loop; null until open succeeds and again after disconnect.
     */
    private SerialInputOutputManager usbIoManager;
    private UsbSerialPort usbSerialPort;
    /**
     * open checks this state before it asks the user for permission.
     */
    private UsbPermission usbPermission = UsbPermission.Unknown;

    public BalancaUranoComunicacao() {
    }

    /**
     * Stops the reader before closing the port, so the loop no longer uses it. Close errors are
     * swallowed and both fields are nulled, so a later open starts fresh; either field may already
     * be null.
     */
    private void disconnect() {
        if (usbIoManager != null) {
            usbIoManager.stop();
        }
        usbIoManager = null;
        try {
            if (usbSerialPort != null && usbSerialPort.isOpen())
                usbSerialPort.close();
        } catch (IOException ignored) {
        }
        usbSerialPort = null;
    }




    public void close() {
        disconnect();
    }

    @Override
    public void onNewData(byte[] data) {
        // Uses the same monitor that read holds while it drains, so a chunk is never added in the
        // middle of a drain.
        synchronized (incomingData) {
            if (data != null) {
                incomingData.add(data);
            }
        }
    }

    @Override
    public void onRunError(Exception e) {
        // If a port exists, the error is logged and the link closed. If there is none, for example
        // on a write before open, a RuntimeException is thrown that wraps the 'port not detected'
        // exception.
        if (usbSerialPort != null) {
            e.printStackTrace();
            disconnect();
        } else {
            try {
                throw new Exception("Porta comunicação balança não detectada");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public void open(Context ctx) {
        Log.i("Read data WILL", "Entrada do OPEN");
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        UsbSerialProber defaultProber = UsbSerialProber.getDefaultProber();
        Log.i("Read data", "ANTES DO FOR");
        for (UsbDevice key : manager.getDeviceList().values()) {
            UsbSerialDriver driver = defaultProber.probeDevice(key);
            if (driver != null) {
                Log.i("Read data", "Driver não é NULLO");
                disconnect();
                // Each matching device first drops any earlier link and then takes its own first
                // port, so when several devices match, the last one opened is kept.
                usbSerialPort = driver.getPorts().get(0);
                Log.i("Read data", "OPEN DEVICE");
                UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
                Log.i("Read data", "IF PERMISSÃO");
                // If there is no connection and no permission, the user is asked for access and
                // SecurityException is thrown; nothing here retries, so open must be called again
                // once access is granted.
                if (connection == null && usbPermission == UsbPermission.Unknown && manager.hasPermission(driver.getDevice()) == false) {
                    PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(
                            ctx, 0, new Intent(INTENT_ACTION_GRANT_USB), 0);
                    manager.requestPermission(driver.getDevice(), usbPermissionIntent);
                    throw new SecurityException("Usuário não tem permissão para acessar dispositivo");
                }
                try {
                    Log.i("Read data", "TRRY .....");
                    usbSerialPort.open(connection);
                    // Purging right after configuring discards bytes left in the device buffers,
                    // so read does not see stale data.
                    usbSerialPort.setParameters(9600, 8, UsbSerialPort.STOPBITS_2, UsbSerialPort.PARITY_NONE);
                    usbSerialPort.purgeHwBuffers(true, true);
                    usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
                    // The reader loop gets its own thread. shutdown only refuses new tasks, and
                    // the submitted loop runs until usbIoManager.stop.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(usbIoManager);
                    executor.shutdown();
                } catch (Exception e) {
                    disconnect();
                    e.printStackTrace();
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            Log.i("Read data", "Driver NULLO");
        }
    }




    /**
     * Collects bytes for up to 10 seconds until the buffer ends in the terminator, then returns
     * everything gathered, terminator included. Chunks received before the call are discarded. The
     * poll sleep is 150 / retries ms, e.g. retries 3 gives 50 ms; retries 0 raises ArithmeticException,
     * which reaches the caller as RuntimeException.
     */
    public byte[] read(int retries) {
        try {
            long ts = System.currentTimeMillis();
            long tout = ts + 10000;
            List<Byte> listData = new ArrayList<>();
            boolean isdata = false;
            listData.clear();
            synchronized (incomingData) {
                incomingData.clear();
            }
            // Ends on the terminator or at the deadline; a timeout falls through to the exception
            // below.
            while (!isdata && tout > System.currentTimeMillis()) {

                // This size check is made without the lock and only as a hint; the drain itself
                // happens under the lock.
                if(incomingData.size() > 0) {
                    synchronized (incomingData) {
                    while (incomingData.size() > 0) {
                        byte[] cursor = incomingData.remove(0);
                        for (byte bk : cursor) {
                            listData.add(bk);
                        }
                    }
                    // Fim da resposta: sequência 'P', '0', '1'
                    if (listData.get(listData.size() -1 ) == 49 && listData.size() > 2) {
                        // Only the last three bytes of everything gathered so far are tested, so a
                        // terminator split across chunks is still found, e.g. chunk "..P0" and
                        // then chunk "1".
                        Byte penultimo = listData.get(listData.size() -2 );
                        Byte antepenultimo = listData.get(listData.size() -3 );
                        if (penultimo == 48 && antepenultimo == 80) {
                            isdata = true;
                        }
                    }
                    incomingData.clear();
                    }
                    if(isdata) {
                        // Returns the whole accumulation, terminator included, unboxed into a byte
                        // array.
                        return ArrayUtils.toPrimitive(listData.toArray(new Byte[listData.size()]));
                    }

                }else Thread.sleep(150 / retries);
            }
            // Reached only on the ten-second timeout; the generic catch below wraps it as
            // RuntimeException.
            throw new Exception("Erro ao ler porta balança");

        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
            try {
                throw new Exception("Erro ao ler porta balança");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Blocks for up to WRITE_WAIT_MILLIS. Any failure, including a write before open, goes to
     * onRunError, which either closes the link or throws.
     */
    public void write(byte[] data) {
        try {
            usbSerialPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
            onRunError(e);
        }
    }

    public enum UsbPermission {Unknown, Requested, Granted, Denied}
}
