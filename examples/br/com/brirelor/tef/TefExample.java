package br.com.brirelor.tef;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts a TEF and runs a debit and a credit of the amounts given, printing every callback:
 * mvn -B -q test -Dtest=TefExample -Ddebito=10.50 -Dcredito=120.00 -Dparcelas=3
 * (with more than one installment the credit is an installment sale, whose financing the SDK asks
 * for as a dynamic field; the example answers with the first option).
 */
@RunWith(RobolectricTestRunner.class)
public class TefExample
{
    private ITefIT4R tef;

    @Test
    public void run()
    {
        TefIT4RCallback callback = new TefIT4RCallback()
        {
            public void iniciando() { System.out.println("iniciando"); }
            public void retornarMensagemProgresso(String m) { System.out.println("progresso: " + m); }
            public void retornarMensagemProgresso(String m1, String m2) { System.out.println("progresso: " + m1 + " / " + m2); }
            public void antesDeConcluir() { System.out.println("antesDeConcluir"); }
            public void retornarFinalizacao(String m) { System.out.println("finalizacao: " + m); }

            public void retornarSolicitacoesDinamicas(List<String> opcoes)
            {
                System.out.println("campo dinamico pedido, opcoes: " + opcoes + " -> respondendo " + opcoes.get(0));
                tef.enviarCampoDinamico(opcoes.get(0));
            }

            public void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data,
                    String nsu, String nsuRede, String numeroCartao, String rede, String tipoCartao, String valor,
                    String vencimento, String viaCliente, String viaEstabelecimento, String viaSMS)
            {
                System.out.println("dados: tipo=" + tipoCartao + " valor=" + valor + " nsu=" + nsu
                        + " autorizacao=" + autorizacao + " data=" + data);
                System.out.println(viaCliente);
                System.out.println(viaEstabelecimento);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tef = TefIT4R.iniciar(callback, activity, TipoAmbiente.HOMOLOGACAO, "12345678000195", "Exemplo", "1.0", "IT4R", "");

        System.out.println("== debito " + System.getProperty("debito", "10.50"));
        tef.transacaoDebito(System.getProperty("debito", "10.50"));
        String parcelas = System.getProperty("parcelas", "1");
        System.out.println("== credito " + System.getProperty("credito", "120.00") + " em " + parcelas + "x");
        tef.transacaoCredito(System.getProperty("credito", "120.00"),
                parcelas.equals("1") ? TipoFinanciamento.A_VISTA : TipoFinanciamento.PARCELADO, parcelas);
    }
}
