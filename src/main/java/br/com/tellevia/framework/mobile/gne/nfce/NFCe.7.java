package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.CancelOffLineCallFormatter;
import br.com.tellevia.framework.mobile.ChainedArgJoiner;
import br.com.tellevia.framework.mobile.MessageConcatenator;
import br.com.tellevia.framework.mobile.gne.ConcatStringBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.CancelSatMessageBuilder;
import br.com.tellevia.framework.mobile.CancelCallPrefixBuilder;
import br.com.tellevia.framework.mobile.ConfigCallMessageBuilder;

import d1.l_2;
import d1.s_2;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NFCe extends Utils
{
	private Context context;

	private String[] fnTratarPISOutr(String[] dados, String[] prod)
	{
		// Slot 0 copies dados[0], 1 holds CST, 2-5 hold base/rate or quantity/aliquot, and 6 holds
		// the value. Tags of the unused mode are still emitted with empty values, so all 7 slots
		// are always filled.
		String retorno[] = new String[7];

		retorno[0] = dados[0];
		double pis = 0, vPISAux = 0;
		double vPIS = 0;

		retorno[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", dados);

		if (!fnTaVazio(procurarTagPersistencia("pszpPIS", dados)))
		{
			String stringAux = procurarTagPersistencia("pszpPIS", dados);
			pis = Double.valueOf(stringAux) ;

			// An explicit pszvBC wins. Otherwise the base comes from the product's price,
			// quantity, vOutr and vDesc. Each of these must hold a number, since an empty string
			// makes Double.valueOf throw NumberFormatException.
			if (!fnTaVazio(procurarTagPersistencia("pszvBC", dados)))
			{
				stringAux = procurarTagPersistencia("pszvBC", dados);
				vPISAux = Double.valueOf(stringAux);
			}
			else
			{
				vPISAux = ItemTotalCalculator.a(Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", prod)),
						Double.valueOf(procurarTagPersistencia("pszQuantidade", prod)),
						Double.valueOf(procurarTagPersistencia("pszvOutr", prod)),
						Double.valueOf(procurarTagPersistencia("pszvDesc", prod)));
				vPISAux = arredondarTruncar(vPISAux, 2, context);
			}

			// A rate of 1 or more is read as a percentage, and below 1 as a fraction. For example,
			// 1.65 on a base of 200.00 gives 3.30, and so does 0.0165.
			if(pis >= 1)
			{
				vPIS = arredondarTruncar((pis/100) * vPISAux,2, context);
				retorno[2] = DecimalTagFormatter.a(vPISAux,this,"%.2f",ConcatStringBuilder.a("PISvBC",D_CERQUILHA));
				retorno[3] = DecimalTagFormatter.a(pis,this,"%.4f",ConcatStringBuilder.a("PISpPIS",D_CERQUILHA));
				retorno[4] = MessageConcatenator.a("PISqBCProd",D_CERQUILHA,"");
				retorno[5] = MessageConcatenator.a("PISvAliqProd",D_CERQUILHA,"");
			}
			else
			{
				vPIS = arredondarTruncar(pis * vPISAux,2, context);
				retorno[2] = DecimalTagFormatter.a(vPISAux,this,"%.2f",ConcatStringBuilder.a("PISvBC",D_CERQUILHA));
				retorno[3] = DecimalTagFormatter.a(pis,this,"%.4f",ConcatStringBuilder.a("PISpPIS",D_CERQUILHA));
				retorno[4] = MessageConcatenator.a("PISqBCProd",D_CERQUILHA,"");
				retorno[5] = MessageConcatenator.a("PISvAliqProd",D_CERQUILHA,"");
			}
		}
		else
		{
			// Without a rate, the value is quantity times pszvAliqProd. For example, 3 × 0.1234 =
			// 0.3702, reduced to two decimals by arredondarTruncar.
			vPIS = Double.valueOf(procurarTagPersistencia("pszQuantidade", prod)) * Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados));
			vPIS = arredondarTruncar(vPIS,2, context);

			retorno[2] = MessageConcatenator.a("PISvBC",D_CERQUILHA,"");
			retorno[3] = MessageConcatenator.a("PISpPIS",D_CERQUILHA,"");
			retorno[4] = MessageConcatenator.a("PISqBCProd",D_CERQUILHA,procurarTagPersistencia("pszQuantidade", prod));
			retorno[5] = MessageConcatenator.a("PISvAliqProd",D_CERQUILHA,procurarTagPersistencia("pszvAliqProd", dados));
		}

		retorno[6] = DecimalTagFormatter.a(vPIS,this,"%.2f",ConcatStringBuilder.a("PISvPIS",D_CERQUILHA));

		return retorno;
	}

	private String[] fnTratarPISQtde(String[] dados, String[] prod)
	{
		// Always the quantity mode, with 5 slots and no base or rate tags.
		String retorno[] = new String[5];

		double vPIS = Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados)) * Double.valueOf(procurarTagPersistencia("pszQuantidade", prod));
		vPIS = arredondarTruncar(vPIS, 2, context);

		retorno[0] = dados[0];
		retorno[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", dados);
		retorno[2] = MessageConcatenator.a("PISqBCProd",D_CERQUILHA,procurarTagPersistencia("pszQuantidade", prod));
		retorno[3] = MessageConcatenator.a("PISvAliqProd",D_CERQUILHA,procurarTagPersistencia("pszvAliqProd", dados));
		retorno[4] = DecimalTagFormatter.a(vPIS,this,"%.2f",ConcatStringBuilder.a("PISvPIS",D_CERQUILHA));

		return retorno;
	}

	private String[] fnTratarPISST(String[] dados, String[] prod)
	{

		String retorno[] = new String[6];
		double pis = 0;
		double vPISST = 0;

		double qtdItensICMS = Double.valueOf(procurarTagPersistencia("pszQuantidade", prod));

		retorno[0] = dados[0];

		if (!fnTaVazio(procurarTagPersistencia("pszpPIS", dados)))
		{
			String stringAux = procurarTagPersistencia("pszpPIS", dados);
			pis = Double.valueOf(stringAux);

			double vIPIAux = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", prod));
			double vPISSTAux = Double.valueOf(procurarTagPersistencia("pszvDesc", prod));
			double vBCST = ItemTotalCalculator.a(vIPIAux,
					qtdItensICMS,
					Double.valueOf(procurarTagPersistencia("pszvOutr", prod)),
					vPISSTAux);
			vBCST = arredondarTruncar(vBCST, 2, context);

			// Same rate rule as fnTratarPISOutr: 1 or more is a percentage, below 1 a fraction.
			if(pis >= 1)
			{
				vPISST = arredondarTruncar((pis/100) * vBCST,2, context);

				retorno[1] = DecimalTagFormatter.a(vBCST,this,"%.2f",new StringBuilder("PISSTvBC").append(D_CERQUILHA));
				retorno[2] = DecimalTagFormatter.a(pis,this,"%.2f",ConcatStringBuilder.a("PISSTpPIS",D_CERQUILHA));
				retorno[3] = MessageConcatenator.a("PISSTqBCProd",D_CERQUILHA,"");
				retorno[4] = MessageConcatenator.a("PISSTvAliqProd",D_CERQUILHA,"");
			}
			else
			{
				vPISST = arredondarTruncar((vBCST * pis),2, context);
				retorno[1] = DecimalTagFormatter.a(vBCST,this,"%.2f",new StringBuilder("PISSTvBC").append(D_CERQUILHA));
				retorno[2] = DecimalTagFormatter.a(pis,this,"%.2f",ConcatStringBuilder.a("PISSTpPIS",D_CERQUILHA));
				retorno[3] = MessageConcatenator.a("PISSTqBCProd",D_CERQUILHA,"");
				retorno[4] = MessageConcatenator.a("PISSTvAliqProd",D_CERQUILHA,"");
			}
		}
		else
		{
			vPISST = qtdItensICMS * Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados));
			vPISST = arredondarTruncar(vPISST, 2, context);

			retorno[1] = CancelSatMessageBuilder.a(new StringBuilder("PISSTvBC"),D_CERQUILHA,"");
			retorno[2] = MessageConcatenator.a("PISSTpPIS",D_CERQUILHA,"");
			// In this mode quantity and aliquot are reformatted with four decimals instead of
			// copying the stored text.
			retorno[3] = DecimalTagFormatter.a(qtdItensICMS,this,"%.4f",ConcatStringBuilder.a("PISSTqBCProd",D_CERQUILHA));
			retorno[4] = DecimalTagFormatter.a(Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados)),this,"%.4f",ConcatStringBuilder.a(
					"PISSTvAliqProd",D_CERQUILHA));
		}

		retorno[5] = DecimalTagFormatter.a(vPISST,this,"%.2f",new StringBuilder("PISSTvPIS").append(D_CERQUILHA));

		return retorno;
	}

	private String[] fnTratarTagLeiImposto(String ncm)
	{
		String[] returno = new String[7];
		// Column names come from ColunasArquivo split on ';'. The lookups below expect columns
		// named ALIQNAC, ALIQIMP, ALIQEST and ALIQMUN.
		HashMap<String, String> retornoNcm = retInfoNcm(ncm, fnTratarTabelaNCM(), pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, context).split(";"));
		String vTriFed = retornoNcm.get("ALIQNAC");
		String vTriFedImp = retornoNcm.get("ALIQIMP");
		String vTriEst = retornoNcm.get("ALIQEST");
		String vTriMun = retornoNcm.get("ALIQMUN");

		// Values that fnTaVazio reports as blank are replaced by "", so every tag is still
		// emitted.
		vTriFed = (fnTaVazio(vTriFed)) ? "" : vTriFed ;
		vTriFedImp = (fnTaVazio(vTriFedImp)) ? "" : vTriFedImp ;
		vTriEst = (fnTaVazio(vTriEst)) ? "" : vTriEst ;
		vTriMun = (fnTaVazio(vTriMun)) ? "" : vTriMun ;

		returno[0] = CancelSatMessageBuilder.a(new StringBuilder("pszNCM"),D_CERQUILHA,ncm);
		returno[1] = MessageConcatenator.a("pszEx",D_CERQUILHA,"");
		returno[2] = MessageConcatenator.a("pszTipo",D_CERQUILHA,"0");
		returno[3] = MessageConcatenator.a("pszNacionalFed",D_CERQUILHA,vTriFed);
		returno[4] = MessageConcatenator.a("pszImportadoFed",D_CERQUILHA,vTriFedImp);
		returno[5] = MessageConcatenator.a("pszEstadual",D_CERQUILHA,vTriEst);
		returno[6] = MessageConcatenator.a("pszMun",D_CERQUILHA,vTriMun);

		return returno;
	}

	/**
	 * Atualiza um XML de acordo com tags direcionadas falhando com erro senão conseguir
	 * @param xml arquivo com o XML a atualizar
	 * @param tagsValores tags:hierarquia valor Tags inválidas são ignoradas
	 * @return xml atualizado
	 * @throws TelleviaException - Erro ao atualizar Tags no XML
	 */
	public String atualizarXML(String xml, String tagsValores)
	{
		i1.d_2 serializador = new i1.d_2();
		f1.b_2 parser = new f1.b_2(0);
		s_2 grupoDeclaracaoXMLDS = null;
		d1.k_2 documentoXML = null;
		l_2 noPai = null,noAtual = null;
		String xmlConvertido = "";
		try
		{
			xmlConvertido = fnLerArquivoTexto(xml,context);//le arquivo txt
			documentoXML = parser.a(new StringReader(xmlConvertido));

			noAtual = documentoXML.c();
			grupoDeclaracaoXMLDS = noAtual.d;
			noAtual = noAtual.a("NFe",grupoDeclaracaoXMLDS);
			noPai = noAtual.a("infNFe",grupoDeclaracaoXMLDS);

			// Entries are "path=value" separated by ';', so a value cannot contain ';' but may
			// contain '='. Only the first '=' splits the entry. Paths are resolved below infNFe.
			// Only depths 2 to 4 are applied, and other depths are skipped silently.
			String []vetorFiltro = tagsValores.split(";");
			for(int i = 0; i < vetorFiltro.length; i++) {

				// An entry without '=' makes substring throw, which surfaces as
				// TelleviaException(-1).
				int indiceIgual = vetorFiltro[i].indexOf("=");

				HashMap<String, String> dadosTags = identificaTags(vetorFiltro[i].substring(0,indiceIgual));

				indiceIgual++;
				if (dadosTags.size() == 4) {

					l_2 noTag = noPai.a(dadosTags.get("0"), grupoDeclaracaoXMLDS);
					noTag = noTag.a(dadosTags.get("1"), grupoDeclaracaoXMLDS);
					noTag = noTag.a(dadosTags.get("2"), grupoDeclaracaoXMLDS);
					noTag = noTag.a(dadosTags.get("3"), grupoDeclaracaoXMLDS);

					noTag.e(vetorFiltro[i].substring(indiceIgual));

				} else if (dadosTags.size() == 3) {

					l_2 noTag = noPai.a(dadosTags.get("0"), grupoDeclaracaoXMLDS);
					noTag = noTag.a(dadosTags.get("1"), grupoDeclaracaoXMLDS);
					noTag = noTag.a(dadosTags.get("2"), grupoDeclaracaoXMLDS);

					noTag.e(vetorFiltro[i].substring(indiceIgual));

				} else if (dadosTags.size() == 2) {

					l_2 noTag = noPai.a(dadosTags.get("0"), grupoDeclaracaoXMLDS);
					noTag = noTag.a(dadosTags.get("1"), grupoDeclaracaoXMLDS);

					noTag.e(vetorFiltro[i].substring(indiceIgual));
				}
			}

			/*
			 * Remove o protocolo e deixa somente a NFe.
			 */
			noAtual = documentoXML.c();
			grupoDeclaracaoXMLDS = noAtual.d;
			noPai = noAtual.a("NFe",grupoDeclaracaoXMLDS);

			//Remove o segundo filho da tag NFe
			l_2 e = (l_2) noPai.g().get(1);
			e.e();

			// protNFe is looked up on the root, so the input is expected to wrap NFe and protNFe
			// in nfeProc.
			e = noAtual.a("protNFe",grupoDeclaracaoXMLDS);
			//Remove a informação do protocolo
			e.e();

			xmlConvertido = serializador.a(documentoXML);

			// Cutting before "<NFe" drops the declaration and the opening nfeProc tag. Removing
			// the closing tag leaves a standalone NFe, which is then reparsed.
			xmlConvertido= xmlConvertido.substring(xmlConvertido.indexOf("<NFe"));

			xmlConvertido = xmlConvertido.replace("</nfeProc>", "");

			/* adiciona o namespace */
			String defaultns = "";
			s_2 namespaceNFe = s_2.a(defaultns,"http://www.portalfiscal.inf.br/nfe");
			documentoXML = parser.a(new StringReader(xmlConvertido));
			noAtual = documentoXML.c();


			noAtual.a(grupoDeclaracaoXMLDS);
			noAtual.b(namespaceNFe);

			noAtual = noAtual.a("infNFe", s_2.d);
			noAtual.a(grupoDeclaracaoXMLDS);

			// aplica o namespace nos elementos até o sexto nível abaixo da raiz
			Iterator<?> it = documentoXML.c().g().iterator();
			while (it.hasNext())
			{
				l_2 nivel1 = (l_2) it.next();
				nivel1.a(grupoDeclaracaoXMLDS);
				nivel1.b(namespaceNFe);

				Iterator<?> it2 = nivel1.g().iterator();
				while (it2.hasNext())
				{
					l_2 nivel2 = (l_2) it2.next();
					nivel2.a(grupoDeclaracaoXMLDS);
					nivel2.b(namespaceNFe);

					Iterator<?> it3 = nivel2.g().iterator();
					while (it3.hasNext())
					{
						l_2 nivel3 = (l_2) it3.next();
						nivel3.a(grupoDeclaracaoXMLDS);
						nivel3.b(namespaceNFe);


						Iterator<?> it4 = nivel3.g().iterator();
						while (it4.hasNext())
						{
							l_2 nivel4 = (l_2) it4.next();
							nivel4.a(grupoDeclaracaoXMLDS);
							nivel4.b(namespaceNFe);

							Iterator<?> it5 = nivel4.g().iterator();
							while (it5.hasNext())
							{
								l_2 nivel5 = (l_2) it5.next();
								nivel5.a(grupoDeclaracaoXMLDS);
								nivel5.b(namespaceNFe);

								Iterator<?> it6 = nivel5.g().iterator();
								while (it6.hasNext())
								{
									l_2 nivel6 = (l_2) it6.next();
									nivel6.a(grupoDeclaracaoXMLDS);
									nivel6.b(namespaceNFe);
								}
							}
						}
					}
				}
			}

			/*fim da adição do namespace*/
			xmlConvertido = serializador.a(documentoXML);

		}
		catch(Exception erro)
		{
			// Any failure, including a malformed entry, is rethrown with code -1 and the cause's
			// message.
			throw new TelleviaException(-1,erro.getMessage());
		}

		return xmlConvertido;
	}

	/**
	 * Consulta uma Nota Fiscal Eletrônica (NFe) no arquivo de Contingência (.ctg)
	 * @param numeroNFCe de uma NFCe no arquivo de contingência
	 * @param serieNFCe de uma NFCe no arquivo de contingência
	 * @param chaveNFCe de uma NFCe no arquivo de contingência
	 * @return uma String contendo a NFe no arquivo em caso de sucesso, ou null se ela não for encontrada
	 * @throws TelleviaException - Erro ao consultar contingência
	 */
	public String fnConsultarContingencia(String numeroNFCe, String serieNFCe, String chaveNFCe){

		try
		{
			String notaContingencia = null;
			String chaveNota;
			int serieNota;
			int numeroNota;
			d1.k_2 documentoXML;
			ArrayList<String[]> listaNotas;
			f1.b_2 parser = new f1.b_2(0);
			listaNotas = procuraDescripto(0, ".ctg");
			// Only the first entry returned by procuraDescripto is scanned. Each string in it is
			// one note, and CR/LF are stripped before parsing.
			for (String s : listaNotas.get(0)){
				notaContingencia = s.trim().replace("\r", "").replace("\n", "");

				documentoXML = parser.a(new StringReader(notaContingencia));
				l_2 elementoNota = (l_2) documentoXML.c().g().get(0);

				// busca o atributo Id sem namespace
				d1.a_2 atributoId = null;
				if (elementoNota.f != null)
				{
					d1.b_2 atributos = elementoNota.f();
					int indiceId = atributos.a("Id", s_2.d);
					if (indiceId >= 0)
						atributoId = atributos.a[indiceId];
				}

				// Once the "NFe" prefix and the attribute's text wrapper are removed, the id is
				// the 44-digit access key. In that key, positions 22-24 hold the series (3 digits)
				// and 25-33 the number (9 digits).
				String id = atributoId.toString().replace("NFe","").replace("[Attribute: Id=\"","").replace("\"]","");//recebe chave da nota
				numeroNota = Integer.valueOf(id.substring(25,34));
				serieNota = Integer.valueOf(id.substring(22,25));
				chaveNota = id;

				// The key match is tried first. Number and series only count when both arguments
				// are non-empty, and they are compared as integers, so "001" matches series 1.
				if(chaveNota.equals(chaveNFCe)){
					return notaContingencia;
				}else if(!numeroNFCe.isEmpty() && !serieNFCe.isEmpty() && (numeroNota == Integer.valueOf(numeroNFCe).intValue()) && (serieNota == Integer.valueOf(serieNFCe).intValue())){
					return notaContingencia;
				}
			}
		}
		catch(Exception ex)
		{
			throw new TelleviaException(-1,ex.getMessage());
		}
		// No note matched the key, or the number and series.
		return null;
	}

	/**
	 * Gera a tag infNFeSupl com o QRCode a partir do XML da NFCe
	 * @param xml do cupom
	 *
	 * @return tag infNFeSupl com o QRCode
	 */
	public String fnGerarQRCodeNT(String xml){

		String vNF, tpAmb, urlQR = "", vICMS, dhEmi, chNFe, NFCNPJ, InscrCons4292, valDigVal;

		String qrCode = "";

		// vNF and vICMS are read inside the total group only.
		String infNFe = fnRetornarValorTagXML(xml, "total");

		chNFe = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
		tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context); // 1 = Produção , 2 = Homologação
		InscrCons4292 = pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
		urlQR = pesquisarValor("CONFIGURACAO\\Token", 1, context);

		vNF = fnRetornarValorTagXML(infNFe, "vNF");
		vICMS = fnRetornarValorTagXML(infNFe, "vICMS");

		// The emission time is sent hex-encoded: its bytes are read as one big-endian number and
		// printed with "%040x", giving at least 40 lowercase hex digits with zero padding on the
		// left. For example "AB" gives 36 zeros followed by "4142". getBytes uses the platform
		// default charset.
		dhEmi = String.format("%040x", new BigInteger(fnRetornarValorTagXML(xml, "dhEmi").getBytes()));

		String digVal = tratarDigValue(xml);
		// The raw digest value is stored in slot 7 before being hex-encoded like dhEmi.
		setInfoEstendida(7,digVal);
		valDigVal = String.format("%040x", new BigInteger(digVal.getBytes()));

		// cDest comes from CNPJ, then CPF, then idEstrangeiro, checked in that order on the raw
		// text. When none is found, the cDest parameter is left out of both the hashed text and
		// the URL.
		if (xml.contains("dest")){
			String dest = fnRetornarValorTagXML(xml, "dest");
			if (dest.contains("CNPJ"))
				NFCNPJ = fnRetornarValorTagXML(dest, "CNPJ");
			else if (dest.contains("CPF"))
				NFCNPJ = fnRetornarValorTagXML(dest, "CPF");
			else if (dest.contains("idEstrangeiro"))
				NFCNPJ = fnRetornarValorTagXML(dest, "idEstrangeiro");
			else
				NFCNPJ = "";
		} else
			NFCNPJ = "";

		// texto a ser assinado com o hash: parâmetros seguidos do token
		if (fnTaVazio(NFCNPJ))
			qrCode =  CancelSatMessageBuilder.a(ChainedArgJoiner.a(ChainedArgJoiner.a(CancelCallPrefixBuilder.a("chNFe=", chNFe, "&nVersao=100&tpAmb=", tpAmb, "&dhEmi="), dhEmi, "&vNF=", vNF, "&vICMS="), vICMS, "&digVal=", valDigVal,
					"&cIdToken="), InscrCons4292, urlQR);
		else
			qrCode =  CancelOffLineCallFormatter.a(ChainedArgJoiner.a(ChainedArgJoiner.a(CancelCallPrefixBuilder.a("chNFe=", chNFe, "&nVersao=100&tpAmb=", tpAmb, "&cDest="), NFCNPJ, "&dhEmi=", dhEmi, "&vNF="), vNF, "&vICMS=", vICMS, "&digVal="),
					valDigVal, "&cIdToken=", InscrCons4292, urlQR);


		String chaveHash = qrCode;

		try
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(qrCode.getBytes());
			byte[] b = sha1.digest();
			String result = "";

			// Each digest byte becomes two hex digits, padding with a leading zero where needed
			// (0x0A gives "0a", then "0A" after upper-casing). The 20 SHA-1 bytes therefore always
			// give 40 characters.
			for (int i = 0; i < b.length; i++) {

				int valor = b[i] & 0xff;
				String parteHex = Integer.toHexString(valor);
				if(parteHex.length() == 1) parteHex = "0" + parteHex;
				result += parteHex;
			}

			chaveHash = result;
			chaveHash = chaveHash.toUpperCase();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		String cUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

		String chave = "";

		// From here on urlQR holds the consultation URL rather than the token. Any tpAmb other
		// than "1" selects the homologation entries.
		if (tpAmb.equals("1")) {
			urlQR = pesquisarValor(MessageConcatenator.a("URLS\\", cUF, "\\Producao"), 1, context);
			chave = pesquisarValor(MessageConcatenator.a("URLS\\", cUF, "\\ChaveConsultaProducao"), 1, context);
		}
		else {
			urlQR = pesquisarValor(MessageConcatenator.a("URLS\\", cUF, "\\Homologacao"), 1, context);
			chave = pesquisarValor(MessageConcatenator.a("URLS\\", cUF, "\\ChaveConsultaHomologacao"), 1, context);
		}

		if (fnTaVazio(NFCNPJ))
			qrCode = CancelOffLineCallFormatter.a(ChainedArgJoiner.a(ChainedArgJoiner.a(new StringBuilder().append(urlQR).append("?chNFe=").append(chNFe).append("&nVersao=100&tpAmb=").append(tpAmb), "&dhEmi=", dhEmi, "&vNF=", vNF), "&vICMS=", vICMS, "&digVal=", valDigVal), "&cIdToken=", InscrCons4292, "&cHashQRCode=", chaveHash);
		else
			qrCode = CancelSatMessageBuilder.a(ChainedArgJoiner.a(ChainedArgJoiner.a(ChainedArgJoiner.a(new StringBuilder().append(urlQR).append("?chNFe=").append(chNFe).append("&nVersao=100&tpAmb=").append(tpAmb), "&cDest=", NFCNPJ, "&dhEmi=", dhEmi), "&vNF=", vNF, "&vICMS=", vICMS), "&digVal=", valDigVal, "&cIdToken=", InscrCons4292), "&cHashQRCode=", chaveHash);

		// VersaoNT must parse as an integer, or NumberFormatException leaves this method. From 400
		// upward the urlChave element is added.
		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1,context));

		if(versao >= 400)
			qrCode = ConfigCallMessageBuilder.a("<infNFeSupl><qrCode><![CDATA[", qrCode, "]]></qrCode><urlChave>", chave, "</urlChave></infNFeSupl>");
		else
			qrCode = MessageConcatenator.a("<infNFeSupl><qrCode><![CDATA[", qrCode, "]]></qrCode></infNFeSupl>");

		return qrCode;
	}

}
