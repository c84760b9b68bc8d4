/*
 * Sends CF-e XML to ServicoEmissao through ComunicacaoWS.fnEnviarXmlSat and checks both the
 * success result and how failures become TelleviaException codes and texts. iniciar starts the
 * service, publishes its address through EnderecoWS.PROPRIEDADE, and stores keys, environment, an
 * empty server address and the emitter CNPJ with mode 1. parar clears the property and stops the
 * service.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.emissao.ServicoEmissao;

@RunWith(RobolectricTestRunner.class)
public class ComunicacaoWSTest {

    private static final String CNPJ = "12345678000190";
    /**
     * CNPJ is spliced into emit so it matches the EMIT\CNPJ setting.
     */
    private static final String CFE = "<CFe><infCFe Id=\"CFe35240112345678000190590000000010000011234561\">"
            + "<ide><nCFe>000001</nCFe><nserieSAT>000000001</nserieSAT></ide><emit><CNPJ>" + CNPJ + "</CNPJ></emit></infCFe></CFe>";

    private ServicoEmissao servico;
    private Context context;

    @Before
    public void iniciar() throws Exception {
        servico = ServicoEmissao.iniciar();
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
        context = RuntimeEnvironment.getApplication();
        Utils.RegAlterarValor("CONFIGURACAO\\EmpPK", "pk", 1, context);
        Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "ck", 1, context);
        Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, context);
        // Left empty here; the error test later replaces it with a path the service does not
        // serve.
        Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", "", 1, context);
        Utils.RegAlterarValor("EMIT\\CNPJ", CNPJ, 1, context);
    }

    @After
    public void parar() {
        System.clearProperty(EnderecoWS.PROPRIEDADE);
        servico.parar();
    }

    @Test
    public void enviaCfeSatELeResposta() {
        // 1 is the success result; Utils.retWS[9] then holds status 100, and the service got the
        // XML unchanged.
        assertEquals(1, new ComunicacaoWS().fnEnviarXmlSat(CFE, context, 5000));
        assertEquals("100", Utils.retWS[9]);
        assertEquals(CFE, servico.recebidos.get(0));
    }

    @Test
    public void erroHttpEFalhaSoapChegamAosTextos() {
        // A CF-e without its key is answered with 173, which the code maps to "Chave invalida".
        assertErro(-2, "Chave invalida", CFE.replace(" Id=\"CFe35240112345678000190590000000010000011234561\"", ""));
        // Not well-formed: the server answers a SOAP Fault, read as the answer's error.
        assertErro(-1, "Erro ao ler resposta do WS [ Documento nao e um XML bem formado ]", "<CFe><infCFe>");
        // An address the server does not serve: HTTP 404.
        Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", servico.endereco() + "/naoexiste.aspx", 1, context);
        // 0 for an HTTP failure, against -1 for a SOAP Fault and -2 for a mapped rejection.
        assertErro(0, "[ HTTP request failed, HTTP status: 404 ]", CFE);
    }

    private void assertErro(int codigo, String texto, String xml) {
        try {
            new ComunicacaoWS().fnEnviarXmlSat(xml, context, 5000);
            // Reached only if nothing was thrown; exceptions other than TelleviaException escape
            // and fail the test.
            fail();
        } catch (TelleviaException e) {
            assertEquals(codigo, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains(texto));
        }
    }
}
