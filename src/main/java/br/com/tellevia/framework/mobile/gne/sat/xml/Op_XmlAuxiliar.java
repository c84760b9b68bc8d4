package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmlmodel.XmlDocument;
import xmlmodel.XmlElement;
import xmlmodel.XmlNamespace;

import xmlinput.XmlParser;

import java.io.File;

public class Op_XmlAuxiliar {
	/**
	 * The six holders are fetched once, at class load, by fixed index. Each cast must match the
	 * object stored at that index.
	 */
	private static CONFIGURACAO o_conf = (CONFIGURACAO) Objetos.getInstance(0);
	private static IDENTIFICACAO_CFE o_iden = (IDENTIFICACAO_CFE) Objetos.getInstance(1);
	private static EMIT o_emit = (EMIT) Objetos.getInstance(2);
	private static PROD o_prod = (PROD) Objetos.getInstance(3);
	private static ISSQN o_issqn = (ISSQN) Objetos.getInstance(4);
	private static Xml_ElementosAux o_aux = (Xml_ElementosAux) Objetos.getInstance(5);

	public static void lerXmlAuxiliar(Context context) {
		XmlElement root;
		XmlParser parser = new XmlParser();
		XmlDocument document;
		try {
			// From API 30 on, the file is read from the app's own external files folder under
			// IT4R. Older versions read it from the root of external storage.
			if (Build.VERSION.SDK_INT >= 30) {
				document = parser.parse(new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "SAT_Framework.xml"));
			} else {
				document = parser.parse(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
			}
		} catch (Exception exception) {
			// fall back to the download cache directory
			try {
				document = parser.parse(new File(Environment.getDownloadCacheDirectory(), "SAT_Framework.xml"));
			} catch (Exception exception2) {
				// When no file can be parsed, every holder keeps its current values.
				return;
			}
		}
		try {
			root = document.getRootElement();
			o_conf.setNumeroSessao((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("numeroSessao") == null ? "" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("numeroSessao")));
			o_conf.setCodigoDeAtivacao((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("codigoDeAtivacao") == null ? "" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("codigoDeAtivacao")));
			o_conf.setMarcaSAT((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("marcaSAT") == null ? "" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("marcaSAT")));
			o_conf.setChaveConsulta((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("chaveConsulta") == null ? "" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("chaveConsulta")));
			o_conf.setCPF((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("CPF") == null ? "" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("CPF")));
			// These fallbacks ("0", "TELLEVIA", "001", "1", "N", "T") are the same values
			// GerarXmlAuxiliar writes into a fresh file. A missing attribute therefore reads as if
			// it had just been generated.
			o_conf.setEnviarXML((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("EnviarXML") == null ? "0" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("EnviarXML")));
			o_conf.setCopiaSeguranca((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("CopiaSeguranca") == null ? "0" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("CopiaSeguranca")));
			o_conf.setLocalArquivos((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("LocalArquivos") == null ? "" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("LocalArquivos")));
			o_conf.setConcentrador((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("Concentrador") == null ? "0" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("Concentrador")));
			// Unlike the other attributes, a missing VersaoDadosEnt is passed on as null rather
			// than replaced by a default.
			o_conf.setVersaoDadosEnt((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("VersaoDadosEnt")));
			o_conf.setImpressora((root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("Impressora") == null ? "TELLEVIA" : root.getChild("CONFIGURACAO", XmlNamespace.DEFAULT).getAttribute("Impressora")));
			o_iden.setCNPJ((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("CNPJ") == null ? "" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("CNPJ")));
			o_iden.setSignAC((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("signAC") == null ? "" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("signAC")));
			o_iden.setNumeroCaixa((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("numeroCaixa") == null ? "001" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("numeroCaixa")));
			o_iden.setnNF((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("nNF") == null ? "" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("nNF")));
			o_iden.setnSerie((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("nSerie") == null ? "" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("nSerie")));
			o_iden.setDataHoraEmissao((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("DataHoraEmissao") == null ? "" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("DataHoraEmissao")));
			o_iden.setvTotalCfe((root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("vTotalCfe") == null ? "" : root.getChild("IDENTIFICACAO_CFE", XmlNamespace.DEFAULT).getAttribute("vTotalCfe")));
			o_emit.setCNPJ((root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("CNPJ") == null ? "" : root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("CNPJ")));
			o_emit.setIE((root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("IE") == null ? "" : root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("IE")));
			o_emit.setIM((root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("IM") == null ? "" : root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("IM")));
			o_emit.setcRegTribISSQN((root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("cRegTribISSQN") == null ? "1" : root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("cRegTribISSQN")));
			o_emit.setIndRatISSQN((root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("indRatISSQN") == null ? "N" : root.getChild("EMIT", XmlNamespace.DEFAULT).getAttribute("indRatISSQN")));
			o_prod.setIndRegra((root.getChild("PROD", XmlNamespace.DEFAULT).getAttribute("indRegra") == null ? "T" : root.getChild("PROD", XmlNamespace.DEFAULT).getAttribute("indRegra")));
			o_prod.setUrlQRCode((root.getChild("PROD", XmlNamespace.DEFAULT).getAttribute("urlQRCode") == null ? "" : root.getChild("PROD", XmlNamespace.DEFAULT).getAttribute("urlQRCode")));
			// ISSQN is nested inside IMPOSTO, not directly under the root like the other sections.
			XmlElement imposto = root.getChild("IMPOSTO", XmlNamespace.DEFAULT);
			XmlElement issqn = imposto.getChild("ISSQN", XmlNamespace.DEFAULT);
			o_issqn.setcNatOp((issqn.getAttribute("cNatOp") != null ? issqn.getAttribute("cNatOp") : ""));
		} catch (Exception exception) {
			// an incomplete file leaves the remaining values unchanged
		}


	}

	/**
	 * Does nothing when the SAT is native. Parsing here only checks that a readable file exists,
	 * and the parsed document is discarded. A default file is written only when both locations
	 * fail to parse.
	 */
	public void GerarXmlAuxiliar(Context context) {
		if (TelleviaMobile.isSatNativo()) return;
		XmlParser parser = new XmlParser(0);
		try {
			if (Build.VERSION.SDK_INT >= 30) {
				parser.parse(new File(String.valueOf(context.getExternalFilesDir(null).getPath() + "//IT4R"), "SAT_Framework.xml"));
			} else {
				parser.parse(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
			}
		} catch (Exception exception) {
			try {
				parser.parse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml"));
			} catch (Exception exception2) {
				o_aux.fnAdicionarTagsXML();
				o_aux.numeroCaixa.setValue("001");
				o_aux.CPFDest.setValue("");
				o_aux.cRegTribISSQN.setValue("1");
				o_aux.indRatISSQN.setValue("N");
				o_aux.indRegra.setValue("T");
				o_aux.EnviarXML.setValue("0");
				o_aux.CopiaSeguranca.setValue("0");
				o_aux.LocalArquivos.setValue("");
				o_aux.Concentrador.setValue("0");
				// The data-entry version is written as the literal "xx.xx".
				o_aux.VersaoDadosEnt.setValue("xx.xx");
				o_aux.Impressora.setValue("TELLEVIA");
				o_aux.urlQRCode.setValue("");
				Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
			}
		}
	}

	/**
	 * Matching is exact and case-sensitive. Any other name returns null, and a null name throws
	 * NullPointerException.
	 */
	public static Tags escolherObj(String classe) {
		Tags obj = null;

		if (classe.equals("CONFIGURACAO"))
			obj = o_conf;
		else if (classe.equals("IDENTIFICACAO_CFE"))
			obj = o_iden;
		else if (classe.equals("EMIT"))
			obj = o_emit;
		else if (classe.equals("PROD"))
			obj = o_prod;
		else if (classe.equals("ISSQN"))
			obj = o_issqn;

		return obj;
	}

	/**
	 * Copies every holder value into the auxiliary XML elements, then writes the file.
	 */
	public static void fnGravarValorXML(Context context) {
		try {
			o_aux.marcaSAT.setValue(o_conf.getMarcaSAT());
			o_aux.numeroSessao.setValue(o_conf.getNumeroSessao());
			o_aux.codigoDeAtivacao.setValue(o_conf.getCodigoDeAtivacao());
			o_aux.chaveConsulta.setValue(o_conf.getChaveConsulta());
			o_aux.CPFDest.setValue(o_conf.getCPF());
			o_aux.EnviarXML.setValue(o_conf.getEnviarXML());
			o_aux.CopiaSeguranca.setValue(o_conf.getCopiaSeguranca());
			o_aux.LocalArquivos.setValue(o_conf.getLocalArquivos());
			o_aux.Concentrador.setValue(o_conf.getConcentrador());
			o_aux.VersaoDadosEnt.setValue(o_conf.getVersaoDadosEnt());
			o_aux.Impressora.setValue(o_conf.getImpressora());
			o_aux.CNPJIden.setValue(o_iden.getCNPJ());
			o_aux.signAC.setValue(o_iden.getSignAC());
			o_aux.numeroCaixa.setValue(o_iden.getNumeroCaixa());
			o_aux.nNF.setValue(o_iden.getnNF());
			o_aux.nSerie.setValue(o_iden.getnSerie());
			o_aux.DataHoraEmissao.setValue(o_iden.getDataHoraEmissao());
			o_aux.vTotalCfe.setValue(o_iden.getvTotalCfe());
			o_aux.CNPJEmit.setValue(o_emit.getCNPJ());
			o_aux.IEEmit.setValue(o_emit.getIE());
			o_aux.IMEmit.setValue(o_emit.getIM());
			o_aux.cRegTribISSQN.setValue(o_emit.getcRegTribISSQN());
			o_aux.indRatISSQN.setValue(o_emit.getIndRatISSQN());
			o_aux.indRegra.setValue(o_prod.getIndRegra());
			o_aux.urlQRCode.setValue(o_prod.getUrlQRCode());
			// Values are set before the tags are added. GerarXmlAuxiliar does the opposite and
			// adds the tags first.
			o_aux.cNatOp.setValue(o_issqn.getcNatOp());

			try {
				o_aux.fnAdicionarTagsXML();
				Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
			} catch (Exception e) {
				// If building or writing the full document fails, the root is emptied and written
				// anyway, so the file is left with no content rather than partial content.
				XmlElement root = o_aux.DARUMAMOBILESAT.getRootElement();
				root.clear();
				Utils.gravarArquivoXml(root, "SAT_Framework.xml", context);
			}
		} catch (Exception e) {
			// A failure while copying values calls verificaArqErro on the file, and the whole
			// method then runs again from the start.
			Utils.verificaArqErro("SAT_Framework.xml", context);
			fnGravarValorXML(context);
		}
	}
}
