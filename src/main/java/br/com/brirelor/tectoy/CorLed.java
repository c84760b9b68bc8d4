package br.com.brirelor.tectoy;

/**
 * Colours of the K2 / K2 Mini status LED.
 */
public enum CorLed {
    AZUL, VERMELHO, VERDE, AMARELO, CIANO, MAGENTA, BRANCO
}
