package br.com.tellevia.framework.mobile.comunicacao;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.impl.BluetoothTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.ComunicacaoNaoImpl;
import br.com.tellevia.framework.mobile.comunicacao.impl.SerialTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.UsbTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.Map;

/**
 * Base for every communication channel. getComunicacao picks the concrete subclass from the TIPO
 * parameter.
 */
public abstract class AComunicacao {

	/**
	 * Static, so it is shared by all instances and holds the type last chosen by getComunicacao.
	 * getPszTipoComunicacao returns it for a channel that getComunicacao did not make.
	 */
	private static String pszTipoComunicacao = "";

	/**
	 * The type this channel was made with by getComunicacao.
	 */
	private String tipoComunicacao;

	/**
	 * Default channel whose text write, read, parameter and iniciar calls throw.
	 */
	public static final AComunicacao COMUNICACAO_PADRAO = new ComunicacaoNaoImpl();

	public String originLog = "NAO_IMPLEMENTADA";

	//--- Códigos de produtos
	public int produto = 0;

	/**
	 * Método que retorna um instância do tipo de comunicação que foi definido na aplicação
	 * 
	 * @param _context Contexto do layout passado no momento da definição
	 * @param _parametros Uma HashMap que contem todos os parametro para a criação
	 * @return <b>AComunicacao</b> referenciando uma classe de comunicação
	 * @throws TelleviaComunicacaoException Lançado quando os parametros estão incorretos
	 */
	public static AComunicacao getComunicacao(Context _context, Map<String, String> _parametros) {
		// NOME is required. A "##" prefix is replaced, so "##A" logs as "COMUNICACAO_A".
		String szOrigem = _parametros.get("NOME");
		if (szOrigem == null)
			throw new TelleviaComunicacaoException("Nao foi encontrado o parametro para NOME do identificador de Comunicacao.");
		else if (szOrigem.startsWith("##"))
			szOrigem = ("COMUNICACAO_" + szOrigem.substring(2));
		TelleviaLogger.getReference().log(1, szOrigem, "Entrada de Comunicacao.");

		AComunicacao comunicacao;

		// TIPO must equal SOCKET, BLUETOOTH, SERIAL or USB exactly, case included; anything else
		// throws. The static type is stored before the constructor runs, so it changes even if
		// that constructor throws.
		String sPszTipoComunicacao = _parametros.get("TIPO");
		if( sPszTipoComunicacao == null )
			throw new TelleviaComunicacaoException("Nao foi encontrado o parametro para TIPO do identificador de Comunicacao.");
		 
		if (sPszTipoComunicacao.equals("SOCKET")){
			setPszTipoComunicacao(sPszTipoComunicacao);
			comunicacao = new SocketTellevia(_context, _parametros);
		}else if (sPszTipoComunicacao.equals("BLUETOOTH")){
			setPszTipoComunicacao(sPszTipoComunicacao);
			comunicacao = new BluetoothTellevia(_context, _parametros);
		}else if (sPszTipoComunicacao.equals("SERIAL")){
			setPszTipoComunicacao(sPszTipoComunicacao);
    		comunicacao = new SerialTellevia(_context, _parametros);
		}else if (sPszTipoComunicacao.equals("USB")){
			setPszTipoComunicacao(sPszTipoComunicacao);
			comunicacao = new UsbTellevia(_context, _parametros);
		}else throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao!");
		
		comunicacao.tipoComunicacao = sPszTipoComunicacao;
		TelleviaLogger.getReference().log(16, szOrigem, "Saida de Comunicacao.");
		return comunicacao;
	}

	private static void setPszTipoComunicacao(String pszTipoComunicacao) {
		AComunicacao.pszTipoComunicacao = pszTipoComunicacao;
	}

	/**
	 * Método que deve escrever no Canal de comunicação uma string
	 * 
	 * @param _szMensagem String a ser escrita no canal
	 * @return <b>boolean</b> true se os dados forem escritos corretamente
	 */
	public abstract boolean escreverDados(String _szMensagem);

	/**
	 * Método que deve escrever no Canal de comunicação um array de bytes
	 * 
	 * @param _szMensagem - bytes a serem escritos no canal
	 * @return <b>boolean</b> true se os dados forem escritos corretamente
	 */
	public abstract boolean escreverDados(byte[] _szMensagem);
	/**
	 * Método que deve ler do Canal de comunicação os dados
	 * 
	 * @param _cRecebido Char[] a receber o dado lido
	 * @return <b>boolean</b> true se conseguir ler os dados
	 */
	public abstract boolean lerDados(char[] _cRecebido);

	/**
	 * Método que imprime um QrCode centralizado.
	 * @param dados conteudo do QrCode
	 */
	public abstract void escreverQrCode(String dados);


	/**
	 * Polls printer status for up to 30 s. It sends byte 5, waits up to 10 s for a reply, then
	 * decodes the first status char as 8 bits. Returns 1 when printing ended, -51 on an error bit,
	 * and -1 when the 30 s run out.
	 */
	public int fnAguardarTerminoImpressao() {
		String str = "";
		char cStatus[] = new char[5];
		long tempoEscrever;
		long tempoLer;

		tempoEscrever = System.currentTimeMillis() + (30 * 1000);


		while (tempoEscrever > System.currentTimeMillis()) {

			escreverDados("\5");

			tempoLer = System.currentTimeMillis() + (10 * 1000);

			while (tempoLer > System.currentTimeMillis()) {
				lerDados(cStatus);

				if (cStatus.length > 0) {
					break;
				}
				cStatus = new char[5];

			}

			if (this instanceof UsbTellevia) {
				// On USB, 128 is subtracted first. For example, 198 becomes 70, which is binary
				// "1000110".
				str = Integer.toBinaryString((int) cStatus[0] - 128);
			} else {
				str = Integer.toBinaryString((int) cStatus[0]);
			}

			// A negative value yields a 32-bit string; only its last 8 characters are kept.
			if (str.length() > 8) {
				str = str.substring(str.length() - 8, str.length());
			}

			// Integer.valueOf reads the bit string as decimal digits, and %08d pads it to 8
			// places. "1000110" becomes "01000110", so index 0 is the highest bit and index 7 the
			// lowest.
			char[] MsgBinaria = String.format("%08d", Integer.valueOf(str)).toCharArray();

			// A status is only evaluated when indexes 5 and 6 are both '1'; otherwise the outer
			// loop keeps polling.
			if ((MsgBinaria[5] == '1') && (MsgBinaria[6] == '1')) {
				// Ocorreu algum problema
				if ((MsgBinaria[0] == '1') || (MsgBinaria[2] == '1')) {
					return -51;
				}

				// Impressão terminou
				if (MsgBinaria[7] == '0') {
					return 1;
				}
			}
		}
		return -1;
	}


	/**
	 * Método que deve liberar todos os recursos relacionados com a comunicação.
	 */
	public abstract void fechar();
	
	/**
	 * Método que deve inicializar a classe de Comunicacao
	 */
	public abstract void iniciar();
	
	/**
	 * Método que deve definir um novo parametro (chave/valor)
	 */
	public abstract void setParameter(String _szChave,String _szValor);
	
	/**
	 * Método que deve capturar um paramentro (chave) e retorna-lo caso achado.
	 */
	public abstract String getParameter(String _szChave);
	
	/**
	 * Método que deve retornar se a comunicacao esta ativa ou nao 
	 */
	public abstract boolean isConnected();

	/**
	 * Método que deve definir o contexto de trabalho da Aplicação
	 */
	public abstract void setContext(Context context);

	/**
	 * Logs under originLog. Subclasses that declare their own originLog override this method to
	 * use it.
	 */
	public void log(int iNivel, String szMensagem) {
		TelleviaLogger.getReference().log(iNivel, originLog, szMensagem);
	}

	public String getPszTipoComunicacao() {
		return tipoComunicacao != null ? tipoComunicacao : pszTipoComunicacao;
	}
}
