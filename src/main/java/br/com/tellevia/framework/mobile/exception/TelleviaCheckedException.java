package br.com.tellevia.framework.mobile.exception;

/**
 * Checked error of the library: callers must declare or handle it. Carries a return code.
 */
public class TelleviaCheckedException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int iCodigo;

	public TelleviaCheckedException(int iCodigo, String sRetorno) {
		super(sRetorno);
		this.iCodigo = iCodigo;
	}

	public int getCode() {
		return this.iCodigo;
	}
}
