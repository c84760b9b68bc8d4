/*
 * Builds formatted text in a caller's StringBuffer, choosing 48 or 64 columns and re-sending a
 * centring marker. Two flags carry state between calls: centralizar sets centralizado, and
 * condensado sets condensado when gerarStatus is true. While centralizado is true, condensado,
 * escreverPadrao, escreverVenda, gerarQrCode and negrito each append centLiga before their own
 * output. Centring is therefore re-sent for every piece until centralizar(false) clears the flag.
 * The marker strings are set once in the constructor, and identificaStatus reads a status string
 * on its own.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Datec_350 extends Formatacao {

	/**
	 * Handed to Utils.escrever by escreverVenda.
	 */
	private Context context;

	/**
	 * True after condensado(…, true, true). It selects 64 columns instead of 48 in escreverPadrao,
	 * escreverVenda and linhaDivisoria.
	 */
	private boolean condensado = false;
	/**
	 * Only centralizar changes this flag; justificar and reiniciarParam leave it as it is.
	 */
	private boolean centralizado = false;

	/**
	 * Fills the inherited marker fields that the other methods append; nothing else is set up
	 * here.
	 */
	public Datec_350(Context context) {
		super();
		this.context = context;
		status = "";
		negritoLiga = "";
		negritoDesliga = "";
		centLiga = "";
		centDesliga = "";
		condLiga = "";
		condDesl = "";
		expandidoLiga = "";
		expandidoDesl = "";
		sublinhadoLiga = "";
		sublinhadoDesl = "";
	}

	@Override
	public void centralizar(StringBuffer textoFormatado, boolean centralizar) {
		if (centralizar) {
			textoFormatado.append(centLiga);
			centralizado = true;
		} else {
			// Turning centring off appends nothing and only clears the flag, so later writes stop
			// re-sending centLiga.
			centralizado = false;
		}
	}

	@Override
	public void condensado(StringBuffer textoFormatado, boolean condensar, boolean gerarStatus) {
		// The centring marker is re-sent even when gerarStatus is false and nothing else is
		// appended.
		if(centralizado){
			textoFormatado.append(centLiga);
		}
		// Without gerarStatus the condensado flag, and with it the column width, stays unchanged.
		if (gerarStatus) {
			if (condensar) {
				textoFormatado.append(condLiga);
				condensado = true;
			} else {
				textoFormatado.append(condDesl);
				condensado = false;
			}
		}
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer textoFormatado) {
		if(centralizado){
			textoFormatado.append(centLiga);
		}
		Utils.escreverPadrao(texto, textoFormatado,
				condensado ? 64 : 48);
	}

	@Override
	public void escreverVenda(String texto, StringBuffer textoFormatado) {
		if(centralizado){
			textoFormatado.append(centLiga);
		}
		// Uses the same width choice as escreverPadrao, but goes through Utils.escrever, which
		// also takes the Android context.
		Utils.escrever(texto, textoFormatado,
				condensado ? 64 : 48, context);
	}

    @Override
    public void logotipo(StringBuffer textoFormatado, boolean logotipo) {
    }

    @Override
	public void expandido(StringBuffer textoFormatado, String texto, boolean expandido) {
		if(expandido) {
			textoFormatado.append(expandidoLiga);
			// The width is fixed at 48 whatever condensado holds, and the expanded state is not
			// stored, so a later call with false is needed to append expandidoDesl.
			Utils.escreverPadrao(texto, textoFormatado,
					(48));
		}else{
			textoFormatado.append(expandidoDesl);
		}
	}

	@Override
	public void gerarQrCode(String texto, StringBuffer textoFormatado) {
		if(centralizado){
			textoFormatado.append(centLiga);
		}
		char size[] = new char[2];

		// high and low byte of the content length
		size[0] = (char) (texto.length() >> 8) == 0 ? 0
				: (char) (texto.length() >> 8);
		size[1] = (char) (texto.length() & 0xff) == 0 ? 0
				: (char) (texto.length() & 0xff);
		// Example: a 300-character text gives size[0]=1 and size[1]=44, so char 44 and then char 1
		// come before the text, low byte first.
		textoFormatado.append("" + ""+ size[1] + size[0]+texto);

	}

	@Override
	public void justificar(StringBuffer textoFormatado, boolean justificar) {
        // Appends centDesliga whatever justificar is and does not clear centralizado, so later
        // writes still re-send centLiga.
        textoFormatado.append(centDesliga);
	}

	@Override
	public void linhaDivisoria(StringBuffer textoFormatado) {
		String tracao = "";
		// The rule length matches the column width: 48 underscores normally, 64 when condensed.
		if(!condensado){
			tracao="________________________________________________";
		}else{
			tracao="________________________________________________________________";
		}
		textoFormatado.append(tracao);
	}

    @Override
    public void negrito(StringBuffer textoFormatado, String texto,  boolean ligar) {

		// With centring on, centLiga is appended here and again inside escreverPadrao.
		if(centralizado){
			textoFormatado.append(centLiga);
		}

		if(ligar) {
            textoFormatado.append(negritoLiga);
			escreverPadrao(texto, textoFormatado);
		}else{
			textoFormatado.append(negritoDesliga);
		}
    }

	@Override
	public void sublinhado(StringBuffer textoFormatado, boolean sublinhar) {
		textoFormatado.append(sublinhar ? sublinhadoLiga : sublinhadoDesl);
	}

	@Override
	public void reiniciarParam(StringBuffer textoFormatado) {
		// Neither flag is reset here, so the width and the centring carry over.
		textoFormatado.append("");
		textoFormatado.append("");
	}


	@Override
	public HashMap<String, String> identificaStatus(String statusImpressora) {
		HashMap<String, String> retorno = new HashMap<String, String>();
		char[] status = statusImpressora.toCharArray();
		String imprimindo;

		// Only character 5 is read. A status shorter than six characters throws
		// ArrayIndexOutOfBoundsException, and any value other than '0' or '1' returns the empty
		// map.
		if (status[5] == '1') {
			imprimindo = "";
		} else if (status[5] == '0') {
			imprimindo = "";
		} else {
			return retorno;
		}

		retorno.put("PAPEL", imprimindo);
		// The OPERACIONAL entry is added for both accepted values.
		retorno.put("", "OPERACIONAL");

		return retorno;
	}
}
