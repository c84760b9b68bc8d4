/*
 * Declares the TEF payment operations: credit, debit and Pix sales, cancellation, daily report,
 * receipt reprint, dynamic-field replies and SDK version. Every method returns void, so an
 * implementation reports results through other means, such as a callback.
 */
package br.com.brirelor.tef;

public interface ITefIT4R
{
    void    cancelarOperacao();
    void    cancelarTransacao(String valor, String nsu, String codigoAutorizacao);
    void    enviarCampoDinamico(String valor);
    void    relatorioDiario();
    void    ultimoComprovante();
    void    transacaoCredito(String valor, TipoFinanciamento financiamento, String parcelas);
    void    transacaoDebito(String valor);
    void    transacaoPix(String valor);
    void    versaoSDK();
}
