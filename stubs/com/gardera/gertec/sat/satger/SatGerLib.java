// Stand-in for Gertec's SAT library (SatGerLib), with a SAT device (standin.sat.SatDevice) behind
// it: each call goes to the device as its SAT command and returns the device's answer.
package com.gardera.gertec.sat.satger;

import android.content.Context;

import standin.sat.SatDevice;

public class SatGerLib {
    /** Listener for data the library reports while it works. */
    public interface OnDataReceived {
        void onReceivedDataUpdate(String data);

        void onError(Exception e);
    }

    public final SatDevice device;
    private final OnDataReceived listener;

    public SatGerLib(Context context, OnDataReceived listener) {
        this(context, listener, new SatDevice());
    }

    public SatGerLib(Context context, OnDataReceived listener, SatDevice device) {
        this.listener = listener;
        this.device = device;
    }

    public String ConsultarStatusOperacional(String numeroSessao, String codigoDeAtivacao) throws InterruptedException {
        return report(device.status(numeroSessao, codigoDeAtivacao));
    }

    public String EnviarDadosVenda(String numeroSessao, String codigoDeAtivacao, String dadosVenda) throws InterruptedException {
        return report(device.sale(numeroSessao, codigoDeAtivacao, dadosVenda));
    }

    public String CancelarUltimaVenda(String numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento)
            throws InterruptedException {
        return report(device.cancel(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento));
    }

    private String report(String answer) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (listener != null) {
            listener.onReceivedDataUpdate(answer);
        }
        return answer;
    }
}
