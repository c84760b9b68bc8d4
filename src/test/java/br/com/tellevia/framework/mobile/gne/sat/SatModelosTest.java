/*
 * Runs the Sat class end to end against one SatDevice for each marcaSAT value, with each test
 * wiring a different path to that same device: the FTDI driver, network discovery, USB host bulk
 * transfers, the USB serial prober, SatGerLib or DimepSatChannel. configurar starts a
 * ServicoEmissao, publishes its address through EnderecoWS.PROPRIEDADE and writes the emitter
 * CNPJ, activation code and switches into the settings store. desligar undoes this and detaches
 * FTDI devices. statusEVenda picks the model, opens communication, checks status 10000 and sends
 * CFE. conferirChaveEArquivos then checks the commands the device saw, the stored key, the written
 * files and the report sent to the service.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.EnderecoWS;

import com.gardera.gertec.sat.satger.SatGerLib;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import dimep.DimepSatChannel;

import ftdi.FtdiDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.emissao.ServicoEmissao;
import standin.sat.SatDevice;
import standin.sat.SatNetworkServer;
import standin.sat.SatSmxDevice;
import standin.sat.SatTelleviaUsbDevice;
import standin.sat.SatUsbDevice;

/** Status and sale through Sat for each SAT model, reaching the SAT stand-in through the model's driver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SatModelosTest.ConexaoTellevia.class)
public class SatModelosTest {
    /**
     * One-item sale (2 x 3.50) with a 10.00 cash payment; statusEVenda sends it unchanged as the
     * sale data for every model.
     */
    static final String CFE = "<CFe><infCFe versaoDadosEnt=\"0.07\"><ide><CNPJ>16716114000172</CNPJ><signAC>SGR</signAC>"
            + "<numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>61099008000141</CNPJ><IE>111111111111</IE></emit><dest/>"
            + "<det nItem=\"1\"><prod><cProd>001</cProd><xProd>Cafe</xProd><CFOP>5102</CFOP><uCom>UN</uCom><qCom>2.0000</qCom>"
            + "<vUnCom>3.50</vUnCom><indRegra>A</indRegra></prod></det><total/><pgto><MP><cMP>01</cMP><vMP>10.00</vMP></MP></pgto>"
            + "</infCFe></CFe>";

    /** Robolectric's USB connection, with the bulk transfers to the Tellevia SAT passed to its stand-in. */
    @Implements(UsbDeviceConnection.class)
    public static class ConexaoTellevia extends ShadowUsbDeviceConnection {
        /**
         * Static because Robolectric builds the shadow itself; telleviaPeloUsbHost sets it before
         * the sale, otherwise bulkTransfer would call into null. Nothing resets it between tests.
         */
        static SatTelleviaUsbDevice sat;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Direction picks the side. Writes to the OUT endpoint (0x01 in telleviaPeloUsbHost)
            // go to sat.receive, and reads from the IN endpoint (0x81) are filled by sat.answer.
            // The returned count is what the driver takes as transferred.
            return endpoint.getDirection() == UsbConstants.USB_DIR_OUT ? sat.receive(buffer, offset, length)
                    : sat.answer(buffer, offset, length);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Delegates with offset 0 so both overloads reach the same device.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh device that records commands
     * and lastKey from whichever path the test wires.
     */
    private final SatDevice device = new SatDevice();
    private ServicoEmissao servico;

    @Before
    public void configurar() throws Exception {
        // The service must be up and its address published before Sat runs, because the sale is
        // reported to it and later read back from servico.recebidos.
        servico = ServicoEmissao.iniciar();
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
        // Mode 2 here matches the mode conferirChaveEArquivos uses to read chaveConsulta back.
        Utils.RegAlterarValor("EMIT\\CNPJ", "61099008000141", 2, ctx);
        Utils.RegAlterarValor("CONFIGURACAO\\codigoDeAtivacao", "123456", 2, ctx);
        Utils.RegAlterarValor("CONFIGURACAO\\CopiaSeguranca", "0", 2, ctx);
        // Off by default; uranoPelaRede switches it to 1 for the network path.
        Utils.RegAlterarValor("CONFIGURACAO\\Concentrador", "0", 2, ctx);
    }

    @After
    public void desligar() {
        servico.parar();
        System.clearProperty(EnderecoWS.PROPRIEDADE);
        // FtdiDriver keeps attached devices statically, so without this one test's device would
        // still be found in the next.
        FtdiDriver.detachAll();
    }

    /** Opens the model through Sat, asks its status and sends the sale; returns the sale's answer. */
    private String statusEVenda(String marca, SatGerLib gertec, DimepSatChannel dimep) {
        // Set before new Sat(ctx) so the new instance reads this model.
        Utils.RegAlterarValor("CONFIGURACAO\\marcaSAT", marca, 2, ctx);
        Sat sat = new Sat(ctx);
        // Only the tests for those libraries pass a SatGerLib or DimepSatChannel; the others pass
        // null.
        sat.abrirComunicacao(ctx, gertec, null, dimep);
        assertEquals(10000, sat.ConsultarStatusOperacional());
        // The second argument is 0 here; the NFC-e test passes 1 with NFe XML instead.
        return sat.enviarDados(CFE, 0);
    }

    /** The issued CF-e came back and was reported, its key was kept and the CF-e and its backup copy written under it. */
    private void conferirChaveEArquivos(String xml) throws Exception {
        String chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, ctx);
        // Commands are compared by their first pipe field: 7 for the status query, then 3 for the
        // sale, and nothing else.
        assertEquals(Arrays.asList("7", "3"), comandos());
        assertEquals(device.lastKey, chave);
        // The returned XML is the issued CF-e, whose Id attribute carries the stored key.
        assertTrue(xml.startsWith("<CFe><infCFe Id=\"" + chave + "\""));
        File pasta = Utils.fnPastaArquivos(ctx);
        assertEquals(xml, new String(Files.readAllBytes(new File(pasta, chave + ".xml").toPath()), "UTF-8"));
        // The backup name drops the first three characters of the key and prefixes AD, so a key
        // CFe123 would give AD123.xml.
        assertTrue(new File(pasta, "AD" + chave.substring(3) + ".xml").exists());
        // Only the last message the service received is checked, and only for tipoDocumento 7 in
        // its JSON.
        assertTrue(servico.recebidos.get(servico.recebidos.size() - 1).contains("\"tipoDocumento\":\"7\""));
    }

    private List<String> comandos() {
        // The pipe is escaped because split takes a regex; a message without a pipe yields itself
        // as field 0.
        return device.received.stream().map(c -> c.split("\\|")[0]).collect(Collectors.toList());
    }

    private UsbDevice ligarUsb(int fabricante, int produto, UsbInterface... interfaces) {
        UsbConfiguration configuracao = new UsbConfiguration(1, "padrao", 0x80, 50);
        // With no interfaces given, as in satCrPelaSerialUsb, the configuration holds an empty
        // list.
        configuracao.setInterfaces(interfaces);
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", fabricante, produto, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuracao}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The true flag grants permission in Robolectric's UsbManager shadow, so code that
        // enumerates and opens USB devices can use this one.
        shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        return usb;
    }

    @Test
    public void uranoPeloUsbFtdi() throws Exception {
        // Id 5 and name SAT are what the FTDI lookup finds; desligar detaches it again.
        FtdiDriver.attach(5, "SAT", new SatUsbDevice(device));
        conferirChaveEArquivos(statusEVenda("URANO", null, null));
    }

    /** An NFC-e sent to the SAT: its item discount is taken once, on the item, not again on the subtotal. */
    @Test
    public void nfceConvertidaDescontaOItemUmaVez() {
        FtdiDriver.attach(5, "SAT", new SatUsbDevice(device));
        Utils.RegAlterarValor("CONFIGURACAO\\marcaSAT", "URANO", 2, ctx);
        Sat sat = new Sat(ctx);
        // No library arguments, so the sale goes over the attached FTDI device.
        sat.abrirComunicacao(ctx, null, null, null);
        String nfce = "<NFe><infNFe><det nItem=\"1\"><prod><cProd>001</cProd><xProd>Cafe</xProd><NCM>09012100</NCM><CFOP>5102</CFOP>"
                + "<uCom>UN</uCom><qCom>2</qCom><vUnCom>3.50</vUnCom><vDesc>1.00</vDesc></prod><imposto><ICMS><ICMS40><orig>0</orig><CST>40</CST>"
                + "</ICMS40></ICMS><PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto>"
                + "</det><total><ICMSTot><vDesc>1.00</vDesc></ICMSTot></total><pag><detPag><tPag>01</tPag><vPag>6.00</vPag></detPag>"
                + "</pag></infNFe></NFe>";
        // The item is 2 x 3.50 = 7.00 with a 1.00 item discount, and ICMSTot repeats that 1.00.
        // Taking it once gives 6.00; taking it again on the subtotal would give 5.00.
        String cfe = sat.enviarDados(nfce, 1);
        // On failure the message shows the whole returned CF-e.
        assertTrue(cfe, cfe.contains("<vCFe>6.00</vCFe>"));
    }

    @Test
    public void uranoPelaRede() throws Exception {
        // With Concentrador at 1 and no FTDI device attached, the sale can only reach device
        // through SatNetworkServer.
        Utils.RegAlterarValor("CONFIGURACAO\\Concentrador", "1", 2, ctx);
        try (SatNetworkServer rede = new SatNetworkServer(device)) {
            // Discovery is pointed at the local server. The finally block clears both properties
            // even when an assertion fails, and try-with-resources closes the server.
            System.setProperty("sat.discovery.address", "127.0.0.1");
            System.setProperty("sat.discovery.port", String.valueOf(rede.discoveryPort()));
            conferirChaveEArquivos(statusEVenda("URANO", null, null));
        } finally {
            System.clearProperty("sat.discovery.address");
            System.clearProperty("sat.discovery.port");
        }
    }

    @Test
    public void telleviaPeloUsbHost() throws Exception {
        // A CDC pair: a communications control interface and a data interface holding a bulk IN
        // (0x81) and a bulk OUT (0x01) endpoint of 512 bytes each. ConexaoTellevia routes
        // transfers by that direction.
        UsbInterface controle = new UsbInterface(0, 0, "controle", UsbConstants.USB_CLASS_COMM, 2, 1);
        UsbInterface dados = new UsbInterface(1, 0, "dados", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        dados.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        // Vendor and product ids come from SatTelleviaUsbDevice so they match what the driver
        // looks for.
        ligarUsb(SatTelleviaUsbDevice.VENDOR_ID, SatTelleviaUsbDevice.PRODUCT_ID, controle, dados);
        // Must be set before the sale; see the field.
        ConexaoTellevia.sat = new SatTelleviaUsbDevice(device);
        conferirChaveEArquivos(statusEVenda("TELLEVIA", null, null));
    }

    @Test
    public void satCrPelaSerialUsb() throws Exception {
        // Registered with no interfaces; UsbSerialProber.conectar binds the same id pair to a
        // SatSmxDevice over device.
        ligarUsb(0x0403, 0x6001);
        UsbSerialProber.conectar(0x0403, 0x6001, new SatSmxDevice(device));
        conferirChaveEArquivos(statusEVenda("SATCR", null, null));
    }

    @Test
    public void epsonPelaBibliotecaGertec() throws Exception {
        // The device is reached only through the SatGerLib handed to abrirComunicacao.
        conferirChaveEArquivos(statusEVenda("EPSON", new SatGerLib(ctx, null, device), null));
    }

    @Test
    public void dimepDevolveARespostaDoCanal() {
        String resposta = statusEVenda("DIMEP", null, new DimepSatChannel(ctx, device));

        // Dimep hands back the channel's answer as it came: the key stays in it
        assertEquals(Arrays.asList("7", "3"), comandos());
        // Fields split on the pipe: field 1 is the sale result 06000 and field 8 is the key.
        assertEquals("06000", resposta.split("\\|")[1]);
        assertEquals(device.lastKey, resposta.split("\\|")[8]);

        // so is its answer to the cancel of that sale
        Sat sat = new Sat(ctx);
        // A new Sat over a new channel to the same device, so the cancel reaches the device that
        // issued lastKey.
        sat.abrirComunicacao(ctx, null, null, new DimepSatChannel(ctx, device));
        // 07000 is the cancel result, in field 1 as for the sale.
        assertEquals("07000", sat.cancelarUltimaVenda(device.lastKey).split("\\|")[1]);
    }
}
