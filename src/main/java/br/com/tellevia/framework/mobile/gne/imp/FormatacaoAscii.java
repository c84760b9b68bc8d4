/*
 * Lays out text at a fixed 42 columns and appends everything to the caller's StringBuffer, using
 * literal markers instead of inherited marker fields. escreverPadrao rewraps long text into word
 * lines framed by '*' and pads each one through Utils.escreverPadrao. escreverVenda passes text
 * straight to Utils.escrever. The package-visible condensado field only picks between literals in
 * negrito and sublinhado, because condensado(…) does not change it. identificaStatus reads flags
 * at positions 1, 4 and 5 of a status string.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.StringBuilderFactory;

import java.util.HashMap;
import br.com.tellevia.framework.mobile.TextConcat;

class FormatacaoAscii extends Formatacao {

	/**
	 * Read only by negrito and sublinhado in this class; the widths do not depend on it.
	 */
	boolean condensado =  false;
	private Context context;

	public FormatacaoAscii(Context context)
	{
		this.context = context;
	}


	@Override
	public void centralizar(StringBuffer textoFormatado, boolean centralizar) {
		textoFormatado.append(centralizar?"":"");
	}

	@Override
	public void condensado(StringBuffer textoFormatado, boolean condensar, boolean gerarStatus) {
		if(gerarStatus){
			textoFormatado.append(condensar?"":"");
		}
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer textoFormatado) {
		// long texts are split into word lines wrapped in '*'
		if(texto.length() > 42){
			// Existing '*' characters are removed so that the framing stars are the only ones, and
			// spaces become split points. Runs of spaces yield empty parts.
			String[] partes = texto.replace("*", "").replace(" ", "*").split("\\*");
			String concatenador = "";
			for(int i = 0; i < partes.length; i++)
			{
				// frase is the pending line plus the next word and a trailing space, and is used
				// only to test the limit.
				String frase = StringBuilderFactory.create(concatenador).append(partes[i]).append(" ").toString();

				// The pending line is flushed once adding the word would reach 38 characters,
				// leaving room for the two stars. Example: a 30-character pending line and a
				// 7-character word give frase length 38, so the 30 characters go out as one
				// starred line and the word starts the next. If the first word alone reaches the
				// limit, the flush writes "**".
				if(frase.length() >= 38){
					Utils.escreverPadrao("*" + concatenador.trim() + "*", textoFormatado, 42);

					concatenador = "";
				}

				concatenador = TextConcat.concat(StringBuilderFactory.create(concatenador), partes[i], " ");
			}
			// Whatever remains after the loop becomes the last starred line, written by the final
			// call below.
			texto = "*" + concatenador.trim() + "*";
		}
		Utils.escreverPadrao(texto, textoFormatado, 42);
	}

	@Override
	public void escreverVenda(String texto, StringBuffer textoFormatado) {
		Utils.escrever(texto, textoFormatado, 42, context);
	}

	@Override
	public void expandido(StringBuffer textoFormatado, String texto, boolean expandido) {
	}

	@Override
	public void gerarQrCode(String texto, StringBuffer textoFormatado) {
		byte[] size = new byte[1];
		byte[] n = new byte[1];

		n[0] = (byte) (texto.length()>> 8) == 0 ? 0
				: (byte) (texto.length() >> 8);
		size[0] = (byte) (texto.length() & 0xff) == 0 ? 0
				: (byte) (texto.length() & 0xff);

		// Masking with 0xff undoes the byte's sign extension. For a 200-character text the low
		// byte is (byte)-56 and is appended as char 200, then the high byte 0, then the text.
		textoFormatado.append(new StringBuilder("").append((char)(size[0] & 0xff)).
				append("").append((char)(n[0] & 0xff)).append(texto).toString());
	}

	@Override
	public HashMap<String, String> identificaStatus(String statusImpressora) {
		HashMap<String, String> retorno = new HashMap<String, String>();
		char[] status = statusImpressora.toCharArray();
		String imprimindo;

		// A status shorter than the six flags read below gives no result.
		if (status.length < 6)
			return retorno;

		// OPERACIONAL is recorded only when flags 1 and 4 are both '0'.
		if (status[1] == '0' && status[4] == '0') {
			retorno.put("", "OPERACIONAL");
		}

		// PAPEL is set on every status that passes the length check, and it holds POUCO only when
		// flag 5 is '1'.
		imprimindo = status[5] == '1' ? "POUCO" : "";

		retorno.put("PAPEL", imprimindo);

		return retorno;
	}

	@Override
	public void justificar(StringBuffer textoFormatado, boolean justificar) {
		textoFormatado.append("");
	}

	@Override
	public void linhaDivisoria(StringBuffer textoFormatado) {
		textoFormatado.append("");
		// 42 underscores, matching the fixed width.
		textoFormatado.append("__________________________________________");
	}

	@Override
	public void logotipo(StringBuffer textoFormatado, boolean logotipo) {
        textoFormatado.append(logotipo ? "" : "");
	}

	@Override
	public void negrito(StringBuffer textoFormatado, String texto,  boolean ligar) {
		if(ligar) {
			// The literal appended here is chosen by the condensado field.
			textoFormatado.append(condensado?"":""
			);
			escreverPadrao(texto, textoFormatado);
		}else{
			textoFormatado.append(condensado?"":""
			);
		}
	}

	@Override
	public void sublinhado(StringBuffer textoFormatado, boolean sublinhar) {
		textoFormatado.append(sublinhar ?
				(condensado?"":""
				) :
				(condensado?"":""
				));
	}

	@Override
	public void reiniciarParam(StringBuffer textoFormatado) {
		textoFormatado.append("");
		textoFormatado.append("");
	}
}
