/*
 * Reverses a payment recorded in Persistencia.txt by changing its payment type while the sale is
 * in status "4". estornarPagamento finds the payment by type and amount, rewrites the type in that
 * line and regenerates the file. substituirTag and substituirTagCancela have empty bodies.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pagamento extends Processos {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            Utils.verificarMaquinStatus("4", 1, contexto);
        } catch (TelleviaException e) {
            throw new TelleviaException("CFe nao em estado de pagamento." + e.getMessage());
        }
    }

    @Override
    public void substituirTag(String dinheiro, String valor, Context context) {

    }

    public void estornarPagamento(String estorno, String novoTipo, String valorEstorno, Context contexto) {

        String textoPersistencia;
        // Type and amount are inserted as regex text and must match the stored fields as written;
        // the leading lazy group lets the match start at the beginning of the line holding them.
        String regexEstorno = "(.*?)pszFormaPgto\\" + Utils.D_CERQUILHA + estorno + "\\" + Utils.D_PIPE + "pszValor\\" + Utils.D_CERQUILHA + valorEstorno + "\\" + Utils.D_PIPE;
        String pagamento = "";

        final Matcher estornar;
        final Pattern estornap;

        textoPersistencia = Utils.fnLerArquivoTexto("Persistencia.txt", contexto);

        estornap = Pattern.compile(regexEstorno);
        estornar = estornap.matcher(textoPersistencia);

        // When several lines hold the same type and amount, the last one is taken.
        while (estornar.find()) {
            pagamento = estornar.group();
        }

        // No match leaves the file untouched and ends with -99.
        if (pagamento.equals("")) {
            Utils.erro = -99;
            throw new TelleviaException("Forma de pagamento e/ou valor invalido(s).");
        } else {

            String novoTipoPgto = "pszFormaPgto" + Utils.D_CERQUILHA + novoTipo;

            // Only the type field inside the matched span changes and the amount stays; the span
            // then replaces every identical copy in the file.
            String novoPagamento = pagamento.replaceAll("pszFormaPgto\\" + Utils.D_CERQUILHA + estorno, novoTipoPgto);

            textoPersistencia = textoPersistencia.replace(pagamento, novoPagamento);

            //deletar arquivo na raiz
            Utils.apagarArquivo("Persistencia.txt", contexto);

            //gera arquivo na raiz

            Utils.gerarArquivo(textoPersistencia, "Persistencia.txt", contexto);

        }
    }

    @Override
    public void substituirTagCancela(String tag, Context context) {

    }
}
