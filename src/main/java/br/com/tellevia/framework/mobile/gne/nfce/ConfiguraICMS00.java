/*
 * Records an ICMS00 tax configuration in memory. A StringBuilder joins "I@M@P", Utils.D_CERQUILHA,
 * the tag, Utils.D_PIPE and the parameters. The text goes into Utils.textoPersistencia and
 * Utils.pszImpostoICMS, bImpostoICMS is set and erro is zeroed. verificaMaquina checks status list
 * "1,2,3" and sets -100 on failure before rethrowing.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class ConfiguraICMS00 extends Persistencia {
    @Override
    public String gerarPersistencia(String parametros, Context context) {
        String texto = new StringBuilder("I@M@P")
                .append(Utils.D_CERQUILHA)
                .append("ICMS00")
                .append(Utils.D_PIPE)
                .append(parametros)
                .toString();

        Utils.textoPersistencia = texto;
        // Every ICMS variant writes this same field, so only the most recent one is kept.
        Utils.pszImpostoICMS = texto;
        Utils.bImpostoICMS = true;
        Utils.erro = 0;
        this.persistenciaMemoria_flag = true;
        return texto;
    }

    @Override
    public void verificaMaquina(Context context) {
        try {
            Utils.verificarMaquinStatus("1,2,3", 1, context);
        } catch (TelleviaException e) {
            Utils.erro = -100;
            throw new TelleviaException("CF-e nao em estado de abertura/venda/totalizacao." + e.getMessage());
        }
    }
}
