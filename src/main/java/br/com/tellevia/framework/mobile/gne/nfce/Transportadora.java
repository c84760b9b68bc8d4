/*
 * Writes the carrier record "50" with the caller's parameters to Persistencia.txt, accepted while
 * the status is any of "1,2,3,4". The line is also kept in Utils.textoPersistencia and returned.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class Transportadora extends Persistencia {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            String situacao = "1,2,3,4";
            Utils.verificarMaquinStatus(situacao, 1, contexto);
        } catch (TelleviaException e) {
            Utils.erro = -100;
            throw new TelleviaException("Nao existe CF-e aberta." + e.getMessage());
        }
    }

    @Override
    public String gerarPersistencia(String parametros, Context contexto) {
        String dados;

        // 50*<parametros>
        dados = 50 +
                Utils.D_ASTERISCO +
                parametros + "\r\n";

        Utils.textoPersistencia = dados;

        // Nao apagar arquivo na raiz aqui

        //gera arquivo na raiz
        Utils.gerarArquivo(dados, "Persistencia.txt", contexto);

        persistenciaMemoria_flag = true;

        // Unlike the other record writers, Utils.erro is not set to 1 here, so it keeps its
        // previous value.
        return Utils.textoPersistencia;
    }
}
