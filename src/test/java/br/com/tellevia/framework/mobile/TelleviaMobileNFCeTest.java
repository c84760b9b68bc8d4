/*
 * Robolectric tests that issue NFC-e notes through TelleviaMobile against a local emission service
 * and a TCP printer receiver. Before each test, iniciar starts both, points the web service
 * address at the service through a system property, and initializes TelleviaMobile with a setup
 * string holding the printer's port. It then writes the registry values every test relies on. A
 * sale is called in order Abrir, VenderCompleto, Totalizar, EfetuarPagamento and Encerrar, each
 * returning 1 on success. Checks read the XML the service received, the text the printer received
 * and values read back from the registry.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.EnderecoWS;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.emissao.ServicoEmissao;
import standin.printer.TcpPrinterStandIn;
import standin.smtp.SmtpStandIn;

/** NFC-e through TelleviaMobile: sale, offline contingency, cancel/inutilizacao/descarte/consulta. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelleviaMobileNFCeTest {

    private ServicoEmissao servico;
    private TcpPrinterStandIn impressora;
    private TelleviaMobile tm;
    private Context context;

    @Before
    public void iniciar() throws Exception {
        context = RuntimeEnvironment.getApplication();
        servico = ServicoEmissao.iniciar();
        // The framework takes the service address from this property; parar clears it so that no
        // later test inherits it.
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
        impressora = new TcpPrinterStandIn();
        // The second argument carries the framework's web service timeout setting and the socket
        // printer's port.
        tm = TelleviaMobile.inicializar(context, "FRAMEWORK",
                "@FRAMEWORK(TIMEOUTWS=1000)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPort() + ")");
        // Each pair is a backslash-separated registry key and its value.
        String[][] valores = {
                {"CONFIGURACAO\\EmpPK", "PK123"}, {"CONFIGURACAO\\EmpCK", "CK456"}, {"CONFIGURACAO\\EmpCO", "1"},
                {"CONFIGURACAO\\TipoAmbiente", "2"}, {"CONFIGURACAO\\Impressora", "EPSON"},
                {"CONFIGURACAO\\NT\\VersaoNT", "400"}, {"CONFIGURACAO\\VersaoQRCode", "2"},
                {"CONFIGURACAO\\IdToken", "000001"}, {"CONFIGURACAO\\Token", "CSC123"},
                // settings stay loaded in the process, so one a test changes starts from its default
                {"CONFIGURACAO\\Emissor", ""},
                {"EMIT\\CNPJ", "11222333000181"}, {"EMIT\\xNome", "LOJA TESTE"}, {"EMIT\\ENDEREMIT\\UF", "PR"},
                {"IDE\\cUF", "41"}, {"IDE\\Mod", "65"}, {"IDE\\Serie", "1"}, {"IDE\\nNF", "123"}, {"IDE\\tpEmis", "1"},
                // the ICMS group an item gets when none was configured for it
                {"IMPOSTO\\ICMS\\ICMS00\\orig", "0"}, {"IMPOSTO\\ICMS\\ICMS00\\CST", "00"},
                {"IMPOSTO\\ICMS\\ICMS00\\modBC", "3"}, {"IMPOSTO\\ICMS\\ICMS00\\pICMS", "12.00"}};
        for (String[] v : valores)
            assertEquals(v[0], 1, tm.RegAlterarValor_NFCe(v[0], v[1]));
    }

    @After
    public void parar() throws Exception {
        System.clearProperty(EnderecoWS.PROPRIEDADE);
        servico.parar();
        impressora.close();
    }

    private String ultimaNFCe() {
        // Locked on the list because the service adds received documents from its own thread.
        synchronized (servico.recebidos) {
            // Keeps only documents starting with "<NFe", and reduce leaves the last one; get()
            // throws if no note was sent.
            return servico.recebidos.stream().filter(d -> d.startsWith("<NFe")).reduce((a, b) -> b).get();
        }
    }

    private String valor(String campo) {
        // regRetornarValor_NFCe fills the buffer, and trim strips the unused '\0' characters left
        // after the value.
        char[] v = new char[100];
        tm.regRetornarValor_NFCe(campo, v);
        return new String(v).trim();
    }

    private void vender() {
        // One item of 1 × 12.00, no total discount and one payment of exactly 12.00, so no change
        // is due.
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        assertEquals(1, tm.aCFVenderCompleto_NFCe("T18.00", "1", "12.00", "D$", "0", "001", "22021000", "5102", "UN", "REFRIGERANTE", ""));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "12.00"));
    }

    @Test
    public void vendaEnviadaImpressaReimpressaEnviadaPorEmailComQrCode() throws Exception {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        // Sets an ICMS00 group with rate 7.00 before the items, so the registry's 12.00 default
        // group is not the one in use.
        assertEquals(1, tm.aCFConfICMS00_NFCe("0", "00", "3", "7.00"));
        assertEquals(1, tm.aCFVenderCompleto_NFCe("T18.00", "2", "10.00", "D$", "0", "001", "22021000", "5102", "UN", "REFRIGERANTE", ""));
        assertEquals(1, tm.aCFVenderCompleto_NFCe("T12.00", "1", "5.50", "D$", "0", "002", "19059090", "5102", "UN", "PAO", ""));
        assertEquals(1, tm.aCFVenderCompleto_NFCe("T12.00", "1", "3.00", "D$", "0", "003", "19059090", "5102", "UN", "BOLO", ""));
        assertEquals(1, tm.aCFLancarDescontoItem_NFCe("1", "D$", "2.00"));
        assertEquals(1, tm.aCFLancarAcrescimoItem_NFCe("2", "A$", "0.50"));
        // Cancels item 3 (BOLO), which then must not appear in the note; that is checked by the
        // missing cProd 003.
        assertEquals(1, tm.aCFCancelarItem_NFCe("3"));
        // The 1.00 total discount is split by item value after each item's own adjustment: item 1
        // is 20.00 - 2.00 = 18.00 and item 2 is 5.50 + 0.50 = 6.00, so their shares are 18/24 =
        // 0.75 and 6/24 = 0.25.
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "1.00"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "10.00"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("03", "20.00"));
        assertEquals(1, tm.tCFEncerrar_NFCe(""));

        // item 1: 2.00 of its own + 0.75 of the total's 1.00; item 2: 0.50 increase, 0.25 discount
        String nfce = ultimaNFCe();
        assertTrue(nfce.contains("<vDesc>2.75</vDesc>"));
        assertTrue(nfce.contains("<vDesc>0.25</vDesc><vOutro>0.50</vOutro>"));
        assertFalse(nfce.contains("<cProd>003</cProd>"));
        // vProd is 20.00 + 5.50 = 25.50 and vDesc is 2.75 + 0.25 = 3.00.
        assertTrue(nfce.contains("<vProd>25.50</vProd><vFrete>0.00</vFrete><vSeg>0.00</vSeg><vDesc>3.00</vDesc>"));
        // vNF = 25.50 - 3.00 + 0.50 = 23.00.
        assertTrue(nfce.contains("<vOutro>0.50</vOutro><vNF>23.00</vNF>"));
        // Payments total 10.00 + 20.00 = 30.00, so change is 30.00 - 23.00 = 7.00.
        assertTrue(nfce.contains("<detPag><tPag>03</tPag><vPag>20.00</vPag></detPag><vTroco>7.00</vTroco>"));
        // the DANFE carries the totals and the protocol the service answered
        String danfe = impressora.aguardar("Protocolo autorizacao \n" + valor("NFCE\\ProtocoloAutorizacao"), 5000);
        // The printed DANFE uses a decimal comma, while the XML uses a dot.
        assertTrue(danfe.contains("VALOR A PAGAR R$                           23,00"));
        assertTrue(danfe.contains("TROCO                                       7,00"));

        assertEquals(1, tm.iCFReImprimir_NFCe("", "", ""));
        // Passing danfe.length() as a start makes the search look only at text printed after the
        // first DANFE, so it finds the reprint.
        assertTrue(impressora.aguardar("TROCO", danfe.length(), 5000).contains("VALOR A PAGAR R$                           23,00"));

        // The receiver is closed by try-with-resources; the four e-mail settings point the
        // framework at it before sending.
        try (SmtpStandIn smtp = new SmtpStandIn()) {
            tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\ServidorSMTP", "127.0.0.1");
            tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Porta", String.valueOf(smtp.getPorta()));
            tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Conta", "loja@teste.com.br");
            tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Senha", "segredo");
            assertEquals(1, tm.tEnviarEmail_NFCe("cliente@teste.com.br"));
            SmtpStandIn.Mensagem m = smtp.getRecebidas().get(0);
            assertEquals("cliente@teste.com.br", m.destinatarios.get(0));
            assertTrue(m.dados.contains("Numero da nota: 123") && m.dados.contains("Valor: 23.00"));
        }

        // the note's QR code as a PNG, read back
        String url = nfce.replaceAll("(?s).*<qrCode><!\\[CDATA\\[(.*)]]></qrCode>.*", "$1");
        assertEquals(1, tm.eGerarQrCode_NFCe(url, "qrcode_nfce"));
        // The class runs with native graphics, so the decoded PNG has real pixels for the QR
        // reader to read.
        Bitmap png = BitmapFactory.decodeFile(new File(Utils.fnPastaArquivos(context), "qrcode_nfce.png").getPath());
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText());
    }

    /** Through the Elgin emitter the sale goes out with its credential and is authorized, not left in contingency. */
    @Test
    public void vendaPeloEmissorElginEAutorizada() {
        // Setup writes an empty emitter each time, so this change lasts only for this test.
        assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\Emissor", "ELGIN"));
        vender();
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        assertTrue(ultimaNFCe().contains("<nNF>123</nNF>"));
        assertEquals(0, tm.rNumDocsContingencia_NFCe());
    }

    @Test
    public void vendaSemRespostaDoServicoFicaEmContingenciaEEEnviadaDepois() throws Exception {
        // With the service not answering, closing the sale still returns 1 and the note is kept in
        // contingency.
        servico.foraDoAr = true;
        vender();
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        // the note goes out as 124 (tpEmis 9); 123 is to be replaced by it
        String danfe = impressora.aguardar("Via Estabelecimento", 5000);
        assertTrue(danfe.contains("EMITIDA EM CONTINGENCIA") && danfe.contains("NFC-e n. 124"));
        assertEquals(1, tm.rNumDocsContingencia_NFCe());

        servico.foraDoAr = false;
        // Sends the held note once the service is back; the count drops to 0 afterwards.
        assertEquals(1, tm.tEnviarContingenciaOffline_NFCe(0));
        String nfce = ultimaNFCe();
        assertTrue(nfce.contains("<nNF>124</nNF>") && nfce.contains("<tpEmis>9</tpEmis>"));
        // the QR code printed in contingency carries the digest of the note's infNFe
        String digest = Utils.tratarDigValue(nfce);
        // new BigInteger over the digest string's bytes, formatted with %040x, gives those bytes
        // as lowercase hex at least 40 digits wide, which is the form searched for in the printed
        // QR code.
        assertTrue(danfe.contains(String.format("%040x", new java.math.BigInteger(digest.getBytes()))));
        assertEquals(0, tm.rNumDocsContingencia_NFCe());
    }

    @Test
    public void consultaCancelaInutilizaEDescarta() throws Exception {
        // Returns 1 when the service answers.
        assertEquals(1, tm.rStatusWS_NFCe());
        vender();
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String chave = valor("NFCE\\ChaveAcesso");

        char[] info = new char[500];
        // The three requested fields come back as tags in the order shown, ended by ";".
        assertEquals(1, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "7+9+2", info));
        assertEquals("<DocVlrTotal>12.00</DocVlrTotal><DocNumero>123</DocNumero><DocSitCodigo>100</DocSitCodigo>;", new String(info).trim());
        // the service's copy: reprinted by key, its XML and the path of its QR code, its DANFE file
        int antes = impressora.recebido().length();
        assertEquals(1, tm.iCFReImprimir_NFCe("", "", chave));
        String copia = impressora.aguardar("\u001bm", antes, 5000);
        assertTrue(copia.contains("NFC-e n. 123") && copia.contains("VALOR TOTAL R$                             12,00"));
        // A far larger buffer, since this request returns the whole authorized XML.
        info = new char[20000];
        // Request 17 returns the nfeProc XML followed by "|" and the access key.
        assertEquals(1, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "17", info));
        assertTrue(new String(info).trim().matches("(?s)<nfeProc.*<nNF>123</nNF>.*</nfeProc>\\|" + chave + ";"));
        // Request 15 writes the DANFE as a PDF file named after the key.
        assertEquals(1, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "15", info));
        // ISO_8859_1 maps each byte to one char, so string offsets equal byte offsets in the file.
        String pdf = new String(Files.readAllBytes(new File(Utils.fnPastaArquivos(context), chave + "_DANFE.pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        // startxref gives where the xref table begins
        assertTrue(pdf.startsWith("xref", Integer.parseInt(pdf.replaceAll("(?s).*startxref\n(\\d+)\n%%EOF\n$", "$1"))));
        String hoje = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // Recovers the XML for a range from today to today into a file named after the key.
        assertEquals(1, tm.rRecuperarXML_NFCe(hoje, hoje, chave, "INTERNO"));
        assertTrue(new File(Utils.fnPastaArquivos(context), chave + ".xml").length() > 0);

        assertEquals(1, tm.tCFCancelar_NFCe("123", "1", chave, valor("NFCE\\ProtocoloAutorizacao"), "Cancelamento de teste por erro na venda"));
        String canc = impressora.aguardar("Protocolo de Autorizacao de Cancelamento", 5000);
        assertTrue(canc.contains("Numero NFCe Cancelada 000000123 Serie 001"));
        antes = impressora.recebido().length();
        assertEquals(1, tm.iCFReImprimir_NFCe("", "", chave));
        copia = impressora.aguardar("Protocolo de Autorizacao de Cancelamento", antes, 5000);
        assertTrue(copia.contains("NFC-e n. 123") && copia.contains("Numero NFCe Cancelada 000000123 Serie 001"));
        info = new char[500];
        // Looks up number 123 to 123 in series 1; after the cancellation its status code is 101
        // instead of 100.
        assertEquals(1, tm.rRetornarInformacao_NFCe("NUM", "123", "123", "1", "", "2", info));
        assertEquals("<DocSitCodigo>101</DocSitCodigo>;", new String(info).trim());

        assertEquals(1, tm.tCFInutilizar_NFCe("130", "135", "1", "Inutilizacao de teste de numeracao"));
        // The last document the service received must carry the range 130 to 135.
        assertTrue(servico.recebidos.get(servico.recebidos.size() - 1).contains("<NumeroInicial>130</NumeroInicial><NumeroFinal>135</NumeroFinal>"));
        // a discard is sent, and its answer is no failure to report as a contingency issue
        assertEquals(-1, tm.tDescartarNota_NFCe("140", "1", "CI"));
        assertTrue(servico.recebidos.get(servico.recebidos.size() - 1).contains("<Numero>140</Numero><Serie>1</Serie></DescartarDocumento>"));
    }
}
