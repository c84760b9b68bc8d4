/*
 * Bluetooth channel for AComunicacao. The constructor passes every parameter except NOME and TIPO
 * through setParameter and checks that ADDRESS or NAME was given. iniciar then switches the
 * adapter on, picks a bonded device and opens an RFCOMM socket with its data streams.
 * escreverDados and lerDados need iniciar to have succeeded, and fechar releases the socket.
 * ReadTask does one read pass and hands its text to getRetorno through setRetorno, under a lock
 * shared by all instances.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessageFormatter;
import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothTellevia extends AComunicacao {

	/**
	 * Static, so one lock is shared by every instance; it guards strRetornoBluetooth in getRetorno
	 * and setRetorno.
	 */
	private static Object objSync = new Object();

	private Context context;
	private BluetoothSocket socketB = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice device = null;
	/**
	 * ReadTask reads only while this thread is not interrupted.
	 */
	private Thread serviceExec = null;
	/**
	 * Set true only at the end of a successful iniciar and false in fechar; isConnected refreshes
	 * it from the socket.
	 */
	private boolean connected = false;
	/**
	 * Holds the last text stored by ReadTask; getRetorno hands it out once and resets it to "".
	 */
	private String strRetornoBluetooth = "";
	private DataOutputStream dosEnviaDados = null;
	private DataInputStream disRecebeDados = null;

	//-- Parametros de configuracao da Comunicacao
	private int attempts = 10;
	/**
	 * Milliseconds lerDados keeps polling; the default 6000 gives a 6 s window.
	 */
	private int timeout = 6000;
	/**
	 * At least one of ADDRESS and NAME must be set, or the constructor throws; iniciar uses them
	 * to pick the bonded device.
	 */
	private String address = null;
	private String name = null;
	/**
	 * Hides the inherited public originLog; the overridden log below uses this field.
	 */
	private String originLog = "BLUETOOTH";

	/**
	 * Encoding used by escreverDados(String); it can be changed with the CHARSET key.
	 */
	private String charset = "ISO-8859-1";

	/**
	 * Classe de Thread utilizada para ler os dados de Retorno via Bluetooth
	 */
	public class ReadTask implements Runnable{
		private DataInputStream inStream;

		public ReadTask(DataInputStream stream){
			inStream = stream;
		}

		public void run(){
			try {
				if (socketB.isConnected() && !serviceExec.isInterrupted()){
					log(256, "lendo BlueTooth...");
					byte[] buffer;

					// When neither stream has bytes waiting, the pass ends and the stored text is
					// left as it was.
					if (disRecebeDados.available() > 0){
						buffer = new byte[inStream.available()];
						disRecebeDados.read(buffer);
					}else if (inStream.available() > 0){
						buffer = new byte[inStream.available()];
						inStream.readFully(buffer);
					}else
						return;

					int i = 0;
					String strRetorno = "";
					String strAux = "";
					for (i = 0; i < buffer.length; i++){
						// A zero byte becomes 1, so the stored text never holds char 0.
						buffer[i] = (buffer[i] == 0 ? (byte)1 : buffer[i]);
						strAux += (char)(0x00FF & buffer[i]); // bitwise para manter o valor sem sinal do byte
					}
					log(256, "LIDO !! [" + strAux + "]");

					int leu = 0;
					char[] m_cBufferLeitura = strAux.toCharArray();
					// Copia os dados lidos
					while (leu < strAux.length()){
						// Text after the first carriage return is dropped; with no '\r' the whole
						// text is kept.
						if (m_cBufferLeitura[leu] == '\r'){
							break;
						}else{
							strRetorno += (char)(0x00FF & m_cBufferLeitura[leu]);
							leu++;
						}
					}
					setRetorno(strRetorno);
				}
			} catch (Exception e) {
				// Read errors are logged and the channel closed only while connected; otherwise
				// they are swallowed.
				if (connected){
					log(65536, "Erro ao tentar realizar a leitura dos dados do Bluetooth. [Causa: " + e.getMessage() + "]");
					fechar();
				}
			}
		}
	}

	/**
	 * Construtor que recebe um contexto, e um parametro do tipo HashMap que contem toda configuracao para a classe BLUETOOTH
	 */
	public BluetoothTellevia(Context context, Map<String, String> _parametros) {
		try {
			// --- Obtem o nome do id do log
			originLog = _parametros.get("NOME");
			// A name such as "##X" becomes "BLUETOOTH_X"; other names are used as they are, and a
			// missing NOME leaves originLog null.
			if (originLog != null && originLog.startsWith("##"))
				originLog = ("BLUETOOTH_" + originLog.substring(2));

			log(1, "Entrada de criacao.");

			// Each key besides NOME and TIPO must be one setParameter knows, or construction fails
			// with its exception.
			for (String K : _parametros.keySet())
				if( !(K.equals("NOME") || K.equals("TIPO"))  )
					setParameter(K, _parametros.get(K));

			if (address == null && name == null)
				throw new TelleviaComunicacaoException("Parametro Obrigatorio ADDRESS nao encontrado!");

			// The defaults of 10 attempts and 6000 ms pass these checks.
			if (attempts <= 0)
				throw new TelleviaComunicacaoException("Parametro ATTEMPTS esta mal formatado!");
			if (timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT esta mal formatado!");

			setContext(context);

			log(16, "Saida de criacao.");
		} catch (TelleviaComunicacaoException e) {
			log(65536, "Criacao nao pode ser realizada [Causa: " + e.getMessage() + "]");
			// Own exceptions are rethrown unchanged; any other exception is wrapped in
			// TelleviaComunicacaoException.
			throw e;
		}catch (Exception e) {
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
		}
	}

	@Override
	public boolean escreverDados(String _szMensagem) {
		try {
			// Before iniciar the socket is null; the resulting exception is wrapped by the second
			// catch.
			if (socketB.isConnected()) {
				socketB.getOutputStream().write(_szMensagem.getBytes(charset));
				return true;
			} else
				return false;
		} catch (IOException e) {
			// A stream failure closes the whole channel before the exception is thrown.
			fechar();
			throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + e.getMessage() + "]");
		} catch (Exception e) {
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
		}
	}

	@Override
	public String getParameter(String _szChave) {
		try {
			String Valor;
			log(257, "Retornando o valor da chave [" + _szChave + "]");
			if (_szChave.equals("ADDRESS")) {
				Valor = address;
			} else if (_szChave.equals("NAME")) {
				Valor = this.name;
			} else if (_szChave.equals("TIMEOUT")) {
				Valor = timeout + "";
			} else if (_szChave.equals("ATTEMPTS")) {
				Valor = attempts + "";
			} else if (_szChave.equals("NOME")) {
				Valor = originLog;
			} else if (_szChave.equals("CHARSET")) {
				Valor = charset;
			} else {
				// Unknown keys are logged and rethrown by the first catch.
				throw new TelleviaComunicacaoException("[BLUETOOTH] Chave '" + _szChave + "' nao reconhecida.");
			}
			log(272, "Retornando o Valor " + Valor);
			return Valor;
		}
		catch (TelleviaComunicacaoException e) {
			log(65536, "Erro ao retornar o valor da chave '" + _szChave + "'! [Causa: " + e.getMessage() + "]");
			throw e;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
		}
	}

	@Override
	public void iniciar() {
		try {
			int i = 1;

			this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// A missing adapter throws; a disabled one is asked to turn on, then 500 ms are
			// allowed to pass.
			if (mBtAdapter == null)
				throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
			else if (!mBtAdapter.isEnabled())
				mBtAdapter.enable();

			Thread.sleep(500);

			// With attempts = 10, i runs from 1 to 11: ten 100 ms sleeps, then the check 11 > 10
			// throws.
			while (mBtAdapter.getState() != BluetoothAdapter.STATE_ON)
				if (i > attempts)
					throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
				else {
					i++;
					Thread.sleep(100);
				}

			// An open channel is closed before a new connection is made.
			if (connected)
				fechar();

			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			if (pairedDevices.isEmpty())
				throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao.");

			// NAME is searched second, so when both keys match different devices NAME wins. NAME
			// is compared after trimming. If nothing matches, no device is chosen.
			device = null;
			if (address != null)
				for (BluetoothDevice d : pairedDevices)
					if (d.getAddress().equals(address)) {
						device = d;
						break;
					}

			if (name != null)
				for (BluetoothDevice d : pairedDevices)
					if (d.getName().equals(name.trim())) {
						device = d;
						break;
					}

			if (device == null)
				throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao. Address ("+ address+ ")");

			UUID uuid;
			try {
				Method m;
				// First tries createRfcommSocket by reflection with argument 1; any failure there
				// falls back to the catch.
				m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				socketB = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
				Thread.sleep(500);
				socketB.connect();
			} catch (Exception e1) {
				// Alternativa: socket RFCOMM inseguro com o UUID do perfil serial (SPP)
				if (socketB != null)
					try { socketB.close(); } catch (IOException e2) {}
				uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
				socketB = device.createInsecureRfcommSocketToServiceRecord(uuid);
				Thread.sleep(500);
				socketB.connect();
			}
			// lerDados reads from disRecebeDados, while both escreverDados overloads write to the
			// socket's output stream directly.
			dosEnviaDados = new DataOutputStream(socketB.getOutputStream());
			disRecebeDados = new DataInputStream(socketB.getInputStream());

			connected = true;
		} catch (Exception e) {
			// Any failure closes what was opened and surfaces as TelleviaComunicacaoException.
			fechar();
			log(65536, "Erro na inicializacao da Comunicacao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
		}
	}

	@Override
	public void setParameter(String _szChave, String _szValor) {
		try {
			log(257, "Definindo um parametro [" + _szValor + "]");
			if (_szChave.equals("ADDRESS")) {
				address = _szValor;
				// The field is assigned before the null check, so it is already null when this
				// throws.
				if (_szValor == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro ADDRESS nulo!");
			} else if (_szChave.equals("NAME")) {
				this.name = _szValor;
				if (_szValor == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro NAME nulo!");
			} else if (_szChave.equals("TIMEOUT")) {
				// A value that is not a number throws NumberFormatException, which the last catch
				// wraps.
				timeout = Integer.parseInt(_szValor);
				if (timeout <= 0)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro TIMEOUT["+timeout+"] esta mal formatado!");
			} else if (_szChave.equals("ATTEMPTS")) {
				attempts = Integer.parseInt(_szValor);
				if (attempts <= 0)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro ATTEMPTS["+attempts+"] esta mal formatado!");
			} else if (_szChave.equals("NOME")) {
				originLog = _szValor;
				if (_szValor == null)
					throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro NOME nulo!");
			} else if (_szChave.equals("TIPO")) {

			} else if (_szChave.equals("CHARSET")) {
				charset = _szValor;
				if (_szValor.equals("") || charset.equals(null))
					throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
			} else {
				throw new TelleviaComunicacaoException("[BLUETOOTH] Parametro '" + _szChave + "' nao reconhecido.");
			}
			log(272, "Novo parametro definido!");
		} catch (TelleviaComunicacaoException e) {
			log(65536, "Novo parametro nao pode ser definido! [Causa: " + e.getMessage() + "]");
			throw e;
		} catch (Exception e) {
			log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
		}
	}

	@Override
	public boolean escreverDados(byte[] _szMensagem) {
		// Unlike the String overload, failures here throw TelleviaException with code -1. Returns
		// false when not connected.
		boolean result = false;
		// Before iniciar the socket is null and this check throws outside the try.
		if (socketB.isConnected()) {
			try {
				socketB.getOutputStream().write(_szMensagem);
				result = true;
			} catch (IOException e) {
				fechar();
				throw new TelleviaException(-1, "Impossivel de escrever os dados! Erro de conexao! [Causa: " + e.getMessage() + "]");
			} catch (Exception e) {
				throw new TelleviaException(-1, ErrorMessageFormatter.format(e, new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
			}
		}
		return result;
	}

	/**
	 * Returns the stored text once and clears it, so a second call gives "" until ReadTask stores
	 * more.
	 */
	private String getRetorno() {
		synchronized (objSync) {
			try {
				String Retorno = this.strRetornoBluetooth;
				this.strRetornoBluetooth = "";
				return Retorno;
			} catch (Exception e) {
				return null;
			}
		}
	}

	private void setRetorno(String novoRetorno) {
		synchronized (objSync) {
			this.strRetornoBluetooth = novoRetorno;
		}
	}

	/**
	 * Does nothing for this channel.
	 */
	@Override
	public void escreverQrCode(String dados) {

	}

	@Override
	public void fechar(){
		// Returns early when there is no socket. Errors while closing are swallowed, so
		// this can run from error paths.
		try {
			if (socketB == null)
				return;
			// Cleared before closing, so a ReadTask failing from here on does not call fechar
			// again.
			connected = false;

			if (dosEnviaDados != null)
				dosEnviaDados.close();
			if (disRecebeDados != null)
				disRecebeDados.close();
			if (socketB != null)
				socketB.close();
		} catch (Exception e) {}
	}

	@Override
	public boolean isConnected() {
		// Refreshed from the socket's own state; with no socket the last stored value is returned.
		if (socketB != null)
			connected = socketB.isConnected();
		return connected;
	}

	@Override
	public boolean lerDados(char[] _cRecebido) {
		boolean result = false;

		try {

			if (socketB.isConnected()) {
				int curLength, iLeuAlgo = 0, iNCountTimeOut = 0;
				// Deadline for the whole call; reading goes on after data arrives until this
				// passes or the idle limit is reached.
				long curTimeout = System.currentTimeMillis()+timeout;

				while (curTimeout > System.currentTimeMillis()) {
					// Each chunk is appended to the caller's array at the running index iLeuAlgo,
					// so the array must hold every byte that arrives in the window.
					curLength = disRecebeDados.available();
					if (curLength > 0) {
						byte[] recebido = new byte[curLength];
						if (disRecebeDados.read(recebido) > 0) {
							int nPosLeituraNoBuffer = 0;
							while (nPosLeituraNoBuffer < curLength) {
								_cRecebido[iLeuAlgo++] = (char)(0x00FF & recebido[nPosLeituraNoBuffer++]);
							}
							result = true;
						}
					} else {
						// conta o numero de tentativas
						iNCountTimeOut++;
						// Empty polls are counted across the whole call and never reset; the 20th
						// breaks before sleeping, so 19 sleeps of 50 ms, about 950 ms idle, end
						// the call even within a 6000 ms timeout.
						if (iNCountTimeOut >= 0x14) {
							// se fez 20 tentativas sem ler nada retorna
							break;
						}

						Thread.sleep(50);
					}
				}
			}
		}catch(Exception e) {
			// Every failure, including an overflow of the caller's array, becomes this one
			// message; the cause is not kept.
			throw new TelleviaComunicacaoException("Erro encontrado: Falha ao realizar leitura");
		}

		return result;
	}

	@Override
	public void log(int iNivel, String szMensagem) {
		TelleviaLogger.getReference().log(iNivel, originLog, szMensagem);
	}

	@Override
	public void setContext(Context _context) {
		// The context is only stored.
		this.context = _context;
		
	}
}
