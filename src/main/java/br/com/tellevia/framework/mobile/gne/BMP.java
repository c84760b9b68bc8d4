package br.com.tellevia.framework.mobile.gne;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;

/**
 * Turns a logo file or a QR code into the printer's bit-image bytes: one bit per pixel, set for
 * the dark pixels, sent in bands of 24 dots (ESC * 33).
 */
public class BMP {

	private static final byte[] CABECALHO = {0x1B, 0x2A};
	private static final byte[] ALINHAMENTO = {0x1B, 0x33};
	private static final int TAMANHO_QRCODE = 250;

	/**
	 * Reads the logo at caminho and writes its bit-image commands into retorno.
	 *
	 * @return 1 on success, -1 if the file is not an image, -2 if the commands do not fit in retorno
	 */
	public int fnCarregarLogoBMP(String caminho, byte[] retorno) {
		Bitmap image = new File(caminho).isFile() ? BitmapFactory.decodeFile(caminho) : null;
		if (image == null)
			return -1;

		BitSet pixels = getBitsImageData(image);
		int width = image.getWidth();
		byte[] cabecalhoLeitura = buildPOSCommand(CABECALHO, (byte) 33, (byte) (width & 0xFF), (byte) ((width >> 8) & 0xFF));
		byte[] alinhamentoImagem = buildPOSCommand(ALINHAMENTO, (byte) 24);
		byte[] alinhamentoPadrao = buildPOSCommand(ALINHAMENTO, (byte) 30);

		int faixas = (image.getHeight() + 23) / 24;
		int tamanho = alinhamentoImagem.length + faixas * (cabecalhoLeitura.length + width * 3 + 1) + alinhamentoPadrao.length;
		if (tamanho > retorno.length)
			return -2;

		int pos = copiar(alinhamentoImagem, retorno, 0);
		for (int y = 0; y < image.getHeight(); y += 24) {
			pos = copiar(cabecalhoLeitura, retorno, pos);
			for (int x = 0; x < width; x++) {
				// each column of the band is 24 dots: 3 bytes, top dot in the high bit
				for (int k = 0; k < 3; k++) {
					byte slice = 0;
					for (int b = 0; b < 8; b++) {
						int linha = y + k * 8 + b;
						if (linha < image.getHeight() && pixels.get(linha * width + x))
							slice |= (byte) (1 << (7 - b));
					}
					retorno[pos++] = slice;
				}
			}
			retorno[pos++] = 0x0a;
		}
		copiar(alinhamentoPadrao, retorno, pos);
		return 1;
	}

	/** One bit per pixel, row after row (index y * width + x), set where the pixel is dark. */
	public BitSet getBitsImageData(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		BitSet bits = new BitSet(width * height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int cor = image.getPixel(x, y);
				int luminancia = (Color.red(cor) * 299 + Color.green(cor) * 587 + Color.blue(cor) * 114) / 1000;
				if (Color.alpha(cor) >= 128 && luminancia < 128)
					bits.set(y * width + x);
			}
		}
		return bits;
	}

	/** The command bytes followed by its parameters. */
	public byte[] buildPOSCommand(byte[] comando, byte... parametros) {
		byte[] resultado = new byte[comando.length + parametros.length];
		System.arraycopy(comando, 0, resultado, 0, comando.length);
		System.arraycopy(parametros, 0, resultado, comando.length, parametros.length);
		return resultado;
	}

	/** The QR code of texto as a black and white bitmap. */
	public Bitmap fnGerarQrcodeBMP(String texto) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, TAMANHO_QRCODE, TAMANHO_QRCODE, hints);

		int width = matriz.getWidth();
		int height = matriz.getHeight();
		int[] cores = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				cores[y * width + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(cores, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private static int copiar(byte[] origem, byte[] destino, int pos) {
		System.arraycopy(origem, 0, destino, pos, origem.length);
		return pos + origem.length;
	}
}
