package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.HashMap;
import java.util.Map;

/**
 * Public entry points return int status codes. Each logs its call at level 1 and its outcome at
 * level 16. Failures either propagate as TelleviaException or come back as the error code, depending
 * on the TRATAEXCECAO framework setting.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	private Map<String, String> mpConstFramework;
	
	/**
	 * Static, so every instance drives the same SatNativo. construtorSatNativo is called at the
	 * start of every SAT method.
	 */
	public static SatNativo satNativo;
	
	private int dispatchParametro = 30000;
	/**
	 * Set to true once a communication block from confParametros has been applied.
	 */
	private boolean blFlagAplicaComunicacao = false;
	
	private boolean iniciadoNFCe = false;
	private NFCe nf;
	
	private boolean iniciadoNFSe = false;
	private NFSe ns;
	
	private AComunicacao comm;

	/**
	 * SAT calls never pass null to the backend: null arguments become "". Discount values go
	 * through trataParametroContabil with 2, as prices do, while quantities use 4.
	 */
	public int aCFLancarDescontoItem_SAT(final String pszNumItem, final String pszTipoDescAcresc, final String pszValorDescAcresc)
	{
		log(1, "aCFLancarDescontoItem_SAT(" + pszNumItem + ", " + pszTipoDescAcresc + ", " + pszValorDescAcresc + ")");

		try {
			construtorSatNativo();
			satNativo.aCFLancarDescontoItem_SAT_Backend(pszNumItem == null ? "" : pszNumItem,
					pszTipoDescAcresc == null ? "" : pszTipoDescAcresc,
					pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc));
		} catch (TelleviaCheckedException e1) {
			log(16, "aCFLancarDescontoItem_SAT(" + e1.getCode() + ": " + e1.getMessage() + ")");
			// The comparison is case-sensitive: only the exact value "FALSE" returns the code, and
			// any other value rethrows. SAT methods wrap the checked exception in the unchecked
			// TelleviaException, so callers need no throws clause.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e1.getCode(), e1.getMessage());
			} else {
				return e1.getCode();
			}
		}

		log(16, "aCFLancarDescontoItem_SAT(1)");
		return 1;
	}
	
	public int aCFMsgPromocional_NFCe(String msg, String indiceLinhas) {
		log(1, "aCFMsgPromocional_NFCe(" + msg + ", " + indiceLinhas + ")");
		int iRetorno = 1;

		try {
			// NFCe state is built lazily on first use, and GerarXmlAuxiliar runs before every NFCe
			// operation.
			if (!iniciadoNFCe) construtorNFCe();

            this.nf.GerarXmlAuxiliar();
            iRetorno = nf.fnMensagemPromocional(msg, indiceLinhas);
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFMsgPromocional_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFMsgPromocional_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
		return iRetorno;
	}
	
	public int aCFTotalizar_NFCe(String pszTipoDescAcresc, String pszValorDescAcresc) {
		log(1, "aCFTotalizar_NFCe(" + pszTipoDescAcresc + ", " + pszValorDescAcresc + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnTotalizarNFCePersistencia(new String[] {pszTipoDescAcresc, pszValorDescAcresc});
			log(16, "aCFTotalizar_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFTotalizar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFTotalizar_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
			}
		}
		
		return iRetorno;
    }
	
	public int aCFTotalizar_SAT(final String pszTipoDescAcresc, final String pszValorDescAcresc)
	{
		log(1, "aCFTotalizar_SAT(" + pszTipoDescAcresc + ", " + pszValorDescAcresc + ")");
		try {
			construtorSatNativo();
			satNativo.aCFTotalizar_SAT_Backend(pszTipoDescAcresc == null ? "" : pszTipoDescAcresc, pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc));
		} catch (TelleviaCheckedException e) {
			log(16, "aCFTotalizar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFTotalizar_SAT(1)");
        return 1;
    }
	
	public int aCFValorLeiImposto_NFCe(String pszValorImpostoMemoria) {
		log(1, "aCFValorLeiImposto_NFCe(" + pszValorImpostoMemoria + ")");
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			// The value is only stored in a static field of Utils, shared by all instances.
			// Nothing is validated here, so this returns 1 for any input, null included.
			Utils.pszValorImpostoMemoria = pszValorImpostoMemoria;
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "aCFValorLeiImposto_NFCe(1)");
		return 1;
	}
	
	public int aCFVenderCompleto_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
			String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNcm,
			String pszCfop, String pszUnidadeMedida, String pszDescricaoItem, String pszInfAdicional) {
		
		log(1, "aCFVenderCompleto_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " +
					pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszNcm + ", " + pszCfop + ", " + pszUnidadeMedida + ", " +
					pszDescricaoItem + ", " + pszInfAdicional + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario,
					pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNcm,
					pszCfop, pszUnidadeMedida, pszDescricaoItem, pszInfAdicional);
			log(16, "aCFVenderCompleto_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
			}
		}
		
		return iRetorno;
	}
	
	/**
	 * The backend receives the arguments in a different order than they are declared here: unit
	 * and description come before NCM, CFOP and additional info. The entry log omits NCM, CFOP and
	 * additional info.
	 */
	public int aCFVenderCompleto_SAT(String pszCargaTributaria, String pszQuantidade,
		      String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
		      String pszNcm, String pszCfop, String pszUnidadeMedida, String pszDescricaoItem, String pszInfAdicional)
	{
		log(1, "aCFVenderCompleto_SAT(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ")");
		
		try {
			construtorSatNativo();

			satNativo.aCFVender_SAT_Backend(pszCargaTributaria == null ? "" : pszCargaTributaria, 
					pszQuantidade == null ? "" : trataParametroContabil(4, pszQuantidade), 
					pszPrecoUnitario == null ? "" : trataParametroContabil(2, pszPrecoUnitario), 
					pszTipoDescAcresc == null ? "" : pszTipoDescAcresc,
					pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc), 
					pszCodigoItem == null ? "" : pszCodigoItem, 
					pszUnidadeMedida == null ? "" : pszUnidadeMedida,
					pszDescricaoItem == null ? "" : pszDescricaoItem, 
					pszNcm == null ? "" : pszNcm, 
					pszCfop == null ? "" : pszCfop,
					pszInfAdicional == null ? "" : pszInfAdicional);
		} catch (TelleviaCheckedException e) {
			log(16, "aCFVenderCompleto_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFVenderCompleto_SAT(1)");
	    return 1;
	  }
	
	public int aCFVenderXml_NFCe(String fileXML) {
		log(1, "aCFVenderXml_NFCe(" + fileXML + ")");
		int iRetorno = 1;

		try {
			if (!iniciadoNFCe) construtorNFCe();

            this.nf.GerarXmlAuxiliar();
            
            String xml = fileXML;
            // Every '&' is escaped, including one that already starts an entity, so "&amp;"
            // becomes "&amp;amp;". Callers must pass unescaped text. A null fileXML fails here
            // with NullPointerException, which the TelleviaException handler does not catch.
            if(xml.contains("&")) {
            	xml = xml.replace("&","&amp;");
            }
            
			iRetorno = nf.fnLerXmlVenda(xml);
			log(16, "aCFVenderXml_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFVenderXml_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFVenderXml_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
			}
		}
		return iRetorno;
	}
	
	public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
			String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszUnidadeMedida,
			String pszDescricaoItem) {
		
		log(1, "aCFVender_NFCe(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " +
					pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			// This is the same persistence call as aCFVenderCompleto_NFCe, with NCM, CFOP and
			// additional info sent as empty strings.
			iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCargaTributaria, pszQuantidade, pszPrecoUnitario,
					pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, "",
					"", pszUnidadeMedida, pszDescricaoItem, "");
			log(16, "aCFVender_NFCe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "aCFVender_NFCe(" + e.getCode() + ")");
				iRetorno = e.getCode();
				
			}
		}
		
		return iRetorno;
	}
	
	public int aCFVender_SAT(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario,
		      String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
		      String pszUnidadeMedida, String pszDescricaoItem)
	{
		log(1, "aCFVender_SAT(" + pszCargaTributaria + ", " + pszQuantidade + ", " + pszPrecoUnitario + ", " + pszTipoDescAcresc + ", " + pszValorDescAcresc + ", " + pszCodigoItem + ", " + pszUnidadeMedida + ", " + pszDescricaoItem + ")");
		
		try {
			construtorSatNativo();

			// This is the same backend as aCFVenderCompleto_SAT, with NCM, CFOP and additional
			// info always empty.
			satNativo.aCFVender_SAT_Backend(pszCargaTributaria == null ? "" : pszCargaTributaria, 
					pszQuantidade == null ? "" : trataParametroContabil(4, pszQuantidade), 
					pszPrecoUnitario == null ? "" : trataParametroContabil(2, pszPrecoUnitario), 
					pszTipoDescAcresc == null ? "" : pszTipoDescAcresc,
					pszValorDescAcresc == null ? "" : trataParametroContabil(2, pszValorDescAcresc), 
					pszCodigoItem == null ? "" : pszCodigoItem, 
					pszUnidadeMedida == null ? "" : pszUnidadeMedida,
					pszDescricaoItem == null ? "" : pszDescricaoItem, 
					"", "", "");
		} catch (TelleviaCheckedException e) {
			log(16, "aCFVender_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFVender_SAT(1)");
	    return 1;
	  }
	
	public int aCFeCancelarFormaPagamento_SAT(String pszFormaPagamento) {
		log(1, "aCFeCancelarFormaPagamento_SAT(" + pszFormaPagamento + ")");
		
		try {
			construtorSatNativo();
			
			satNativo.aCFeCancelarFormaPagamento_SAT_Backend(pszFormaPagamento == null ? "" : pszFormaPagamento);
		} catch (TelleviaCheckedException e) {
			log(16, "aCFeCancelarFormaPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}
		}
		
		log(16, "aCFeCancelarFormaPagamento_SAT(1)");
		return 1;
	}
	
	public int acfVender_NFSe(String pszParametro1, String pszParametro2, String pszParametro3,
			String pszParametro4, String pszParametro5, String pszParametro6, String pszParametro7,
			String pszParametro8, String pszParametro9, String pszParametro10, String pszParametro11, String pszParametro12, String pszParametro13) {
		
		log(1, "acfVender_NFSe(" + pszParametro1 + ", " + pszParametro2 + ", " + pszParametro3 + ", " + pszParametro4 + ", " +
					pszParametro5 + ", " + pszParametro6 + ", " + pszParametro7 + ", " + pszParametro8 + ", " + pszParametro9 + ", " +
					pszParametro10 + ", " + pszParametro11 + ", " + pszParametro12 + ", " + pszParametro13 + ")");
		int iRetorno = -1;
		
		try {
			if (!iniciadoNFSe) construtorNFSe();
			
			this.ns.GerarXmlAuxiliar();
			
			iRetorno = ns.venderNFCePersistencia(new String[] {pszParametro1, pszParametro2, pszParametro3,
					pszParametro4, pszParametro5, pszParametro6, pszParametro7,
					pszParametro8, pszParametro9, pszParametro10, pszParametro11, pszParametro12, pszParametro13});
			
			log(16, "acfVender_NFSe(" + iRetorno + ")");
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "acfVender_NFSe(" + e.getMessage() + ")");
				throw e;
			} else {
				// In non-throwing mode this returns Utils.erro rather than the exception's own
				// code, unlike the NFCe methods.
				log(16, "acfVender_NFSe(" + Utils.erro + ")");
				return Utils.erro;
			}
		}
		
		return iRetorno;
	}
	
	/**
	 * Both series are validated before any web-service query, so an invalid category series never
	 * triggers the first query. The first result other than 1 is returned at once. On success, the
	 * result is that of updating the category series.
	 */
	public int confNumSeriesNF_NFCe(String pszSeries, String pszCtgSeries) {
		log(1, "confNumSeriesNF_NFCe(" + pszSeries + ", " + pszCtgSeries + ")");
		String[] sRetorno = new String[1];
		int iRetorno = 1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			iRetorno = nf.fnVerificarSeries("Serie", pszSeries);
			if (iRetorno != 1) {
				log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
			
			iRetorno = nf.fnVerificarSeries("ctgSerie", pszCtgSeries);
			if (iRetorno != 1) {
				log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
			
			String montarEnvio = this.nf.fnGerarConsulta("NUM", "0", "0", pszSeries, "", 1);
			// Only a declaration followed exactly by CRLF is removed. With any other line ending
			// it stays in the identifier.
			montarEnvio = montarEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", ""); 
			
			String montarIdentificador = montarEnvio;
			String montarConsulta = "" +
					"<ParametrosConsulta>" +
					"<Situacao>S</Situacao>" +
					"<XMLCompleto>S</XMLCompleto>" +
					"<XMLLink>S</XMLLink>" +
					"<PDFBase64>N</PDFBase64>" +
					"<PDFLink>N</PDFLink>" +
					"<Eventos>S</Eventos>" +
					"</ParametrosConsulta>";
			
			// sRetorno is a one-element out-parameter holding the service response, which is
			// handed to fnAtualizarSerieNNF.
			this.envioWSDadosXMLAuxiliar(montarIdentificador, montarConsulta, sRetorno, true, true);
			iRetorno = nf.fnAtualizarSerieNNF("Serie", pszSeries, sRetorno[0]);
			if (iRetorno != 1) {
				log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
				
			montarEnvio = this.nf.fnGerarConsulta("NUM", "0", "0", pszCtgSeries, "", 1);
			montarEnvio = montarEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", ""); 
			
			montarIdentificador = montarEnvio;
			montarConsulta = "" +
					"<ParametrosConsulta>" +
					"<Situacao>S</Situacao>" +
					"<XMLCompleto>S</XMLCompleto>" +
					"<XMLLink>S</XMLLink>" +
					"<PDFBase64>N</PDFBase64>" +
					"<PDFLink>N</PDFLink>" +
					"<Eventos>S</Eventos>" +
					"</ParametrosConsulta>";

			// A fresh array means the category update sees null, not the first response, if this
			// call leaves it unset.
			String[] sRetornoCtg = new String[1];
			this.envioWSDadosXMLAuxiliar(montarIdentificador, montarConsulta, sRetornoCtg, true, true);
			iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", pszCtgSeries, sRetornoCtg[0]);
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "confNumSeriesNF_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "confNumSeriesNF_NFCe(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "confNumSeriesNF_NFCe(" + iRetorno + ")");
		return iRetorno;
	}
	
	/**
	 * Returns 0 on success and -1 on a handled failure, unlike the 1-for-success convention
	 * elsewhere. Only TelleviaComunicacaoException is handled; other exceptions propagate regardless
	 * of TRATAEXCECAO.
	 */
	public int confParametros(String pszParametro) {
		log(1, "confParametros(" + pszParametro + ")");
		
		try {
			if (pszParametro.startsWith("@") == false) {
				throw new TelleviaComunicacaoException("Nao foi identificado um identificador de configuracao inciado por '@'.");
			}
			
			int idxFramework = pszParametro.indexOf("@FRAMEWORK");
			if(idxFramework != -1) {
				// The framework block runs from @FRAMEWORK to the first ')' after it, so its
				// values cannot contain ')'.
				String tmpValor = pszParametro.substring(idxFramework);
				if((tmpValor.indexOf(")") != -1) && (tmpValor.indexOf("(") != -1)) {
					definirValorFramework(tmpValor.substring(0, tmpValor.indexOf(")") + 1));
				} else {
					throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao @FRAMEWORK");
				}
			}
			
			// Remove o trecho @FRAMEWORK, deixando apenas a configuracao de comunicacao
			if(idxFramework != -1) {
				// At index 0 everything after the first ')' is kept. Elsewhere everything from
				// @FRAMEWORK on is cut, so a block written after it is lost. For example,
				// "@FRAMEWORK(a)@X(b)" and "@X(b)@FRAMEWORK(a)" both leave "@X(b)", and
				// "@X(b)@FRAMEWORK(a)@Y(c)" also leaves only "@X(b)".
				if(idxFramework == 0) {
					pszParametro = pszParametro.substring(pszParametro.indexOf(")") + 1);
				} else {
					pszParametro = pszParametro.substring(0, pszParametro.indexOf("@FRAMEWORK"));
				}
			}
			
			
			int idxComunicacao = pszParametro.indexOf("@");
			if(idxComunicacao != -1) {
				if(pszParametro.indexOf("(") != -1 && pszParametro.indexOf(")") != -1) {
					// Only one communication block is read: from the first '@' to the first ')'.
					String tmpValor = pszParametro.substring(idxComunicacao, (pszParametro.indexOf(")") + 1));
					
					Map<String, String> configComunicacao = new HashMap<String, String>();
					definirValorComunicacao(configComunicacao, tmpValor);
					// The first configuration creates the channel from the whole map. Later ones
					// update the existing channel key by key instead of replacing it.
					if(comm == null) {
						comm = AComunicacao.getComunicacao(this.getContext(), configComunicacao);
					} else {
						for(String key : configComunicacao.keySet()) {
							definirValorComunicacao(key, configComunicacao.get(key));
						}
					}
					
					blFlagAplicaComunicacao = true;
				} else {
					throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");
				}
			}
			
			// This runs on every successful call, even when only a framework block was given.
			posDispatch(dispatchParametro);
		} catch(TelleviaComunicacaoException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "confParametros(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "confParametros(-1)");
				return -1;
			}
		}
		
		log(16, "confParametros(0)");
		return 0;
	}
	
	public int eAtualizarEnviarXML_NFCe_Tellevia(String pszChave, String pszProtocolo, String pszEnviarAutomatico) {
		log(1, "eAtualizarEnviarXML_NFCe_Tellevia(" + pszChave + ", " + pszProtocolo + ", " + pszEnviarAutomatico + ")");
		String[] retorno = new String[1];
		int iRetorno = 1;
		
		try {
			if (!iniciadoNFCe) construtorNFCe();
			
			this.nf.GerarXmlAuxiliar();
			
			String xmlAtualizarEnviar = nf.atualizarXML(pszChave, pszProtocolo);
			log(16, "XML atualizado para envio [ " + xmlAtualizarEnviar + " ]");
			
			// Only the exact string "1" sends. Any other value returns -1 even though the XML has
			// already been updated, and a null value throws NullPointerException.
			if (pszEnviarAutomatico.equals("1")) {
				// The declaration and all CRLF pairs are removed before sending. The response left
				// in retorno is not inspected, so the method returns 1 whenever the call completes
				// without an exception.
				xmlAtualizarEnviar = xmlAtualizarEnviar.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
				xmlAtualizarEnviar = xmlAtualizarEnviar.replace("\r\n", "");
				
				this.envioWSDadosXMLAuxiliar(xmlAtualizarEnviar, "", retorno, true, true);
			} else {
				iRetorno = -1;
			}
		} catch(TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		
		log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno + ")");
		return iRetorno;
	}
	
}
