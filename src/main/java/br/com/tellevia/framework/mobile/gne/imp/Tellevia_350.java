/*
 * Formatacao implementation with a fixed 48-column width: escreverPadrao, escreverVenda and
 * negrito write through Utils at 48 columns, and the style methods append fixed literals. It keeps
 * no state besides the Context used by escreverVenda, so its calls do not depend on one another's
 * order.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Tellevia_350 extends Formatacao {
    private Context context;

    public Tellevia_350(Context context) {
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
    public void reiniciarParam(StringBuffer buffer) {
        buffer.append("");
        buffer.append("");
    }

    /**
     * Only fiscal calls append anything.
     */
    @Override
    public void condensado(StringBuffer buffer, boolean liga, boolean fiscal) {
        if (fiscal) {
            if (liga) {
                buffer.append("");
            } else {
                buffer.append("");
            }
        }
    }

    /**
     * Turning bold off appends nothing; only the on case writes a sequence followed by the text.
     */
    @Override
    public void negrito(StringBuffer sBuffer, String texto, boolean liga) {
        if (liga) {
            sBuffer.append("");
            escreverPadrao(texto, sBuffer);
        }
    }

    @Override
    public void expandido(StringBuffer sBuffer, String texto, boolean liga) {
    }

    @Override
    public void justificar(StringBuffer sBuffer, boolean liga) {
        sBuffer.append("");
    }

    @Override
    public void escreverPadrao(String imprimir, StringBuffer sBuffer) {
        Utils.escreverPadrao(imprimir, sBuffer, 48);
    }

    @Override
    public void escreverVenda(String texto, StringBuffer sBuffer) {
        Utils.escrever(texto, sBuffer, 48, context);
    }

    @Override
    public void linhaDivisoria(StringBuffer sBuffer) {
        sBuffer.append("________________________________________________");
    }

    @Override
    public HashMap<String, String> identificaStatus(String impressora) {
        return null;
    }

    @Override
    public void sublinhado(StringBuffer sBuffer, boolean liga) { sBuffer.append(liga ? "" : ""); }

    @Override
    public void logotipo(StringBuffer buffer, boolean liga) {

    }

    @Override
    public void gerarQrCode(String texto, StringBuffer buffer) {

    }
}
