/*
 * Formatacao implementation that, as its own comments state, centres 48-column text by wrapping it
 * in D_ASTERISCO marks instead of sending sequences, so most style methods append nothing. Two
 * pieces of state link the calls. centralizado is set by centralizar, and pszTexto is where
 * negrito parks certain labels. The next centered escreverPadrao call without marks prints the
 * parked label joined to its own text. Centering must be on when that call runs, or the label
 * stays parked.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Tellevia_250 extends Formatacao {
    private Context context;
    private boolean centralizado = false;

    public String getTexto() {
        return pszTexto;
    }

    public void setTexto(String texto) {
        this.pszTexto = texto;
    }

    /**
     * Pending label from negrito; consumed and cleared by the next centered escreverPadrao call
     * whose text has no D_ASTERISCO.
     */
    public String pszTexto = null;

    public boolean getCentralizado() {
        return centralizado;
    }

    public void setCentralizado(boolean centralizado) {
        this.centralizado = centralizado;
    }

    public Tellevia_250(Context context) {
        this.context = context;
    }

    @Override
    public void reiniciarParam(StringBuffer buffer) {
    }

    @Override
    public void centralizar(StringBuffer sBuffer, boolean liga) {
        setCentralizado(liga);
    }

    @Override
    public void sublinhado(StringBuffer sBuffer, boolean liga) {
    }

    /**
     * Labels containing the protocol, authorization-date or CONSUMIDOR markers are stored, not
     * printed, whatever liga is. Any other text prints nothing when liga is false.
     */
    @Override
    public void negrito(StringBuffer sBuffer, String texto, boolean liga) {
        if (texto.contains("Protocolo autorizacao") || texto.contains("Data autorizacao") || texto.contains("CONSUMIDOR - ")) {
            setTexto(texto);
        } else if (texto.equals("EMITIDA EM CONTINGENCIA\nPendente de autorizacao")) {
            // O texto de contingencia e impresso em duas linhas separadas
            String message = "";
            message = new StringBuilder().append(Utils.D_ASTERISCO).append("EMITIDA EM CONTINGENCIA").append(Utils.D_ASTERISCO).toString();
            Utils.escreverPadrao(message, sBuffer, 48);
            sBuffer.append("\n");
            Utils.escreverPadrao(Utils.D_ASTERISCO + "Pendente de autorizacao" + Utils.D_ASTERISCO, sBuffer, 48);
        } else {
            if (liga) {
                if (getCentralizado()) {
                    // Texto centralizado e envolvido por asteriscos
                    texto = new StringBuilder().append(Utils.D_ASTERISCO).append(texto).append(Utils.D_ASTERISCO).toString();
                }
                Utils.escreverPadrao(texto, sBuffer, 48);
            }
        }
    }

    @Override
    public void condensado(StringBuffer sBuffer, boolean liga, boolean fiscal) {
    }

    @Override
    public void linhaDivisoria(StringBuffer sBuffer) {
        sBuffer.append("________________________________________________");
    }

    /**
     * Text that already contains D_ASTERISCO is written untouched. Example: with "Protocolo
     * autorizacao: " parked and centralizado set, escreverPadrao("123") writes the marks around
     * "Protocolo autorizacao: 123". No separator is added between label and value.
     */
    @Override
    public void escreverPadrao(String imprimir, StringBuffer sBuffer) {
        String asterisco = Utils.D_ASTERISCO;

        if (!imprimir.contains(asterisco)) {
            // Impressoras Tellevia com Protocolo de Manipulacao antigo para centralizar o texto e necessario adicionar asteristico antes e depois do texto
            if (getCentralizado()) {
                if (getTexto() != null) {
                    imprimir = new StringBuilder().append(asterisco).append(getTexto()).append(imprimir).append(asterisco).toString();
                    setTexto(null);
                } else {
                    imprimir = new StringBuilder().append(asterisco).append(imprimir).append(asterisco).toString();
                }
            }
        }
        Utils.escreverPadrao(imprimir, sBuffer, 48);
    }

    @Override
    public void escreverVenda(String texto, StringBuffer sBuffer) {
        Utils.escrever(texto, sBuffer, 48, context);
    }

    @Override
    public void gerarQrCode(String texto, StringBuffer buffer) {
        String message = "";
        // texto is not encoded; the word QRCODE is written between marks in its place.
        message = new StringBuilder().append(Utils.D_ASTERISCO).append("QRCODE").append(Utils.D_ASTERISCO).toString();
        Utils.escreverPadrao(message, buffer, 48);
    }

    @Override
    public HashMap<String, String> identificaStatus(String impressora) {
        return null;
    }

    /**
     * liga is ignored; texto is always written at 48 columns.
     */
    @Override
    public void expandido(StringBuffer sBuffer, String texto, boolean liga) {
        Utils.escreverPadrao(texto, sBuffer, 48);
    }

    @Override
    public void justificar(StringBuffer sBuffer, boolean liga) {

    }

    @Override
    public void logotipo(StringBuffer buffer, boolean liga) {

    }
}
