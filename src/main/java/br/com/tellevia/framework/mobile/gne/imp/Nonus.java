/*
 * Produces text for a 32-column layout in which centralizar, condensado, expandido, justificar,
 * logotipo and sublinhado have empty bodies. escreverPadrao splits long text into starred word
 * lines before padding each one to 32 columns, and negrito puts the bold markers around it.
 * gerarQrCode encodes the text with ZXing and copies the BitMatrix into an int grid padded to
 * whole 8-row bands. It then hands the grid to outconv, which writes decimal command values to
 * ComandoQRCodeNonus.txt in the folder given by Utils.fnPastaArquivos, with reverse ordering the
 * bits of each column byte. identificaStatus returns null, so callers must handle that.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.StringBuilderFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import br.com.tellevia.framework.mobile.TextConcat;

public class Nonus extends Formatacao {

	private Context context;

    /**
     * Package-visible; in this class it is read only by linhaDivisoria, whose two branches use
     * rules of the same length.
     */
    boolean condensado =  false;

	public Nonus(Context context) {
		super();
		this.context = context;
         // Only the bold and reset markers are set here.
         negritoLiga = "";
         negritoDesliga = "";
         reiniciar = "";
	}

    @Override
    public void centralizar(StringBuffer textoFormatado, boolean centralizar) {
    }

	@Override
	public void condensado(StringBuffer textoFormatado, boolean condensar, boolean gerarStatus) {
	}


    @Override
    public void escreverPadrao(String texto, StringBuffer textoFormatado) {
		// long texts are split into word lines wrapped in '*'
		if(texto.length() > 32){
			// Existing '*' characters are stripped and spaces become split points, so each part is
			// one word.
			String[] partes = texto.replace("*", "").replace(" ", "*").split("\\*");
			String concatenador = "";
			for(int i = 0; i < partes.length; i++)
			{
				String frase = StringBuilderFactory.create(concatenador).append(partes[i]).append(" ").toString();

				// The pending line is flushed when adding the word would reach 28 characters,
				// leaving room for the stars within 32. Example: a 20-character pending line plus
				// a 7-character word gives frase length 28 and triggers a flush.
				if(frase.length() >= 28){
					Utils.escreverPadrao("*" + concatenador.trim() + "*", textoFormatado, 32);

					concatenador = "";
				}

				concatenador = TextConcat.concat(StringBuilderFactory.create(concatenador), partes[i], " ");
			}
			// The leftover words become the last starred line, padded by the call below.
			texto = "*" + concatenador.trim() + "*";
		}
		Utils.escreverPadrao(texto, textoFormatado, 32);
    }

    @Override
    public void escreverVenda(String texto, StringBuffer textoFormatado) {
		// Sale lines use 31 columns, while escreverPadrao uses 32.
		Utils.escrever(texto, textoFormatado, 31, context);
    }
	@Override
	public void expandido(StringBuffer textoFormatado, String texto, boolean
			expandido) {
	}

    @Override
    public void gerarQrCode(String texto, StringBuffer textoFormatado) {

		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// Only text with a character above 0xFF gets a UTF-8 hint; otherwise ZXing's default
		// character set applies.
		String encoding = guessAppropriateEncoding(texto);

		// These are the requested sizes in pixels; the real width and height are read back from
		// the result below.
		int width = 380;
		int height= 360;

		if (encoding != null) {
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		// Error correction level M is requested for every code.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = null;
		try {
			result = writer.encode(texto, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		int w = result.getWidth();
		int h = result.getHeight();

		// rows padded up to a multiple of 8
		int n = (h + 7) / 8;
		n = n * 8;

		// Example: h=361 gives n=(361+7)/8*8=368, and rows 361 to 367 stay 0, so the last band is
		// complete and blank at the bottom.
		int[][] matrix = new int[n][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (result.get(x, y))
					matrix[y][x] = 1;
				else
					matrix[y][x] = 0;
			}
		}
		// textoFormatado is passed on, but outconv writes only to the file and never appends to
		// it.
		outconv(matrix, w, n, textoFormatado);
    }

    @Override
    public HashMap<String, String> identificaStatus(String statusImpressora) {
        return null;
    }

    @Override
    public void justificar(StringBuffer textoFormatado, boolean justificar) {
    }

    @Override
	public void linhaDivisoria(StringBuffer textoFormatado) {
		String tracao = "";
		if(!condensado){
			// Both branches give 32 underscores, so the width does not change with condensado.
			tracao="________________________________";
		}else{
			tracao="________________________________";
		}
		textoFormatado.append(tracao);
	}

	 @Override
    public void logotipo(StringBuffer textoFormatado, boolean logotipo) {
    }

    @Override
    public void negrito(StringBuffer textoFormatado, String texto,  boolean ligar) {
        if(ligar) {
            textoFormatado.append(negritoLiga);
            escreverPadrao(texto, textoFormatado);
        } else {
            textoFormatado.append(negritoDesliga);
        }
    }

    @Override
    public void sublinhado(StringBuffer textoFormatado, boolean sublinhar) {
    }

    @Override
    public void reiniciarParam(StringBuffer textoFormatado) {
        // Appends the bold-off marker, not the reiniciar field set in the constructor.
        textoFormatado.append(negritoDesliga);
    }

	/**
	 * Returns UTF-8 at the first character above 0xFF, or null for empty or all-Latin-1 text,
	 * meaning no charset hint.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}


	// Writes the matrix as decimal bit-image command values to ComandoQRCodeNonus.txt in the
	// framework's folder, where the print reads it back
	private void outconv(int[][] output, int width, int height,
						 StringBuffer textoFormatado) {
		// The column count is split into a low and a high value. Example: width 380 gives nL=124
		// and nH=1, since 124+256=380; width 200 gives nL=200 and nH=0.
		int nL = 0;
		int nH = 0;
		if (width <= 255) {
			nL = width;
			nH = 0;
		} else if (width > 255) {
			nL = width - 256;
			nH = 1;
		}


		try {
			File file = new File(Utils.fnPastaArquivos(context),
					("ComandoQRCodeNonus.txt"));
			// createNewFile returns false if the file already exists; FileOutputStream then
			// truncates it, so each QR code replaces the previous file contents.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter outs = new OutputStreamWriter(fos);
			// One command is written per 8-row band. height is a multiple of 8, so output[y + j]
			// stays inside the padded grid.
			for (int y = 0; y < height; y += 8) {
				// ESC K bit-image command followed by nL and nH
				outs.append(Integer.toString(27) + "*");
				outs.append(Integer.toString(75) + "*");

				outs.append(Integer.toString(nL) + "*");
				outs.append(Integer.toString(nH) + "*");

				for (int x = 0; x < width; x++) {
					int value = 0;

					// one column of 8 vertical dots
					for (int j = 0; j < 8; j++) {
						// Row y goes to bit 0 and row y+7 to bit 7 before reversal.
						value |= output[y + j][x] << j;
					}

					// Each value is written as decimal text followed by '*'. Example: a column
					// with only the band's top dot set gives value 1, reversed to 128, and is
					// written as 128*.
					outs.append((int) reverse((char) value) + "*");
					// A newline follows whenever x+1+y is a multiple of width; in the first band
					// (y=0) that is after the last column.
					if ((x + 1 + y) % width == 0) {outs.append("\n");}
				}
			}
			outs.close();
			fos.close();
		}
		catch (Exception E){
			// Any failure, including I/O, is rethrown as an unchecked TelleviaException whose
			// message starts with "Erro: ".
			throw new TelleviaException(ExceptionLogFormatter.format(E, new StringBuilder("Erro: ")));
		}
	}

	// Reverses the bit order of the low byte
	private char reverse(char in)
	{
		// The bits are swapped in three stages: nibbles, then bit pairs, then single bits, and the
		// masks keep only the low 8 bits. Example: 0x01 becomes 0x10, then 0x40, then 0x80; 0x03
		// ends as 0xC0.
		char out;
		out = (char)((in & 0x0F) << 4 | (in & 0xF0) >> 4);
		out = (char)((out & 0x33) << 2 | (out & 0xCC) >> 2);
		out = (char)((out & 0x55) << 1 | (out & 0xAA) >> 1);
		return out;
	}
	
}
