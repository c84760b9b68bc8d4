/*
 * Puts one POS-terminal API, TecToyServices, in front of several device back ends, chosen by the
 * Dispositivo passed to the constructor. A bound printer service handles printing, cutting, the
 * cash drawer and the customer display. On K2 a USB Control link prints once it reports connected.
 * A bound id-card/Mifare service or the platform NfcAdapter handles NFC, and a status-lamp service
 * drives the LED. Scales go through a TCP socket or a BalancaUranoComunicacao link, and faces go
 * through a Retrofit multipart upload. Service handles arrive asynchronously through the callbacks
 * at the end of the class, which write shared fields, so early calls see null handles or
 * USBConnected still false. The scale socket commands need iniciarBalanca first, and the NFC calls
 * need an iniciarNFC overload first.
 */
package br.com.brirelor.tectoy.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import br.com.brirelor.tectoy.CorLed;
import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.StatusImpressora;
import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;
import br.com.brirelor.tectoy.TecToyException;
import br.com.brirelor.tectoy.TecToyNfcCallback;
import br.com.brirelor.tectoy.TecToyReconhecimentoFacialCallback;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import br.com.brirelor.tectoy.TectoyBalancaCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import idcard.aidl.IDCardService;
import idcard.aidl.MifareService;
import statuslamp.StateLamp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.apache.commons.lang3.ArrayUtils;

public class TecToyService implements TecToyServices {

    // sunmiPrinter means no sunmi printer was found
    public static int NoSunmiPrinter = 0x00000000;
    // sunmiPrinter means check the flag of the printer driver
    public static int CheckSunmiPrinter = 0x00000001;
    // sunmiPrinter means sunmi printer was found
    public static int FoundSunmiPrinter = 0x00000002;
    // sunmiPrinter means sunmi printer was lost
    public static int LostSunmiPrinter = 0x00000003;

    /**
     * Context used for every service binding, the USB and NFC lookups, the broadcasts and the
     * pictures directory; the constructor binds services on it, so it must stay valid as long as
     * this object is used.
     */
    private final Context ctx;

    /**
     * Fixed device model that nearly every public method compares against before doing anything;
     * it is set once in the constructor and also decides which back ends the constructor creates.
     */
    private final Dispositivo iDevice;
    /**
     * Stored by lerPeso through setBalancaCallback; lerPeso itself reports through its parameter,
     * so this field only keeps the most recent callback.
     */
    TectoyBalancaCallback balancaCallback;

    /**
     * Set by enviarImagemBiometria before its request is queued; the registration upload also
     * reports errors through it, so those go to whatever callback the last recognition left, or
     * nowhere while it is null.
     */
    TecToyReconhecimentoFacialCallback callbackBiometria;

    /**
     * Created only for V2_PRO, L2s, L2Ks, K2 and K2_MINI; on every other model it stays null,
     * which modeloScanner, pararScanner and the non-K2 path of iniciarScanner turn into error
     * -530.
     */
    private TecToyServiceScan scanner = null;

    /**
     * Assigned only by the non-K2 iniciarNFC overload; while it is null, onResume and onPause skip
     * foreground dispatch and dispositivoNFC returns null.
     */
    private NfcAdapter nfcAdapter = null;
    /**
     * Last tag taken from an NFC intent by readFromIntent or newIntent; escreverNFC writes to it
     * and fails with -542 while it is null.
     */
    private Tag tag;

    /**
     * The socket and its two streams are assigned together by iniciarBalanca; the scale commands
     * test socket and output for null and answer -561 before any of them is used.
     */
    private Socket socket = null;
    private DataOutputStream output = null;
    private DataInputStream input = null;
    /**
     * Created once in the constructor; lerPeso opens it before each reading and closes it
     * afterwards.
     */
    private BalancaUranoComunicacao balancaUranoComunicacao;

    /**
     * Static, so every instance shares one lamp handle; conLed sets it when the lamp service binds
     * and clears it on disconnect, and LED calls made before then fail inside their catch-all
     * blocks.
     */
    private static StateLamp stateLamp;

    /**
     * USB link created and connected only on K2; every other method reaches it only after checking
     * for K2, and usually also checks USBConnected.
     */
    private Control control = null;

    /**
     * Null until innerPrinterCallback.onConnected runs, and again after a disconnect or
     * deInitSunmiPrinterService. Most methods here catch only RemoteException, so a call made
     * while it is null ends with a NullPointerException.
     */
    private SunmiPrinterService sunmiPrinterService;

    /**
     * Written by createImageFile and read right after by both biometric methods to reopen the same
     * file for upload.
     */
    private String currentPhotoPath = "";

    /**
     * Written only by USBCommcallback, which is registered only on K2, so it stays false on every
     * other model. On K2 it is false until the USB link reports success, and until then output
     * falls back to the printer service.
     */
    private boolean USBConnected = false;

    /**
     * Holds one of the four constants above. It starts at CheckSunmiPrinter, becomes
     * NoSunmiPrinter when binding fails or no printer is reported, FoundSunmiPrinter when one is,
     * and LostSunmiPrinter on disconnect or unbind.
     */
    public int sunmiPrinter = CheckSunmiPrinter;


    /**
     * Both handles are filled by mConnectionK2 after iniciarNFC binds the id-card service; every
     * K2 card method calls mMifareService directly, so it needs that binding to have completed.
     */
    private IDCardService mIdCardService;
    private MifareService mMifareService;

    /**
     * Creates a new JPEG file in the app's external Pictures directory and records its absolute
     * path. createTempFile inserts random characters between prefix and suffix, so names stay
     * unique even when the timestamp repeats. If getExternalFilesDir returns null, createTempFile
     * falls back to the default temporary directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("").format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    @Override
    public void abrirGaveta() {
        // The drawer is refused on unknown, V2, K2 and V2_PRO; every other model goes straight to
        // the printer service, and a remote failure maps to -510.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.V2 || iDevice == Dispositivo.K2 || iDevice == Dispositivo.V2_PRO)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            sunmiPrinterService.openDrawer(null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -510, "Erro ao abrir gaveta");
        }
    }

    @Override
    public void acionarGuilhotina() {
        // First refuses the five models without a cutter. T2S, T2_MINI and K2_MINI, and any model
        // while USB is not connected, cut through the printer service. Since only K2 ever sets
        // USBConnected, the K2 USB branch is the only other path reached. For example, a K2 before
        // the USB callback cuts through the printer service, and after it through the USB command.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO || iDevice == Dispositivo.D2S || iDevice == Dispositivo.D2_MINI)
            throw new TecToyException(-500, "Dispositivo não suportado");
        if (iDevice == Dispositivo.T2S || iDevice == Dispositivo.T2_MINI || iDevice == Dispositivo.K2_MINI || !USBConnected) {
            try {
                sunmiPrinterService.cutPaper(null);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -560, "Erro ao acionar a guilhotina");
            }
        } else if (iDevice == Dispositivo.K2) {
            byte[] cmd = {};
            control.sendData(cmd);
        } else {
            throw new TecToyException(-560, "Erro ao acionar a guilhotina");
        }
    }

    @Override
    public int beep(int ms) {
        // K2-only pass-through that returns the card service's status code unchanged;
        // mMifareService must already be bound by iniciarNFC.
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.beep(ms);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public void bmpDisplay(Bitmap bmp) {
        try {
            // The model and size checks throw TecToyException inside the try; it is not a
            // RemoteException, so it passes through the catch unchanged. A 128x40 bitmap is
            // accepted, while 129x40 or 128x41 gets -521.
            if (iDevice != Dispositivo.T2_MINI)
                throw new TecToyException(-500, "Dispositivo não suportado");
            if (bmp.getWidth() > 128)
                throw new TecToyException(-521, "Bitmap deve ter no máximo 128x40");
            if (bmp.getHeight() > 40)
                throw new TecToyException(-521, "Bitmap deve ter no máximo 128x40");
            sunmiPrinterService.sendLCDBitmap(bmp, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void escreveDisplay(String line1) {
        try {
            // Only T2_MINI has the customer display; any other model gets -500, and a remote
            // failure maps to -512.
            if (iDevice != Dispositivo.T2_MINI)
                throw new TecToyException(-500, "Dispositivo não suportado");
            sunmiPrinterService.sendLCDString(line1, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void finalEtiqueta() {
        // Label commands are refused on unknown, K2 and K2_MINI; posicionarEtiqueta below has the
        // same device rule and sends the same raw bytes, and only its error message differs.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.K2 || iDevice == Dispositivo.K2_MINI)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro avançar etiqueta");
        }
    }

    @Override
    public boolean gavetaAberta() {
        // Refuses unknown, V2, V2_PRO and K2, then returns the printer service's drawer flag as
        // is.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO || iDevice == Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return sunmiPrinterService.getDrawerStatus();
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro ao ler gaveta");
        }
    }

    @Override
    public int getCPUCardState(byte[] STATE) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        else {
            try {
                return mMifareService.getCPUCardState(STATE);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
            }
        }
    }

    @Override
    public int getEMID(byte[] key, byte[] response) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        else {
            try {
                return mMifareService.getEMID(key, response);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
            }
        }
    }

    /**
     * First byte of the four-byte header that printBitmap puts in front of the bitmap data.
     */
    private static final byte GS = 0x1D;

    @Override
    public boolean imprimir(byte[] dados) {
        try {
            if (iDevice == Dispositivo.K2) {
                if (USBConnected) {
                    int length = control.sendData(dados);
                    if (length != dados.length) {
                        Log.e("POSVENDOR - PRN", "Nem todos os bytes enviados foram recebidos pela impressora");
                        return false;
                    }
                    return true;
                } else {
                    sunmiPrinterService.sendRAWData(dados, null);
                    return true;
                }
            } else {
                sunmiPrinterService.sendRAWData(dados, null);
                return true;
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro ao realizar impressao");
        }
    }

    @Override
    public boolean imprimirImagem(Bitmap bitmap, boolean cutPaper) {
        try {
            // The raster bytes are built with a fixed header width of 32 even when the
            // printer-service branch is taken and does not use them.
            byte[] dadosImpressao = printBitmap(bitmap, 32);
            if (iDevice == Dispositivo.K2 && USBConnected) {
                control.sendData(dadosImpressao);
                // Three line breaks are sent after the image over USB, and the cut command follows
                // only when cutPaper is true; the counts returned by sendData are not checked
                // here.
                control.sendData("\n \n \n".getBytes());
                if (cutPaper)
                    control.sendData(new byte[]{});
            } else {
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.sendRAWData("".getBytes(), null);
                // On V2, V2_PRO, D2S and D2_MINI the cut is never sent, even with cutPaper true;
                // only a log line is written.
                if (iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO || iDevice == Dispositivo.D2S || iDevice == Dispositivo.D2_MINI) {
                    Log.i("POSDEVICE", "nao faz acionamento de guilhotina");
                } else {
                    if (cutPaper)
                        sunmiPrinterService.cutPaper(null);
                }
            }
            return true;
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro ao realizar impressao");
        }
    }

    @Override
    public void imprimirQrCode(String url, String nivelDeCorrecao, int largura) {
        try {
            // unrecognized correction levels fall back to 1
            int nc = 1;
            // K2 is refused before any other check, and module widths are accepted only from 2 to
            // 16 inclusive; both failures log and throw -511.
            if (iDevice == Dispositivo.K2) {
                Log.e("POSVENDOR - PRN", "Função não disponível para K2");
                throw new TecToyException(-511, "Função não disponível para K2");
            }
            if (largura < 2 || largura > 16) {
                Log.e("POSVENDOR - PRN", "Largura do modulo deve ser dentre 4 e 16");
                throw new TecToyException(-511, "Largura do modulo deve ser dentre 4 e 16");
            }
            // Upper-casing with Locale.ROOT keeps the comparison the same on every device locale.
            // A null level throws NullPointerException here, which the RemoteException catch does
            // not handle.
            nivelDeCorrecao = nivelDeCorrecao.toUpperCase(Locale.ROOT);
            if (nivelDeCorrecao.equals(""))
                nc = 0;
            else if (nivelDeCorrecao.equals(""))
                nc = 1;
            else if (nivelDeCorrecao.equals(""))
                nc = 2;
            else if (nivelDeCorrecao.equals(""))
                nc = 3;
            sunmiPrinterService.printQRCode(url, largura, nc, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro ao realizar impressao");
        }
    }

    @Override
    public void limparDisplay() {
        try {
            if (iDevice != Dispositivo.T2_MINI)
                throw new TecToyException(-500, "Dispositivo não suportado");
            // T2_MINI only; any other model gets -500, and a remote failure maps to -512.
            sunmiPrinterService.sendLCDCommand(4);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void posicionarEtiqueta() {
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.K2 || iDevice == Dispositivo.K2_MINI)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro ao posicionar etiqueta");
        }
    }

    @Override
    public void qrCodeDisplay(String conteudo) {
        try {
            if (iDevice != Dispositivo.T2_MINI)
                throw new TecToyException(-500, "Dispositivo não suportado");
            // The length check runs before the empty check, so 106 characters give -521 and an
            // empty string gives -520. Content is encoded into a 55x40 QR bitmap, and if encoding
            // fails encodeAsBitmap returns null, which is still handed to the display.
            if (conteudo.length() > 105)
                throw new TecToyException(-521, "Conteudo do QrCode deve ter no máximo 105 caracteres");
            if (conteudo.isEmpty())
                throw new TecToyException(-520, "Conteudo não informado");
            sunmiPrinterService.sendLCDBitmap(encodeAsBitmap(conteudo, 55, 40), null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public int readNAN(int blockAdd, byte[] KeyAuth, byte[] In, byte[] Out) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.readNAN(blockAdd, KeyAuth, In, Out);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int readSBInfo(byte[] UL, byte[] CardInfo) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.readSBInfo(UL, CardInfo);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfAuthEntication(int PPICC_mode, byte[] sector) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfAuthEntication(PPICC_mode, sector);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfCard(byte[] Od, byte[] SN) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfCard(Od, SN);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfDecrement(int blockAdd, int value) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfDecrement(blockAdd, value);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfIncrement(int blockAdd, int value) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfIncrement(blockAdd, value);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfInitVal(int blockAdd, int value) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfInitVal(blockAdd, value);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfRead(int blockAdd, byte[] data) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfRead(blockAdd, data);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfReadVal(int blockAdd, int[] pvalue) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfReadVal(blockAdd, pvalue);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfWrite(int blockAdd, byte[] data) {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfWrite(blockAdd, data);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public int rfhalt() {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");
        try {
            return mMifareService.rfhalt();
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -544, "Erro NFC K2");
        }
    }

    @Override
    public StatusImpressora statusImpressora() {
        try {
            if (iDevice == Dispositivo.K2 && USBConnected) {
                byte[] b = new byte[1];
                control.sendData(new byte[]{});
                if (control.recvData(b) == -1)
                    return StatusImpressora.ERRO_COMUNICACAO;
                else {
                    // 0x12 is tested first because it has neither bit 4 nor bit 32 set and would
                    // otherwise land in ERRO_DESCONHECIDO. When both bits are set, for example
                    // 0x24, the cover-open result wins because it is tested first.
                    if (b[0] == 0x12)
                        return StatusImpressora.OK;
                    if ((b[0] & 4) == 4)
                        return StatusImpressora.TAMPA_ABERTA;
                    else if ((b[0] & 32) == 32)
                        return StatusImpressora.SEM_PAPEL;
                    else
                        return StatusImpressora.ERRO_DESCONHECIDO;
                }
            } else {
                // Only the listed codes are mapped; any other value, 5 included, falls to
                // ERRO_DESCONHECIDO.
                int status = sunmiPrinterService.updatePrinterState();
                switch (status) {
                    case 1:
                        return StatusImpressora.OK;
                    case 2:
                        return StatusImpressora.PREPARANDO_IMPRESSORA;
                    case 3:
                        return StatusImpressora.ERRO_COMUNICACAO;
                    case 4:
                        return StatusImpressora.SEM_PAPEL;
                    case 505:
                        return StatusImpressora.IMPRESSORA_NAO_ENCONTRADA;
                    case 6:
                        return StatusImpressora.TAMPA_ABERTA;
                    case 7:
                        return StatusImpressora.ERRO_GUILHOTINA;
                    case 8:
                        return StatusImpressora.GUILHOTINA_RESTAURADA;
                    case 9:
                        return StatusImpressora.BLACK_MARK_NAO_ENCONTRADO;
                    default:
                        return StatusImpressora.ERRO_DESCONHECIDO;
                }
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -511, "Erro ao consultar impressora");
        }
    }

    @Override
    public void escreveDisplay(String line1, String line2) {
        try {
            if (iDevice != Dispositivo.T2_MINI)
                throw new TecToyException(-500, "Dispositivo não suportado");
            sunmiPrinterService.sendLCDDoubleString(line1, line2, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.toTecToyException(e, "POSDEVICE", -512, "Erro ao escrever no display");
        }
    }

    /**
     * The printer binding starts first and completes asynchronously through innerPrinterCallback.
     * Then the scanner is created for the listed models, the USB link is opened on K2, and the
     * lamp service is bound on K2 and K2_MINI. The scale link is created on every model.
     */
    public TecToyService(Context ctx, Dispositivo iDevice) {
        super();
        this.ctx = ctx;
        this.iDevice = iDevice;
        initSunmiPrinterService(ctx);
        if (Dispositivo.V2_PRO == iDevice || Dispositivo.L2s == iDevice || Dispositivo.L2Ks == iDevice || Dispositivo.K2 == iDevice || Dispositivo.K2_MINI == iDevice)
            this.scanner = new TecToyServiceScan(ctx);
        if (Dispositivo.K2 == iDevice) {
            control = new UsbControl();
            control.connect(ctx, USBCommcallback);
        }
        if (Dispositivo.K2 == iDevice || Dispositivo.K2_MINI == iDevice) {
            Intent intent = new Intent();
            intent.setPackage("com.sunmi.statuslampmanager");
            intent.setAction("com.sunmi.statuslamp.service");
            ctx.bindService(intent, conLed, Context.BIND_AUTO_CREATE);
        }
        balancaUranoComunicacao = new BalancaUranoComunicacao();
    }


    /**
     * Entry i holds the four-bit pattern of i, so the index where a nibble string matches is its
     * value; myBinaryStrToHexString relies on this.
     */
    private static final String[] binaryArray =
            {"0000", "0001", "0010", "0011",
                    "0100", "0101", "0110", "0111",
                    "1000", "1001", "1010", "1011",
                    "1100", "1101", "1110", "1111"};
    /**
     * Hex digits ordered by value, used to turn values into digits and, through indexOf, digits
     * back into values.
     */
    private static final String hexStr = "0123456789ABCDEF";

    /**
     * Appends one formatted piece per id byte and then drops the last character of the joined
     * text. An empty id leaves the text empty, and substring(0, -1) then throws
     * StringIndexOutOfBoundsException.
     */
    private static String FormatNfcId(byte[] info) {
        StringBuilder buffer = new StringBuilder();
        for (byte aData : info)
            buffer.append(String.format("", aData));
        String stringBuffer = buffer.toString();
        return stringBuffer.substring(0, stringBuffer.length() - 1);
    }

    /**
     * Cuts each bit string into 8-character slices and turns each slice into two hex digits. For
     * example, "1111000000001010" becomes "F00A". Lengths must be multiples of 8 or substring
     * throws, which is why imprimirBMP pads each row.
     */
    private static List<String> binaryListToHexStringList(List<String> list) {
        List<String> hexList = new ArrayList<>();
        for (String binaryStr : list) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < binaryStr.length(); i += 8) {
                String str = myBinaryStrToHexString(binaryStr.substring(i, i + 8));
                sb.append(str);
            }
            hexList.add(sb.toString());
        }
        return hexList;
    }

    /**
     * Looks up each half of an 8-character slice in binaryArray. For example, "10100011" splits
     * into "1010" and "0011" and gives "A3". A half containing anything other than 0 and 1 matches
     * nothing and adds no digit.
     */
    private static String myBinaryStrToHexString(String binaryStr) {
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);
        for (int i = 0; i < binaryArray.length; i++) {
            if (f4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        for (int i = 0; i < binaryArray.length; i++) {
            if (b4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }

        return hex;
    }

    /**
     * Returns the digit's value from hexStr; a character that is not an upper-case hex digit gives
     * -1.
     */
    private static byte charToByte(char c) {
        return (byte) hexStr.indexOf(c);
    }

    /**
     * Returns null for null or empty input. Otherwise it upper-cases the text and packs each pair
     * of digits high nibble first, so "1a2B" gives {0x1A, 0x2B}. With an odd length the last digit
     * is ignored.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Concatenates the bytes of every hex line in order. An empty line makes hexStringToBytes
     * return null, and iterating that null throws NullPointerException.
     */
    private static byte[] hexList2Byte(List<String> list) {
        List<Byte> commandList = new ArrayList<>();
        for (String hexLine : list) {
            for (byte b : hexStringToBytes(hexLine))
                commandList.add(b);
        }
        byte[] bytes = ArrayUtils.toPrimitive(commandList.toArray(new Byte[commandList.size()]));
        return bytes;

    }

    /**
     * Called from onConnected with the new service already stored in sunmiPrinterService. The
     * printer check sets sunmiPrinter, and if hasPrinter throws, ret stays false and the state
     * becomes NoSunmiPrinter. Three raw commands are then sent through the stored field, with
     * remote errors only printed.
     */
    private void checkSunmiPrinterService(SunmiPrinterService _sunmiPrinterService) {

        boolean ret = false;
        try {
            ret = InnerPrinterManager.getInstance().hasPrinter(_sunmiPrinterService);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinter = ret ? FoundSunmiPrinter : NoSunmiPrinter;
        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cadProdutoBalanca(String idItem, String textoItem1, String textoItem2, String peso, String preco, String idUnidadePesagem, String idTipoEtiqueta) {

        try {
            if (socket == null || output == null) {
                throw new TecToyException(-561, "Comunicação com balança não iniciada");
            }

            String command = "";
            if (!"2".equals(idUnidadePesagem) && !"3".equals(idUnidadePesagem) && !"8".equals(idUnidadePesagem)) {
                throw new TecToyException(-563, "Unidade informada não suportada");
            }
            command += (idItem + "\t" + peso + "\t" + preco + "\t" + idUnidadePesagem + "\t" + idTipoEtiqueta + "");

            command += textoItem1.toUpperCase() + "\t" + "\t" + "\t" + "\t" + "\t" + "\t" + textoItem2 + "";

            command = command + "" + textoItem1 + "";

            byte[] buffer = (command + "").getBytes();
            output.write(buffer);
            output.flush();
        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-563, "Erro ao enviar comando para a balança");
        }


    }

    @Override
    public void cadastrarImagemBiometria(Bitmap bitmap, String username, String userid) {
        // K2 only. The photo is rotated, saved as a JPEG at quality 100, and uploaded
        // asynchronously with photo, name and user-id form parts; the method returns before the
        // server answers.
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-511, "Recurso disponivel somente no K2");
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Rotating by 90 degrees swaps the dimensions, so a 640x480 capture becomes 480x640 before
        // it is compressed.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

        File file = new File(currentPhotoPath);
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("photo", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        MultipartBody.Part name = MultipartBody.Part.createFormData("name", username);
        MultipartBody.Part teste = MultipartBody.Part.createFormData("", userid);
        UploadFile service = RetrofitClient.getRetrofitInstance().create(UploadFile.class);
        Call<PhotoRecognize> call = service.registerPerson(fileBody, name, teste);
        call.enqueue(new Callback<PhotoRecognize>() {
            @Override
            public void onResponse(Call<PhotoRecognize> call, Response<PhotoRecognize> response) {
                // A success status whose body code is API_ERR_LOGICAL_ERROR counts as a failure; a
                // real success reports nothing, and failures reach callbackBiometria only when one
                // is set.
                if (response.isSuccessful() && !response.body().getCode().equals("API_ERR_LOGICAL_ERROR")) {

                } else if (callbackBiometria != null) {
                    callbackBiometria.retoroErro("Face não cadastrada");
                }

            }

            @Override
            public void onFailure(Call<PhotoRecognize> call, Throwable t) {
                if (callbackBiometria != null)
                    callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
            }
        });

    }

    @Override
    public void configLeitor() {
        scanner.configLeitor();
    }

    @Override
    public String dataHoraBalanca() {
        try {
            if (socket == null || output == null) {
                throw new TecToyException(-561, "Comunicação com balança não iniciada");
            }
            output.write(new byte[]{});
            output.flush();
            byte[] recvBuffer = new byte[1024];
            input.read(recvBuffer);
            String ret = new String(recvBuffer).trim();
            ret = ret.replaceAll("", "");

            ret.replaceAll("", "");
            String tabSeparated = ret;

            String[] response = tabSeparated.split("\t");
            return response[2] + "-" + response[1] + "-" + response[0] + " " + response[3] + ":" + response[4] + ":" + response[5];
        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-563, "Erro ao enviar comando para a balança");
        }
    }

    /**
     * Only unbinds when a service handle is present, then clears it and marks the printer lost; an
     * unbind error is only printed.
     */
    public void deInitSunmiPrinterService(Context context) {
        try {
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback);
                sunmiPrinterService = null;
                sunmiPrinter = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void desligarLedStatus() {
        try {
            // The catch-all also catches the -511 device check and the NullPointerException when
            // the lamp service is not yet bound, so every failure comes out as -511 with the
            // turn-off message.
            if (iDevice != Dispositivo.K2 && iDevice != Dispositivo.K2_MINI)
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            this.stateLamp.turnOff();
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }

    /**
     * Null on K2 and until the non-K2 iniciarNFC overload has run.
     */
    public NfcAdapter dispositivoNFC() {
        return nfcAdapter;
    }

    @Override
    public void enviarImagemBiometria(Bitmap bitmap, TecToyReconhecimentoFacialCallback callback) {
        // Uses the same rotate, save and upload steps as cadastrarImagemBiometria, but calls
        // recognizePerson with only the photo. The callback is stored before the request is queued
        // because the response handlers read it from the field.
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-511, "Recurso disponivel somente no K2");
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

        setCallbackBiometria(callback);

        File file = new File(currentPhotoPath);
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("photo", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        UploadFile service = RetrofitClient.getRetrofitInstance().create(UploadFile.class);
        Call<PhotoRecognize> call = service.recognizePerson(fileBody);
        call.enqueue(new Callback<PhotoRecognize>() {
            @Override
            public void onResponse(Call<PhotoRecognize> call, Response<PhotoRecognize> response) {
                if (response.isSuccessful() && !response.body().getCode().equals("API_ERR_LOGICAL_ERROR")) {
                    // The recognized name field is expected to hold two values joined by "|";
                    // "abc|12" gives retoroSucesso("abc", "12"). A value without "|" makes index 1
                    // throw inside the response handler.
                    String[] dadoRecebido = response.body().getRetorno().getResposta().getName().split("\\|");
                    callbackBiometria.retoroSucesso(dadoRecebido[0], dadoRecebido[1]);
                } else {
                    callbackBiometria.retoroErro("Face não cadastrada");
                }

            }

            @Override
            public void onFailure(Call<PhotoRecognize> call, Throwable t) {
                callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
            }
        });
    }

    @Override
    public void escreverNFC(String conteudo) {
        try {
            // Unknown and K2 are refused with -500, and a missing tag gives -542. TecToyException
            // is caught first and re-thrown, so those codes are not replaced by the -543 that
            // every other failure gets.
            if (iDevice == Dispositivo.DESCONHECIDO ||
                    iDevice == Dispositivo.K2)
                throw new TecToyException(-500, "Dispositivo não suportado");

            if (tag == null)
                throw new TecToyException(-542, "Tag/Cartão/Etiqueta NFC não encontrada");

            writeNFC(conteudo, tag);

        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        } catch (FormatException e) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        } catch (Exception e) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        }
    }

    @Override
    public boolean imprimir(String dados) {
        try {
            if (iDevice == Dispositivo.K2) {
                if (USBConnected) {
                    byte[] cmd = {};
                    control.sendData(cmd);
                    control.sendData(cmd);
                    int length = control.sendData(dados.getBytes("iso8859_1"));
                    if (length != dados.length()) {
                        Log.e("POSVENDOR - PRN", "Nem todos os bytes enviados foram recebidos pela impressora");
                        return false;
                    }
                    return true;
                } else {
                    sunmiPrinterService.sendRAWData(new byte[]{}, null);
                    sunmiPrinterService.sendRAWData(new byte[]{}, null);
                    sunmiPrinterService.sendRAWData(dados.getBytes("iso8859_1"), null);
                    return true;
                }
            } else {
                sunmiPrinterService.sendRAWData(dados.getBytes("iso8859_1"), null);
                return true;
            }
        } catch (RemoteException | UnsupportedEncodingException e) {
            Log.e("POSDEVICE", String.valueOf(e.getMessage()));
            throw new TecToyException(-511, "Erro ao realizar impressao");
        }
    }

    /**
     * Returns a four-byte header of GS, 'v', '0' and the width, followed by BytesUtil's bitmap
     * bytes. The width is cast to a byte, so values above 255 wrap, for example 300 becomes 44.
     */
    public static byte[] printBitmap(Bitmap bitmap, int width) {

        byte[] command1 = new byte[]{GS, 'v', '0', (byte) width};
        byte[] command2 = BytesUtil.getBytesFromBitMap(bitmap);
        return BytesUtil.byteMerger(command1, command2);
    }

    /**
     * Returns the first index of the byte, or 0 when it is absent, so a match at index 0 and no
     * match look alike; the K2 card reader tests results with > 0.
     */
    private int indexOf(byte[] array, byte objectToFind) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == objectToFind)
                return i;
        return 0;
    }

    @Override
    public void imprimirBMP(String path) {
        try {

            // decodeFile returns null for an unreadable path, and the NullPointerException that
            // follows is turned into -511 by the catch-all, like every other failure here, the
            // size checks included.
            Bitmap imagem_Original = BitmapFactory.decodeFile(path);

            if (iDevice == Dispositivo.K2 && USBConnected) {
                int w = imagem_Original.getWidth(), h = imagem_Original.getHeight();

                List<String> listaBinario = new ArrayList<>();
                // Each row is thresholded pixel by pixel: a pixel counts as white (0) only when
                // red, green and blue all exceed 160, and any other pixel becomes 1. Rows are then
                // padded with zeros to a multiple of 8, so a 203-pixel row gets 5 padding bits and
                // becomes 26 bytes.
                int modulo = w % 8;
                int tamPlaypads = w / 8;
                String padsBits = "";
                if (modulo > 0) {
                    tamPlaypads = w / 8;
                    for (int i = 0; i < (8 - modulo); i++) {
                        padsBits += "0";
                    }
                }
                StringBuffer data;
                for (int i = 0; i < h; i++) {
                    data = new StringBuffer();
                    for (int j = 0; j < w; j++) {

                        int pixel = imagem_Original.getPixel(j, i);
                        int blue = pixel & 0xFF;
                        int green = (pixel >> 8) & 0xFF;
                        int red = (pixel >> 16) & 0xFF;

                        if (red > 160 && green > 160 && blue > 160)
                            data.append("0");
                        else
                            data.append("1");
                    }
                    if (modulo > 0) {
                        data.append(padsBits);
                    }
                    listaBinario.add(data.toString());
                }
                List<String> hexLine = binaryListToHexStringList(listaBinario);
                // The width in bytes is the rounded-up w/8, written as two hex digits and followed
                // by "00". For example, w=200 gives 25, so "1900". Widths above 255 bytes, or
                // heights above 255 rows, are rejected because their hex form exceeds two digits.
                String larguraHex = Integer.toHexString(w % 8 == 0 ? w / 8 : (w / 8) + 1);
                if (larguraHex.length() > 2) {
                    Log.e("POSDEVICE", "LARGURA BITMAP MAIOR QUE O PERMITIDO");
                    throw new TecToyException(-511, "Erro ao realizar impressao de logotipo, largura maior que o permitido");
                } else {
                    if (larguraHex.length() == 1) {
                        larguraHex = "0" + larguraHex;
                    }
                }
                larguraHex += "00";
                String alturaHex = Integer.toHexString(h);
                if (alturaHex.length() > 2) {
                    Log.e("POSDEVICE", "ALTURA BITMAP MAIOR QUE O PERMITIDO");
                    throw new TecToyException(-511, "Erro ao realizar impressao de logotipo, altura maior que o permitido");
                } else {
                    if (alturaHex.length() == 1) {
                        alturaHex = "0" + alturaHex;
                    }
                }
                alturaHex += "00";
                List<String> comando = new ArrayList<>();
                comando.add("" + larguraHex + alturaHex);
                comando.addAll(hexLine);
                // The header line and the row lines are packed into bytes and sent through
                // imprimir(byte[]), which on this path writes over USB and compares the byte
                // count.
                imprimir(hexList2Byte(comando));

            } else {
                sunmiPrinterService.printBitmap(imagem_Original, null);
            }
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao realizar impressao de logotipo");
        }
    }

    public String infoBalanca() {
        return null;
    }

    @Override
    public void iniciarBalanca(String ip, String port) {
        try {

            if (ip.trim().length() == 0 || port.trim().length() == 0)
                throw new TecToyException(-560, "Erro ao iniciar comunicação com balança");
            socket = new Socket(ip, Integer.parseInt(port));
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());

        } catch (TecToyException e) {
            throw e;
        } catch (UnknownHostException e) {
            throw new TecToyException(-561, "Erro ao iniciar comunicação com balança");
        } catch (IOException e) {
            throw new TecToyException(-561, "Erro ao iniciar comunicação com balança");
        }
    }

    @Override
    public void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback cameraCallback) {
        try {
            if (iDevice != Dispositivo.K2)
                throw new TecToyException(-511, "Recurso disponivel somente no K2");
            new TecToyDepthCam(ctx, cameraCallback);
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao iniciar camera de profundidade");
        }
    }

    @Override
    public void iniciarNFC() {
        if (iDevice != Dispositivo.K2)
            throw new TecToyException(-500, "Dispositivo não suportado");

        Intent intent = new Intent();
        intent.setPackage("com.sunmi.idcardservice");
        intent.setAction("com.sunmi.idcard");
        ctx.bindService(intent, mConnectionK2, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void iniciarNFC(TecToyNfcCallback nfcCallback, Intent intent) {
        // On K2 the callback is stored right after bindService. The connection callback arrives
        // later on the main thread, so when this runs on the main thread the callback is in place
        // before mConnectionK2 checks it.
        if (iDevice == Dispositivo.K2) {
            Intent serviceIntent = new Intent();
            serviceIntent.setPackage("com.sunmi.idcardservice");
            serviceIntent.setAction("com.sunmi.idcard");
            ctx.bindService(serviceIntent, mConnectionK2, Context.BIND_AUTO_CREATE);
            setNfcCallback(nfcCallback);
            return;
        }
        nfcAdapter = NfcAdapter.getDefaultAdapter(ctx);

        // Non-K2 devices need the platform adapter, and its absence gives -540. The callback must
        // be stored before readFromIntent, because parsing the launching intent can report a tag
        // at once.
        if (nfcAdapter == null)
            throw new TecToyException(-540, "Dispositivo não possui NFC");
        setNfcCallback(nfcCallback);
        // ativar nfc
        try {
            readFromIntent(intent);

            IntentFilter nfcIntentFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            nfcIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            intentFilter = new IntentFilter[]{nfcIntentFilter};
        } catch (FormatException | IOException e) {
            throw new TecToyException(-541, "Erro ao ler do intent");
        } catch (TecToyException e) {
            throw e;
        }
    }

    @Override
    public void iniciarScanner(TecToyScannerCallback callback) {
        // On K2, each attached USB device whose "pid,vid" text is in the list gets a settings
        // broadcast; product id comes first in that key. Scanning then starts whatever the scanner
        // field holds. Other models refuse with -530 when they have no scanner.
        if (this.iDevice == Dispositivo.K2) {
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList("", "", "", ""));
            UsbManager mUsbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();


            for (Map.Entry<String, UsbDevice> stringUsbDeviceEntry : deviceList.entrySet()) {
                int pid = stringUsbDeviceEntry.getValue().getProductId();
                int vid = stringUsbDeviceEntry.getValue().getVendorId();
                if (arrayList.contains(pid + "," + vid)) {

                    Intent intent = new Intent();
                    intent.setAction("com.sunmi.scanner.ACTION_BAR_DEVICES_SETTING");
                    intent.putExtra("name", stringUsbDeviceEntry.getValue().getDeviceName());
                    intent.putExtra("pid", pid);
                    intent.putExtra("", vid);
                    intent.putExtra("type", 2);
                    intent.putExtra("toast", false);
                    ctx.sendBroadcast(intent);
                }
            }
            this.scanner.iniciarScan(callback, this.iDevice);
        } else {
            if (scanner == null) {
                throw new TecToyException(-530, "Dispositivo não possui scanner");
            }
            scanner.iniciarScan(callback, this.iDevice);
        }
    }

    /**
     * A false bind result marks the printer missing. On success the state stays CheckSunmiPrinter
     * until innerPrinterCallback reports connection.
     */
    public void initSunmiPrinterService(Context context) {
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lerPeso(TectoyBalancaCallback balancaCallback) {
        Map<String, String> peso = new HashMap<>();
        try {
            setBalancaCallback(balancaCallback);
            balancaUranoComunicacao.open(ctx);
            balancaUranoComunicacao.write(new byte[]{0x05});
            byte[] bytes = balancaUranoComunicacao.read(1);

            if (bytes.length > 0) {
                String response = new String(bytes);
                String pesoFinal = response.substring(response.indexOf("PESO") + 5, response.indexOf("") + 1);
                String estabilizado = response.substring(response.indexOf("") + 1, response.indexOf("PESO") + 1);
                int estavel = estabilizado.indexOf("*");
                peso.put("peso", pesoFinal.trim());
                peso.put("estabilizado", (estavel > -1) ? String.valueOf(true) : String.valueOf(false));


            }
            balancaCallback.retornaPeso(peso);
            balancaUranoComunicacao.close();
        } catch (Exception e) {
            throw new TecToyException(-564, e.getMessage());
        }
        return;
    }

    @Override
    public void newIntent(Intent intent) {
        try {
            readFromIntent(intent);
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            }
        } catch (IOException | FormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the three NFC discovery actions and reports the tag id before any value. With
     * no NDEF messages, a one-slot placeholder array and isTag make it report an empty value once.
     */
    private void readFromIntent(Intent intent) throws IOException, FormatException {
        Log.d("POSDEVICE", "ReadFromIntent");
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            isTag = false;
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (rawMsgs == null) {
                rawMsgs = new Parcelable[1];
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                isTag = true;
            }
            Log.i("POSDEVICE", FormatNfcId(tag.getId()));
            nfcCallback.retornarId(FormatNfcId(tag.getId()));
            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                // Every pass reads msgs[0]'s first record, so an intent with two NDEF messages
                // reports the first message's payload twice. The first three payload characters
                // are dropped, and decoding errors are only logged.
                if (!isTag) {

                    msgs[i] = (NdefMessage) rawMsgs[i];
                    if (msgs.length == 0)
                        break;
                    NdefMessage ndefMsg = msgs[0];
                    if (ndefMsg == null)
                        break;
                    byte[] payload = ndefMsg.getRecords()[0].getPayload();
                    Log.i("POSDEVICE", new String(payload));
                    try {
                        nfcCallback.retornarValor(new String(payload).substring(3));
                    } catch (Exception e) {
                        Log.e("POSDEVICE", e.toString());
                    }
                } else {
                    nfcCallback.retornarValor("");
                }
            }
        }
    }

    private void setBalancaCallback(TectoyBalancaCallback balancaCallback) {
        this.balancaCallback = balancaCallback;
    }

    private void setCallbackBiometria(TecToyReconhecimentoFacialCallback callbackBiometria) {
        this.callbackBiometria = callbackBiometria;
    }

    private void setNfcCallback(TecToyNfcCallback nfcCallback) {
        this.nfcCallback = nfcCallback;
    }


    /**
     * Ndef.get returns null for tags without NDEF support, and the NullPointerException that
     * follows is wrapped in a plain Exception, which escreverNFC reports as -543.
     */
    private void writeNFC(String payload, Tag tag) throws Exception {
        try {
            NdefRecord[] records = {createRecord(payload)};
            NdefMessage message = new NdefMessage(records);
            Ndef ndef = Ndef.get(tag);
            ndef.connect();
            ndef.writeNdefMessage(message);
            ndef.close();
        } catch (IOException e) {
            throw new IOException(e);
        } catch (FormatException e) {
            throw new FormatException();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * The payload is laid out as one status byte holding the language-code length, then the
     * language bytes, then the text bytes in the platform charset. For example, "ok" with an
     * L-byte language code gives 1+L+2 bytes, wrapped in a well-known text record with an empty
     * id.
     */
    private NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        String lang = "";
        byte[] textBytes = text.getBytes();
        byte[] langBytes = lang.getBytes("US-ASCII");
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payload = new byte[1 + langLength + textLength];

        // set status byte (see NDEF spec for actual bits)
        payload[0] = (byte) langLength;

        // copy langbytes and textbytes into payload
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);

        NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);

        return recordNFC;
    }

    private IntentFilter[] intentFilter;
    /**
     * True when the last NFC intent carried no NDEF messages; readFromIntent then reports an empty
     * value instead of parsing a payload.
     */
    private boolean isTag;
    /**
     * Shared by the platform NFC path and the K2 polling thread; both call it directly, so it must
     * be set before tags arrive.
     */
    TecToyNfcCallback nfcCallback;

    /**
     * Encodes the text as a QR BitMatrix and paints set modules opaque black and the rest opaque
     * white in an ARGB_8888 bitmap. Encoding errors return null instead of throwing.
     */
    private static Bitmap encodeAsBitmap(String str, int WIDTH, int HEIGHT) {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        } catch (WriterException e) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Stores the service before checking it, because checkSunmiPrinterService sends through the
     * field; a disconnect clears the handle and marks the printer lost.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);
        }

        @Override
        public void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    /**
     * queryLocalInterface returns the object itself when the lamp service runs in this process;
     * otherwise a proxy wraps the binder. A null binder leaves no lamp handle.
     */
    private ServiceConnection conLed = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                stateLamp = null;
            } else {
                IInterface localInterface = service.queryLocalInterface("com.sunmi.statuslampmanager.IStateLamp");
                stateLamp = localInterface != null && localInterface instanceof StateLamp
                        ? (StateLamp) localInterface
                        : new StateLamp.Stub.Proxy(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stateLamp = null;
        }
    };

    @Override
    public void onResume(Activity activity, PendingIntent pIntent) {
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(activity, pIntent, null, null);
    }

    @Override
    public void onPause(Activity activity) {
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(activity);
    }


    /**
     * The only writer of USBConnected; it is registered with control in the constructor on K2
     * only.
     */
    private ConnectCallback USBCommcallback = new ConnectCallback() {
        @Override
        public void onSuccess() {
            Log.d("POSDEVICE", "Comunicação iniciada com sucesso");

            USBConnected = true;
        }

        @Override
        public void onfailed() {
            Log.e("POSDEVICE", "Erro ao iniciar comunicação");
            USBConnected = false;
        }
    };

    /**
     * Resolves the id-card service the same way conLed resolves the lamp, then fetches the Mifare
     * handle from it. Polling starts only when nfcCallback is already set, and any exception is
     * only printed.
     */
    private ServiceConnection mConnectionK2 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("POSDEVICE", "Serviço NFC K2 iniciado");
            // during onServiceConnected, desired service needs to be obtained from the service interface and the object returned to the public channel object
            try {
                if (service == null) {
                    mIdCardService = null;
                } else {
                    IInterface localInterface = service.queryLocalInterface("com.sunmi.idcardservice.IDCardServiceAidl");
                    mIdCardService = localInterface != null && localInterface instanceof IDCardService
                            ? (IDCardService) localInterface
                            : new IDCardService.IDCardServiceStub.IDCardServiceProxy(service);
                }
                Log.d("POSDEVICE", "NFC K2 id card conectado");
                if (mIdCardService != null) {
                    mMifareService = mIdCardService.getMiFareCard();
                    Log.d("POSDEVICE", " NFC K2 solicitando Mifare card");
                    if (nfcCallback != null)
                        leituraNFCK2();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("POSDEVICE", "service disconnect.");
            mMifareService = null;
            mIdCardService = null;
        }
    };

    /**
     * Each second it checks for a card, where rfCard returning 0 means one is present, then
     * authenticates and reads up to 16 blocks starting at block 4, each with the fixed key array.
     * After reporting the text and beeping, it spins until the card is removed so one card is
     * reported once. The loop ends only on a RemoteException or an interrupt.
     */
    private void leituraNFCK2() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (true) {
                        Thread.sleep(1000);
                        byte[] OD = new byte[1];
                        byte[] SN = new byte[4];
                        String dados = "";
                        if (mMifareService.rfCard(OD, SN) == 0) {

                            for (int i = 0; i < 16; i++) {
                                byte[] keyA = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0};
                                Log.d("POSVENDOR-rfAuth", String.valueOf(mMifareService.rfAuthEntication((4 + i), keyA)));
                                byte[] dadoLido = new byte[17];
                                if (mMifareService.rfRead(4 + i, dadoLido) == 0) {
                                    // A block holding byte 2 starts the data two positions later,
                                    // and byte 254 ends it. For example, 2 at index 3 and 254 at
                                    // index 9 adds characters 5 through 8 and stops. A block with
                                    // zero at indexes 0 and 6 counts as empty and stops reading,
                                    // as does a failed read.
                                    if (indexOf(dadoLido, (byte) 2) > 0) {
                                        //Are Starting Tag
                                        if (indexOf(dadoLido, (byte) 254) > 0) {
                                            //There's stop tag
                                            dados = dados + new String(dadoLido).substring(indexOf(dadoLido, (byte) 002) + 2, indexOf(dadoLido, (byte) 254));
                                            break;
                                        } else {
                                            Log.d("POSVENDOR", "NO SEGUNDO CASO");
                                            dados = dados + new String(dadoLido).substring(indexOf(dadoLido, (byte) 002) + 2);
                                        }
                                    } else if (dadoLido[0] == 00) {
                                        if (dadoLido[6] == 00) {
                                            //It's empty block
                                            break;
                                        }
                                    } else if (indexOf(dadoLido, (byte) 254) <= 0)
                                        dados = dados + new String(dadoLido);
                                    else {
                                        dados = dados + new String(dadoLido).substring(0, indexOf(dadoLido, (byte) 254));
                                    }
                                } else {
                                    break;
                                }
                            }
                            nfcCallback.retornarValor(dados);
                            mMifareService.beep(10);
                            //while nfc cartao continua presente
                            while (mMifareService.rfCard(OD, SN) == 0) {

                            }
                        }
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void loopLigarStatus(CorLed cor, int tempo) {
        try {
            if (iDevice != Dispositivo.K2 && iDevice != Dispositivo.K2_MINI)
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            this.stateLamp.turnOff();
            switch (cor) {
                case AZUL:
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                case VERMELHO:
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                case VERDE:
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                case AMARELO: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    Thread.sleep(120);
                    this.stateLamp.turnOff();
                    Thread.sleep(120);
                    this.stateLamp.blink(tempo, tempo, "");
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                }
                case CIANO: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    Thread.sleep(120);
                    this.stateLamp.turnOff();
                    Thread.sleep(120);
                    this.stateLamp.blink(tempo, tempo, "");
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                }
                case MAGENTA: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    Thread.sleep(120);
                    this.stateLamp.turnOff();
                    Thread.sleep(120);
                    this.stateLamp.blink(tempo, tempo, "");
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                }
                case BRANCO: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    Thread.sleep(120);
                    this.stateLamp.turnOff();
                    Thread.sleep(120);
                    this.stateLamp.blink(tempo, tempo, "");
                    this.stateLamp.blink(tempo, tempo, "");
                    this.stateLamp.blink(tempo, tempo, "");
                    break;
                }
                default:
                    break;

            }
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }

    @Override
    public String macBalanca() {
        try {
            if (socket == null || output == null) {
                throw new TecToyException(-561, "Comunicação com balança não iniciada");
            }
            output.write(new byte[]{});
            output.flush();
            byte[] recvBuffer = new byte[1024];
            input.read(recvBuffer);
            String ret = new String(recvBuffer).trim();
            ret = ret.replaceAll("", "");

            ret.replaceAll("\t\r\n" + "END" + "\t" + "MAC", "");
            String tabSeparated = ret;

            String[] response = tabSeparated.split("\t");
            return Integer.toHexString(Integer.parseInt(response[0])) + ":"
                    + Integer.toHexString(Integer.parseInt(response[1])) + ":"
                    + Integer.toHexString(Integer.parseInt(response[2])) + ":"
                    + Integer.toHexString(Integer.parseInt(response[3])) + ":"
                    + Integer.toHexString(Integer.parseInt(response[4])) + ":"
                    + Integer.toHexString(Integer.parseInt(response[5]));
        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-563, "Erro ao enviar comando para a balança");
        }
    }

    @Override
    public String modeloScanner() {
        if (scanner == null)
            throw new TecToyException(-530, "Dispositivo não possui scanner");
        else
            return scanner.modeloScanner();
    }

    @Override
    public void pararScanner() {
        if (scanner == null) {
            throw new TecToyException(-530, "Dispositivo não possui scanner");
        }
        scanner.pararScan();
    }

    @Override
    public void ligarLedStatus(CorLed cor) {
        try {
            if (iDevice != Dispositivo.K2 && iDevice != Dispositivo.K2_MINI)
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            this.stateLamp.turnOff();

            switch (cor) {
                case AZUL:
                    this.stateLamp.setColor("");
                    break;
                case VERMELHO:
                    this.stateLamp.setColor("");
                    break;
                case VERDE:
                    this.stateLamp.setColor("");
                    break;
                case AMARELO: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    break;
                }
                case CIANO: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    break;
                }
                case MAGENTA: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    break;
                }
                case BRANCO: {
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    this.stateLamp.setColor("");
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }
}
