/*
 * Adjusts sold item records in Persistencia.txt while the sale is in status "2". substituirTag
 * lowers the quantity of the item keyed "1" plus the tag, keeping it above zero.
 * substituirTagCancela drops a whole line by its position in the file. Both rebuild the file by
 * deleting and regenerating it.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Item extends Processos {

    @Override
    public void verificaMaquina(Context contexto) {
        try {
            // A failed check is rethrown with the original message appended; unlike the sibling
            // classes, Utils.erro is not set here.
            Utils.verificarMaquinStatus("2", 1, contexto);
        } catch (TelleviaException e) {
            throw new TelleviaException("CFe nao em estado de venda." + e.getMessage());
        }
    }

    @Override
    public void substituirTag(String tag, String valor, Context context) {

        // The tag is used as written, without numeric normalization. The span runs from the record
        // key to the end of the description field, so pszQuantidade must sit before
        // pszDescricaoItem to be read from it.
        String cor = "(?<!\\d)1" + tag + "\\" + Utils.D_ASTERISCO + "(.*?)pszDescricaoItem\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE;

        String listaItens = "";
        String item = "";

        Double valorSolicitado, quantidadeVendida, novoQuantidade;

        final Matcher itens;
        final Pattern itensp;

        listaItens = Utils.fnLerArquivoTexto("Persistencia.txt", context);

        itensp = Pattern.compile(cor);
        itens = itensp.matcher(listaItens);

        // When several lines share the key, the last one is used.
        while (itens.find()) {
            item = itens.group();
        }

        String valorAtual = separarValorTag("pszQuantidade", item);

        quantidadeVendida = Double.valueOf(valorAtual);
        valorSolicitado = Double.valueOf(valor);

        // A partial cancel must leave something: with 5 sold, cancelling 2 writes 3.0, while
        // cancelling 5 or more throws and writes nothing.
        if (valorSolicitado >= quantidadeVendida) {
            throw new TelleviaException("Quantidade a ser cancelada deve ser menor que a quantia vendida.");
        }

        novoQuantidade = quantidadeVendida - valorSolicitado;

        // The new quantity is written in Double.toString form, such as "3.0". The stored text
        // is matched exactly as it was read.
        String novoItem = item.replace("pszQuantidade" + Utils.D_CERQUILHA + valorAtual,
                "pszQuantidade" + Utils.D_CERQUILHA + novoQuantidade);

        listaItens = listaItens.replace(item, novoItem);

        //deletar arquivo na raiz
        Utils.apagarArquivo("Persistencia.txt", context);

        //gera arquivo na raiz

        Utils.gerarArquivo(listaItens, "Persistencia.txt", context);

    }

    @Override
    public void substituirTagCancela(String tag, Context context) {

        // The tag here is a zero-based position in the line list built by lerPersistenciaPorLinha,
        // not a record key; an out-of-range position makes remove throw IndexOutOfBoundsException.
        int indice = Integer.parseInt(tag);

        ArrayList<String> listaItens = new ArrayList<String>();

        lerPersistenciaPorLinha(listaItens, context);

        // An empty list skips remove; if the removed line is blank, the file is not rewritten, so
        // the removal has no effect.
        if (listaItens.isEmpty() || listaItens.remove(indice).trim().isEmpty()) {

        } else {
            String aux = "";
            String itens = "";

            // Each remaining line is rejoined with a bare "\n" ending.
            for (int x = 0; x < listaItens.size(); x++) {
                aux = listaItens.get(x);
                aux += "\n";
                itens += aux;
            }

            //deletar arquivo na raiz
            Utils.apagarArquivo("Persistencia.txt", context);

            //grava arquivo na raiz

            Utils.gerarArquivo(itens, "Persistencia.txt", context);
        }
        listaItens.clear();
    }
}
