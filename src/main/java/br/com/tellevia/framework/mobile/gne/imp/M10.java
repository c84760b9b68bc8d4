/*
 * Builds formatted text for a narrower layout: escreverPadrao and escreverVenda use 31 columns, or
 * 40 when condensado is true. condensado is the only state; condensado(…) with gerarStatus sets
 * it, and reiniciarParam clears it. The marker fields are set once in the constructor and appended
 * as they are by centralizar, justificar, logotipo, negrito and sublinhado. expandido and
 * linhaDivisoria size their output at 48 or 64 characters rather than the 31 or 40 width.
 * identificaStatus maps a status string to one entry, and the barcode and QR methods put length
 * characters before their data.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class M10 extends Formatacao {

	private Context context;

    /**
     * True selects 40 columns in the write methods and the 64-space divider; false selects 31 and
     * 48.
     */
    boolean condensado =  false;

	public M10(Context context) {
		super();
		this.context = context;
		 condLiga= "";
         condDesl = "";
         centLiga = "";
         centDesliga = "";
         justificado = "";
         negritoLiga = "";
         negritoDesliga = "";
         sublinhadoLiga = "";
         sublinhadoDesl = "";
         reiniciar = "";
         status = "";
         logoLiga = "";
         logoDesliga = "";
         expandidoLiga = "";
         expandidoDesl = "";
	}

    @Override
    public void centralizar(StringBuffer textoFormatado, boolean centralizar) {
        textoFormatado.append(centralizar ? centLiga : centDesliga);
    }

	@Override
	public void condensado(StringBuffer textoFormatado, boolean condensar, boolean gerarStatus) {
		// When gerarStatus is false, nothing is appended and the width is kept.
		if(gerarStatus){
			if(condensar){
				textoFormatado.append(condLiga);
				condensado = true;
			}else{
				textoFormatado.append(condDesl);
				condensado = false;
			}
		}
	}


    @Override
    public void escreverPadrao(String texto, StringBuffer textoFormatado) {
    	// negrito also comes through here, so bold text takes the same 31 or 40 width.
    	Utils.escreverPadrao(texto, textoFormatado, condensado? 40 : 31);
    }

    @Override
    public void escreverVenda(String texto, StringBuffer textoFormatado) {
		Utils.escrever(texto, textoFormatado, condensado? 40 : 31, context);
    }
	@Override
	public void expandido(StringBuffer textoFormatado, String texto, boolean
			expandido) {
		if(expandido) {
			textoFormatado.append(expandidoLiga);
			// Uses a fixed 48-column width through Utils.escrever, whatever condensado holds.
			Utils.escrever(texto, textoFormatado,
					(48), context);
		}else{
			textoFormatado.append(expandidoDesl);
		}
	}

	public void gerarCodBarras(String codigoDeBarras, StringBuffer barras) {

		// The length prefix is the data length plus 2, held in one char. Example: a 20-character
		// code gives char 22. The byte cast keeps only the low 8 bits and sign-extends values from
		// 128 up.
		int size = codigoDeBarras.length() + 2;
		barras.append(new StringBuilder("").append((char) (byte) size).append("").append(codigoDeBarras)
				.toString());
	}

    @Override
    public void gerarQrCode(String texto, StringBuffer textoFormatado) {
    	textoFormatado.append("");
    	textoFormatado.append("");
    	// The length characters from Utils.maiorMenorByteDR2100 are written element 1 first, then
    	// element 0, before the text.
    	char size[] = Utils.maiorMenorByteDR2100(texto);
    	textoFormatado.append("" + "" + size[1] + size[0] + "" + texto);
    	textoFormatado.append("");
    }

    @Override
    public HashMap<String, String> identificaStatus(String statusImpressora) {

        HashMap<String, String> retorno = new HashMap<String, String>();
        char[] status = statusImpressora.toCharArray();
        String imprimindo;

		// The all-zero and empty strings are tested before indexing, so an empty status never
		// reaches status[4]. Other strings shorter than five characters throw
		// ArrayIndexOutOfBoundsException.
		if(statusImpressora.equals("00000000") || statusImpressora.equals(""))
		{
			imprimindo = "";
		}else if (status[4] =='0') {
			imprimindo = "";
		}else {
			imprimindo = "";
		}

        // Exactly one entry is returned, whichever branch ran.
        retorno.put("", imprimindo);

        return retorno;
    }

    @Override
    public void justificar(StringBuffer textoFormatado, boolean justificar) {
        // The justificar flag is not consulted.
        textoFormatado.append(justificado);
    }

    @Override
	public void linhaDivisoria(StringBuffer textoFormatado) {
		textoFormatado.append(sublinhadoLiga);
		String tracao = "";
		// The divider length follows 48 or 64, not the 31 or 40 write width, and is drawn as
		// spaces between the underline markers.
		if(!condensado){
			tracao="                                                ";
		}else{
			tracao="                                                                ";
		}
		textoFormatado.append(tracao);
		textoFormatado.append(sublinhadoDesl);
	}

	 @Override
    public void logotipo(StringBuffer textoFormatado, boolean logotipo) {
        textoFormatado.append(logotipo ? logoLiga : logoDesliga);
    }

    @Override
    public void negrito(StringBuffer textoFormatado, String texto,  boolean ligar) {
        if(ligar) {
            textoFormatado.append(negritoLiga);
            // Turning bold off appends only the off marker and writes no text.
            escreverPadrao(texto, textoFormatado);
        } else {
            textoFormatado.append(negritoDesliga);
        }
    }

    @Override
    public void sublinhado(StringBuffer textoFormatado, boolean sublinhar) {
    	textoFormatado.append(sublinhar ? sublinhadoLiga : sublinhadoDesl);
    }

    @Override
    public void reiniciarParam(StringBuffer textoFormatado) {
        // After the reset markers, condensado goes back to false, so the next writes use 31
        // columns.
        textoFormatado.append(reiniciar);
        textoFormatado.append("");
        textoFormatado.append("");
    	textoFormatado.append(""); 
    	condensado=false;
    }
	
}
