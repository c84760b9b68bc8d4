/*
 * Holds the two PROD section values, indRegra and urlQRCode, behind the Tags
 * inserirTag/pesquisarTag interface. inserirTag checks and stores a value, pesquisarTag returns
 * the stored text as a char array, and any other tag name raises TelleviaException -99.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class PROD extends Tags {
	String pszIndRegra = null;
	String pszUrlQRCode = null;

	public PROD() {
	}

	public String getIndRegra() {
		return this.pszIndRegra;
	}

	public String getUrlQRCode() {
		return this.pszUrlQRCode;
	}

	@Override
	public void inserirTag(String pszTag, String pszValor) {
		// The length is taken before the tag is matched, so a null value throws
		// NullPointerException even for an unknown tag. indRegra accepts at most one character,
		// and empty text passes.
		int nTamanhoString = pszValor.length();

		if (pszTag.equals("indRegra")) {	
			if (nTamanhoString > 1) throw new TelleviaException(-99, "Tag indRegra com valor invalido"); 
			this.setIndRegra(pszValor);
		} else if (pszTag.equals("urlQRCode")) {
			this.setUrlQRCode(pszValor);
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <PROD>");
		}
	}

	@Override
	public char[] pesquisarTag(String pszTag) {

		if (pszTag.equals("indRegra")) {
			// A field never set through inserirTag or its setter is null, so toCharArray throws
			// NullPointerException.
			return this.getIndRegra().toCharArray();
		} else if (pszTag.equals("urlQRCode")) {
			return this.getUrlQRCode().toCharArray();
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <PROD>");
		}
	}

	/**
	 * @param pIndRegra
	 *            the indRegra to set
	 */
	public void setIndRegra(String pIndRegra) {
		this.pszIndRegra = pIndRegra;
	}

	/**
	 * @param pUrlQRCode
	 *            the urlQRCode to set
	 */
	public void setUrlQRCode(String pUrlQRCode) {
		this.pszUrlQRCode = pUrlQRCode;
	}
}
