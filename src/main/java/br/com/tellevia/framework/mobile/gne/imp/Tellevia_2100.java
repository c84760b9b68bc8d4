/*
 * Formatacao implementation for 48-column text that widens to 64 columns while condensado is set.
 * The constructor loads the inherited sequence fields, and the style methods append the matching
 * on or off field. Only fiscal condensado calls set the flag, and reiniciarParam clears it;
 * escreverPadrao, escreverVenda and linhaDivisoria read it. It adds gerarCodBarras, a
 * length-prefixed barcode writer, and its QR code writer takes two length chars from
 * Utils.maiorMenorByteDR2100.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Tellevia_2100 extends Formatacao {
    private Context context;
    /**
     * Package-visible; changed only by fiscal condensado calls and by reiniciarParam.
     */
    boolean condensado = false;

    public Tellevia_2100(Context context) {
        this.context = context;
        condLiga = "";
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
    public void centralizar(StringBuffer sBuffer, boolean liga) {
        if (liga) {
            sBuffer.append(centLiga);
        } else {
            sBuffer.append(centDesliga);
        }
    }

    /**
     * Non-fiscal calls append nothing and leave the width unchanged.
     */
    @Override
    public void condensado(StringBuffer buffer, boolean liga, boolean fiscal) {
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
    public void escreverPadrao(String imprimir, StringBuffer sBuffer) {
        if (condensado) {
            Utils.escreverPadrao(imprimir, sBuffer, 64);
        } else {
            Utils.escreverPadrao(imprimir, sBuffer, 48);
        }
    }

    @Override
    public void escreverVenda(String texto, StringBuffer sBuffer) {
        if (condensado) {
            Utils.escrever(texto, sBuffer, 64, context);
        } else {
            Utils.escrever(texto, sBuffer, 48, context);
        }
    }

    /**
     * Expanded text is written through Utils.escrever at 48 columns, regardless of condensado.
     */
    @Override
    public void expandido(StringBuffer sBuffer, String texto, boolean liga) {
        if (liga) {
            sBuffer.append(expandidoLiga);
            Utils.escrever(texto, sBuffer, 48, context);
        } else {
            sBuffer.append(expandidoDesl);
        }
    }

    /**
     * Prefixes texto with one char holding its length plus 2, passed through a signed byte cast.
     * Example: 10 characters give char 12. From 126 characters on, the sum passes 127 and the cast
     * wraps: 130 characters give byte -124, which becomes char 0xFF84.
     */
    public void gerarCodBarras(String texto, StringBuffer sBuffer) {
        int tamanho = 0;
        tamanho = texto.length() + 2;
        char data = (char) (byte) tamanho;
        sBuffer.append("" + data + "" + texto);
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer sBuffer) {
        String qrCode = "";
        sBuffer.append("");
        sBuffer.append("");
        // The two chars from the helper are appended in reverse index order, vetor[1] before
        // vetor[0].
        char[] vetor = Utils.maiorMenorByteDR2100(texto);
        qrCode = qrCode.concat("" + vetor[1] + vetor[0] + "" + texto);
        sBuffer.append(qrCode);
        sBuffer.append("");
    }

    /**
     * A status string that is neither empty nor all zeros needs at least five characters, since
     * position 4 is read.
     */
    @Override
    public HashMap<String, String> identificaStatus(String impressora) {
        HashMap<String, String> status = new HashMap<>();
        char[] impressoraStatus = impressora.toCharArray();
        if ((impressora.equals("00000000") || impressora.equals(""))) {
            status.put("", "");
        } else if (impressoraStatus[4] == '0') {
            status.put("", "");
        } else {
            status.put("", "");
        }
        return status;
    }

    @Override
    public void justificar(StringBuffer sBuffer, boolean liga) {
        sBuffer.append(justificado);
    }

    @Override
    public void linhaDivisoria(StringBuffer sBuffer) {
        sBuffer.append(sublinhadoLiga);
        if (!condensado) {
            sBuffer.append("                                                ");
        } else {
            sBuffer.append("                                                                ");
        }
        sBuffer.append(sublinhadoDesl);
    }

    @Override
    public void logotipo(StringBuffer sBuffer, boolean liga) {
        if (liga) {
            sBuffer.append(logoLiga);
        } else {
            sBuffer.append(logoDesliga);
        }
    }

    @Override
    public void negrito(StringBuffer sBuffer, String texto, boolean liga) {
        if (liga) {
            sBuffer.append(negritoLiga);
            escreverPadrao(texto, sBuffer);
        } else {
            sBuffer.append(negritoDesliga);
        }
    }

    /**
     * Clears condensado after the reset sequences, so widths return to 48.
     */
    @Override
    public void reiniciarParam(StringBuffer buffer) {
        buffer.append(reiniciar);
        buffer.append("");
        buffer.append("");
        buffer.append("");
        condensado = false;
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
