/*
 * Keeps the identification values of a CFe as strings in the shared instance that
 * Objetos.getInstance(1) returns. inserirTag routes a tag name to its setter and pesquisarTag
 * returns the matching field as a char array. A tag is therefore readable only after it has been
 * inserted.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the values of the IDENTIFICACAO_CFE group. Tag names are matched exactly, and any other name throws
 * -99.
 */
class IDENTIFICACAO_CFE extends Tags {
	/**
	 * Every field starts null, and nothing here fills a default, so a field stays null until its
	 * tag is inserted.
	 */
	String pszCNPJ = null;
	String pszSignAC = null;
	String pszNumeroCaixa = null;
	String pszNNF = null;
	String pszNSerie = null;
	String pszDataHoraEmissao = null;
	String pszVTotalCfe = null;

	public IDENTIFICACAO_CFE() {
	}

	public String getCNPJ() {
		return this.pszCNPJ;
	}

	public String getSignAC() {
		return this.pszSignAC;
	}

	public String getNumeroCaixa() {
		return this.pszNumeroCaixa;
	}

	public String getnNF() {
		return this.pszNNF;
	}

	public String getnSerie() {
		return this.pszNSerie;
	}

	public String getDataHoraEmissao() {
		return this.pszDataHoraEmissao;
	}

	public String getvTotalCfe() {
		return this.pszVTotalCfe;
	}

	@Override
	public void inserirTag(String pszTag, String pszValor) {
		if (pszTag.equals("CNPJ")) {
			this.setCNPJ(pszValor);
		} else if (pszTag.equals("signAC")) {
			this.setSignAC(pszValor);
		} else if (pszTag.equals("numeroCaixa")) {
			this.setNumeroCaixa(pszValor);
		} else if (pszTag.equals("nNF")) {
			this.setnNF(pszValor);
		} else if (pszTag.equals("nSerie")) {
			this.setnSerie(pszValor);
		} else if (pszTag.equals("DataHoraEmissao")) {
			this.setDataHoraEmissao(pszValor);
		} else if (pszTag.equals("vTotalCfe")) {
			this.setvTotalCfe(pszValor);
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <IDENTIFICACAO_CFE>");
		}
	}

	@Override
	public char[] pesquisarTag(String pszTag) {
		if (pszTag.equals("CNPJ")) {
			return this.getCNPJ().toCharArray();
		} else if (pszTag.equals("signAC")) {
			return this.getSignAC().toCharArray();
		} else if (pszTag.equals("numeroCaixa")) {
			return this.getNumeroCaixa().toCharArray();
		} else if (pszTag.equals("nNF")) {
			return this.getnNF().toCharArray();
		} else if (pszTag.equals("nSerie")) {
			return this.getnSerie().toCharArray();
		} else if (pszTag.equals("DataHoraEmissao")) {
			return this.getDataHoraEmissao().toCharArray();
		} else if (pszTag.equals("vTotalCfe")) {
			return this.getvTotalCfe().toCharArray();
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <IDENTIFICACAO_CFE>");
		}
	}

	public void setCNPJ(String pCNPJ) {
		this.pszCNPJ = pCNPJ;
	}

	public void setSignAC(String pSignAC) {
		this.pszSignAC = pSignAC;
	}

	public void setNumeroCaixa(String pNumeroCaixa) {
		this.pszNumeroCaixa = pNumeroCaixa;
	}

	public void setnNF(String pnNF) {
		this.pszNNF = pnNF;
	}

	public void setnSerie(String pnSerie) {
		this.pszNSerie = pnSerie;
	}

	public void setDataHoraEmissao(String pDataHoraEmissao) {
		this.pszDataHoraEmissao = pDataHoraEmissao;
	}

	public void setvTotalCfe(String pvTotalCfe) {
		this.pszVTotalCfe = pvTotalCfe;
	}
}
