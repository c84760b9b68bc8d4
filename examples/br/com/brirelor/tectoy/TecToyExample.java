package br.com.brirelor.tectoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.tectoy.BalancaTcp;
import standin.tectoy.ImpressoraUsb;

/**
 * The TecToy library's start: builds a T2s and a K2 on the stand-ins, runs a few calls with the
 * values given as system properties (texto, qrcode, cartao, led, produto) and prints what each call
 * returned and what each stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowConexaoUsb.class, ShadowTecnologiaNfc.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TecToyExample {

    @Test
    public void tecToy() throws Exception {
        // A literal backslash-n typed in the property becomes a real line break; the default value
        // already holds real ones.
        String texto = System.getProperty("texto", "Pedido 42\nTotal 10,00\n").replace("\\n", "\n");
        String qrcode = System.getProperty("qrcode", "https://exemplo.com.br/nfce?p=42");
        String cartao = System.getProperty("cartao", "Cliente 42");
        // valueOf needs an exact constant name such as VERDE; any other value throws
        // IllegalArgumentException before any device is built.
        CorLed cor = CorLed.valueOf(System.getProperty("led", "VERDE"));
        String produto = System.getProperty("produto", "arroz");

        TecToyHost host = new TecToyHost();
        TecToy t2s = host.tecToy(Dispositivo.T2S);
        t2s.imprimir(texto);
        t2s.imprimirQrCode(qrcode, "M", 4);
        t2s.acionarGuilhotina();
        t2s.abrirGaveta();
        System.out.println("T2s gavetaAberta() -> " + t2s.gavetaAberta());
        System.out.println("T2s statusImpressora() -> " + t2s.statusImpressora());
        System.out.println("Sunmi printer service received:");
        for (String e : host.impressora.eventos)
            System.out.println("  " + e.replace("\n", "\\n"));

        // The USB printer and the card are put in place first, because host.tecToy builds the K2
        // and delivers its bindings straight away.
        ImpressoraUsb usb = host.ligarImpressoraUsb();
        host.idCard.leitor.aproximar(new byte[]{0x11, 0x22, 0x33, 0x44});
        TecToy k2 = host.tecToy(Dispositivo.K2);
        k2.imprimir(texto);
        System.out.println("K2 statusImpressora() -> " + k2.statusImpressora());
        System.out.println("K2 USB printer received: " + new String(usb.recebido(), StandardCharsets.ISO_8859_1).replace("\n", "\\n"));

        k2.iniciarNFC();
        // Lets the main-thread work that is queued at this point run before the card calls start.
        TecToyHost.ocioso();
        // rfCard fills the 4-byte serie and rfRead fills the 16-byte block lido; trim later strips
        // chars up to 0x20, such as trailing zero bytes, from the block text.
        byte[] serie = new byte[4], lido = new byte[16];
        System.out.println("K2 rfCard() -> " + k2.rfCard(new byte[1], serie) + ", serial " + Arrays.toString(serie));
        System.out.println("K2 rfAuthEntication(4, FF..FF) -> " + k2.rfAuthEntication(4, new byte[]{-1, -1, -1, -1, -1, -1}));
        System.out.println("K2 rfWrite(4, \"" + cartao + "\") -> " + k2.rfWrite(4, cartao.getBytes(StandardCharsets.ISO_8859_1)));
        System.out.println("K2 rfRead(4) -> " + k2.rfRead(4, lido) + ", \"" + new String(lido, StandardCharsets.ISO_8859_1).trim() + "\"");
        System.out.println("MiFare reader received: " + host.idCard.leitor.chamadas);

        k2.ligarLedStatus(cor);
        System.out.println("K2 ligarLedStatus(" + cor + "); status lamp received: " + host.lampada.chamadas);

        try (BalancaTcp balanca = new BalancaTcp()) {
            k2.iniciarBalanca("127.0.0.1", String.valueOf(balanca.porta()));
            k2.cadProdutoBalanca("7", produto, "Tipo 1", "1.000", "9,90", "2", "0");
            balanca.transmitirDataHora();
            System.out.println("K2 dataHoraBalanca() -> " + k2.dataHoraBalanca());
            System.out.println("Scale received: " + balanca.recebido().replace("\t", "\\t"));
        }
    }
}
