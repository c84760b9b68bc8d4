/*
 * Appends a card payment record after a status check accepting "3,4". It advances the same payment
 * counter first and writes "3" plus that counter, the separator and the parameters. The line is
 * stored in Utils.textoPersistencia and returned, and Utils.erro becomes 1 when gerarArquivo
 * returns.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class PagarComCartao extends Persistencia {

    @Override
    public void verificaMaquina(Context context) {
        try {

            String situacao = "3,4";
            Utils.verificarMaquinStatus(situacao, 1, context);

        } catch (TelleviaException e) {
            // A failed check sets -134 and appends the original message.
            Utils.erro = -134;
            throw new TelleviaException("CF-e nao totalizado ou nao em estado de pagamento. " + e.getMessage());
        }
    }

    @Override
    public String gerarPersistencia(String parametros, Context contexto) {

        String dados;

        // Incrementar e obter o contador de pagamentos
        fnIncrementarContadorPagamentos();

        //3<contadorPagamento>*<parametros>
        dados = "3" +
                getContadorPagamento() +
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
