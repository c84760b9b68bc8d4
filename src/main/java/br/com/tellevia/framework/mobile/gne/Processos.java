/*
 * Abstract base for fiscal-document processing steps. Each step first runs a verificaMaquina check
 * and then writes its result through the substituirTag and substituirTagCancela hooks, which
 * subclasses implement. gerarDescAcrescItem and cancelar both run the machine check before
 * validating their string arguments and passing them to a hook. Failures surface as
 * TelleviaException. gerarDescAcrescItem also records a code in the inherited erro field.
 * separarValorTag is a separate regex helper that extracts a delimited value from a buffer.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Processos extends Utils {

    public abstract void substituirTagCancela(String valor, Context context);

    public abstract void substituirTag(String ipsTag, String value, Context context);


    /**
     * The machine check runs before argument validation. A failed check therefore sets erro to
     * -100 and appends the check's message, and only after the check passes can empty arguments
     * set erro to -99. All three strings must be non-null, since equals is called on each.
     */
    public void gerarDescAcrescItem(String item, String tipo, String parametros, Context context) {
        try {
            verificaMaquina(context);
        } catch (TelleviaException e) {
            erro = -100;
            StringBuilder sb = new StringBuilder("Erro : CF-e nao em estado de venda: ");
            sb = sb.append(e.getMessage());
            throw new TelleviaException(sb.toString());
        }
        if (item.equals("") || tipo.equals("") || parametros.equals("")) {
            erro = -99;
            throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
        }
        // item is used as the tag and parametros as the value written for it.
        substituirTag(item, parametros, context);
    }


    /**
     * Whether a stored discount or surcharge value is zero. Only these four spellings count:
     * "0.000" or "-0.00" is an existing value.
     */
    public boolean valorZerado(String valor) {
        return valor.equals("0") || valor.equals("0.0") || valor.equals("0.00") || valor.equals("00.00");
    }

    /**
     * Keeps the last match of tag followed by the D_CERQUILHA and D_PIPE delimiters, then narrows
     * that match to its delimited part. It then strips both delimiters, so only the text between
     * them is returned. When buffer has no match, the result is empty.
     */
    public String separarValorTag(String tag, String buffer) {
        String expressao = "\\";
        String valor = "";
        Pattern pattern = Pattern.compile((tag.concat(expressao).concat(D_CERQUILHA).concat("").concat(D_PIPE)));
        Matcher matcher = pattern.matcher(buffer);
        while (matcher.find()) {
            valor = matcher.group();
        }
        matcher = Pattern.compile(expressao.concat(D_CERQUILHA).concat("").concat(D_PIPE)).matcher(valor);
        while (matcher.find()) {
            valor = matcher.group();
        }
        valor = valor.replace(D_CERQUILHA, "");
        valor = valor.replace(D_PIPE, "");
        return valor;
    }

    /**
     * verificaMaquina failures propagate unchanged and an empty cOperacao is rejected. With an
     * empty cRet, the call goes to substituirTagCancela and any error gets a persistence-file
     * prefix; otherwise cOperacao and cRet go to substituirTag.
     */
    public void cancelar(String cOperacao, String cRet, Context context) {
        verificaMaquina(context);
        if (cOperacao.equals("0")) {
        } else if (cOperacao.trim().equals("")) {
        }
        if (cOperacao.equals("")) {
            throw new TelleviaException("Erro : Todos os parametros devem ser preenchidos.");
        } else {
            try {
                if (cRet.equals("")) {
                    try {
                        substituirTagCancela(cOperacao, context);
                    } catch (TelleviaException e) {
                        throw new TelleviaException("Erro ao substituir tags no arquivo de persistencia; ".concat(e.getMessage()));
                    }
                } else {
                    substituirTag(cOperacao, cRet, context);
                }
            } catch (TelleviaException e) {
                // Rethrows with only the message, so callers do not get the caught exception
                // attached as a cause.
                throw new TelleviaException(e.getMessage());
            }
        }
    }

    public abstract void verificaMaquina(Context context);
}
