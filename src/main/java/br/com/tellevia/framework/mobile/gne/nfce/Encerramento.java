/*
 * Records the closing step of the sale: after a status check it writes one "40" record holding the
 * given parameters to Persistencia.txt and returns that line.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class Encerramento extends Persistencia {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            // Requires status "4"; on failure error -135 is set and the original message appended.
            Utils.verificarMaquinStatus("4", 1, contexto);
        } catch (TelleviaException e) {
            Utils.erro = -135;
            throw new TelleviaException("CF-e nao em estado de pagamento, impossivel encerrar." + e.getMessage());
        }
    }

    @Override
    public String gerarPersistencia(String parametros, Context contexto) {

        String dados;

        dados = 40+ Utils.D_ASTERISCO +
                parametros + "\r\n";

        // The line is kept in the shared Utils.textoPersistencia as well as returned; no
        // apagarArquivo call precedes gerarArquivo, unlike the edit classes.
        Utils.textoPersistencia = dados;

        //gera arquivo na raiz

        Utils.gerarArquivo(dados, "Persistencia.txt", contexto);

        persistenciaMemoria_flag = true;

        Utils.erro = 1;
        return Utils.textoPersistencia;
    }

}
