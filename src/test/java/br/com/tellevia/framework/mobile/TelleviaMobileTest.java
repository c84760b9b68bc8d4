package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.webservice.EnderecoWS;

import com.xcheng.printerservice.PrinterServiceStandIn;

import ftdi.FtdiDriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.emissao.ServicoEmissao;
import standin.printer.TcpPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelleviaMobileTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TcpPrinterStandIn impressora;
    private ServicoEmissao servico;

    @Before
    public void ligar() throws Exception {
        impressora = new TcpPrinterStandIn();
        servico = ServicoEmissao.iniciar();
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
    }

    @After
    public void desligar() throws Exception {
        impressora.close();
        servico.parar();
        System.clearProperty(EnderecoWS.PROPRIEDADE);
    }

    private TelleviaMobile naImpressora(String framework) {
        return TelleviaMobile.inicializar(ctx, "@FRAMEWORK(" + framework + ")@SOCKET(HOST=127.0.0.1;PORT="
                + impressora.getPort() + ";TIMEOUT=300)");
    }

    /** What the printer received once it holds trecho (bytes as ISO-8859-1 chars). */
    private String recebido(String trecho) throws InterruptedException {
        for (int i = 0; i < 100 && !impressora.recebido().contains(trecho); i++) {
            Thread.sleep(50);
        }
        return impressora.recebido();
    }

    private static String bytes(int... valores) {
        byte[] b = new byte[valores.length];
        for (int i = 0; i < valores.length; i++) {
            b[i] = (byte) valores[i];
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static File png(int largura, int altura) throws Exception {
        Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(Color.WHITE);
        imagem.setPixel(0, 0, Color.BLACK);
        File arquivo = File.createTempFile("imagem", ".png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return arquivo;
    }

    /** The memory log once it stops changing (log entries arrive on their own threads). */
    private static List<String> logAssentado(TelleviaMobile tm, int tamanho) throws InterruptedException {
        List<String> anterior = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            String[] log = new String[tamanho];
            try {
                tm.mostrarLog(log);
            } catch (TelleviaException vazio) {
                continue;
            }
            if (Arrays.asList(log).equals(anterior)) {
                return anterior;
            }
            anterior = Arrays.asList(log);
        }
        fail("o log nao assentou");
        return null;
    }

    @Test
    public void job1_configuraELigaAImpressoraEConversaComEla() throws Exception {
        PrinterServiceStandIn m10 = new PrinterServiceStandIn();
        Intent intent = new Intent("com.xcheng.printerservice.IPrinterService").setPackage("com.xcheng.printerservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.xcheng.printerservice", "PrinterService"), m10);
        TelleviaMobile tm = naImpressora("TRATAEXCECAO=FALSE;TIMEOUTWS=5000");

        assertEquals("5000", tm.retornarParametroFramework("TIMEOUTWS"));
        assertEquals("127.0.0.1", tm.retornarParametroComunicacao("HOST"));
        assertNull(tm.retornarParametroComunicacao("VELOCIDADE"));
        assertEquals(0, tm.confParametros("@FRAMEWORK(FECHARCOMUNICACAO=FALSE)@SOCKET(TIMEOUT=400)"));
        String[] valores = new String[3];
        assertEquals(0, tm.retornarParametros("@FRAMEWORK(TIMEOUTWS,FECHARCOMUNICACAO)@SOCKET(TIMEOUT)", valores));
        assertArrayEquals(new String[]{"5000", "FALSE", "400"}, valores);

        assertEquals(0, tm.iniciarComunicacao());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("INIT"), m10.recebidos);
        assertEquals(0, tm.retornarStatusConexao());
        assertEquals(0, tm.enviarComando("CUPOM 1"));
        assertEquals(0, tm.enviarComandoDual("<b>TOTAL</b><l>10,00</l>"));
        assertEquals(1, tm.iImprimirTexto_DUAL("ANTES<qrcode>https://nfce/1</qrcode>DEPOIS"));
        char[] status = new char[4];
        assertEquals(0, tm.enviarComando("\u0005"));
        assertEquals(0, tm.respostaComando(status));
        assertEquals(0x06, status[0]);

        char[] resposta = new char[8];
        assertEquals(0, tm.enviarComando_FS_F("200DADOS", resposta));
        assertEquals(":000000", new String(resposta, 0, 7));
        impressora.erroFs = 12;
        assertEquals(-1, tm.enviarComando_FS_C("201", resposta));
        assertEquals(0, tm.enviarComando_FS_R("202", resposta));

        assertEquals(0, tm.fecharComunicacao());
        assertEquals(-1, tm.retornarStatusConexao());
        String recebido = recebido("DEPOIS");
        assertTrue(recebido.contains("CUPOM 1\nTOTAL\n10,00\n"));
        assertTrue(recebido.matches("(?s).*ANTES.*https://nfce/1.*DEPOIS.*"));
        assertTrue(recebido.contains("\u001cF\u00c8DADOS"));
    }

    @Test
    public void job1_configuracaoErradaOuImpressoraAusente() throws Exception {
        assertNull(TelleviaMobile.inicializar(ctx, "SOCKET(HOST=127.0.0.1;PORT=9100)"));
        TelleviaComunicacaoException semPorta = assertThrows(TelleviaComunicacaoException.class,
                () -> TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=TRUE)@SOCKET(HOST=127.0.0.1)"));
        assertEquals("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!", semPorta.getMessage());

        TelleviaMobile tm = naImpressora("TRATAEXCECAO=FALSE");
        assertEquals(-1, tm.confParametros("@FRAMEWORK(INEXISTENTE=1)"));
        assertEquals(-1, tm.confParametros("@SOCKET(TIMEOUT=0)"));
        assertEquals(0, tm.confParametros("@FRAMEWORK(TRATAEXCECAO=TRUE)"));
        impressora.erroFs = 7;
        assertEquals(7, assertThrows(TelleviaException.class, () -> tm.enviarComando_FS_F("200", new char[8])).getCode());
        impressora.close();
        assertThrows(TelleviaComunicacaoException.class, () -> tm.enviarComando("CUPOM"));
        assertEquals(0, tm.confParametros("@FRAMEWORK(TRATAEXCECAO=FALSE)"));
        assertEquals(-1, tm.enviarComando("x"));
    }

    @Test
    public void job2_imagensECodigosVaoAImpressora() throws Exception {
        File logo = png(2, 24);
        TelleviaMobile tm = naImpressora("TRATAEXCECAO=FALSE");

        assertEquals(1, tm.eCarregarLogoBMP(logo.getPath()));
        assertEquals(1, tm.imprimirImagem(logo.getPath(), ModeloImpressora.MP4200));
        assertEquals(0, tm.eImprimirBMPTecToy(logo.getPath()));
        assertEquals(0, tm.ImprimeCodBarras("QRCODE", "https://nfce/2", "", ""));
        // a barcode the printer does not confirm, and a status it does not answer
        assertEquals(-1, tm.ImprimeCodBarras("EAN13", "7891234567895", "50", "2"));
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\Impressora", "TELLEVIA");
        try {
            assertEquals(0, tm.rStatusImpressora_NFCe());
        } finally {
            tm.RegAlterarValor_NFCe("CONFIGURACAO\\Impressora", "");
        }

        String recebido = recebido("https://nfce/2");
        assertTrue(recebido.contains(bytes(0x1B, 0x33, 24, 0x1B, 0x2A, 33, 2, 0, 0x80, 0, 0, 0, 0, 0, 0x0A)));
        assertTrue(recebido.contains(bytes(0x1D, 0x76, 0x30, 0, 1, 0, 24, 0)));
        assertTrue(recebido.contains(bytes(0x1D, 0x76, 0x30, 0x30, 1, 0, 24, 0, 0x80, 0)));
    }

    @Test
    public void job2_imagemPelaSerialChegaAoCanalFtdi() throws Exception {
        ByteArrayOutputStream recebido = new ByteArrayOutputStream();
        FtdiDriver.attach(5, "TELLEVIA", dados -> {
            recebido.writeBytes(dados);
            return null;
        });
        try {
            File logo = png(2, 24);
            TelleviaMobile tm = TelleviaMobile.inicializar(ctx,
                    "@FRAMEWORK(TRATAEXCECAO=FALSE)@SERIAL(TIPOSERIAL=TELLEVIA;PORTA=0;VELOCIDADE=115200)");

            assertEquals(1, tm.imprimirImagem(logo.getPath(), ModeloImpressora.MP4200));
            assertTrue(recebido.toString(StandardCharsets.ISO_8859_1).contains(bytes(0x1D, 0x76, 0x30, 0, 1, 0, 24, 0)));
            assertEquals(1, tm.eCarregarLogoBMP(logo.getPath()));
        } finally {
            FtdiDriver.detachAll();
        }
    }

    @Test
    public void job2_imagemIlegivelOuAltaDemaisNaoEImpressa() throws Exception {
        TelleviaMobile tm = naImpressora("TRATAEXCECAO=FALSE");
        String ausente = new File(ctx.getFilesDir(), "ausente.bmp").getPath();

        assertEquals(-1, tm.eCarregarLogoBMP(ausente));
        assertEquals(-1, tm.imprimirImagem(ausente, ModeloImpressora.DR800));
        assertEquals(-1, tm.eImprimirBMPTecToy(ausente));
        assertEquals(-1, tm.imprimirImagem(png(1, 4092).getPath(), ModeloImpressora.Q4));
        assertEquals(-1, tm.eImprimirBMPTecToy(png(1, 256).getPath()));
        assertEquals("", impressora.recebido());
    }

    @Test
    public void job6_registroDasTresNotas() {
        TelleviaMobile tm = TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=FALSE)");
        char[] valor = new char[40];

        assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\LocalLogo", "/sdcard/logo.bmp"));
        assertEquals(1, tm.regRetornarValor_NFCe("CONFIGURACAO\\LocalLogo", valor));
        assertEquals("/sdcard/logo.bmp", new String(valor).trim());
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\LocalLogo", "");
        assertEquals(1, tm.RegAlterarValor_NFSe("NFSe\\Prestador\\Cnpj", "12345678000195"));
        assertEquals(1, tm.RegRetornarValor_NFSe("NFSe\\Prestador\\Cnpj", valor = new char[40]));
        assertEquals("12345678000195", new String(valor).trim());
        assertEquals(1, tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", "URANO"));
        assertEquals(1, tm.RegRetornarValor_SAT("CONFIGURACAO\\marcaSAT", valor = new char[40]));
        assertEquals("URANO", new String(valor).trim());

        assertEquals(-121, tm.RegAlterarValor_NFCe("GRUPO\\Tag", "x"));
        assertEquals(-1, tm.RegRetornarValor_NFSe("GRUPO\\Tag", valor));
        assertEquals(-121, tm.RegAlterarValor_SAT("GRUPO\\Tag", "x"));
        assertEquals(0, tm.confParametros("@FRAMEWORK(TRATAEXCECAO=TRUE)"));
        assertEquals(-121, assertThrows(TelleviaException.class, () -> tm.regRetornarValor_NFCe("GRUPO\\Tag", new char[8])).getCode());
    }

    @Test
    public void job9_logEmMemoriaGuardaAsChamadasDaFachada() throws Exception {
        TelleviaMobile tm = TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=TRUE;LOGMEMORIA=3)");
        try {
            assertEquals(0, tm.retornarStatusConexao());
            // four entries in a queue of three slots: the two newest stay, and a full queue asks for three
            List<String> cheio = logAssentado(tm, 3);
            assertNull(cheio.get(2));
            assertTrue(cheio.get(0).contains(": [FRAMEWORK_") && cheio.get(1).contains(": [FRAMEWORK_"));
            assertThrows(TelleviaException.class, () -> tm.mostrarLog(new String[2]));

            // a larger queue keeps what was there, in order, and goes on from it
            assertEquals(0, tm.confParametros("@FRAMEWORK(LOGMEMORIA=10)"));
            List<String> maior = logAssentado(tm, 10);
            int usados = maior.indexOf(null);
            assertFalse(maior.subList(usados, 10).stream().anyMatch(e -> e != null));
            assertTrue(maior.contains(cheio.get(1)));
            assertTrue(maior.stream().anyMatch(e -> e != null && e.endsWith("] - confParametros(0)")));

            assertEquals(0, tm.resetarLog());
            assertEquals("Lista de Logs esta Vazia.",
                    assertThrows(TelleviaException.class, () -> tm.mostrarLog(new String[10])).getMessage());
        } finally {
            tm.confParametros("@FRAMEWORK(LOGMEMORIA=0)");
        }
    }
}
