package br.com.tellevia.framework.mobile.exception;

/**
 * Error while calling the emission web service.
 */
public class TelleviaWebServiceException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaWebServiceException(String sRetorno) {
		super(sRetorno);
	}
}
