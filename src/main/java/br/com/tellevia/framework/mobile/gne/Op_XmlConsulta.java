/*
 * Builds a Consulta XML element tree for a document query and writes it to XML_Consulta.xml. The
 * ten child elements are fields created with the instance. preencherXmlConsultaNFCe sets their
 * text and maps the configured NT version to a version number. It then hands off to
 * gerarXmlConsulta, which attaches the children in a fixed order, writes the tree through
 * Utils.gravarArquivoXml and returns that call's result. vinculaXML_ReImprimir offers a shorter
 * attach order.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.jdom2.Element;

public class Op_XmlConsulta {
	/**
	 * Root of the query document. The other fields become its children only when a vincula method
	 * attaches them. JDOM refuses to add an element that already has a parent, so an instance's
	 * children can be attached only once.
	 */
	Element Consulta = new Element("Consulta");
	Element ModeloDocumento = new Element ("ModeloDocumento");
	Element Versao = new Element ("Versao");
	Element tpAmb= new Element ("tpAmb");
	Element CnpjEmissor = new Element ("CnpjEmissor");
	Element NumeroInicial = new Element ("NumeroInicial");
	Element NumeroFinal = new Element ("NumeroFinal");
	Element Serie = new Element ("Serie");
	Element ChaveAcesso = new Element ("ChaveAcesso");
	Element DataEmissaoInicial = new Element ("DataEmissaoInicial");
	Element DataEmissaoFinal = new Element ("DataEmissaoFinal");

	public String gerarXmlConsulta(Context context){
		String sStringRetorno;
		try{
			// All ten children are attached before writing. If the write fails, a finished copy is
			// written instead. A failure there becomes a TelleviaException whose message carries the
			// logged cause.
			vinculaXML_RetornaInfo();
			sStringRetorno = Utils.gravarArquivoXml(Consulta, "XML_Consulta.xml", context);
		}catch (Exception e){
			try{
				// The catch covers a failure while attaching as well as while writing. The clone
				// copies whatever children Consulta holds at that moment, and detach leaves it
				// with no parent so it can be written as a root.
				Element Consulta2 = Consulta.clone();
				Consulta2.detach();
				sStringRetorno = Utils.gravarArquivoXml(Consulta2, "XML_Consulta.xml", context);
			}catch(Exception ex){
				throw new TelleviaException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro ao criar xml de consulta: ")));
			}
		}
		return sStringRetorno;
	}

	/**
	 * With bNFe true the order is ModeloDocumento, Versao, tpAmb, CnpjEmissor, Serie, ChaveAcesso.
	 * With false, NumeroInicial and NumeroFinal come before Serie in place of the access key.
	 * gerarXmlConsulta does not call this method.
	 */
	public void vinculaXML_ReImprimir(boolean bNFe){
		Consulta.addContent(ModeloDocumento);
		Consulta.addContent(Versao);
		Consulta.addContent(tpAmb);
		Consulta.addContent(CnpjEmissor);
		if (!bNFe){
			Consulta.addContent(NumeroInicial);
			Consulta.addContent(NumeroFinal);
		}
		Consulta.addContent(Serie);
		if (bNFe){
			Consulta.addContent(ChaveAcesso);
		}
	}


	public void vinculaXML_RetornaInfo(){
		Consulta.addContent(ModeloDocumento);
		Consulta.addContent(Versao);
		Consulta.addContent(tpAmb);
	    Consulta.addContent(CnpjEmissor);
		Consulta.addContent(NumeroInicial);
		Consulta.addContent(NumeroFinal);
		Consulta.addContent(Serie);
		Consulta.addContent(ChaveAcesso);
		Consulta.addContent(DataEmissaoInicial);
		Consulta.addContent(DataEmissaoFinal);
	}

	public String preencherXmlConsultaNFCe(String pszcModeloDocumento,	// 1
										   String pszcNumeroInicial,	// 2
										   String pszcNumeroFinal,		// 3
										   String pszcSerie,			// 4
										   String pszcChaveAcesso, 		// 5
										   String pszcDataEmissaoInicial,// 6
										   String pszcDataEmissaoFinal, // 7
										   String pszcCNPJ,				// 8
										   String pszcAmbienteNFE,		// 9
										   Context context){
		String pszcVersao = "";
		// Values other than the two known codes pass through unchanged, so a stored 4.00 stays
		// 4.00.
		pszcVersao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1,context ); 		// Recupera a versao da NT configurada
		if(pszcVersao.equals("15002")) {
			pszcVersao = "3.10";
		} else if(pszcVersao.equals("400")) {
			pszcVersao = "4.00";
		}

		//Seta valores
		this.ModeloDocumento.setText(pszcModeloDocumento);
		this.Versao.setText(pszcVersao);
		this.tpAmb.setText(pszcAmbienteNFE);
		this.CnpjEmissor.setText(pszcCNPJ);
		this.NumeroInicial.setText(pszcNumeroInicial);
		this.NumeroFinal.setText(pszcNumeroFinal);
		this.Serie.setText(pszcSerie);
		this.ChaveAcesso.setText(pszcChaveAcesso);
		this.DataEmissaoInicial.setText(pszcDataEmissaoInicial);
		this.DataEmissaoFinal.setText(pszcDataEmissaoFinal);

		// Empty strings give empty elements rather than omitted ones, because every child is
		// attached whatever its text.
		return gerarXmlConsulta(context);
	}
}
