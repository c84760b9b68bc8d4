package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMLContingencia;

import d1.a_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import i1.d_2;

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
		final s_2 padrao = s_2.a("", "http://www.portalfiscal.inf.br/nfe");
		try {
			final b_2 leitor = new b_2(0);
			k_2 doc;

			try {
				// Any failure reading from the external SD card falls back to the default external
				// storage directory.
				doc = leitor.a(new File("/storage/extSdCard", arquivo));
			} catch (final Exception e) {
				doc = leitor.a(new File(Environment.getExternalStorageDirectory(), arquivo));
			}

			final l_2 nfe = doc.c().a("infNFe", padrao);

			final l_2 ide = nfe.a("ide", padrao);
			final String Ttag = "NFe" + ChaveAcesso;

			// define o atributo Id do infNFe
			a_2 atr = null;
			// Reuse an existing Id attribute so infNFe never ends up with two.
			if (nfe.f != null) {
				final d1.b_2 lista = nfe.f();
				final int posicao = lista.a("Id", s_2.d);
				if (posicao >= 0) {
					atr = lista.a[posicao];
				}
			}

			if (atr == null) {
				atr = new a_2("Id", Ttag, s_2.d);
				nfe.f().a(atr);
			} else {
				atr.b(Ttag);
			}

			// criando tag de contingencia
			String Data_cont;
			int horas = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis());
			// Integer division keeps whole hours only; -10800000 ms gives -3, and minutes of a
			// half-hour zone are dropped.
			horas = horas / (1000 * 60 * 60);

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Date date = new Date(System.currentTimeMillis());
			Data_cont = format.format(date);
			Data_cont = Data_cont.replace(" ", "T");
			// "%03d" of -3 gives "-03", so the suffix reads "-03:00"; minutes are always ":00".
			Data_cont = Data_cont + String.format("%03d", horas) + ":00";

			final l_2 tpImp = new l_2("dhCont", padrao);
			final l_2 tpEmis = new l_2("xJust", padrao);

			// dhCont and xJust are appended after the existing ide children.
			ide.g.add(tpImp);
			ide.g.add(tpEmis);

			// preenchendo tags de contingencia
			final String ctotal = Utils.pesquisarValor("IDE\\cNF", 1, this.context);
			ide.a("cNF", padrao).e(ctotal);
			tpImp.e(Data_cont);
			tpEmis.e(Utils.pesquisarValor("IDE\\xJust", 1, this.context));
			ide.a("tpEmis", padrao).e("9");
			// cDV is the last character of the access key.
			ide.a("cDV", padrao).e(ChaveAcesso.substring(ChaveAcesso.length() - 1, ChaveAcesso.length()));

			final String valorConfigurado = Utils.pesquisarValor("IDE\\nNF", 1, this.context);

			// With automatic numbering ("1") the configured number plus one is used. A non-numeric
			// value makes Integer.valueOf throw, which ends in TelleviaException.
			if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, this.context).equals("1")) {
				ide.a("nNF", padrao).e("" + ((Integer.valueOf(valorConfigurado)) + 1));
			} else {
				ide.a("nNF", padrao).e("" + (Integer.valueOf(valorConfigurado)));
			}

			final char[] nNF = ide.a("nNF", padrao).m().toCharArray();
			final char[] sinserie = ide.a("serie", padrao).m().toCharArray();

			Utils.fnCharToChar(nNF, nnf);
			Utils.fnCharToChar(sinserie, serie);

			final l_2 total = nfe.a("total", padrao).a("ICMSTot", padrao);

			// Serialized after every edit above, so the digest value reflects them; later tag
			// changes would not reach the QR code.
			final String data = Utils.retirarAcentuacao(new d_2().a(doc));
			final String VD = Utils.tratarDigValue(data);
			String xcDest = Utils.fnRetornarValorTagXML(data, "dest");
			String cDest = "";
			if ((!xcDest.isEmpty()) || (!xcDest.equals(""))) {
				if (xcDest.contains("CNPJ")) {
					cDest = Utils.fnRetornarValorTagXML(xcDest, "CNPJ");
				} else if (xcDest.contains("CPF")) {
					cDest = Utils.fnRetornarValorTagXML(xcDest, "CPF");
				} else if (xcDest.contains("idEstrangeiro")) {
					cDest = Utils.fnRetornarValorTagXML(xcDest, "idEstrangeiro");
				}
			}

			// The text bytes are read as one big-endian number; ASCII keeps the top bit clear, so
			// it stays positive.
			final BigInteger dhEmi = new BigInteger(ide.a("dhEmi", padrao).m().toString().getBytes());
			final String vNF = total.a("vNF", padrao).m().toString();
			final String vICMS = total.a("vICMS", padrao).m().toString();

			final String IdToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, this.context);
			final String Token = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, this.context);
			final String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
			final String VDHex = String.format("%040x", new BigInteger(VD.getBytes()));
			// Hex of the text bytes, left-padded with zeros to at least 40 digits; "AB" becomes 38
			// zeros then "4142".
			final String hDhEmi = String.format("%040x", dhEmi);
			String parametros;
			// cDest is sent only when dest has a CNPJ, CPF or idEstrangeiro.
			if ((cDest.isEmpty()) || (cDest.equals(""))) {
				parametros = "chNFe=" + ChaveAcesso + "&nVersao=100" + "&tpAmb=" + tpAmb + "&dhEmi=" + hDhEmi
						+ "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + VDHex + "&cIdToken="
						+ IdToken;
			} else {
				parametros = "chNFe=" + ChaveAcesso + "&nVersao=100" + "&tpAmb=" + tpAmb + "&cDest=" + cDest + "&dhEmi="
						+ hDhEmi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + VDHex
						+ "&cIdToken=" + IdToken;
			}

			// The token is concatenated with no separator and only enters the hash input, not the
			// printed link.
			parametros = parametros + Token;

			String certhash = parametros;
			try {
				final MessageDigest MD = MessageDigest.getInstance("SHA-1");
				MD.update(parametros.getBytes());
				final byte[] digest = MD.digest();
				certhash = "";

				// Lowercase hex, two digits per byte, 40 characters for SHA-1.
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

			// tpAmb "1" selects the production URL key and "2" the homologation key for the
			// issuer's UF.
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
			// The hash goes last, computed over the same fields plus the token.
			parametros = parametros + "&cHashQRCode=" + certhash;
			
			String SQRCode = "<infNFeSupl><qrCode><![CDATA[" + parametros + "]]></qrCode></infNFeSupl></NFe>";
			// Every "</NFe>" is replaced, and the supplement re-adds the closing tag after
			// infNFeSupl.
			SQRCode = data.replace("</NFe>", SQRCode);

			// Delete first so the file holds only this document.
			Utils.apagarArquivo("EnvioWS.xml", this.context);
			Utils.gerarArquivo(SQRCode, "EnvioWS.xml", this.context);

			return SQRCode;

		} catch (final Exception e) {
			throw new TelleviaException(ExceptionLogFormatter.a(e, new StringBuilder("Erro ao atualizar/inserir tags de contingencia xml de venda: ")));
		}
	}

	/**
	 * Copies nNF, serie and the issuer CNPJ from the XML into the caller's arrays.
	 */
	public void sepraraInfoXML(final String xml, final char[] cnpj, final char[] serie, final char[] nNF) {
		final s_2 padrao = s_2.a("", "http://www.portalfiscal.inf.br/nfe");
		try {
			final b_2 leitor = new b_2(0);
			String xmlTratato = xml;

			// Everything from the first carriage return on is dropped before parsing.
			final int inicio = xmlTratato.indexOf("\r");

			if (inicio != -1) {
				xmlTratato = xmlTratato.substring(0, inicio);
			}

			final k_2 doc = leitor.a(new StringReader(xmlTratato));
			final l_2 postDoc = doc.c();
			final l_2 infNFe = postDoc.a("infNFe", padrao);

			final l_2 ide = infNFe.a("ide", padrao);
			final l_2 emitente = infNFe.a("emit", padrao);
			final l_2 tempCnpj = emitente.a("CNPJ", padrao);
			final char[] sSerie = ide.a("serie", padrao).m().toCharArray();
			final char[] nCNPJ = tempCnpj.m().toCharArray();
			final char[] cNF = ide.a("nNF", padrao).m().toCharArray();

			Utils.fnCharToChar(cNF, nNF);
			Utils.fnCharToChar(sSerie, serie);
			Utils.fnCharToChar(nCNPJ, cnpj);

		} catch (final Exception e) {
			throw new TelleviaException(ExceptionLogFormatter.a(e,new StringBuilder("Erro ao efetuar a leitura do XML de envio: ")));
		}
	}

	public Op_XmlContingencia(final Context context) {
		this.context = context;
	}

	/**
	 * If binding fails, a fresh element set replaces gs_cont before nNF and serie are set from
	 * trimmed values.
	 */
	public String gerarXmlContingencia(final String n_nfce, final String serie) {
		final k_2 doc = new k_2();

		try {
			this.gs_cont.vinculaXml();
		} catch (final Exception e) {
			this.gs_cont = new ElementosXMLContingencia();
		}
		this.gs_cont.nNF.e(n_nfce.trim());
		this.gs_cont.serie.e(serie.trim());

		return new d_2().a(doc);
	}
}
