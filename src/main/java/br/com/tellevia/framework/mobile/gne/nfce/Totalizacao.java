package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Classe responsavel por gerenciar a persistencia de dados para o processo de totalizacao CF-e.
 *
 */
class Totalizacao extends Persistencia {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            // Totalisation is allowed only in status "2". On failure, Utils.erro becomes -133.
            Utils.verificarMaquinStatus("2", 1, contexto);
        } catch (TelleviaException e) {
            Utils.erro = -133;
            throw new TelleviaException("CF-e nao em estado de venda, impossivel totalizar. " + e.getMessage());
        }
    }

    /**
     * Writes the record "20" plus the separator and parameters, ending with "\r\n". On success it
     * sets Utils.erro to 1.
     */
    @Override
    public String gerarPersistencia(String parametros, Context contexto) {
        String dados;

        // 20*<parametros>
        dados = 20 +
                Utils.D_ASTERISCO +
                parametros + "\r\n";

        Utils.textoPersistencia = dados;

        // Nao apagar arquivo na raiz aqui

        //gera arquivo na raiz

        Utils.gerarArquivo(dados, "Persistencia.txt", contexto);

        persistenciaMemoria_flag = true;

        Utils.erro = 1;
        return Utils.textoPersistencia;
    }

}
