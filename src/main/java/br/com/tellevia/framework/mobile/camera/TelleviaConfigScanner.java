package br.com.tellevia.framework.mobile.camera;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner settings carried in an Intent under INTENT_KEY; a fixed serialVersionUID keeps
 * serialized instances readable.
 */
public class TelleviaConfigScanner extends ZXingLibConfig {
	/**
	 * Nome utilizado como chave (Key) para armazenar e recuperar a configuracao em uma Intent.
	 */
	public static final String INTENT_KEY = "TelleviaConfigScanner";
	
	private static final long serialVersionUID = 2576460853721185154L;
	
	/**
	 * Indica se a excecao sera tratada.
	 */
	public boolean trataExcecao = false;
	/**
	 * Indica qual som sera reproduzido no final da leitura.
	 */
	public int idBeepCode = 0;
	/**
	 * Indica qual o tempo maximo, em milisegundos,
	 * que a tela de scan ficar aberta para aguardar a leitura de um codigo.
	 */
	public int timeoutLeitura = 10000;
	/**
	 * Configura somente o tipo de codigo que sera aceito para leitura. Este parametro deve ser informado no formato: <b>[</b><i>{tipo de codigo}</i><b>,</b> <i>{tipo de codigo}</i><b>,</b> ...<b>]</b>
	 * <b>Default:</b> <code>""</code>(aceita qualquer tipo de codigo)
	 */
	public String tipoCodigo = "";

	public boolean isTrataExcecao() {
		return trataExcecao;
	}
	
	public TelleviaConfigScanner() {
		super();
		// The beep is off by default; sound is chosen through idBeepCode, and TelleviaDecoder uses a
		// silent manager when it is 0.
		this.playBeepOnDecoded = false;
	}
	
	/**
	 * Names accepted in TIPOCODIGO; they match ZXing's BarcodeFormat constant names.
	 */
	private static List<String> lsCodigos = new ArrayList<String>();
	
	static {
		lsCodigos.add("AZTEC");
		lsCodigos.add("CODABAR");
		lsCodigos.add("CODE_39");
		lsCodigos.add("CODE_93");
		lsCodigos.add("CODE_128");
		lsCodigos.add("DATA_MATRIX");
		lsCodigos.add("EAN_8");
		lsCodigos.add("EAN_13");
		lsCodigos.add("ITF");
		lsCodigos.add("PDF_417");
		lsCodigos.add("QR_CODE");
		lsCodigos.add("RSS_14");
		lsCodigos.add("RSS_EXPANDED");
		lsCodigos.add("UPC_A");
		lsCodigos.add("UPC_E");
		lsCodigos.add("UPC_EAN_EXTENSION");
	}
	
	
	/**
	 * Null is rejected and "" accepts every format. Otherwise both brackets must appear, and each
	 * name must be in lsCodigos or an exception is thrown. Example: "[QR_CODE,EAN_13]" splits to
	 * "", "QR_CODE", "EAN_13". The empty first element is why the check starts at index 1.
	 */
	private boolean validaTipoCodigo(String tipoCodigo){
		String saida[];
		//Verifica se a string de tipos de codigos esta sendo informada de maneira valida
		if(tipoCodigo == null){
			return false;
		}
		else if(tipoCodigo.equals("")){
			//A string vazia eh sinal de que todos os codigos serao aceitos
			return true;
		}
		else{
			if ((tipoCodigo.indexOf("[") == -1) ||
				(tipoCodigo.indexOf("]") == -1)){
				throw new TelleviaScanException(
						"Formatacao incorreta. Nao foi identificado o '[' e o ']' que delimitam o identificador de configuracao do Tipo do Codigo de Barras que sera lido");
			}
			else{
				saida = tipoCodigo.split("\\[|\\]|,");

				for(int i = 1; i < saida.length; i++){
					if(lsCodigos.contains(saida[i]) == false){
						throw new TelleviaScanException(
								"O codigo '" + saida[i] + "' nao e um codigo valido para leitura!");
					}
				}
				
				return true;
			}
		}
	}

	/**
	 * Keys must match exactly in upper case, and unknown keys throw. Every failure is logged and
	 * surfaces as TelleviaScanException, including a null key or value and a non-numeric number.
	 */
	public void defineConfiguracao(String chave, String parametro) {
		String nomeParam = "";
		try {
			this.log(257, "Definindo um parametro [" + parametro + "]");
			
			if(chave.equals("COPYTOCLIPBOARD")) {
				nomeParam = "CopyToClipBoard";
				// Any value other than "true", in any case, yields false without an error.
				copyToClipboard = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("VIBRATEONDECODED")) {
				nomeParam = "VibrateOnDecoded";
				vibrateOnDecoded = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("PLAYBEEPONDECODED")) {
				nomeParam = "PlayBeepOnDecoded";
				playBeepOnDecoded = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("REVERSEIMAGE")) {
				nomeParam = "ReverseImage";
				reverseImage = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("LUZFRONTAL")) {
				nomeParam = "LuzFrontal";
				useFrontLight = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("TRATAEXCECAO")) {
				nomeParam = "TrataExcecao";
				trataExcecao = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("CAMERAFRONTAL")) {
				nomeParam = "CameraFrontal";
				useFrontCam = Boolean.parseBoolean(parametro.toLowerCase());
			}
			else if(chave.equals("IDBEEPCODE")) {
				nomeParam = "IdBeepCode";
				// 0 selects the silent beep manager in TelleviaDecoder; negatives are rejected.
				idBeepCode = Integer.parseInt(parametro);
				if(this.idBeepCode < 0){
					throw new TelleviaScanException("[TelleviaScaner] Parametro IDBEEPCODE[" + this.idBeepCode + "] esta mal formatado!");
				}
			}
			else if(chave.equals("TIMEOUTLEITURA")) {
				nomeParam = "TimeoutLeitura";
				// Milliseconds; must be positive.
				timeoutLeitura = Integer.parseInt(parametro);
				if(this.timeoutLeitura <= 0){
					throw new TelleviaScanException("[TelleviaScaner] Parametro TIMEOUTLEITURA[" + this.timeoutLeitura + "] esta mal formatado!");
				}
			}
			else if(chave.equals("TIPOCODIGO")) {
				nomeParam = "TipoCodigo";
				//Retira todos os caracteres de espaco que houver na string
				parametro = parametro.replaceAll("\\s", "");
				// Whitespace is removed first, so "[QR_CODE, EAN_13]" passes. It is stored as
				// "QR_CODE,EAN_13", the form TelleviaDecoder passes as SCAN_FORMATS.
				if(validaTipoCodigo(parametro)){
					tipoCodigo = parametro.replaceAll("\\[|\\]",""); //retira os colchetes [ ] substituindo por um vazio
				}
				else{
					throw new TelleviaScanException("[TelleviaScaner] Parametro TIPOCODIGO >> " + parametro + " << esta invalido!" );
				}
			}
			else {
				throw new TelleviaScanException("[TelleviaScaner] Parametro '" + chave + "' nao reconhecido.");
			}
			
			this.log(272, "Novo parametro definido!");
		
		} catch(TelleviaScanException e) {
			this.log(65536, "Novo parametro nao pode ser definido! [Causa: " + e.getMessage() + "]");
			// Rethrown unchanged so its own message is kept; other exceptions are wrapped with the
			// parameter name.
			throw e;
		}
		
		
		catch(Exception e) {
			this.log(65536, ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de configuracao ").append(nomeParam)
																.append("! [Causa: "), "]"));
			throw new TelleviaScanException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de configuracao ").append(nomeParam)
																.append("! [Causa: "), "]"));
		}
	}
	
	/**
	 * Metodo centralizado para executar um log da Classe.
	 */
	private void log(int nivel, String mensagem) {
		TelleviaLogger.getReference().log(nivel, "TelleviaConfigScanner", mensagem);
	}

}
