/*
 * Runs NFS-e notes through NFSe: each test opens a note with issuer and taker data, adds services,
 * closes it and calls gerarXmlEnvio, whose EnvioWSNS.xml is parsed with JDOM to check the RPS
 * values. Layout is checked on its own, printing from a returned RPS XML. The error codes for a
 * second opening and for closing with no service are checked too.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NFSeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private NFSe ns;

    /** As TelleviaMobile.aCFAbrir_NFSe: settings file first, then the opening line. */
    @Before
    public void abrir() {
        ns = new NFSe(ctx);
        ns.GerarXmlAuxiliar();
        // The note state starts at "0"; after closing and generating, the first test expects "5".
        Utils.RegAlterarValor("NFSe\\EstadoCFe", "0", 0, ctx);
        ns.abrirNFSePersistencia(new String[]{"11222333000181", "X7", "Oficina Modelo", "12345678909", "Maria Souza",
                "Rua A", "10", "", "Centro", "Sao Paulo", "SP", ""});
    }

    /** The RPS of the EnvioWSNS.xml that gerarXmlEnvio wrote. */
    private Element rpsEnviado() throws Exception {
        return new SAXBuilder().build(new File(Utils.fnPastaArquivos(ctx), "EnvioWSNS.xml")).getRootElement().getChild("RPS");
    }

    @Test
    public void doisServicosEncerradosGeramEnvioComTotaisEImpressao() throws Exception {
        // The first service is given with comma decimals and the second with dots; both reach the
        // XML as dot values.
        ns.venderNFCePersistencia(new String[]{"Consultoria", "150,00", "", "3,00", "2", "5,00", "", "", "", "", "", "", ""});
        ns.venderNFCePersistencia(new String[]{"Instalacao", "80.00", "1.60", "", "1", "0", "2.50", "", "0.52", "", "", "", ""});
        // The close argument becomes RespRetencao; an empty one takes the setting instead, as
        // responsavelRetencaoDasConfiguracoesVaiNoEnvio shows.
        ns.encerrarNFSePersistencia("1");
        ns.gerarXmlEnvio();

        Element rps = rpsEnviado();
        Element servico = rps.getChild("Servico");
        Element valores = servico.getChild("Valores");
        // Each service is written as description-value with two dot decimals, and services are
        // joined by the literal marker "!CHR13!".
        assertEquals("Consultoria-150.00!CHR13!Instalacao-80.00", servico.getChildText("Discriminacao"));
        // 150.00 + 80.00 = 230.00; the ISS is the first service's 3.00 and the retained ISS the
        // second's 1.60.
        assertEquals("230.00", valores.getChildText("ValServicos"));
        assertEquals("3.00", valores.getChildText("ValISS"));
        assertEquals("1.60", valores.getChildText("ValISSRetido"));
        assertEquals("1", valores.getChildText("ISSRetido"));
        // 230.00 - PIS 0.52 - ISS retido 1.60 - descontos 2.50 e 5.00
        assertEquals("220.38", valores.getChildText("ValLiquido"));
        assertEquals("1", servico.getChildText("RespRetencao"));
        assertEquals("11222333000181", rps.getChild("Prestador").getChildText("CNPJ_prest"));
        assertEquals("12345678909", rps.getChild("Tomador").getChildText("TomaCPF"));
        assertEquals("5", Utils.pesquisarValor("NFSe\\EstadoCFe", 0, ctx));

        // The print shows item values with a comma, as in 150,00, but the net value with a dot.
        String impresso = ns.gerarArquivoFormatado_Nfse().toString();
        assertTrue(impresso, impresso.contains("Consultoria") && impresso.contains("150,00")
                && impresso.contains("Instalacao") && impresso.contains("Valor Servicos") && impresso.contains("220.38")
                && impresso.contains("Maria Souza"));
    }

    @Test
    public void retornoLidoDaOsValoresDaImpressao() {
        String retorno = "<Envio><RPS><RPSNumero>41</RPSNumero><RPSSerie>1</RPSSerie><dEmis>2024-05-02T14:30:00-03:00</dEmis>"
                + "<Prestador><CNPJ_prest>11222333000181</CNPJ_prest><xNome>Oficina Modelo</xNome><IM>123</IM>"
                + "<enderPrest><xLgr>Rua B</xLgr><nro>5</nro><xBairro>Centro</xBairro><UF>SP</UF></enderPrest></Prestador>"
                + "<Servico><Valores><ValServicos>90.00</ValServicos><ValDeducoes>0.00</ValDeducoes><ValISS>1.80</ValISS>"
                + "<ValLiquido>88.00</ValLiquido><ValDescIncond>2.00</ValDescIncond><ValDescCond>0.00</ValDescCond>"
                + "<ValINSS>0.00</ValINSS><ValISSRetido>0.00</ValISSRetido><ValPIS>0.00</ValPIS><ValCOFINS>0.00</ValCOFINS></Valores>"
                + "<Discriminacao>Revisao-90.00</Discriminacao></Servico>"
                + "<Tomador><TomaCNPJ>99888777000166</TomaCNPJ><TomaRazaoSocial>Loja X</TomaRazaoSocial></Tomador></RPS></Envio>";
        Layout layout = new Layout();
        // The returned XML is given directly, so no sale is needed before printing.
        layout.inicializaProcesso("TELLEVIA", "", retorno, ctx);
        StringBuffer buffer = new StringBuffer();
        layout.xmlVenda(buffer, ctx);

        String impresso = buffer.toString();
        // The test expects comma service values, the date as day/month/year with the offset
        // dropped, the taker's CNPJ, and no PIS line when ValPIS is 0.00.
        assertTrue(impresso, impresso.contains("Revisao") && impresso.contains("90,00") && impresso.contains("Valor ISS")
                && impresso.matches("(?s).*Desconto\\s+2\\.00.*") && impresso.contains("Numero: 41")
                && impresso.contains("02/05/2024 14:30:00")
                && impresso.contains("99888777000166") && !impresso.contains("Valor Pis"));

        // a time that itself holds "02:00" is printed whole
        layout = new Layout();
        layout.inicializaProcesso("TELLEVIA", "", retorno.replace("14:30:00", "14:02:00"), ctx);
        buffer = new StringBuffer();
        layout.xmlVenda(buffer, ctx);
        assertTrue(buffer.toString().contains("02/05/2024 14:02:00"));
    }

    /** A second opening while a note is open is refused and leaves the open note as it was. */
    @Test
    public void segundaAberturaRecusadaMantemTomador() throws Exception {
        try {
            ns.abrirNFSePersistencia(new String[]{"11222333000181", "X7", "Oficina Modelo", "99888777000166", "Loja X",
                    "Rua B", "5", "", "Centro", "Sao Paulo", "SP", ""});
            fail();
        } catch (TelleviaException e) {
            // The refused opening throws -131 without changing the note, so the taker from
            // configurar's opening is still the one sent.
            assertEquals(-131, e.getCode());
        }
        ns.venderNFCePersistencia(new String[]{"Consultoria", "150,00", "", "3,00", "2", "5,00", "", "", "", "", "", "", ""});
        ns.encerrarNFSePersistencia("1");
        ns.gerarXmlEnvio();

        Element tomador = rpsEnviado().getChild("Tomador");
        assertEquals("12345678909", tomador.getChildText("TomaCPF"));
    }

    /** The retention responsibility of the settings is saved with them and goes out when the close leaves it empty. */
    @Test
    public void responsavelRetencaoDasConfiguracoesVaiNoEnvio() throws Exception {
        Utils.RegAlterarValor("NFSe\\RespRetencao", "2", 0, ctx);
        // The setting reads back as written before any sale.
        assertEquals("2", Utils.pesquisarValor("NFSe\\RespRetencao", 0, ctx));
        ns.venderNFCePersistencia(new String[]{"Consultoria", "150,00", "", "3,00", "2", "5,00", "", "", "", "", "", "", ""});
        // The empty close argument lets the saved "2" reach the XML.
        ns.encerrarNFSePersistencia("");
        ns.gerarXmlEnvio();

        Element servico = rpsEnviado().getChild("Servico");
        assertEquals("2", servico.getChildText("RespRetencao"));
    }

    @Test
    public void encerrarSemServicoDaErro135() {
        try {
            // No service was sold after configurar's opening, so closing has to throw.
            ns.encerrarNFSePersistencia("");
            fail();
        } catch (TelleviaException e) {
            assertEquals(-135, e.getCode());
        }
    }
}
