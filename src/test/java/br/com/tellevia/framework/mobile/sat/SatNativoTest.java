/*
 * Builds CF-e XML with SatNativo. configurado stores the CNPJs and PIS/COFINS settings, then each
 * test opens a coupon, adds items, discounts and cancellations, totals, pays and closes it, and
 * checks the XML that tCFEncerrar_SAT_Backend returns. Settings and the open sale persist through
 * the Context, so a new SatNativo on the same context picks them up. The last test shows that the
 * calls have an order: payment before totaling is refused.
 */
package br.com.tellevia.framework.mobile.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives SatNativo with the arguments TelleviaMobile's SAT calls pass it. */
@RunWith(RobolectricTestRunner.class)
public class SatNativoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SatNativo configurado() throws TelleviaCheckedException {
        SatNativo sat = new SatNativo(context);
        // The CST 01 and rates 0.0165 and 0.0760 stored here reappear in the first item's PISALIQ
        // and COFINSALIQ blocks.
        sat.RegAlterarValor_SAT("IDENTIFICACAO_CFE\\CNPJ", "16716114000172");
        sat.RegAlterarValor_SAT("EMIT\\CNPJ", "61099008000141");
        sat.RegAlterarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\CST", "01");
        sat.RegAlterarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\pPIS", "0.0165");
        sat.RegAlterarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\CST", "01");
        sat.RegAlterarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", "0.0760");
        return sat;
    }

    @Test
    public void vendaCompletaGeraXmlDoCFe() throws Exception {
        SatNativo sat = configurado();
        // Customer CPF and name, which end up in dest; the other arguments are empty.
        sat.aCFAbrir_SAT_Backend("12345678909", "Maria", "", "", "", "", "", "");
        // As the expected XML shows, the arguments are tax code, quantity, unit price, discount
        // type and value, code, unit and description. The tax code 18,00 becomes pICMS 18.00 under
        // CST 00, while F1 on the next line gives 00.00.
        sat.aCFVender_SAT_Backend("18,00", "2.0000", "10.00", "D$", "0.00", "001", "UN", "Produto A", "", "", "");
        sat.aCFVender_SAT_Backend("F1", "1.0000", "5.50", "D$", "0.00", "002", "KG", "Produto B", "", "", "");
        sat.aCFVender_SAT_Backend("18,00", "1.0000", "3.00", "D$", "0.00", "003", "UN", "Produto C", "", "", "");
        // 2 x 10.00 = 20.00 less 2.00 gives 18.00 for item 1, and vDesc 2.00 is expected.
        sat.aCFLancarDescontoItem_SAT_Backend("1", "D$", "2.00");
        // Produto C drops out of the XML entirely.
        sat.aCFCancelarItem_SAT_Backend("3");

        // The new instance is still mid-sale, with no reopen call before totaling.
        sat = new SatNativo(context); // the sale is kept across a restart
        // An amount (D$) discount of 1.00 on the subtotal, reported as vDescSubtot.
        sat.aCFTotalizar_SAT_Backend("D$", "1.00");
        sat.aCFEfetuarPagamento_SAT_Backend("01", "30.00", "");
        String xml = sat.tCFEncerrar_SAT_Backend("", "", 0, context);

        assertTrue(xml.startsWith("<CFe><infCFe versaoDadosEnt=\"0.07\"><ide><CNPJ>16716114000172</CNPJ>"));
        assertTrue(xml.contains("<emit><CNPJ>61099008000141</CNPJ>"));
        assertTrue(xml.contains("<dest><CPF>12345678909</CPF><xNome>Maria</xNome></dest>"));
        // The vBC of 17.23 is item 1's 18.00 minus its share of the 1.00 subtotal discount. Items
        // total 18.00 + 5.50 = 23.50, 18.00 / 23.50 x 1.00 = 0.77, and 18.00 - 0.77 = 17.23.
        assertTrue(xml.contains("<det nItem=\"001\"><prod><cProd>001</cProd><xProd>Produto A</xProd><CFOP>5102</CFOP>"
                + "<uCom>UN</uCom><qCom>2.0000</qCom><vUnCom>10.00</vUnCom><indRegra>A</indRegra><vDesc>2.00</vDesc></prod>"
                + "<imposto><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
                + "<PIS><PISALIQ><CST>01</CST><vBC>17.23</vBC><pPIS>0.0165</pPIS></PISALIQ></PIS>"
                + "<COFINS><COFINSALIQ><CST>01</CST><vBC>17.23</vBC><pCOFINS>0.0760</pCOFINS></COFINSALIQ></COFINS></imposto></det>"));
        assertTrue(xml.contains("<det nItem=\"002\"><prod><cProd>002</cProd><xProd>Produto B</xProd>"));
        assertTrue(xml.contains("<pICMS>00.00</pICMS>"));
        assertFalse(xml.contains("Produto C"));
        assertTrue(xml.contains("<total><DescAcrEntr><vDescSubtot>1.00</vDescSubtot></DescAcrEntr></total>"));
        assertTrue(xml.endsWith("<pgto><MP><cMP>01</cMP><vMP>30.00</vMP></MP></pgto></infCFe></CFe>"));
    }

    /** A percentage discount reports the whole amount taken from the items; a total in cents is paid exactly. */
    @Test
    public void totalizacaoPercentualECentavos() throws Exception {
        SatNativo sat = configurado();
        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        sat.aCFVender_SAT_Backend("18,00", "1.0000", "100.00", "D$", "0.00", "001", "UN", "Produto A", "", "", "");
        // D% 10.00 on a 100.00 item reports 10.00 as vDescSubtot.
        sat.aCFTotalizar_SAT_Backend("D%", "10.00");
        sat.aCFEfetuarPagamento_SAT_Backend("01", "90.00", "");
        assertTrue(sat.tCFEncerrar_SAT_Backend("", "", 0, context).contains("<vDescSubtot>10.00</vDescSubtot>"));
        // Clears the finished sale so the next aCFAbrir starts fresh.
        sat.LimpaInfCFe();

        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        sat.aCFVender_SAT_Backend("18,00", "1.0000", "0.10", "D$", "0.00", "001", "UN", "Produto A", "", "", "");
        sat.aCFVender_SAT_Backend("18,00", "1.0000", "0.20", "D$", "0.00", "002", "UN", "Produto B", "", "", "");
        // 0.10 + 0.20 in binary double is 0.30000000000000004, so the exact vMP 0.30 checks that
        // the sum keeps its cents.
        sat.aCFTotalizar_SAT_Backend("D$", "0.00");
        sat.aCFEfetuarPagamento_SAT_Backend("01", "0.30", "");
        assertTrue(sat.tCFEncerrar_SAT_Backend("", "", 0, context).contains("<vMP>0.30</vMP>"));
    }

    @Test
    public void configuracaoAlteradaSobreviveAoRecarregar() throws Exception {
        // Written in one case by one instance and read in another case by a fresh instance, so the
        // check covers both case-insensitive keys and persistence.
        new SatNativo(context).RegAlterarValor_SAT("prod\\urlqrcode", "https://sat.exemplo/qr");

        SatNativo recarregado = new SatNativo(context);
        assertEquals("https://sat.exemplo/qr", recarregado.RegRetornarValor_SAT("PROD\\urlQRCode"));
        // Never set here, so 5102 is the value already present, the same CFOP the first test's
        // items carry.
        assertEquals("5102", recarregado.RegRetornarValor_SAT("PROD\\CFOP"));
    }

    @Test
    public void pagamentoAntesDoSubtotalEhRecusado() throws Exception {
        SatNativo sat = configurado();
        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        sat.aCFVender_SAT_Backend("18,00", "1.0000", "10.00", "D$", "0.00", "001", "UN", "Produto A", "", "", "");
        try {
            sat.aCFEfetuarPagamento_SAT_Backend("01", "10.00", "");
            fail();
        } catch (TelleviaCheckedException e) {
            // -134 is the code for this refusal.
            assertEquals(-134, e.getCode());
        }
    }
}
