package br.com.tellevia.framework.mobile;

/**
 * Recebe o retorno do SAT (venda ou cancelamento) assim que o equipamento responde, antes da
 * impressao do extrato. Registrado com TelleviaMobile.setSatCallback.
 */
public interface SatCallback {

	void XmlRetorno(String xmlRetorno);
}
