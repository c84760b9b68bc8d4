/*
 * Wraps one two-digit CST for a COFINS group; the validating constructor throws code -99 for any
 * other form, while the boolean constructor and completaXml leave CST as empty text rather than
 * null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;

public class Cofinssn {
    
    @Element(required = false)
	private String CST;
    
	public Cofinssn() {
	
	}

	public Cofinssn(String CST) throws TelleviaCheckedException {
		
		validaParametros(CST);
		
		this.CST = CST;
	}
	
	   public Cofinssn(boolean defaultConstructor) {
	        
	        this.CST = "";
	    }
	
	private void validaParametros(String CST) throws TelleviaCheckedException{
		if (!CST.matches("\\d{2}"))
			throw new TelleviaCheckedException( -99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
	}
	public void completaXml() {

	       if(this.CST == null) this.CST = "";
	    }

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}

}
