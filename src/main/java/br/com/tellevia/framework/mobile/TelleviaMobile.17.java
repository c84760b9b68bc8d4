package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.brirelor.tectoy.service.BytesUtil;
import br.com.brirelor.tectoy.service.TecToyService;

import com.google.zxing.WriterException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener
{
	private boolean							blFlagAplicaComunicacao	= false;
	private AComunicacao					comm;
	private Context							context;
	private boolean							iniciadoNFCe			= false;
	private boolean							iniciadoSAT				= false;
	private static boolean					isSatNativo;
	private int								iTimeout				= 10000;
	private Map<String, String>				mpConstFramework;
	private NFCe							nf;
	private String							nomeFachada;
	private StringBuilder					nomeImpressora_Nfce;
	private Sat								sat;
	private String							pszTipoEnvio			= null;
	private int								dispatchEnvio			= 0x4e20;
	private int								dispatchResposta		= 0x4e20;
	private int								dispatchParametro		= 0x7530;

	public static TelleviaMobile inicializar(final Context context, final String modelo)
	{
		// chama fachada
		return TelleviaMobile.inicializar(context, "FRAMEWORK", modelo);
	}

	public static TelleviaMobile inicializar(final String modelo)
	{
		return TelleviaMobile.inicializar("FRAMEWORK", modelo);
	}

	public static TelleviaMobile inicializar(final String tipoDeComunicacao, final String modelo)
	{
		return TelleviaMobile.inicializar(null, tipoDeComunicacao, modelo);
	}

	private static byte[] hexList2Byte(final List<String> list)
	{
		final byte[] ret;
		final List<byte[]> localList = new ArrayList<byte[]>();
		final Iterator<String> iterator = list.iterator();
		while ( iterator.hasNext() )
		{
			final String hexStr = iterator.next();
			localList.add(TelleviaMobile.hexStringToBytes(hexStr));
		}
		ret = new byte[localList.size()];
		localList.toArray();
		return ret;
	}

	private static byte[] hexStringToBytes(final String hexStr)
	{
		if ( hexStr == null || hexStr.equals("") ) return null;
		final String hexString = hexStr.toUpperCase();
		final char[] hexChars = hexString.toCharArray();
		final int length = hexString.length() / 2;
		final byte[] d = new byte[length];
		for ( int i = 0; i < length; i++ )
		{
			final int pos = i * 2;
			d[i] = (byte)(TelleviaMobile.charToByte(hexChars[pos]) << 4 | TelleviaMobile.charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/** Cancela offline a NFCe descrita no XML de cancelamento. */
	private int iniciarContingenciaOnlineCanc(final int i, final String pathXmlCanc)
	{
		return this.tCFCancelarOffLine_NFCe(Utils.fnRetornarValorTagXML(pathXmlCanc, "NtfNumero"), Utils.fnRetornarValorTagXML(pathXmlCanc, "NtfSerie"), Utils.fnRetornarValorTagXML(pathXmlCanc, "ChaAcesso"), "Cancelamento de NFCe");
	}

	/** Verifica se o SAT é nativo */
	public static boolean isSatNativo()
	{
		return TelleviaMobile.isSatNativo;
	}

	private void log(final int mode, final String message)
	{
		TelleviaLogger.getReference().log(mode, this.nomeFachada, message);
	}

	private void posDispatch(final int event)
	{
		final Iterator<String> iterator = this.mpConstFramework.keySet().iterator();
		if ( event == this.dispatchResposta )
		{
			while ( iterator.hasNext() )
			{
				final String key = iterator.next();
				if ( key.equals("FECHARCOMUNICACAO") && this.mpConstFramework.get(key.trim()).equalsIgnoreCase("TRUE") && this.comm.produto == 0 )
				{
					if ( String.valueOf(this.nomeImpressora_Nfce).equals("TELLEVIA") )
					{
						final char[] b = new char[1];
						final char[] teset = new char[8];
						teset[0] = '1';
						teset[1] = '1';
						teset[2] = '1';
						teset[3] = '1';
						teset[4] = '1';
						teset[5] = '1';
						teset[6] = '1';
						teset[7] = '1';
						// repete a consulta de status enquanto o bit menos significativo estiver ligado
						while ( teset[7] == '1' )
						{
							this.enviarReceberComandoInterno("\u0005", b);
							final int val = Integer.valueOf(Integer.toBinaryString(b[0]));
							final String binary = String.format("%08d", val);
							teset[0] = binary.toCharArray()[0];
							teset[1] = binary.toCharArray()[1];
							teset[2] = binary.toCharArray()[2];
							teset[3] = binary.toCharArray()[3];
							teset[4] = binary.toCharArray()[4];
							teset[5] = binary.toCharArray()[5];
							teset[6] = binary.toCharArray()[6];
							teset[7] = binary.toCharArray()[7];
						}
					}
					this.comm.fechar();
				}
			}
		}
		else if ( event == this.dispatchParametro ) while ( iterator.hasNext() )
		{
			final String key = iterator.next();
			if ( key.equals("APLICACONFIGURACAO") && this.blFlagAplicaComunicacao && this.mpConstFramework.get(key.trim()).equalsIgnoreCase("TRUE") ) try
			{
				this.comm.fechar();
				this.comm.iniciar();
				this.blFlagAplicaComunicacao = false;
			}
			catch ( final TelleviaComunicacaoException cause )
			{
				throw new TelleviaComunicacaoException("Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :" + cause.getMessage() + "]");
			}
		}
	}

	private void preDispatch(final int event)
	{
		if ( event == this.dispatchEnvio )
		{
			final String valorFechar = this.mpConstFramework.get("FECHARCOMUNICACAO").trim();
			if ( valorFechar != null && (this.comm.getPszTipoComunicacao().equalsIgnoreCase("SOCKET") || valorFechar.equalsIgnoreCase("TRUE")) )
			{
				this.comm.iniciar();
			}
		}
	}

	private static byte[] printBitmapDR800(final Bitmap bitmap, final int aling)
	{
		final byte[] tmp = new byte[3];
		tmp[0] = (byte)0x10;
		tmp[1] = (byte)0x58;
		tmp[2] = (byte)aling;
		return BytesUtil.byteMerger(tmp, BytesUtil.getBytesFromBitMap(bitmap));
	}

	private static byte[] printBitmapMP4200(final Bitmap bitmap, final int aling)
	{
		final byte[] tmp = new byte[4];
		tmp[0] = (byte)0x1D;
		tmp[1] = (byte)0x76;
		tmp[2] = (byte)0x30;
		tmp[3] = (byte)aling;
		return BytesUtil.byteMerger(tmp, BytesUtil.getBytesFromBitMap(bitmap));
	}

	private static byte[] printBitmapQ4(final Bitmap bitmap, final int aling)
	{
		return TecToyService.printBitmap(bitmap, aling);
	}

	/** Dispara apenas a Reimpressao no SAT */
	private int reimpressao_SAT(String pszNumCupom, final String pszSerieSat, final String pszPathCFe)
	{
		if ( !this.iniciadoSAT )
		{
			this.construtorSAT();
		}
		TelleviaException excep = null;
		final String[] listaArquivosCFe = Utils.lerArquivosMesmaExt(".xml", new ArrayList<String>(), this.context);
		final StringBuffer pszCriptografado = new StringBuffer();
		String pszArquivoCFe = "";
		for ( int i = 0; i < listaArquivosCFe.length; i++ )
			// Pegando Somente arq CFe
			if ( listaArquivosCFe[i] == null ) listaArquivosCFe[i] = "";
			else if ( !listaArquivosCFe[i].contains("CFe") ) listaArquivosCFe[i] = "";
		/*
		 * INICIO Verifica qual CFe vai ser reimpresso
		 */
		if ( !pszPathCFe.trim().isEmpty() )
		{
			for ( int j = 0; j < listaArquivosCFe.length; j++ )
				if ( listaArquivosCFe[j].contains(pszPathCFe) )
				{
					// achou o pathcompleto do arquivo
					pszArquivoCFe = listaArquivosCFe[j];
					break;
				}
			if ( pszArquivoCFe.trim().isEmpty() )
			{
				excep = new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + pszPathCFe);
				throw excep;
			}
		}
		if ( pszNumCupom.trim().isEmpty() && pszSerieSat.trim().isEmpty() && pszPathCFe.trim().isEmpty() )
		{
			final String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);
			for ( int j = 0; j < listaArquivosCFe.length; j++ )
				if ( listaArquivosCFe[j].contains(chaveConsulta) )
				{
					// achou o pathcompleto do arquivo
					pszArquivoCFe = listaArquivosCFe[j];
					break;
				}
			if ( pszArquivoCFe.trim().isEmpty() )
			{
				excep = new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + pszPathCFe);
				throw excep;
			}
			// Carrega o arquivo procurado para descobrir o tipo do CFe Venda/Cancelamento
			String Arq;
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + pszArquivoCFe);
			}
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszArquivoCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszArquivoCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		else if ( pszNumCupom.trim().isEmpty() && pszSerieSat.trim().isEmpty() && !pszPathCFe.trim().isEmpty() )
		{
			// Carrega o arquivo.
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar CFe " + pszPathCFe);
			}
			String Arq;
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszPathCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszPathCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		else if ( pszNumCupom.trim().isEmpty() || pszSerieSat.trim().isEmpty() || pszPathCFe.trim().isEmpty() )
		{
			if ( pszNumCupom.trim().isEmpty() || pszSerieSat.trim().isEmpty() )
			{
				excep = new TelleviaException(-99, "Parametros informados incorretamente");
				throw excep;
			}
			for ( int j = 0; j < listaArquivosCFe.length; j++ )
			{
				String serie = "";
				String cupom = "";
				if ( !listaArquivosCFe[j].isEmpty() )
				{
					serie = listaArquivosCFe[j].substring(25, 34);
					cupom = listaArquivosCFe[j].substring(34, 40);
					if ( serie.equals(pszSerieSat) )
						if ( cupom.equals(pszNumCupom) )
						{
							pszArquivoCFe = listaArquivosCFe[j];
							break;
						}
				}
			}
			if ( pszArquivoCFe.isEmpty() )
			{
				excep = new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero");
				throw excep;
			}
			// Carrega o arquivo.
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + pszArquivoCFe);
			}
			String Arq;
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszArquivoCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszArquivoCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		else
		{
			final String serie = pszArquivoCFe.substring(25, 34);
			final String cupom = pszArquivoCFe.substring(34, 40);
			if ( pszNumCupom.equals(cupom) && pszSerieSat.equals(serie) && pszArquivoCFe.contains(pszPathCFe) )
			{
			}
			else
			{
				excep = new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
				throw excep;
			}
			// Carrega o arquivo.
			byte[] ArquivoB;
			try
			{
				ArquivoB = Utils.lerArquivoBytes(pszArquivoCFe, this.context);
			}
			catch ( final TelleviaException e )
			{
				throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + pszArquivoCFe);
			}
			String Arq;
			try
			{
				Arq = new String(ArquivoB, "ISO-8859-1");
			}
			catch ( final UnsupportedEncodingException e )
			{
				throw new TelleviaException(-1, "Erro ao converter array de bytes" + pszArquivoCFe + " em string: " + e.toString());
			}
			if ( Arq.contains("<CFe>") ) this.sat.gerarArquivoFormatado_Sat(pszArquivoCFe, pszCriptografado);
			else if ( Arq.contains("<CFeCanc>") ) this.sat.gerarArquivoFormatadoCanc_Sat(pszArquivoCFe, pszCriptografado);
			else
			{
				excep = new TelleviaException(-1, "XML correspondente ao CFe " + pszArquivoCFe + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
				throw excep;
			}
		}
		Log.d("Layout Gerado", "OK");
		final String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, this.context);
		String impressao;
		if ( impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") || impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80") ) impressao = Utils.retirarAcentuacao(pszCriptografado.toString());
		else impressao = pszCriptografado.toString();
		final String useQr = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, this.context);
		int retorno;
		String EnvioFechar;
		if ( impressora.equals("DARUMADR2100") || impressora.equals("DRM380") )
		{
			if ( useQr.equals("1") )
			{
				// Encontra a String "QRCODEBMP"
				int Indice = impressao.indexOf("QRCODEBMP");
				// Pegando a Primeira parte da Impressão até o Inicio da String "QRCODEBMP"
				final String ImpGSK = impressao.substring(0, Indice);
				// Pegando a segunda parte da Impressão após "QRCODEBMP"
				EnvioFechar = impressao.substring(Indice + 9);
				final String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, this.context);
				this.enviarComando(ImpGSK);
				try
				{
					this.fnImprimirQrcodeBMP(urlQRCode);
				}
				catch ( final WriterException e )
				{
					// falha ao gerar o QR Code nao interrompe a reimpressao
				}
			}
			else
			{
				this.enviarComando(impressao);
				EnvioFechar = "\u001bm";
			}
		}
		else
		{
			this.enviarComando(impressao);
			EnvioFechar = "\u001bm";
		}
		retorno = this.enviarComando(EnvioFechar);
		if ( retorno == 0 ) return 1;
		else return 0;
	}

	/** Retorna o Versionamento no padrão Xx.Yy.Zz. */
	public static String retornaVersao()
	{
		Log.i("TelleviaMobile", "retornaVersao()");
		final int offsetType = 6;
		final int offsetPatch = 12;
		final int offsetBuild = 3;
		final String version = String.format("%02d.%02d.%02d", offsetType, offsetPatch, offsetBuild);
		Log.i("TelleviaMobile", "retornaVersao(" + version + ")");
		return version;
	}

	private Bitmap scaleImage(final Bitmap bitmap)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// largura ajustada para o multiplo de 8 acima da largura atual
		final float scaleWidth = (float)((width / 8 + 1) * 8) / width;
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, 1.0F);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private Bitmap scaleImageQ4(final Bitmap bitmap)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// altura limitada a 4091 linhas
		final int newHeight = height <= 4091 ? height : 4091;
		final float scaleWidth = (float)((width / 8 + 1) * 8) / width;
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, (float)newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private void setContex(final Context context)
	{
		this.context = context;
	}

	private void setTipoEnvio(final String pszTipoEnvio)
	{
		this.pszTipoEnvio = pszTipoEnvio;
	}

	public static void teste()
	{
	}

	private String trataParametroContabil(final int iIndice, String pszValor)
	{
		pszValor = pszValor.replace(",", ".");
		String lpszAgrupado = pszValor;
		switch ( iIndice )
		{
		case 2:
		{
			if ( !pszValor.contains(".") ) lpszAgrupado = pszValor + ".00";
			else
			{
				if ( pszValor.matches(".*\\.\\d") ) lpszAgrupado = pszValor + "0";
				else
				{
					lpszAgrupado = pszValor;
				}
			}
			break;
		}
		case 3:
		{
			if ( !pszValor.contains(".") ) lpszAgrupado = pszValor + ".000";
			else
			{
				if ( pszValor.matches(".*\\.\\d") ) lpszAgrupado = pszValor + "00";
				else if ( pszValor.matches(".*\\.\\d\\d") ) lpszAgrupado = pszValor + "0";
				else
				{
					lpszAgrupado = pszValor;
				}
			}
			break;
		}
		case 4:
		{
			if ( !pszValor.contains(".") ) lpszAgrupado = pszValor + ".0000";
			else
			{
				if ( pszValor.matches(".*\\.\\d") ) lpszAgrupado = pszValor + "000";
				else if ( pszValor.matches(".*\\.\\d\\d") ) lpszAgrupado = pszValor + "00";
				else if ( pszValor.matches(".*\\.\\d\\d\\d") ) lpszAgrupado = pszValor + "0";
				else
				{
					lpszAgrupado = pszValor;
				}
			}
			break;
		}
		default:
			lpszAgrupado = pszValor;
		}
		return lpszAgrupado;
	}

	public void GerarXML()
	{
		if ( !this.iniciadoNFCe ) this.construtorNFCe();
		this.nf.GerarXmlAuxiliar();
	}

	public void TEF()
	{
	}

	public void TEF_M10()
	{
	}

	/** Recebe um parâmetro String e retorna o cálculo Checksum do comando XOR. */
	public String checkSum(final String buffer)
	{
		final char[] buffer1 = buffer.toCharArray();
		// Iniciar variaveis
		final char[] indexZeroSDS = new char[3];
		long indexFS = 0x0000;
		// Efetua o Calculo do Checksum
		for ( int i = 0; i < buffer.length(); i++ )
			indexFS = 0x00FF & (indexFS ^ buffer1[i]);
		indexZeroSDS[0] = (char)indexFS;
		indexZeroSDS[1] = 0x0000;
		indexZeroSDS[2] = 0x0000;
		// Checksum igual a ESC, FS, GS ou NUL recebe um CR em seguida
		if ( indexFS == 0x001B || indexFS == 0x001C || indexFS == 0x001D || indexFS == 0x0000 ) indexZeroSDS[1] = 0x000D;
		return new String(indexZeroSDS);
	}

	/** Imprime um arquivo BMP na impressora TecToy. */
	public int eImprimirBMPTecToy(final String pszNomeArquivo)
	{
		try
		{
			int iTotColuna = 0;
			int iTotLinha = 0;
			int iColuna = 0;
			int iLinha = 0;
			int iRed = 0;
			int iGreen = 0;
			int iBlue = 0;
			final Bitmap bmpOriginal = BitmapFactory.decodeFile(pszNomeArquivo);
			// Tota de Colunas da imagem
			iTotColuna = bmpOriginal.getWidth();
			// Tota de Linhas da imagem
			iTotLinha = bmpOriginal.getHeight();
			// Conteudo de cada linha da imagem
			String pszAjusteLinha = "";
			final ArrayList<String> lstBmp = new ArrayList<String>();
			final int PreencherBytes = iTotColuna % 8;
			if ( PreencherBytes > 0 ) for ( iLinha = 0; iLinha < (8 - PreencherBytes); iLinha++ )
				pszAjusteLinha = pszAjusteLinha + "0";
			for ( iLinha = 0; iLinha < iTotLinha; iLinha++ )
			{
				final StringBuffer Line = new StringBuffer();
				for ( iColuna = 0; iColuna < iTotColuna; iColuna++ )
				{
					final int pixel = bmpOriginal.getPixel(iColuna, iLinha);
					iRed = pixel >> 16 & 0x000000FF;
					iGreen = pixel >> 8 & 0x000000FF;
					iBlue = pixel & 0x000000FF;
					if ( iRed > 160 && iGreen > 160 && iBlue > 160 ) Line.append("0");
					else Line.append("1");
				}
				// Preencher uma String temporario para preencher os bits
				// faltantes se a impresora for a TECTOY
				if ( PreencherBytes > 0 ) Line.append(pszAjusteLinha);
				lstBmp.add(Line.toString());
			}
			final List<String> lstHexBMP = TelleviaMobile.binaryListToHexStringList(lstBmp);
			String LargBMP = Integer.toHexString(iTotColuna % 8 == 0 ? iTotColuna / 8 : (iTotColuna / 8) + 1);
			if ( LargBMP.length() > 2 )
			{
				Log.e("TECTOY", "LARGURA MAIOR QUE O PERMITIDO");
				return -1;
			}
			LargBMP = LargBMP.length() == 1 ? "0" + LargBMP : LargBMP;
			LargBMP += "00";
			String AltBMP = Integer.toHexString(iTotLinha);
			if ( AltBMP.length() > 2 )
			{
				Log.e("TECTOY", "ALTURA MAIOR QUE O PERMITIDO");
				return -1;
			}
			AltBMP = AltBMP.length() == 1 ? "0" + AltBMP : AltBMP;
			AltBMP += "00";
			final List<String> lstHexBMPToExt = new ArrayList<String>();
			lstHexBMPToExt.add("1D763030" + LargBMP + AltBMP);
			lstHexBMPToExt.addAll(lstHexBMP);
			this.enviarComando(TelleviaMobile.hexList2Byte(lstHexBMPToExt));
			return 0;
		}
		catch ( final Exception e )
		{
			return -1;
		}
	}

	/** Envia um comando FS do tipo informado e le a resposta da impressora. */
	public int enviarComando_FS(final String tipo, final String pszComando, final char[] szResposta)
	{
		try
		{
			final String preComando = "\u001c" + tipo + (char)Integer.parseInt(pszComando.substring(0, 3)) + pszComando.substring(3);
			final String codificar = (preComando + this.checkSum(preComando));
			int retorno = this.enviarComando(codificar);
			String resposta = "";
			if ( retorno == 0x0000 )
			{
				this.comm.produto = 1;
				retorno = this.respostaComando(szResposta);
			}
			resposta = new String(szResposta);
			final int inicio = resposta.indexOf(":");
			if ( inicio != -1 ) resposta = resposta.substring(inicio);
			else throw new TelleviaECFException(-1, "Impressora obteve um erro na recepcao e nao pode completar a resposta. [Retorno : " + new String(szResposta) + "]");
			if ( resposta.startsWith(":00000") || tipo.equals("R") )
			{
				if ( resposta.charAt(0) == ':' )
				{
					// status 4 em comando F: aguarda a compactacao
					if ( resposta.charAt(6) == '4' ) if ( codificar.length() > 2 ) if ( tipo.equals("F") ) retorno = this.aguardaCompactacao(szResposta);
				}
				return retorno;
			}
			else
			{
				final int Msg = Integer.parseInt(resposta.substring(1, 6));
				throw new TelleviaECFException(Msg, "Impressora recebeu o comando mas retornou erro. [Retorno : " + new String(szResposta) + "]");
			}
		}
		catch ( final TelleviaException exc )
		{
			if ( !this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ) throw exc;
			return -1;
		}
	}

	/** Envia um comando FS do tipo C. */
	public int enviarComando_FS_C(final String pszComando, final char[] szResposta)
	{
		return this.enviarComando_FS("C", pszComando, szResposta);
	}

	/** Envia um comando FS do tipo F. */
	public int enviarComando_FS_F(final String pszComando, final char[] szResposta)
	{
		return this.enviarComando_FS("F", pszComando, szResposta);
	}

	/** Envia um comando FS do tipo R. */
	public int enviarComando_FS_R(final String pszComando, final char[] szResposta)
	{
		return this.enviarComando_FS("R", pszComando, szResposta);
	}

	/** Termina a comunicação com a porta configurada. */
	public int fecharComunicacao()
	{
		this.log(1, "fecharComunicacao()");
		try
		{
			this.comm.fechar();
		}
		catch ( final TelleviaComunicacaoException exc )
		{
			if ( this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") )
			{
			}
			else
			{
				this.log(16, "fecharComunicacao(" + exc.getMessage() + ")");
				throw exc;
			}
			this.log(16, "fecharComunicacao(-1)");
			return -1;
		}
		this.log(16, "fecharComunicacao(0)");
		return 0;
	}

	/** @return Retorna o valor de timeout. */
	public int getTimeout()
	{
		return this.iTimeout;
	}
}
