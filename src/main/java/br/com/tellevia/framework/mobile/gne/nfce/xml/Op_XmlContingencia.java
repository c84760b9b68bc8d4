/*
 * Rewrites a stored NFC-e sale XML for contingency issue, builds the QR code supplement from its
 * values and the configuration, and returns and saves the result. It can also pull the number,
 * series and issuer CNPJ out of a send XML, and build a small contingency XML from
 * ElementosXMLContingencia. Every configuration value is read through Utils.pesquisarValor with
 * the Context given to the constructor. Number and series reach the caller by being copied into
 * char arrays the caller supplies. Failures in lerXMlVendaCont and sepraraInfoXML are rethrown as
 * TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMLContingencia;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class Op_XmlContingencia {
	ElementosXMLContingencia gs_cont = new ElementosXMLContingencia();
	ArrayList<String> retEmit = new ArrayList<String>();
	ArrayList<String> retEnderEmit = new ArrayList<String>();
	ArrayList<String> retDest = new ArrayList<String>();
	ArrayList<String> retEnderDest = new ArrayList<String>();
	ArrayList<String> retDet = new ArrayList<String>();
	ArrayList<String> retImp = new ArrayList<String>();
	ArrayList<String> retPag = new ArrayList<String>();
	ArrayList<String> retIde = new ArrayList<String>();
	ArrayList<String> retInfoAdic = new ArrayList<String>();
	ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();

	private Context context;

	/**
	 * Edits the sale XML for offline (contingency) issue and returns it with the QR code
	 * supplement, also writing it to EnvioWS.xml. Copies the resulting nNF and serie into the
	 * caller's nnf and serie arrays. Any failure is rethrown as TelleviaException.
	 */
	public String lerXMlVendaCont(final String arquivo, final char[] nnf, final char[] serie, final String ChaveAcesso) {
		final Namespace padrao = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");
		try {
			final SAXBuilder leitor = new SAXBuilder();
			Document doc;

			try {
				// The file is parsed first from /storage/extSdCard. If that parse throws for any
				// reason, the same name is parsed from the external storage directory, and a
				// failure there goes to the outer catch.
				doc = leitor.build(new File("/storage/extSdCard", arquivo));
			} catch (final Exception e) {
				doc = leitor.build(new File(Environment.getExternalStorageDirectory(), arquivo));
			}

			final Element nfe = doc.getRootElement().getChild("infNFe", padrao);

			final Element ide = nfe.getChild("ide", padrao);
			final String Ttag = "NFe" + ChaveAcesso;

			// define o atributo Id do infNFe
			Attribute atr = null;
			// An existing Id is overwritten and a missing one is added, so the result always
			// carries Id equal to "NFe" + ChaveAcesso.
			if (nfe.hasAttributes()) {
				atr = nfe.getAttribute("Id", Namespace.NO_NAMESPACE);
			}

			if (atr == null) {
				atr = new Attribute("Id", Ttag, Namespace.NO_NAMESPACE);
				nfe.setAttribute(atr);
			} else {
				atr.setValue(Ttag);
			}

			// criando tag de contingencia
			String Data_cont;
			// getOffset returns milliseconds, and integer division truncates toward zero:
			// -10800000 becomes -3, and an offset of -3.5 hours would also become -3.
			int horas = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis());
			horas = horas / (1000 * 60 * 60);

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Date date = new Date(System.currentTimeMillis());
			Data_cont = format.format(date);
			Data_cont = Data_cont.replace(" ", "T");
			// "%+03d" of -3 gives "-03" (of 0 "+00"), so the suffix reads "-03:00"; minutes are always ":00".
			Data_cont = Data_cont + String.format("%+03d", horas) + ":00";

			final Element tpImp = new Element("dhCont", padrao);
			final Element tpEmis = new Element("xJust", padrao);

			// dhCont and xJust are appended after all existing children of ide.
			ide.addContent(tpImp);
			ide.addContent(tpEmis);

			// preenchendo tags de contingencia
			final String ctotal = Utils.pesquisarValor("IDE\\cNF", 1, this.context);
			ide.getChild("cNF", padrao).setText(ctotal);
			tpImp.setText(Data_cont);
			tpEmis.setText(Utils.pesquisarValor("IDE\\xJust", 1, this.context));
			ide.getChild("tpEmis", padrao).setText("9");
			// cDV takes the last character of the access key, so a key ending in 7 gives "7". An
			// empty key makes substring throw.
			ide.getChild("cDV", padrao).setText(ChaveAcesso.substring(ChaveAcesso.length() - 1, ChaveAcesso.length()));

			final String valorConfigurado = Utils.pesquisarValor("IDE\\nNF", 1, this.context);

			// With automatic numbering ("1") the configured number plus one is used. A non-numeric
			// value makes Integer.valueOf throw, which ends in TelleviaException.
			if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, this.context).equals("1")) {
				ide.getChild("nNF", padrao).setText("" + ((Integer.valueOf(valorConfigurado)) + 1));
			} else {
				ide.getChild("nNF", padrao).setText("" + (Integer.valueOf(valorConfigurado)));
			}

			// nNF is read back after the update, so the caller receives the number actually
			// written into the XML.
			final char[] nNF = ide.getChild("nNF", padrao).getText().toCharArray();
			final char[] sinserie = ide.getChild("serie", padrao).getText().toCharArray();

			Utils.fnCharToChar(nNF, nnf);
			Utils.fnCharToChar(sinserie, serie);

			final Element total = nfe.getChild("total", padrao).getChild("ICMSTot", padrao);

			// This serialized, accent-stripped text is the base for the digest value, the dest
			// lookup and the returned XML. Changes made to doc after this point would not reach
			// the output.
			final String data = Utils.retirarAcentuacao(new XMLOutputter().outputString(doc));
			final String VD = Utils.tratarDigValue(data);
			String xcDest = Utils.fnRetornarValorTagXML(data, "dest");
			String cDest = "";
			// cDest stays empty when there is no dest block or it holds none of CNPJ, CPF or
			// idEstrangeiro. An empty cDest selects the parameter strings without the cDest field.
			if ((!xcDest.isEmpty()) || (!xcDest.equals(""))) {
				if (xcDest.contains("CNPJ")) {
					cDest = Utils.fnRetornarValorTagXML(xcDest, "CNPJ");
				} else if (xcDest.contains("CPF")) {
					cDest = Utils.fnRetornarValorTagXML(xcDest, "CPF");
				} else if (xcDest.contains("idEstrangeiro")) {
					cDest = Utils.fnRetornarValorTagXML(xcDest, "idEstrangeiro");
				}
			}

			// The dhEmi text's bytes are read as one number, which the %040x format below prints
			// as hex. For example, bytes 0x41 0x42 give 16706, printed as "4142" left-padded with
			// zeros to 40 digits. The digest value is encoded the same way.
			final BigInteger dhEmi = new BigInteger(ide.getChild("dhEmi", padrao).getText().toString().getBytes());
			final String vNF = total.getChild("vNF", padrao).getText().toString();
			final String vICMS = total.getChild("vICMS", padrao).getText().toString();

			final String IdToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, this.context);
			final String Token = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, this.context);
			final String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
			final String VDHex = String.format("%040x", new BigInteger(VD.getBytes()));
			final String hDhEmi = String.format("%040x", dhEmi);
			String parametros;
			if ((cDest.isEmpty()) || (cDest.equals(""))) {
				parametros = "chNFe=" + ChaveAcesso + "&nVersao=100" + "&tpAmb=" + tpAmb + "&dhEmi=" + hDhEmi
						+ "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + VDHex + "&cIdToken="
						+ IdToken;
			} else {
				parametros = "chNFe=" + ChaveAcesso + "&nVersao=100" + "&tpAmb=" + tpAmb + "&cDest=" + cDest + "&dhEmi="
						+ hDhEmi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + VDHex
						+ "&cIdToken=" + IdToken;
			}

			// Token is appended only to the string that gets hashed. The URL built below has the
			// same fields without Token and carries the hash instead.
			parametros = parametros + Token;

			String certhash = parametros;
			try {
				final MessageDigest MD = MessageDigest.getInstance("SHA-1");
				MD.update(parametros.getBytes());
				final byte[] digest = MD.digest();
				certhash = "";

				// Each digest byte becomes two lowercase hex digits, with single digits padded
				// (0x0a gives "0a"), so the 20 SHA-1 bytes yield 40 characters.
				for (int i = 0; i < digest.length; i++) {
					final int b = digest[i] & 0xff;
					String str = Integer.toHexString(b);
					if (str.length() == 1) {
						str = "0" + str;
					}
					certhash = certhash + str;
				}

			} catch (final NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// criar tag para impressao
			final String UF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, this.context);
			String chaveLink;

			// tpAmb "1" picks the Producao key and "2" the Homologacao key under the issuer's UF.
			if (tpAmb.equals("1")) {
				chaveLink = "URLS\\" + UF + "\\Producao";
			} else if (!tpAmb.equals("2")) {
				chaveLink = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
			} else {
				chaveLink = "URLS\\" + UF + "\\Homologacao";
			}
			// o link de consulta sempre vem da configuracao
			final String xLink = Utils.pesquisarValor(chaveLink, 1, this.context);

			if ((cDest.isEmpty()) || (cDest.equals(""))) {
				parametros = xLink + "?chNFe=" + ChaveAcesso + "&nVersao=100" + "&tpAmb=" + tpAmb + "&dhEmi=" + hDhEmi
						+ "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + VDHex + "&cIdToken="
						+ IdToken;
			} else {
				parametros = xLink + "?chNFe=" + ChaveAcesso + "&nVersao=100" + "&tpAmb=" + tpAmb + "&cDest=" + cDest
						+ "&dhEmi=" + hDhEmi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal="
						+ VDHex + "&cIdToken=" + IdToken;
			}
			parametros = parametros + "&cHashQRCode=" + certhash;
			
			// Every "</NFe>" in data is replaced, which puts infNFeSupl just before the closing
			// NFe tag. The parameters sit in CDATA, so their "&" characters need no escaping.
			String SQRCode = "<infNFeSupl><qrCode><![CDATA[" + parametros + "]]></qrCode></infNFeSupl></NFe>";
			SQRCode = data.replace("</NFe>", SQRCode);

			// The old EnvioWS.xml is removed before the new content is written under the same
			// name.
			Utils.apagarArquivo("EnvioWS.xml", this.context);
			Utils.gerarArquivo(SQRCode, "EnvioWS.xml", this.context);

			return SQRCode;

		} catch (final Exception e) {
			throw new TelleviaException(ExceptionLogFormatter.format(e, new StringBuilder("Erro ao atualizar/inserir tags de contingencia xml de venda: ")));
		}
	}

	/**
	 * Parses a send XML string and copies its ide nNF, ide serie and emit CNPJ into the given
	 * arrays through Utils.fnCharToChar. Everything from the first carriage return onward is
	 * dropped before parsing. A missing element raises an exception, which is rethrown as
	 * TelleviaException.
	 */
	public void sepraraInfoXML(final String xml, final char[] cnpj, final char[] serie, final char[] nNF) {
		final Namespace padrao = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");
		try {
			final SAXBuilder leitor = new SAXBuilder();
			String xmlTratato = xml;

			final int inicio = xmlTratato.indexOf("\r");

			if (inicio != -1) {
				xmlTratato = xmlTratato.substring(0, inicio);
			}

			final Document doc = leitor.build(new StringReader(xmlTratato));
			final Element postDoc = doc.getRootElement();
			final Element infNFe = postDoc.getChild("infNFe", padrao);

			final Element ide = infNFe.getChild("ide", padrao);
			final Element emitente = infNFe.getChild("emit", padrao);
			final Element tempCnpj = emitente.getChild("CNPJ", padrao);
			final char[] sSerie = ide.getChild("serie", padrao).getText().toCharArray();
			final char[] nCNPJ = tempCnpj.getText().toCharArray();
			final char[] cNF = ide.getChild("nNF", padrao).getText().toCharArray();

			Utils.fnCharToChar(cNF, nNF);
			Utils.fnCharToChar(sSerie, serie);
			Utils.fnCharToChar(nCNPJ, cnpj);

		} catch (final Exception e) {
			throw new TelleviaException(ExceptionLogFormatter.format(e,new StringBuilder("Erro ao efetuar a leitura do XML de envio: ")));
		}
	}

	/**
	 * The stored Context is used by every Utils configuration read and file call in this class.
	 */
	public Op_XmlContingencia(final Context context) {
		this.context = context;
	}

	/**
	 * Fills the trimmed nNF and serie into the contingency element set and returns the element
	 * tree they belong to as text. If vinculaXml throws, a fresh ElementosXMLContingencia replaces
	 * the current one, and vinculaXml is not called again.
	 */
	public String gerarXmlContingencia(final String n_nfce, final String serie) {
		final Document doc = new Document();

		try {
			this.gs_cont.vinculaXml();
		} catch (final Exception e) {
			this.gs_cont = new ElementosXMLContingencia();
		}
		this.gs_cont.nNF.setText(n_nfce.trim());
		this.gs_cont.serie.setText(serie.trim());

		Element raiz = this.gs_cont.nNF;
		// The loop climbs from nNF to its topmost ancestor. If that element already roots a
		// document, that document is printed; otherwise it becomes the root of a new one.
		while (raiz.getParentElement() != null) {
			raiz = raiz.getParentElement();
		}
		if (raiz.isRootElement()) {
			return new XMLOutputter().outputString(raiz.getDocument());
		}
		doc.setRootElement(raiz);

		return new XMLOutputter().outputString(doc);
	}
}
