package br.com.tellevia.framework.mobile.exception;

/**
 * Error on a printer link (Bluetooth, socket, USB, serial). Its code is -1, the failure code the
 * facade returns when a write fails.
 */
public class TelleviaComunicacaoException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaComunicacaoException(String sRetorno) {
		super(-1, sRetorno);
	}
}
