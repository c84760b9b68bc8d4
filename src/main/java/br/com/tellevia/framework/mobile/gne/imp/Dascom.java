/*
 * Formatacao implementation for a 32-column layout: text goes through Utils.escreverPadrao or
 * Utils.escrever at width 32, and the style methods append fixed literals or nothing.
 * escreverPadrao breaks long text into asterisk-framed pieces before writing, and negrito routes
 * its text through it. The Context from the constructor is passed only to Utils.escrever in
 * escreverVenda.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Dascom extends Formatacao {
    private Context context;

    public Dascom(Context context) {
        this.context = context;
    }

    @Override
    public void centralizar(StringBuffer sBuffer, boolean liga) {
        if (liga) {
            sBuffer.append("");
        } else {
            sBuffer.append("");
        }
    }

    @Override
    public void condensado(StringBuffer buffer, boolean liga, boolean fiscal) {
    }

    @Override
    public void negrito(StringBuffer sBuffer, String texto, boolean liga) {
        if (liga) {
            sBuffer.append("");
            escreverPadrao(texto, sBuffer);
        } else {
            sBuffer.append("");
        }
    }

    @Override
    public void expandido(StringBuffer sBuffer, String texto, boolean liga) {
    }

    @Override
    public void justificar(StringBuffer sBuffer, boolean liga) {
    }

    /**
     * Text over 32 characters has any existing asterisks removed and is split on spaces into
     * words. The words are packed into pieces, and a piece is flushed as soon as adding the next
     * word would reach 28 characters, which leaves room for the two framing asterisks. Example:
     * ten four-letter words flush after five, writing *abcd abcd abcd abcd abcd* twice. Text of 32
     * characters or fewer is written as is.
     */
    @Override
    public void escreverPadrao(String imprimir, StringBuffer sBuffer) {
        if (imprimir.length() > 32) {
            imprimir = imprimir.replace("*", "");
            imprimir = imprimir.replace(" ", "*");
            String[] palavra = imprimir.split("\\*");
            String nova = "";
            for (int i = 0; i < palavra.length; i++) {
                if ((nova + palavra[i] + " ").length() >= 28) {
                    Utils.escreverPadrao("*" + nova.trim() + "*", sBuffer, 32);
                    nova = "";
                }
                nova = nova + palavra[i] + " ";
            }
            imprimir = "*" + nova.trim() + "*";
        }
        Utils.escreverPadrao(imprimir, sBuffer, 32);
    }

    @Override
    public void escreverVenda(String texto, StringBuffer sBuffer) {
        Utils.escrever(texto, sBuffer, 32, context);
    }

    @Override
    public void linhaDivisoria(StringBuffer sBuffer) {
        sBuffer.append("_______________________________");
        sBuffer.append("\n");
    }

    @Override
    public void logotipo(StringBuffer buffer, boolean liga) {

    }

    @Override
    public void gerarQrCode(String texto, StringBuffer buffer) {
        buffer.append("***");
    }

    @Override
    public HashMap<String, String> identificaStatus(String impressora) {
        return null;
    }

    @Override
    public void sublinhado(StringBuffer sBuffer, boolean liga) {
        sBuffer.append(liga ? "" : "");
    }
}
