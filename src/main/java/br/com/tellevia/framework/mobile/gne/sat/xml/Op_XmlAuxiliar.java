/*
 * Keeps the SAT settings file SAT_Framework.xml in step with six shared objects taken from
 * Objetos.getInstance at indexes 0 to 5. lerXmlAuxiliar parses the file and copies each section's
 * values into the CONFIGURACAO, IDENTIFICACAO_CFE, EMIT, PROD and ISSQN objects. fnGravarValorXML
 * copies those same objects into the element tree held by o_aux and writes it back to the file.
 * GerarXmlAuxiliar writes a default file only when no readable one exists. escolherObj lets other
 * code reach the shared objects by section name, so values read, edited and written all pass
 * through one set of instances.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

import java.io.File;

public class Op_XmlAuxiliar {
	/**
	 * The six fields are static and hold the same instances for every caller, so a value read by
	 * lerXmlAuxiliar is the one fnGravarValorXML later writes unless something changes it in
	 * between.
	 */
	private static CONFIGURACAO o_conf = (CONFIGURACAO) Objetos.getInstance(0);
	private static IDENTIFICACAO_CFE o_iden = (IDENTIFICACAO_CFE) Objetos.getInstance(1);
	private static EMIT o_emit = (EMIT) Objetos.getInstance(2);
	private static PROD o_prod = (PROD) Objetos.getInstance(3);
	private static ISSQN o_issqn = (ISSQN) Objetos.getInstance(4);
	private static Xml_ElementosAux o_aux = (Xml_ElementosAux) Objetos.getInstance(5);

	/**
	 * Returns without touching any object when neither file location can be parsed, so callers
	 * keep whatever values the objects already held.
	 */
	public static void lerXmlAuxiliar(Context context) {
		Element root;
		SAXBuilder parser = new SAXBuilder();
		Document document;
		try {
			// From API 30 the file is looked for under an IT4R folder in the app's own external
			// files directory; older versions look in the root of external storage.
			if (Build.VERSION.SDK_INT >= 30) {
				document = parser.build(new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "SAT_Framework.xml"));
			} else {
				document = parser.build(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
			}
		} catch (Exception exception) {
			// fall back to the public Downloads folder
			try {
				document = parser.build(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml"));
			} catch (Exception exception2) {
				return;
			}
		}
		try {
			// Sections are read in a fixed order: CONFIGURACAO, IDENTIFICACAO_CFE, EMIT, PROD,
			// then IMPOSTO/ISSQN. getChild returns null for a missing section, so the next
			// getChildText throws and every value after that point stays as it was.
			root = document.getRootElement();
			// The fallback applies only when the child element is absent; an element that is
			// present but empty, such as <numeroSessao/>, yields "" through getChildText.
			o_conf.setNumeroSessao((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("numeroSessao") == null ? "" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("numeroSessao")));
			o_conf.setCodigoDeAtivacao((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("codigoDeAtivacao") == null ? "" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("codigoDeAtivacao")));
			o_conf.setMarcaSAT((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("marcaSAT") == null ? "" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("marcaSAT")));
			o_conf.setChaveConsulta((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("chaveConsulta") == null ? "" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("chaveConsulta")));
			o_conf.setCPF((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CPF") == null ? "" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CPF")));
			// These fallbacks ("0", "TELLEVIA", "001", "1", "N", "T") are the same values
			// GerarXmlAuxiliar writes into a fresh file. A missing attribute therefore reads as if
			// it had just been generated.
			o_conf.setEnviarXML((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("EnviarXML") == null ? "0" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("EnviarXML")));
			o_conf.setCopiaSeguranca((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CopiaSeguranca") == null ? "0" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CopiaSeguranca")));
			o_conf.setLocalArquivos((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("LocalArquivos") == null ? "" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("LocalArquivos")));
			o_conf.setConcentrador((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Concentrador") == null ? "0" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Concentrador")));
			// VersaoDadosEnt has no fallback, so an absent element stores null here instead of a
			// default string.
			o_conf.setVersaoDadosEnt((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("VersaoDadosEnt")));
			o_conf.setImpressora((root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Impressora") == null ? "TELLEVIA" : root.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Impressora")));
			o_iden.setCNPJ((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("CNPJ") == null ? "" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("CNPJ")));
			o_iden.setSignAC((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("signAC") == null ? "" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("signAC")));
			// An empty <numeroCaixa/> gives "" rather than "001", because the default replaces
			// only a null result.
			o_iden.setNumeroCaixa((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("numeroCaixa") == null ? "001" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("numeroCaixa")));
			o_iden.setnNF((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nNF") == null ? "" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nNF")));
			o_iden.setnSerie((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nSerie") == null ? "" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nSerie")));
			o_iden.setDataHoraEmissao((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("DataHoraEmissao") == null ? "" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("DataHoraEmissao")));
			o_iden.setvTotalCfe((root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("vTotalCfe") == null ? "" : root.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("vTotalCfe")));
			o_emit.setCNPJ((root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("CNPJ") == null ? "" : root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("CNPJ")));
			o_emit.setIE((root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IE") == null ? "" : root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IE")));
			o_emit.setIM((root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IM") == null ? "" : root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IM")));
			o_emit.setcRegTribISSQN((root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("cRegTribISSQN") == null ? "1" : root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("cRegTribISSQN")));
			o_emit.setIndRatISSQN((root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("indRatISSQN") == null ? "N" : root.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("indRatISSQN")));
			o_prod.setIndRegra((root.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("indRegra") == null ? "T" : root.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("indRegra")));
			o_prod.setUrlQRCode((root.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("urlQRCode") == null ? "" : root.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("urlQRCode")));
			// ISSQN sits one level down, inside IMPOSTO, unlike the other sections, which are
			// direct children of the root.
			Element imposto = root.getChild("IMPOSTO", Namespace.NO_NAMESPACE);
			Element issqn = imposto.getChild("ISSQN", Namespace.NO_NAMESPACE);
			o_issqn.setcNatOp((issqn.getChildText("cNatOp") != null ? issqn.getChildText("cNatOp") : ""));
		} catch (Exception exception) {
			// an incomplete file leaves the remaining values unchanged
		}


	}

	/**
	 * Instance method, unlike the others, and does nothing when TelleviaMobile.isSatNativo() is
	 * true.
	 */
	public void GerarXmlAuxiliar(Context context) {
		if (TelleviaMobile.isSatNativo()) return;
		SAXBuilder parser = new SAXBuilder();
		// The parse result is discarded; the builds only test whether a readable file exists at
		// the same locations lerXmlAuxiliar uses.
		try {
			if (Build.VERSION.SDK_INT >= 30) {
				parser.build(new File(String.valueOf(context.getExternalFilesDir(null).getPath() + "//IT4R"), "SAT_Framework.xml"));
			} else {
				parser.build(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
			}
		} catch (Exception exception) {
			try {
				// A file found here leaves everything unchanged, even when the primary location
				// failed.
				parser.build(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml"));
			} catch (Exception exception2) {
				// Only when both locations fail is a default tree built and written. Fields not
				// set below, such as marcaSAT or signAC, keep whatever text o_aux already holds.
				o_aux.fnAdicionarTagsXML();
				o_aux.numeroCaixa.setText("001");
				o_aux.CPFDest.setText("");
				o_aux.cRegTribISSQN.setText("1");
				o_aux.indRatISSQN.setText("N");
				o_aux.indRegra.setText("T");
				o_aux.EnviarXML.setText("0");
				o_aux.CopiaSeguranca.setText("0");
				o_aux.LocalArquivos.setText("");
				o_aux.Concentrador.setText("0");
				// The default data-entry version is the literal placeholder "xx.xx".
				o_aux.VersaoDadosEnt.setText("xx.xx");
				o_aux.Impressora.setText("TELLEVIA");
				o_aux.urlQRCode.setText("");
				Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
			}
		}
	}

	/**
	 * Matching is exact and case-sensitive; any other name, including "IMPOSTO", returns null, and
	 * a null argument throws on equals.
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
	 * Copies every value from the shared objects into o_aux and writes the file, so lerXmlAuxiliar
	 * or other setters should have filled the objects first; otherwise whatever the objects hold
	 * at that moment is written.
	 */
	public static void fnGravarValorXML(Context context) {
		try {
			o_aux.marcaSAT.setText(o_conf.getMarcaSAT());
			o_aux.numeroSessao.setText(o_conf.getNumeroSessao());
			o_aux.codigoDeAtivacao.setText(o_conf.getCodigoDeAtivacao());
			o_aux.chaveConsulta.setText(o_conf.getChaveConsulta());
			o_aux.CPFDest.setText(o_conf.getCPF());
			o_aux.EnviarXML.setText(o_conf.getEnviarXML());
			o_aux.CopiaSeguranca.setText(o_conf.getCopiaSeguranca());
			o_aux.LocalArquivos.setText(o_conf.getLocalArquivos());
			o_aux.Concentrador.setText(o_conf.getConcentrador());
			o_aux.VersaoDadosEnt.setText(o_conf.getVersaoDadosEnt());
			o_aux.Impressora.setText(o_conf.getImpressora());
			o_aux.CNPJIden.setText(o_iden.getCNPJ());
			o_aux.signAC.setText(o_iden.getSignAC());
			o_aux.numeroCaixa.setText(o_iden.getNumeroCaixa());
			o_aux.nNF.setText(o_iden.getnNF());
			o_aux.nSerie.setText(o_iden.getnSerie());
			o_aux.DataHoraEmissao.setText(o_iden.getDataHoraEmissao());
			o_aux.vTotalCfe.setText(o_iden.getvTotalCfe());
			o_aux.CNPJEmit.setText(o_emit.getCNPJ());
			o_aux.IEEmit.setText(o_emit.getIE());
			o_aux.IMEmit.setText(o_emit.getIM());
			o_aux.cRegTribISSQN.setText(o_emit.getcRegTribISSQN());
			o_aux.indRatISSQN.setText(o_emit.getIndRatISSQN());
			o_aux.indRegra.setText(o_prod.getIndRegra());
			o_aux.urlQRCode.setText(o_prod.getUrlQRCode());
			o_aux.cNatOp.setText(o_issqn.getcNatOp());

			// Values are set before fnAdicionarTagsXML runs here, the reverse of the order used in
			// GerarXmlAuxiliar.
			try {
				o_aux.fnAdicionarTagsXML();
				Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
			} catch (Exception e) {
				// If building or writing the tree fails, every child of the root is removed and
				// the bare root is written, so the file loses all settings rather than keeping a
				// partial tree.
				Element root = o_aux.DARUMAMOBILESAT;
				root.removeContent();
				Utils.gravarArquivoXml(root, "SAT_Framework.xml", context);
			}
		} catch (Exception e) {
			// A failure while copying values calls verificaArqErro on the file, and the whole
			// method then runs again from the start, once; a second failure is rethrown.
			Utils.regravarUmaVez("SAT_Framework.xml", e, () -> fnGravarValorXML(context), context);
		}
	}
}
