package br.com.brirelor.tef;

import java.util.List;

/**
 * Receives the events of a TEF operation.
 */
public interface TefIT4RCallback
{
    void iniciando();

    void retornarMensagemProgresso(String mensagem);

    void retornarMensagemProgresso(String mensagem1, String mensagem2);

    /** Options of a dynamic field the SDK asks for; answer with ITefIT4R.enviarCampoDinamico. */
    void retornarSolicitacoesDinamicas(List<String> opcoes);

    void antesDeConcluir();

    void retornarFinalizacao(String mensagem);

    void retornarDadosTransacao(
            String administradora,
            String autorizacao,
            String cnpjRede,
            String data,
            String nsu,
            String nsuRede,
            String numeroCartao,
            String rede,
            String tipoCartao,
            String valor,
            String vencimento,
            String viaCliente,
            String viaEstabelecimento,
            String viaSMS);
}
