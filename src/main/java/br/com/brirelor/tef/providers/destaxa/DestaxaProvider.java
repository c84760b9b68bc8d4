/*
 * Wraps the Destaxa SDK and acts as its transaction listener, turning SDK events into
 * TefIT4RCallback calls. configurar must run first: it loads the SDK, creates the SDK object bound
 * to this listener and the Activity, and creates the dynamic-field holder. Until then, every other
 * command hits a null SDK object. Commands log and rethrow failures, except dadosTef and versao,
 * which log and return null. A sale's outcome flows from onTransactionDone, which parses and
 * stores the result map, to onEnd, which reports it once and clears it.
 */
package br.com.brirelor.tef.providers.destaxa;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.destaxa.destaxasdk.DestaxaSDKDynamicField;
import br.com.destaxa.destaxasdk.DestaxaSDKTransactionListener;
import br.com.brirelor.tef.TefIT4RCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class DestaxaProvider implements DestaxaSDKTransactionListener
{
    private final static String TAG_LOG = "IT4R-TEF(DESTAXA)";

    /**
     * Null until configurar runs, and replaced on each later configurar call.
     */
    private DestaxaSDK destaxaSDK;
    /**
     * Recreated by each configurar. onRequestDynamicField saves requests into it.
     */
    private DestaxaSDKDynamicField destaxaSDKDynamicField;
    private Context ctx;
    private TefIT4RCallback callback;
    /**
     * Set by onTransactionDone and consumed by onEnd. It is also null when the last result had no
     * authorization code.
     */
    private RetornoTefDestaxa dadosTransacao;

    public DestaxaProvider(Context ctx, TefIT4RCallback callback)
    {
        try
        {
            this.ctx = ctx;
            this.callback = callback;
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public void ativar(String strCnpjLoja)
    {
        try
        {
            // Destaxa calls this right after configurar, passing the store's CNPJ.
            destaxaSDK.activateTerminal(strCnpjLoja);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public void cancelarOperacao()
    {
        try
        {
            destaxaSDK.cancelProcessing();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public void cancelarTransacao(double dValor, String strNsuTransacao, String strCodigoAutorizacao)
    {
        try
        {
            destaxaSDK.cancelarTransacao(dValor, strNsuTransacao, strCodigoAutorizacao);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public void configurar(
            String strEnderecoSrv,
            int iPortaSrv,
            String strVersaoApp,
            String strNomeApp,
            String strTextoPinPad,
            String strMacPinPad
    )
    {
        try
        {
            // The SDK is loaded with ctx before the SDK object is built on it.
            DestaxaSDK.loadSDK(ctx);

            // ctx must be an Activity. Any other Context throws a ClassCastException, which is
            // logged and rethrown up to Destaxa.
            destaxaSDK = new DestaxaSDK(this, (Activity) ctx);
            destaxaSDK.configure(
                    strEnderecoSrv,
                    iPortaSrv,
                    strVersaoApp,
                    strNomeApp,
                    strTextoPinPad,
                    strMacPinPad);

            destaxaSDKDynamicField = new DestaxaSDKDynamicField();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Joins fifteen establishment fields, each followed by "|", so the text always ends with a
     * trailing "|", as in "A|B|...|O|". Any failure returns null instead of partial text.
     */
    public String dadosTef()
    {
        try
        {
            StringBuilder builder = new StringBuilder();

            builder.append(destaxaSDK.obterInformacao("estabelecimento")).append("|");
            builder.append(destaxaSDK.obterInformacao("loja")).append("|");
            builder.append(destaxaSDK.obterInformacao("terminal")).append("|");
            builder.append(destaxaSDK.obterInformacao("razaosocial")).append("|");
            builder.append(destaxaSDK.obterInformacao("logradouro")).append("|");
            builder.append(destaxaSDK.obterInformacao("número")).append("|");
            builder.append(destaxaSDK.obterInformacao("complemento")).append("|");
            builder.append(destaxaSDK.obterInformacao("cep")).append("|");
            builder.append(destaxaSDK.obterInformacao("bairro")).append("|");
            builder.append(destaxaSDK.obterInformacao("cidade")).append("|");
            builder.append(destaxaSDK.obterInformacao("uf")).append("|");
            builder.append(destaxaSDK.obterInformacao("pais")).append("|");
            builder.append(destaxaSDK.obterInformacao("fone")).append("|");
            builder.append(destaxaSDK.obterInformacao("e-mail")).append("|");
            builder.append(destaxaSDK.obterInformacao("site")).append("|");

            return builder.toString();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            return null;
        }
    }

    public void imprimirRelatorio()
    {
        try
        {
            // Requests the report for the current day, formatted as two-digit day, month and year
            // separated by slashes, in the default locale.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
            Date date = new Date();

            String strData = format.format(date);
            destaxaSDK.obterRelatorio(strData);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public void realizarTransacao(double valor, String strTipoTransacao, int iParcelas, boolean bIsParcelado)
    {
        try
        {
            // Destaxa passes "credito", "debito" or "pix" as the type. Progress and the outcome
            // arrive later through the listener methods below.
            destaxaSDK.pay(valor, strTipoTransacao, iParcelas, bIsParcelado);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public void reimprimirComprovante()
    {
        try
        {
            destaxaSDK.obterComprovante();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    public String versao()
    {
        try
        {
            return destaxaSDK.getVersion();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
            return null;
        }
    }

    public void enviarCampoDinamico(String valor)
    {
        // Has no try/catch, so failures propagate to Destaxa.enviarCampoDinamico, which logs them.
        // This is how replies to onRequestDynamicField reach the SDK.
        destaxaSDK.enviarCampoDinamico(valor);
    }

    @Override
    public void onBegin()
    {
        // Signals the start of an operation to the callback.
        callback.iniciando();
    }

    @Override
    public void onConfig()
    {

    }

    /**
     * Pinpad messages are not forwarded. This and the other empty handlers drop their events.
     */
    @Override
    public void onDisplayPinpadMessage(List<String> message)
    {

    }

    @Override
    public void onProgress(String message)
    {
        callback.retornarMensagemProgresso(message);
    }

    @Override
    public void onProgress(String message1, String message2)
    {
        // The two-line form of the progress callback, kept separate from the single-line one.
        callback.retornarMensagemProgresso(message1, message2);
    }

    @Override
    public boolean onRequestDynamicField(HashMap<String, String> fields)
    {
        // Saves the request so the holder can present its options to the callback. The answer
        // returns later through enviarCampoDinamico. The method always returns true.
        destaxaSDKDynamicField.saveRequest(fields);
        callback.retornarSolicitacoesDinamicas(destaxaSDKDynamicField.getOptions());
        return true;
    }

    @Override
    public void onDynamicFieldError(String s) {

    }

    @Override
    public void onShowPinpad(boolean b)
    {

    }

    @Override
    public void onTransactionDone(HashMap<String, String> hashMap)
    {
        // Overwrites any earlier result. A map without an authorization code stores null, so onEnd
        // then reports an empty finalization.
        this.dadosTransacao = hashMap2DadosTransacao(hashMap);
    }

    @Override
    public void onBeforeDone()
    {
        callback.antesDeConcluir();
    }

    @Override
    public void onAbort(int result)
    {
        // Locale.ROOT keeps the code in plain ASCII digits. For example, result -2 yields the
        // message ending in "[-2]".
        String strAbortMessage = String.format(Locale.ROOT,"TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [%d]", result);
        callback.retornarFinalizacao(strAbortMessage);
    }

    @Override
    public void onSetKeyboard() {

    }

    /**
     * dadosTransacao is cleared after reporting, so it holds only what onTransactionDone stored
     * since the previous onEnd.
     */
    @Override
    public void onEnd()
    {
        // Null when no authorized result arrived since the previous onEnd. The callback then gets
        // an empty finalization text instead of transaction data.
        if(dadosTransacao == null)
        {
            callback.retornarFinalizacao("");
        }
        else
        {
            callback.retornarDadosTransacao(
                    dadosTransacao.getAdministradora(),
                    dadosTransacao.getAutorizacao(),
                    dadosTransacao.getCnpjRede(),
                    dadosTransacao.getData(),
                    dadosTransacao.getNsu(),
                    dadosTransacao.getNsuRede(),
                    dadosTransacao.getNumeroCartao(),
                    dadosTransacao.getRede(),
                    dadosTransacao.getTipoCartao(),
                    dadosTransacao.getValor(),
                    dadosTransacao.getVencimento(),
                    dadosTransacao.getViaCliente(),
                    dadosTransacao.getViaEstabelecimento(),
                    dadosTransacao.getViaSMS());
        }

        dadosTransacao = null;
    }

    private RetornoTefDestaxa hashMap2DadosTransacao(HashMap<String, String> hmResult)
    {
        RetornoTefDestaxa dados = null;

        // A result is built only when transacao_autorizacao is present and non-empty. Otherwise
        // null is returned. Any other missing key leaves its field null. Parcelas, mensagem,
        // pagamento and the collection fields are stored here but not passed on by onEnd.
        if(hmResult.get("transacao_autorizacao") != null && !hmResult.get("transacao_autorizacao").equals(""))
        {
            dados = new RetornoTefDestaxa();
            dados.setAutorizacao       (hmResult.get("transacao_autorizacao"));
            dados.setNumeroCartao      (hmResult.get("transacao_cartao_numero"));
            dados.setMensagem          (hmResult.get("mensagem"));
            dados.setParcelas          (hmResult.get("transacao_parcela"));
            dados.setNsu               (hmResult.get("transacao_nsu"));
            dados.setNsuRede           (hmResult.get("transacao_nsu_rede"));
            dados.setRede              (hmResult.get("transacao_rede"));
            dados.setCnpjRede          (hmResult.get("transacao_rede_cnpj"));
            dados.setViaCliente        (hmResult.get("via_cliente"));
            dados.setViaEstabelecimento(hmResult.get("via_estabelecimento"));
            dados.setViaSMS            (hmResult.get("via_cliente_sms"));
            dados.setData              (hmResult.get("transacao_data"));
            dados.setPagamento         (hmResult.get("transacao_pagamento"));
            dados.setAdministradora    (hmResult.get("transacao_administradora"));
            dados.setTipoCartao        (hmResult.get("transacao_tipo_cartao"));
            dados.setVencimento        (hmResult.get("transacao_vencimento"));
            dados.setValor             (hmResult.get("transacao_valor"));
            dados.setRelatorioTransacoes(hmResult.get("relatorio_transacoes"));
            dados.setMarcara           (hmResult.get("automacao_coleta_mascara"));
            dados.setMensagemResultado (hmResult.get("automacao_coleta_mensagem"));
            dados.setTipoColeta        (hmResult.get("automacao_coleta_tipo"));
        }

        return dados;
    }
}
