/*
 * Runs SAT CF-e sales through TelleviaMobile. The SAT is an in-process SatDevice, printing goes to
 * a local TCP printer socket, and web-service calls go to a local ServicoEmissao. iniciar builds
 * the facade and fills its SAT registry before each test. vender opens, fills, totals and pays a
 * sale. Each test closes the sale with tCFEncerrar_SAT and then inspects what the device, the
 * callback list, the printer and the service received. parar clears the static SAT state and stops
 * the local endpoints.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.EnderecoWS;

import com.gardera.gertec.sat.satger.SatGerLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.emissao.ServicoEmissao;
import standin.printer.TcpPrinterStandIn;
import standin.sat.SatDevice;

/** Job 7: a SAT CF-e sale from TelleviaMobile, sent to the SAT, printed, queried, cancelled and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileSatTest {
    /**
     * Robolectric's application context, shared by the facade, the SatGerLib and the contingency
     * folder lookup.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Records each command it gets in received and the key of the last CF-e in lastKey, which the
     * assertions compare against.
     */
    private final SatDevice sat = new SatDevice();
    /**
     * Filled by the SAT callback with one answer per call, in arrival order.
     */
    private final List<String> retornos = new ArrayList<>();
    private ServicoEmissao servico;
    private TcpPrinterStandIn impressora;
    private TelleviaMobile tm;

    @Before
    public void iniciar() throws Exception {
        servico = ServicoEmissao.iniciar();
        // Points the framework's web-service address at the local service; parar clears it again.
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
        impressora = new TcpPrinterStandIn();
        // TRATAEXCECAO=TRUE makes failures throw instead of returning an error code, so a broken
        // step fails the test at that call.
        tm = TelleviaMobile.inicializar(ctx, "@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPort()
                + ")@FRAMEWORK(SATNATIVO=TRUE;TRATAEXCECAO=TRUE)");
        tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", "EPSON");
        tm.RegAlterarValor_SAT("CONFIGURACAO\\codigoDeAtivacao", "123456");
        tm.RegAlterarValor_SAT("IDENTIFICACAO_CFE\\CNPJ", "16716114000172");
        tm.RegAlterarValor_SAT("IDENTIFICACAO_CFE\\signAC", "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT");
        tm.RegAlterarValor_SAT("EMIT\\CNPJ", "61099008000141");
        tm.RegAlterarValor_SAT("EMIT\\IE", "111111111111");
        // Wires the facade to sat through SatGerLib, so the SAT commands the tests check arrive in
        // sat.received.
        tm.iniciarSatEPSON(new SatGerLib(ctx, null, sat));
        tm.setSatCallback(retornos::add);
    }

    @After
    public void parar() throws Exception {
        // the native SAT is kept in static fields: the next test starts without it
        TelleviaMobile.satNativo = null;
        // Reflection reaches the static flag isSatNativo, which no public member shown here
        // resets.
        ReflectionHelpers.setStaticField(TelleviaMobile.class, "isSatNativo", false);
        System.clearProperty(EnderecoWS.PROPRIEDADE);
        servico.parar();
        impressora.close();
    }

    /** What the printer got, once it shows texto (the socket delivers on its own thread). */
    private String impresso(String texto) throws InterruptedException {
        // Polls up to 500 times every 10 ms, about five seconds. If texto never shows up it still
        // returns what arrived, so the caller's assertion message shows the printer output.
        for (int i = 0; i < 500 && !impressora.recebido().contains(texto); i++) {
            Thread.sleep(10);
        }
        return impressora.recebido();
    }

    private void vender() {
        tm.aCFAbrir_SAT("12345678909", "Maria", "", "", "", "", "", "");
        tm.aCFConfPisSn_SAT("49");
        tm.aCFConfCofinsSn_SAT("49");
        // Two units at 31.09 give 62.18, the gross figure the extrato check starts from.
        tm.aCFVender_SAT("18,00", "2", "31.09", "D$", "0", "001", "UN", "Cafe");
        tm.aCFTotalizar_SAT("D$", "2,18");
        tm.aCFEfetuarPagamento_SAT("01", "70.00", "", "");
    }

    @Test
    public void vendaSatEnviadaImpressaConsultadaECancelada() throws Exception {
        vender();
        // 1 means the CF-e went to the SAT and the sale was closed; the contingency test expects 2
        // instead.
        assertEquals(1, tm.tCFEncerrar_SAT("", ""));

        // the SAT's answer reached the callback and its extrato (items, key in groups of four) the printer
        String chave = sat.lastKey;
        assertEquals(1, retornos.size());
        // The first answer must be the CF-e XML whose infCFe Id equals the device's last key.
        assertTrue(retornos.get(0).startsWith("<CFe><infCFe Id=\"" + chave + "\""));
        // The printed key is lastKey without its first three characters, with a space after every
        // four digits that are followed by another digit, so 12345678 becomes 1234 5678.
        String extrato = impresso(chave.substring(3).replaceAll("(\\d{4})(?=\\d)", "$1 "));
        // 62.18 less the subtotal discount of 2.18, paid with 70.00
        assertTrue(extrato, extrato.contains("Cafe") && extrato.matches("(?s).*TOTAL R\\$ +60\\.00.*Troco R\\$ +10\\.00.*"));

        // The buffer is padded with '\0'; trim removes the padding because it strips every char up
        // to U+0020.
        char[] info = new char[60];
        assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("4", info));
        assertEquals(chave, new String(info).trim());
        // A new buffer keeps leftover key characters out of the total read next.
        info = new char[60];
        assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("6", info));
        assertEquals("60.00", new String(info).trim());

        // The status answer is pipe-separated; only its second field is checked.
        assertEquals("10000", tm.rConsultaStatusOperacional().split("\\|")[1]);

        assertEquals(1, tm.tCFeCancelar_SAT());
        assertEquals(2, retornos.size());
        assertTrue(retornos.get(1).contains("chCanc=\"" + chave + "\""));
        assertTrue(impresso("CANCELAMENTO").contains("CANCELAMENTO"));
        // The device must have got exactly three commands, and the first pipe field of each must
        // come in this order.
        assertEquals(Arrays.asList("3", "7", "4"), sat.received.stream().map(c -> c.split("\\|")[0]).collect(Collectors.toList()));
    }

    @Test
    public void vendaGuardadaEmContingenciaEEnviadaDepois() {
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EmpPK", "PK123");
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EmpCK", "CK456");
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\TipoAmbiente", "2");
        tm.RegAlterarValor_NFCe("EMIT\\CNPJ", "61099008000141");
        // With an empty server address and EnviarXML set to 2, closing the sale keeps the CF-e in
        // a file for later sending.
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", "");
        tm.RegAlterarValor_SAT("CONFIGURACAO\\EnviarXML", "2");
        vender();

        // kept to be sent later
        assertEquals(2, tm.tCFEncerrar_SAT("", ""));
        // The contingency file sits in the framework's files folder and is named after the CF-e
        // key.
        File ctg = new File(Utils.fnPastaArquivos(ctx), sat.lastKey + ".ctgSAT");
        assertTrue(ctg.exists());

        // Sending contingency must upload the kept CF-e to the service and then delete its file.
        assertEquals(1, tm.tEnviarContingencia_SAT(0));
        assertTrue(servico.recebidos.get(servico.recebidos.size() - 1).startsWith("<CFe><infCFe Id=\"" + sat.lastKey + "\""));
        assertFalse(ctg.exists());
    }
}
