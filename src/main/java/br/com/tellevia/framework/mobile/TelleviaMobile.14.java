package br.com.tellevia.framework.mobile;
import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Public entry points log their arguments at level 1 and their result at level 16. When
 * TRATAEXCECAO is exactly "FALSE", a TelleviaException is logged and its code returned. Any other
 * value logs it and rethrows.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	private NFCe nf;
	private Sat sat;

	private Context context;

	private StringBuilder tipoAmbiente_Nfce;

	private boolean iniciadoNFCe = false;

	private boolean iniciadoSAT = false;

	private Map<String, String> mpConstFramework;

	
	
	public int tCFeEnviar_SAT(String pszCfe) {
		int rRetorno = 0;

		log(1, "tCFeEnviar_SAT(" + pszCfe + ")");
		try {
			if (pszCfe == null)
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			// With SATNATIVO "TRUE" the native constructor runs on every call and GerarXmlAuxiliar
			// is skipped. Otherwise the SAT is built once.
			if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
				construtorSatNativo();
			} else {
				if (!iniciadoSAT) {
					construtorSAT();
				}
				sat.GerarXmlAuxiliar();
			}
			// Text containing "><" is taken as inline XML. Anything else must name a ".xml" file,
			// which is read in its place.
			if (!pszCfe.contains("><")) {
				if (!pszCfe.contains(".xml")) {
					throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
				}
				pszCfe = Utils.fnLerArquivoTexto(pszCfe, context);
			}
			rRetorno = envioSATDadosXMLAuxiliar(pszCfe, 0, false);
			// -51 becomes an exception so the paper message is logged. In return-code mode the
			// caller still gets -51.
			if(rRetorno == -51){
				throw new TelleviaException(rRetorno,
						"Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
			}
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tCFeEnviar_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tCFeEnviar_SAT("), ")"));
			return e.getCode();
		} catch (TelleviaCheckedException e) {
			log(16, "tCFeEnviar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			// A checked exception is rethrown as the unchecked TelleviaException with the same code
			// and message.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		log(16, "tCFeEnviar_SAT(" + rRetorno + ")");
		return rRetorno;
	}

	/**
	 * Semicolon lists in both number and series mean replacement. That branch is tested first, so
	 * "C" or "CI" with lists never reaches the plain cancel or discard. A list in only one of them
	 * is rejected with -99. Discards return -1.
	 */
	public int tDescartarNota_NFCe(String strInicial, String strSerie, String strOpcao) {
		int rRetorno = 0;
		String pszCanc;
		log(1, "tDescartarNota_NFCe(" + strInicial + ", " + strSerie + ", " + strOpcao + ")");
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			// contains("C") already matches "CI".
			if ((strOpcao.contains("C") || strOpcao.contains("CI")) && strInicial.contains(";")
					&& strSerie.contains(";")) {
				pszCanc = nf.fnGerarDescarteSubstituicao(strInicial, strSerie);
				envioWSDadosXMLAuxiliar(pszCanc, "", null, false, false);
				rRetorno = -1;
			} else if ((strInicial.contains(";") && !strSerie.contains(";")) || (!strInicial.contains(";") && strSerie.contains(";"))) {
				throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + strInicial
						+ "] e/ou Serie [" + strSerie + "] invalidos");
			} else if (strOpcao.equals("CI") || strOpcao.equals("")) {
				pszCanc = nf.fnGerarDescarte(strInicial, strSerie);
				envioWSDadosXMLAuxiliar(pszCanc, "", null, false, false);
				rRetorno = -1;
			} else if (strOpcao.equals("C")) {
				rRetorno = tCFCancelar_NFCe(strInicial, strSerie, "", "", "Cancelado por entrada em contingencia");
			} else if (strOpcao.equals("I")) {
				// strInicial is passed as both start and end, so a single number is voided.
				rRetorno = tCFInutilizar_NFCe(strInicial, strInicial, strSerie, "Inutilizado por entrada em contingencia");
			} else {
				throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
			}
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tDescartarNota_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tDescartarNota_NFCe("), ")"));
			return e.getCode();
		}
		log(16, "tDescartarNota_NFCe(" + rRetorno + ")");
		return rRetorno;
	}

	/**
	 * Passing iQtd 0 sends every pending ".ctgCanc" file. Index 0 of the lookup holds the contents
	 * and index 1 the file names. The offline flag and "CTG" send type must be set before
	 * GerarXmlAuxiliar.
	 */
	public int tEnviarContingenciaCancOffline_NFCe(int iQtd) {
		String[] strArqOffline;
		Integer tpamb;
		log(1, "tEnviarContingenciaCancOffline_NFCe(" + iQtd + ")");
		int iRetornoFuncao = -1;
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");
			nf.GerarXmlAuxiliar();

			ArrayList arrayDados = nf.procuraDescripto(iQtd, ".ctgCanc");

			if (iQtd == 0) {
				iQtd = ((String[]) arrayDados.get(0)).length;
			}
			// Code 0 means nothing to send. In return-code mode the caller gets 0.
			if ((iQtd == 0) || (((String[]) arrayDados.get(0)).length == 0)) {
				throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
			}

			strArqOffline = (String[]) arrayDados.get(0);
			String[] strXmlEnviados = (String[]) arrayDados.get(1);

			int iTotErro = 0;
			StringBuffer bfListaErros = new StringBuffer();

			for (int i = 0; i < iQtd; i++) {
				String[] docRejeitado = { strXmlEnviados[i] };
				String[] strRetornoEnvioLocal = new String[1];
				String strXMLCorrigido = strArqOffline[i];
				// The old EveDh value is swapped for the current time wherever that text appears
				// in the XML, so the event is resent with a new timestamp.
				String strEvehh = Utils.fnRetornarValorTagXML(strXMLCorrigido, "EveDh");

				// o evento e reenviado com a data/hora atual
				SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
				Date currentTime = new Date();
				String dateString = formatoData.format(currentTime);
				strXMLCorrigido = strXMLCorrigido.replace(strEvehh, dateString);
				strXMLCorrigido = strXMLCorrigido.trim();

				envioWSDadosXMLAuxiliar(strXMLCorrigido, "", strRetornoEnvioLocal, true, false);
				tpamb = Integer.valueOf(tipoAmbiente_Nfce.toString());

				iRetornoFuncao = nf.fnVerificarRetornoContingencia(1, tpamb, strRetornoEnvioLocal, docRejeitado, bfListaErros);

				// Only 1 counts as accepted here, while plain contingency files also accept 3.
				if (iRetornoFuncao != 1) {
					log(16, "### Arquivo com erro = " + docRejeitado[0] + " ###");
					iTotErro++;
				}

			}

			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;

			if (iTotErro > 0) {
				log(16, "### Quantidade de arquivos com erro = " + iTotErro + " ###");
				// The code carried is whatever the last file returned, even if that file succeeded
				// and an earlier one failed.
				throw new TelleviaException(iRetornoFuncao, iTotErro + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + bfListaErros.toString());
			}

			log(16, "tEnviarContingenciaCancOffline_NFCe(" + iRetornoFuncao + ")");
			return iRetornoFuncao;

		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarContingenciaCancOffline_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarContingenciaCancOffline_NFCe("), ")"));
			iRetornoFuncao = e.getCode();
		}
		return iRetornoFuncao;
	}

	public int tEnviarContingenciaOffline_NFCe(int iQtd) {
		String[] strArqOffline;
		Integer tpamb;
		log(1, "tEnviarContingenciaOffline_NFCe(" + iQtd + ")");
		int iRetornoFuncao = -1;
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");
			nf.GerarXmlAuxiliar();

			ArrayList arrayDados = nf.procuraDescripto(iQtd, ".ctg");

			if (iQtd == 0) {
				iQtd = ((String[]) arrayDados.get(0)).length;
			}
			if ((iQtd == 0) || (((String[]) arrayDados.get(0)).length == 0)) {
				throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
			}

			strArqOffline = ((String[]) arrayDados.get(0));
			String[] strXmlEnviados = (String[]) arrayDados.get(1);

			int iTotErro = 0;
			StringBuffer bfListaErros = new StringBuffer();
			for (int i = 0; i < iQtd; i++) {
				String[] strXMLContingenciaRec = { strXmlEnviados[i] };
				String[] strRetornoEnvioLocal = new String[1];

				String strXMLComprovante = "";
				// The companion ".ctgParam" file is decrypted with the emitter CNPJ. If it is
				// absent, an empty string is sent as the second document.
				byte[] bytsComprovante = Utils.lerArquivoBytes(strXMLContingenciaRec[0].replace(".ctg", ".ctgParam"), context);

				if (bytsComprovante != null) {
					strXMLComprovante = NFCe.fnDescriptografarContOff(bytsComprovante, Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
				}

				String idTag = strArqOffline[i].trim();
				envioWSDadosXMLAuxiliar(idTag, strXMLComprovante, strRetornoEnvioLocal, true, false);

				// Discard files are deleted after sending and counted as success without checking
				// the reply.
				if (strXMLContingenciaRec[0].contains("Descarte")) {
					Utils.fnApagarLocalArquivo(strXMLContingenciaRec[0], context);
					iRetornoFuncao =1;
				} else {
					// tipoAmbiente_Nfce must hold only digits, or valueOf throws.
					tpamb = Integer.valueOf(tipoAmbiente_Nfce.toString());

					iRetornoFuncao = nf.fnVerificarRetornoContingencia(1, tpamb, strRetornoEnvioLocal, strXMLContingenciaRec, bfListaErros);
					if ((iRetornoFuncao != 1) && (iRetornoFuncao != 3)) {
						log(16, "### Arquivo com erro = " + strXMLContingenciaRec[0] + " ###");
						iTotErro++;
					}
				}

			}

			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;

			if (iTotErro > 0) {
				log(16, "### Quantidade de arquivos com erro = " + iTotErro + " ###");
				throw new TelleviaException(iRetornoFuncao, iTotErro + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + bfListaErros.toString());
			}

			log(16, "tEnviarContingenciaOffline_NFCe(" + iRetornoFuncao + ")");
			return iRetornoFuncao;

		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarContingenciaOffline_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarContingenciaOffline_NFCe("), ")"));
			iRetornoFuncao = e.getCode();
		}
		return iRetornoFuncao;
	}

	/**
	 * Passing 0 sends every ".ctgSAT" file. Only the result of the last send decides whether the
	 * returns are checked and what is returned.
	 */
	public int tEnviarContingencia_SAT(int quantidade) {
		String[] xmlFiles;
		log(1, "tEnviarContingencia_SAT(" + quantidade + ")");
		int iRetorno = -1;
		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			ArrayList qtd = new ArrayList<>();
			xmlFiles = Utils.lerArquivosMesmaExt(".ctgSAT", qtd, context);

			if (qtd.size() == 0) {
				throw new TelleviaException(0, "Nao existem notas em contingencia");
			}
			if (quantidade == 0) {
				quantidade = qtd.size();
			}
			String[] strArquivosSeparadosFormatados;
			strArquivosSeparadosFormatados = new String[quantidade];

			for (int i = 0; i < qtd.size(); i++) {
				try {
					// ISO-8859-1 maps each byte to one char. A file that fails to decode leaves a
					// null slot, which is skipped.
					String strRetorno = new String((byte[]) qtd.get(i), "ISO-8859-1");
					strArquivosSeparadosFormatados[i] = strRetorno;
				} catch (Exception e) {
				}
			}

			for (int x = 0; x < quantidade; x++) {
				if (strArquivosSeparadosFormatados[x] != null) {
					String xmlFormatado = strArquivosSeparadosFormatados[x];
					iRetorno = sat.fnEnviarXML_SAT(xmlFormatado, getContext(), getTimeout());
				}
			}

			if (iRetorno == 1) {
				Integer tpamb = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
				sat.fnVerificaRetornoCont_SAT(quantidade, tpamb, xmlFiles);
			}

			// sem a lista de arquivos lidos o resultado do envio nao e repassado
			if (xmlFiles == null) {
				iRetorno = 0;
			}

			log(16, "tEnviarContingencia_SAT(" + iRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarContingencia_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarContingencia_SAT("), ")"));
			iRetorno = e.getCode();
		}
		return iRetorno;
	}

	public int tEnviarEmail_NFCe(String pszEmail) {
		int rRetorno = 0;
		log(1, "tEnviarEmail_NFCe(" + pszEmail + ")");
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();
			rRetorno = nf.fnEnviarEmail(pszEmail);

			log(16, "tEnviarEmail_NFCe(" + rRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarEmail_NFCe(Erro: "), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarEmail_NFCe("), ")"));
			rRetorno = e.getCode();
		}
		return rRetorno;
	}


	public int tEnviarXML_SAT_Tellevia(String pszDados) {

		int rRetorno = 0;
		log(1, "tEnviarXML_SAT_Tellevia(" + pszDados + ")");

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();
			rRetorno = sat.fnEnviarXML_SAT(pszDados, context, getTimeout());
			log(16, "tEnviarXML_SAT_Tellevia(" + rRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviarXML_SAT_Tellevia("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviarXML_SAT_Tellevia("), ")"));
			rRetorno = e.getCode();
		}

		return rRetorno;
	}

	public int tEnviar_NFCe(String pszCaminhoSchema, String pszDocumentos, int iNumeroMensagem, int iTipoRetorno,
			char[] pszRetorno) {

		log(1, "tEnviar_NFCe(" + pszCaminhoSchema + ", " + pszDocumentos + ", " + iNumeroMensagem
				+ ", " + iTipoRetorno + ", " + "" + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[] strSaida = new String[1];

			String strProsseguimento = "";
			// The first argument carries the main XML, either inline or as a path containing "/".
			// The second is optional and becomes empty when it is neither.
			if (!pszCaminhoSchema.contains("><")) {
				if (!pszCaminhoSchema.contains("/")) {
					throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
				}
				strProsseguimento = Utils.fnVerificarPathArquivoXML(pszCaminhoSchema, 1, context);
			} else {
				strProsseguimento = pszCaminhoSchema;
			}
			pszCaminhoSchema = strProsseguimento;
			if (!pszDocumentos.contains("><")) {
				if (pszDocumentos.contains("/")) {
					strProsseguimento = Utils.fnVerificarPathArquivoXML(pszDocumentos, 1, context);
				} else {
					strProsseguimento = "";
				}
			} else {
				strProsseguimento = pszDocumentos;
			}

			pszDocumentos = strProsseguimento;
			envioWSDadosXMLAuxiliar(pszCaminhoSchema, pszDocumentos, strSaida, false, true);

			// The return type is checked only after the send has already happened. 1 copies the
			// reply into pszRetorno and 2 writes documentosRetorno.xml.
			if (iTipoRetorno == 1) {
				Utils.fnCharToChar(strSaida[0].trim().toCharArray(), pszRetorno);
			} else if (iTipoRetorno == 2) {
				nf.gravarArquivoTXTXml(strSaida[0].trim(), "documentosRetorno.xml", true, context);
			} else {
				throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
			}

			// With type 2, pszRetorno is logged unchanged.
			log(16, "tEnviar_NFCe(" + 1 + ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnviar_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.format(e, new StringBuilder("tEnviar_NFCe("), ")"));
			return e.getCode();
		}
		return 1;
	}

	/**
	 * Sends only the first pending ".ctgCanc" file and fills the char[] outputs from the reply.
	 * Index 0 of the lookup holds the file content and index 1 the file name.
	 */
	public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszDescAux, char[] pszProtocolo, char[] pszChaveAcesso, char[] pszDescricaoLocal, char[] pszRecibo, char[] pszTentativaEnvio) {

		int iRetornoFuncao = -1;
		Integer tpamb;
		log(1, "tEnvioUnitContingenciaCancOffLine_NFCe( , , , , , , )");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");
			nf.GerarXmlAuxiliar();

			String[] strArqOffline = nf.procuraDescripto(".ctgCanc");
			String[] strRetornoXML = new String[1];
			strRetornoXML = envioWSDadosXMLAuxiliar(strArqOffline[0].trim(), "", strRetornoXML, true, false);

			tpamb = Integer.valueOf(tipoAmbiente_Nfce.toString());

			// The offline flag and send type are reset before throwing, so later calls do not stay
			// in contingency mode.
			if (strRetornoXML[0] == null) {
				setTipoEnvio(null);
				nf.bEnvioContingenciaOffline = false;
				throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
			}

			iRetornoFuncao = nf.fnSepararInfoContingenciaUnit(strRetornoXML[0], pszDescAux, pszProtocolo, pszChaveAcesso, pszDescricaoLocal, pszRecibo, pszTentativaEnvio);

			// The reply is checked against the stored file only when the separation step returned
			// 1.
			if (iRetornoFuncao == 1) {
				iRetornoFuncao = nf.fnVerificarRetornoContingencia(strArqOffline[0], strRetornoXML[0], strArqOffline[1], tpamb);
			}

			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;
		} catch (TelleviaException e) {
			// A code of 0 skips this step. Any other code reloads the stored file so the outputs
			// describe the pending note rather than the reply. The receipt is the file name up to
			// its first dot: "123.ctgCanc" gives "123".
			if ((e.getCode() != 0)) {
				String[] strArqOffline = nf.procuraDescripto(".ctgCanc");
				nf.fnSepararInfoContingenciaUnit(strArqOffline[0], pszDescAux, pszProtocolo, pszChaveAcesso, pszDescricaoLocal, pszRecibo, pszTentativaEnvio);
				Utils.fnStringToChar(strArqOffline[1].split("\\.")[0], pszRecibo);
			}
			// o codigo -52 e devolvido como -1
			if (e.getCode() == -52) {
				iRetornoFuncao = -1;
			} else {
				iRetornoFuncao = e.getCode();
			}
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogFormatter.format(e, new StringBuilder("tEnvioUnitContingenciaCancOffLine_NFCe("), ")"));

				if (e.getCode() == -52) {
					throw new TelleviaException(iRetornoFuncao, e.getMessage());
				}
				throw e;
			}
			log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRetornoFuncao + ")");
			return iRetornoFuncao;
		}
		log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRetornoFuncao + "," + Utils.fnCharToString(pszDescAux) + ", " + Utils.fnCharToString(pszProtocolo) + ", " + Utils.fnCharToString(pszChaveAcesso) + ", " + Utils.fnCharToString(pszDescricaoLocal) + ", " + Utils.fnCharToString(pszRecibo) + ", " + Utils.fnCharToString(pszTentativaEnvio) + ")");
		return iRetornoFuncao;
	}

}
