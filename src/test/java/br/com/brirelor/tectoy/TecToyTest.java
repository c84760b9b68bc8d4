/*
 * Robolectric tests for TecToy on several device models. Each test gets a TecToy for a Dispositivo
 * from its own TecToyHost and calls it. It then checks what the host's printer, scanner, lamp,
 * card reader, scale and servers recorded, plus what the callbacks put in retornos. recusa checks
 * refusals by their error code, and imagem writes small PNG files for the print tests. Tests that
 * set system properties clear them in finally, so later tests start without them.
 */
package br.com.brirelor.tectoy;

import static br.com.brirelor.tectoy.TecToyHost.aguardar;
import static br.com.brirelor.tectoy.TecToyHost.ocioso;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;

import com.hoho.android.usbserial.driver.SerialDevicePort;
import com.selvalix.astra.NativeMethods;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.tectoy.BalancaTcp;
import standin.tectoy.BalancaUrano;
import standin.tectoy.EtiquetaNfc;
import standin.tectoy.ImpressoraUsb;
import standin.tectoy.LeitorMifare;
import standin.tectoy.ServidorReconhecimento;

/**
 * The shadows replace the USB connection and NFC technology classes. Native graphics mode gives
 * real pixels, which imagem's setPixel and PNG compression and the printed sizes rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowConexaoUsb.class, ShadowTecnologiaNfc.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TecToyTest {
    // JUnit builds a new instance per test, so every test starts with its own host and an empty
    // retornos.
    private final TecToyHost host = new TecToyHost();
    // Synchronized, so callbacks may add to it from any thread while the test reads it.
    private final List<String> retornos = Collections.synchronizedList(new ArrayList<String>());

    /** A w x h PNG, black in its left 8 columns, white elsewhere. */
    private String imagem(int w, int h) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        // The 8 black columns make the first byte of each printed row 0xFF, as the USB test
        // expects.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < h; y++)
                bmp.setPixel(x, y, Color.BLACK);
        File arquivo = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return arquivo.getPath();
    }

    private static void recusa(int codigo, ThrowingRunnable chamada) {
        // assertThrows fails the test when nothing, or another exception type, is thrown; the code
        // must then match as well.
        assertEquals(codigo, assertThrows(TecToyException.class, chamada).getCodigo());
    }

    @Test
    public void impressaoNoT2sPeloServicoSunmi() throws IOException {
        TecToy t2s = host.tecToy(Dispositivo.T2S);
        List<String> eventos = host.impressora.eventos;
        // Cleared so the expected list below holds only this test's calls.
        eventos.clear();

        t2s.imprimir("Pão 1,00\n");
        t2s.imprimir(new byte[]{0x1B, 0x40});
        t2s.imprimirQrCode("NFCE-1", "M", 4);
        // 100 px is padded to 104, while 96 is already a multiple of 8 and stays.
        assertTrue(t2s.imprimirImagem(imagem(100, 20)));
        assertTrue(t2s.imprimirImagem(imagem(96, 20)));
        // An empty file is not an image: the call returns false and adds no event.
        assertFalse(t2s.imprimirImagem(File.createTempFile("vazia", ".png").getPath()));
        // imprimirBMP keeps the 100 px width, and no empty raw entry follows its bitmap.
        t2s.imprimirBMP(imagem(100, 20));
        t2s.acionarGuilhotina();
        // State 4 from the print service is reported as SEM_PAPEL.
        host.impressora.estado = 4;

        // Level M is recorded as nivel=1, and the text and the ESC @ bytes pass through unchanged
        // as raw entries.
        assertEquals(Arrays.asList("raw: Pão 1,00\n", "raw: \u001B@", "qrcode(modulo=4, nivel=1): NFCE-1",
                // width rounded up to a multiple of 8; then its (hidden, empty) feed and the cut
                "bitmap: 104x20", "raw: ", "corte", "bitmap: 96x20", "raw: ", "corte", "bitmap: 100x20", "corte"), eventos);
        assertEquals(StatusImpressora.SEM_PAPEL, t2s.statusImpressora());
    }

    @Test
    public void impressaoNoK2PelaImpressoraUsb() throws IOException {
        // Once the USB printer is connected, K2 prints over USB, and the service printer must stay
        // untouched, as checked at the end.
        ImpressoraUsb usb = host.ligarImpressoraUsb();
        TecToy k2 = host.tecToy(Dispositivo.K2);

        k2.imprimir("Total\n");
        // 10 x 2 px, left 8 black: width 2 bytes (padded), height 2, then each row
        k2.imprimirBMP(imagem(10, 2));
        k2.acionarGuilhotina();

        // Width and height go low byte first, 2,0 and 2,0. Each row is 0xFF for the 8 black pixels
        // and 0 for the last two white ones plus padding. The cut adds no bytes.
        assertArrayEquals(new byte[]{'T', 'o', 't', 'a', 'l', '\n', 2, 0, 2, 0, (byte) 0xFF, 0, (byte) 0xFF, 0}, usb.recebido());
        assertEquals(StatusImpressora.OK, k2.statusImpressora());
        usb.status = ImpressoraUsb.TAMPA_ABERTA;
        // The status follows the printer's current flag on each call.
        assertEquals(StatusImpressora.TAMPA_ABERTA, k2.statusImpressora());
        assertTrue(host.impressora.eventos.stream().noneMatch(e -> e.startsWith("bitmap") || e.startsWith("corte")));
    }

    @Test
    public void gavetaAbreEInformaQueEstaAberta() {
        TecToy t2s = host.tecToy(Dispositivo.T2S);

        // The drawer reads as closed before the first opening.
        assertFalse(t2s.gavetaAberta());
        t2s.abrirGaveta();

        assertTrue(t2s.gavetaAberta());
        assertTrue(host.impressora.eventos.contains("gaveta"));
    }

    @Test
    public void displayDoClienteNoT2Mini() {
        TecToy t2mini = host.tecToy(Dispositivo.T2_MINI);
        host.impressora.eventos.clear();

        // One line shows as is; two lines are joined with " / ".
        t2mini.escreveDisplay("Bem-vindo");
        t2mini.escreveDisplay("Total", "10,00");
        t2mini.bmpDisplay(Bitmap.createBitmap(128, 40, Bitmap.Config.ARGB_8888));
        // The QR code reaches the display as a 55 x 40 bitmap, and limparDisplay arrives as
        // command 4, leaving the stored LCD text empty.
        t2mini.qrCodeDisplay("https://pix.exemplo/42");
        t2mini.limparDisplay();

        assertEquals(Arrays.asList("lcd: Bem-vindo", "lcd: Total / 10,00", "lcd bitmap: 128x40", "lcd bitmap: 55x40",
                "lcd comando 4"), host.impressora.eventos);
        assertEquals("", host.impressora.lcd);
    }

    @Test
    public void etiquetaPosicionaEFinalizaComSeusComandos() {
        TecToy d2s = host.tecToy(Dispositivo.D2S);
        // Cleared so only the two label calls are compared.
        host.impressora.eventos.clear();

        d2s.posicionarEtiqueta();
        d2s.finalEtiqueta();

        // the label commands are hidden (empty): the printer gets two empty raw commands
        assertEquals(Arrays.asList("raw: ", "raw: "), host.impressora.eventos);
    }

    @Test
    public void scannerLeCodigoInformaModeloEConfiguraPerfil() {
        TecToy l2s = host.tecToy(Dispositivo.L2s);
        // Set before scanning starts, so the read arrives through the callback.
        host.scanner.codigoNaJanela = "7891234567895";

        l2s.iniciarScanner(retornos::add);
        ocioso();
        String modelo = l2s.modeloScanner();
        l2s.pararScanner();
        l2s.configLeitor();
        ocioso();

        // The code is delivered once, through the callback passed to iniciarScanner.
        assertEquals(Collections.singletonList("7891234567895"), retornos);
        // Exactly four binder calls reach the scanner service, in this order.
        assertEquals(Arrays.asList("startScan", "stopScan", "getScannerModel", "stopScan"), host.scanner.chamadas);
        assertEquals("sm_ss_1100", modelo);
        assertEquals(Arrays.asList("CREATE_PROFILE DWDataCapture1", "SET_CONFIG DWDataCapture1", "SET_CONFIG DWDataCapture1"),
                host.dataWedge.comandos);
        Map<String, String> perfil = host.dataWedge.perfis.get("DWDataCapture1");
        assertEquals(host.app.getPackageName() + "/*", perfil.get("APP_LIST"));
        assertEquals("intent_action=com.zebra.datacapture1.ACTION intent_delivery=2 intent_output_enabled=true", perfil.get("INTENT"));
    }

    @Test
    public void nfcGuardaAEtiquetaDescobertaEEscreveNela() {
        TecToy v2pro = host.tecToy(Dispositivo.V2_PRO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PendingIntent pendente = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A tag with a four-byte id; it records the calls made on it and the message written.
        EtiquetaNfc etiqueta = new EtiquetaNfc(new byte[]{4, 0x1A, 0x2B, 0x3C});
        Intent descoberta = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, etiqueta.tag());

        v2pro.onResumeNFC(activity, pendente); // before NFC is started: nothing to dispatch yet
        // After iniciarNFC, onResumeNFC enables foreground dispatch for the activity and
        // onPauseNFC disables it; the shadow checks both at the end.
        v2pro.iniciarNFC(new Intent(Intent.ACTION_MAIN), new Nfc());
        v2pro.onResumeNFC(activity, pendente);
        // Writing before any tag was discovered is refused with -542.
        recusa(-542, () -> v2pro.escreverNFC("sem etiqueta"));
        // the tag id's format is hidden (empty): cutting its last separator fails after the tag is kept
        assertThrows(StringIndexOutOfBoundsException.class, () -> v2pro.onNewIntentNFC(descoberta));
        // Written to the tag kept from the discovery intent, even though that call threw.
        v2pro.escreverNFC("Pedido 42");
        v2pro.onPauseNFC(activity);

        // Android's close: reset timeouts, reconnect
        assertEquals(Arrays.asList("connect", "ndefWrite", "resetTimeouts", "reconnect"), etiqueta.chamadas);
        // a text record: its (hidden, empty) language's length, then the text
        assertEquals("\0Pedido 42", new String(etiqueta.mensagem.getRecords()[0].getPayload(), StandardCharsets.US_ASCII));
        assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
        assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getDisabledActivity());
    }

    @Test
    public void nfcNoK2LeOCartaoPeloServicoIdCard() {
        // aproximar puts a card with this serial on the reader and returns its blocks, which the
        // test fills.
        byte[][] cartao = host.idCard.leitor.aproximar(new byte[]{0x11, 0x22, 0x33, 0x44});
        // start mark, length, text, end mark
        System.arraycopy(new byte[]{0, 2, 5, 'T', 'O', 'K', '-', '9', (byte) 0xFE}, 0, cartao[4], 0, 9);
        TecToy k2 = host.tecToy(Dispositivo.K2);

        try {
            k2.iniciarNFC(new Intent(), new Nfc());
            ocioso();
            // The test waits for beep(10), the last of the checked reader calls, before asserting.
            aguardar(() -> host.idCard.leitor.chamadas.contains("beep(10)"));
        } finally {
            // Removing the card runs even when the wait fails.
            host.idCard.leitor.afastar();
        }

        // The five bytes between the marks, TOK-9 as the length says, go to retornarValor.
        assertEquals(Collections.singletonList("valor TOK-9"), retornos);
        // Only the first four reader calls are fixed; any later ones are allowed.
        assertEquals(Arrays.asList("rfCard", "rfAuthEntication(4)", "rfRead(4)", "beep(10)"),
                host.idCard.leitor.chamadas.subList(0, 4));
    }

    @Test
    public void cartaoMifareNoK2() {
        host.idCard.leitor.aproximar(new byte[]{0x11, 0x22, 0x33, 0x44});
        TecToy k2 = host.tecToy(Dispositivo.K2);
        k2.iniciarNFC();
        ocioso();
        // chave is six 0xFF bytes; the buffers hold the type, a four-byte serial and a 16-byte
        // block.
        byte[] tipo = new byte[1], serie = new byte[4], chave = {-1, -1, -1, -1, -1, -1}, lido = new byte[16];
        int[] valor = new int[1];

        assertEquals(0, k2.rfCard(tipo, serie));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44}, serie);
        // The first key is refused, and chave is accepted on the next call.
        assertEquals(LeitorMifare.ERRO_AUTENTICACAO, k2.rfAuthEntication(4, new byte[6]));
        assertEquals(0, k2.rfAuthEntication(4, chave));
        assertEquals(0, k2.rfWrite(4, "Cliente 42".getBytes()));
        assertEquals(0, k2.rfRead(4, lido));
        // trim drops the zero padding after the ten text bytes of the 16-byte block.
        assertEquals("Cliente 42", new String(lido).trim());
        assertEquals(0, k2.rfInitVal(5, 100));
        assertEquals(0, k2.rfIncrement(5, 50));
        assertEquals(0, k2.rfDecrement(5, 30));
        assertEquals(0, k2.rfReadVal(5, valor));
        // Value block 5: 100 + 50 - 30 = 120.
        assertEquals(120, valor[0]);
        // Block 4 holds written data rather than a value set by rfInitVal, so reading it as a
        // value fails.
        assertEquals(LeitorMifare.ERRO_BLOCO, k2.rfReadVal(4, valor));
        assertEquals(0, k2.rfhalt());
        // After rfhalt, the same read is refused as unauthenticated.
        assertEquals(LeitorMifare.ERRO_AUTENTICACAO, k2.rfRead(4, lido));

        byte[] nan = new byte[16], info = new byte[3], versao = new byte[3], estado = new byte[1];
        assertEquals(0, k2.readNAN(4, new byte[6], new byte[1], nan));
        // readNAN returns the same block 4 data.
        assertEquals("Cliente 42", new String(nan).trim());
        assertEquals(0, k2.readSBInfo(serie, info));
        assertArrayEquals(new byte[]{4, 0, 8}, info);
        assertEquals(0, k2.getEMID(versao, serie));
        assertEquals("1.0", new String(versao));
        assertEquals(0, k2.getCPUCardState(estado));
        assertEquals(1, estado[0]);
        assertEquals(0, k2.beep(100));
        host.idCard.leitor.afastar();
        // With the card removed, rfCard reports SEM_CARTAO.
        assertEquals(LeitorMifare.SEM_CARTAO, k2.rfCard(tipo, serie));
    }

    @Test
    public void balancaPelaRede() throws IOException {
        try (BalancaTcp balanca = new BalancaTcp()) {
            TecToy t2s = host.tecToy(Dispositivo.T2S);
            // Before iniciarBalanca, the scale calls are refused with -561.
            recusa(-561, t2s::dataHoraBalanca);
            // The port is passed as text.
            t2s.iniciarBalanca("127.0.0.1", String.valueOf(balanca.porta()));

            t2s.cadProdutoBalanca("7", "arroz", "Tipo 1", "1.000", "9,90", "2", "0");
            // The second product is refused with -563 and never sent: the received text ends with
            // the first product.
            recusa(-563, () -> t2s.cadProdutoBalanca("8", "feijao", "", "1.000", "8,50", "5", "0"));
            aguardar(() -> balanca.recebido().endsWith("arroz"));
            balanca.relogio = LocalDateTime.of(2024, 3, 5, 14, 7, 9);
            balanca.transmitirDataHora();
            // The scale's clock comes back formatted as year-month-day hour:minute:second.
            String dataHora = t2s.dataHoraBalanca();
            balanca.transmitirMac();
            String mac = t2s.macBalanca();

            // id, weight, price, unit, label type; the description upper-case; the hidden separators empty
            assertEquals("7\t1.000\t9,90\t2\t0ARROZ\t\t\t\t\t\tTipo 1arroz", balanca.recebido());
            assertEquals("2024-03-05 14:07:09", dataHora);
            assertEquals("0:1a:2b:3c:4d:ff", mac);

            // a dropped connection is an error, not an endless wait for the answer
            balanca.derrubar();
            recusa(-563, t2s::dataHoraBalanca);
            recusa(-563, t2s::macBalanca);
        }
    }

    @Test
    public void pesoPelaPortaSerialUsb() {
        // A scale on the USB serial port that reports 1.25.
        SerialDevicePort porta = host.ligarBalancaUsb(new BalancaUrano(1.25));
        TecToy k2mini = host.tecToy(Dispositivo.K2_MINI);

        // the weight's end mark is hidden (empty): the answer cannot be cut and the reading fails
        recusa(-564, () -> k2mini.lerPeso(peso -> retornos.add(peso.toString())));

        // The weight request is the single byte 0x05, and the port is opened with these
        // parameters.
        assertArrayEquals(new byte[]{0x05}, porta.recebido.toByteArray());
        assertEquals("9600,8,2,0", porta.parametros);
        // The weight callback never runs when the reading fails.
        assertTrue(retornos.isEmpty());
    }

    @Test
    public void cameraDeProfundidadeInformaADistanciaDoCentro() {
        System.setProperty("astra.standin.distanciaMm", "1234");
        // Starts at -1; compareAndSet keeps only the first distance reported.
        AtomicInteger distancia = new AtomicInteger(-1);
        try {
            host.ligarSensorProfundidade();
            TecToy k2 = host.tecToy(Dispositivo.K2);

            k2.iniciarCameraProfundidade(cm -> distancia.compareAndSet(-1, cm));
            aguardar(() -> distancia.get() >= 0);
        } finally {
            // Cleared even on failure, so later tests run without it.
            System.clearProperty("astra.standin.distanciaMm");
        }

        // 1234 mm at the centre arrives as 123, in whole centimetres.
        assertEquals(123, distancia.get());
        // The depth stream was switched to a 400x300 mode at 30 fps.
        assertTrue(NativeMethods.chamadas.contains("astra_imagestream_set_mode(400x300@30)"));
    }

    @Test
    public void reconhecimentoFacialCadastraEReconhece() throws IOException {
        try (ServidorReconhecimento servidor = new ServidorReconhecimento()) {
            // Points the face-recognition client at the local server.
            System.setProperty("tectoy.reconhecimento.url", servidor.url());
            TecToy k2 = host.tecToy(Dispositivo.K2);
            Bitmap rosto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // A filled face image; outro stays blank and is never registered.
            rosto.eraseColor(Color.rgb(200, 160, 120));
            Bitmap outro = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

            k2.cadastrarImagemBiometria(rosto, "Maria", "42");
            // Waits until the server has stored one person.
            aguardar(() -> servidor.pessoas.size() == 1);
            k2.enviarImagemBiometria(rosto, new Facial());
            // Each recognition waits for its own callback, so the two results keep their order.
            aguardar(() -> retornos.size() == 1);
            k2.enviarImagemBiometria(outro, new Facial());
            aguardar(() -> retornos.size() == 2);

            assertEquals(Arrays.asList("Maria 42", "erro Face não cadastrada"), retornos);
            // The registration request carries the photo, the name and the id field.
            assertTrue(servidor.recebidos.get(0).matches("POST /register/face foto\\(\\d+ bytes\\) name=Maria =42"));
        } finally {
            System.clearProperty("tectoy.reconhecimento.url");
        }
    }

    /** A server error other than 400 (here 500, with no body) still reaches the callback as an error. */
    @Test
    public void reconhecimentoFacialComErroDoServidorAvisa() throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back below.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request gets status 500 with length -1, that is, no body.
        servidor.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        servidor.start();
        try {
            System.setProperty("tectoy.reconhecimento.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
            host.tecToy(Dispositivo.K2).enviarImagemBiometria(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), new Facial());
            aguardar(() -> retornos.size() == 1);
            // The failure reaches retoroErro with the same message as an unknown face.
            assertEquals("erro Face não cadastrada", retornos.get(0));
        } finally {
            System.clearProperty("tectoy.reconhecimento.url");
            // Stopped with no delay.
            servidor.stop(0);
        }
    }

    @Test
    public void ledDeStatusNoK2Mini() throws Exception {
        TecToy k2mini = host.tecToy(Dispositivo.K2_MINI);

        k2mini.ligarLedStatus(CorLed.AMARELO);
        // Yellow lights two colours: two setColor calls after a turnOff.
        assertEquals(2, host.lampada.acesas.size());
        k2mini.loopLigarStatus(CorLed.AZUL, 300);
        // Blinking replaces the lit colours, and 300 ms serves as both the on and the off time.
        assertEquals(Collections.singletonList("piscando 300/300 "), host.lampada.acesas);
        k2mini.desligarLedStatus();

        // the colours are hidden (empty)
        assertEquals(Arrays.asList("turnOff()", "setColor()", "setColor()", "turnOff()", "blink(300,300,)", "turnOff()"),
                host.lampada.chamadas);
        // Each LED change starts with turnOff, and turning off leaves nothing lit.
        assertTrue(host.lampada.acesas.isEmpty());
    }

    @Test
    public void chamadaEmDispositivoQueNaoAServeRecusaComOCodigo() {
        TecToy t2s = host.tecToy(Dispositivo.T2S);
        TecToy k2 = host.tecToy(Dispositivo.K2);

        // Each call on a model that does not serve it is refused with its expected code.
        recusa(-500, () -> t2s.escreveDisplay("x"));
        recusa(-500, () -> t2s.rfCard(new byte[1], new byte[4]));
        recusa(-500, t2s::iniciarNFC);
        recusa(-511, () -> t2s.ligarLedStatus(CorLed.VERDE));
        recusa(-511, () -> t2s.iniciarCameraProfundidade(cm -> { }));
        recusa(-511, () -> t2s.enviarImagemBiometria(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new Facial()));
        recusa(-530, t2s::modeloScanner);
        recusa(-500, k2::abrirGaveta);
        recusa(-500, k2::posicionarEtiqueta);
        recusa(-500, () -> k2.escreverNFC("x"));
        recusa(-511, () -> k2.imprimirQrCode("x", "M", 4));
        recusa(-500, host.tecToy(Dispositivo.D2_MINI)::acionarGuilhotina);
        // Refused calls leave no display or drawer event behind.
        assertTrue(host.impressora.eventos.stream().noneMatch(e -> e.startsWith("lcd") || e.equals("gaveta")));
    }

    @Test
    public void qrCodeForaDoTamanhoERecusado() {
        TecToy t2mini = host.tecToy(Dispositivo.T2_MINI);
        char[] longo = new char[106];
        Arrays.fill(longo, 'a');

        // Modules 1 and 17 are refused, and 16 is accepted.
        recusa(-511, () -> t2mini.imprimirQrCode("x", "M", 1));
        recusa(-511, () -> t2mini.imprimirQrCode("x", "M", 17));
        t2mini.imprimirQrCode("x", "M", 16);
        // 106 characters are too long for the display QR code, and an empty text is refused with
        // its own code. A 129-wide bitmap is too wide, where 128 was accepted.
        recusa(-521, () -> t2mini.qrCodeDisplay(new String(longo)));
        recusa(-520, () -> t2mini.qrCodeDisplay(""));
        recusa(-521, () -> t2mini.bmpDisplay(Bitmap.createBitmap(129, 40, Bitmap.Config.ARGB_8888)));

        // Only the module-16 print produced an event.
        assertEquals(1, host.impressora.eventos.stream().filter(e -> e.startsWith("qrcode") || e.startsWith("lcd")).count());
    }

    // Records NFC results in retornos, prefixed with their kind.
    private final class Nfc implements TecToyNfcCallback {
        @Override
        public void retornarId(String id) {
            retornos.add("id " + id);
        }

        @Override
        public void retornarValor(String valor) {
            retornos.add("valor " + valor);
        }
    }

    // Records face results: name and id on success, or the message prefixed with erro on failure.
    private final class Facial implements TecToyReconhecimentoFacialCallback {
        @Override
        public void retoroSucesso(String nome, String id) {
            retornos.add(nome + " " + id);
        }

        @Override
        public void retoroErro(String mensagem) {
            retornos.add("erro " + mensagem);
        }
    }
}
