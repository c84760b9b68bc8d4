package br.com.brirelor.tectoy;

/**
 * Receives each code read by the scanner.
 */
public interface TecToyScannerCallback {
    void retornarCodigo(String codigo);
}
