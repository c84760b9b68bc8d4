/*
 * Builds the Destaxa-backed provider through the static iniciar and keeps it in a static field.
 * Every instance method forwards to that field. iniciar returns the Destaxa object itself, not a
 * TefIT4R, and returns null when setup throws. Calling an instance method before any successful
 * iniciar throws a NullPointerException on the empty field.
 */
package br.com.brirelor.tef;

import android.content.Context;
import android.util.Log;

import br.com.brirelor.tef.providers.destaxa.Destaxa;

public class TefIT4R implements ITefIT4R
{
    /**
     * Shared by all TefIT4R instances. Each successful iniciar replaces it. A failed construction
     * leaves the previous value in place, because the assignment never runs.
     */
    private static ITefIT4R tef;

    public static ITefIT4R iniciar(
            TefIT4RCallback callback,
            Context ctx,
            TipoAmbiente tipoAmbiente,
            String strCnpjLoja,
            String strNomeApp,
            String strVersaoApp,
            String strTextoPinPad,
            String strMacPinPad)
    {
        try
        {
            tef = new Destaxa(
                    callback,
                    ctx,
                    tipoAmbiente,
                    strCnpjLoja,
                    strNomeApp,
                    strVersaoApp,
                    strTextoPinPad,
                    strMacPinPad);
            return tef;
        }
        catch (Exception ex)
        {
            Log.e("IT4R-TEF(ELGIN)", ex.getMessage());
            // Callers must check for null. Destaxa rethrows setup errors, such as SDK
            // configuration or terminal activation failing, and they end here.
            return null;
        }
    }

    @Override
    public void cancelarOperacao()
    {
        tef.cancelarOperacao();
    }

    @Override
    public void cancelarTransacao(String valor, String nsu, String codigoAutorizacao)
    {
        tef.cancelarTransacao(valor, nsu, codigoAutorizacao);
    }

    @Override
    public void enviarCampoDinamico(String valor) {
        tef.enviarCampoDinamico(valor);
    }

    @Override
    public void relatorioDiario()
    {
        tef.relatorioDiario();
    }

    @Override
    public void transacaoCredito(String valor, TipoFinanciamento financiamento, String parcelas)
    {
        tef.transacaoCredito(valor, financiamento, parcelas);
    }

    @Override
    public void transacaoDebito(String valor)
    {
        tef.transacaoDebito(valor);
    }

    @Override
    public void transacaoPix(String valor)
    {
        tef.transacaoPix(valor);
    }

    @Override
    public void ultimoComprovante()
    {
        tef.ultimoComprovante();
    }

    @Override
    public void versaoSDK()
    {
        tef.versaoSDK();
    }
}
