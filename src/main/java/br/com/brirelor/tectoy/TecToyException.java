package br.com.brirelor.tectoy;

/**
 * Unchecked error of the TecToy facade, carrying the facade's numeric error code.
 */
public class TecToyException extends RuntimeException {
    private final int codigo;

    public TecToyException(int codigo, String mensagem) {
        super(mensagem);
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
