/*
 * Formatacao implementation driven by two flags, centralizado and condensado, that steer later
 * writes. While centralizado is set, centLiga is appended again before each text write, condensed
 * toggle, bold text and QR code. condensado switches the width between 42 and 32 columns. The
 * constructor fills the inherited sequence fields, and the flags change only through centralizar
 * and condensado, so callers must toggle them in print order.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Datec_250 extends Formatacao {
    private Context context;
    /**
     * Selects 42 columns instead of 32 for escreverPadrao and escreverVenda, and the longer run in
     * linhaDivisoria.
     */
    private boolean condensado = false;
    /**
     * When true, later writes re-send centLiga first.
     */
    private boolean centralizado = false;

    public Datec_250(Context context) {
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

    /**
     * Turning off appends nothing; it only clears the flag so later writes stop re-sending
     * centLiga.
     */
    @Override
    public void centralizar(StringBuffer sBuffer, boolean liga) {
        if (liga) {
            sBuffer.append(centLiga);
            centralizado = true;
        } else {
            centralizado = false;
        }
    }

    /**
     * Only fiscal calls change the mode and the flag; a non-fiscal call at most re-sends centLiga
     * when centered.
     */
    @Override
    public void condensado(StringBuffer buffer, boolean liga, boolean fiscal) {
        if (centralizado) {
            buffer.append(centLiga);
        }
        if (fiscal) {
            if (liga) {
                buffer.append(condLiga);
                condensado = true;
            } else {
                buffer.append(condDesl);
                condensado = false;
            }
        }
    }

    @Override
    public void negrito(StringBuffer sBuffer, String texto, boolean liga) {
        if (centralizado) {
            sBuffer.append(centLiga);
        }
        if (liga) {
            sBuffer.append(negritoLiga);
            // Centered bold text gets centLiga twice: once above and once again inside
            // escreverPadrao.
            escreverPadrao(texto, sBuffer);
        } else {
            sBuffer.append(negritoDesliga);
        }
    }

    @Override
    public void expandido(StringBuffer sBuffer, String texto, boolean liga) {
        if (liga) {
            sBuffer.append(expandidoLiga);
            Utils.escreverPadrao(texto, sBuffer, 32);
        } else {
            sBuffer.append(expandidoDesl);
        }
    }

    @Override
    public void justificar(StringBuffer sBuffer, boolean liga) {

    }

    @Override
    public void reiniciarParam(StringBuffer buffer) {
        buffer.append("");
        buffer.append("");
    }

    @Override
    public void escreverPadrao(String imprimir, StringBuffer sBuffer) {
        if (centralizado) {
            sBuffer.append(centLiga);
        }
        if (condensado) {
            Utils.escreverPadrao(imprimir, sBuffer, 42);
        } else {
            Utils.escreverPadrao(imprimir, sBuffer, 32);
        }
    }

    @Override
    public void logotipo(StringBuffer buffer, boolean liga) {

    }

    @Override
    public void escreverVenda(String texto, StringBuffer sBuffer) {
        if (centralizado) {
            sBuffer.append(centLiga);
        }
        if (condensado) {
            Utils.escrever(texto, sBuffer, 42, context);
        } else {
            Utils.escrever(texto, sBuffer, 32, context);
        }
    }

    /**
     * Prefixes texto with its length split into two chars, low byte first. Example: 300 characters
     * gives high 300 >> 8 = 1 and low 300 & 255 = 44, so char 44 then char 1 precede the text.
     */
    @Override
    public void gerarQrCode(String texto, StringBuffer sBuffer) {
        if (centralizado) {
            sBuffer.append(centLiga);
        }
        char[] vetor = new char[2];
        int tamanho = 0;
        tamanho = texto.length();
        tamanho = tamanho >> 8;
        if (tamanho == 0) {
            vetor[0] = (char) 0;
        } else {
            vetor[0] = (char) tamanho;
        }
        tamanho = texto.length();
        tamanho = tamanho & 0b11111111;
        if (tamanho == 0) {
            vetor[1] = (char) 0;
        } else {
            vetor[1] = (char) tamanho;
        }
        sBuffer.append("" + vetor[1] + vetor[0] + "" + texto);
    }

    @Override
    public void linhaDivisoria(StringBuffer sBuffer) {
        // The divider's length follows the active mode: the shorter run when not condensado, the
        // longer one otherwise.
        if (!condensado) {
            sBuffer.append("________________________________");
        } else {
            sBuffer.append("__________________________________________");
        }
    }

    @Override
    public HashMap<String, String> identificaStatus(String impressora) {
        return null;
    }

    @Override
    public void sublinhado(StringBuffer sBuffer, boolean liga) {
        if (liga) {
            sBuffer.append(sublinhadoLiga);
        } else {
            sBuffer.append(sublinhadoDesl);
        }
    }
}
