// Stand-in for the Destaxa SDK (br.com.destaxa.destaxasdk), which no package registry serves. It
// plays the payment terminal and its host in this process (no network): it approves a payment
// built from the amount, type and installments it is given, with an NSU and an authorisation made
// up per call; asks for the financing of an installment credit as a dynamic field; keeps the last
// receipt; cancels a sale it approved before; and reports a day's operations. Every result goes
// to the listener, on the caller's thread. Only the members the project calls.
package br.com.destaxa.destaxasdk;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DestaxaSDK
{
    public static final String COLETA_OPCAO = "automacao_coleta_opcao";
    public static final List<String> FINANCIAMENTOS = Arrays.asList("Financ.Loja", "Financ.Adm.");
    /** onAbort codes: cancelled by the operator, terminal not ready, invalid data, not found. */
    public static final int ABORT_OPERADOR = -1, ABORT_TERMINAL = -2, ABORT_DADOS = -3, ABORT_NAO_ENCONTRADA = -4;

    // The terminal's and host's memory, shared by every SDK object (the project builds one per payment).
    private static boolean loaded;
    private static String cnpjLoja;
    private static int ultimoNsu;
    private static final List<HashMap<String, String>> historico = new ArrayList<>();
    private static HashMap<String, String> ultimo;
    private static final Random random = new Random();

    private final DestaxaSDKTransactionListener listener;
    private final HashMap<String, String> info = new HashMap<>();
    private HashMap<String, String> pendente; // payment waiting for its dynamic field

    public static void loadSDK(Context ctx)
    {
        loaded = ctx != null;
    }

    public DestaxaSDK(DestaxaSDKTransactionListener listener, Activity activity)
    {
        if (!loaded || activity == null) throw new IllegalStateException("DestaxaSDK not loaded");
        this.listener = listener;
    }

    public String getVersion()
    {
        return "DestaxaSDK stand-in 1.0";
    }

    public void configure(String host, int port, String versaoApp, String nomeApp, String textoPinpad, String macPinpad)
    {
        if (host != null) info.put("servidor", host + ":" + port);
        info.put("versao", versaoApp);
        info.put("nome", nomeApp);
        info.put("textoPinpad", textoPinpad);
        info.put("terminal", macPinpad == null ? "" : macPinpad);
        listener.onConfig();
    }

    /** The store's CNPJ must have 14 digits. */
    public void activateTerminal(String cnpj)
    {
        if (cnpj == null || !cnpj.matches("\\d{14}")) { listener.onAbort(ABORT_DADOS); return; }
        cnpjLoja = cnpj;
        listener.onProgress("TERMINAL ATIVADO", cnpj);
    }

    public String obterInformacao(String chave)
    {
        return "loja".equals(chave) ? cnpjLoja : info.getOrDefault(chave, "");
    }

    /** Types credito, debito, pix; an installment sale is a credit of 2 to 99 installments. */
    public void pay(double valor, String tipo, int parcelas, boolean parcelado)
    {
        listener.onBegin();
        if (!info.containsKey("servidor") || cnpjLoja == null) { listener.onAbort(ABORT_TERMINAL); return; }
        boolean parcelasOk = parcelado ? tipo.equals("credito") && parcelas >= 2 && parcelas <= 99 : parcelas == 1;
        if (valor <= 0 || !Arrays.asList("credito", "debito", "pix").contains(tipo) || !parcelasOk)
        {
            listener.onAbort(ABORT_DADOS);
            return;
        }
        HashMap<String, String> t = new HashMap<>();
        t.put("transacao_tipo_cartao", tipo);
        t.put("transacao_valor", valor(valor));
        t.put("transacao_parcela", String.valueOf(parcelas));
        listener.onProgress("PROCESSANDO", tipo.toUpperCase(Locale.ROOT) + " R$ " + valor(valor));
        if (!parcelado)
        {
            t.put("transacao_pagamento", "A vista");
            concluir(t, "VENDA");
            return;
        }
        HashMap<String, String> campo = new HashMap<>();
        campo.put("automacao_coleta_mensagem", "FINANCIAMENTO");
        campo.put("automacao_coleta_tipo", "opcao");
        campo.put(COLETA_OPCAO, String.join(";", FINANCIAMENTOS));
        pendente = t;
        if (!listener.onRequestDynamicField(campo)) cancelProcessing();
    }

    /** Answers the pending dynamic field: the financing of an installment credit. */
    public void enviarCampoDinamico(String valor)
    {
        if (pendente == null || !FINANCIAMENTOS.contains(valor))
        {
            listener.onDynamicFieldError(pendente == null ? "NENHUMA SOLICITACAO PENDENTE" : "OPCAO INVALIDA: " + valor);
            return;
        }
        HashMap<String, String> t = pendente;
        pendente = null;
        t.put("transacao_pagamento", valor);
        concluir(t, "VENDA");
    }

    public void cancelProcessing()
    {
        if (pendente == null) return;
        pendente = null;
        listener.onAbort(ABORT_OPERADOR);
    }

    /** Cancels a sale approved before, found by NSU, authorisation and amount. */
    public void cancelarTransacao(double valor, String nsu, String autorizacao)
    {
        listener.onBegin();
        for (HashMap<String, String> venda : historico)
        {
            if ("VENDA".equals(venda.get("operacao")) && venda.get("transacao_nsu").equals(nsu)
                    && venda.get("transacao_autorizacao").equals(autorizacao)
                    && venda.get("transacao_valor").equals(valor(valor)))
            {
                venda.put("operacao", "VENDA CANCELADA");
                HashMap<String, String> t = new HashMap<>(venda);
                t.put("transacao_pagamento", "Cancelamento NSU " + nsu);
                concluir(t, "CANCELAMENTO");
                return;
            }
        }
        listener.onAbort(ABORT_NAO_ENCONTRADA);
    }

    public void obterComprovante()
    {
        listener.onBegin();
        if (ultimo == null) { listener.onAbort(ABORT_NAO_ENCONTRADA); return; }
        listener.onTransactionDone(new HashMap<>(ultimo));
        listener.onEnd();
    }

    /** Lists the operations of a day (dd/MM/yy) with the net total of the sales still standing. */
    public void obterRelatorio(String data)
    {
        listener.onBegin();
        StringBuilder relatorio = new StringBuilder();
        double total = 0;
        for (HashMap<String, String> t : historico)
        {
            if (!t.get("transacao_data").startsWith(data)) continue;
            relatorio.append(t.get("operacao")).append(' ').append(t.get("transacao_tipo_cartao"))
                    .append(" NSU ").append(t.get("transacao_nsu")).append(" R$ ").append(t.get("transacao_valor")).append('\n');
            if (t.get("operacao").equals("VENDA")) total += Double.parseDouble(t.get("transacao_valor"));
        }
        relatorio.append("TOTAL R$ ").append(valor(total));
        listener.onProgress("RELATORIO " + data, relatorio.toString());
        HashMap<String, String> r = new HashMap<>();
        r.put("relatorio_transacoes", relatorio.toString());
        listener.onTransactionDone(r);
        listener.onEnd();
    }

    private void concluir(HashMap<String, String> t, String operacao)
    {
        String nsu = String.format(Locale.ROOT, "%06d", ++ultimoNsu);
        String autorizacao = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        t.put("operacao", operacao);
        t.put("mensagem", "TRANSACAO APROVADA");
        t.put("transacao_nsu", nsu);
        t.put("transacao_autorizacao", autorizacao);
        t.put("transacao_data", new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ROOT).format(new Date()));
        String texto = operacao + "\n" + t.get("transacao_tipo_cartao").toUpperCase(Locale.ROOT) + " " + t.get("transacao_pagamento")
                + " " + t.get("transacao_parcela") + "x\nVALOR R$ " + t.get("transacao_valor")
                + "\nNSU " + nsu + " AUT " + autorizacao + "\n" + t.get("transacao_data");
        t.put("via_cliente", "VIA CLIENTE\n" + texto);
        t.put("via_estabelecimento", "VIA ESTABELECIMENTO\nCNPJ " + cnpjLoja + "\n" + texto);
        historico.add(t);
        ultimo = t;
        listener.onProgress(t.get("mensagem"));
        listener.onBeforeDone();
        listener.onTransactionDone(new HashMap<>(t));
        listener.onEnd();
    }

    private static String valor(double valor)
    {
        return String.format(Locale.ROOT, "%.2f", valor);
    }
}
