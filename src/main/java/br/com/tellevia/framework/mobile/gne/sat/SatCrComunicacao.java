package br.com.tellevia.framework.mobile.gne.sat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import protocol.SatChannel;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import tellevia.sat.mobile.SatLog;

import org.apache.commons.lang3.ArrayUtils;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * DESCRIÇÃO:
 * Fornecer uma implementação para comunicação com o
 * dispositivo conectado ao dispositivo móvel através de uma porta auxiliar USB
 * ou USB OTG.
 * </P>
 *
 */
class SatCrComunicacao implements SatChannel, SerialInputOutputManager.Listener {

    //HOST TIMEOUT (ms)
    private static final int WRITE_WAIT_MILLIS = 1000;

    //LOG
    private SatLog UTIL = new SatLog();

    //LEVELS
    private static final int LVL_MAIN = 2;
    private static final int LVL_FUNC = 3;

    //USB CONNECTIONS AND MANAGEMENT
    private UsbSerialPort usbSerialPort;
    private SerialInputOutputManager usbIoManager;

    //INTENT LITERALS
    private static final String INTENT_ACTION_GRANT_USB = "tellevia.com.br.darumamobilesat.GRANT_USB";

    //USB PERMISSIONS
    private UsbPermission usbPermission = UsbPermission.Unknown;
    public enum UsbPermission {
        //NÃO DETECTADA AINDA ;
        Unknown,
        //MENSAGEM PARA PERMISSÃO SOLICITADA AO USUÁRIO
        Requested,
        //PERMISSÃO CONCEDIDA
        Granted,
        //PERMISSÃO NEGADA
        Denied
    }

    //BUFFER INTERNO PARA RECEBIMENTO
    private final List<byte[]> incomingData;

    /**
     * <p>
     * Construtor da classe responsavel pela execução da comunicação com o dispositivo SAT
     * conectado ao equipamento por meio de uma porta auxiliar USB ou USB OTG.
     *
     * <p>
     * context: contexto usado para acessar o gerenciador de dispositivos USB e
     * solicitar a permissão de acesso ao dispositivo encontrado.
     *
     */
    public SatCrComunicacao(Context context) {
        //INICIALIZAR BUFFER INTERNO
        incomingData = new LinkedList<>();
        //ABRE COMUNICAÇÃO...
        open(context);
    }

    /**
     * <p>
     * Desconecta o dispositivo
     * </p>
     */
    private void disconnect() {
        //PARAR I/O
        if(usbIoManager != null) {
            // Stops the reader thread before the port is closed below.
            usbIoManager.stop();
        }
        usbIoManager = null;
        SatCr.removerInstanciaComunicacao();
        //FINALMENTE FECHAR A PORTA USB
        try {
            if(usbSerialPort != null && usbSerialPort.isOpen()) {
                usbSerialPort.close();
            }
        } catch (IOException ignore) {

        }
        usbSerialPort = null;
    }

    /**
     * <p>
     * Evento que retorna uma instancia de Byte[] para tratamento
     * </p>
     */
    @Override
    public void onNewData(byte[] data) {
        // onNewData runs on the executor thread started in open(), while read() runs on the
        // caller's thread. Both must lock this same list.
        synchronized (incomingData) {
            if(data != null) {
                incomingData.add(data);
            }
        }
    }

    /**
     * <p>
     * Evento que retorna uma exceção para tratamento
     * </p>
     */
    @Override
    public void onRunError(Exception excepcion) {
        UTIL.logMessage(LVL_MAIN, "Erro ao executar comando: " + excepcion.getMessage());
        // A null port means no device was opened, so a TelleviaException is reported in its place.
        if(usbSerialPort == null) {
            excepcion = new TelleviaException(-1, "O dispositivo SAT não foi detectado");
        }
        excepcion.printStackTrace();
        disconnect();
    }

    /**
     * <p>
     * Abre comunicação com o SAT via USB
     * </p>
     *
     * @throws SecurityException quando o usuário ainda não concedeu permissão de acesso ao dispositivo
     */
    public void open(Context context){
        UTIL.logRequest("iniciarComunicacao", LVL_MAIN, "");
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialProber deviceProber = UsbSerialProber.getDefaultProber();
        for(UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = deviceProber.probeDevice(device);
            if(driver != null) {
                // Only the first port of each matching driver is used. Each matching device is
                // tried in turn until one opens, and the fields keep that one.
                usbSerialPort = driver.getPorts().get(0);
                UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
                // Permission is requested only when openDevice returned null, the state is still
                // Unknown and the manager reports no permission. The exception aborts open() and
                // the constructor with it.
                if (usbConnection == null && usbPermission == UsbPermission.Unknown && !usbManager.hasPermission(driver.getDevice())) {
                    //SOLICITA PERMISSÃO PARA ACESSO AO DISPOSITIVO
                    PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_ACTION_GRANT_USB), 0);
                    usbManager.requestPermission(driver.getDevice(), intent);
                    throw new SecurityException("Usuário não tem permissão para acessar dispositivo");
                }
                try {
                    //ABRE PORTA
                    usbSerialPort.open(usbConnection);
                    //ATRIBUI PARAMETROS DE CONFIGURAÇÃO
                    usbSerialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    //INICIA A IO DO DISPOSITIVO USB
                    usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
                    //DISPARA LEITURA E ESCRITA ASSÍNCRONA
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(usbIoManager);
                    executor.shutdown();
                    //TERMINA O PROCESSO
                    UTIL.logLine("iniciarComunicacao");
                    return;
                } catch (Exception e) {
                    //ERRO AO TENTAR INICIAR A COMUNICAÇÃO
                    disconnect();
                    e.printStackTrace();
                    UTIL.logMessage(LVL_FUNC, "Erro iniciar comunicacao: " + e.getMessage());
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public byte[] read(int retries) {
        try {
            // retries must be positive: the pause between polls is 5000 / retries ms, and zero
            // throws ArithmeticException. With retries = 10 each pause is 500 ms, so about ten
            // polls fit in the 5000 ms deadline.
            long deadline = System.currentTimeMillis() + 5000; // 5 second timeout
            ArrayList<Byte> bResult = new ArrayList();
            while (deadline > System.currentTimeMillis()) {
                boolean recebido;
                synchronized (incomingData) {
                    recebido = incomingData.size() > 0;
                    while(incomingData.size() > 0) {
                        byte[] b = incomingData.remove(0);
                        for(byte item : b) {
                            bResult.add(item);
                        }
                    }
                }
                Thread.sleep(5000 / retries); //sleep for some small amount of time so the OS can switch threads
                // Returns only once a pause passes with no new chunk. A reply that arrives
                // in several onNewData calls is therefore joined into one array.
                if(recebido) {
                    synchronized (incomingData) {
                        if(incomingData.size() == 0) {
                            return ArrayUtils.toPrimitive(bResult.toArray(new Byte[bResult.size()]));
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UTIL.logMessage(LVL_MAIN, "Timeout na leitura do retorno SAT");
        // Timeout and interruption both give an empty array, never null.
        return new byte[0];
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void write(byte[] data) {
        try {
            // Blocks up to WRITE_WAIT_MILLIS (1000 ms). Any failure goes through onRunError, which
            // disconnects the channel.
            usbSerialPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
            onRunError(e);
        }
    }
    //----------------------------------------------------------------------------------------------
}
