/*
 * Drives ElginNFCeServiceWs against ServicoEmissao. It gets a token from the auth endpoint, then
 * submits an NFC-e whose JSON answer carries the status, protocol and Base64 processed XML, and
 * finally a document the service rejects. The base address goes through EnderecoWS.resolver only
 * after the property is set.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.emissao.ServicoEmissao;

@RunWith(RobolectricTestRunner.class)
public class ElginNFCeServiceWsTest {

    private static final String CHAVE = "35240112345678000190650010000000421000000420";

    private ServicoEmissao servico;
    private String base;

    @Before
    public void iniciar() throws Exception {
        servico = ServicoEmissao.iniciar();
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
        base = EnderecoWS.resolver("https://homolog.nfce.staging.veraciti.com.br/api/v1");
    }

    @After
    public void parar() {
        System.clearProperty(EnderecoWS.PROPRIEDADE);
        servico.parar();
    }

    @Test
    public void enviaNfcePorMultipartELeAutorizacao() throws Exception {
        ElginNFCeServiceWs ws = ElginNFCeServiceWs.getInstancia();
        // Credentials are sent as Base64 of pk:ck with no line wraps.
        String token = ws.generateToken(base + "/auth2_token/token", Base64.encodeToString("pk:ck".getBytes(), Base64.NO_WRAP));
        assertFalse(token.isEmpty());

        // The Id is NFe followed by CHAVE.
        String nfce = "<NFe><infNFe Id=\"NFe" + CHAVE + "\"><ide><nNF>42</nNF><serie>1</serie><tpAmb>2</tpAmb></ide></infNFe></NFe>";
        JSONObject resposta = new JSONObject(ws.sendDocument(base, token, nfce));
        assertEquals("100", resposta.getString("sefaz_status_code"));
        // The xml field is Base64; once decoded it must embed the sent NFe and an nProt equal to
        // the protocolo field.
        String proc = new String(Base64.decode(resposta.getString("xml"), Base64.DEFAULT));
        assertTrue(proc.contains(nfce) && proc.contains("<nProt>" + resposta.getString("protocolo") + "</nProt>"));
        assertEquals(nfce, servico.recebidos.get(0));

        // A document without its access key is rejected: the error body comes back as response_xml.
        JSONObject rejeicao = new JSONObject(ws.sendDocument(base, token, "<NFe><infNFe/></NFe>"));
        // The rejection status is nested one level deeper, inside response_xml.
        assertEquals("225", rejeicao.getJSONObject("response_xml").getString("sefaz_status_code"));
    }
}
