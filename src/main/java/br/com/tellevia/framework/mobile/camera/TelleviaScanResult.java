package br.com.tellevia.framework.mobile.camera;

/**
 * Resultado de uma leitura: o texto do codigo de barras e o nome do seu formato (BarcodeFormat).
 * Entregue no Message.obj do handler passado a lerCodigoDeBarrasAssincrono.
 */
public class TelleviaScanResult {

	private final String codigoDeBarras;
	private final String formato;

	public TelleviaScanResult(String codigoDeBarras, String formato) {
		this.codigoDeBarras = codigoDeBarras;
		this.formato = formato;
	}

	public String getCodigoDeBarras() {
		return codigoDeBarras;
	}

	public String getFormato() {
		return formato;
	}
}
