package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

/**
 * The NFC-e object is built on first use through iniciadoNFCe.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	private Map<String, String> mpConstFramework;
	private boolean iniciadoNFCe = false;

	private Context context;
	private StringBuilder nomeImpressora_Nfce;
	private AComunicacao comm;

	private int dispatchEnvio = 20000; // tempo para o dispatch de envio de mensagem
	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;

	private NFCe nf;

    private BMP bmp;

	/**
	 * Carrega um bitmap monocromatico e envia para a impressora o comando 216 com a imagem.
	 * @param filename
	 * @param monoenviado
	 * @param colorcode
	 */
	public void eCarregarBitmapPromocional_ECF(String filename,
			String monoenviado, String colorcode) {
		try {
			//===============================================
			//abrindo o arquivo
			byte[] imagem = Utils.lerArquivoBytes(filename, context);

			int width, height, offset, preenchimento;
			//===============================================

			//===============================================
			// buffers de manipulacao do bitmap
			byte[] imgByteheader;
			int[] imgBytebuffer, imgBytebuffer1, imgBytebuffer2;
			//===============================================

			//===============================================
			// resultado final usado dentro da porta de comunicacao
			// no envio de comandos para a impressora
			char[] buffer;
			String dados, buffercmd, aux;
			dados = ""; buffercmd = ""; aux = "";
			buffer = new char[100];
			//===============================================

			//===============================================
			// variaveis de controle dos lacos
			int red, i, j, k, p, el;
			red = 0; i = 0;
			j = 0; k = 0;
			p = 0; el = 0;
			//===============================================

			//===============================================
			// conversao dos bytes para valores sem sinal
			imgByteheader = new byte[imagem.length];
			imgBytebuffer = new int[imagem.length];
			imgBytebuffer1 = new int[imagem.length];
			imgBytebuffer2 = new int[imagem.length];
			for(i = 0 ; i < imagem.length; i++){
				imgByteheader[i] = imagem[i];
				if(imgByteheader[i] < 0){
					// Java bytes are signed, so values from -128 to -1 become 128 to 255.
					imgBytebuffer[i] =
							imgByteheader[i] + 256 ;
				}else{
					imgBytebuffer[i] = imgByteheader[i];
				}
			}

			//===============================================

			//===============================================
			//operacoes com o arquivo para pegar a largura e a altura

			//largura da imagem
			i = 21;  j = 20;  k = 19;  p = 18;
			// Bytes 18 to 21 hold the width and bytes 22 to 25 the height, little-endian, so they
			// are joined most significant byte first.
			aux =  Integer.toHexString(imgBytebuffer[i]) +
						 Integer.toHexString(imgBytebuffer[j]) +
						 Integer.toHexString(imgBytebuffer[k]) +
						 Integer.toHexString(imgBytebuffer[p]);
			width = Integer.valueOf(aux, 16);

			//altura da imagem
			i = 25; j = 24; k = 23; p = 22;
			aux =
					Integer.toHexString(imgBytebuffer[i]) +
						 Integer.toHexString(imgBytebuffer[j]) +
						 Integer.toHexString(imgBytebuffer[k]) +
						 Integer.toHexString(imgBytebuffer[p]);
			height = Integer.valueOf(aux, 16);

			//cada linha da imagem ocupa total / altura bytes no arquivo

			char mask=0,inverso=0; int acresce=0;

			int total = imagem.length;
			offset = total / height;
			k =  width / 8;
			preenchimento = width % 8;
			if (preenchimento > 0){
				//mascara para eliminar os bits excedentes do ultimo byte de cada linha
				acresce = 1;
				// Keeps only the top preenchimento bits of the last byte in each row. For width
				// 188: k = 23, preenchimento = 4, 255>>4 = 15, 15^255 = 240 (0xF0), and k becomes
				// 24.
				mask=  (char) (255>>preenchimento);
				mask = (char) (mask ^ (char) 255);
				k = k+acresce;
			}else{
				mask = 255;
			}

			if (height < 0) { //imagem armazenada do topo para a base
				inverso = 0;
				height *= -1;
			}else{
				inverso = 1;
			}

			//remove o cabecalho de 62 bytes e inverte os bits
			p=62;
			for(el = p; el < imagem.length;el++){
				// ~ turns 0..255 into -1..-256, and adding 256 brings it back to 0..255. For
				// example 0x0F gives -16, then 240.
				imgBytebuffer2[el-p] = ~imgBytebuffer[el];
				if(imgBytebuffer2[el - p] < 0){
					imgBytebuffer2[el-p] =
							imgBytebuffer2[el-p] + 256 ;
				}
			}

			// imagem armazenada da base para o topo: as linhas sao lidas
			// da ultima para a primeira
			j = 0;
			if ( inverso  == 1) {
				// Rows are read from the last stored row down to row 0, so the output starts with
				// the top of the image.
				for(i = height-1 ; i >= 0; i--){
					for(red=0;red < k; red++){
						if(width == 188 && height == 157){ //tratamento especifico para bitmap 188x157

							// descarta as linhas das bordas e desloca 14 bytes nas demais
							if(i<=height-11 && i>1){
								// For 188x157 only rows 2 to 146 are copied, each shifted 14 bytes
								// into the stored row. Rows 0, 1 and 147 to 156 are sent as blank
								// bytes.
								imgBytebuffer1[j] = imgBytebuffer2[(i*offset) + red+14];
							}else{
								imgBytebuffer1[j] = 0x00;
							}

						  }else{
							  imgBytebuffer1[j] = imgBytebuffer2[(i*offset)+red];
						}
						if(red == k-1){
							imgBytebuffer1[j] &= mask;
						}
						j++;
					}
				}
			}

			//Salva em um string o buffer da imagem

			for(i=0;i<j;i++){
				// Every pixel byte becomes three decimal digits, so the data is three times j
				// characters long.
				dados += String.format("%03d", imgBytebuffer1[i]);
			}

			//Monta o comando
			monoenviado = String.format("%02d", Integer.valueOf(monoenviado));
			colorcode = String.format("%03d", Integer.valueOf(colorcode));
			// Layout: "216", two digits of monoenviado, four digits of j+5, then width and height
			// as high and low bytes of three digits each, the color code and the pixel bytes.
			// Width is sent as k*8, padded to whole bytes. For 188x157: 24*157 = 3768 bytes gives
			// "3773", then 000 192 000 157.
			buffercmd = "216" + monoenviado + String.format("%04d", (j + 5), 16) +
					 String.format("%03d", ((k * 8) >> 8)) +
					 String.format("%03d", ((k * 8) & 255)) +
					 String.format("%03d", (height >> 8)) +
					 String.format("%03d", (height & 255)) +
					 colorcode +
					 dados;

			//Envia o comando
			enviarComando_FS_C(buffercmd, buffer);
			//Fim da rotina
			//===============================================

		} catch (TelleviaException e) {
			throw new TelleviaException("Erro ao carregar bitmap: " + e.getMessage());
		}
	}

	/**
	 * Carrega o logotipo BMP e o envia para a impressora.
	 * @param logo caminho do arquivo do logotipo
	 * @return 1 em caso de sucesso, 0 se o envio falhar ou o retorno de BMP.fnCarregarLogoBMP
	 */
	public int eCarregarLogoBMP(String logo){
		log (1, "eCarregarLogotipo(" + logo + ")");
		int retorno = 1;
		try{
			byte[] retornoBmp = new byte[8096];

			if(bmp == null)
				bmp = new BMP();
			retorno = bmp.fnCarregarLogoBMP(logo, retornoBmp);

			// The bitmap is only sent when loading returned 1. A send returning -1 turns the
			// result into 0.
			if (retorno == 1)
				retorno = enviarComando(retornoBmp) == -1 ? 0 : retorno;

		} catch (TelleviaException e) {
			// Any TRATAEXCECAO value other than "FALSE" rethrows. "FALSE" turns the exception into
			// its code as the return value.
			if(!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) ){
			    log (16, "eCarregarLogotipo(" + e.getMessage() + ")");
				throw (e);
			} else
			{
			    log (16, "eCarregarLogotipo(" + e.getCode() + ")");
			    return e.getCode();
			}
		}
		log (16, "eCarregarLogotipo(" + retorno + ")");
		return retorno;
	}

	public int eCompararDataHora_NFCe(char[] dataHora) {
		log (1, "eCompararDataHora_NFCe" + "(" + ")");
		int retorno = -1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			String[] strRetorno = new String[1];

			char[] nomeEmissor = new char[100];
			Utils.retornarValorTag("CONFIGURACAO\\" + "Emissor",
					nomeEmissor, 1, context);
			// trim also drops the NUL characters left in the unused part of the 100-char buffer.
			String NomeEmissor = new String(nomeEmissor);  

			if (!NomeEmissor.trim().equals("ELGIN")){	
				// The XML declaration is removed before the query is embedded in the web service
				// request.
				String strEnvio = nf.fnGerarConsulta("", "", "", "", "", 0).replace(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				strRetorno = envioWSDadosXMLAuxiliar(strEnvio, "<ParametrosConsulta>"
						+ "<Situacao>S</Situacao>"
						+ "<XMLCompleto>S</XMLCompleto>"
						+ "<XMLLink>S</XMLLink>"
						+ "<PDFBase64>N</PDFBase64>"
						+ "<PDFLink>N</PDFLink>"
						+ "<Eventos>S</Eventos>"
						+ "</ParametrosConsulta>", strRetorno, false, true);
				nf.retornaConfHora(strRetorno[0], dataHora);
				String ntFile = Utils.fnRetornarValorTagXML(strRetorno[0], "NTEmVigor");
				if (!ntFile.trim().isEmpty())
					retorno = Utils.RegAlterarValor("CONFIGURACAO\\NT\\VersaoNT",
							ntFile.replaceAll("[^0-9]+", ""), 1, context);
				ntFile = Utils.fnRetornarValorTagXML(strRetorno[0], "VersaoQRCode");
				if (!ntFile.trim().isEmpty())
					retorno = Utils.RegAlterarValor("CONFIGURACAO\\VersaoQRCode", ntFile,
							1, context);
				ntFile = Utils.fnRetornarValorTagXML(strRetorno[0],
						"ResponsavelTecnico");
				if (!ntFile.trim().isEmpty()) {
					Utils.RegAlterarValor("infRespTec\\CNPJ",
							Utils.fnRetornarValorTagXML(ntFile, "CNPJ"), 1, context);
					Utils.RegAlterarValor("infRespTec\\xContato",
							Utils.fnRetornarValorTagXML(ntFile, "Contato"), 1, context);
					Utils.RegAlterarValor("infRespTec\\email",
							Utils.fnRetornarValorTagXML(ntFile, "Email"), 1, context);
					Utils.RegAlterarValor("infRespTec\\Fone",
							Utils.fnRetornarValorTagXML(ntFile, "Fone"), 1, context);
					Utils.RegAlterarValor("infRespTec\\idCSRT",
							Utils.fnRetornarValorTagXML(ntFile, "IdCSRT"), 1, context);
					Utils.RegAlterarValor("infRespTec\\CSRT",
							Utils.fnRetornarValorTagXML(ntFile, "CSRT"), 1, context);
				}
				ntFile = Utils.fnRetornarValorTagXML(strRetorno[0], "SerieContingencia");
				if (!ntFile.trim().isEmpty()) {
					Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia", ntFile,
							1, context);
				}
			}		
		} catch (TelleviaException e) {
			// This catch differs from the others: it returns the error code when TRATAEXCECAO is
			// "TRUE" or "FALSE", and rethrows only for any other value.
			if (!(mpConstFramework.get("TRATAEXCECAO")
					.equals("TRUE")) && !(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "eCompararDataHora_NFCe" + "("	+ e.getMessage() + ")");
				throw (e);

			} else {
				log (16, ("eCompararDataHora_NFCe" + "(" + e.getCode() + ")"));
				return e.getCode();
			}
		}

		log (16, ("eCompararDataHora_NFCe" + "(" + retorno + ", " + 
				Utils.fnCharToString(dataHora) + ")"));
		return retorno;
	}

	public int eGerarQrCode_NFCe(String StrUrlQrcode, String StrMsgVersaoQrcode) {
		log (1, "eGerarQrCode_NFCe(" + StrUrlQrcode + ", " + StrMsgVersaoQrcode + ")");
		int retorno;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// The limit is checked before trim, so surrounding spaces count toward the 650.
			if (StrUrlQrcode.length() > 650) {
                throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");
            }

			Utils.fnGerarQrCode(StrUrlQrcode.trim(), StrMsgVersaoQrcode, 400, 400,
					context);
		} catch (TelleviaException e) {
			if (!(mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE"))) {
				log (16, "eGerarQrCode_NFCe(" + e.getMessage() + ")" );
				throw (e);

			} else {
				log (16, "eGerarQrCode_NFCe(" + e.getCode() + ")" );
				retorno = e.getCode();
				return retorno;
			}
		}
		retorno = 1;
		log (16, "eGerarQrCode_NFCe(" + retorno + ")" );
		return retorno;
	}

	public int enviarComando(String umString) {
        log (1, "enviarComando(" + umString + ")");
		boolean retornoEnviarComando=false;
		
		try {
            // The connection is opened on first use. preDispatch and posDispatch surround the
            // write with the dispatchEnvio time.
            if (!comm.isConnected())
                comm.iniciar();
			
			comm.produto = 0;
			preDispatch(dispatchEnvio);
			retornoEnviarComando = comm.escreverDados(umString);
            posDispatch(dispatchEnvio);
			
			if(retornoEnviarComando == false) {
                throw new TelleviaException(-1,
                        "Erro encontrado: Erro ao enviar comando");
            }
		} catch (TelleviaComunicacaoException e) {
			if(!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) ){
				log (16, "enviarComando(" + e.getMessage() + ")");
				throw (e);
			} else	{
				log (16, "enviarComando(" + e.getCode() + ")");
				return e.getCode();
			}
		}
		if (retornoEnviarComando==true){
			log (16, "enviarComando(0)");
			return 0;
		} else	{
			log (16, "enviarComando(-1)");
			return -1;		
		}
	}

	public int enviarComandoDual(String umString) {
        log (1, "enviarComandoDual(" + umString + ")");
		boolean retornoEnviarComando;
		try {
            if (!comm.isConnected())
                comm.iniciar();
			
			comm.produto = 0;
			preDispatch(dispatchEnvio);
			Formatacao fmt = new Tellevia(context);
			
			// The markup tags are replaced with the printer's formatting codes. <l> becomes a line
			// break and </l> is removed.
			retornoEnviarComando = comm.escreverDados(umString
					.replace("<b>", fmt.negritoLiga)
					.replace("</b>", fmt.negritoDesliga)
					.replace("<s>", fmt.sublinhadoLiga)
					.replace("</s>", fmt.sublinhadoDesl)
					.replace("<ce>", fmt.centLiga)
					.replace("</ce>", fmt.centDesliga)
					.replace("<c>", fmt.condLiga)
					.replace("</c>", fmt.condDesl)
					.replace("<l>", "\n")
					.replace("</l>", ""));			
            posDispatch(dispatchEnvio);
		} catch (TelleviaComunicacaoException e) {
			if(!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) ){
				log (16, "enviarComandoDual(" + e.getMessage() + ")");
				throw (e);
			} else	{
				// With TRATAEXCECAO "FALSE" a communication error becomes -1 instead of its own
				// code.
				retornoEnviarComando = false;
			}
		}
		if (retornoEnviarComando==true){
			log (16, "enviarComandoDual(0)");
			return 0;
		} else	{
			log (16, "enviarComandoDual(-1)");
			return -1;		
		}
	}

	public int enviarResponderComando(String umString, char[] texto) {
        log (1, "enviarResponderComando(" + umString + ", )");

        int retornoEnviarResponderComando;
		retornoEnviarResponderComando = this.enviarComando(umString);
				
		String TipoComunicacao = comm.getPszTipoComunicacao();
		
		try{
			// Bluetooth gets 200 ms before the reply is read. The reply is read only if the send
			// returned 0.
			if (TipoComunicacao.equals("BLUETOOTH")){
				Thread.sleep(200);
			}
		} catch (Exception e){}

		if (retornoEnviarResponderComando==0){
			retornoEnviarResponderComando = this.respostaComando(texto);
		}
				
		log (16, "enviarResponderComando(" + retornoEnviarResponderComando + ", "+ Utils.fnCharToString(texto) + 
				")");
		return retornoEnviarResponderComando;
	}

	public int iCFImprimirParametrizado_NFCe(String ChaveAcesso, String strCPF,
			String strNomeCliente, int Modelo, int Formato, String pszEndereco) {
		log (1, "iCFImprimirParametrizado_NFCe(" + ChaveAcesso + ", " + strCPF + ", " +
				strNomeCliente + ", " + Modelo + ", " + Formato + ", " + pszEndereco + ")");

		int retorno = -1;
		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			StringBuffer versaoQRCODE = new StringBuffer();
			
			nf.GerarXmlAuxiliar();
			this.memorizarInformacoesEnvioNfce();

			String strEnvio = nf.fnValidarParamentrosImpressao(ChaveAcesso, strCPF,
					strNomeCliente, Modelo, nomeImpressora_Nfce.toString(), Formato, pszEndereco);

			String caminhoXML = Utils.fnVerificarPathArquivoXML(ChaveAcesso, 1,
					context);

			// Formato 1 prints the receipt and 5 the cancellation. Any other value leaves retorno
			// at -1.
			if (Formato == 1) {
				retorno = GerarArquivoFormatadoNF_NFCe(caminhoXML, strEnvio, 48, 1,
						versaoQRCODE, nomeImpressora_Nfce.toString(), strCPF);
			} else if (Formato == 5) {
				retorno = GerarArquivoFormatadoCanc_NFCe(ChaveAcesso, strEnvio,
						nomeImpressora_Nfce.toString(), false);
			}
		} catch (TelleviaException e) {
			if (!(mpConstFramework
					.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "iCFImprimirParametrizado_NFCe(" + e.getMessage() + 
						")");
				throw (e);

			} else {
				retorno = e.getCode();
				log (16, "iCFImprimirParametrizado_NFCe(" + e.getCode() + 
						")");
				return retorno;

			}
		}
		log (16, "iCFImprimirParametrizado_NFCe(" + retorno + ")"); 
		return retorno;
	}

	public int iCFImprimir_NFCe(String ChaveAcesso, String strCPF,
			String strNomeCliente, int Modelo, int Formato) {
		log (1, "iCFImprimir_NFCe(" + ChaveAcesso + ", " + strCPF + ", " + 
				strNomeCliente + ", " + Modelo + ", " + Formato + ")"); 
		int retorno = 1;
		try {
			// Same as the parametrized call, with an empty address.
			retorno = iCFImprimirParametrizado_NFCe(ChaveAcesso, strCPF, strNomeCliente, Modelo, Formato, "");	
		} catch (TelleviaException e) {
			if (!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "iCFImprimir_NFCe(Erro: " + e.getMessage() + ")"); 
				throw (e);

			} else {
				retorno = e.getCode();
				log (16, "iCFImprimir_NFCe(" + e.getCode() + ")"); 
				return retorno;
			}
		}
		log (16, "iCFImprimir_NFCe(" + retorno + ")"); 
		return retorno;
	}

	public int iCFReImprimir_NFCe(String chave, String strCPF, String metodo) {
		log (1, "iCFReImprimir_NFCe(" + chave + ", " + strCPF +
				", " + metodo + ")");
		int retorno = 1;
		try{
			if (!iniciadoNFCe)
				construtorNFCe();

			// When SAT is enabled the NFC-e reprint below is skipped entirely.
			String formatSAT = Utils.pesquisarValor("CONFIGURACAO\\" + "HabilitarSAT", 1, context);
			if(formatSAT.equals("1")){
				return reimpressao_SAT(chave, strCPF,metodo);
			}

			// && binds tighter than ||, so a non-empty metodo alone selects the web service query,
			// while chave needs strCPF as well. With all three empty the last DANFE is reprinted
			// from ultimaDanfe.bin, and any other mix fails with -99.
			if (!chave.trim().isEmpty() && !strCPF.trim().isEmpty() || !metodo.trim().isEmpty()) {
				nf.GerarXmlAuxiliar();
				String[] retornoWS = new String [1];
				StringBuffer versaoQRCODE = new StringBuffer();
				String strEnvio = nf.consultaNFCe_ReImprimir(chave, strCPF, metodo).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
				String[] strRetorno = envioWSDadosXMLAuxiliar(strEnvio, "<ParametrosConsulta>"
						+ "<Situacao>S</Situacao>"
						+ "<XMLCompleto>S</XMLCompleto>"
						+ "<XMLLink>S</XMLLink>"
						+ "<PDFBase64>N</PDFBase64>"
						+ "<PDFLink>N</PDFLink>"
						+ "<Eventos>S</Eventos>"
						+ "</ParametrosConsulta>", retornoWS, true, true);

				String[] strRet = nf.separarXmlRet64(strRetorno[0], context);				
				Utils.apagarArquivo("EnvioWS.xml", context);				
				Utils.gerarArquivo(strRet[0],"EnvioWS.xml", context);
				retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", strRetorno[0], 48, 0, versaoQRCODE, nomeImpressora_Nfce.toString(), "");
				// Status 101 also prints the cancellation and replaces the return value of the
				// receipt print.
				if (strRet[4].equals("101")) {
					Utils.gerarArquivo(strRet[3],"XMl_Cancelamento.xml", context);
					retorno = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", retornoWS[0], nomeImpressora_Nfce.toString() , false);
				}

			} else if (chave.trim().isEmpty() && strCPF.trim().isEmpty() && metodo.trim().isEmpty()) {
				String strArquivoTxt = Utils.fnLerArquivoTexto("ultimaDanfe.bin", context);
				if (nomeImpressora_Nfce.toString().equals("DARUMADR2100") 
						|| nomeImpressora_Nfce.toString().equals("DRM380") 
						|| nomeImpressora_Nfce.toString().equals("EPSON")
						|| nomeImpressora_Nfce.toString().equals("TECTOY")
						|| nomeImpressora_Nfce.toString().equals("Q4")
						|| nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
					String QrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\" + "QrcodeBMP", 1, context);
					if (QrcodeBMP.equals("1")) {
						strArquivoTxt = strArquivoTxt.replace("--------------------------", "");
						String strCorpo;
						// 9 is the length of "QRCODEBMP". Text before the marker is printed first,
						// then the QR code is printed as a bitmap in its place.
						int index = strArquivoTxt.indexOf("QRCODEBMP");
						strCorpo = strArquivoTxt.substring(0 , index);
						strArquivoTxt = strArquivoTxt.substring(index + 9);
						String URL = Utils.pesquisarValor("NFCE\\" + "urlQRCode", 1, context);
						enviarComando(strCorpo);
						// QR bitmap errors are swallowed, so the rest of the DANFE still prints.
						try{
							fnImprimirQrcodeBMP(URL);
						}catch (Exception e){}
						// A second QR marker is handled in contingency mode or when the text still
						// contains one.
						if(contingenciaOffline || contingenciaOnline || strArquivoTxt.contains("QRCODEBMP")){
							index = strArquivoTxt.indexOf("QRCODEBMP");
							strCorpo = strArquivoTxt.substring(0 , index);
							strArquivoTxt = strArquivoTxt.substring(index + 9);
							enviarComando(strCorpo);
							try{
								fnImprimirQrcodeBMP(URL);
							}catch (Exception e){}
						}
					}
				}
								
				int retornoEnvio = enviarComando(strArquivoTxt);
				
				// Only a failed final send replaces retorno. Otherwise it stays 1.
				if(retornoEnvio != 0){
					retorno = retornoEnvio;
				}

			} else {
				throw new TelleviaException(-99, "Parametros informados incorretamente");
			}			
		}catch (TelleviaException e) {
			if (!(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))) {
				log (16, "iCFReImprimir_NFCe(" + e.getMessage() + ")"); 
				throw (e);

			} else {
				retorno = e.getCode();
				log (16, "iCFReImprimir_NFCe(" + e.getCode() + ")"); 
				return retorno;
			}
		}
		log (16, "iCFReImprimir_NFCe(" + retorno + ")"); 
		return retorno;
	}
}
