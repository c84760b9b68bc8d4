/*
 * Robolectric tests that create an ITefIT4R through TefIT4R.iniciar with a real Activity and check
 * what it reports to a Recorder callback. Each test calls one or more transaction methods on tef
 * and then reads the Recorder's fields. The assertions come straight after each call, so the tests
 * rely on every callback having run before the call returns. A credit sale on installments stops
 * at a dynamic choice and finishes only when enviarCampoDinamico answers it. Cancelling, last
 * receipt and daily report work on transactions made earlier on the same tef.
 */
package br.com.brirelor.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TefIT4RTest
{
    /** Keeps what the TEF reported: the last transaction's fields (by name), options, messages. */
    static class Recorder implements TefIT4RCallback
    {
        /**
         * Only four callbacks add an entry here: iniciando, the one-argument progress message,
         * antesDeConcluir and dados. Their order is what debitoAprovadoComNsuEAutorizacao
         * compares.
         */
        List<String> eventos = new ArrayList<>();
        /**
         * Stays null until the TEF offers dynamic options, which is how creditoAVista tells that
         * no choice was asked for.
         */
        List<String> opcoes;
        /**
         * Each field keeps only the latest value reported, so a second call overwrites what the
         * first one left.
         */
        String finalizacao, progresso, administradora, autorizacao, nsu, tipoCartao, valor, viaCliente;

        public void iniciando() { eventos.add("iniciando"); }
        public void retornarMensagemProgresso(String m) { eventos.add("progresso"); }
        /**
         * The two lines are joined with a newline; relatorioDiarioListaAsOperacoesDoDia reads the
         * report text from this field.
         */
        public void retornarMensagemProgresso(String m1, String m2) { progresso = m1 + "\n" + m2; }
        public void retornarSolicitacoesDinamicas(List<String> o) { opcoes = o; }
        public void antesDeConcluir() { eventos.add("antesDeConcluir"); }
        public void retornarFinalizacao(String m) { finalizacao = m; }
        /**
         * Copies five of the fourteen values into fields and ignores the rest.
         */
        public void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data,
                String nsu, String nsuRede, String numeroCartao, String rede, String tipoCartao, String valor,
                String vencimento, String viaCliente, String viaEstabelecimento, String viaSMS)
        {
            eventos.add("dados");
            this.autorizacao = autorizacao; this.nsu = nsu; this.tipoCartao = tipoCartao; this.valor = valor;
            this.viaCliente = viaCliente;
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * Recorder.
     */
    private final Recorder cb = new Recorder();
    private ITefIT4R tef;

    @Before
    public void iniciar()
    {
        // setup() takes the Activity through create, start and resume before it is handed to
        // iniciar; iniciarSemActivityDevolveNull shows that a plain Application context gives
        // null.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tef = TefIT4R.iniciar(cb, activity, TipoAmbiente.HOMOLOGACAO, "12345678000195", "App", "1.0", "IT4R", "");
    }

    @Test
    public void debitoAprovadoComNsuEAutorizacao()
    {
        tef.transacaoDebito("10.50");
        assertEquals(Arrays.asList("iniciando", "progresso", "antesDeConcluir", "dados"), cb.eventos);
        assertEquals("debito", cb.tipoCartao);
        assertEquals("10.50", cb.valor);
        assertTrue(cb.nsu.matches("\\d{6}") && cb.autorizacao.matches("\\d{6}"));
        // The receipt prints the value with two decimals and the NSU just reported, so it must
        // match the Recorder's own nsu.
        assertTrue(cb.viaCliente.contains("DEBITO A vista 1x\nVALOR R$ 10.50\nNSU " + cb.nsu));
    }

    @Test
    public void creditoAVista()
    {
        // "25.9" comes back as 25.90 on the receipt; a single payment needs no dynamic choice, so
        // opcoes stays null.
        tef.transacaoCredito("25.9", TipoFinanciamento.A_VISTA, "1");
        assertNull(cb.opcoes);
        assertTrue(cb.viaCliente.contains("CREDITO A vista 1x\nVALOR R$ 25.90"));
    }

    @Test
    public void creditoParceladoPedeFinanciamentoComoCampoDinamico()
    {
        // Three installments of 300 stop at the financing choice: the options arrive and no
        // transaction data yet, so nsu is still null.
        tef.transacaoCredito("300", TipoFinanciamento.PARCELADO, "3");
        assertEquals(Arrays.asList("Financ.Loja", "Financ.Adm."), cb.opcoes);
        assertNull(cb.nsu);
        tef.enviarCampoDinamico("Financ.Adm.");
        assertTrue(cb.viaCliente.contains("CREDITO Financ.Adm. 3x\nVALOR R$ 300.00"));
    }

    @Test
    public void pix()
    {
        tef.transacaoPix("7");
        assertEquals("pix", cb.tipoCartao);
        assertEquals("7.00", cb.valor);
    }

    @Test
    public void cancelarTransacaoAprovadaUmaVez()
    {
        tef.transacaoDebito("12.00");
        String nsu = cb.nsu, autorizacao = cb.autorizacao;
        tef.cancelarTransacao("12.00", nsu, autorizacao);
        assertTrue(cb.viaCliente.startsWith("VIA CLIENTE\nCANCELAMENTO\nDEBITO Cancelamento NSU " + nsu));
        // Cancelling the same NSU a second time ends with code -4 instead of a second cancellation
        // receipt.
        tef.cancelarTransacao("12.00", nsu, autorizacao);
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [-4]", cb.finalizacao);
    }

    @Test
    public void cancelarOperacaoEmAndamento()
    {
        tef.transacaoCredito("50.00", TipoFinanciamento.PARCELADO, "2");
        // Cancelled while the financing choice is pending, the operation ends with code -1, and
        // the later answer completes no sale.
        tef.cancelarOperacao();
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [-1]", cb.finalizacao);
        tef.enviarCampoDinamico("Financ.Loja");
        assertNull(cb.nsu);
    }

    @Test
    public void ultimoComprovanteRepeteAUltimaTransacao()
    {
        tef.transacaoPix("3.30");
        String via = cb.viaCliente;
        // Clearing the field makes the equality prove that ultimoComprovante delivered the receipt
        // again.
        cb.viaCliente = null;
        tef.ultimoComprovante();
        assertEquals(via, cb.viaCliente);
    }

    /** A setup that fails (the SDK needs an Activity) gives no TEF object. */
    @Test
    public void iniciarSemActivityDevolveNull()
    {
        assertNull(TefIT4R.iniciar(cb, RuntimeEnvironment.getApplication(), TipoAmbiente.HOMOLOGACAO, "12345678000195", "App", "1.0", "IT4R", ""));
    }

    @Test
    public void versaoSDK()
    {
        tef.versaoSDK();
        assertEquals("DestaxaSDK stand-in 1.0", cb.finalizacao);
    }

    @Test
    public void relatorioDiarioListaAsOperacoesDoDia()
    {
        tef.transacaoDebito("4.00");
        tef.relatorioDiario();
        // Same dd/MM/yy pattern as the report header; the check assumes the date does not change
        // between the sale and this line.
        String hoje = new SimpleDateFormat("dd/MM/yy").format(new Date());
        assertTrue(cb.progresso.startsWith("RELATORIO " + hoje + "\n"));
        assertTrue(cb.progresso.contains("VENDA debito NSU " + cb.nsu + " R$ 4.00\n"));
        // After the report, the finalization message is an empty string.
        assertEquals("", cb.finalizacao);
    }
}
