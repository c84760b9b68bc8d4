/*
 * Runs NFC-e sales through NFCe from opening to the generated XML, each test on a fresh instance
 * with the settings written in configurar. A sale is opened, its items sold, then it is totalized
 * with a discount or surcharge, paid and closed; each step is saved as a record in
 * Persistencia.txt, which PersistenciaAuxiliar rereads for the checks. The tests cover item and
 * total values, ICMS and substitution tax, the access key and its check digit, selling by item
 * XML, SAT totalization, selling before opening, and sending the note by email over SMTP.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.smtp.SmtpStandIn;

@RunWith(RobolectricTestRunner.class)
public class NFCeTest {

    private Context context;
    private NFCe nf;

    @Before
    public void configurar() {
        context = RuntimeEnvironment.getApplication();
        nf = new NFCe(context);
        nf.GerarXmlAuxiliar();
        // The issuer and numbering settings feed the access key checked later: cUF 35, model 65,
        // series 1, number 123 and emission type 1.
        String[][] valores = {
                {"CONFIGURACAO\\EstadoCFe", "0"}, {"CONFIGURACAO\\TipoAmbiente", "2"},
                {"CONFIGURACAO\\NT\\VersaoNT", "400"}, {"CONFIGURACAO\\VersaoQRCode", "2"},
                {"CONFIGURACAO\\IdToken", "000001"}, {"CONFIGURACAO\\Token", "CSC123"},
                {"EMIT\\CNPJ", "11222333000181"}, {"EMIT\\xNome", "LOJA TESTE"}, {"EMIT\\ENDEREMIT\\UF", "SP"},
                {"IDE\\cUF", "35"}, {"IDE\\Mod", "65"}, {"IDE\\Serie", "1"}, {"IDE\\nNF", "123"}, {"IDE\\tpEmis", "1"},
                // the ICMS group an item gets when none was configured for it
                {"IMPOSTO\\ICMS\\ICMS00\\orig", "0"}, {"IMPOSTO\\ICMS\\ICMS00\\CST", "00"},
                {"IMPOSTO\\ICMS\\ICMS00\\modBC", "3"}, {"IMPOSTO\\ICMS\\ICMS00\\pICMS", "12.00"}};
        for (String[] v : valores)
            Utils.RegAlterarValor(v[0], v[1], 1, context);
        // values are rounded (rule "A"), not truncated
        Utils.RegAlterarValor("PROD\\indRegra", "A", 2, context);
    }

    /**
     * Builds one closed sale worth 24.00: 2 x 10.00 plus 5.50 less 0.50 on item 2, then 1.00 off
     * the total, paid with 30.00.
     */
    private String venderEncerrar() {
        assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
        // The group configured here goes only to the next item sold; item 2 falls back to the
        // ICMS00 of the settings.
        nf.fnConfigIcms00(new String[]{"0", "00", "3", "18.00", ""});
        nf.fnVenderCompletoNFCePersistencia("T18.00", "2", "10.00", "D$", "0", "001", "22021000", "5102", "UN", "REFRIGERANTE", "");
        nf.fnVenderCompletoNFCePersistencia("T12.00", "1", "5.50", "D$", "0.50", "002", "19059090", "5102", "UN", "PÃO", "");
        nf.fnTotalizarNFCePersistencia(new String[]{"D$", "1.00"});
        nf.fnPagarNFCePersistencia(new String[]{"01", "30.00"});
        assertEquals(1, nf.fnEncerrarNFCePersistencia(""));
        return nf.fnGerarXMLEnvio(1);
    }

    @Test
    public void vendaGeraXmlComItensTotaisEChaveDeAcesso() {
        String xml = venderEncerrar();

        // item 1 with its configured ICMS, item 2 with the ICMS of the settings
        assertTrue(xml.contains("<det nItem=\"1\"><prod><cProd>001</cProd>"));
        // The 1.00 off the total is split by item value, 20.00 and 5.00 of 25.00, so item 1's base
        // is 20.00 - 0.80 = 19.20, and 18% of it, 3.456, rounds to 3.46.
        assertTrue(xml.contains("<vBC>19.20</vBC><pICMS>18.00</pICMS><vICMS>3.46</vICMS>"));
        assertTrue(xml.contains("<det nItem=\"2\"><prod><cProd>002</cProd>"));
        // Item 2: 5.00 - 0.20 = 4.80, and 12% of that, 0.576, rounds to 0.58.
        assertTrue(xml.contains("<vBC>4.80</vBC><pICMS>12.00</pICMS><vICMS>0.58</vICMS>"));
        // The accented description is written without its accent.
        assertTrue(xml.contains("<xProd>PAO</xProd>"));
        // totals: 25.50 sold, 0.50 item discount + 1.00 on the total, 30.00 paid
        assertTrue(xml.contains("<vProd>25.50</vProd>"));
        assertTrue(xml.contains("<vDesc>1.50</vDesc>"));
        // 25.50 - 1.50 = 24.00, and the change is 30.00 - 24.00 = 6.00.
        assertTrue(xml.contains("<vNF>24.00</vNF>"));
        assertTrue(xml.contains("<tPag>01</tPag><vPag>30.00</vPag></detPag><vTroco>6.00</vTroco>"));

        Matcher id = Pattern.compile("<infNFe Id=\"NFe(\\d{44})\"").matcher(xml);
        assertTrue(id.find());
        String chave = id.group(1);
        // In the standard key layout this reads cUF 35, four digits of year and month, the issuer
        // CNPJ, model 65, series 001, number 000000123, emission type 1, then an eight-digit
        // numeric code and the check digit.
        assertTrue(chave.matches("35\\d{4}11222333000181650010000001231\\d{9}"));
        assertEquals(chave, Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context));
        assertTrue(xml.contains("<cDV>" + chave.charAt(43) + "</cDV>"));
        // mod 11, weights 2..9 from the right, remainder 0 or 1 gives 0
        int soma = 0;
        // Position 42 gets weight 2, position 41 weight 3 and so on up to 9, then the cycle
        // restarts at 2; a remainder of 7 would give 11 - 7 = 4.
        for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1)
            soma += (chave.charAt(i) - '0') * peso;
        assertEquals(soma % 11 < 2 ? 0 : 11 - soma % 11, chave.charAt(43) - '0');
    }

    @Test
    public void persistenciaGuardaTodosOsRegistrosDaVendaERelidos() {
        // The sale is never closed, yet its records are read back below, so each step is saved as
        // it runs.
        assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
        nf.fnVenderCompletoNFCePersistencia("T18.00", "2", "10.00", "D$", "0", "001", "22021000", "5102", "UN", "REFRIGERANTE", "");
        nf.fnVenderCompletoNFCePersistencia("T12.00", "1", "5.50", "D$", "0", "002", "19059090", "5102", "UN", "PAO", "");
        nf.fnTotalizarNFCePersistencia(new String[]{"D$", "0.00"});
        nf.fnPagarNFCePersistencia(new String[]{"01", "30.00"});

        // a new load (as after a restart) reads every record of the sale from Persistencia.txt
        PersistenciaAuxiliar lida = new PersistenciaAuxiliar();
        assertEquals(1, lida.fnLerPersistencia(context));
        // Records are looked up by type and index: "01" is the opening with no index, "02" each
        // item by its number, "05" each payment.
        assertTrue(lida.fnRetornarLinhaPersistencia("01", "").startsWith("01|"));
        assertTrue(lida.fnRetornarLinhaPersistencia("02", "1").contains("<cProd>001</cProd>"));
        assertTrue(lida.fnRetornarLinhaPersistencia("02", "2").contains("<cProd>002</cProd>"));
        assertTrue(lida.fnRetornarLinhaPersistencia("05", "1").contains("<vPag>30.00</vPag>"));
    }

    /** An item given as XML, with line breaks between its tax groups, is sold; a bad tag is an error. */
    @Test
    public void vendaPorXmlGravaOItemOuDaErro() {
        assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
        // The %s slot inside prod takes extra product tags, and the line breaks and spaces between
        // the tax groups must be accepted.
        String item = "<prod><cProd>007</cProd><NCM>22021000</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>1</qCom>"
                + "<vUnCom>4.00</vUnCom><xProd>AGUA</xProd>%s</prod><imposto>\n <ICMS><ICMS00><orig>0</orig><CST>00</CST>"
                + "<modBC>3</modBC><pICMS>18.00</pICMS></ICMS00></ICMS>\n <PIS><PISNT><CST>04</CST></PISNT></PIS>\n</imposto>";

        assertEquals(1, nf.fnLerXmlVenda(String.format(item, "")));
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "1").contains("<cProd>007</cProd>"));

        // A CEST tag in prod makes the read fail with -1 and writes no item 2 record, so the
        // lookup below returns an empty string.
        assertEquals(-1, nf.fnLerXmlVenda(String.format(item, "<CEST>123</CEST>")));
        assertEquals("", objPersistencia().fnRetornarLinhaPersistencia("02", "2"));
    }

    /** Groups with retained or substituted ICMS given as XML reach their settings whole. */
    @Test
    public void vendaPorXmlComIcmsRetidoOuSubstituido() {
        assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
        String item = "<prod><cProd>007</cProd><NCM>22021000</NCM><CFOP>5405</CFOP><uCom>UN</uCom><qCom>1</qCom>"
                + "<vUnCom>4.00</vUnCom><xProd>AGUA</xProd></prod><imposto><ICMS>%s</ICMS></imposto>";

        // Each accepted group becomes the next item, numbered 1 to 5 in this order; the record of
        // item 4 is not checked.
        assertEquals(1, nf.fnLerXmlVenda(String.format(item, "<ICMS60><orig>0</orig><CST>60</CST><vBCSTRet>50.00</vBCSTRet>"
                + "<pST>18.00</pST><vICMSSubstituto>7.20</vICMSSubstituto><vICMSSTRet>9.00</vICMSSTRet></ICMS60>")));
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "1").contains(
                "<vBCSTRet>50.00</vBCSTRet><pST>18.00</pST><vICMSSubstituto>7.20</vICMSSubstituto><vICMSSTRet>9.00</vICMSSTRet>"));
        assertEquals(1, nf.fnLerXmlVenda(String.format(item, "<ICMSST><orig>0</orig><CST>41</CST><vBCSTRet>50.00</vBCSTRet>"
                + "<vICMSSTRet>9.00</vICMSSTRet><vBCSTDest>40.00</vBCSTDest><vICMSSTDest>7.20</vICMSSTDest></ICMSST>")));
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "2").contains("<vICMSSTRet>9.00</vICMSSTRet><vBCSTDest>40.00</vBCSTDest>"));
        assertEquals(1, nf.fnLerXmlVenda(String.format(item, "<ICMSSN202><orig>0</orig><CSOSN>202</CSOSN><modBCST>4</modBCST><pMVAST>40.00</pMVAST>"
                + "<pRedBCST>0.00</pRedBCST><vBCST>5.60</vBCST><pICMSST>18.00</pICMSST></ICMSSN202>")));
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "3").contains("<vBCST>5.60</vBCST><pICMSST>18.00</pICMSST>"));
        assertEquals(1, nf.fnLerXmlVenda(String.format(item, "<ICMSSN500><orig>0</orig><CSOSN>500</CSOSN><vBCSTRet>50.00</vBCSTRet>"
                + "<pST>18.00</pST><vICMSSubstituto>7.20</vICMSSubstituto><vICMSSTRet>9.00</vICMSSTRet></ICMSSN500>")));
        assertEquals(1, nf.fnLerXmlVenda(String.format(item, "<ICMS70><orig>0</orig><CST>70</CST><modBC>3</modBC><pRedBC>10.00</pRedBC>"
                + "<pICMS>18.00</pICMS><modBCST>4</modBCST><pMVAST>40.00</pMVAST><pRedBCST>0.00</pRedBCST><vBCST>5.60</vBCST><pICMSST>18.00</pICMSST><vICMSDeson>0.50</vICMSDeson>"
                + "<motDesICMS>9</motDesICMS></ICMS70>")));
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "5").contains("<vICMSDeson>0.50</vICMSDeson><motDesICMS>9</motDesICMS>"));
    }

    /** ICMS10's and ICMSPart's substitution: the ST due less the item's own ICMS, the UF of the ST. */
    @Test
    public void substituicaoTributariaDaVendaEDoDesconto() {
        assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
        // The array supplies vBCST 140.00 and pICMSST 18.00; the item's own ICMS is 18% of 100.00,
        // that is 18.00.
        nf.fnConfigIcms10(new String[]{"0", "10", "3", "18.00", "4", "40.00", "", "140.00", "18.00", "", ""});
        nf.fnVenderCompletoNFCePersistencia("T18.00", "1", "100.00", "D$", "0", "001", "22021000", "5405", "UN", "CERVEJA", "");
        // vBCST 140.00 x 18% = 25.20, less vICMS 18.00
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "1").contains("<vBCST>140.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>7.20</vICMSST>"));
        nf.fnConfigIcmsPart(new String[]{"0", "10", "3", "", "18.00", "4", "", "", "100.00", "18.00", "100.00", "RJ"});
        nf.fnVenderCompletoNFCePersistencia("T18.00", "1", "100.00", "D$", "0", "002", "22021000", "5405", "UN", "VINHO", "");
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "2").contains("<UFST>RJ</UFST>"));

        // 20.00 off the total: item 1's base 90.00, vICMS 16.20, vBCST 126.00, vICMSST 22.68 - 16.20
        nf.fnTotalizarNFCePersistencia(new String[]{"D$", "20.00"});
        // Both items are 100.00, so each takes 10.00 of the discount, and vBCST shrinks in the
        // same proportion: 140.00 x 0.9 = 126.00.
        assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "1").contains("<vBCST>126.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>6.48</vICMSST>"));
    }

    /** An item sold with no group of its own takes the Simples Nacional 201 of the settings, each value in place. */
    @Test
    public void icmsSn201DasConfiguracoes() {
        String[][] sn201 = {{"orig", "0"}, {"CSOSN", "201"}, {"modBCST", "4"}, {"pMVAST", "40.00"}, {"vBCST", "140.00"},
                {"pICMSST", "18.00"}, {"pCredSN", "2.50"}, {"vCredICMSSN", "2.50"}};
        // Emptying the default ICMS00 written in configurar lets the sale fall to the SN201 group
        // written below.
        Utils.RegAlterarValor("IMPOSTO\\ICMS\\ICMS00\\orig", "", 1, context);
        try {
            for (String[] v : sn201)
                Utils.RegAlterarValor("IMPOSTO\\ICMS\\ICMSSN201\\" + v[0], v[1], 1, context);
            assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
            nf.fnVenderCompletoNFCePersistencia("T18.00", "1", "100.00", "D$", "0", "001", "22021000", "5405", "UN", "CERVEJA", "");

            // 140.00 x 18% = 25.20, with nothing subtracted, unlike the ICMS10 item of the
            // previous test.
            assertTrue(objPersistencia().fnRetornarLinhaPersistencia("02", "1").contains("<pICMSST>18.00</pICMSST><vICMSST>25.20</vICMSST>"));
        } finally {
            // Done in finally so that the SN201 group is emptied even when an assertion fails.
            Utils.RegAlterarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", "", 1, context);
        }
    }

    /**
     * Rereads the file on every call, so each check sees the records of the latest step; the
     * return code of the read is not checked here.
     */
    private PersistenciaAuxiliar objPersistencia() {
        PersistenciaAuxiliar lida = new PersistenciaAuxiliar();
        lida.fnLerPersistencia(context);
        return lida;
    }

    /** A surcharge on the total is spread over the items whole, the leftover cent included. */
    @Test
    public void acrescimoNoTotalRepartidoPorInteiro() {
        assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
        for (String codigo : new String[]{"001", "002", "003"})
            nf.fnVenderCompletoNFCePersistencia("T18.00", "1", "10.00", "D$", "0", codigo, "22021000", "5102", "UN", "ITEM", "");
        nf.fnTotalizarNFCePersistencia(new String[]{"A$", "1.00"});

        // A third of 1.00 is 0.333..., so 0.33 per item leaves one cent over, and item 1 is
        // expected to carry it as 0.34.
        assertEquals("0.34", objPersistencia().fnRetornarValorPersistencia("02", "1", "vOutro"));
    }

    /** With SAT enabled, the total of a discounted sale of several items is the whole note's. */
    @Test
    public void totalizacaoSatInformaOTotalDaNota() {
        // SAT is switched on for this test only and switched back off in finally.
        Utils.RegAlterarValor("CONFIGURACAO\\HabilitarSAT", "1", 1, context);
        try {
            assertEquals(1, nf.fnAbrirNFCePersistencia(new String[]{"", "", "", "", "", "", "", "", ""}));
            nf.fnVenderCompletoNFCePersistencia("T18.00", "2", "10.00", "D$", "0", "001", "22021000", "5102", "UN", "REFRIGERANTE", "");
            nf.fnVenderCompletoNFCePersistencia("T12.00", "1", "5.00", "D$", "0", "002", "19059090", "5102", "UN", "PAO", "");
            // 2 x 10.00 + 5.00 = 25.00, less 2.50, gives the 22.50 expected below.
            nf.fnTotalizarNFCePersistencia(new String[]{"D$", "2.50"});

            char[] total = new char[20];
            assertEquals(1, nf.fnRetornarInfoEstendida("1", total));
            // String.trim also drops the unused '\0' cells of the 20-char buffer, since it removes
            // every char up to U+0020.
            assertEquals("22.50", new String(total).trim());
        } finally {
            Utils.RegAlterarValor("CONFIGURACAO\\HabilitarSAT", "0", 1, context);
        }
    }

    @Test
    public void venderAntesDeAbrirDaErroDeEstado() {
        try {
            nf.fnVenderCompletoNFCePersistencia("T18.00", "1", "1.00", "D$", "0", "001", "22021000", "5102", "UN", "ITEM", "");
            fail();
        } catch (TelleviaException e) {
            // No sale was opened in this test, so selling has to throw.
            assertEquals(-132, e.getCode());
        }
    }

    @Test
    public void emailDaNotaVaiPeloServidorSmtp() throws Exception {
        // try-with-resources closes the SMTP server after the test; its port goes into the
        // settings so the note is sent to it.
        try (SmtpStandIn smtp = new SmtpStandIn()) {
            Utils.RegAlterarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", "127.0.0.1", 1, context);
            Utils.RegAlterarValor("CONFIGURACAO\\EMAIL\\Porta", String.valueOf(smtp.getPorta()), 1, context);
            Utils.RegAlterarValor("CONFIGURACAO\\EMAIL\\Conta", "loja@teste.com.br", 1, context);
            Utils.RegAlterarValor("CONFIGURACAO\\EMAIL\\Senha", "segredo", 1, context);
            venderEncerrar();
            // A RetornoWS.xml response with situation code 100 is written before sending; its
            // number 123 matches the nNF of the settings.
            Utils.gerarArquivo("<Documento><SitCodigo>100</SitCodigo><DocNumero>123</DocNumero><DocDhAut>2025-01-10T10:00:00-03:00</DocDhAut></Documento>", "RetornoWS.xml", context);

            assertEquals(1, nf.fnEnviarEmail("cliente@teste.com.br"));

            SmtpStandIn.Mensagem m = smtp.getRecebidas().get(0);
            // The SMTP login uses the account from the settings.
            assertEquals("loja@teste.com.br", m.usuario);
            assertEquals("cliente@teste.com.br", m.destinatarios.get(0));
            assertTrue(m.dados.contains("Numero da nota: 123"));
            assertTrue(m.dados.contains("Valor: 24.00"));
        }
    }
}
