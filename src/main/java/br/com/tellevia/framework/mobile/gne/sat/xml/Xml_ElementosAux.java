package br.com.tellevia.framework.mobile.gne.sat.xml;

import org.jdom2.Element;

public class Xml_ElementosAux {
	// Elementos Auxiliares
	Element DARUMAMOBILESAT;
	Element CONFIGURACAO;
	Element marcaSAT;
	Element numeroSessao;
	Element codigoDeAtivacao;
	Element chaveConsulta;
	Element CPFDest;
	Element EnviarXML;
	Element CopiaSeguranca;
	Element LocalArquivos;
	Element Concentrador;
	Element VersaoDadosEnt;
	Element Impressora;
	
	Element IDENTIFICACAO_CFE;
	/**
	 * CNPJIden and CNPJEmit are both named CNPJ, and CPFDest is named CPF; in the tree, the two
	 * CNPJ elements are told apart only by their parent section.
	 */
	Element CNPJIden;// CNPJ
	Element signAC;
	Element numeroCaixa;
	Element nNF;
	Element nSerie;
	Element DataHoraEmissao;
	Element vTotalCfe;
	Element EMIT;
	Element CNPJEmit; //CNPJ
	Element IEEmit; //IE
	Element IMEmit; //IM
	Element cRegTribISSQN;
	Element indRatISSQN;
	
	Element PROD;
	Element indRegra;
	Element urlQRCode;
	
	Element IMPOSTO;
	Element ISSQN;
	Element cNatOp;
	
	//Inicialização do Element
	public Xml_ElementosAux(){
		
		//CONFIGURAÇÕES MobileSAT
		
		this.DARUMAMOBILESAT = new Element("DARUMAMOBILESAT");
		
		this.CONFIGURACAO = new Element("CONFIGURACAO");
		
		this.marcaSAT 			= new Element("marcaSAT");
		this.numeroSessao 		= new Element("numeroSessao");
		this.codigoDeAtivacao 	= new Element("codigoDeAtivacao");
		this.chaveConsulta 		= new Element("chaveConsulta");
		this.CPFDest 		= new Element("CPF");
		this.EnviarXML 			= new Element("EnviarXML");
		this.CopiaSeguranca 	= new Element("CopiaSeguranca");
		this.LocalArquivos 		= new Element("LocalArquivos");
		this.Concentrador 		= new Element("Concentrador");
		this.VersaoDadosEnt 	= new Element("VersaoDadosEnt");
		this.Impressora 		= new Element("Impressora");
		
		//IDENTIFICACAO CFE
		
		this.IDENTIFICACAO_CFE 	= new Element("IDENTIFICACAO_CFE");
		this.CNPJIden 				= new Element("CNPJ");
		this.signAC 			= new Element("signAC");
		this.numeroCaixa 		= new Element("numeroCaixa");
		this.nNF 				= new Element("nNF");
		this.nSerie 			= new Element("nSerie");
		this.DataHoraEmissao 	= new Element("DataHoraEmissao");
		this.vTotalCfe			= new Element("vTotalCfe");
		
		//IDENTIFICACAO EMITENTE
		
		this.EMIT 		= new Element("EMIT");
		this.CNPJEmit 	= new Element("CNPJ");
		this.IEEmit 	= new Element("IE");
		this.IMEmit		= new Element("IM");
		this.cRegTribISSQN		= new Element("cRegTribISSQN");
		this.indRatISSQN		= new Element("indRatISSQN");

		//IDENTIFICACAO PROD
		
		this.PROD = new Element("PROD");
		
		this.indRegra 		= new Element("indRegra");		
		this.urlQRCode 				= new Element("urlQRCode");	
		
		//IDENTIFICACAO IMPOSTO
		
		this.IMPOSTO = new Element("IMPOSTO");
		
		this.ISSQN 		= new Element("ISSQN");
		this.cNatOp = new Element("cNatOp");
		
	}
	
	
	/**
	 * Links the detached elements into one tree under the root. Each section's children end up in
	 * the order they are added here, which is the order getChildren and serialization report.
	 */
	public void fnAdicionarTagsXML(){	
		// The elements are linked once: JDOM2 refuses an element that already has a parent.
		if (this.CONFIGURACAO.getParent() != null) return;
		//Adiciona a tag CONFIGURACAO e DEPOIS adiciona seus filhos choice
		this.DARUMAMOBILESAT.addContent(this.CONFIGURACAO);
		this.CONFIGURACAO.addContent(marcaSAT);
		this.CONFIGURACAO.addContent(numeroSessao);
		this.CONFIGURACAO.addContent(codigoDeAtivacao);
		this.CONFIGURACAO.addContent(chaveConsulta);
		this.CONFIGURACAO.addContent(CPFDest);
		this.CONFIGURACAO.addContent(EnviarXML);
		this.CONFIGURACAO.addContent(CopiaSeguranca);
		this.CONFIGURACAO.addContent(LocalArquivos);
		this.CONFIGURACAO.addContent(Concentrador);
		this.CONFIGURACAO.addContent(VersaoDadosEnt);
		this.CONFIGURACAO.addContent(Impressora);
		
		//Adiciona a tag destas e depois adiciona os filhos
		this.DARUMAMOBILESAT.addContent(this.IDENTIFICACAO_CFE);
		this.IDENTIFICACAO_CFE.addContent(CNPJIden);
		this.IDENTIFICACAO_CFE.addContent(signAC);
		this.IDENTIFICACAO_CFE.addContent(numeroCaixa);
		this.IDENTIFICACAO_CFE.addContent(nNF);
		this.IDENTIFICACAO_CFE.addContent(nSerie);
		this.IDENTIFICACAO_CFE.addContent(DataHoraEmissao);
		this.IDENTIFICACAO_CFE.addContent(vTotalCfe);
		
		this.DARUMAMOBILESAT.addContent(EMIT);
		this.EMIT.addContent(CNPJEmit);
		this.EMIT.addContent(IEEmit);
		this.EMIT.addContent(IMEmit);
		this.EMIT.addContent(cRegTribISSQN);
		this.EMIT.addContent(indRatISSQN);
		
		this.DARUMAMOBILESAT.addContent(PROD);
		this.PROD.addContent(indRegra);
		this.PROD.addContent(urlQRCode);
		
		this.DARUMAMOBILESAT.addContent(IMPOSTO);
		// ISSQN is the only nested section: cNatOp sits under IMPOSTO/ISSQN, one level deeper than
		// the other tags.
		this.IMPOSTO.addContent(ISSQN);
		this.ISSQN.addContent(cNatOp);
		
	}
	

	
}
