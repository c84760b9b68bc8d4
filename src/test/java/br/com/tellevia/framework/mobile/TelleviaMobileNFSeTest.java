/*
 * Robolectric tests that issue an NFS-e through TelleviaMobile against a local emission service
 * and a TCP printer receiver. iniciar points the web service address at the service, initializes
 * the framework with the printer's port and stores the provider's keys and CNPJ. Each test opens
 * an RPS, adds services and closes it with tcfEncerrar_NFSe. It then checks what the service
 * received, what was printed and the stored RPS number.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.EnderecoWS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.emissao.ServicoEmissao;
import standin.printer.TcpPrinterStandIn;

/** Job 8 of the framework: an NFS-e through TelleviaMobile, sent to the web service and printed. */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileNFSeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServicoEmissao ws;
    private TcpPrinterStandIn impressora;
    private TelleviaMobile tm;

    @Before
    public void iniciar() throws Exception {
        ws = ServicoEmissao.iniciar();
        System.setProperty(EnderecoWS.PROPRIEDADE, ws.endereco());
        impressora = new TcpPrinterStandIn();
        tm = TelleviaMobile.inicializar(ctx, "FRAMEWORK",
                "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPort() + ")");
        tm.RegAlterarValor_NFSe("NFSe\\EmpPK", "PK-OFICINA");
        tm.RegAlterarValor_NFSe("NFSe\\EmpCK", "CK-OFICINA");
        tm.RegAlterarValor_NFSe("NFSe\\Prestador\\Cnpj", "11222333000181");
    }

    @After
    public void parar() throws Exception {
        System.clearProperty(EnderecoWS.PROPRIEDADE);
        ws.parar();
        impressora.close();
    }

    private int venderEEncerrar(String cnpjPrestador) {
        // The first argument is the provider CNPJ; it matches the one stored in iniciar only when
        // the caller passes it.
        assertEquals(1, tm.aCFAbrir_NFSe(cnpjPrestador, "X7", "Oficina Modelo", "12345678909", "Maria Souza",
                "Rua A", "10", "", "Centro", "Sao Paulo", "SP", ""));
        // The value is given with a decimal comma here and with a dot in the next call, and both
        // are accepted; the RPS carries 150.00.
        assertEquals(1, tm.acfVender_NFSe("Consultoria", "150,00", "", "3,00", "2", "5,00", "", "", "", "", "", "", ""));
        assertEquals(1, tm.acfVender_NFSe("Instalacao", "80.00", "", "1.60", "2", "0", "", "", "", "", "", "", ""));
        return tm.tcfEncerrar_NFSe("1");
    }

    @Test
    public void servicosEncerradosSaoEnviadosEImpressos() throws Exception {
        // Reads the RPS number before the sale, so the test can check which number was used and
        // that it then grows by one.
        int numero = Integer.parseInt(Utils.pesquisarValor("NFSe\\rpsNumero", 0, ctx));
        assertEquals(1, venderEEncerrar("11222333000181"));

        String rps = ws.recebidos.get(0);
        // Services are joined as description-value with !CHR13! between them, and the total is
        // 150.00 + 80.00 = 230.00.
        assertTrue(rps, rps.contains("<RPSNumero>" + numero + "</RPSNumero>") && rps.contains("Consultoria-150.00!CHR13!Instalacao-80.00")
                && rps.contains("<ValServicos>230.00</ValServicos>"));
        // A second request follows the RPS, marked with document model NFSe.
        assertTrue(ws.recebidos.get(1), ws.recebidos.get(1).contains("<ModeloDocumento>NFSe</ModeloDocumento>"));
        String impresso = impressora.recebido();
        // Printing happens apart from the call, so this polls up to 100 × 20 ms until the customer
        // block appears.
        for (int i = 0; i < 100 && !impresso.contains("Tomador"); i++) {
            Thread.sleep(20);
            impresso = impressora.recebido();
        }
        assertTrue(impresso, impresso.contains("Consultoria") && impresso.contains("Instalacao")
                && impresso.contains("230.00") && impresso.contains("Maria Souza"));
        assertEquals(String.valueOf(numero + 1), Utils.pesquisarValor("NFSe\\rpsNumero", 0, ctx));
    }

    /** A service without its value is refused; an RPS the service rejects is neither printed nor numbered on. */
    @Test
    public void servicoIncompletoERpsRecusado() {
        // This CNPJ differs from the one stored in iniciar; that is the RPS the service rejects.
        assertEquals(1, tm.aCFAbrir_NFSe("11222333000199", "X7", "Oficina Modelo", "12345678909", "Maria Souza",
                "Rua A", "10", "", "Centro", "Sao Paulo", "SP", ""));
        // An empty service value returns -123 and the item is not added, so the next call with a
        // value succeeds.
        assertEquals(-123, tm.acfVender_NFSe("Consultoria", "", "", "3,00", "2", "0", "", "", "", "", "", "", ""));
        assertEquals(1, tm.acfVender_NFSe("Consultoria", "150,00", "", "3,00", "2", "0", "", "", "", "", "", "", ""));
        String numero = Utils.pesquisarValor("NFSe\\rpsNumero", 0, ctx);

        // A rejected RPS makes closing return 0, after only one request to the service.
        assertEquals(0, tm.tcfEncerrar_NFSe("1"));
        assertEquals(1, ws.recebidos.size());
        assertEquals("", impressora.recebido());
        // The stored RPS number is left as it was, so the next RPS reuses it.
        assertEquals(numero, Utils.pesquisarValor("NFSe\\rpsNumero", 0, ctx));
    }
}
