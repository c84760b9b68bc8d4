package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.brirelor.tectoy.TecToy;

import com.google.zxing.WriterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade over the SAT and NFCe engines. Each public method logs its call at level 1 and its result
 * at level 16. A TelleviaException is rethrown unless TRATAEXCECAO is exactly "FALSE", in which case
 * its code is returned.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	
	private Context context;
	private boolean iniciadoSAT = false;
	private Sat sat;
	private boolean iniciadoNFCe = false;
	private NFCe nf;
	private Map<String, String> mpConstFramework;
	private AComunicacao comm;

	TecToy tectoy = null;

	/**
	 * Imprime o CFe do SAT a partir do XML (conteudo ou nome do arquivo).
	 * pszMFD "1" imprime a venda, "2" imprime o cancelamento.
	 */
	public int iImprimirCFe_SAT(String pszXML, String pszMFD) {
		log(1, "iImprimirCFe_SAT(" + pszXML + ", " + pszMFD + ")");
		
		// A flag of -1 means no temp file was written. Only 1 from fnGravarLocalArquivo makes the
		// code delete temp.xml. Later the same variable holds the result of the last
		// enviarComando.
		int iRetorno = 1, iFlagApagaXmlAuxiliar = -1;
		String localXML = pszXML;
		String strValorConf = "";

		try {
			
			if (pszXML == null || pszMFD == null)
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			
			if (!iniciadoSAT)
				construtorSAT();

			sat.GerarXmlAuxiliar();
			
			//Se o que vier não for string com nome do arquivo, vai para a Pasta e salva com o nome temp.xml
			if (pszXML.contains("><")) {
				//Grava o arquivo na pasta
				iFlagApagaXmlAuxiliar = Utils.fnGravarLocalArquivo(pszXML, "temp", ".xml", "", 2, context); 
				localXML = "temp.xml";
			} else {
				if(!localXML.contains(".xml"))
					throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			}
				
			//Funcao abaixo gera o arquivo formatado pelo framework
			StringBuffer strLinhas = new StringBuffer();
			if (pszMFD.equals("1"))
				sat.gerarArquivoFormatado_Sat(localXML, strLinhas);
			else if (pszMFD.equals("2"))
				sat.gerarArquivoFormatadoCanc_Sat(localXML, strLinhas);
			else{	
				//Apaga o temp.xml
				if(iFlagApagaXmlAuxiliar == 1)
					Utils.fnApagarLocalArquivo(localXML, context);
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			}
			
			//Apaga o temp.xml
			if(iFlagApagaXmlAuxiliar == 1)
				Utils.fnApagarLocalArquivo(localXML, context);

			if(strLinhas.length() > 0)
			{				
				//Pesquisa Modelo da Impressora
				String vModelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
				
				if(vModelo.equals("DARUMADR2100") || vModelo.equals("DRM380") || vModelo.equals("EPSON") || vModelo.equals("TECTOY") || vModelo.equals("Q4") || vModelo.equals("TECTOY_80")){
					//Retira Acentuação
					String valorAcentuacao = Utils.retirarAcentuacao(strLinhas.toString());		
				
					//Tenta imprimir a logo em modo bitmap
					if ((!vModelo.equals("EPSON") || !vModelo.equals("TECTOY") || !vModelo.equals("Q4") || vModelo.equals("TECTOY_80"))
							&& valorAcentuacao.contains("<BMP></BMP>")) { 
						fnImprimirLogoBMP();
						//Limpa a string
						valorAcentuacao = valorAcentuacao.replace("<BMP></BMP>","");
					}	 
					
					//Pesquisa configuração de impressão do QRCODE como BMP
					strValorConf = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);			
					//Se configuração seja de impressão do QRCODE como BMP.
					if (strValorConf.equals("1")) {
						//Trunca a string recebida em duas partes (antes e depois do QRCODE)
						int pos = valorAcentuacao.indexOf("QRCODEBMP");
					    String dadosAntes = valorAcentuacao.substring(0, pos);
					    // The 9 skips the "QRCODEBMP" marker. For "AB QRCODEBMP CD", pos is 3, so
					    // the part before is "AB " and the part after is " CD".
					    String dadosDepois = valorAcentuacao.substring(pos+9);
						
						String msg = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);
					   
						//Imprime toda a parte antes do QRCODE
					    enviarComando(dadosAntes);
						
						//Tenta montar e imprimir o BMP com o QRCODE
						try {
							// If the QR bitmap cannot be built, it is skipped silently and the
							// text after it is still printed.
							fnImprimirQrcodeBMP(msg);
						} catch (WriterException e) {
							//Erro ao montar e imprimir BMP do QRCODE
							//Apenas pula a impressão do QRCODE
						} 
						
					    //Imprime toda a parte depois do QRCODE
					    iFlagApagaXmlAuxiliar = enviarComando(dadosDepois);
					} else {
						//Se o QRCODE não for impresso como BMP, já são impressos todos os dados de uma vez
						if (tectoy != null) 
							tectoy.imprimir(valorAcentuacao);
						else {
							iFlagApagaXmlAuxiliar = enviarComando(valorAcentuacao);
						}
					}
				}else{
					//Imprime todos os dados de uma vez e aciona o corte
					if (tectoy != null) {
						tectoy.imprimir(strLinhas.toString());
						tectoy.acionarGuilhotina();
					} else {
						enviarComando(strLinhas.toString());
						iFlagApagaXmlAuxiliar = enviarComando("\u001bm");
					}
				}
				
				if (!comm.getPszTipoComunicacao().equals("BLUETOOTH")
						&& (!vModelo.equals("EPSON") || !vModelo.equals("TECTOY") || !vModelo.equals("Q4") || !vModelo.equals("TECTOY_80"))){
					//Aguarda termino de impressão ou verifica papel
					iRetorno = comm.fnAguardarTerminoImpressao();
					//Impressora sem papel
					if (iRetorno == -51)
						throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
				}else{				
					//so envia comando de corte se impressora epson/q4/tectoy_80
					int iRetornoCorte = (vModelo.equals("EPSON") || vModelo.equals("Q4") || vModelo.equals("TECTOY_80"))
							? enviarComando("\u001bm") : iFlagApagaXmlAuxiliar;
					// A nonzero result from the cut, or from the last send, sets the return to 0;
					// zero leaves it at 1.
					if (iRetornoCorte != 0)
						iRetorno = 0;
				}
			}else
				iRetorno = iFlagApagaXmlAuxiliar;
				

		} catch (TelleviaException e) {
			// Only the exact value "FALSE" turns the exception into a return code; any other value
			// logs it and rethrows it to the caller.
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("iImprimirCFe_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("iImprimirCFe_SAT("), ")"));
			return e.getCode();
		}
		
		log(16, IntReturnMessageBuilder.a("iImprimirCFe_SAT(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	/**
	 * Only the first <qrcode>...</qrcode> pair is split out. For "A<qrcode>X</qrcode>B", posSIni
	 * is 1 and posSFin is 10, giving "A", "X" and "B". The 8 and 9 are the tag lengths.
	 */
	public int iImprimirTexto_DUAL(String pszTexto){		
		log(1, MessageConcatenator.a("iImprimirTexto_DUAL(", pszTexto, ")"));
		int iRetorno = 1;		
		String anteriorQrCode = null, qrcode = null, posteriorQrCode = null;
		Formatacao comando = null;
		
		try {			
			// This only creates the NFCe object. construtorNFCe is not called and iniciadoNFCe
			// stays false.
			if (nf == null) {
				nf = new NFCe(context);
			}
			
			nf.GerarXmlAuxiliar();
						
			//Primeira verificação, se a string contem o qrcode.		
			if(pszTexto.contains("<qrcode>") && pszTexto.contains("</qrcode>")) {
				int posSIni,posSFin;
				//Iniciando Intrução
				posSIni = pszTexto.indexOf("<qrcode>");
				//Realiza a quebra dos Strings
				posSFin = pszTexto.indexOf("</qrcode>");
				
				anteriorQrCode = pszTexto.substring(0, posSIni);//toda a parte antes do qrcode			
				qrcode = pszTexto.substring(posSIni+8, posSFin);
				posteriorQrCode = pszTexto.substring(posSFin+9);//toda a parte depois do qrcode
				
				//Nova String escrita apenas com os dados sem o QRCODE
				pszTexto = anteriorQrCode;
			}
			
			//Pesquisa Modelo da Impressora
			String vImpressora =Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			// DR2100 and DRM380 get the QR code as a bitmap; other models get the command built by
			// Utils.montaQrCode.
			if(vImpressora.equals("DARUMADR2100") || vImpressora.equals("DRM380")){
				comando = new Tellevia_2100(context);
				if (pszTexto != null) {
					enviarComando(pszTexto.replace("<ce>", comando.centLiga).replace("</ce>", comando.centDesliga));		
				}
				
				//Possui imagem para ser impressa?
				if(qrcode != null){
					try {
						//Realiza a criação do QrCode
						fnImprimirQrcodeBMP(qrcode);
					} catch (Exception e) {
						// Any bitmap failure is rethrown with code 0, so 0 is returned when
						// TRATAEXCECAO is "FALSE".
						throw new TelleviaException(0, "Erro encontrado: Erro ao realizar impressao de QRCODE");
					}				
				}
	
				if (posteriorQrCode != null) {
					//Ajusta Comandos recebidos para centralizar ou salvar corte
					posteriorQrCode = posteriorQrCode.replace("<ce>", comando.centLiga);
					posteriorQrCode = posteriorQrCode.replace("</ce>", comando.centDesliga);
					enviarComando(posteriorQrCode);		
				}
			}else{
				comando = new Tellevia(context);
							
				//Possui Parte anterior do QrCode
				if (pszTexto != null) {
					enviarComando(pszTexto.replace("<ce>", comando.centLiga).replace("</ce>", comando.centDesliga));		
				}
				
				//Possui imagem para ser impressa?
				if(qrcode != null){
					enviarComando(Utils.montaQrCode(qrcode, "M", "3"));
				}
	
				if (posteriorQrCode != null) {
					//Ajusta Comandos recebidos para centralizar ou salvar corte
					posteriorQrCode = posteriorQrCode.replace("<ce>", comando.centLiga);
					posteriorQrCode = posteriorQrCode.replace("</ce>", comando.centDesliga);
					enviarComando(posteriorQrCode);		
				}
			}
			
			//Quebra de linha na impressora 
			if (enviarComando("\n") != 0)
				iRetorno = 0;
			
		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("iImprimirTexto_DUAL("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("iImprimirTexto_DUAL("), ")"));
			return e.getCode();
		}
		
		log(16, IntReturnMessageBuilder.a("iImprimirTexto_DUAL(", iRetorno, ")"));
		
		return iRetorno;
	}

	public int iTEF_ImprimirResposta_NFCe(String pszstrRespostaTEF, int winEnableCut, int winEnableCupomTEFPOS, int winOffsetPortuguese) {
		log(1, "iTEF_ImprimirResposta_NFCe(" + pszstrRespostaTEF + ", " + winEnableCut + ", " + winEnableCupomTEFPOS + ", " + winOffsetPortuguese + ")");
		int iRetorno;

		try {
			
		if (!iniciadoNFCe)
			construtorNFCe();

		nf.GerarXmlAuxiliar();
		 
		// The printed buffer comes from nf.geraLayoutTef, and the return value is the result of
		// sending it.
		String msg = nf.geraLayoutTef(pszstrRespostaTEF, winEnableCut);

		log(16, "Buffer gerado para impressao [ " + msg + " ]");
		iRetorno = enviarComando(msg);		

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("iTEF_ImprimirResposta_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("iTEF_ImprimirResposta_NFCe("), ")"));
			return e.getCode();
		}

		log(16, IntReturnMessageBuilder.a("iTEF_ImprimirResposta_NFCe(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	/**
	 * NFCe is always initialized. The output arrays are filled from SAT when HabilitarSAT is "1";
	 * on that path the return stays 1.
	 */
	public int rAvisoErro_NFCe(char[] pszCodigo, char[] pszDescricao) {
		log(1, "rAvisoErro_NFCe( , )");
		int iRetorno = 1;

		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			StringBuilder strCod = new StringBuilder();
			StringBuilder strDescricao = new StringBuilder();
			
			if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")){
				if (!iniciadoSAT)
					construtorSAT();
					
				Utils.fnStringToChar(sat.getCodAvisoErro(), pszCodigo);
				Utils.fnStringToChar(sat.getMsgAvisoErro(), pszDescricao);
			}else{
				iRetorno = nf.fnAvisoErro(strCod, strDescricao);
				
				Utils.fnStringToChar(String.valueOf(strCod), pszCodigo);
				Utils.fnStringToChar(String.valueOf(strDescricao), pszDescricao);
			}

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rAvisoErro_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("rAvisoErro_NFCe("), ")"));
			return e.getCode();
		}

		log(16, IntLogJoiner.a("rAvisoErro_NFCe(", iRetorno, ", Codigo: ")
				.append(Utils.fnCharToString(pszCodigo)).append(" | Descricao: ")
				.append(Utils.fnCharToString(pszDescricao)).append(")").toString());
		
		return iRetorno;
		
	}

	
	public int rCFVerificarStatus_NFCe() {
		log(1, "rCFVerificarStatus_NFCe()");
		int iRetorno;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnRetornarEstadoNFCe(); 

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rCFVerificarStatus_NFCe("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("rCFVerificarStatus_NFCe("), ")"));
			return e.getCode();
		}
		
		log(16, "rCFVerificarStatus_NFCe(Estado atual: " + iRetorno + ")");

		return iRetorno;
		
	}

	public int rInfoEstendida_NFCe(String indice, char[] bufRetorno) {
		log(1, MessageConcatenator.a("rInfoEstendida_NFCe(", indice, ", )"));
		int iRetorno;
		
		// The SAT delegation runs outside the try, so rInfoEstendida_SAT handles its own
		// exceptions and their return codes.
		if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")){
			iRetorno =  rInfoEstendida_SAT(indice, bufRetorno);
			
			log(16, IntReturnMessageBuilder.a("rInfoEstendida_NFCe(", iRetorno, ")"));
			
			return iRetorno;
		}else{
		
			try {
			
				if (!iniciadoNFCe)
					construtorNFCe();
	
				nf.GerarXmlAuxiliar();
				
				iRetorno = nf.fnRetornarInfoEstendida(indice, bufRetorno);
				
			} catch (TelleviaException e) {
				if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rInfoEstendida_NFCe("), ")"));
					throw e;
				}
				log(16, ExceptionTraceFormatter.a(e, new StringBuilder("rInfoEstendida_NFCe("), ")"));
				return e.getCode();
			}

			log(16, "rInfoEstendida_NFCe(" + iRetorno + ",  Indice: " + indice + " | Retorno: " + Utils.fnCharToString(bufRetorno) + ")");
			
			return iRetorno;
		}	
	}

	public int rNumDocsContingenciaCanc_NFCe() {
		log(1, "rNumDocsContingenciaCanc_NFCe()");
		int iRetorno = 0;

		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			//Encontra a quantidade de documentos de contingencia de NFCe				
			ArrayList<String> strListaDados = new ArrayList<String>();			

			Utils.lerArquivosMesmaExt(".ctgCanc", strListaDados, context);
	
			iRetorno = strListaDados.size();

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rNumDocsContingenciaCanc_NFCe("), ")"));
				throw e;
			}
			// On a handled exception this returns -1 instead of the exception code, so -1 stays
			// distinct from a count of zero.
			log(16, "rNumDocsContingenciaCanc_NFC(-1)");
			return -1;
		}
		
		log(16, IntReturnMessageBuilder.a("rNumDocsContingenciaCanc_NFC(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	public int rNumDocsContingencia_NFCe() {
		log(1, "rNumDocsContingencia_NFCe()");
		int iRetorno = 0;

		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			
			//Encontra a quantidade de documentos de contingencia de NFCe				
			ArrayList<String> strListaDados = new ArrayList<String>();			

			Utils.lerArquivosMesmaExt(".ctg", strListaDados, context);

			iRetorno = strListaDados.size();

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rNumDocsContingencia_NFCe("), ")"));
				throw e;
			}
			log(16, "rNumDocsContingencia_NFCe(-1)");
			return -1;
		}
		
		log(16, IntReturnMessageBuilder.a("rNumDocsContingencia_NFCe(", iRetorno, ")"));
		
		return iRetorno;
		
	}

	public int rNumDocsContingencia_SAT() {
		log(1, "rNumDocsContingencia_SAT()");
		int iRetorno = 0;

		try {
			
			if (!iniciadoSAT)
				construtorSAT();

			sat.GerarXmlAuxiliar();
			
			//Encontra a quantidade de documentos de contingencia de SAT
			ArrayList<String> listaRetorno = new ArrayList<String>();			
			
			Utils.lerArquivosMesmaExt(".ctgSAT", listaRetorno, context);

			iRetorno = listaRetorno.size();

			// Zero files is raised as code 0, so the caller gets 0 or the exception, depending on
			// TRATAEXCECAO.
			if (iRetorno == 0)
				throw new TelleviaException(0, "Nenhum arquivo encontrado");

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rNumDocsContingencia_SAT("), ")"));
				throw e;
			}
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("rNumDocsContingencia_SAT("), ")"));
			return e.getCode();
		}
		
		log(16, IntReturnMessageBuilder.a("rNumDocsContingencia_SAT(", iRetorno, ")"));
		return iRetorno;
		
	}

	/**
	 * Recupera pelo webservice os XMLs do periodo informado e grava o XML cujo codigo for igual a pszChave.
	 */
	public int rRecuperarXML_NFCe(String strDataI, String strDataF, String pszChave, String strOrigemGravacao) {
		log(1, CancelOffLineCallFormatter.a(CancelCallPrefixBuilder.a("rRecuperarXML_NFCe(", strDataI, ", ", strDataF, ", ")
				,pszChave,", ",strOrigemGravacao, ")")); 
		
		int iRetorno = -1;
		// The web service results are read into this array. The loop stops at the first null
		// entry, so results must fill it from index 0 without gaps.
		String buffer[] = new String[50000];
		
		try {
			
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			//Gera XML do webservice 
			String pszDados = nf.fnGerarConsulta("DATA", strDataI, strDataF, "", "", 1);			

			String pszParametros = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";

			//remove a declaracao xml
			pszDados = pszDados.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				
			//Transmite dados para web service para recuperar XML
			String[] strRespWebService = envioWSDadosXMLAuxiliar(pszDados, pszParametros, buffer, false, true);
			
			//Compara o codigo, decodifica base64 e grava o XML
			for (int i = 0; i < strRespWebService.length; i++) {
					if (strRespWebService[i] == null)
						break;
						HashMap<String, String> xmlParaSalvar = nf.xmlBase64ParaUTF(strRespWebService[i], context);
						if (xmlParaSalvar.get("COD").equals(pszChave)) {
							// Only the exact string "INTERNO" selects internal storage; any other
							// value passes false.
							boolean blInterno = strOrigemGravacao.equals("INTERNO");
							nf.gravarArquivoTXTXml(xmlParaSalvar.get("XML"), xmlParaSalvar.get("CHAVE") + ".xml", blInterno, context);
							iRetorno = 1;
						}
				}

		} catch (TelleviaException e) {
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){	
				log(16, ExceptionLogFormatter2.a(e, new StringBuilder("rRecuperarXML_NFCe("), ")"));
				throw e;
			}
			
			log(16, ExceptionTraceFormatter.a(e, new StringBuilder("rRecuperarXML_NFCe("), ")"));
			return e.getCode();
		}

		log(16, "rRecuperarXML_NFCe(" + iRetorno + ")");

		return iRetorno;
	}
	
}
