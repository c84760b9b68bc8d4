package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;

import xml.XmlElement;

public class Op_XmlConsulta {
	XmlElement Consulta = new XmlElement("Consulta");
	XmlElement ModeloDocumento = new XmlElement ("ModeloDocumento");
	XmlElement Versao = new XmlElement ("Versao");
	XmlElement tpAmb= new XmlElement ("tpAmb");
	XmlElement CnpjEmissor = new XmlElement ("CnpjEmissor");
	XmlElement NumeroInicial = new XmlElement ("NumeroInicial");
	XmlElement NumeroFinal = new XmlElement ("NumeroFinal");
	XmlElement Serie = new XmlElement ("Serie");
	XmlElement ChaveAcesso = new XmlElement ("ChaveAcesso");
	XmlElement DataEmissaoInicial = new XmlElement ("DataEmissaoInicial");
	XmlElement DataEmissaoFinal = new XmlElement ("DataEmissaoFinal");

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
				XmlElement Consulta2 = Consulta.copy();
				Consulta2.finish();
				sStringRetorno = Utils.gravarArquivoXml(Consulta2, "XML_Consulta.xml", context);
			}catch(Exception ex){
				throw new TelleviaException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro ao criar xml de consulta: ")));
			}
		}
		return sStringRetorno;
	}

	/**
	 * For NF-e the order is ModeloDocumento, Versao, tpAmb, CnpjEmissor, Serie, ChaveAcesso.
	 * Otherwise NumeroInicial and NumeroFinal come before Serie, and ChaveAcesso is left out.
	 */
	public void vinculaXML_ReImprimir(boolean bNFe){
		Consulta.children.add(ModeloDocumento);
		Consulta.children.add(Versao);
		Consulta.children.add(tpAmb);
		Consulta.children.add(CnpjEmissor);
		if (!bNFe){
			Consulta.children.add(NumeroInicial);
			Consulta.children.add(NumeroFinal);
		}
		Consulta.children.add(Serie);
		if (bNFe){
			Consulta.children.add(ChaveAcesso);
		}
	}


	public void vinculaXML_RetornaInfo(){
		Consulta.children.add(ModeloDocumento);
		Consulta.children.add(Versao);
		Consulta.children.add(tpAmb);
	    Consulta.children.add(CnpjEmissor);
		Consulta.children.add(NumeroInicial);
		Consulta.children.add(NumeroFinal);
		Consulta.children.add(Serie);
		Consulta.children.add(ChaveAcesso);
		Consulta.children.add(DataEmissaoInicial);
		Consulta.children.add(DataEmissaoFinal);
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
		// The stored codes 15002 and 400 become versions 3.10 and 4.00. Any other stored value is
		// written unchanged.
		pszcVersao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1,context ); 		// Recupera a versao da NT configurada
		if(pszcVersao.equals("15002")) {
			pszcVersao = "3.10";
		} else if(pszcVersao.equals("400")) {
			pszcVersao = "4.00";
		}

		//Seta valores
		this.ModeloDocumento.setValue(pszcModeloDocumento);
		this.Versao.setValue(pszcVersao);
		this.tpAmb.setValue(pszcAmbienteNFE);
		this.CnpjEmissor.setValue(pszcCNPJ);
		this.NumeroInicial.setValue(pszcNumeroInicial);
		this.NumeroFinal.setValue(pszcNumeroFinal);
		this.Serie.setValue(pszcSerie);
		this.ChaveAcesso.setValue(pszcChaveAcesso);
		this.DataEmissaoInicial.setValue(pszcDataEmissaoInicial);
		this.DataEmissaoFinal.setValue(pszcDataEmissaoFinal);

		// All ten values are set even when empty, because gerarXmlConsulta attaches every element.
		return gerarXmlConsulta(context);
	}
}
