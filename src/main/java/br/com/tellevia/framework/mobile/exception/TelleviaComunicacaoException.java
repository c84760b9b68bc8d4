package br.com.tellevia.framework.mobile.exception;

/**
 * Error on a printer link (Bluetooth, socket, USB, serial).
 */
public class TelleviaComunicacaoException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaComunicacaoException(String sRetorno) {
		super(sRetorno);
	}
}
