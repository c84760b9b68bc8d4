package br.com.tellevia.framework.mobile.exception;

/**
 * Error returned by a SAT device.
 */
public class TelleviaSatException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaSatException(int iCodigo, String sRetorno) {
		super(iCodigo, sRetorno);
	}
}
