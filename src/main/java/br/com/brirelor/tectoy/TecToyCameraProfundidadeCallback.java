package br.com.brirelor.tectoy;

/**
 * Receives the distance (cm) measured at the centre of each depth frame.
 */
public interface TecToyCameraProfundidadeCallback {
    void retornarDistancia(int distanciaCm);
}
