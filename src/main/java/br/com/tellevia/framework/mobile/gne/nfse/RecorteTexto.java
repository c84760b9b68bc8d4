package br.com.tellevia.framework.mobile.gne.nfse;

/**
 * Appends the part [inicio, fim) of a text and a separator to the caller's builder; nested calls
 * turn a date yyyyMMdd into dd/MM/yyyy.
 */
public final class RecorteTexto {

    private RecorteTexto() {
    }

    public static StringBuilder anexar(String texto, int inicio, int fim, StringBuilder destino, Object separador) {
        return destino.append(texto, inicio, fim).append(separador);
    }
}
