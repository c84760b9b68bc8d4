package br.com.tellevia.framework.mobile.gne.imp;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Base of the printer formats: each format fills the command strings of its printer and writes
 * the receipt text for its paper width. The layouts pick a format by the configured printer and
 * call only these members.
 */
public abstract class Formatacao extends Utils {

	public String condLiga = "";
	public String condDesl = "";
	public String centLiga = "";
	public String centDesliga = "";
	public String negritoLiga = "";
	public String negritoDesliga = "";
	public String sublinhadoLiga = "";
	public String sublinhadoDesl = "";
	public String expandidoLiga = "";
	public String expandidoDesl = "";
	public String logoLiga = "";
	public String logoDesliga = "";
	public String justificado = "";
	public String reiniciar = "";

	public abstract void centralizar(StringBuffer textoFormatado, boolean centralizar);

	public abstract void condensado(StringBuffer textoFormatado, boolean condensar, boolean gerarStatus);

	public abstract void escreverPadrao(String texto, StringBuffer textoFormatado);

	public abstract void escreverVenda(String texto, StringBuffer textoFormatado);

	public abstract void expandido(StringBuffer textoFormatado, String texto, boolean expandido);

	public abstract void gerarQrCode(String texto, StringBuffer textoFormatado);

	public abstract HashMap<String, String> identificaStatus(String statusImpressora);

	public abstract void justificar(StringBuffer textoFormatado, boolean justificar);

	public abstract void linhaDivisoria(StringBuffer textoFormatado);

	public abstract void logotipo(StringBuffer textoFormatado, boolean logotipo);

	public abstract void negrito(StringBuffer textoFormatado, String texto, boolean ligar);

	public abstract void sublinhado(StringBuffer textoFormatado, boolean sublinhar);

	/** Puts the printer back to its default mode. */
	public void reiniciarParam(StringBuffer textoFormatado) {
		textoFormatado.append(reiniciar);
	}
}
