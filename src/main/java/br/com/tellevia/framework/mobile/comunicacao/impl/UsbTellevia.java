/*
 * Drives a USB device through Android's UsbManager as one AComunicacao transport. The constructor
 * turns the setup map into parameters; iniciar then finds the first matching device, opens it, and
 * claims its interfaces and endpoints; the read and write methods move data with bulk transfers.
 * iniciar must run after a Context has been set and before any read or write, since those use the
 * connection and endpoints it stores. fechar closes the connection and sets it back to null, and
 * null is what isConnected checks. One iTimeout value, in milliseconds, bounds each write transfer
 * and the whole read wait, and failures surface as TelleviaComunicacaoException.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UsbTellevia extends AComunicacao {

    private UsbDevice mDevice;
    private UsbManager mManager;
    private UsbInterface mControlInterface;
    private UsbInterface mDataInterface;
    private UsbEndpoint mControlEndpoint;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;
    /**
     * Timeout in milliseconds, where zero means unset: the constructor and setParameter both
     * replace zero with 6000.
     */
    int iTimeout = 0;
    private UsbDeviceConnection mConnection;
    private Context usbContext;
    /**
     * Log origin name. It is overwritten by the NOME setup value, so it is null when that key is
     * absent.
     */
    private String originLog = "USB";

    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();
    protected boolean mEnableAsyncReads = true;
    protected byte[] mReadBuffer;
    protected byte[] mWriteBuffer;

    /**
     * NOME only names the log origin, with a leading "##" turned into a USB_ prefix (so "##IMP"
     * gives "USB_IMP"). TIPO is skipped, and every other key goes to setParameter before the
     * Context is stored. A TelleviaComunicacaoException is logged and rethrown as is. Any other
     * error, such as a null map, is wrapped with the initialisation message.
     */
    public UsbTellevia(Context context, Map<String, String> setup) {

        try {
            originLog = setup.get("NOME");
            if (originLog != null && originLog.startsWith("##")) {
                originLog = "USB_" + originLog.substring(2);
            }
            log(1, "Entrada de criacao");
            Iterator<String> i = setup.keySet().iterator();
            while(i.hasNext())
            {
                String setting = i.next();
                if (!setting.equals("NOME") && !setting.equals("TIPO"))
                    setParameter(setting, setup.get(setting));
            }
            if (iTimeout == 0) iTimeout = 6000;
            setContext(context);
            log(16, "Saida de criacao");
        }
        catch(TelleviaComunicacaoException ex)
        {
            log(65536, "Criacao nao pode ser realizada [Causa: " + ex.getMessage() + "]");
            throw ex;
        }
        catch(Exception ex)
        {
            log(65536, "Erro nos parametros de inicializacao! [Causa: " + ex.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(ex, new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
        }
    }

    @Override
    public void setContext(Context context) { this.usbContext = context; }

    @Override
    public void escreverQrCode(String cmdQrCode) {}

    @Override
    public void iniciar() {
        log(1, "Iniciando comunicacao com a porta USB");
        mManager = (UsbManager) usbContext.getSystemService(Context.USB_SERVICE);
        fnListarDispositivoUSB(mManager);
        // The broadcast action is the package name plus ".USB_PERMISSION". requestPermission
        // returns at once, so the openDevice call below can fail on the first attempt.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(usbContext, 0, new
                Intent(usbContext.getPackageName() + ".USB_PERMISSION"), 0);
        mManager.requestPermission(mDevice, permissionIntent);
        mConnection = mManager.openDevice(mDevice);
        // The permission asked above is answered later: start again once it is granted.
        if (mConnection == null)
            throw new TelleviaComunicacaoException("Sem permissao de acesso ao dispositivo USB");

        try	{
            mControlInterface = mDevice.getInterface(0);
            // Passing true as force makes Android detach a kernel driver that holds the interface
            // before claiming it.
            if (!mConnection.claimInterface(mControlInterface, true))
                throw new TelleviaComunicacaoException("Erro ao realizar abertura de comunicacao USB");
            else
                mControlEndpoint = mControlInterface.getEndpoint(0);

            // A device with product id 3 carries data on interface 1, reading from endpoint 0 and
            // writing to endpoint 1. Every other device uses interface 0 for control and data,
            // reading from endpoint 1 and writing to endpoint 0, so interface 0 is claimed twice.
            if (mDevice.getProductId() == 3)
                mDataInterface = mDevice.getInterface(1);
            else
                mDataInterface = mDevice.getInterface(0);
            if (!mConnection.claimInterface(mDataInterface, true))
                throw new TelleviaComunicacaoException("Erro ao realizar abertura de comunicacao USB");
            else {
                if (mDevice.getProductId() == 3) {
                    mReadEndpoint = mDataInterface.getEndpoint(0);
                    mWriteEndpoint = mDataInterface.getEndpoint(1);
                } else {
                    mReadEndpoint = mDataInterface.getEndpoint(1);
                    mWriteEndpoint = mDataInterface.getEndpoint(0);
                }
            }
        } catch (Throwable error) {
            // Any failure after opening closes and clears the connection, then rethrows the
            // original error. This keeps isConnected false and lets iniciar be called again.
            if (mConnection != null) mConnection.close();
            mConnection = null;
            throw error;
        }
    }

    /**
     * Stores in mDevice the first listed device that passes the id filter. HashMap iteration order
     * is unspecified, so when several devices match, which one is picked is not fixed.
     */
    public void fnListarDispositivoUSB(UsbManager usbManager) {
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            while(deviceIterator.hasNext())	{
                UsbDevice usbDevice = deviceIterator.next();
                // Because && binds tighter than ||, each of the three vendor/product pairs must
                // match together, while vendor 0x04B8 matches with any product id.
                if (usbDevice != null && (usbDevice.getProductId() == 0x0005 && usbDevice.getVendorId() == 0x23B8
                        || usbDevice.getVendorId() == 0x04B8 ||
                        usbDevice.getProductId() == 0x1005 && usbDevice.getVendorId() == 0x23B8
                        || usbDevice.getVendorId() == 0x04B8 ||
                        usbDevice.getProductId() == 0x0003 && usbDevice.getVendorId() == 0x0B1B)
                )
                {
                    mDevice = usbDevice;
                    break;
                }
            }
            if (mDevice == null)
                throw new TelleviaComunicacaoException("Nao existem dispositivos conectados");
        }
        catch(TelleviaComunicacaoException ex)
        {
            // Only the no-device error is rewrapped with a prefix. Other exceptions, such as one
            // from a null manager, propagate unchanged.
            throw new TelleviaComunicacaoException("Erro ao efetuar comunicacao com porta USB: " + ex.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        try {
            // Reports only whether iniciar left an open connection; the device itself is not
            // probed.
            return mConnection != null;
        }
        catch(TelleviaComunicacaoException ex) {
            throw new TelleviaComunicacaoException("Erro na conexao da porta USB");
        }
    }

    /**
     * Only TIMEOUT is acted on, and any other key is logged and ignored. For example, "0" yields
     * 6000 and "-5" is rejected.
     */
    @Override
    public void setParameter(String key, String valor) {
        try {
            log(257, "Definindo um parametro [" + valor + "]");
            if (key.equals("TIMEOUT")) {
                // A non-numeric value raises NumberFormatException, which is rewrapped below as
                // TelleviaComunicacaoException. Zero maps to the 6000 ms default, and negatives are
                // rejected.
                iTimeout = Integer.valueOf(valor);
                if (iTimeout == 0) iTimeout = 6000;
                if (iTimeout < 0) throw new TelleviaComunicacaoException("[USB] Parametro TIMEOUT invalido");
            }
        }
        catch(TelleviaComunicacaoException ex)
        {
            log(65536, "Erro ao retornar o valor da chave '" + key + "'! [Causa: " + ex.getMessage() + "]");
            throw ex;
        }
        catch(Exception ex)
        {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + ex.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(ex, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }
    }

    /**
     * Returns iTimeout as decimal text for TIMEOUT, such as "6000" after a default construction,
     * and null for any other key.
     */
    @Override
    public String getParameter(String key) {
        try {
            log(257, "Retornando o valor da chave [" + key + "]");
            return key.equals("TIMEOUT") ? "" + iTimeout : null;
        }
        catch(TelleviaComunicacaoException ex)
        {
            log(65536, "Erro ao retornar o valor da chave '" + key + "'! [Causa: " + ex.getMessage() + "]");
            throw ex;
        }
        catch(Exception ex)
        {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + ex.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(ex, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }
    }

    /**
     * Closes and clears the connection. Calling it again while already closed throws, and the
     * inner message is replaced by a generic closing error.
     */
    @Override
    public void fechar() {
        log(1, "Encerrando comunicacao com a porta USB");
        try {
            if (mConnection == null)
                throw new TelleviaComunicacaoException("Porta USB ja fechada");
            mConnection.close();
            mConnection = null;
        } catch(TelleviaComunicacaoException ex) {
            throw new TelleviaComunicacaoException("Erro ao encerrar a conexao com a porta USB");
        }
    }

    /**
     * Payloads under 5120 bytes go in one bulk transfer; larger ones go in blocks of up to 5120
     * bytes with a 10 ms pause between them. Any transfer returning zero or less throws, so true
     * means every block was accepted. A null connection, meaning iniciar has not succeeded, raises
     * a NullPointerException, which is wrapped.
     */
    @Override
    public boolean escreverDados(byte[] cmdEscrita) {
        log(1, "Realizando escrita na porta USB");
        try {
            int iLenAtual = cmdEscrita.length;
            if (iLenAtual < 5 * 1024) {
                int iLen = mConnection.bulkTransfer(mWriteEndpoint, cmdEscrita, iLenAtual, iTimeout);
                if (iLen <= 0) throw new TelleviaComunicacaoException("Erro ao realizar escrita na porta USB");
                log(1, "Quantidade de bytes escritos = [" + iLen + "]");
            } else {
                // Large payloads are sent in fixed-size blocks
                int i = 0, iCurrent = 5 * 1024;
                while (i < iLenAtual)
                {
                    byte[] buffer = new byte[5 * 1024];
                    int iArray = 0;
                    for(int j = i; j < iCurrent && j != iLenAtual; ++j, ++iArray)
                        buffer[iArray] += cmdEscrita[j];
                    int iLen = mConnection.bulkTransfer(mWriteEndpoint, buffer, iArray, iTimeout);
                    if (iLen <= 0) throw new TelleviaComunicacaoException("Erro ao realizar escrita na porta USB");
                    // The window moves by the count actually sent, so a short transfer resends the
                    // remainder. With 12000 bytes and full transfers the blocks are 0-5119,
                    // 5120-10239 and 10240-11999 (1760 bytes). If the first transfer took only
                    // 4000 bytes, the next block runs from 4000 to 9119.
                    i += iLen; iCurrent += iLen;
                    try {
                        // An interrupted pause is reported as a write timeout, which the outer
                        // handler then prefixes with "Erro na comunicacao".
                        Thread.sleep(10);
                    } catch (Exception error) {
                        throw new TelleviaComunicacaoException("Timeout para escrita na porta USB");
                    }
                    log(1, "Quantidade de bytes escritos = [" + iLen + "]");
                }
            }
            return true;
        } catch(TelleviaComunicacaoException ex) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + ex.getMessage());
        } catch(Exception ex) {
            throw new TelleviaComunicacaoException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro na comunicacao: ")));
        }
    }

    /**
     * Polls the read endpoint in attempts of up to 1000 ms until one returns data or iTimeout ms
     * have passed, then fills every position of the caller's array from the byte buffer. Returns
     * true once data has arrived and false on timeout or for an empty array. A null connection is
     * wrapped in the exception.
     */
    @Override
    public boolean lerDados(char[] cmdEscrita) {
        log(1, "Realizando leitura na porta USB");
        int iLen = cmdEscrita.length;
        byte[] cBuffer = new byte[iLen];
        try {
            // With iTimeout 6000 and a start time t, attempts begin only before t+6000, so the
            // last one may run until about t+7000.
            long lValor = System.currentTimeMillis() + iTimeout;
            boolean bLido = false;
            do {
                if (lValor > System.currentTimeMillis()) {
                    int iResposta = mConnection.bulkTransfer(mReadEndpoint, cBuffer, iLen, 1000);
                    if (iResposta > 0) {
                        for (int j = 0; j < iLen; ++j) {
                            // Java bytes are signed, so adding 256 to negatives maps them into
                            // 0-255 (byte -1 becomes char 255), the same one-byte-per-char mapping
                            // as ISO-8859-1.
                            int iCaractere = cBuffer[j];
                            if (iCaractere < 0) {
                                iCaractere += 256;
                                cmdEscrita[j] = (char) iCaractere;
                            } else {
                                cmdEscrita[j] = (char) iCaractere;
                            }
                        }
                        bLido = true;
                        break;
                    }
                } else {
                    break;
                }
            } while(true);
            if (cmdEscrita.length <= 0 || !bLido) return false;
            return true;
        } catch(TelleviaComunicacaoException ex) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + ex.getMessage());
        } catch(Exception ex) {
            throw new TelleviaComunicacaoException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro na comunicacao: ")));
        }
    }

    /**
     * Encodes the text as ISO-8859-1, one byte per char, so chars outside that set become '?'. It
     * then writes like the byte[] overload, but with 1024-byte blocks and a 250 ms pause between
     * them. A 3000-char text whose transfers all complete goes as 1024, 1024 and 952 bytes.
     */
    @Override
    public boolean escreverDados(String cmdEscrita) {
        log(1, "Realizando escrita na porta USB");
        try {
            byte[] bytes = cmdEscrita.getBytes("ISO-8859-1");
            int iLenAtual = bytes.length;
            if (iLenAtual < 1024) {
                int iLen = mConnection.bulkTransfer(mWriteEndpoint, bytes, iLenAtual, iTimeout);
                if (iLen <= 0) throw new TelleviaComunicacaoException("Erro ao realizar escrita na porta USB");
                log(1, "Quantidade de bytes escritos = [" + iLen + "]");
            } else {
                // Large payloads are sent in fixed-size blocks
                int i = 0, iCurrent = 1024;
                while (i < iLenAtual)
                {
                    byte[] buffer = new byte[1024];
                    int iArray = 0;
                    for(int j = i; j < iCurrent && j != iLenAtual; ++j, ++iArray)
                        buffer[iArray] += bytes[j];
                    int iLen = mConnection.bulkTransfer(mWriteEndpoint, buffer, iArray, iTimeout);
                    if (iLen <= 0) throw new TelleviaComunicacaoException("Erro ao realizar escrita na porta USB");
                    i += iLen; iCurrent += iLen;
                    try {
                        Thread.sleep(250);
                    } catch(Exception ex) {
                        throw new TelleviaComunicacaoException("Timeout para escrita na porta USB");
                    }
                    log(1, "Quantidade de bytes escritos = [" + iLen + "]");
                }
            }
            return true;
        } catch(TelleviaComunicacaoException ex) {
            throw new TelleviaComunicacaoException("Erro na comunicacao: " + ex.getMessage());
        } catch(Exception ex) {
            throw new TelleviaComunicacaoException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro na comunicacao: ")));
        }
    }

}
