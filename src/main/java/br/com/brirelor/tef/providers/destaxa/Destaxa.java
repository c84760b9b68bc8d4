/*
 * Adapts the string-based ITefIT4R calls to DestaxaProvider. The constructor stores the settings,
 * picks the server host from the environment, then configures the provider and activates the
 * terminal. The credit, debit and Pix methods configure the provider again before each sale.
 * Amounts and installment counts arrive as text and are parsed here. Results come back
 * asynchronously through the TefIT4RCallback, which the provider drives.
 */
package br.com.brirelor.tef.providers.destaxa;

import android.content.Context;
import android.util.Log;

import br.com.brirelor.tef.ITefIT4R;
import br.com.brirelor.tef.TefIT4RCallback;
import br.com.brirelor.tef.TipoAmbiente;
import br.com.brirelor.tef.TipoFinanciamento;

/**
 * Destaxa-backed implementation. Every operation catches and logs its own exceptions, so callers
 * get no error signal from these methods; only a failed setup in the constructor is rethrown.
 */
public class Destaxa implements ITefIT4R
{
    /**
     * The same tag TefIT4R uses, so log lines from both classes group together.
     */
    private final String TAG_LOG = "IT4R-TEF(ELGIN)";

    /**
     * Static, so constructing another Destaxa replaces the provider that every existing instance
     * uses.
     */
    private static DestaxaProvider tefProvider;

    private String strCnpjLoja;
    private String strNomeApp;
    private String strVersaoApp;
    private String strTextoPinPad;
    private String strMacPinPad;
    private String strEnderecoSrv;
    private int iPort;
    private TipoAmbiente tipoAmbiente;
    private Context ctx;
    private TefIT4RCallback callback;

    public Destaxa(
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
            this.ctx = ctx;
            this.callback = callback;
            this.tipoAmbiente = tipoAmbiente;
            this.strCnpjLoja = strCnpjLoja;
            this.strNomeApp = strNomeApp;
            this.strVersaoApp = strVersaoApp;
            this.strTextoPinPad = strTextoPinPad;
            // An empty MAC is passed on as null. A null argument throws a NullPointerException
            // here, which the catch below logs and rethrows.
            this.strMacPinPad = strMacPinPad.equals("") ? null : strMacPinPad;
            this.iPort = TefDefinesDestaxa.PORT;

            // The provider only stores ctx and callback. Its SDK object does not exist until
            // configurar runs.
            tefProvider = new DestaxaProvider(ctx, callback);

            // Only HOMOLOGACAO and PRODUCAO map to a host. Any other value leaves strEnderecoSrv
            // null, and null is what configurar receives, both here and in every later sale.
            if (tipoAmbiente == TipoAmbiente.HOMOLOGACAO) {
                strEnderecoSrv = "app-partner.destaxa.cloud";
            } else if (tipoAmbiente == TipoAmbiente.PRODUCAO) {
                strEnderecoSrv = "app-prod.destaxa.cloud";
            }

            // Must come before ativar, because configurar creates the SDK object that ativar
            // calls.
            tefProvider.configurar(
                    strEnderecoSrv,
                    iPort,
                    this.strVersaoApp,
                    this.strNomeApp,
                    this.strTextoPinPad,
                    this.strMacPinPad);
            tefProvider.ativar(strCnpjLoja);
        }
        catch (Exception ex)
        {
            // Logged and rethrown, so TefIT4R.iniciar returns null for a provider that could not
            // be set up.
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    @Override
    public void cancelarOperacao()
    {
        try
        {
            tefProvider.cancelarOperacao();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void cancelarTransacao(String valor, String nsu, String codigoAutorizacao)
    {
        try
        {
            // Double.parseDouble expects a dot decimal, so "10.50" becomes 10.5. "10,50" throws a
            // NumberFormatException, which is only logged, and the cancellation never reaches the
            // SDK.
            tefProvider.cancelarTransacao(Double.parseDouble(valor), nsu, codigoAutorizacao);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void enviarCampoDinamico(String valor)
    {
        try
        {
            tefProvider.enviarCampoDinamico(valor);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void relatorioDiario()
    {
        try
        {
            tefProvider.imprimirRelatorio();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void transacaoCredito(String valor, TipoFinanciamento financiamento, String parcelas)
    {
        try
        {
            // configurar builds a new SDK object and dynamic-field holder before every sale.
            // Cancellation, report, reprint and dynamic-field replies reuse whatever object
            // exists.
            tefProvider.configurar(
                    strEnderecoSrv,
                    iPort,
                    strVersaoApp,
                    strNomeApp,
                    strTextoPinPad,
                    strMacPinPad);

            double dValor = Double.parseDouble(valor);
            // parcelas must be integer text, so "3" becomes 3. An empty or non-numeric value
            // throws, is logged, and no sale starts.
            int iParcelas = Integer.parseInt(parcelas);
            // Only PARCELADO sets the flag. Any other financing type still sends the parsed
            // installment count, with the flag false.
            boolean bParcelado = financiamento == TipoFinanciamento.PARCELADO;
            tefProvider.realizarTransacao(dValor, "credito", iParcelas, bParcelado);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void transacaoDebito(String valor) {
        try
        {
            tefProvider.configurar(
                    strEnderecoSrv,
                    iPort,
                    strVersaoApp,
                    strNomeApp,
                    strTextoPinPad,
                    strMacPinPad);

            double dValor = Double.parseDouble(valor);
            // Debit always goes as one installment without the installment flag. Pix below does
            // the same.
            tefProvider.realizarTransacao(dValor, "debito", 1, false);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void transacaoPix(String valor)
    {
        try
        {
            tefProvider.configurar(
                    strEnderecoSrv,
                    iPort,
                    strVersaoApp,
                    strNomeApp,
                    strTextoPinPad,
                    strMacPinPad);

            double dValor = Double.parseDouble(valor);
            tefProvider.realizarTransacao(dValor, "pix", 1, false);
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void ultimoComprovante()
    {
        try
        {
            tefProvider.reimprimirComprovante();
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    @Override
    public void versaoSDK()
    {
        try
        {
            // The version goes through retornarFinalizacao rather than a return value. If versao
            // fails, the callback receives null.
            callback.retornarFinalizacao(tefProvider.versao());
        }
        catch (Exception ex)
        {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }
}
