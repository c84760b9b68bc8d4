package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.norlatia.satserial.DLLSATSERIAL;
import com.gardera.gertec.sat.satger.SatGerLib;
import dimep.DimepSatChannel;
import java.util.Date;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener{

	private StringBuilder tipoAmbiente_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;
	private StringBuilder nomeImpressora_Nfce;

	private StringBuilder empCK_Nfse;
	private StringBuilder empPK_Nfse;
	private StringBuilder empCO_Nfse;

	private int iTimeout = 10 * (1000);
	private LogMemoria logMemoria;
	private AComunicacao comm;
	private Map<String, String> mpConstFramework;
	public static SatNativo satNativo;

	private Context context;
	private Sat sat;

	private String nomeFachada;
	private boolean iniciadoSAT = false;
	private PrinterManager mPrinterManager;
	private SatGerLib objSatGetecEpson;

	private SatCallback satCallback = null;

	/**
	 * Imprime Imagem
	 *
	 * @param pszNomeImagem Nome da Imagem (Completo com caminho + extensao)
	 * @param modelo Modelo DR800, MP4200 ou Q4
	 *
	 * @return -1 Modelo nao suportado, imagem alta demais (Q4) ou erro na impressao
	 * @return 1 Sucesso
	 */
	public int imprimirImagem(String pszNomeImagem, ModeloImpressora modelo) {
		try {
			if(modelo != ModeloImpressora.DR800 && modelo != ModeloImpressora.MP4200 && modelo != ModeloImpressora.Q4 ) {
				Log.e("IT4R", "Modelo de impressora não suportado");
				return -1;
			}

			// decodeFile returns null for a file it cannot decode; any exception from here on, or
			// from sending the command, makes this method return -1.
			Bitmap originalBitmap = BitmapFactory.decodeFile(pszNomeImagem);
			Bitmap scaledBitmap = scaleImage(originalBitmap);

			if(modelo == ModeloImpressora.DR800) {
				enviarComando(printBitmapDR800(scaledBitmap, 0));
			}
			if( modelo == ModeloImpressora.MP4200) {
				enviarComando(printBitmapMP4200(scaledBitmap, 0));
			}
			if(modelo == ModeloImpressora.Q4) {

				// The Q4 height limit is checked on the scaled image, not the original.
				if(scaledBitmap.getHeight() > 4091) {
					Log.e("FRAMEWORK_1", "Altura máxima imagem deve ser 4091");
					return -1;
				}
				else{
					enviarComando(printBitmapQ4(scaledBitmap, 0));
				}
			}
		} catch (Exception e) {
			return -1;
		}

		return 1;
	}

	/**
	 * Inicializar comunicação configurada
	 *
	 * @return <br> 0 -> Sucesso.
	 * <br> -1 -> Falha ao iniciar (quando TRATAEXCECAO = FALSE).
	 */
	public int iniciarComunicacao() {
		log(1, "iniciarComunicacao()");

		try {
			// The PrinterManager is created once and reused, but onPrinterStart runs on every
			// call.
			if (mPrinterManager == null) {
				mPrinterManager = new PrinterManager(context, this);
			}

			mPrinterManager.onPrinterStart();

			comm.iniciar();
		} catch (TelleviaComunicacaoException ex) {
			// Any value other than exactly FALSE rethrows instead of returning -1.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "iniciarComunicacao(" + ex.getMessage()
						+ ")");
				throw ex;
			} else {
				log(16, "iniciarComunicacao(-1)");
				return -1;
			}
		}

		log(16, "iniciarComunicacao(0)");
		return 0;
	}

	/**
	 * Consulta informacao estendida do SAT.
	 *
	 * @return -99 Variavel pszRetorno menor que o esperado.
	 * <br> < 0 Retorno negativo indica Erro de execucao.
	 * <br> 1 Sucesso
	 */
	public int rInfoEstendida_SAT_Tellevia(String nomeParamentro, char[] retorno) {
		log(1, "rInfoEstendida_SAT(" + nomeParamentro + ", "
				+ String.valueOf(retorno) + ")");

		try {
			construtorSatNativo();

			// A null name is sent to the backend as an empty string.
			if (nomeParamentro == null) {
				nomeParamentro = "";
			}

			String szRetorno = satNativo.rInfoEstendida_SAT_Backend(
					nomeParamentro, context);

			Utils.fnStringToChar(szRetorno, retorno);

			log(16, "rInfoEstendida_SAT(1,"
					+ String.valueOf(retorno) + ")");
		} catch (TelleviaCheckedException ex) {
			log(16, "rInfoEstendida_SAT(" + ex.getCode() + ": "
					+ ex.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(ex.getCode(), ex.getMessage());
			} else {
				return ex.getCode();
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			log(16,
					"rInfoEstendida_SAT(-99: Variavel pszRetorno menor que o esperado.)");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(-99,
						"Variavel pszRetorno menor que o esperado.");
			} else {
				return -99;
			}
		}
		return 1;
	}


	/**
	 * Consultar status operacional do equipamento SAT.
	 *
	 * @return Status retornado pelo SAT; lanca TelleviaException em erro de comunicacao.
	 */
	public String rConsultaStatusOperacional() {
		String statusOperacaoSat = null;
		try {

			if (!iniciadoSAT)
				construtorSAT();

			// Communication is opened again on every status query.
			sat.abrirComunicacao(getContext(), objSatGetecEpson,null,null);
			statusOperacaoSat = sat.ConsultarStatusOperacionalStr();

			log(16, "Status retornado pelo SAT [ "
					+ statusOperacaoSat + " ]");

			// This exception is caught just below and rethrown with the same code and message.
			if (statusOperacaoSat.isEmpty()) {
				throw new TelleviaException(-1,
						"Erro de Comunicacao com o SAT");
			}

			return statusOperacaoSat;

		} catch (Exception ex) {
			throw new TelleviaException(-1,
					"Erro de Comunicacao com o SAT");
		}

	}

	public int iniciarSatEPSON(SatGerLib objSatGetecEpson1) {
		objSatGetecEpson = objSatGetecEpson1;
		return 1;
	}
    public int iniciarSatDimep(DimepSatChannel objSatChannelDimep1) {
		return 1;
	}
	public int iniciarSatNORLATIA(DLLSATSERIAL dll) {
		return 1;
	}

	/**
	 * Cancela a venda no SAT.
	 * Com estado de venda 0, cancela a ultima venda pela chave de consulta
	 * salva; sem chave salva, retorna 1.
	 * Nos demais estados, cancela a venda em andamento.
	 *
	 * @return <br>
	 * < 0 Retorno negativo indica erro de execucao. <br>
	 * 1 Sucesso.
	 * <br>
	 */
	public int tCFeCancelar_SAT() {
		log(1, "tCFeCancelar_SAT()");
		int iRet = 1;
		try {
			construtorSatNativo();

			if (satNativo.getEstadoVenda() == 0) {
				String stChave = satNativo
						.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");

				// With no saved key, returns 1 without writing the exit log.
				if (stChave.isEmpty()) {
					return 1;
				} else {
					iRet = cancelarUltimaVenda_SAT(stChave);
				}
			} else {
				satNativo.tCFeCancelar_SAT_Backend();
			}


			log(16, "tCFeCancelar_SAT(" + iRet + ")");
		} catch (TelleviaCheckedException ex) {
			log(16, "tCFeCancelar_SAT(" + ex.getCode() + ": "
					+ ex.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(ex.getCode(), ex.getMessage());
			} else {
				return ex.getCode();
			}
		}

		return iRet;
	}


	/**
	 * Salva em memória informações importantes para o envio de NFCe
	 */

	public void memorizarInformacoesEnvioNfce() {
		char[] nomeImpressora = new char[100];
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];
		char[] TipoAmbiente = new char[100];

		Utils.retornarValorTag("CONFIGURACAO\\TipoAmbiente", TipoAmbiente, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCK", empCK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpPK", empPK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCO", empCO, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\Impressora", nomeImpressora, 1, context);

		// String.valueOf keeps all 100 chars of the buffer; trim then drops the trailing NUL and
		// space padding.
		String empCK_Aux = String.valueOf(empCK);
		String empPK_Aux = String.valueOf(empPK);
		String empCO_Aux = String.valueOf(empCO);
		String tipoAmbiente_Aux = String.valueOf(TipoAmbiente);
		String nomeImpressora_Aux = String.valueOf(nomeImpressora);

		empCK_Nfce = new StringBuilder(empCK_Aux.trim());
		empPK_Nfce = new StringBuilder(empPK_Aux.trim());
		empCO_Nfce = new StringBuilder(empCO_Aux.trim());
		tipoAmbiente_Nfce = new StringBuilder(tipoAmbiente_Aux.trim());
		nomeImpressora_Nfce = new StringBuilder(nomeImpressora_Aux.trim());
	}

	/**
	 * Salva em memória informações importantes para o envio de NFSe */

	public void memorizarInformacoesEnvioNfse(){
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];

		Utils.retornarValorTag("NFSe\\EmpCK", empCK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpPK", empPK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpCO", empCO, 0, context);

		// Same 100-char buffers and trimming as for NFCe, read from the NFSe section.
		String empCK_Aux = String.valueOf(empCK);
		String empPK_Aux = String.valueOf(empPK);
		String empCO_Aux = String.valueOf(empCO);

		empCK_Nfse = new StringBuilder(empCK_Aux.trim());
		empPK_Nfse = new StringBuilder(empPK_Aux.trim());
		empCO_Nfse = new StringBuilder(empCO_Aux.trim());
	}
	/**
	 * Configura timeout de execucao dos comandos.
	 *
	 * @param pnTimeout Valor em milisegundos.
	 */
	public void setTimeout(int pnTimeout) {
		// Value in milliseconds; the default is 10000 (10 s).
		iTimeout = pnTimeout;
	}


	/*LOGS*/
	public int resetarLog() {
		return logMemoria.resetarLog();
	}

	public int mostrarLog(String[] pszLog) {
		return logMemoria.mostrarLog(pszLog);
	}

	/**
	 * Guarda os logs em memoria numa fila circular.
	 */
	public class LogMemoria implements ITraceListener {
		private String[] logs;
		private int iniFila;
		private int finFila;
		private boolean active;
		private int capacidade;

		public LogMemoria() {
			iniFila = 0;
			finFila = 0;
			active = false;
		}

		/**
		 * One slot is always left empty so that full and empty states differ: with capacity 4 the
		 * queue holds at most 3 messages.
		 */
		private void enfileira(String msg) {
			// When full, the oldest entry is dropped by moving iniFila before the new message is
			// written.
			if (isCheio()) {
				iniFila = (iniFila + 1) % capacidade;
			}
			logs[finFila] = msg;
			finFila = (finFila + 1) % capacidade;
		}

		private boolean isCheio() {
			// Full means finFila sits one slot behind iniFila, counting around the end of the
			// array.
			return iniFila == (finFila + 1) % capacidade;
		}

		private boolean isVazio() {
			return iniFila == finFila;
		}

		/**
		 * Copies the entries oldest first into index 0 of the new array, stopping at finFila or
		 * after cap entries.
		 */
		private void modificaCapacidade(int cap) {
			String[] logsAux = logs;
			logs = new String[cap];
			int atual = iniFila;
			for (int i = 0; i < cap; i++) {
				logs[i] = logsAux[atual];
				atual = (atual + 1) % capacidade;
				if (atual == finFila)
					break;
			}
			// Updated only after the loop, because the loop's modulo must still use the old array
			// size.
			capacidade = cap;
		}

		@Override
		public boolean check(int type, String tag) {
			// Only traces tagged with this facade's name are kept.
			if (!tag.equals(nomeFachada))
				return false;
			// aceita apenas os tipos 1 e 16
			if (((type & 1) == 0)
					&& ((type & 0x10) == 0))
				return false;
			// Accepted traces are stored only while the log is active.
			return active;
		}

		@Override
		public void traceOcurred(int type, String tag, String msg, Date date) {
			enfileira(date.toLocaleString() + ": [" + tag + "] - " + msg);
		}

		/**
		 * Calling this again while active only changes the capacity; the listener is registered
		 * once.
		 */
		public void iniciaLog(int i) {
			if (active) {
				if (capacidade != i)
					modificaCapacidade(i);
				return;
			}
			logs = new String[i];
			TelleviaLogger.getReference().addTraceListener(this);
			TelleviaLogger.getReference().setActive(active = true);
			capacidade = i;
		}

		/**
		 * The array is kept, but the indices are reset, so the queue reads as empty afterwards.
		 */
		public void fechaLog() {
			if (!active)
				return;

			TelleviaLogger.getReference().removeTraceListener(this);
			iniFila = 0;
			finFila = 0;
			active = false;
		}

		/**
		 * Copies the entries oldest first into pszLog, throwing when the queue is empty or pszLog
		 * is too short. When full, pszLog must have at least capacidade slots, though only
		 * capacidade - 1 entries are copied.
		 */
		public int mostrarLog(String[] pszLog) {
			if (isVazio()) {
				throw new TelleviaException("Lista de Logs esta Vazia.");
			} else if (isCheio()) {
				if (pszLog.length < capacidade)
					throw new TelleviaException(
							"Array passado por parametro nao tem tamanho suficiente. ["
									+ pszLog.length + " < " + capacidade + "]");
			} else {
				if (pszLog.length < (finFila - iniFila))
					throw new TelleviaException(
							"Array passado por parametro nao tem tamanho suficiente. ["
									+ pszLog.length + " < "
									+ (finFila - iniFila) + "]");
			}

			int resultado = 0;
			int indiceAtual = iniFila;

			do {
				pszLog[resultado++] = logs[indiceAtual];
				try {
					// Each copied entry adds a 5 ms pause.
					Thread.sleep(5);
				} catch (InterruptedException ex) {

				}

				indiceAtual = (indiceAtual + 1) % capacidade;
			} while (indiceAtual != finFila);

			return 0;
		}

		public int resetarLog() {
			// logs is null until iniciaLog has been called.
			if (logs == null)
				return 0;

			iniFila = 0;
			finFila = 0;
			for (int i = 0; i < logs.length; i++)
				logs[i] = null;

			return 0;
		}
	}

	public void setSatCallback(SatCallback satCallback) {
		this.satCallback = satCallback;
	}


	/**
	 * Retorna o parametro ativo ja configurado no Framework
	 *
	 * @param pszNomeCampo
	 *            Nome do parametro a consultar.
	 * @return Retorna (string) valor do parametro, caso o nome seja valido,
	 *         null se nao houver.
	 */
	public String retornarParametroFramework(String pszNomeCampo) {
		if (pszNomeCampo == null) {
			return null;
		}

		// Unknown names return null, just like a null name.
		if (mpConstFramework.containsKey(pszNomeCampo)) {
			return mpConstFramework.get(pszNomeCampo);
		}

		return null;
	}

	public String retornarParametroComunicacao(String pszNomeParametro) {
		if (pszNomeParametro == null)
			return null;

		try {
			return comm.getParameter(pszNomeParametro);
		} catch (TelleviaComunicacaoException ex) {
			return null;
		}
	}

	public void setContext(Context context) {
			this.context = context;
			// comm must already exist, because the context is passed on to it as well.
			comm.setContext(context);
	}

	@Override
	public void onServiceConnected() {
		// Relies on iniciarComunicacao having created mPrinterManager first.
		mPrinterManager.printerInit();
	}

}
