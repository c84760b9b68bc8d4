/*
 * Groups the fixed values used by this payment provider: provider names, server host names, step
 * codes, request codes, payment-type labels and configuration key names. Every member is a public
 * static final, so the class holds no state.
 */
package br.com.brirelor.tef.providers.destaxa;

class TefDefinesDestaxa {

    // Names
    public static final String ELGIN_NAME = "ElginTef";
    public static final String DESTAXA_NAME = "DestaxaSDK";

    // Setup
    public static final String PROD = "app-prod.destaxa.cloud";
    public static final String HOMOLOG = "app-partner.destaxa.cloud";

    public static final Integer DEFAULT = 0;
    public static final Integer DESTAXA = 1;

    /**
     * Step codes run from 0 to 5; INICIAR and MENSAGEM reuse DEFAULT and DESTAXA, so each of those
     * pairs compares equal.
     */
    public static final Integer INICIAR = DEFAULT;
    public static final Integer MENSAGEM = DESTAXA;
    public static final Integer OPCAO_COLETA = 2;
    public static final Integer INFORMAR_VALOR = 3;
    public static final Integer DADOS_TRANSACAO = 4;
    public static final Integer FINALIZAR = 5;

    public static final String DELIMITER = "\n";
    public static final Integer SALTO_LINHAS = 15;
    public static final Integer PORT = 60906;
    /**
     * The homologation port is the same value as the production port.
     */
    public static final Integer PORT_HML = PORT;
    public static final Integer WAITING_FINISH = 3000;

    /**
     * Request codes 1, 2 and 3 reuse the step codes MENSAGEM, OPCAO_COLETA and INFORMAR_VALOR, so
     * a bare number cannot tell a request from a step.
     */
    public static final Integer REQUEST_CANCELAR = MENSAGEM;
    public static final Integer REQUEST_REIMPRIMIR = OPCAO_COLETA;
    public static final Integer REQUEST_RELATORIO = INFORMAR_VALOR;

    public static final String CREDITO = "credito";
    public static final String DEBITO = "debito";
    public static final String A_VISTA = "A vista";
    public static final String PARCELADO_LOJA = "Financ.Loja";
    public static final String PARCELADO_ADM = "Financ.Adm.";

    public static final String CONFIGURE_FILE = "com.elgin.e1.digitalhub.configure.TefConfigure";

    public static final String CONFIGURE_TERMINAL = "terminal";
    public static final String CONFIGURE_ESTABELECIMENTO = "estabelecimento";
    public static final String CONFIGURE_LOJA = "loja";
    public static final String CONFIGURE_VERSAO = "versao";
    public static final String CONFIGURE_MAC = "macPinpad";
    public static final String CONFIGURE_NOME = "nome";
    public static final String CONFIGURE_PINPAD = "textoPinpad";

    public TefDefinesDestaxa() {
    }
}
