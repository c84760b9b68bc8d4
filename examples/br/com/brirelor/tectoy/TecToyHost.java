package br.com.brirelor.tectoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;

import com.hoho.android.usbserial.driver.SerialDevicePort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import standin.tectoy.BalancaUrano;
import standin.tectoy.DataWedge;
import standin.tectoy.ImpressoraUsb;
import standin.tectoy.LampadaStatus;
import standin.tectoy.ServicoIdCard;
import standin.tectoy.ServicoScanner;

/**
 * Plays the device's part for TecToy under Robolectric: puts the stand-in services behind the intents
 * TecToy binds (Sunmi printer, scanner, ID card/MiFare reader, status lamp), DataWedge behind its
 * broadcast, gives the device NFC, and attaches USB devices on demand (the K2's printer, the depth sensor, the scale's
 * serial line). The USB printer needs ShadowConexaoUsb and the NFC tag ShadowTecnologiaNfc in @Config(shadows).
 */
public final class TecToyHost {
    /** Model id the stand-in scanner reports (sm_ss_1100). */
    public static final int MODELO_SCANNER = 113;

    public final Application app = RuntimeEnvironment.getApplication();
    public final SunmiPrinterDevice impressora = new SunmiPrinterDevice();
    public final ServicoScanner scanner = new ServicoScanner(app, MODELO_SCANNER);
    public final DataWedge dataWedge = new DataWedge();
    public final ServicoIdCard idCard = new ServicoIdCard();
    public final LampadaStatus lampada = new LampadaStatus();
    private int dispositivosUsb;

    public TecToyHost() {
        ShadowApplication sombra = shadowOf(app);
        servico(sombra, InnerPrinterManager.SERVICE_PACKAGE, InnerPrinterManager.SERVICE_ACTION, impressora);
        servico(sombra, ServicoScanner.PACOTE, ServicoScanner.ACAO, scanner);
        servico(sombra, ServicoIdCard.PACOTE, ServicoIdCard.ACAO, idCard);
        servico(sombra, LampadaStatus.PACOTE, LampadaStatus.ACAO, lampada);
        app.registerReceiver(dataWedge, new IntentFilter(DataWedge.ACAO));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowConexaoUsb.impressoras.clear();
    }

    private static void servico(ShadowApplication sombra, String pacote, String acao, IBinder binder) {
        sombra.setComponentNameAndServiceForBindServiceForIntent(new Intent().setPackage(pacote).setAction(acao),
                new ComponentName(pacote, acao), binder);
    }

    /** A TecToy of that kind, its service bindings delivered. */
    public TecToy tecToy(Dispositivo dispositivo) {
        TecToy tecToy = new TecToy(dispositivo, app);
        ocioso();
        return tecToy;
    }

    /** Runs what is queued on the main thread (service connections, broadcasts). */
    public static void ocioso() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for a condition set by another thread. */
    public static void aguardar(BooleanSupplier condicao) {
        int tentativas = 10_000 / 10;
        while (!condicao.getAsBoolean()) {
            if (--tentativas < 0)
                throw new AssertionError("tempo esgotado");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The K2's USB printer (printer class, bulk OUT and IN), attached before the K2's TecToy is made. */
    public ImpressoraUsb ligarImpressoraUsb() {
        UsbInterface impressoraUsb = new UsbInterface(0, 0, "impressora", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        impressoraUsb.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbDevice dispositivo = ligarUsb(0x0483, 0x5720, impressoraUsb);
        ImpressoraUsb impressora = new ImpressoraUsb();
        ShadowConexaoUsb.impressoras.put(dispositivo.getDeviceName(), impressora);
        return impressora;
    }

    /** The Astra depth sensor (its frames come from the native stand-in, NativeMethods). */
    public void ligarSensorProfundidade() {
        ligarUsb(0x2BC5, 0x0401);
    }

    /** The Urano scale on a USB-serial line; returns the port, which records what it receives. */
    public SerialDevicePort ligarBalancaUsb(BalancaUrano balanca) {
        ligarUsb(0x1A86, 0x7523);
        return UsbSerialProber.conectar(0x1A86, 0x7523, balanca);
    }

    private UsbDevice ligarUsb(int fabricante, int produto, UsbInterface... interfaces) {
        UsbConfiguration configuracao = new UsbConfiguration(1, "padrao", 0x80, 50);
        configuracao.setInterfaces(interfaces);
        UsbDevice dispositivo = new UsbDevice.Builder("/dev/bus/usb/001/00" + ++dispositivosUsb, fabricante, produto,
                0, 0, 0, null, null, "1.0", new UsbConfiguration[]{configuracao}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dispositivo, true);
        return dispositivo;
    }
}
