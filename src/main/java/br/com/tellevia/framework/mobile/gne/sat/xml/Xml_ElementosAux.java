package br.com.tellevia.framework.mobile.gne.sat.xml;

import xmldoc.XmlElement;

/**
 * Builds the empty DARUMAMOBILESAT settings tree. The constructor only creates the elements, and
 * fnAdicionarTagsXML links them into the tree.
 */
public class Xml_ElementosAux {
	// Elementos Auxiliares
	XmlElement DARUMAMOBILESAT;
	XmlElement CONFIGURACAO;
	XmlElement marcaSAT;
	XmlElement numeroSessao;
	XmlElement codigoDeAtivacao;
	XmlElement chaveConsulta;
	XmlElement CPFDest;
	XmlElement EnviarXML;
	XmlElement CopiaSeguranca;
	XmlElement LocalArquivos;
	XmlElement Concentrador;
	XmlElement VersaoDadosEnt;
	XmlElement Impressora;
	
	XmlElement IDENTIFICACAO_CFE;
	XmlElement CNPJIden;// CNPJ
	XmlElement signAC;
	XmlElement numeroCaixa;
	XmlElement nNF;
	XmlElement nSerie;
	XmlElement DataHoraEmissao;
	XmlElement vTotalCfe;
	XmlElement EMIT;
	XmlElement CNPJEmit; //CNPJ
	XmlElement IEEmit; //IE
	XmlElement IMEmit; //IM
	XmlElement cRegTribISSQN;
	XmlElement indRatISSQN;
	
	XmlElement PROD;
	XmlElement indRegra;
	XmlElement urlQRCode;
	
	XmlElement IMPOSTO;
	XmlElement ISSQN;
	XmlElement cNatOp;
	
	//Inicialização do XmlElement
	public Xml_ElementosAux(){
		
		//CONFIGURAÇÕES MobileSAT
		
		this.DARUMAMOBILESAT = new XmlElement("DARUMAMOBILESAT");
		
		this.CONFIGURACAO = new XmlElement("CONFIGURACAO");
		
		this.marcaSAT 			= new XmlElement("marcaSAT");
		this.numeroSessao 		= new XmlElement("numeroSessao");
		this.codigoDeAtivacao 	= new XmlElement("codigoDeAtivacao");
		this.chaveConsulta 		= new XmlElement("chaveConsulta");
		// The field name differs from the tag name: CPFDest is written as "CPF".
		this.CPFDest 		= new XmlElement("CPF");
		this.EnviarXML 			= new XmlElement("EnviarXML");
		this.CopiaSeguranca 	= new XmlElement("CopiaSeguranca");
		this.LocalArquivos 		= new XmlElement("LocalArquivos");
		this.Concentrador 		= new XmlElement("Concentrador");
		this.VersaoDadosEnt 	= new XmlElement("VersaoDadosEnt");
		this.Impressora 		= new XmlElement("Impressora");
		
		//IDENTIFICACAO CFE
		
		this.IDENTIFICACAO_CFE 	= new XmlElement("IDENTIFICACAO_CFE");
		// CNPJIden and CNPJEmit are separate elements that share the tag "CNPJ". They are told
		// apart only by their parents, IDENTIFICACAO_CFE and EMIT.
		this.CNPJIden 				= new XmlElement("CNPJ");
		this.signAC 			= new XmlElement("signAC");
		this.numeroCaixa 		= new XmlElement("numeroCaixa");
		this.nNF 				= new XmlElement("nNF");
		this.nSerie 			= new XmlElement("nSerie");
		this.DataHoraEmissao 	= new XmlElement("DataHoraEmissao");
		this.vTotalCfe			= new XmlElement("vTotalCfe");
		
		//IDENTIFICACAO EMITENTE
		
		this.EMIT 		= new XmlElement("EMIT");
		this.CNPJEmit 	= new XmlElement("CNPJ");
		this.IEEmit 	= new XmlElement("IE");
		this.IMEmit		= new XmlElement("IM");
		this.cRegTribISSQN		= new XmlElement("cRegTribISSQN");
		this.indRatISSQN		= new XmlElement("indRatISSQN");

		//IDENTIFICACAO PROD
		
		this.PROD = new XmlElement("PROD");
		
		this.indRegra 		= new XmlElement("indRegra");		
		this.urlQRCode 				= new XmlElement("urlQRCode");	
		
		//IDENTIFICACAO IMPOSTO
		
		this.IMPOSTO = new XmlElement("IMPOSTO");
		
		this.ISSQN 		= new XmlElement("ISSQN");
		this.cNatOp = new XmlElement("cNatOp");
		
	}
	
	
	public void fnAdicionarTagsXML(){	
		//Adiciona a tag CONFIGURACAO e DEPOIS adiciona seus filhos choice
		this.DARUMAMOBILESAT.children.add(this.CONFIGURACAO);
		this.CONFIGURACAO.children.add(marcaSAT);
		this.CONFIGURACAO.children.add(numeroSessao);
		this.CONFIGURACAO.children.add(codigoDeAtivacao);
		this.CONFIGURACAO.children.add(chaveConsulta);
		this.CONFIGURACAO.children.add(CPFDest);
		this.CONFIGURACAO.children.add(EnviarXML);
		this.CONFIGURACAO.children.add(CopiaSeguranca);
		this.CONFIGURACAO.children.add(LocalArquivos);
		this.CONFIGURACAO.children.add(Concentrador);
		this.CONFIGURACAO.children.add(VersaoDadosEnt);
		this.CONFIGURACAO.children.add(Impressora);
		
		//Adiciona a tag destas e depois adiciona os filhos
		this.DARUMAMOBILESAT.children.add(this.IDENTIFICACAO_CFE);
		this.IDENTIFICACAO_CFE.children.add(CNPJIden);
		this.IDENTIFICACAO_CFE.children.add(signAC);
		this.IDENTIFICACAO_CFE.children.add(numeroCaixa);
		this.IDENTIFICACAO_CFE.children.add(nNF);
		this.IDENTIFICACAO_CFE.children.add(nSerie);
		this.IDENTIFICACAO_CFE.children.add(DataHoraEmissao);
		this.IDENTIFICACAO_CFE.children.add(vTotalCfe);
		
		this.DARUMAMOBILESAT.children.add(EMIT);
		this.EMIT.children.add(CNPJEmit);
		this.EMIT.children.add(IEEmit);
		this.EMIT.children.add(IMEmit);
		this.EMIT.children.add(cRegTribISSQN);
		this.EMIT.children.add(indRatISSQN);
		
		this.DARUMAMOBILESAT.children.add(PROD);
		this.PROD.children.add(indRegra);
		this.PROD.children.add(urlQRCode);
		
		this.DARUMAMOBILESAT.children.add(IMPOSTO);
		this.IMPOSTO.children.add(ISSQN);
		// cNatOp is nested one level deeper than the other leaves, under IMPOSTO then ISSQN.
		this.ISSQN.children.add(cNatOp);
		
	}
	

	
}
