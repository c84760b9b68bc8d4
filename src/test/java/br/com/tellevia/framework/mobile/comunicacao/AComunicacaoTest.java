package br.com.tellevia.framework.mobile.comunicacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import ftdi.FtdiDriver;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.printer.TcpPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class AComunicacaoTest {

    private static Map<String, String> parametros(String... chaveValor) {
        Map<String, String> mapa = new HashMap<>();
        for (int i = 0; i < chaveValor.length; i += 2) {
            mapa.put(chaveValor[i], chaveValor[i + 1]);
        }
        return mapa;
    }

    @Test
    public void socket_escreveNaImpressoraEAguardaOFimDaImpressao() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (TcpPrinterStandIn impressora = new TcpPrinterStandIn()) {
            AComunicacao comm = AComunicacao.getComunicacao(context, parametros("NOME", "##NFCE", "TIPO", "SOCKET",
                    "HOST", "127.0.0.1", "PORT", String.valueOf(impressora.getPort())));
            assertTrue(comm instanceof SocketTellevia);
            // a channel of another type made later leaves this one's status reading as it was
            AComunicacao.getComunicacao(context, parametros("NOME", "USB", "TIPO", "USB"));
            comm.iniciar();

            assertTrue(comm.escreverDados("CUPOM FISCAL"));
            assertEquals(1, comm.fnAguardarTerminoImpressao());
            impressora.status = 0x87;
            assertEquals(-51, comm.fnAguardarTerminoImpressao());
            comm.fechar();
            assertTrue(impressora.recebido().startsWith("CUPOM FISCAL\n\u0005"));
        }
    }

    @Test
    public void serialNonus_escreveAsLinhasNoCanalFtdi() {
        ByteArrayOutputStream recebido = new ByteArrayOutputStream();
        FtdiDriver.attach(0, "NONUS", dados -> {
            recebido.writeBytes(dados);
            return null;
        });
        try {
            AComunicacao comm = AComunicacao.getComunicacao(RuntimeEnvironment.getApplication(), parametros("NOME", "NONUS",
                    "TIPO", "SERIAL", "TIPOSERIAL", "NONUS", "PORTA", "0", "VELOCIDADE", "9600"));
            comm.iniciar();

            assertTrue(comm.escreverDados("LINHA 1\nnull LINHA 2"));
            assertEquals("LINHA 1\n LINHA 2\n", recebido.toString());
        } finally {
            FtdiDriver.detachAll();
        }
    }

    @Test
    public void getComunicacao_recusaTipoDesconhecidoEHostAusente() {
        Context context = RuntimeEnvironment.getApplication();
        assertThrows(TelleviaComunicacaoException.class,
                () -> AComunicacao.getComunicacao(context, parametros("NOME", "X", "TIPO", "socket")));
        TelleviaComunicacaoException e = assertThrows(TelleviaComunicacaoException.class,
                () -> AComunicacao.getComunicacao(context, parametros("NOME", "X", "TIPO", "SOCKET", "PORT", "9100")));
        assertEquals("Parametro Obrigatorio HOST nao encontrado!", e.getMessage());
    }
}
