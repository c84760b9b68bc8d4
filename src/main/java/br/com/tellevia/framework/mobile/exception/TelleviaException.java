package br.com.tellevia.framework.mobile.exception;

/**
 * Exception customizada para os erros gerados pela biblioteca
 */
public class TelleviaException extends RuntimeException {

	private static final long serialVersionUID = -8298607312453817611L;
	int iCodigo;

	public TelleviaException(int iCodigo, String sRetorno){
		super(sRetorno);
		this.iCodigo = iCodigo;
	}

	public TelleviaException(String sRetorno){
		super(sRetorno);
		// The message-only constructor sets the code to 0, so getCode() returns 0 for these
		// errors.
		this.iCodigo = 0;
	}

    public int getCode() {
        return this.iCodigo;
    }

    /**
     * Code and message in one line, as the facade writes them to the log.
     */
    public String toShowLogger() {
        return "Codigo: " + this.iCodigo + " - Mensagem: " + getMessage();
    }
}
