/*
 * Applies and removes a discount or surcharge on one sold item record kept in Persistencia.txt,
 * after a status check through Utils.verificarMaquinStatus. Both edit methods read the whole file
 * and find the item by the key "1" plus the index. They validate it, rewrite that record's text,
 * then delete and regenerate the file, so any exception thrown before that leaves the file as it
 * was. A missing record gives -30 when the file holds no item record at all and -11 when items
 * exist but not the requested index. Each error code is stored in the shared Utils.erro before the
 * exception is thrown.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Descontos extends Processos {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            // Requires status "2"; a failure is rethrown with error -100 and the original message
            // appended.
            Utils.verificarMaquinStatus("2", 1, contexto);
        } catch (TelleviaException e) {
            Utils.erro = -100;
            throw new TelleviaException("CFe nao em estado de venda." + e.getMessage());
        }
    }

    @Override
    public void substituirTag(String indice, String novoValor, Context context) {

        String valorAdicional = ""; //<pszTipoDescAcresc>\|R\|<pszValorDescAcresc>\-0.00|

        String listaItens = Utils.fnLerArquivoTexto("Persistencia.txt", context);

        //<*\**\|pszTipoDescAcresc\**\|pszValorDescAcresc\**\|
        String padrao = "(?<!\\d)1" + Integer.valueOf(indice) + "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE +
                        "pszTipoDescAcresc\\" + Utils.D_CERQUILHA +
                        "(.*?)\\" + Utils.D_PIPE +
                        "pszValorDescAcresc\\" + Utils.D_CERQUILHA +
                        "(.*?)\\" + Utils.D_PIPE + "(.*?)";

        // Integer.valueOf normalizes the index, so "03" and "3" both look for key "13", and a
        // non-numeric index throws NumberFormatException. The lookbehind rejects a key preceded by
        // a digit, so index 3 does not match inside a record starting "113". Because "." stops at
        // line ends, each match stays within one record line.
        Pattern get = Pattern.compile(padrao);
        Matcher getParam = get.matcher(listaItens);

        // Only the last matching record is kept, although the later String.replace rewrites every
        // identical copy of that text in the file.
        while (getParam.find()) {
            valorAdicional = getParam.group();
        }

        if (valorAdicional.equals("")) {

            // Procura qualquer item da lista, independente do indice
            String padraoLista = "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE +
                            "pszTipoDescAcresc\\" + Utils.D_CERQUILHA +
                            "(.*?)\\" + Utils.D_PIPE +
                            "pszValorDescAcresc\\" + Utils.D_CERQUILHA +
                            "(.*?)\\" + Utils.D_PIPE + "(.*?)";

            Matcher getLista = Pattern.compile(padraoLista).matcher(listaItens);

            String itemLista = "";
            while (getLista.find()) {
                itemLista = getLista.group();
            }

            if (itemLista.equals("")) {
                Utils.erro = -30;
                throw new TelleviaException("Lista nao possui itens.");
            } else{
                Utils.erro = -11;
                throw new TelleviaException("Index passado e inexistente.");
            }

        } else {

            // The pending type comes from the shared Utils.pszTipoDescAcres, which is set before
            // this call; it must hold at least two characters or charAt throws
            // StringIndexOutOfBoundsException.
            String tipo = Utils.pszTipoDescAcres;

            String antigoValor = "pszTipoDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE;
            // In a replaceAll replacement a backslash makes the next character literal, so the
            // escaped separators come out as plain text and the type is written as its first
            // character followed by its second.
            String novoValorAdicional = "pszTipoDescAcresc\\" + Utils.D_CERQUILHA + tipo.charAt(0) + "\\" + tipo.charAt(1) + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + novoValor + Utils.D_PIPE;

            // The regex spans the type and value fields together, so the whole pair is swapped in
            // the copy of the record while price and quantity stay as they were.
            novoValorAdicional = valorAdicional.replaceAll(antigoValor, novoValorAdicional);

            // A record whose current value is not one of the zero spellings already carries a
            // discount or surcharge: the call ends with error -20 and nothing is written.
            String valorAtual = separarValorTag("pszValorDescAcresc", valorAdicional);
            if (!valorZerado(valorAtual)) {
                Utils.erro = -20;
                throw new TelleviaException("Item ja possui desconto/acrescimo.");
            }

            // Price and quantity are read from the record before it is modified; a non-numeric
            // value makes Double.parseDouble throw NumberFormatException.
            String valorUnitario = separarValorTag("pszPrecoUnitario", valorAdicional);
            String qntd = separarValorTag("pszQuantidade", valorAdicional);

            double dValorUnitario = Double.parseDouble(valorUnitario);
            Double valorTotal = dValorUnitario * Double.parseDouble(qntd);

            // The amount may equal the item total but not exceed it: price 2.50 and quantity 3
            // give 7.5, so "7.50" passes and "8.00" ends with -31.
            if (valorTotal < Double.valueOf(novoValor)) {
                Utils.erro = -31;
                throw new TelleviaException("Valor acrescimo maior que o valor do item");
            }

            // The pending type is cleared only after every check passes, so a rejected call leaves
            // it set for a retry.
            Utils.pszTipoDescAcres = "";

            listaItens = listaItens.replace(valorAdicional, novoValorAdicional);

            //deletar arquivo na raiz
            Utils.apagarArquivo("Persistencia.txt", context);

            //gera arquivo na raiz
            Utils.gerarArquivo(listaItens, "Persistencia.txt", context);

        }
    }//end substituirTag

    @Override
    public void substituirTagCancela(String indice, Context context) {

        // Cancels the amount on the indexed item by writing "0.00" into pszValorDescAcresc and
        // leaves the type field untouched; lookup and the -30/-11 split mirror substituirTag.
        String listaItens = Utils.fnLerArquivoTexto("Persistencia.txt", context);

        String cancelar = "(?<!\\d)1" + Integer.valueOf(indice) + "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE +
                "pszTipoDescAcresc\\" + Utils.D_CERQUILHA +
                "(.*?)\\" + Utils.D_PIPE +
                "pszValorDescAcresc\\" + Utils.D_CERQUILHA +
                "(.*?)\\" + Utils.D_PIPE + "(.*?)";

        //Verifica se tem algum item para cancelar

        Pattern p = Pattern.compile(cancelar);
        Matcher m = p.matcher(listaItens);

        String item = "";
        while(m.find()) {
            item = m.group();
        }

        if(item.equals("")){

            // Searches for any item record, regardless of index. So -30 is raised only when the
            // file holds no item at all.
            cancelar = "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszTipoDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "(.*?)";
            p = Pattern.compile(cancelar);
            m = p.matcher(listaItens);

            while(m.find()) {
                item = m.group();
            }

            if(item.equals("")) {
                Utils.erro = -30;
                throw new TelleviaException("Lista nao tem itens vendidos.");
            }
            else {
                Utils.erro = -11;
                throw new TelleviaException("Index inexistente passado como parametro.");
            }
        }

        //Verifica se o item e maior que zero

        String descontoItem = separarValorTag("pszValorDescAcresc", item);

        // An item whose amount is already one of the zero spellings has nothing to cancel, so the
        // call stops with -21 before the file is touched.
        if(valorZerado(descontoItem)) {
            Utils.erro = -21;
            throw new TelleviaException("Item nao possui desconto");
        }

        String valorCancelarAdic = "pszValorDescAcresc\\" + Utils.D_CERQUILHA +
                "(.*?)\\" + Utils.D_PIPE;

        // Only the value field inside the matched record is rewritten; the updated record then
        // replaces every identical copy of the old text in the file.
        String substituir = item.replaceAll(valorCancelarAdic, "pszValorDescAcresc" + Utils.D_CERQUILHA + "0.00" + Utils.D_PIPE);

        listaItens = listaItens.replace(item, substituir);

        //deletar arquivo na raiz
        Utils.apagarArquivo("Persistencia.txt", context);

        //gera arquivo com o valor atualizado

        Utils.gerarArquivo(listaItens, "Persistencia.txt", context);
    }
}
