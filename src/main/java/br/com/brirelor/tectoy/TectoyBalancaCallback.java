package br.com.brirelor.tectoy;

import java.util.Map;

/**
 * Receives a scale reading: keys "peso" and "estabilizado".
 */
public interface TectoyBalancaCallback {
    void retornaPeso(Map<String, String> peso);
}
