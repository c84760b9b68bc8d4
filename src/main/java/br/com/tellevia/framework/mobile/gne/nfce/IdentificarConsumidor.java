/*
 * Rewrites the consumer identification data held in Persistencia.txt after a status check
 * accepting "1,2,3,4". substituirTag finds the record span that starts at the given tag and ends
 * at its e-mail field. When no e-mail span exists it uses the span ending at the CEP field
 * instead. It swaps that span for the caller's text and regenerates the file.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IdentificarConsumidor extends Processos {

    @Override
    public void verificaMaquina(Context context) {
        try {

            String situacao = "1,2,3,4";
            Utils.verificarMaquinStatus(situacao, 1, context);

        } catch (TelleviaException e) {
            Utils.erro = -100;
            throw new TelleviaException("CFe nao em estado de abertura, venda, totalizacao ou pagamento." + e.getMessage());
        }
    }

    @Override
    public void substituirTag(String tag, String valor, Context context) {

        String dadosAntigos = "";
        String dadosNovos;

        final Matcher imputadoR, EmailCepR;
        final Pattern imputado, EmailCep;

        String textoPersistencia = Utils.fnLerArquivoTexto("Persistencia.txt", context);

        // The tag is placed into both patterns as regex text; each span runs from the tag to the
        // first matching field after it on the same line.
        String dadosObrigatorios = tag + "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszCEP\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE;
        String identicar = tag + "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszEmail\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE;

        imputado = Pattern.compile(identicar);
        imputadoR = imputado.matcher(textoPersistencia);

        while (imputadoR.find()) {
            dadosAntigos = imputadoR.group();
        }

        // Sem e-mail, os dados sao procurados a partir do CEP
        if (dadosAntigos.equals("")) {
            EmailCep = Pattern.compile(dadosObrigatorios);
            EmailCepR = EmailCep.matcher(textoPersistencia);

            while (EmailCepR.find()) {
                dadosAntigos = EmailCepR.group();
            }

            // The entire matched span is replaced, so valor must carry the full new text from the
            // tag through the field, and any "$" or backslash in it is read as replacement syntax.
            dadosNovos = dadosAntigos.replaceAll(dadosObrigatorios, valor);
        } else {
            dadosNovos = dadosAntigos.replaceAll(identicar, valor);
        }

        // When neither pattern matches, dadosAntigos stays empty, both replacements leave the text
        // unchanged, and the file is rewritten with the same content.
        textoPersistencia = textoPersistencia.replace(dadosAntigos, dadosNovos);

        //deletar arquivo na raiz
        Utils.apagarArquivo("Persistencia.txt", context);

        //gera arquivo na raiz

        Utils.gerarArquivo(textoPersistencia, "Persistencia.txt", context);
    }

    /**
     * Empty body: a call leaves the file untouched.
     */
    @Override
    public void substituirTagCancela(String tag, Context context) {

    }

}
