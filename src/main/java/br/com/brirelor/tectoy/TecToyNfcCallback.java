/*
 * Callback that receives an NFC read's identifier and value as strings.
 */
package br.com.brirelor.tectoy;

public interface TecToyNfcCallback {
    void retornarId(String id);
    void retornarValor(String valor);
}
