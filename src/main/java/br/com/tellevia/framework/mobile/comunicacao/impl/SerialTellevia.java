/*
 * Serial link that is configured from a key/value map, opens an FTDI channel, and sends text, raw
 * bytes or QR command bytes in a way that depends on tipoSerial. The constructor takes the log
 * name from NOME, passes every other key except TIPO through setParameter, and only then validates
 * the result. iniciar gets the driver, opens the device at index porta, and applies baud, data
 * bits, stop bits, parity and flow control; for NONUS it also wraps the channel in an
 * OutputStream. The write and read paths use ftdiDev or output directly, so TELLEVIA and NONUS
 * need iniciar to run before any I/O.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;

import ftdi.FtdiDriver;
import ftdi.FtdiChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Serial link with three modes chosen by tipoSerial: TELLEVIA talks to an FTDI channel, NONUS writes
 * to the output stream, and DASCOM accepts writes without sending anything.
 */
public class SerialTellevia extends AComunicacao {

	private static final long serialVersionUID = -91621607801385675L;

	/**
	 * Set once by the constructor through setContext; iniciar passes it to the driver to get the
	 * instance, list devices and open the channel.
	 */
	private Context context;

	/**
	 * Device count from the latest iniciar; zero makes iniciar throw before any channel is opened.
	 */
	private int devCount;
	private FtdiDriver ftdiMan;
	/**
	 * Stays null until iniciar opens a channel; fechar closes it but leaves the reference set.
	 */
	private FtdiChannel ftdiDev;

	/**
	 * -1 means the key was not supplied; the constructor rejects porta below 0 and baud of 0 or
	 * less, so both keys must be in the map.
	 */
	private int porta = -1;
	private int baud = -1;

	/**
	 * Milliseconds; lerDados adds it to System.currentTimeMillis() to get its deadline.
	 */
	private int timeout = 6000;
	private String tipoSerial = "TELLEVIA";

	/**
	 * These four hold the numeric codes handed to the FTDI channel; setParameter turns names into
	 * codes and getParameter turns them back. For example, STOPBIT "1" is stored as 0 and "2" as
	 * 2.
	 */
	private short flowControl = 0;
	private byte dataBit = 8;
	private byte stopBit = 0;
	private byte parity = 0;

	/**
	 * Assigned only by iniciar in NONUS mode, so NONUS writes made before iniciar fail inside the
	 * generic catch and come out as TelleviaComunicacaoException.
	 */
	private OutputStream output;

	private byte[] bufferRead = new byte[2048];
	
	public SerialTellevia(Context ctx, Map<String, String> map) {

		super();
		try {
			this.originLog = map.get("NOME");

			// Example: NOME "##IMP" becomes "SERIAL_IMP"; other names are kept as given.
			if (originLog != null && originLog.startsWith("##"))
				this.originLog = "SERIAL_" + originLog.substring(2, originLog.length());

			log(1, "Entrada de criacao.");

			if (ctx == null) {
				throw new TelleviaComunicacaoException("Impossivel de criar a Comunicacao SERIAL. Parametro Context NULO!");
			}
			// NOME is already handled and TIPO is skipped because setParameter throws on keys it
			// does not know; any other unknown key aborts construction.
			for (String chave : map.keySet()) {
				if (!chave.equals("NOME") && !chave.equals("TIPO"))
					setParameter(chave, map.get(chave));
			}
			// Checks run after every key is applied, so defaults cover absent keys; tipoSerial
			// defaults to TELLEVIA and passes.
			if (!tipoSerial.equals("NONUS") && !tipoSerial.equals("TELLEVIA") && !tipoSerial.equals("DASCOM"))
				throw new TelleviaComunicacaoException("Parametro Obrigatorio TIPOSERIAL nao encontrado ou esta mal formatado!");
			if (porta < 0)
				throw new TelleviaComunicacaoException("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!");
			if (baud <= 0)
				throw new TelleviaComunicacaoException("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!");
			if (timeout <= 0)
				throw new TelleviaComunicacaoException("Parametro TIMEOUT esta mal formatado!");
			setContext(ctx);

			log(16, "Saida de criacao.");

		} catch (TelleviaComunicacaoException dexception) {
			log(65536, "Criacao nao pode ser realizada [Causa: " + dexception.getMessage() + "]");
			throw dexception;
		} catch (Exception exception) {
			// Errors other than TelleviaComunicacaoException, such as a null map, are logged and
			// wrapped; the domain exception is rethrown unchanged.
			log(65536, "Erro nos parametros de inicializacao! [Causa: " + exception.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(exception,
					new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
		}
	}

	@Override
	public boolean escreverDados(String s) {

		boolean retorno = false;
		try {

			if (tipoSerial.equals("TELLEVIA")) {

				int res = 0;
				byte[] buffer = null;

				// The latency timer is set again before every TELLEVIA write.
				ftdiDev.setLatencyTimer((byte) 16);
				buffer = s.getBytes("ISO8859-1");
				// The count is s.length(); ISO8859-1 encodes each char as one byte, so it equals
				// buffer.length.
				res = ftdiDev.write(buffer, s.length());

				// A result of zero or less counts as a failed write and throws instead of
				// returning false.
				if (res > 0) {
					retorno = true;
				} else {
					throw new TelleviaComunicacaoException(
							"Nao foi possivel escrever os dado no Stream! Favor rever sua conexao! (Dados Escritos = " + res + ")");
				}

			} else if (tipoSerial.equals("NONUS")) {

				String[] caracteres;


				// Verifica se será adicionado 4 linhas no final do texto
				if (s.equals("\n\n\n\n")) {
					output.write(0x0A);
					output.write(0x0A);
					output.write(0x0A);
					output.write(0x0A);
				} else {

					// Varre a quantidade de linhas enviada
					caracteres = s.split("\n");

					// Interior empty lines stay in the array and are written as a bare newline;
					// trailing ones were dropped by split.
					for (int i = 0; i < caracteres.length; i++) {
						// Linha composta apenas por tracos: imprime uma linha grafica
						if (caracteres[i].equals("________________________________")) {
							printLine();
							
							// Verifica se a linha contém varios traços seguidos
						} else if (caracteres[i].contains("________________________________")) {
							
							String[] subCaracteres;
							// Example: "AB" + run + "CD" gives ["AB","CD"], and run + "X" gives
							// ["","X"], so the empty first element prints a graphic line; a run at
							// the end gives no trailing element and prints no line.
							subCaracteres = caracteres[i].split("________________________________");
					
							for (int x = 0; x < subCaracteres.length; x++) {
								if (subCaracteres[x].equals("")) {
									printLine();
								} else {
									// getBytes() without a charset uses the platform default,
									// unlike the ISO8859-1 used in the TELLEVIA branch.
									output.write(subCaracteres[x].getBytes());
									output.write("\n".getBytes());
									// 150 ms pause after each text line; graphic lines from
									// printLine have no pause.
									Thread.sleep(150);
								}

							}
						} else {
							String linha = caracteres[i];
							// Removes the literal text "null" wherever it appears, e.g. "Total:
							// null" becomes "Total: ".
							linha = linha.replace("null", "");
							
							// Grava linha no coletor
							output.write(linha.getBytes());
							
							// quebra de linha
							output.write("\n".getBytes());
							Thread.sleep(150);
						}

					}

				}

				retorno = true;
			} else if (tipoSerial.equals("DASCOM")) {

				// DASCOM discards the text and still reports success.
				retorno = true;

			} else
				throw new TelleviaComunicacaoException("O dispositivo esta invalido ou desconectado!");

		} catch (TelleviaComunicacaoException dexception) {
			log(65536, dexception.getMessage());
			throw dexception;
		} catch (Exception exception) {
			log(65536, "Nao foi possivel escrever os dados no Stream! [Causa: " + exception.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(exception,
					new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
		}
		return retorno;
	}

	@Override
	public void escreverQrCode(String s) {

		try {

			// Other modes return without writing anything.
			if (tipoSerial.equals("NONUS")) {

				String[] caracteres;
				caracteres = s.split("\\*");

				// This fixed four-byte prefix is sent even when the command file is missing.
				output.write(0x0A);
				output.write(0x1B);
				output.write(0x6D);
				output.write(0x13);

				File varQRCode = new File("/sdcard/ComandoQRCodeNonus.txt");

				if (varQRCode.exists()) {
					BufferedReader bufferedReader;

					String linha = null;

					bufferedReader = new BufferedReader(new FileReader(varQRCode));
					try {

					linha = bufferedReader.readLine();

					while (linha != null) {
						// Each file line holds decimal values separated by '*', and each value is
						// sent as one byte; e.g. "10*20*30" sends three bytes. A non-numeric value
						// throws NumberFormatException, which the outer catch wraps.
						caracteres = linha.split("\\*");
						for (int i = 0; i < caracteres.length; i++) {
							try {
								output.write(Integer.parseInt(caracteres[i]));

							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						linha = bufferedReader.readLine();

						// 120 ms pause after each file line.
						Thread.sleep(120);
					}
					} finally {
						// Closes the reader even when a parse error leaves the loop.
						bufferedReader.close();
					}

				}

			}

		} catch (TelleviaComunicacaoException dexception) {
			log(65536, dexception.getMessage());
			throw dexception;
		} catch (Exception exception) {
			log(65536, "Nao foi possivel escrever os dados no Stream! [Causa: " + exception.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(exception,
					new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
		}
	}
	
	@Override
	public void fechar() {

		// The local copy keeps the null check and the lock on the same object; lerDados locks the
		// same channel to read its opened flag.
		FtdiChannel ftdiDev = this.ftdiDev;
		if (ftdiDev != null) {
			synchronized (ftdiDev) {
				if (this.ftdiDev.isOpen()) {
					this.ftdiDev.close();
				}
			}
		}

	}

	@Override
	public String getParameter(String s) {

		String retorno = null;

		try {
			log(257, "Retornando o valor da chave [" + s + "]");

			if (s.equals("PORTA"))
				retorno = porta + "";
			else if (s.equals("VELOCIDADE"))
				retorno = baud + "";
			else if (s.equals("TIMEOUT"))
				retorno = timeout + "";
			else if (s.equals("CONTROLEFLUXO")) {
				short val = flowControl;
				if (val == 0)
					retorno = "NENHUM";
				else if (val == 256)
					retorno = "RTSCTS";
				else if (val == 1024)
					retorno = "XONXOFF";
			} else if (s.equals("DATABIT")) {
				byte val = dataBit;
				if (val == 7)
					retorno = "7";
				else if (val == 8)
					retorno = "8";
			} else if (s.equals("STOPBIT")) {
				byte val = stopBit;
				if (val == 0)
					retorno = "1";
				else if (val == 2)
					retorno = "2";
			} else if (s.equals("PARIDADE")) {
				byte val = parity;
				if (val == 0)
					retorno = "NONE";
				else if (val == 1)
					retorno = "ODD";
				else if (val == 2)
					retorno = "EVEN";
				else if (val == 3)
					retorno = "MARK";
				else if (val == 4)
					retorno = "SPACE";
			} else if (s.equals("NOME")) {
				retorno = this.originLog;
			} else if (s.equals("TIPOSERIAL"))
				retorno = this.tipoSerial;
			else {
				throw new TelleviaComunicacaoException("[SERIAL] Chave '" + s + "' nao reconhecida.");
			}
			log(272, "Retornando o Valor " + retorno);
		} catch (TelleviaComunicacaoException dexception) {
			log(65536, "Erro ao retornar o valor da chave '" + s + "'! [Causa: " + dexception.getMessage() + "]");
			throw dexception;
		} catch (Exception exception) {
			log(65536, "Erro nos parametros de configuracao! [Causa: " + exception.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(exception,
					new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
		}
		return retorno;
	}

	/**
	 * TELLEVIA and NONUS open a channel, using porta as the device index; NONUS writes to it
	 * through output. Any failure closes the channel and surfaces as TelleviaComunicacaoException.
	 */
	@Override
	public void iniciar() {

		try {
			// A second iniciar closes the current channel before opening a new one.
			if (isConnected())
				fechar();

			// DASCOM opens nothing, so ftdiDev and output stay null.
			if (!this.tipoSerial.equals("DASCOM")) {

				ftdiMan = FtdiDriver.getInstance(this.context);

				// The device list is refreshed on each call; only a count above zero is checked
				// before opening index porta.
				devCount = ftdiMan.createDeviceInfoList(context);

				if (devCount > 0) {

					synchronized (ftdiMan) {
						ftdiDev = ftdiMan.openByIndex(context, porta);
					}
				} else {
					throw new TelleviaComunicacaoException("Erro ao tentar iniciar a comunicacao! Nao foi encontrado um canal USB valido!");
				}
				// Runs after opening: reset first, then baud, line format and flow control.
				configuraParametros();

				if (this.tipoSerial.equals("NONUS")) {
					// The final local lets the anonymous stream write to the channel opened in
					// this call, one byte per write, with the driver's return value ignored.
					final FtdiChannel canal = ftdiDev;
					output = new OutputStream() {
						@Override
						public void write(int b) {
							canal.write(new byte[] { (byte) b }, 1);
						}
					};
				}
			}

		} catch (TelleviaComunicacaoException dexception) {
			// Both failure paths close whatever was opened before rethrowing.
			fechar();
			log(65536, dexception.getMessage());
			throw dexception;
		} catch (Exception exception) {
			fechar();
			log(65536, "O Stream nao pode ser aberto corretamente! [Causa: " + exception.getMessage() + " - "
					+ exception.getLocalizedMessage() + "]");
			throw new TelleviaComunicacaoException("O Stream nao pode ser aberto corretamente! [Causa: " + exception.getMessage() + " - "
					+ exception.getLocalizedMessage() + "]");
		}
	}

	@Override
	public boolean isConnected() {
		// True once iniciar has set either reference; fechar clears neither.
		return ftdiDev != null || output != null;
	}
	

	@Override
	public boolean lerDados(char[] retornoDados) {

		boolean retorno = false;

		if (tipoSerial.equals("TELLEVIA")) {
			try {

				boolean aberto;
				synchronized (ftdiDev) {
					aberto = ftdiDev.opened;
				}

				if (aberto) {

					long tempoValidacao = System.currentTimeMillis() + timeout;
					int tentativasFalhas = 0;
					int i = 0;
					byte[] resposta = null;
					int aux;
					int lidos = 0;
					int posicao = 0;

					// Polling goes on after data arrives and ends at the deadline or after the
					// 10th empty poll, counted over the whole read. Example: with no data, the
					// 10th empty poll breaks after 9 sleeps, about 450 ms, and the method returns
					// false.
					while (tempoValidacao > System.currentTimeMillis()) {

						aux = ftdiDev.getQueueStatus();
						if (aux > 0) {

							resposta = new byte[aux];
							lidos += ftdiDev.read(resposta, aux);
							if (lidos > 0) {

								// The copy uses aux, the queue size, not the count returned by
								// read.
								for (i = 0; i < aux; i++) {
									retornoDados[posicao++] = (char) resposta[i];
								}

								retorno = true;
							}
						} else {

							// tentativas sem dados disponiveis, acumuladas durante toda a leitura
							tentativasFalhas++;
							if (tentativasFalhas >= 10)
								break;
							Thread.sleep(50);
						}
					}
				}
			} catch (Exception e) {

				// Any failure, including an undersized retornoDados, becomes this generic message.
				throw new TelleviaComunicacaoException("Erro encontrado: Falha ao realizar leitura");
			}
		} else
			throw new TelleviaComunicacaoException("Erro encontrado: Dispositivo nao suportado para realizar leitura");

		return retorno;
	}

	@Override
	public void setContext(Context ctx) {
		this.context = ctx;

	}

	@Override
	public void setParameter(String key, String value) {

		try {
			log(257, "Definindo um parametro [" + value + "]");

			if (key.equals("PORTA")) {
				porta = Integer.parseInt(value);
				if (porta < 0)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro PORT[" + porta + "] esta mal formatado!");
			} else if (key.equals("VELOCIDADE")) {
				baud = Integer.parseInt(value);

				if (baud <= 0)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro VELOCIDADE[" + baud + "] esta mal formatado!");

				// Only 9600 and 115200 are accepted, even though any positive value passes the
				// check above.
				if (baud != 9600 && baud != 115200)
					throw new TelleviaComunicacaoException("[SERIAL] O Valor do parametro VELOCIDADE nao existe![" + baud + "]");
			} else if (key.equals("TIMEOUT")) {
				timeout = Integer.parseInt(value);
				if (timeout <= 0)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro TIMEOUT[" + timeout + "] esta mal formatado!");
			} else if (key.equals("CONTROLEFLUXO")) {
				if (value == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro CONTROLEFLUXO nulo!");
				else if (value.equals("NENHUM"))
					flowControl = 0;
				else if (value.equals("XONXOFF"))
					flowControl = 1024;
				else if (value.equals("RTSCTS"))
					flowControl = 256;
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro CONTROLEFLUXO[" + value + "] esta mal formatado!");
			} else if (key.equals("DATABIT")) {
				if (value == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro DATABIT nulo!");
				else if (value.equals("8"))
					dataBit = 8;
				else if (value.equals("7"))
					dataBit = 7;
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro DATABIT[" + value + "] esta mal formatado!");
			} else if (key.equals("STOPBIT")) {
				if (value == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro STOPBIT nulo!");
				else if (value.equals("1"))
					stopBit = 0;
				else if (value.equals("2"))
					stopBit = 2;
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro STOPBIT[" + value + "] esta mal formatado!");
			} else if (key.equals("PARIDADE")) {
				if (value == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro PARIDADE nulo!");
				else if (value.equals("NONE"))
					parity = 0;
				else if (value.equals("EVEN"))
					parity = 2;
				else if (value.equals("MARK"))
					parity = 3;
				else if (value.equals("ODD"))
					parity = 1;
				else if (value.equals("SPACE"))
					parity = 4;
				else
					throw new TelleviaComunicacaoException("[SERIAL] Parametro PARIDADE[" + value + "] esta mal formatado!");

			} else if (key.equals("NOME")) {

				// The value is stored before the null check, so a null NOME is kept even though
				// the call throws.
				this.originLog = value;

				if (value == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro NOME nulo!");
			} else if (key.equals("TIPOSERIAL")) {
				// Not validated here; the constructor checks for NONUS, TELLEVIA or DASCOM.
				this.tipoSerial = value;

				if (value == null)
					throw new TelleviaComunicacaoException("[SERIAL] Parametro TIPOSERIAL nulo !");

			} else
				throw new TelleviaComunicacaoException("[SERIAL] Parametro '" + key + "' nao reconhecido.");
			log(272, "Novo parametro definido!");
		} catch (TelleviaComunicacaoException dexception) {
			log(65536, "Novo parametro nao pode ser definido! [Causa: " + dexception.getMessage() + "]");
			throw dexception;
		} catch (Exception exception) {
			log(65536, "Erro nos parametros de configuracao! [Causa: " + exception.getMessage() + "]");
			throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(exception,
					new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
		}
	}

	/**
	 * Needs an open ftdiDev; iniciar calls it right after openByIndex.
	 */
	private void configuraParametros() {
		ftdiDev.reset();
		ftdiDev.setBaudRate(baud);
		ftdiDev.setDataCharacteristics(dataBit, stopBit, parity);
		ftdiDev.setFlowControl(flowControl);
	}

	/**
	 * Sends a fixed four-byte prefix followed by 384 bytes of 0x04. Exceptions are printed and
	 * swallowed, so the caller goes on with its next line.
	 */
	private void printLine() {

		try {

			int contador = 0;

			output.write(0x1B);
			output.write(0x4B);
			output.write(0x80);
			output.write(0x01);

			while (contador < 384) {
				output.write(0x04);
				contador++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills retornoDados with spaces, then copies soaked from index 0; e.g. "OK" into a 5-char
	 * array gives "OK   ". Input longer than the array throws before anything is copied.
	 */
	private boolean tranfereRetornoLeitura(String soaked, char[] retornoDados) {
		boolean retorno = false;

		for (int i = 0; i < retornoDados.length; i++)
			retornoDados[i] = ' ';

		char[] resposta = soaked.toCharArray();

		if (resposta.length > retornoDados.length) {
			throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + resposta.length + "] e maior que o Buffer de Leitura["
					+ retornoDados.length + "].");
		}

		for (int i = 0; i < resposta.length; i++) {
			retornoDados[i] = resposta[i];
		}

		retorno = true;
		return retorno;
	}

	@Override
	public boolean escreverDados(byte[] b) {
		if (!tipoSerial.equals("TELLEVIA")) {
			return false;
		}
		ftdiDev.setLatencyTimer((byte) 16);
		int res = ftdiDev.write(b, b.length);
		if (res > 0) {
			return true;
		}
		String erro = "Nao foi possivel escrever os dado no Stream! Favor rever sua conexao! (Dados Escritos = " + res + ")";
		log(65536, erro);
		throw new TelleviaComunicacaoException(erro);
	}

}
