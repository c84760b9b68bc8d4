package br.com.brirelor.tectoy;

/**
 * Receives the answer of the facial-recognition service.
 */
public interface TecToyReconhecimentoFacialCallback {
    void retoroSucesso(String nome, String id);

    void retoroErro(String mensagem);
}
