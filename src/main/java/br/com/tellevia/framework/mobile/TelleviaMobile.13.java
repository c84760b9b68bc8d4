package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import codec.Base64Decoder;
import java.util.Arrays;
import java.util.Map;

/**
 * Each public method logs its call with log(1, ...) and its result with log(16, ...), and on error
 * either rethrows or returns a code depending on TRATAEXCECAO.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	/**
	 * Static, so every instance shares the same SAT state.
	 */
	public static SatNativo satNativo;
	private Context context;
	private NFCe nf;
	private Sat sat;
	private boolean iniciadoNFCe = false;
	private Map<String, String> mpConstFramework;
	private AComunicacao comm;

	// Fills parametros with the values of the keys listed in @FRAMEWORK(...) or in a
	// communication configuration such as @BLUETOOTH(...), @SERIAL(...), @SOCKET(...) or @USB(...).
	public int retornarParametros(String pszConfig, String[] parametros) {
		log(1, "retornarParametros(" + pszConfig + ", )");
		int iRetorno = 0;
		try {
			if (pszConfig.trim().startsWith("@")) {
			
				// Spaces and ';' are separators as well as '@', so the keys inside one entry must
				// be joined by commas only; a space inside the parentheses splits the entry, and
				// the part without '(' is rejected.
				String[] fw = pszConfig.split("[@; ]+");
				int posicaoParametros = 0;
				
				// Starts at 1 because the text before the first '@' is always an empty element.
				for (int config = 1; config < fw.length; config++) {
					
					if (!fw[config].trim().equals("")) {
						
						if (fw[config].indexOf("(") == -1 || fw[config].indexOf(")") == -1) {
							throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
						}
						
						if (fw[config].startsWith("FRAMEWORK")) {
							
							// Text after the first '(' is split on parentheses and commas; blank
							// pieces, as from "()", are skipped.
							String[] variaveis = fw[config].substring(fw[config].indexOf("(") + 1).split("[(),]+");
							
							for (int variavel = 0; variavel < variaveis.length; variavel++) {
								
								if (!variaveis[variavel].trim().equals("")) {
									
									String valor = mpConstFramework.get(variaveis[variavel]);
									
									if (valor == null) {
										throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '" + variaveis[variavel] + "' no identificador de configuracao @FRAMEWORK");
									}
									
									// Values are written in order across all entries, so the
									// caller must size parametros to the total key count; a
									// shorter array ends in the generic handler below.
									parametros[posicaoParametros] = valor;
									posicaoParametros++;
								}
							}
						} else if (fw[config].startsWith("BLUETOOTH") || fw[config].startsWith("SERIAL") || fw[config].startsWith("SOCKET") || fw[config].startsWith("USB")) {
							
							String[] configuracoes = fw[config].substring(fw[config].indexOf("(") + 1).split("[(),]+");
							
							for (int configuracao = 0; configuracao < configuracoes.length; configuracao++) {
								
								if (!configuracoes[configuracao].trim().equals("")) {
									
									String propriedade = comm.getParameter(configuracoes[configuracao]);
									
									if (propriedade == null) {
										throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '" + configuracoes[configuracao] + "' no identificador de configuracao @FRAMEWORK");
									}
									
									parametros[posicaoParametros] = propriedade;
									posicaoParametros++;
								}
							}
						} else {
							throw new TelleviaException("Configuracao incorreta ou inexistente [ " + fw[config] + " ]");
						}
					}
				}
			} else
				throw new TelleviaException("Parametro invalido, deve iniciar por @.");
		} catch (TelleviaException e) {
			// Only the exact value "FALSE" turns errors into return codes; any other value
			// rethrows.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "retornarParametros(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "retornarParametros(-1)");
				return -1;
			}
		} catch (Exception e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "retornarParametros (" + e.getMessage() + ")");
				throw new TelleviaException("Erro ao pegar os parametros [ " + e.getMessage() + " ]");
			} else {
				log(16, "retornarParametros(-1)");
				return -1;
			}
		}

		log(16, "retornarParametros(" + iRetorno + ", " + Arrays.toString(parametros) + ")");
		return iRetorno;
	}

	public int retornarStatusConexao() {
		log(1, "retornarStatusConexao()");

		int iRetorno;

		// The printer check is used only when both NFCe and SAT objects exist; otherwise the
		// result is 0 when the communication is connected and -1 when not.
		if (nf != null && sat != null) {
			iRetorno = fnVerificaImpressora();
		} else {
			if (comm.isConnected())
				iRetorno = 0;
			else
				iRetorno = -1;
		}

		log(16, "retornarStatusConexao(" + iRetorno + ")");
		return iRetorno;
	}

	public int tCFCancelarOffLine_NFCe(String pszCNPJ_IE, String pszCPF_CNPJ, String pszChaveDeAcesso, String pszProtocolo) {
		log(1, "tCFCancelarOffLine_NFCe(" + pszCNPJ_IE + ", " + pszCPF_CNPJ + ", " + pszChaveDeAcesso + ", " + pszProtocolo + ")");
		int iRetorno = 1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();

			String pszXML = nf.fnGerarCancelamentoContingencia(pszCNPJ_IE, pszCPF_CNPJ, pszChaveDeAcesso, pszProtocolo);
			
			String configImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			
			// These printer settings get the XML without accents before printing.
			if (configImpressora.equals("DARUMADR2100") || configImpressora.equals("DRM380") || configImpressora.equals("EPSON") || configImpressora.equals("TECTOY")
					|| configImpressora.equals("Q4") || configImpressora.equals("TECTOY_80"))
				pszXML = Utils.retirarAcentuacao(pszXML);

			// With ImpressaoCompleta "2" nothing is printed and the method returns 1.
			if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2")) {
				// The logo is printed on its own first, then the empty tag is removed so it is not
				// sent to the printer as text.
				if (pszXML.contains("<BMP></BMP>")) {
					fnImprimirLogoBMP();
					pszXML = pszXML.replace("<BMP></BMP>", "");
				}
				// A send failure maps to 0; otherwise the result stays 1.
				if (enviarComando(pszXML) == -1)
					iRetorno = 0;
			}

		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFCancelarOffLine_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		log(16, "tCFCancelarOffLine_NFCe(" + iRetorno + ")");
		return iRetorno;

	}

	public int tCFCancelar_NFCe(String pszCNPJ_IE, String pszCPF_CNPJ, String pszChaveDeAcesso, String pszProtocolo, String pszHASH) {

		log(1, "tCFCancelar_NFCe(" + pszCNPJ_IE + ", " + pszCPF_CNPJ + ", " + pszChaveDeAcesso + ", " + pszProtocolo + ", " + pszHASH + ")");

		int iRetorno = 1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			boolean bRetiraAcento = true;

			// With SAT enabled only the access key is used; the other arguments are ignored.
			if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
				log(16, "HabilitarSAT [ 1 ]");
				iRetorno = cancelarUltimaVenda_SAT(pszChaveDeAcesso);
				log(16, "tCFCancelar_NFCe(" + iRetorno + ")");
				return iRetorno;
			}
			nf.GerarXmlAuxiliar();

			String[] dadosRetorno = new String[1];

			String pszXML = nf.fnGerarCancelamento(pszCNPJ_IE, pszCPF_CNPJ, pszChaveDeAcesso, pszProtocolo, pszHASH);

			setTipoEnvio("CANC");

			// An empty cancellation XML skips sending, saving and printing, and the method still
			// returns 1.
			if (!pszXML.isEmpty()) {
				envioWSDadosXMLAuxiliar(pszXML, "", dadosRetorno, bRetiraAcento, true);

				if (Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1")) {
					log(16, "HistoricoXML [ 1 ]");
					String pszXML64 = Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocXMLBase64");

					if (!pszXML64.trim().isEmpty()) {
						String xml64Decoded = null;
						xml64Decoded = new String(Base64Decoder.decode(pszXML64));
						// The file is named "Canc" plus the access key from the response, with
						// ".xml" added on write.
						String arquivo = "Canc" + Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocChaAcesso");
						log(16, "Resposta do webservice OK, gravando arquivo [ " + arquivo + ".xml ]");
						Utils.fnGravarLocalArquivo(xml64Decoded, arquivo, ".xml", "", 1, context);
					}
				}
				if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
					// The parts are joined with no separator, e.g. CNPJ "12345678000190", number
					// "15" and series "1" give "12345678000190151_XML".
					String numero = Utils.pesquisarValor("EMIT\\CNPJ", 1, context)
							+ Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocNumero")
							+ Utils.fnRetornarValorTagXML(dadosRetorno[0].trim(), "DocSerie") + "_XML";
					Utils.gerarPdf(dadosRetorno[0].trim(), numero, context);
				}

				if (dadosRetorno[0] != null) {
					String configImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
					
					int iRetGerarArq = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", dadosRetorno[0], configImpressora, false);

					// EstadoCFe is set to "6" before the print result is checked, so the state is
					// recorded even when the printer fails.
					Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);

					if (iRetGerarArq != 1) {
						throw new TelleviaException(0, "Falha na comunicacao com a impressora");
					}
					iRetorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
				} else {
					if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
						log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
						throw new TelleviaException(-1, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
					} else {
						log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
						return -1;
					}
				}
			}
			log(16, "tCFCancelar_NFCe(" + iRetorno + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFCancelar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFCancelar_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		return iRetorno;

	}

	public int tCFEncerrarConfigMsg_NFCe(String pszSerie, String pszMensagem) {
		log(1, "tCFEncerrarConfigMsg_NFCe(" + pszSerie + ", " + pszMensagem + ")");

		
		int iRetorno;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] dados = {pszSerie, pszMensagem};

			iRetorno = nf.fnEncerrarNFCeConfigMsgPersistencia(dados);
			setTipoEnvio("NFCE");
			
			// Offline emission takes precedence over tpEmis; nothing is generated unless
			// persistence returned 1.
			if (iRetorno == 1)
				if (Utils.pesquisarValor("NFCE\\EmissaoOffLine", 1, context).equals("1")) {
					iRetorno = fnIniciarContingencia(-14, "");
				} else if (Utils.pesquisarValor("IDE\\tpEmis", 1, context).equals("9")) {
					iRetorno = fnGerarXML(2);
				} else {
					iRetorno = fnGerarXML(1);
				}
			
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}
		log(16, "tCFEncerrarConfigMsg_NFCe(" + iRetorno + ")");
		return iRetorno;

	}

	public int tCFEncerrar_NFCe(String pszCPF_CNPJ) {
		log(1, "tCFEncerrar_NFCe(" + pszCPF_CNPJ + ")");

		int iRetorno;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnEncerrarNFCePersistencia(pszCPF_CNPJ);
			setTipoEnvio("NFCE");
			if (iRetorno == 1)
				if (Utils.pesquisarValor("NFCE\\EmissaoOffLine", 1, context).equals("1")) {
					iRetorno = fnIniciarContingencia(-14, "");
				} else if (Utils.pesquisarValor("IDE\\tpEmis", 1, context).equals("9")) {
					iRetorno = fnGerarXML(2);
				} else {
					iRetorno = fnGerarXML(1);
				}

			
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFEncerrar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFEncerrar_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		log(16, "tCFEncerrar_NFCe(" + iRetorno + ")");
		return iRetorno;

	}

	public int tCFEncerrar_SAT(String pszDadosQrCode, String pszLogomarcoQRCode) {
		log(1, "tCFEncerrar_SAT(" + pszDadosQrCode + ", " + pszLogomarcoQRCode + ")");
		String pszDifEstab = "";

		try {
			construtorSatNativo();
			// A null QR code argument is passed on as an empty string.
			pszDadosQrCode = (pszDadosQrCode == null ? "" : pszDadosQrCode);
			String pWSservXML = satNativo.tCFEncerrar_SAT_Backend(pszDadosQrCode, pszDifEstab, getTimeout(), getContext());
			int iRetorno = envioSATDadosXMLAuxiliar(pWSservXML, 0, true);

			if (iRetorno == 1) {
				PersistenciaJSON.excluiPersistencia(context);
				satNativo.LimpaInfCFe();
				log(16, "tCFEncerrar_SAT(" + iRetorno + ")");
				return iRetorno;
			} else {
				// Besides success, only -99 also clears the persisted and in-memory CFe; other
				// failure codes keep both.
				switch (iRetorno) {
				case -99:
					PersistenciaJSON.excluiPersistencia(context);
					satNativo.LimpaInfCFe();
					break;
				}
				log(16, "tCFEncerrar_SAT(" + iRetorno + ")");
				if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					throw new TelleviaException(iRetorno, "iRetorno");
				} else {
					return iRetorno;
				}
			}
		} catch (TelleviaCheckedException e) {
			log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				// The checked exception becomes an unchecked TelleviaException with the same code.
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				return e.getCode();
			}

		} catch (TelleviaException e) {
			log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw e;
			} else {
				return e.getCode();
			}
		}

	}

	public int tCFInutilizar_NFCe(String pszNotaInicial, String pszNotaFinal, String pszSerie, String pszProtocolo) {
		log(1, "tCFInutilizar_NFCe(" + pszNotaInicial + ", " + pszNotaFinal + ", " + pszSerie + ", " + pszProtocolo + ")");
		int iRetorno;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();
			nf.GerarXmlAuxiliar();
			String[] dadosRetorno = new String[100];

			// Accents are kept here, unlike in the cancellation, which passes true.
			boolean bRetiraAcento = false;

			String pszXML = nf.fnGerarInutilizacao(pszNotaInicial, pszNotaFinal, pszSerie, pszProtocolo);

			envioWSDadosXMLAuxiliar(pszXML, "", dadosRetorno, bRetiraAcento, true);

			String pszRetorno = Utils.fnRetornarValorTagXML(dadosRetorno[0], "SitCodigo");
			// SitCodigo is preferred; cStat is used only when SitCodigo is empty or absent.
			pszRetorno = (pszRetorno.isEmpty() ? Utils.fnRetornarValorTagXML(dadosRetorno[0], "cStat") : pszRetorno);
			iRetorno = NFCe.fnTrataRetornoNFCe(pszRetorno);
			log(16, "tCFInutilizar_NFCe(" + iRetorno + ", Inutilizacao nota " + pszNotaInicial + " a nota " + pszNotaFinal + " da serie " + pszSerie + ")");
		} catch (TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
				throw e;
			} else {
				log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
		}

		return iRetorno;

	}
}
