package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import com.gardera.gertec.sat.satger.SatGerLib;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Entry point of the framework. NFCe and SAT state are built lazily on first use. Each public
 * method logs its entry at level 1 and its result at level 16.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private StringBuilder empCO_Nfce;
    private StringBuilder empCK_Nfce;
    private StringBuilder empPK_Nfce;
    private NFCe nf;
    private Map<String, String> mpConstFramework;
    private AComunicacao comm;
    private Sat sat;
	private SatGerLib objSatGetecEpson;
	private Context context;
    private boolean iniciadoSAT = false;
    private boolean iniciadoNFCe = false;
    /**
     * This value is passed unchanged to both preDispatch and posDispatch around each response
     * read.
     */
    private int dispatchResposta = 20000;
    
    public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo, String pszValorInicial, String pszValorFinal, String pszSerie, String pszChave, String pszCampo, String pszPathArqResposta) {
		log(1, "rRetornarInformacaoArq_NFCe(" + pszTipoIntervalo + ", " + pszValorInicial + ", " + pszValorFinal + ", " + pszSerie + ", " + pszChave + ", " + pszCampo + ", " + pszPathArqResposta + ")");
		String[] arrXMLSplit, arrPathNomeArq;
		String fnTratarStringCaminhoNomeArquivo = "", fnTratarStringCaminhoNomeArquivo2 = "", xmlCompacto = "", xml = "";
		// The web service fills at most these 100 slots. The loop below stops at the first null
		// slot.
		String[] arrConsultas = new String[100];
    	String retorno = "", dados = "";
    	
    	try {
    		if(!iniciadoNFCe){
    			construtorNFCe();
    		}
    		
    		// The interval type must be exactly "DATA", "CHAVE" or "NUM", in upper case.
    		if(!pszTipoIntervalo.equals("DATA") && !pszTipoIntervalo.equals("CHAVE") && !pszTipoIntervalo.equals("NUM"))
				throw new TelleviaException(-99, "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
    		
    		if (pszPathArqResposta.trim().isEmpty())
				throw new TelleviaException(-99, "O campo 'pszPathArqResposta' deve ser preenchido");

			nf.GerarXmlAuxiliar();

			int index = 1;
			xmlCompacto = nf.fnGerarConsulta(pszTipoIntervalo, pszValorInicial, pszValorFinal, pszSerie, pszChave, index);
			// The declaration is removed only when it ends in exactly "\r\n".
			xml = xmlCompacto.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			String[] arrXML = envioWSDadosXMLAuxiliar(xml, "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>", arrConsultas, false, true);
			// An empty first slot means no note came back, which is treated as a communication
			// failure.
			if(arrXML[0] == null){
    			throw new TelleviaException(-14, "Erro de Comunicacao com o WebService");
			}  
			
			// If the path cannot be split, both the folder and the name stay empty.
			arrPathNomeArq = Utils.fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
			if (arrPathNomeArq != null) {
				fnTratarStringCaminhoNomeArquivo = arrPathNomeArq[0];
				fnTratarStringCaminhoNomeArquivo2 = arrPathNomeArq[1];
			}

    		dados = "";
    		int retArq = -1;
			for(int i = 0; i < arrXML.length; i++) {
				retorno = arrXML[i];
				if(retorno == null)
					break;

				String[] todosCampos = null;
				// Fields joined with "+" are looked up one by one and appended with no separator
				// between them.
				if(pszCampo.trim().contains("+")){
					todosCampos = pszCampo.split("\\+");
				}
				if (todosCampos != null) {
					for (String campo: todosCampos) {
						dados = dados + nf.fnRetornarInformacao(retorno.trim(), campo);
					}
				}else {
					dados = dados + nf.fnRetornarInformacao(retorno.trim(), pszCampo);
					// campo 17: o retorno traz nome e conteudo do XML separados por pipe
					if (pszCampo.equals("17")) {
						arrXMLSplit = dados.split(Utils.D_PIPE);
						xml = arrXMLSplit[1];
						// A return of 1 means the file was written. Any other value is reused as
						// the exception code.
						retArq = Utils.fnGravarLocalArquivo(dados.split(Utils.D_PIPE)[0], xml, ".xml", fnTratarStringCaminhoNomeArquivo, 1, context);
						if(retArq != 1)
							throw new TelleviaException(retArq, "Erro ao tentar gerar arquivo XML ");
					}
				}
				dados = dados + "; ";
			}

			// The combined text file is named from the second part of the split path and holds
			// every note's fields, each note followed by "; ".
			if(!pszCampo.equals("17")){
				retArq = Utils.fnGravarLocalArquivo(dados, fnTratarStringCaminhoNomeArquivo2, ".txt", fnTratarStringCaminhoNomeArquivo, 1, context);
				if(retArq != 1)
					throw new TelleviaException(retArq, "Erro ao tentar gerar arquivo");
			}
			
			log(16, "rRetornarInformacaoArq_NFCe(" + retArq + ")");
			return retArq;
		} catch (TelleviaException e) {
			// Only the exact value "FALSE" turns the error into a return code; any other value
			// rethrows. The key must exist in mpConstFramework. Only TelleviaException is caught
			// here.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rRetornarInformacaoArq_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rRetornarInformacaoArq_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
    }

	public int rRetornarInformacaoContingencia_NFCe(String chave, String numero, String serie, String indice, char[] retorno) {
		log(1, "rRetornarInformacaoContingencia_NFCe(" + chave + ", " + numero + ", " + serie + ", " + indice + ", )");
		String resp = "";
        int resultado = 1;
        try {
        	if(!iniciadoNFCe){
    			construtorNFCe();
    		}
        	nf.GerarXmlAuxiliar();
        	// Either the access key or both the number and the series must be given.
        	if (chave.trim().isEmpty() && (numero.trim().isEmpty() || serie.trim().isEmpty()))
				throw new TelleviaException(-99, "Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");
			if(indice.trim().isEmpty()) 
				throw new TelleviaException(-99, "Deve ser informado o indice para informacao");
			
			resp = nf.fnConsultarContingencia(numero, serie, chave);
			// A null reply returns -1 without an exception and leaves retorno untouched.
			if(resp == null){
				resultado = -1;
			} else {
				Utils.fnCharToChar(nf.consultaInfoRetorno(resp, indice, true), retorno);
			}
			log(16, "rRetornarInformacaoContingencia_NFCe(" + resultado + ", Retorno: " + Utils.fnCharToString(retorno) + ")");
			return resultado;
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rRetornarInformacaoContingencia_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rRetornarInformacaoContingencia_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
	}

	public int rRetornarInformacao_NFCe(String tipoBusca, String valorInicial, String valorFinal, String serie, String numero, String campo, char[] retorno) {
		log(1, "rRetornarInformacao_NFCe(" + tipoBusca + ", " + valorInicial + ", " + valorFinal + ", " + serie + ", " + numero + ", " + campo + ", )");
		String retornoStr;
		String[] todosCampos, retornoWs;
		String[] consultas = new String[100];
		try {
			if(!iniciadoNFCe){
    			construtorNFCe();
    		}
			if(!tipoBusca.equals("DATA") && !tipoBusca.equals("CHAVE") && !tipoBusca.equals("NUM"))
				throw new TelleviaException(-99, "Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
			
			nf.GerarXmlAuxiliar();
			String xmlCompacto = nf.fnGerarConsulta(tipoBusca, valorInicial, valorFinal, serie, numero, 1);
			String xml = xmlCompacto.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			retornoWs = envioWSDadosXMLAuxiliar(xml, "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>", consultas, false, false);
			int resultado = -1;
			if(retornoWs[0] == null)
				throw new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");
			
			String dados = "";
			String[] arrXML = retornoWs;
			for(int i = 0; i < arrXML.length; i++){
				retornoStr = arrXML[i];
				if(retornoStr == null)
					break;
				todosCampos = null;
				if(campo.trim().contains("+")){
					todosCampos = campo.split("\\+");
				}
				if (todosCampos != null) {
					for (String campoAt: todosCampos) {
						dados = dados + nf.fnRetornarInformacao(retornoStr.trim(), campoAt);
					}
				}else{
					dados = dados + nf.fnRetornarInformacao(retornoStr.trim(), campo);
				}
				// Here notes are separated by ";" with no trailing space, unlike the file variant.
				dados = dados + ";";
				resultado = 1;
			}

			Utils.fnStringToChar(dados, retorno);
			log(16, "rRetornarInformacao_NFCe(" + resultado + ", Retorno: " + Utils.fnCharToString(retorno) + ")");
			return resultado;
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
	}
	
	public int rStatusImpressora_NFCe() {
		log(1, "rStatusImpressora_NFCe()");
		try {
			if(!iniciadoNFCe){
    			construtorNFCe();
    		}
			nf.GerarXmlAuxiliar();
			String modeloImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
            String retEnvio = nf.statusImp(modeloImpressora);
            // Types other than BLUETOOTH, SERIAL and USB pass the binary string on unpadded.
            String tipoComunicacao = comm.getPszTipoComunicacao();
            // Only the first char of the reply is decoded.
            char[] dados = new char[5];
            
			// A failed exchange raises code 0. With TRATAEXCECAO set to "FALSE", the caller
			// therefore gets 0 back, not a negative code.
			if(enviarResponderComando(retEnvio, dados) == -1)
				throw new TelleviaException(0, "Falha na comunicacao com a impressora");
            // byte de status convertido em bits, conforme o tipo de comunicacao
            String statusPorBit = Integer.toBinaryString(dados[0]);
            if (tipoComunicacao.equals("BLUETOOTH")) {
				// On Bluetooth, a status byte of exactly 0x20 is reported as a printer error
				// before any bit decoding.
				if (dados[0] == 0x20) {
					throw new TelleviaException(-51, "Impressora em erro");
				}
				// The binary digits are parsed as a decimal number only to zero-pad them to eight
				// places. For example, 0x05 gives "101", then 101, then "00000101".
				statusPorBit = String.format("%08d", Integer.valueOf(statusPorBit));
			} else if (tipoComunicacao.equals("SERIAL")) {
				// SERIAL keeps only what follows the first eight binary digits, so a 16-bit value
				// such as 0xA0C3 ("1010000011000011") leaves "11000011".
				statusPorBit = statusPorBit.substring(8, statusPorBit.length());
			} else if (tipoComunicacao.equals("USB")) {
				statusPorBit = String.format("%08d", Integer.valueOf(statusPorBit));
			}
			int result = nf.fnStatusImpressora(statusPorBit, modeloImpressora);
			log(16, "rStatusImpressora_NFCe(" + result + ")");
			return result;
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rStatusImpressora_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rStatusImpressora_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
		}
	}

	public int rStatusWS_NFCe() {
		int retorno = 1;
		log(1, "rStatusWS_NFCe()");
	     try {
	    	if(!iniciadoNFCe){
    			construtorNFCe();
    		}
	        // With HabilitarSAT set to "1", the SAT is checked instead of the web service. Any
	        // status other than 10000 is raised with that status as the code.
	        if ((Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context)).equals("1")) {
	        	if(!iniciadoSAT)
	        		construtorSAT();
	        	sat.abrirComunicacao(getContext(), objSatGetecEpson , null, null);
	        	int estOper = sat.ConsultarStatusOperacional();
	        	log(16, "Status retornado pelo SAT [ "+estOper+" ]");
	        	if (estOper != 10000) 
	        		throw new TelleviaException(estOper, "Erro de Comunicacao com o SAT");
	        }else{
				nf.GerarXmlAuxiliar();
				String[] mensagem = new String[] {"<teste>testaComunicacao</teste>"};
				String[] cStringRetorno = new String[2];
				
				// This runs before empPK_Nfce, empCO_Nfce and empCK_Nfce are read below.
				memorizarInformacoesEnvioNfce();
		    	// TipoAmbiente must be numeric, or the parse throws an exception that is not
		    	// caught here.
		    	int codigoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
		    	retorno = wsVerificaStatusNFCe(mensagem, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, cStringRetorno, codigoAmbiente, false, false);
            	// codigos do WebService convertidos nos codigos de erro do framework
            	if (retorno == 606) 
            		retorno = -8;
            	else if (retorno == 607) 
            		retorno = -9;
            	else if (retorno == 203) 
            		retorno = -2;
	        }
	     } catch (TelleviaException e) {
	    	if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "rStatusWS_NFCe (" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "rStatusWS_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}
	     }
	     // A zero result is reported as success (1).
	     if (retorno == 0)
	         retorno = 1;
	     log(16, "rStatusWS_NFCe(" + retorno + ")");
	     return retorno;
	}

	public int rURLQrcode_NFCe(char[] urlQrCode) {
		log(1, "rURLQrcode_NFCe()");
		int retorno;
		try {
			if (!iniciadoNFCe) 
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			retorno =  nf.fnUrlQrCode(urlQrCode);
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rURLQrcode_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "rURLQrcode_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				return e.getCode();
			}
		}
		log(16, "rURLQrcode_NFCe(" + retorno + ", " + Utils.fnCharToString(urlQrCode) + ")");
		return retorno;
	}

	public int rValidadeCertificado_NFCe(char[] pszRetornoValidade, char[] pszRetornoDiasParaVencer) throws UnsupportedEncodingException {
		log(1, "rValidadeCertificado_NFCe( "+", )");
		int retorno = -1;
		try {
			if (!iniciadoNFCe) 
				construtorNFCe();
			String cTpamb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
			String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			String cUF = Utils.pesquisarValor("IDE\\cUF", 1, context);
			String[] arrConsulta = new String[1];
			String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			// "15002" maps to "3.10", and any value of 400 or more maps to "4.00", so "401" also
			// becomes "4.00". Other values pass through as they are. A value that is neither
			// "15002" nor numeric throws an exception.
			if(versaoNT.equals("15002")){
				versaoNT = "3.10";
			}else if(Integer.parseInt(versaoNT) >= 400){
				versaoNT = "4.00";
			}
			arrConsulta[0] = "<Consulta>" +
					"<ModeloDocumento>" + "NFCe" + "</ModeloDocumento>" +
					"<Versao>" + versaoNT + "</Versao>" +
					"<tpAmb>" + cTpamb + "</tpAmb>" +
					"<CnpjEmissor>" + cnpj + "</CnpjEmissor>" +
					"<NumeroInicial>" + "0" + "</NumeroInicial>" +
					"<NumeroFinal>" + "0" + "</NumeroFinal>" +
					"<Serie>" + "" + "</Serie>" +
					"<ChaveAcesso>" + "" + "</ChaveAcesso>" +
					"<DataEmissaoInicial>" + "" + "</DataEmissaoInicial>" +
					"<DataEmissaoFinal>" + "" + "</DataEmissaoFinal>" +
					"<dhUF>" + cUF + "</dhUF>" +
					"</Consulta>";
			
			String[] retornoWs = new String[2];
			retorno = wsEnviarCupomNFCe(arrConsulta, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, retornoWs, Integer.parseInt(cTpamb), true, true);
			if(retorno == 1) {
				byte[] dados = null;
				// The reply is read back from RetornoWS.xml after a successful call and decoded as
				// ISO-8859-1.
				dados =  Utils.lerArquivoBytes("RetornoWS.xml", context);
				String xml = new String(dados, "ISO-8859-1");
				String retVen = Utils.fnRetornarValorTagXML(xml, "CertDtaVencimento");
				String retDias = Utils.fnRetornarValorTagXML(xml, "CertDiasValido");
				
				// Both tags are required, and an empty value counts as missing.
				if ((retVen.isEmpty()) || (retDias.isEmpty()))
					throw new TelleviaException(-1, "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");
				
		        // The expiry date arrives as AAAA-MM-DD and is rewritten as DD-MM-AAAA.
		        // pszRetornoValidade needs room for at least 10 chars, and each part must have the
		        // expected width.
		        String split_Dia = retVen.split("-")[2];
		        String split_Mes = retVen.split("-")[1];
		        String split_Ano = retVen.split("-")[0];
		        pszRetornoValidade[0] = split_Dia.charAt(0);
		        pszRetornoValidade[1] = split_Dia.charAt(1);
		        pszRetornoValidade[2] = '-';
		        pszRetornoValidade[3] = split_Mes.charAt(0);
		        pszRetornoValidade[4] = split_Mes.charAt(1);
		        pszRetornoValidade[5] = '-';
		        pszRetornoValidade[6] = split_Ano.charAt(0);
		        pszRetornoValidade[7] = split_Ano.charAt(1);
		        pszRetornoValidade[8] = split_Ano.charAt(2);
		        pszRetornoValidade[9] = split_Ano.charAt(3);
				Utils.fnStringToChar(retDias, pszRetornoDiasParaVencer);
			} else {
				throw new TelleviaException(-1, "Erro na consulta ao WebService");
			}
			
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
				return e.getCode();
			}
		}
		if (retorno == 0)
			retorno = 1;
		log(16, "rValidadeCertificado_NFCe(" + retorno + ")");
		return retorno;
	}

	public int regRetornarValor_NFCe(String pszCampo, char[] pszValor) {
		log(1, "regRetornarValor_NFCe(" + pszCampo + ", )");
		 int retorno = 1;
	     try {
	    	 if(!iniciadoNFCe){
	    		 construtorNFCe();
	    	 }
			nf.GerarXmlAuxiliar();
			retorno = Utils.retornarValorTag(pszCampo, pszValor, 1, context);
			log(16, "regRetornarValor_NFCe(" + retorno + ", Tag: " + pszCampo + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
	     } catch (TelleviaException e) {
	    	if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	    		log(16, "regRetornarValor_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		throw e;
	    	} else {
	    		log(16, "regRetornarValor_NFCe(" + e.getCode() + ", " + e.getMessage() + ")");
	    		return e.getCode();
	    	}    
	     }
	     return retorno;
	}

	public int respostaComando(char[] pszResposta) {
		log(1, "respostaComando()");
		boolean retorno = false;
		// On success this method returns 0, not 1 like the other methods.
		int resposta = 0;
		try {
			// preDispatch and posDispatch bracket the read with the same dispatchResposta value.
			// posDispatch runs before the failure check, so it is skipped only if lerDados itself
			// throws.
			preDispatch(dispatchResposta);
			retorno = comm.lerDados(pszResposta);
			posDispatch(dispatchResposta);
			if(!retorno) throw new TelleviaException(-1, "Erro encontrado: Erro ao ler resposta do comando");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "respostaComando(" + e.getCode() + ", " + e.getMessage() + ")");
				throw e;
			} else {
				log(1, "respostaComando(" + e.getCode() + ", " + e.getMessage() + ")");
				return e.getCode();
			}
		}
		if(retorno) {
			log(16, "respostaComando(" + resposta + ", " + Utils.fnCharToString(pszResposta) + ")");			
			return resposta;
		}
		else{
			log(16, "respostaComando(" + -1 + ")");
			return -1;
		}
	}
}
