/*
 * Feeds several Formatacao printer formats the same layout calls and checks the text lines they
 * produce: the column width for each paper, bold wrapping, centring and the size bytes ahead of
 * the QR code. It also checks condensed width, word wrapping by whole words, and a format that
 * writes its QR command to a file.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatacaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static final String QR = "https://127.0.0.1/qrcode?p=1";

    /** A sale line, a bold title, a centred text and the QR, as the layouts ask for them. */
    private static String[] imprimir(Formatacao f) {
        // Split on newlines, the buffer gives the sale line first, then the title, the centred
        // text and the QR payload; the asserted indices show that the empty bold call and the
        // centring switches add no line of their own.
        StringBuffer sb = new StringBuffer();
        f.escreverVenda("001 ARROZ*10,00", sb);
        f.negrito(sb, "NOTA FISCAL DE CONSUMIDOR ELETRONICA", true);
        f.negrito(sb, "", false);
        f.centralizar(sb, true);
        f.escreverPadrao("*Consulta*", sb);
        f.centralizar(sb, false);
        f.gerarQrCode(QR, sb);
        return sb.toString().split("\n");
    }

    @Test
    public void eachFormatLaysOutForItsPaperWidth() {
        String[] epson = imprimir(new EPSON(context));
        assertEquals(48, epson[0].length());
        assertTrue(epson[0].startsWith("001 ARROZ") && epson[0].endsWith("10,00"));
        assertEquals("NOTA FISCAL DE CONSUMIDOR ELETRONICA", epson[1]);
        // The expected start is (48 - 8) / 2 = 20.
        assertEquals((48 - 8) / 2, epson[2].indexOf("Consulta"));
        // EPSON's QR size counts the 3 header bytes
        assertEquals("" + (char) (QR.length() + 3) + (char) 0 + QR, epson[3]);

        // the 58 mm TecToy: 32 columns, the bold title broken over two lines
        String[] tectoy = imprimir(new TECTOY_250(context));
        // The 36-char title overflows 32 columns, so it breaks after 32 characters and "NICA" goes
        // to the next line, pushing every later line down by one.
        assertEquals(32, tectoy[0].length());
        assertEquals("NOTA FISCAL DE CONSUMIDOR ELETRO", tectoy[1]);
        assertEquals("NICA", tectoy[2]);
        assertEquals((32 - 8) / 2, tectoy[3].indexOf("Consulta"));
        // Here the size byte is the bare length, not the length plus 3 as in the 48-column format.
        assertEquals("" + (char) QR.length() + (char) 0 + QR, tectoy[4]);
    }

    /** A QR longer than 127 keeps its size byte, Nonus leaves its bit image where the print reads it. */
    @Test
    public void qrCodeCommandsAndShortStatus() {
        // The URL is 28 chars, so this QR is 28 + 7 + 120 = 155 long, above 127, where a size read
        // as a signed byte would turn negative.
        String longo = QR + "&chNFe=" + "3".repeat(120);
        StringBuffer sb = new StringBuffer();
        new FormatacaoAscii(context).gerarQrCode(longo, sb);
        assertEquals(longo.length(), sb.charAt(0));
        assertTrue(new FormatacaoAscii(context).identificaStatus("").isEmpty());

        new Nonus(context).gerarQrCode(QR, new StringBuffer());
        assertTrue(Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context).startsWith("27*75*"));
    }

    @Test
    public void condensedModeWidensTheLine() {
        Formatacao f = new Q4(context);
        StringBuffer sb = new StringBuffer();
        f.condensado(sb, true, true);
        f.escreverVenda("001 ARROZ*10,00", sb);
        f.reiniciarParam(sb);
        f.escreverVenda("001 ARROZ*10,00", sb);
        String[] linhas = sb.toString().split("\n");
        assertEquals(64, linhas[0].length());
        assertEquals(48, linhas[1].length());
    }

    @Test
    public void dascomWrapsLongTextByWordsAndCentresEachLine() {
        StringBuffer sb = new StringBuffer();
        // "DOCUMENTO AUXILIAR DA NOTA" is 26 chars, and adding " FISCAL" would make 33, more than
        // 32, so the break falls there; centring then leaves (32 - 26) / 2 = 3 leading spaces.
        new Dascom(context).escreverPadrao("DOCUMENTO AUXILIAR DA NOTA FISCAL DE CONSUMIDOR", sb);
        String[] linhas = sb.toString().split("\n");
        assertEquals(2, linhas.length);
        assertEquals("DOCUMENTO AUXILIAR DA NOTA", linhas[0].trim());
        assertEquals("FISCAL DE CONSUMIDOR", linhas[1].trim());
        assertEquals((32 - 26) / 2, linhas[0].indexOf("DOCUMENTO"));
    }
}
