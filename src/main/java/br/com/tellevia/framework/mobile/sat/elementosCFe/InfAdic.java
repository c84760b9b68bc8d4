/*
 * Holds free-text additional information for the coupon, accepted only when it has at most 5000
 * characters.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;

/**
 * Contem informações adicionais ao cupom fiscal
 */
public class InfAdic {
    @Element(required = false)
    String infCpl;

    public InfAdic(String fnCompInfAdic) throws TelleviaCheckedException {

        //Validar parametros de entrada
        validaParametros(fnCompInfAdic);
        // Assigned only after validation passes; an empty string is accepted and stored as-is.
        this.infCpl = fnCompInfAdic;
    }

    private void validaParametros (String fnCompInfAdic) throws TelleviaCheckedException{
        // A string of exactly 5000 characters passes. A null argument fails here on length()
        // before the -99 check is reached.
        if (fnCompInfAdic.length() > 5000) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (InfAdic).");
        }
    }
}
