/*
 * Stores the settings of the SAT CONFIGURACAO group as plain strings. inserirTag writes a value
 * and pesquisarTag reads it back as a char array. Objetos.getInstance(0) hands out one shared
 * instance, so a value inserted through it is what every later caller of that code reads. Each tag
 * name maps to one field through its setter and getter. The two dispatch chains must list the same
 * names for a stored tag to be readable.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the values of the CONFIGURACAO group. Tag names are matched exactly, and any other name throws
 * -99.
 */
class CONFIGURACAO extends Tags {
	/**
	 * Every field starts null and stays null until its tag is inserted or its setter is called.
	 */
	String pszMarcaSAT = null;
	String pszNumeroSessao = null;
	String pszCodigoDeAtivacao = null;
	String pszChaveConsulta = null;
	String pszCPF = null;
	String pszEnviarXML = null;
	String pszCopiaSeguranca = null;
	String pszLocalArquivos = null;
	String pszConcentrador = null;
	String pszVersaoDadosEnt = null;
	String pszImpressora = null;

	public CONFIGURACAO() {
	}

	public String getMarcaSAT() {
		return this.pszMarcaSAT;
	}

	public String getNumeroSessao() {
		return this.pszNumeroSessao;
	}

	public String getCodigoDeAtivacao() {
		return this.pszCodigoDeAtivacao;
	}

	public String getChaveConsulta() {
		return this.pszChaveConsulta;
	}

	public String getCPF() {
		return this.pszCPF;
	}

	public String getEnviarXML() {
		return this.pszEnviarXML;
	}

	public String getCopiaSeguranca() {
		return this.pszCopiaSeguranca;
	}

	public String getLocalArquivos() {
		return this.pszLocalArquivos;
	}

	public String getConcentrador() {
		return this.pszConcentrador;
	}

	public String getVersaoDadosEnt() {
		return this.pszVersaoDadosEnt;
	}

	public String getImpressora() {
		return this.pszImpressora;
	}

	@Override
	public void inserirTag(String pszTag, String pszValor) {
		if (pszTag.equals("marcaSAT")) {
			this.setMarcaSAT(pszValor);
		} else if (pszTag.equals("numeroSessao")) {
			this.setNumeroSessao(pszValor);
		} else if (pszTag.equals("codigoDeAtivacao")) {
			this.setCodigoDeAtivacao(pszValor);
		} else if (pszTag.equals("chaveConsulta")) {
			this.setChaveConsulta(pszValor);
		} else if (pszTag.equals("CPF")) {
			this.setCPF(pszValor);
		} else if (pszTag.equals("EnviarXML")) {
			this.setEnviarXML(pszValor);
		} else if (pszTag.equals("CopiaSeguranca")) {
			this.setCopiaSeguranca(pszValor);
		} else if (pszTag.equals("LocalArquivos")) {
			this.setLocalArquivos(pszValor);
		} else if (pszTag.equals("Concentrador")) {
			this.setConcentrador(pszValor);
		} else if (pszTag.equals("VersaoDadosEnt")) {
			this.setVersaoDadosEnt(pszValor);
		} else if (pszTag.equals("Impressora")) {
			this.setImpressora(pszValor);
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <CONFIGURACAO>");
		}
	}

	@Override
	public char[] pesquisarTag(String pszTag) {
		if (pszTag.equals("marcaSAT")) {
			return this.getMarcaSAT().toCharArray();
		} else if (pszTag.equals("numeroSessao")) {
			return this.getNumeroSessao().toCharArray();
		} else if (pszTag.equals("codigoDeAtivacao")) {
			return this.getCodigoDeAtivacao().toCharArray();
		} else if (pszTag.equals("chaveConsulta")) {
			return this.getChaveConsulta().toCharArray();
		} else if (pszTag.equals("CPF")) {
			return this.getCPF().toCharArray();
		} else if (pszTag.equals("EnviarXML")) {
			return this.getEnviarXML().toCharArray();
		} else if (pszTag.equals("CopiaSeguranca")) {
			return this.getCopiaSeguranca().toCharArray();
		} else if (pszTag.equals("LocalArquivos")) {
			return this.getLocalArquivos().toCharArray();
		} else if (pszTag.equals("Concentrador")) {
			return this.getConcentrador().toCharArray();
		} else if (pszTag.equals("VersaoDadosEnt")) {
			return this.getVersaoDadosEnt().toCharArray();
		} else if (pszTag.equals("Impressora")) {
			return this.getImpressora().toCharArray();
		} else {
			throw new TelleviaException(-99, "Tag nao encontrada em <CONFIGURACAO>");
		}
	}

	/**
	 * Setters write the fields directly, so a value set here is what pesquisarTag returns under
	 * the matching tag name, for example setMarcaSAT for "marcaSAT".
	 */
	public void setMarcaSAT(String pMarcaSAT) {
		this.pszMarcaSAT = pMarcaSAT;
	}

	public void setNumeroSessao(String pNumeroSessao) {
		this.pszNumeroSessao = pNumeroSessao;
	}

	public void setCodigoDeAtivacao(String pCodigoDeAtivacao) {
		this.pszCodigoDeAtivacao = pCodigoDeAtivacao;
	}

	public void setChaveConsulta(String pChaveConsulta) {
		this.pszChaveConsulta = pChaveConsulta;
	}

	public void setCPF(String pCPF) {
		this.pszCPF = pCPF;
	}

	public void setEnviarXML(String pEnviarXML) {
		this.pszEnviarXML = pEnviarXML;
	}

	public void setCopiaSeguranca(String pCopiaSeguranca) {
		this.pszCopiaSeguranca = pCopiaSeguranca;
	}

	public void setLocalArquivos(String pLocalArquivos) {
		this.pszLocalArquivos = pLocalArquivos;
	}

	public void setConcentrador(String pConcentrador) {
		this.pszConcentrador = pConcentrador;
	}

	public void setVersaoDadosEnt(String pVersaoDadosEnt) {
		this.pszVersaoDadosEnt = pVersaoDadosEnt;
	}

	public void setImpressora(String pImpressora) {
		this.pszImpressora = pImpressora;
	}
}
