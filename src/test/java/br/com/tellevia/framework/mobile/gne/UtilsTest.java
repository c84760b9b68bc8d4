/*
 * Checks the Utils helpers one group per test: the item and payment counters of a sale, rounding
 * and number formatting driven by the PROD\indRegra setting, and string helpers for XML tags,
 * pipe-separated persistence records, metaparameters, char buffers and file paths. Robolectric
 * supplies the Android Context that the settings calls need.
 */
package br.com.tellevia.framework.mobile.gne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Utils utils = new Utils();

    @Test
    public void countersKeyItemsAndPaymentsOfTheSale() {
        utils.fnZerarContadorItem();
        utils.fnZerarContadorPagamento();
        utils.fnIncrementarContadorItens();
        utils.fnIncrementarTotalItens();
        utils.fnIncrementarContadorItens();
        utils.fnIncrementarTotalItens();
        // Trace: the item counter goes 1, 2 and is never lowered, while the total goes 1, 2, then
        // back to 1, so the counter numbers the items and the total counts those still in the
        // sale.
        utils.fnSubtrairTotalItens();
        utils.fnIncrementarContadorPagamentos();

        assertEquals("002", utils.getContadorItens2String());
        assertEquals(1, utils.getTotalItens());
        assertEquals("001", utils.getContadorPagamento2String());
        utils.fnZerarContadorItem();
        assertEquals(0, utils.getContadorItens());
    }

    @Test
    public void valuesAreFormattedWithDotAndRoundedOrTruncatedByTheRule() {
        Context context = RuntimeEnvironment.getApplication();
        // the SAT rule PROD\indRegra: "A" rounds half up, "T" truncates
        Utils.RegAlterarValor("PROD\\indRegra", "A", 2, context);
        // Under rule "A", 6.725 to two places gives 6.73; the same input under "T" below keeps
        // 6.72.
        assertEquals(6.73, Utils.arredondarTruncar(6.725, 2, context), 0);
        assertEquals(1.235, Utils.arredondarTruncar(1.23456, 3, context), 0);
        Utils.RegAlterarValor("PROD\\indRegra", "T", 2, context);
        assertEquals(6.72, Utils.arredondarTruncar(6.725, 2, context), 0);
        assertEquals("10.50", Utils.fnFormatarValor("%.2f", 10.5));
        assertEquals("007", Utils.fnFormatarValor("%03d", 7));
        // The Brazilian form is undone: the thousands dot is dropped and the decimal comma becomes
        // a dot.
        assertEquals("1234.56", Utils.fnTratarSeparadorDecimais("1.234,56"));
        assertEquals("5.00", Utils.fnNormalizarDecimais("5"));
        assertEquals("5.50", Utils.fnNormalizarDecimais("5,5"));
        assertEquals("1.234,50", Utils.fnFormatarMoeda(2, 1234.5));
    }

    @Test
    public void tagHelpersReadAndReplaceValues() {
        String xml = "<ide><nNF>12</nNF><serie versao=\"1\">3</serie><vazio/></ide>";
        assertEquals("12", Utils.fnRetornarValorTagXML(xml, "nNF"));
        assertEquals("3", Utils.fnRetornarValorTagXML(xml, "serie"));
        assertEquals("", Utils.fnRetornarValorTagXML(xml, "vazio"));
        // An absent tag returns the same empty string as an empty one, so a caller cannot tell
        // them apart by the result.
        assertEquals("", Utils.fnRetornarValorTagXML(xml, "ausente"));
        // Giving a self-closing tag a value turns it into an open and close pair around that
        // value.
        assertEquals("<ide><nNF>99</nNF><serie versao=\"1\">3</serie><vazio>x</vazio></ide>",
                Utils.fnAlterarValorTagXML(Utils.fnAlterarValorTagXML(xml, "nNF", "99"), "vazio", "x"));

        // After the record type and the item number, each field is a name#value pair that
        // procurarTagPersistencia finds by its name.
        String[] registro = "02|001|pszCST#00|pszvDesc#1.50|".split("\\|");
        assertEquals("1.50", Utils.procurarTagPersistencia("pszvDesc", registro));
        assertEquals("", Utils.procurarTagPersistencia("pszvOutr", registro));
        assertEquals("8", Utils.fnRetornarMetaparametro("descANP=GLP;pGLP=8;", "pGLP"));

        char[] buffer = new char[6];
        // The six-char buffer is longer than the text, and fnCharToString is expected to return
        // only "abc", without the unused cells.
        Utils.fnStringToChar("abc", buffer);
        assertEquals("abc", Utils.fnCharToString(buffer));
        assertArrayEquals(new String[]{"a/b", "c.xml"}, Utils.fnTratarStringCaminhoNomeArquivo("a/b/c.xml"));
    }
}
