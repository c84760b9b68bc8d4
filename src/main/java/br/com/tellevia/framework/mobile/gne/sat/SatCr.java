/*
 * Drives the SAT device through a SerialFiscalClient session whose port is a SatCrComunicacao,
 * implementing Interface_Sat. abreComunicacao must run first, because every other device call
 * casts and uses session. Device replies are pipe-delimited strings read by field index.
 * Successful sale and cancel replies have their Base64 XML decoded and passed to
 * enviarDadosEmissao. They also store the returned key as CONFIGURACAO\chaveConsulta and write XML
 * files according to CopiaSeguranca. codAvisoErro and msgAvisoErro keep the code and message of
 * the last sale or cancel.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.util.Log;

import protocol.SatFactory;
import protocol.SatFactoryProvider;
import protocol.SatSession;
import protocol.SerialFiscalClient;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import android.util.Base64;

class SatCr extends Interface_Sat {
    private Context context;
    private SatSession session;
    /**
     * Static, so it is shared by every instance: once any instance opens communication, later
     * instances skip opening and keep a null session until removerInstanciaComunicacao clears the
     * flag.
     */
    private static boolean comunicacaoAberta = false;
    private SatFactory factory;
    /**
     * Set from each sale or cancel reply before the success check, so after a failure they hold
     * the failing code and message.
     */
    private String codAvisoErro;
    private String msgAvisoErro;

    public SatCr(Context paramContext) {
        this.session = null;
        this.factory = SatFactoryProvider.get();
        this.context = paramContext;
    }

    @Override
    public int ConsultarStatusOperacional() {
        log(1, "ConsultarStatusOperacional()");
        int idSessao = numeroSessao(this.context);
        String codAtivacao = pesquisarValor("CONFIGURACAO\\" + "codigoDeAtivacao", 2, this.context);
        String str = ((SerialFiscalClient) session).getOperationalStatus(idSessao, codAtivacao);
        log(16,"Retorno do SAT [ " + str + " ]");
        // Field 1 of the reply is the status code, and only 10000 is accepted; for example
        // "x|10000|..." passes. Field 19 is written as VersaoDadosEnt only when the stored value
        // is "xx.xx" or empty.
        int i = Integer.parseInt(str.split("\\|")[1]);
        if (i != 10000) {
            throw new TelleviaSatException(i,"Falha na consulta do status operacional");
        }
        String str1 = pesquisarValor("CONFIGURACAO\\" + "VersaoDadosEnt", 2, this.context);
        if ((str1.trim().equals("xx.xx")) || (fnTaVazio(str1)))
            RegAlterarValor("CONFIGURACAO\\"+"VersaoDadosEnt", str.split("\\|")[19], 2, this.context);
        log(16,"ConsultarStatusOperacional(" + i + ")");
        return i;
    }

    @Override
    public String ConsultarStatusOperacionalStr() {
        log(1, "ConsultarStatusOperacional()");
        int idSessao = numeroSessao(this.context);
        String codAtivacao = pesquisarValor("CONFIGURACAO\\" + "codigoDeAtivacao", 2, this.context);
        String str = ((SerialFiscalClient) session).getOperationalStatus(idSessao, codAtivacao);
        log(16,"Retorno do SAT [ " + str + " ]");
        int i = Integer.parseInt(str.split("\\|")[1]);
        if (i != 10000) {
            throw new TelleviaSatException(i,"Falha na consulta do status operacional");
        }
        String str1 = pesquisarValor("CONFIGURACAO\\" + "VersaoDadosEnt", 2, this.context);
        if ((str1.trim().equals("xx.xx")) || (fnTaVazio(str1)))
            RegAlterarValor("CONFIGURACAO\\"+"VersaoDadosEnt", str.split("\\|")[19], 2, this.context);
        log(16,"ConsultarStatusOperacional(" + i + ")");
        return str;
    }

    /*
    Remover a instancia de comunicação
    */
    public static void removerInstanciaComunicacao() {
        // Clearing the flag lets the next abreComunicacao build a new client and port.
        comunicacaoAberta = false;
    }

    @Override
    public boolean abreComunicacao(Context paramContext) {
        // Returns true only when this call created the session. It returns false when
        // communication is already open, or when opening failed and the exception was printed.
        boolean retorno = false;
        try {
            if (!comunicacaoAberta) {
                SatCrComunicacao comunicacao = new SatCrComunicacao(paramContext);
                SerialFiscalClient client = new SerialFiscalClient();
                client._port = comunicacao;
                session = client;
                retorno = true;
                comunicacaoAberta = true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return retorno;
    }

    @Override
    public String enviaDados(String paramString, int paramInt) {
        String str1;
        String str2;
        String xmlNfce;
        try {
            verificarWs(this.context);
            // A nonzero type means the text is NFC-e XML, which is converted to the SAT layout
            // before sending; 0 sends it as given.
            if (paramInt != 0) {
                paramString = ParseNFCe_2_SAT.parseNFCe2Sat(paramString, this.context);
            }
            fnAuditar("XML de envio para o SAT [ " + paramString + " ]");
            xmlNfce = pesquisarValor("CONFIGURACAO\\" + "codigoDeAtivacao", 2, this.context);
            // paramInt is reused, first for the session number and then for reply field 0.
            paramInt = numeroSessao(this.context);
            str1 = ((SerialFiscalClient) session).sendSaleData(paramInt, xmlNfce, paramString);
            Utils.apagarArquivo("EnvioWS.xml", this.context);//Deleta o xml gerado para fazer a requisição ao WebService
            // Sale reply fields used: 0 session, 1 code, 3 message, 6 Base64 XML, 8 access key;
            // code 6000 is the only success.
            paramInt = Integer.parseInt(str1.split("\\|")[0]);
            int errorCode = Integer.parseInt(str1.split("\\|")[1]);
            xmlNfce = str1.split("\\|")[3];
            codAvisoErro = String.valueOf(errorCode);
            msgAvisoErro = xmlNfce;
            log(16, "Retorno do SAT [ " + paramInt + " | " + errorCode + " | " + xmlNfce + " ] ");
            //Verifica se o retorno contem erro se sim lança uma excessão
            if (errorCode != 6000) {
                throw new TelleviaException(errorCode, "Erro retornado pelo SAT: " + xmlNfce);
            } else {
                // new String uses the platform default charset to turn the decoded bytes into
                // text.
                byte[] xmlRetorno = Base64.decode(str1.split("\\|")[6], Base64.DEFAULT);
                str2 = new String(xmlRetorno);
                //Código para gravar os dados retornados pelo SAT no ERP
                enviarDadosEmissao(paramString,str2,this.context);

                // &amp; is unescaped only after enviarDadosEmissao has received the original text,
                // so only the saved files and the return value get the unescaped form.
                if (str2.contains("&amp;")){
                    str2 = str2.replace("&amp;", "&");
                }
                str1 = str1.split("\\|")[8];
                RegAlterarValor("CONFIGURACAO\\" + "chaveConsulta", str1, 2, this.context);
                // CopiaSeguranca picks the files: "0" writes both, "1" only the key file, "2" only
                // the AD copy; any other value writes nothing. Key "CFe123" gives "CFe123.xml" and
                // "AD123.xml".
                str1 = str1 + ".xml";

                xmlNfce = pesquisarValor("CONFIGURACAO\\" + "CopiaSeguranca", 2, this.context);
                if (xmlNfce.equals("0")) {
                    gerarArquivoSAT(str2, str1, this.context);
                    log(16,"Arquivo gerado [ " + str1 + " ]");
                    str1 = "AD" + str1.replace("CFe", "");
                    gerarArquivoSAT(str2, str1, this.context);
                    log(16,"Arquivo gerado [ " + str1 + " ]");
                } else if (xmlNfce.equals("1")) {
                    log(16,"Arquivo gerado [ " + str1 + " ]");
                    gerarArquivoSAT(str2, str1, this.context);
                } else if (xmlNfce.equals("2")) {
                    str1 = "AD" + str1.replace("CFe", "");
                    gerarArquivoSAT(str2, str1, this.context);
                    log(16, "Arquivo gerado [ " + str1 + " ]");
                }
            }
        } catch (TelleviaException e) {
            // Caught first so that TelleviaException passes through without the generic log entry.
            throw e;
        } catch (Exception e) {
            // Exceptions other than TelleviaException are logged and rethrown unchanged.
            Log.e("SatCr", "Erro ao tentar ler retorno do SAT: " + e.getMessage());
            throw e;
        }

        return str2;
    }

    @Override
    public String cancelaUltimaVenda(String paramString) {
        int intValue;
        String xmlCancelamento = null, str1, xmlNfce;
        verificarWs(this.context);
        log(16,"XML de envio para o SAT [ " + paramString + " ] ");
        str1 = pesquisarValor("CONFIGURACAO\\" + "codigoDeAtivacao", 2, this.context);
        // The stored chaveConsulta is the key sent to cancel the last sale, so it must already
        // hold the sale's key; Sat.gerarXmlCancelamentoUltimaVenda updates it when given a key.
        xmlNfce = pesquisarValor("CONFIGURACAO\\" + "chaveConsulta", 2, this.context);

        try {
            intValue = this.numeroSessao(this.context);
            xmlCancelamento = ((SerialFiscalClient) session).cancelLastSale(intValue, str1, xmlNfce, paramString);
        } catch (RuntimeException e){
            throw e;
        } catch (Exception e){
            throw new RuntimeException(e);
        }

        // The cancel reply uses the same field positions as a sale: 0 session, 1 code, 3 message,
        // 6 Base64 XML, 8 key.
        intValue = Integer.parseInt(xmlCancelamento.split("\\|")[0]);
        //Verifica se o retorno contem erro se sim lança uma excessão
        int errorCode = Integer.parseInt(xmlCancelamento.split("\\|")[1]);
        str1 = xmlCancelamento.split("\\|")[3];
        codAvisoErro = String.valueOf(errorCode);
        msgAvisoErro = str1;
        log(16,"Retorno do SAT [ " + intValue + " | " + errorCode + " | " + str1 + " ] ");
        // 7000 is the only code accepted as a completed cancellation.
        if (errorCode != 7000) {
            throw new TelleviaException(errorCode, "Erro retornado pelo SAT: " + str1);
        }
        String str2 = xmlCancelamento.split("\\|")[6];
        byte[] xmlRetorno = Base64.decode(str2, Base64.DEFAULT);
        str2 = new String(xmlRetorno);
        enviarDadosEmissao(paramString,str2,this.context);
        // The key returned for the cancellation replaces chaveConsulta, so a later cancel without
        // a key uses it.
        xmlNfce = xmlCancelamento.split("\\|")[8];
        RegAlterarValor("CONFIGURACAO\\" + "chaveConsulta", xmlNfce, 2, this.context);
        xmlCancelamento = xmlNfce + ".xml";
        xmlNfce = pesquisarValor("CONFIGURACAO\\" + "CopiaSeguranca", 2, this.context);
        if (xmlNfce.equals("0")) {
            Utils.gerarArquivoSAT(str2, xmlCancelamento, this.context);
            log(16,"Arquivo gerado [ " + xmlCancelamento + " ]");
            // Cancel copies use the prefix "ADC" instead of "AD", so "CFe123.xml" is copied as
            // "ADC123.xml". The CopiaSeguranca values work as in enviaDados.
            xmlCancelamento = "ADC" + xmlCancelamento.replace("CFe", "");
            Utils.gerarArquivoSAT(str2, xmlCancelamento, this.context);
            log(16,"Arquivo gerado [ " + xmlCancelamento + " ]");
        } else if (xmlNfce.equals("1")) {
            Utils.gerarArquivoSAT(str2, xmlCancelamento, this.context);
            log(16,"Arquivo gerado [ " + xmlCancelamento + " ]");
        } else if (xmlNfce.equals("2")) {
            xmlCancelamento = "ADC" + xmlCancelamento.replace("CFe", "");
            Utils.gerarArquivoSAT(str2, xmlCancelamento, this.context);
            log(16,"Arquivo gerado [ " + xmlCancelamento + " ]");
        }
        return str2;
    }

    @Override
    public String getCodAvisoErro() {
        return codAvisoErro;
    }

    @Override
    public String getMsgAvisoErro() {
        return msgAvisoErro;
    }
}
