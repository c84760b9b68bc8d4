/*
 * Stores the SAT EMIT group as strings. inserirTag routes each tag name to its setter and
 * pesquisarTag returns the stored value as a char array. Objetos.getInstance(2) gives every caller
 * the same instance, so values inserted by one caller are read by all.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the values of the EMIT group. Tag names are matched exactly, and any other name throws
 * -99.
 */
class EMIT extends Tags {
	/**
	 * Every field starts null until its tag is inserted.
	 */
	String pszCNPJ = null;
	String pszIE = null;
	String pszIM = null;
	String pszCRegTribISSQN = null;
	String pszIndRatISSQN = null;

	public EMIT() {
	}

	public String getCNPJ() {
		return this.pszCNPJ;
	}

	public String getIE() {
		return this.pszIE;
	}

	public String getIM() {
		return this.pszIM;
	}

	public String getcRegTribISSQN() {
		return this.pszCRegTribISSQN;
	}

	public String getIndRatISSQN() {
		return this.pszIndRatISSQN;
	}

	@Override
	public void inserirTag(String pszTag, String pszValor) {
		if (pszTag.equals("CNPJ")) {
			this.setCNPJ(pszValor);
		} else if (pszTag.equals("IE")) {
			this.setIE(pszValor);
		} else if (pszTag.equals("IM")) {
			this.setIM(pszValor);
		} else if (pszTag.equals("cRegTribISSQN")) {
			this.setcRegTribISSQN(pszValor);
		} else if (pszTag.equals("indRatISSQN")) {
			this.setIndRatISSQN(pszValor);
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <EMIT>");
		}
	}

	@Override
	public char[] pesquisarTag(String pszTag) {
		if (pszTag.equals("CNPJ")) {
			return this.getCNPJ().toCharArray();
		} else if (pszTag.equals("IE")) {
			return this.getIE().toCharArray();
		} else if (pszTag.equals("IM")) {
			return this.getIM().toCharArray();
		} else if (pszTag.equals("cRegTribISSQN")) {
			return this.getcRegTribISSQN().toCharArray();
		} else if (pszTag.equals("indRatISSQN")) {
			return this.getIndRatISSQN().toCharArray();
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <EMIT>");
		}
	}

	/**
	 * Setters accept any value, null included, and do no validation.
	 */
	public void setCNPJ(String pCNPJ) {
		this.pszCNPJ = pCNPJ;
	}

	public void setIE(String pIE) {
		this.pszIE = pIE;
	}

	public void setIM(String pIM) {
		this.pszIM = pIM;
	}

	public void setcRegTribISSQN(String pcRegTribISSQN) {
		this.pszCRegTribISSQN = pcRegTribISSQN;
	}

	public void setIndRatISSQN(String pIndRatISSQN) {
		this.pszIndRatISSQN = pIndRatISSQN;
	}
}
