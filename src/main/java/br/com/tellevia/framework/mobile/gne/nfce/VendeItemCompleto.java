/*
 * Builds one persistence record for a sold item and checks the machine state before a sale.
 * gerarPersistencia joins a "1" prefix, the item counter, a separator and the caller's item text.
 * It then appends whichever tax, tax-law and fuel blocks are flagged in the shared static Utils
 * state, writes the line to a file and clears those flags and blocks. verificaMaquina turns a
 * failed status check into error code 132 with a sale-state message.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.ErrorMessageBuilder;

class VendeItemCompleto extends Persistencia {

    @Override
    public String gerarPersistencia(String String_vendeItem, Context context) {

        // The counter is incremented before the record is built, so the record carries the new
        // count.
        fnIncrementarContadorItens();

        Utils.textoPersistencia = "1" + getContadorItens2String() + Utils.D_ASTERISCO + String_vendeItem;

        if (Utils.bImpostoCOFINS)
            Utils.textoPersistencia += Utils.pszImpostoCOFINS;

        if (Utils.bImpostoICMS)
            Utils.textoPersistencia += Utils.pszImpostoICMS;

        if (Utils.bImpostoPIS)
            Utils.textoPersistencia += Utils.pszImpostoPIS;

        if (Utils.bLeiImposto)
            Utils.textoPersistencia += Utils.pszLeiImposto;

        if (Utils.bConfiguracaoCombistivel)
            Utils.textoPersistencia += Utils.pszConfiguracaoCombustivel;


        Utils.textoPersistencia += "\r\n";
        Utils.gerarArquivo(Utils.textoPersistencia, "Persistencia.txt", context);

        // Clearing after the write means a block set before this call is written once, with this
        // item, and never carried into the next record.
        Utils.bConfiguracaoCombistivel = false;
        Utils.bImpostoCOFINS           = false;
        Utils.bImpostoICMS             = false;
        Utils.bImpostoPIS              = false;
        Utils.bLeiImposto              = false;

        Utils.pszConfiguracaoCombustivel = "";
        Utils.pszImpostoCOFINS           = "";
        Utils.pszImpostoICMS             = "";
        Utils.pszImpostoPIS              = "";
        Utils.pszLeiImposto              = "";

        persistenciaMemoria_flag = true;

        Utils.erro = 1;
        return Utils.textoPersistencia;
    }

    @Override
    public void verificaMaquina(Context context) {
        try {
            Utils.verificarMaquinStatus("1,2", 1, context);

        } catch (TelleviaException ex) {
            Utils.erro = 132;

            throw new TelleviaException(ErrorMessageBuilder.build(ex, new StringBuilder("CF-e nao em estado de venda ou CF-e nao aberto.")));
        }
    }

    public VendeItemCompleto() {}
}
