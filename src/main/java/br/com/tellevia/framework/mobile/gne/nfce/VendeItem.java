/*
 * Appends a sold item record to Persistencia.txt while the status is "1" or "2". Each call
 * advances the item counter and writes "1" plus that counter, the data and any pending tax blocks
 * staged in Utils. That key is the one Descontos and Item later look up. The staged blocks are
 * then cleared so they apply to this item alone.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class VendeItem extends Persistencia {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            Utils.verificarMaquinStatus("1,2", 1, contexto);
        } catch (TelleviaException e) {
            // A failed check sets Utils.erro to 132 and appends the original message.
            Utils.erro = 132;
            throw new TelleviaException("CF-e nao em estado de venda ou CF-e nao aberto." + e.getMessage());
        }
    }

    @Override
    public String gerarPersistencia(String dados, Context context) {

        // Incrementar e obter o contador de itens
        fnIncrementarContadorItens();

        //1<contadorItem>*<dados>
        Utils.textoPersistencia = "1" + getContadorItens2String() + Utils.D_ASTERISCO + dados;

        // Staged blocks are appended in a fixed order (COFINS, ICMS, PIS, tax law, fuel), each
        // only when its flag is set; none are added when all flags are false.
        if (Utils.bImpostoCOFINS) {
            Utils.textoPersistencia = Utils.textoPersistencia + Utils.pszImpostoCOFINS;
        }
        if (Utils.bImpostoICMS) {
            Utils.textoPersistencia = Utils.textoPersistencia + Utils.pszImpostoICMS;
        }
        if (Utils.bImpostoPIS) {
            Utils.textoPersistencia = Utils.textoPersistencia + Utils.pszImpostoPIS;
        }
        if (Utils.bLeiImposto) {
            Utils.textoPersistencia = Utils.textoPersistencia + Utils.pszLeiImposto;
        }
        if (Utils.bConfiguracaoCombistivel) {
            Utils.textoPersistencia = Utils.textoPersistencia + Utils.pszConfiguracaoCombustivel;
        }

        Utils.textoPersistencia = Utils.textoPersistencia + "\r\n";

        // Nao apagar arquivo na raiz aqui

        //gera arquivo na raiz

        Utils.gerarArquivo(Utils.textoPersistencia, "Persistencia.txt", context);

        //Restaura variaveis originais para indicar que nao ha mais impostos sendo salvos.

        Utils.bConfiguracaoCombistivel = false;
        // The flags and strings are cleared only after gerarArquivo returns, so if the write
        // throws they stay staged for a retry.
        Utils.bImpostoCOFINS = false;
        Utils.bImpostoICMS = false;
        Utils.bImpostoPIS = false;
        Utils.bLeiImposto = false;
        Utils.pszConfiguracaoCombustivel = "";
        Utils.pszImpostoCOFINS = "";
        Utils.pszImpostoICMS = "";
        Utils.pszImpostoPIS = "";
        Utils.pszLeiImposto = "";

        persistenciaMemoria_flag = true;

        Utils.erro = 1;
        return Utils.textoPersistencia;
    }
}
