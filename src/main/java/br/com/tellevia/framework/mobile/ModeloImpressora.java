package br.com.tellevia.framework.mobile;

/**
 * Impressoras aceitas por TelleviaMobile.imprimirImagem.
 */
public enum ModeloImpressora {
	DR800, MP4200, Q4
}
