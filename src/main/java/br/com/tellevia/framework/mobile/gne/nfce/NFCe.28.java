package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {

	/**
	 * Objeto com os layout de impressao da NFCe.
	 */
	Layout objlay;
	/**
	 * Objeto xmlAuxiliar, com métodos de apoio.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos
			.getInstance(74);

	/**
	 * Contexto repassado para as chamadas de outras classes.
	 */
	private Context context;

	private String originLog = "NFCE";
	/**
	 * Parametros adicionais do layout.
	 */
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

	/**
	 * Gera um arquivo de DANFE formatado com quebras de línhas da NFCe e,
	 * se configurado, tambem o PDF da DANFE.
	 */

	public void gerarArquivoFormatado_Nfce(String operacao, String XMl,
										   StringBuffer mensagemRetorno, String modelo, String modelo2, int tipo) {

		objlay = new Layout();
		// Inicialização do layout.
		objlay.inicializaProcesso(modelo, operacao, "", XMl, context);

		// Index 7 of retIde must be numeric, or Integer.valueOf throws NumberFormatException. The
		// value 9 selects the two-pass layout below.
		int inicio = Integer.valueOf(objlay.retIde.get(7));

		// With 9, the layout is written twice, first with false and then with true, split by a
		// dashed line that trataLayoutNonus later cuts on.
		if (inicio == 9) {
			objlay.fnGerarLayoutNFCe(mensagemRetorno, parametrosAdicionais, tipo, false,
					context);
			mensagemRetorno
					.append("\n------------------------------------------------\n");
			objlay.fnGerarLayoutNFCe(mensagemRetorno, parametrosAdicionais, tipo, true, context);
		} else {
			objlay.fnGerarLayoutNFCe(mensagemRetorno, parametrosAdicionais, tipo, false, context);
		}

		// armazena a ultima Danfe no Arquivo.
		apagarArquivo("ultimaDanfe.bin", context);
		gerarArquivo(String.valueOf(mensagemRetorno), "ultimaDanfe.bin", context);

		String configPdf = Utils.pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, context);
		if (configPdf.equals("1")) {

			StringBuffer danfePDF = new StringBuffer();

			// The key stored by montarChaveAcesso names the PDF, as in "<chave>_DANFE".
			String chaveAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
			String urlQRcode = pesquisarValor("NFCE\\urlQRCode", 1, context);

			if (inicio == 9) {
				objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, tipo, false, context);
				objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, tipo, true, context);
			} else {
				objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, tipo, false, context);
			}

			String arquivo = chaveAcesso + "_" + "DANFE";

			Utils.gerarPdf(danfePDF.toString(), arquivo, urlQRcode, inicio, context);
		}

		// Limpa os parametros adicionais apos a impressao.
		parametrosAdicionais = new HashMap<String, String>();
	}


	/**
	 * Cria a String do QR Code para compor o XML.
	 *
	 * @return String contendo o valor do QR Code
	 * @throws TelleviaException
	 */
	public String gerarQRCodeNFCe(String chaveAcesso, String pTipoChavePIX,
                                  String pChavePix, String versaoQRCode) {
		objlay = new Layout();
		// The QR Code is built only when retWS[9] holds one of these codes. Any other value throws
		// instead.
		if (retWS[9]
				.equals("100")
				|| retWS[9]
				.equals("101")
				|| retWS[9]
				.equals("102")
				|| retWS[9]
				.equals("105")
				|| retWS[9]
				.equals("109")
				|| retWS[9]
				.equals("150")) {

			int inicio = objlay.inicializaProcesso(versaoQRCode, chaveAcesso, pTipoChavePIX, pChavePix, context);

			return objlay.gerarQRCodeXMl(inicio, context);

		} else {
			throw new TelleviaException(-1, "Erro ao gerar QRCODE");
		}
	}

	@Override
	public void log(int priority, String msg) {
		TelleviaLogger.getReference().log(priority, originLog, msg);
	}

	public String montarChaveAcesso() {
		String chaveAcesso = xmlAuxi.gerarChaveAcesso(context);
		RegAlterarValor("NFCE\\ChaveAcesso", chaveAcesso, 1,
				context);
		// The key goes both to the register and to retWS[2], so both reads see the same value.
		retWS[2] = chaveAcesso;
		return chaveAcesso;
	}

	/**
	 * Returns the decrypted texts at index 0 and the file names at index 1. It throws when no file
	 * is found.
	 */
	public ArrayList<String []> procuraDescripto(int quantidade, String operacao) {

		ArrayList conteudo = new ArrayList();
		ArrayList<String[]> retorno = new ArrayList<String[]> ();
		String [] nomesArquivos = Utils.lerArquivosMesmaExt(operacao, conteudo, context);
		if (nomesArquivos[0] == null) {
			throw new TelleviaException(0, "Nao existem notas em contingencia");
		}
		String CNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

		// A quantidade of 0, or one larger than the files found, means all files.
		if (quantidade == 0 || quantidade > conteudo.size()) {
			quantidade = conteudo.size();
		}
		String [] conteudoDescript = new String[quantidade];
		for(int x=0; x<quantidade;x++){
			String texto = fnDescriptografarContOff((byte[])conteudo.get(x), CNPJ);
			conteudoDescript[x]=texto;
		}
		retorno.add (conteudoDescript);
		retorno.add (nomesArquivos);
		return retorno;
	}

	/**
	 * Only the first file found is decrypted, and it is returned together with its name.
	 */
	public String[] procuraDescripto(String operacao) {
		ArrayList conteudo = new ArrayList();
		String[] conteudoDescriptografado = new String[2];
		String [] nomesArquivos = Utils.lerArquivosMesmaExt(operacao, conteudo, context);
		if (nomesArquivos[0] == null) {
			throw new TelleviaException(0, "Nao existem notas em contingencia");
		}

		String CNPJ = pesquisarValor("EMIT\\CNPJ", 1, context);
		String camposDescriprografados = fnDescriptografarContOff(
				(byte[]) conteudo.get(0), CNPJ);
		conteudoDescriptografado [0]=camposDescriprografados;
		conteudoDescriptografado [1] = nomesArquivos[0];

		return conteudoDescriptografado;
	}

	public String statusImp(String modelo) {
		Utils comando =null;

		if (modelo.equals ("TELLEVIA")){
			comando = new Tellevia(context);
		}else if(modelo.equals ("DATEC250")||modelo.equals ("DATEC350")){
			comando = new Datec_350(context);
		}else if(modelo.equals ("DARUMADR2100")){
			comando = new Tellevia_2100 (context);
		}else if(modelo.equals ("DRM380")){
			comando = new Tellevia_2100(context);
		}else if (modelo.equals("EPSON")){
			comando = new EPSON(context);
		}else if (modelo.equals("Q4")){
			comando = new Q4(context);
		}else if (modelo.equals("TECTOY")){
			comando = new TECTOY_250(context);
		}else if (modelo.equals("TECTOY_80")){
			comando = new TECTOY_380(context);
		}else if (modelo.equals("M10")){
			comando = new M10(context);
		}

		return comando.status;
	}

	public String [] trataLayoutNonus(String modelo){
		String [] modelos = new String[4];
		int posicao = 0;
		// The cut point is the end of the first "QR Code" text (index plus its 7 characters). If
		// the text is absent, indexOf gives -1 and the cut falls at 6 characters.
		modelos[0] = modelo.substring(0, modelo.indexOf("QR Code")+7);
		int posicao2 = modelo.indexOf("--------------------------");

		if(posicao2 != -1){
			// segunda via apos o separador
			posicao = posicao2+27;
			String subString = modelo.substring(posicao);
			int posicaoQr= subString.indexOf("QR Code")+7;
			modelos[2] = subString.substring(0, posicaoQr);
			modelos[3] = subString.substring(posicaoQr);
		}else{
			// Without a separator there is no second copy, and modelos[2] and modelos[3] stay
			// null.
			posicao =modelo.length();
		}

		// This holds everything from the first QR Code up to the second copy, with any separators
		// removed.
		modelos[1]= modelo.substring(modelos[0].length() , posicao);
		modelos[1]=modelos[1].replace("--------------------------","");
		return modelos ;
	}

	public void verificarMaquinStatus(String status) {
		xmlAuxi.lerXmlAuxiliar(context);
		xmlAuxi.maquinaStatus(status);
	}

}
