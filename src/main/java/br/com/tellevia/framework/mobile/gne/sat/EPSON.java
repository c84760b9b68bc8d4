/*
 * Adapts a SatGerLib instance to Interface_Sat and parses each pipe-delimited reply by field
 * position. Field 1 is the return code and is checked against the success code for that command:
 * 10000 for status, 6000 for a sale and 7000 for a cancellation. Field 3 is the message, field 6
 * is Base64 content and field 8 is the consultation key. After a successful sale or cancellation,
 * the decoded content goes to enviarDadosEmissao, the key replaces CONFIGURACAO\chaveConsulta, and
 * files are written according to CopiaSeguranca. The status methods also fill
 * CONFIGURACAO\VersaoDadosEnt from field 19 while it is still unset.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.gardera.gertec.sat.satger.SatGerLib;

import android.util.Base64;

public class EPSON extends Interface_Sat {

    /**
     * Set only by the constructor. abreComunicacao neither creates nor checks it.
     */
    private SatGerLib EPSON = null;

    private boolean status = false;

    private Context context;

    private String codAvisoErro;

    private String msgAvisoErro;

    SatGerLib.OnDataReceived dataReceivedListener = new SatGerLib.OnDataReceived() {
        @Override
        public void onReceivedDataUpdate(String data) {
        }

        @Override
        public void onError(Exception e) {

        }
    };

    public EPSON(Context context, SatGerLib EPSON) {
        this.context = context;
        this.EPSON = EPSON;
    }

    @Override
    public boolean abreComunicacao(Context context) {
        log(1, "abreComunicacao()");
        
        try {
            log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
        } catch (Exception e) {
            log(16, "abreComunicacao(-7)");
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }
                
        log(16, "abreComunicacao(1)");
        return true;
    }

    @Override
    public int ConsultarStatusOperacional() {
        try {
            int codRetorno;
            String nSessao;
            String cod_ativacao;
            String RetornoWS;
            
            log(1, "ConsultarStatusOperacional()");
            
            nSessao = String.valueOf(numeroSessao(context));
            cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            
            // SatGerLib takes the session first and the activation code second, which is the
            // reverse of the Dimep channel.
            RetornoWS = EPSON.ConsultarStatusOperacional(nSessao, cod_ativacao);
            
            log(16, "Retorno do SAT [ " + RetornoWS + " ]");
            
            // Splits on a literal pipe and parses field 1. For example, "55|10000|..." gives
            // 10000. A non-numeric field throws NumberFormatException, which the last catch wraps
            // in a RuntimeException.
            codRetorno = Integer.parseInt(RetornoWS.split("\\|")[1]);                                                
            
            if (codRetorno != 10000) {
                throw new TelleviaSatException(codRetorno, "Falha na consulta do status operacional");
            }
            
            // Field 19 is copied only when the stored value is the placeholder "xx.xx" or
            // Utils.fnTaVazio is true for it. Once a real value is stored, later queries leave it
            // alone.
            String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
            if (VersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(VersaoDadosEnt)) {
                Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", RetornoWS.split("\\|")[19], 2, context);
            }
            
            log(16, "ConsultarStatusOperacional(" + codRetorno + ")");
            
            return codRetorno;
            
        } catch (TelleviaException scex) {
            throw scex;
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
        
    @Override
    public String ConsultarStatusOperacionalStr() {
        try {
            int codRetorno;
            String nSessao;
            String cod_ativacao;
            String RetornoWS;
            
            log(1, "ConsultarStatusOperacional()");
            
            nSessao = String.valueOf(numeroSessao(context));
            cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            
            RetornoWS = EPSON.ConsultarStatusOperacional(nSessao, cod_ativacao);
            
            log(16, "Retorno do SAT [ " + RetornoWS + " ]");
            
            codRetorno = Integer.parseInt(RetornoWS.split("\\|")[1]);                                                
            
            if (codRetorno != 10000) {
                throw new TelleviaSatException(codRetorno, "Falha na consulta do status operacional");
            }

            String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
            if (VersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(VersaoDadosEnt)) {
                Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", RetornoWS.split("\\|")[19], 2, context);
            }
            
            log(16, "ConsultarStatusOperacional(" + codRetorno + ")");
            
            return RetornoWS;
            
        } catch (TelleviaException scex) {
            throw scex;
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String cancelaUltimaVenda(String dados_venda) {
        String chave_consulta, cod_ativacao;
        String RetornoWS = null;

        verificarWs(context);
        log(16, "XML de envio para o SAT [ " + dados_venda + " ] ");

        cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        chave_consulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

        try {
            // SatGerLib takes the session, the activation code, the stored key and then the
            // cancellation XML, in that order. The session number is computed inline for this
            // single call.
            RetornoWS = EPSON.CancelarUltimaVenda(String.valueOf(numeroSessao(context)), cod_ativacao, chave_consulta, dados_venda);
        } catch (TelleviaException scex) {
            throw scex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        String msgErro;
        int nSessao_ret, nCodRetorno;
        // For example, "55|7000|x|ok|..." gives session 55, code 7000 and message "ok". Both
        // warning fields are set before the code check, so a caller can still read them after the
        // exception below.
        nSessao_ret = Integer.parseInt(RetornoWS.split("\\|")[0]);
        nCodRetorno = Integer.parseInt(RetornoWS.split("\\|")[1]);
        msgErro = RetornoWS.split("\\|")[3];
        codAvisoErro = String.valueOf(nCodRetorno);
        msgAvisoErro = msgErro;

        log(16, "Retorno do SAT [ " + nSessao_ret + " | " + nCodRetorno + " | " + msgErro + " ] ");
        // 7000 is the only accepted cancellation code. Any other code throws, and no file or key
        // update takes place.
        if (nCodRetorno != 7000) {
            throw new TelleviaException(nCodRetorno, "Erro retornado pelo SAT: " + msgErro);
        }

        // Field 6 is Base64. It is decoded and then turned into text with the platform default
        // charset.
        byte[] dadosVenda = Base64.decode(RetornoWS.split("\\|")[6], Base64.DEFAULT);
        String retornoSAT = new String(dadosVenda);
        
        // enviarDadosEmissao gets the caller's original cancellation XML together with the decoded
        // reply.
        enviarDadosEmissao(dados_venda, retornoSAT, context);

        // Field 8 overwrites the stored key, so the next cancelaUltimaVenda sends this new key.
        chave_consulta = RetornoWS.split("\\|")[8];

        Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave_consulta, 2, context);

        chave_consulta = chave_consulta + ".xml";

        // The ADC name removes every "CFe" from the key and adds "ADC" in front. For example, key
        // "CFe123" gives "CFe123.xml" and "ADC123.xml".
        String chave_consulta_ADC = chave_consulta.replace("CFe", "");
        String CopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
        // CopiaSeguranca "0" writes both files, "1" writes only the key file and "2" writes only
        // the ADC file. Any other value writes no file but still returns the decoded text.
        if (CopiaSeguranca.equals("0")) {
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
            log(16, "Arquivo gerado [ " + chave_consulta + " ]");
            Utils.gerarArquivoSAT(retornoSAT, "ADC" + chave_consulta_ADC, context);
            log(16, "Arquivo gerado [ " + "ADC" + chave_consulta_ADC + " ]");
        } else if (CopiaSeguranca.equals("1")) {
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
            log(16, "Arquivo gerado [ " + chave_consulta + " ]");
        } else if (CopiaSeguranca.equals("2")) {
            Utils.gerarArquivoSAT(retornoSAT, "ADC" + chave_consulta_ADC, context);
            log(16, "Arquivo gerado [ " + "ADC" + chave_consulta_ADC + " ]");
        }

        return retornoSAT;
    }

    @Override
    public String enviaDados(String dados_venda, int tipoXml) {
        try {
            String dados_venda_Parse;
            String nSessao = "";
            String cod_ativacao;
            String chave_consulta;
            String CopiaSeguranca;

            int nCodRetorno = 0;

            verificarWs(context);
            
            if (tipoXml == 0) {
                dados_venda_Parse = dados_venda;
            } else {
                dados_venda_Parse = ParseNFCe_2_SAT.parseNFCe2Sat(dados_venda, context);
            }

            fnAuditar("XML de envio para o SAT [ " + dados_venda_Parse + " ]");

            cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            nSessao = String.valueOf(numeroSessao(context));

            // The reply is kept in the static Utils.pszRetornoSAT, so each sale overwrites it and
            // other code can read the last reply.
            Utils.pszRetornoSAT = EPSON.EnviarDadosVenda(nSessao, cod_ativacao, dados_venda_Parse);
            
            // EnvioWS.xml is deleted right after the device call, before the reply is checked, so
            // this happens on failures too.
            Utils.apagarArquivo("EnvioWS.xml", context);
            
            String msgErro;
            int nSessao_ret;
            // Both warning fields are set before the 6000 check, so getCodAvisoErro and
            // getMsgAvisoErro still describe a rejected sale after the exception.
            nSessao_ret = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[0]);
            nCodRetorno = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[1]);
            msgErro = Utils.pszRetornoSAT.split("\\|")[3];
            codAvisoErro = String.valueOf(nCodRetorno);
            msgAvisoErro = msgErro;

            log(16, "Retorno do SAT [ " + nSessao_ret + " | " + nCodRetorno + " | " + msgErro + " ] ");
            if (nCodRetorno != 6000) {
                throw new TelleviaException(nCodRetorno, "Erro retornado pelo SAT: " + msgErro);
            }

            byte[] dadosVenda = Base64.decode(Utils.pszRetornoSAT.split("\\|")[6], Base64.DEFAULT);

            String retornoSAT = new String(dadosVenda);
            
            // enviarDadosEmissao gets the converted XML that was actually sent, not the caller's
            // original argument.
            enviarDadosEmissao(dados_venda_Parse, retornoSAT, context);
            
            // Done after enviarDadosEmissao, so that call gets the XML with "&amp;" intact while
            // the saved files get "&", e.g. "A &amp; B" becomes "A & B".
            if(retornoSAT.contains("&amp;")){
                retornoSAT = retornoSAT.replace("&amp;", "&");
            }

            // Field 8 replaces the stored key, which cancelaUltimaVenda later sends to the device.
            chave_consulta = Utils.pszRetornoSAT.split("\\|")[8];
            
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave_consulta, 2, context);

            chave_consulta = chave_consulta + ".xml";
    
            // Every "CFe" is removed and "AD" is added in front of the name. For example, key
            // "CFe123" gives "CFe123.xml" and "AD123.xml".
            String chave_consulta_AD = chave_consulta.replace("CFe", "");
            CopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            if (CopiaSeguranca.equals("0")) {
                Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
                log(16, "Arquivo gerado [ " + chave_consulta + " ]");
                Utils.gerarArquivoSAT(retornoSAT, "AD" + chave_consulta_AD, context); // Gerando tambem o arquivo AD
                log(16, "Arquivo gerado [ " + "AD" + chave_consulta_AD + " ]");
            } else if (CopiaSeguranca.equals("1")) {
                log(16, "Arquivo gerado [ " + chave_consulta + " ]");
                Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
            } else if (CopiaSeguranca.equals("2")) {
                Utils.gerarArquivoSAT(retornoSAT, "AD" + chave_consulta_AD, context); // Gerando apenas o arquivo AD na opcao 2
                log(16, "Arquivo gerado [ " + "AD" + chave_consulta_AD + " ]");
            }
            
            return retornoSAT;
            
        } catch (TelleviaException scex) {
            throw scex;
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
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
