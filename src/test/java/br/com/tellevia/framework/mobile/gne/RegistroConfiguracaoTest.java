/*
 * Checks the configuration registry behind Utils for three document kinds. Written values must
 * read back and survive a reload of the kind's file. Unknown paths must fail with code -121. The
 * stored document state must gate operations. The generated NFC-e access key must have the
 * expected digits and mod-11 check digit. Tipo 1 goes with the nfce helpers, 0 with nfse and 2
 * with sat.
 */
package br.com.tellevia.framework.mobile.gne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RegistroConfiguracaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Sets a value, checks it reads back, spoils the holder and reloads the kind's file. */
    private void alterarERecarregar(String caminho, String valor, int tipo, Tags holder, Runnable recarga) {
        assertEquals(1, Utils.RegAlterarValor(caminho, valor, tipo, ctx));
        assertEquals(valor, Utils.pesquisarValor(caminho, tipo, ctx));
        // The last path segment names the tag. Overwriting it in memory with 0 means the final
        // read can pass only if recarga restores the value from the stored file.
        holder.inserirTag(caminho.substring(caminho.lastIndexOf('\\') + 1), "0");
        recarga.run();
        assertEquals(valor, Utils.pesquisarValor(caminho, tipo, ctx));
    }

    @Test
    public void valorAlteradoVoltaNaPesquisaEResisteARecargaDoArquivo() {
        // Each call pairs a tipo with the Op_XmlAuxiliar of the same kind, whose escolherObj gives
        // the in-memory group holding the path's tag.
        alterarERecarregar("IMPOSTO\\ICMS\\ICMS10\\pICMSST", "18.00", 1,
                br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.escolherObj("ICMS10"),
                () -> br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.lerXmlAuxiliar(ctx));
        alterarERecarregar("NFSe\\Prestador\\Cnpj", "12345678000195", 0,
                br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj("Prestador"),
                br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar::lerXmlAuxiliar);
        alterarERecarregar("CONFIGURACAO\\marcaSAT", "URANO", 2,
                br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj("CONFIGURACAO"),
                () -> br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(ctx));
    }

    @Test
    public void caminhoDesconhecidoDaErro121() {
        // Both an unknown group and an unknown tag in a known group must fail, with the same code.
        for (String caminho : new String[]{"GRUPO\\Tag", "NFCE\\Inexistente"}) {
            try {
                Utils.pesquisarValor(caminho, 1, ctx);
                fail(caminho);
            } catch (TelleviaException e) {
                assertEquals(-121, e.getCode());
            }
        }
    }

    @Test
    public void estadoDoDocumentoLimitaAsOperacoes() {
        // With the state at 2, a list naming 2 is accepted and one without it throws; the finally
        // puts the state back at 0 for later tests.
        Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1, ctx);
        try {
            Utils.verificarMaquinStatus("1,2", 1, ctx);
            try {
                Utils.verificarMaquinStatus("0,5,6", 1, ctx);
                fail();
            } catch (TelleviaException e) {
                assertTrue(e.getMessage().contains("estado de venda"));
            }
        } finally {
            Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1, ctx);
        }
    }

    @Test
    public void chaveDeAcessoTem44DigitosEDigitoVerificadorModulo11() {
        Utils.RegAlterarValor("IDE\\cUF", "35", 1, ctx);
        // The punctuated CNPJ must appear in the key as its 14 bare digits.
        Utils.RegAlterarValor("EMIT\\CNPJ", "12.345.678/0001-95", 1, ctx);
        Utils.RegAlterarValor("IDE\\Serie", "1", 1, ctx);
        Utils.RegAlterarValor("IDE\\nNF", "123", 1, ctx);
        String chave = new br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar().gerarChaveAcesso(ctx);

        String cNF = Utils.pesquisarValor("IDE\\cNF", 1, ctx);
        // The first 43 digits are cUF (2), current yyMM (4), CNPJ (14), the constant 65, series
        // padded to 3, nNF padded to 9 and the constant 1. The last 8 are cNF.
        assertEquals("35" + new SimpleDateFormat("yyMM").format(new Date()) + "12345678000195" + "65" + "001"
                + "000000123" + "1" + cNF, chave.substring(0, 43));
        int soma = 0;
        // Weights run 2 to 9 from the rightmost of the 43 digits and then restart at 2, so digit
        // 42 weighs 2, digit 35 weighs 9 and digit 34 weighs 2 again.
        for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (chave.charAt(i) - '0') * peso;
        }
        // A remainder of 0 or 1 gives check digit 0; otherwise the digit is 11 minus the
        // remainder, so remainder 4 gives 7.
        assertEquals(soma % 11 < 2 ? 0 : 11 - soma % 11, chave.charAt(43) - '0');
    }
}
