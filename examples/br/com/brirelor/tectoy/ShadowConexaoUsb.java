package br.com.brirelor.tectoy;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.tectoy.ImpressoraUsb;

/**
 * Robolectric's USB connection, with the bulk transfers of a connection to an attached stand-in
 * printer (TecToyHost.ligarImpressoraUsb) passed to it: OUT to what it receives, IN from its answer.
 * Connections to other devices keep Robolectric's behaviour.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowConexaoUsb extends ShadowUsbDeviceConnection {
    static final Map<String, ImpressoraUsb> impressoras = new ConcurrentHashMap<>();

    @RealObject
    private UsbDeviceConnection conexao;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(conexao, "mDevice");
        ImpressoraUsb impressora = impressoras.get(device.getDeviceName());
        if (impressora == null)
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        return endpoint.getDirection() == UsbConstants.USB_DIR_OUT
                ? impressora.receber(buffer, offset, length)
                : impressora.responder(buffer, offset, length);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
