package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the values of the ISSQN group. Tag names are matched exactly, and any other name throws
 * -99.
 */
class ISSQN extends Tags {
	String pszCNatOp = null;

	public ISSQN() {
	}

	public String getcNatOp() {
		return this.pszCNatOp;
	}

	@Override
	public void inserirTag(String pszTag, String pszValor) {
		if (pszTag.equals("cNatOp")) {
			this.setcNatOp(pszValor);
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <ISSQN>");
		}
	}

	@Override
	public char[] pesquisarTag(String pszTag) {
		if (pszTag.equals("cNatOp")) {
			return this.getcNatOp().toCharArray();
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <ISSQN>");
		}
	}

	public void setcNatOp(String pcNatOp) {
		this.pszCNatOp = pcNatOp;
	}
}
