package br.com.tellevia.framework.mobile.exception;

/**
 * Error of the camera barcode scanner.
 */
public class TelleviaScanException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaScanException(String sRetorno) {
		super(sRetorno);
	}
}
