/*
 * Formatacao implementation for 48-column text that widens to 57 columns while condensado is set.
 * The constructor loads every inherited sequence field, and each style method appends the matching
 * on or off field. condensado and reiniciarParam are the only methods that change the flag, and
 * escreverPadrao, escreverVenda and linhaDivisoria read it. A condensado(true) call therefore
 * affects all later writes until it is turned off or the parameters are reset. identificaStatus
 * turns a character status string into a map.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Tellevia extends Formatacao {
    private Context context;
    /**
     * Package-visible; set by condensado and cleared by reiniciarParam.
     */
    boolean condensado = false;

    public Tellevia(Context context) {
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
     * fiscal is not consulted here; every call switches both the sequence and the width.
     */
    @Override
    public void condensado(StringBuffer buffer, boolean liga, boolean fiscal) {
        if (liga) {
            buffer.append(condLiga);
            condensado = true;
        } else {
            buffer.append(condDesl);
            condensado = false;
        }
    }

    @Override
    public void escreverPadrao(String imprimir, StringBuffer sBuffer) {
        if (condensado) {
            Utils.escreverPadrao(imprimir, sBuffer, 57);
        } else {
            Utils.escreverPadrao(imprimir, sBuffer, 48);
        }
    }

    @Override
    public void escreverVenda(String texto, StringBuffer sBuffer) {
        if (condensado) {
            Utils.escrever(texto, sBuffer, 57, context);
        } else {
            Utils.escrever(texto, sBuffer, 48, context);
        }
    }

    /**
     * Expanded text is laid out at 24 columns through Utils.escrever, whatever condensado is.
     */
    @Override
    public void expandido(StringBuffer sBuffer, String texto, boolean liga) {
        if (liga) {
            sBuffer.append(expandidoLiga);
            Utils.escrever(texto, sBuffer, 24, context);
        } else {
            sBuffer.append(expandidoDesl);
        }
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer sBuffer) {
        String qrCode = "";
        qrCode = Utils.montaQrCode(texto, qrCode, "3");
        sBuffer.append(qrCode);
    }

    /**
     * Reads fixed positions of the status string. Position 4 decides OPERACIONAL or FALHA,
     * position 7 equal to '1' sets PAPEL to POUCO, and position 6 equal to '1' then overwrites
     * that PAPEL entry because it is checked last. An empty or all-zero string gives FALHA alone;
     * any other string needs at least eight characters. Example: "00001011" gives FALHA, and PAPEL
     * ends with the position-6 value.
     */
    @Override
    public HashMap<String, String> identificaStatus(String impressora) {
        HashMap<String, String> status = new HashMap<String, String>();

        char[] impressoraStatus = impressora.toCharArray();

        if (impressora.equals("00000000") || impressora.equals("")) {
            status.put("", "FALHA");
        } else {
            if (impressoraStatus[4] == '0') {
                status.put("", "OPERACIONAL");
            } else {
                status.put("", "FALHA");
            }
            if (impressoraStatus[7] == '1') {
                status.put("PAPEL", "POUCO");
            }
            if (impressoraStatus[6] == '1') {
                status.put("PAPEL", "");
            }
        }
        return status;
    }

    @Override
    public void justificar(StringBuffer sBuffer, boolean liga) {
        sBuffer.append(justificado);
    }

    /**
     * The run of spaces sits between sublinhadoLiga and sublinhadoDesl, and its length follows
     * condensado.
     */
    @Override
    public void linhaDivisoria(StringBuffer sBuffer) {
        sBuffer.append(sublinhadoLiga);
        if (!condensado) {
            sBuffer.append("                                                ");
        } else {
            sBuffer.append("                                                         ");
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
     * Also clears condensado, so widths return to 48 after a reset.
     */
    @Override
    public void reiniciarParam(StringBuffer buffer) {
        buffer.append(reiniciar);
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
