package br.com.tellevia.framework.mobile.exception;

/**
 * Error answered by the printer for a command.
 */
public class TelleviaECFException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaECFException(int iCodigo, String sRetorno) {
		super(iCodigo, sRetorno);
	}
}
