package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.TecToy;

import com.gardera.gertec.sat.satger.SatGerLib;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	private boolean iniciadoNFCe = false;
	private boolean iniciadoSAT = false;
	private Map<String, String> mpConstFramework;
	private static boolean isSatNativo;
	private StringBuilder tipoAmbiente_Nfce;

	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder nomeImpressora_Nfce;
	private boolean contingenciaOnline = false;
	private StringBuilder empPK_Nfse;
	private StringBuilder empCO_Nfse;
	private StringBuilder empCK_Nfse;
	private NFCe nf;
	private NFSe ns;
	private Sat sat;
	private AComunicacao comm;
	private Context context;
	private BMP bmp;
	private String pszTipoEnvio = null;
	private SatGerLib objSatGetecEpson;
	TecToy tectoy = null;
	private SatCallback satCallback = null;

	Runnable thVersaoNT = new Runnable() {
		@Override
		public void run() {
			char version[] = new char[500];
			eCompararDataHora_NFCe(version);
		}
	};

	private void definirValorDispositivo(String inicializacao) {
		String elemento[] = inicializacao.split("@DISPOSITIVO|\\(|\\)|;");

		if (elemento.length < 3) {
			throw new TelleviaComunicacaoException(
					"Nao foi encontrado parametros para o identificador @DISPOSITIVO. Pelo menos um deve ser configurado.");
		}

		for (int i = 2; i < elemento.length; i++) {
			if (elemento[i].trim().equals("")) {
				throw new TelleviaComunicacaoException(
						"Parametro de inicializacao incorreto! Cheque o parametro "
								+ --i + " do identificado @DISPOSITIVO.");
			}
			int separador = elemento[i].indexOf('=');
			if (separador <= 0) {
				throw new TelleviaComunicacaoException(
						"Parametro de inicializacao incorreto! Cheque o parametro "
								+ --i + " do identificado @DISPOSITIVO.");
			}
			String argumento = elemento[i].substring(0, separador);
			String comando = elemento[i].substring(separador + 1);

			// Inicializar o dispositivo Tectoy
			if (argumento.equalsIgnoreCase("NAME")) {
				switch (comando) {
				case "K2":
					tectoy = new TecToy(Dispositivo.K2, getContext());
					break;
				default:
					tectoy = new TecToy(Dispositivo.T2S, getContext());
					break;
				}
			}

		}
	}

	private int envioSATDadosXMLAuxiliar(String pszDadosXML,
										 int lSessionWS, boolean tipoConexao) {
		try {
			// verifica se o objeto SAT já foi iniciado.
			if (!iniciadoSAT) {
				construtorSAT();
			}

			// insere a assinatura no XML caso não seja SAT Nativo
			if (!isSatNativo()) {
				sat.GerarXmlAuxiliar();
			}
			// inicia a comunicação com o SAT
			sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);

			if (!isSatNativo()) {
				// Enviar dados do Tellevia para inserir assintura no XML e
				// imprimir
				sat.fnVersaoDadosEnt_SAT_Tellevia();
			}

			String pszDadosRetorno = sat.enviarDados(pszDadosXML, lSessionWS);

			if (satCallback != null)
				satCallback.XmlRetorno(pszDadosRetorno);

			StringBuffer aDANFE = new StringBuffer();
			String chaveAcesso = Utils.pesquisarValor(
					"CONFIGURACAO\\chaveConsulta", 2, context);
			if (Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context)
					.equals("2")) {
				chaveAcesso = "AD" + chaveAcesso.replace("CFe", "");
			}
			chaveAcesso += ".xml";
			sat.gerarArquivoFormatado_Sat(chaveAcesso, aDANFE);

			boolean imprimir = false;
			boolean enviarXML;
			int retorno = 0;

			if (Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta",
					isSatNativo() ? 2 : 1, getContext()).equals("2")) {
				imprimir = true; // Nao imprimir
			}

			// Imprimir
			if (!imprimir) {
				String tipoImp = Utils.pesquisarValor(
						"CONFIGURACAO\\Impressora", 2, getContext());
				if (tipoImp.equals("DARUMADR2100")
						|| tipoImp.equals("DRM380")
						|| tipoImp.equals("EPSON")
						|| tipoImp.equals("TECTOY")
						|| tipoImp.equals("Q4")
						|| tipoImp.equals("TECTOY_80")) {
					// Retirar acentuaçao
					aDANFE = new StringBuffer(Utils.retirarAcentuacao(aDANFE
							.toString()));
				}

				int retornoImpressao = 1;
				if (tipoImp.equals("DARUMADR2100")
						|| tipoImp.equals("DRM380")) {
					if (aDANFE.toString().contains("<BMP></BMP>")) {
						fnImprimirLogoBMP();
						aDANFE = new StringBuffer(aDANFE.toString().replace(
								"<BMP></BMP>", ""));
					}
					if (isSatNativo()) {
						if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 2,
								getContext()).equals("1")) {
							String texto = aDANFE.toString();
							int pos = texto.indexOf("QRCODEBMP");
							String temp = texto.substring(0, pos);
							// Pegar o QRCode se for impressao por BMP
							texto = texto.substring(pos + "QRCODEBMP".length());
							String urlQr = Utils.pesquisarValor(
									"PROD\\urlQRCode", 2, getContext());
							enviarComando(temp);
							fnImprimirQrcodeBMP(urlQr);
							aDANFE = new StringBuffer(texto);
						}
					} else {
						if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1,
								getContext()).equals("1")) {
							String texto = aDANFE.toString();
							int pos = texto.indexOf("QRCODEBMP");
							String temp = texto.substring(0, pos);
							// Pegar o QRCode se for impressao por BMP
							texto = texto.substring(pos + "QRCODEBMP".length());
							String urlQr = Utils.pesquisarValor(
									"PROD\\urlQRCode", 2, getContext());
							enviarComando(temp);
							fnImprimirQrcodeBMP(urlQr);
							aDANFE = new StringBuffer(texto);
						}
					}
					retornoImpressao = enviarComando(aDANFE.toString());
				} else {

					if (tectoy != null) {
						tectoy.imprimir(aDANFE.toString());
						tectoy.acionarGuilhotina();
					} else {
						enviarComando(aDANFE.toString());

						// Acionar guilhotina
						retornoImpressao = enviarComando("\u001Bm");
					}
				}

				if (!comm.getPszTipoComunicacao().equals("BLUETOOTH")
						|| retornoImpressao == 0) {
					retorno = 1; // Impressao OK
				}
			} else {
				retorno = 1;
			}

			enviarXML = Utils
					.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, getContext())
					.equals("1");

			if (enviarXML) {
				int ret = tEnviarXML_SAT_Tellevia(chaveAcesso);
				if ((ret == -14)
						|| (ret == -16)) {
					Utils.gerarArquivoSAT(pszDadosRetorno,
							chaveAcesso.replace(".xml", ".ctgSAT"), getContext());
					if (retorno == 1)
						retorno = 2;
				} else if (retorno == 1) {
					return ret;
				}
			} else if (Utils
					.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, getContext())
					.equals("2")) {
				Utils.gerarArquivoSAT(pszDadosRetorno,
						chaveAcesso.replace(".xml", ".ctgSAT"), getContext());
				retorno = 2;
			}

			return retorno;
		} catch (TelleviaException de) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return de.getCode();
			} else {
				throw de;
			}
		}

	}

	private String[] envioWSDadosXMLAuxiliar(String modelo,
											 String operacao, String[] ppszStringRespostaWS,
											 boolean preencherInfo, boolean newConection) {
		if (!iniciadoNFCe) {
			construtorNFCe();
		}

		String[] retorno = new String[1];

		memorizarInformacoesEnvioNfce();

		int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
		retorno[0] = modelo;

		char emissor[] = new char[100];
		Utils.retornarValorTag("CONFIGURACAO\\Emissor", emissor, 1, getContext());
		String itEmissor = new String(emissor).trim();

		if (itEmissor.equals("ELGIN")) {
			if (!retorno[0].contains("<Consulta>")) {
				wsEnviarCupomNFCeElgin(retorno, empPK_Nfce.toString(),
						empCO_Nfce.toString(), empCK_Nfce.toString(), operacao,
						"1.0", 1, ppszStringRespostaWS, tipoAmbiente, preencherInfo,
						newConection);
			}
		} else {
			wsEnviarCupomNFCe(retorno, empPK_Nfce.toString(),
					empCO_Nfce.toString(), empCK_Nfce.toString(), operacao,
					"1.0", 1, ppszStringRespostaWS, tipoAmbiente, preencherInfo,
					newConection);
		}

		if (preencherInfo && !modelo.contains("<Consulta>")
				&& !modelo.contains("</Consulta>")) {
			// insere a informacao sequencial
			nf.fnPreencherInfoEstendida();
		}

		return ppszStringRespostaWS;
	}

	private String[] envioWSDadosXMLAuxiliar(String[] ppszStringRespostaWS,
											 String auxiliar, int contCanc, boolean preencherInfo, boolean newConection) {

		if (!iniciadoNFCe) {
			construtorNFCe();
		}

		String[] retorno = new String[contCanc];

		memorizarInformacoesEnvioNfce();

		int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());

		wsEnviarCupomNFCe(ppszStringRespostaWS, empPK_Nfce.toString(),
				empCO_Nfce.toString(), empCK_Nfce.toString(), auxiliar, "1.0",
				contCanc, retorno, tipoAmbiente, preencherInfo, newConection);

		if (preencherInfo) {
			nf.preencherInfoRetWS(retorno[0], tipoAmbiente, 1, getContext());

			if (!Utils.retWS[1].equals("")) {
				Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao",
						Utils.retWS[1], 1, getContext());
			}
		}

		return retorno;
	}

	private String fnConsultaNFSe(String modelo, String operacao) {

		try {
			String[] retornoWS = new String[1];

			wsEnviarCupomNFSe(modelo, empPK_Nfse.toString(),
					empCO_Nfse.toString(), empCK_Nfse.toString(), retornoWS,
					operacao, true, false);

			ns.preencherInfoRetWS(retornoWS[0], 2, 0,
					getContext());

			return retornoWS[0].trim();
		} catch (TelleviaException de) {
			throw new TelleviaException(-1, "Erro ao consultar NFSe");
		}
	}

	private int fnImprimirLogoBMP() {
		int retorno = 1;
		byte[] cabecalho = {0x1B, 0x2A};
		byte alinhamento[] = {0x1B, 0x33};
		byte pularLinha[] = {0x0a};

		try {

			if (bmp == null)
				bmp = new BMP();

			String caminhoLogo = "";

			if (isSatNativo())
				caminhoLogo = Utils.pesquisarValor(
						"CONFIGURACAO\\LocalLogo", 2, getContext());
			else
				caminhoLogo = Utils.pesquisarValor(
						"CONFIGURACAO\\LocalLogo", 1, getContext());

			if (caminhoLogo.isEmpty()) {
				String impressora = Utils.pesquisarValor(
						"CONFIGURACAO\\Impressora", 1, getContext());
				if (!impressora.equals("EPSON")
						&& !impressora.equals("TECTOY")
						&& !impressora.equals("Q4")
						&& !impressora.equals("TECTOY_80"))
					enviarComando("\u001Cp\u00010\r\n");
				return 1;
			}

			FileInputStream fis;

			try {
				Bitmap image;
				fis = new FileInputStream(new File(caminhoLogo));
				// Arquivo BMP carregado em bitmap
				image = BitmapFactory.decodeStream(fis);

				BitSet imagensPOS = bmp.getBitsImageData(image);
				// Quantidade de quebras em pixel por linha
				int width = image.getWidth();
				byte n1 = (byte) (width & 0xFF); // byte de baixo
				byte n2 = (byte) ((width >> 8) & 0xFF); // byte de cima

				byte[] cabecalhoLeitura = bmp.buildPOSCommand(cabecalho,
						(byte) 33, n1, n2);
				byte[] alinhamentoImagem = bmp.buildPOSCommand(alinhamento,
						(byte) 24);
				byte[] alinhamentoPadrao = bmp.buildPOSCommand(alinhamento,
						(byte) 30);

				enviarComando(alinhamentoImagem);
				for (int y = 0, bmp_index = 0; y < image.getHeight(); y += 24) {
					enviarComando(cabecalhoLeitura);
					byte[] linha = new byte[width * 3];
					bmp_index = 0;
					// percorre as colunas da imagem
					for (int x = 0; x < image.getWidth(); x++) {
						// percorre a imagem em blocos de tamanho 1x24 pixels
						for (int k = 0; k < 3; k++) {
							byte slice = 0;
							for (int b = 0; b < 8; b++) {
								// 24 = 3 blocos x 8 bits
								int pixelValue = ((y / 8 + k) * 8 + b)
										* image.getWidth() + x;
								int v = pixelValue < imagensPOS.length()
										&& imagensPOS.get(pixelValue) ? 1 : 0;
								// posiciona o bit v no byte, do mais
								// significativo para o menos significativo
								slice = (byte) (slice | (v << (7 - b)));
							}
							linha[bmp_index + k] = slice;
						}
						bmp_index += 3;
					}
					enviarComando(linha);
					enviarComando(pularLinha);
					Thread.sleep(50);
				}
				enviarComando(alinhamentoPadrao);
				Thread.sleep(100);
			} catch (FileNotFoundException e1) {
			}
		} catch (Exception ec) {
			retorno = 0;
		}
		return retorno;
	}

	private int fnImprimirQrcodeBMP(String chaveQr) {
		int retorno = 1;
		byte[] cabecalho = {0x1B, 0x2A};
		byte alinhamento[] = {0x1B, 0x33};
		byte pularLinha[] = {0x0a};

		try {

			if (bmp == null)
				bmp = new BMP();

			// QRCode gerado em bitmap
			Bitmap image = bmp.fnGerarQrcodeBMP(chaveQr);

			BitSet imagensPOS = bmp.getBitsImageData(image);
			// Quantidade de quebras em pixel por linha
			int width = image.getWidth();
			byte n1 = (byte) (width & 0xFF); // byte de baixo
			byte n2 = (byte) ((width >> 8) & 0xFF); // byte de cima

			byte[] cabecalhoLeitura = bmp.buildPOSCommand(cabecalho, (byte) 33,
					n1, n2);
			byte[] alinhamentoImagem = bmp.buildPOSCommand(alinhamento,
					(byte) 24);
			byte[] alinhamentoPadrao = bmp.buildPOSCommand(alinhamento,
					(byte) 30);

			enviarComando(alinhamentoImagem);
			for (int y = 0, bmp_index = 0; y < image.getHeight(); y += 24) {
				enviarComando(cabecalhoLeitura);
				byte[] linha = new byte[width * 3];
				bmp_index = 0;
				// percorre as colunas da imagem
				for (int x = 0; x < image.getWidth(); x++) {
					// percorre a imagem em blocos de tamanho 1x24 pixels
					for (int k = 0; k < 3; k++) {
						byte slice = 0;
						for (int b = 0; b < 8; b++) {
							// 24 = 3 blocos x 8 bits
							int pixelValue = ((y / 8 + k) * 8 + b)
									* image.getWidth() + x;
							int v = pixelValue < imagensPOS.length()
									&& imagensPOS.get(pixelValue) ? 1 : 0;
							// posiciona o bit v no byte, do mais
							// significativo para o menos significativo
							slice = (byte) (slice | (v << (7 - b)));
						}
						linha[bmp_index + k] = slice;
					}
					bmp_index += 3;
				}
				enviarComando(linha);
				enviarComando(pularLinha);
				Thread.sleep(50);
			}
			enviarComando(alinhamentoPadrao);
			Thread.sleep(100);
		} catch (Exception ec) {
			retorno = 0;
		}
		return retorno;
	}

	private int fnIniciarContingencia(int tipoERR, String nfe) {
		String uf = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1,
				getContext());
		if (uf.equals("SP"))
			throw new TelleviaException(-301,
					"Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");

		int retornoFusoHorario;
		switch (tipoERR) {
		case -14:
			retornoFusoHorario = fnTratarContingenciaOffline();
			break;
		case 108:// WebService Paralisado
		case 109: // WebService Indisponivel
			retornoFusoHorario = fnTratarContingenciaOnline(tipoERR, nfe);
			break;
		default:
			retornoFusoHorario = -1;
			break;
		}

		return retornoFusoHorario;
	}

	private int fnPrepararRotina108(String[] notaInfoWS) {

		String descartar = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1,
				getContext());
		int numNota = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1,
				getContext()));

		if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1,
				getContext()).equals("1")) {
			String proximo = String.valueOf(++numNota);
			Utils.RegAlterarValor("IDE\\nNF", proximo, 1, getContext());
		}

		// Reemissao ou descarte de nota?
		if (descartar.equals("0")) {

			return fnIniciarContingencia(108, notaInfoWS[0]);
		} else {
			return tDescartarNota_NFCe(Utils.pesquisarValor("IDE\\nNF", 1,
					getContext()), Utils.pesquisarValor("IDE\\Serie", 1,
					getContext()), "CI");
		}
	}

	private int fnTratarContingenciaOnline(int erroEnvio, String nfe) {

		String cancInutiliza, numNota;
		int statusImpressora = -1;

		log(16, "Iniciando emissao em contingencia Online");

		if (!iniciadoNFCe)
			construtorNFCe();

		if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1,
				getContext()).equals("2")) {
			if (comm.getPszTipoComunicacao().equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					try {
						statusImpressora = iniciarComunicacao();
					} catch (TelleviaException de) {
						Utils.retWS[9] = "-14";
						Utils.retWS[5] = "Nota emitida em contingencia OffLine";
						throw new TelleviaException(0,
								"Falha na comunicacao com a impressora.");
					}
				}
			}
		}

		memorizarInformacoesEnvioNfce();

		String nfeAutorizacao[] = new String[1];
		StringBuffer danfe = new StringBuffer();

		numNota = Utils.pesquisarValor("IDE\\nNF", 1, getContext());
		String serie = Utils.pesquisarValor("IDE\\Serie", 1, getContext());
		String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, getContext());
		String descartar = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1,
				getContext());
		String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, getContext());

		if(getTipoEnvio().equals("CANC")) {
			iniciarContingenciaOnlineCanc(erroEnvio, nfe);
		}
			else
		// Reemissao ou descarte de nota?
		if (descartar.equals("1")) {
			if (tpEmis.equals("9")) {
				nf.fnIniciarContingencia(true);
				log(16, "Gravando arquivo em contingencia");
			} else {
				log(16, "NaoReenvioCont [ 1 ]");
				String nota = "DescarteNum" + numNota + serie + ".tmp";
				String descarte = nf.fnGerarDescarte(numNota, serie);
				nf.fnCriptografarContOff(descarte, nota, cnpj);
				log(16, "Gerando descarte temporario para nota "
						+ numNota + " da serie " + serie);

				Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, getContext());
				statusImpressora = 7;
			}
		} else {
			String xmlEmissao;

			if (erroEnvio == 108) {
				contingenciaOnline = true;

				// Preparar numero para reemissao
				numNota = Utils.pesquisarValor("IDE\\nNF", 1, getContext());
				String nnfAtual = String.valueOf(Integer.valueOf(numNota) + 1);
				Utils.RegAlterarValor("IDE\\nNF", "" + nnfAtual, 1, getContext());

				xmlEmissao = nf.fnIniciarContingencia(false);
				cancInutiliza = Utils.pesquisarValor(
						"CONFIGURACAO\\CancInutilizaAutomatico", 1,
						getContext());

				if (cancInutiliza.equals("0")) {
					envioWSDadosXMLAuxiliar(xmlEmissao, "",
							nfeAutorizacao, true, true);
				} else {
					String cancelar = "<SubstituirDocumento><nNF>"
							+ numNota
							+ "</nNF><serie>"
							+ serie
							+ "</serie></SubstituirDocumento>";
					envioWSDadosXMLAuxiliar(xmlEmissao, cancelar,
							nfeAutorizacao, true, true);
				}
			}
		}

		if (statusImpressora != 7)
			statusImpressora = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
					"OFFLINE", 48, 1, danfe, nomeImpressora_Nfce.toString(), "");

		if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1,
				getContext()).equals("1")) {
			if (statusImpressora == 1)
				statusImpressora = 3;
		}

		if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1,
				getContext()).equals("1")) {
			if (!getTipoEnvio().equals("CANC")) {
				log(16, "Numeracao Automatica [ 1 ]");
				int nnf = (Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1,
						getContext())));
				nnf = nnf + 1;
				Utils.RegAlterarValor("IDE\\nNF", "" + nnf, 1, getContext());
				log(16, "Numero da proxima nota [ " + nnf + " ]");
			}
		}

		setTipoEnvio(null);

		if ((statusImpressora == 1)
				|| (statusImpressora == 3)) {
			throw new TelleviaException(statusImpressora,
					"Encerramento realizado em contingencia Online");
		} else if (statusImpressora == 7) {
			throw new TelleviaException(statusImpressora,
					"Encerramento com descarte gerado");
		} else
			return statusImpressora;
	}

	private int fnVerificaImpressora() {
		String status;
		String tipoImp;
		char[] retornoImpressora = new char[5];
		String tipoDeConexao;

		if (!isSatNativo()) {
			if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1,
					getContext()).equals("1"))
				tipoImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,
						getContext());
			else
				tipoImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1,
						getContext());
		} else {
			tipoImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,
					getContext());
		}

		status = Utils.fnStatusImpressora(tipoImp, getContext());

		int status_Impressora = 0;
		try {
			tipoDeConexao = comm.getPszTipoComunicacao();
			if (tipoDeConexao.equals("SOCKET")
					&& tipoDeConexao.equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					status_Impressora = -1;
				}
			} else {
				status_Impressora = enviarResponderComando(status,
						retornoImpressora);
				if (status_Impressora == -1) {
					// Tentar uma conexao
					fecharComunicacao();
					status_Impressora = iniciarComunicacao();
					if (status_Impressora == 0) {
						status_Impressora = enviarResponderComando(status,
								retornoImpressora);
					}
				}
			}
		} catch (TelleviaException de) {
			throw new TelleviaException(0,
					"Nao foi possível comunicar com a impressora nao fiscal");
		}

		return status_Impressora;
	}

	// Criando uma Thread para executar thVersaoNT e aguardar o seu término
	private void fnVersaoNT_NFCe_Tellevia() {
		Thread st = new Thread(thVersaoNT);
		st.start();
		try {
			st.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private Context getContext() {
		return context;
	}

	private String getTipoEnvio() {
		return pszTipoEnvio;
	}

}
