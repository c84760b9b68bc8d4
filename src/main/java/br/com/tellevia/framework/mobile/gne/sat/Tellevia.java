/*
 * Adapts FiscalCommands to Interface_Sat. Sales and cancellations match the pipe-delimited reply
 * against two patterns. A reply that fails both, or whose session or code field is not numeric, is
 * treated as code -7. A "CLIENTE BLOQUEADO" message raises -8 before any code check. After a
 * success, field 6 is Base64-decoded and passed to enviarDadosEmissao, field 8 becomes the stored
 * consultation key, and CopiaSeguranca decides which files are written. The status queries accept
 * only 10000, read the message from field 2 and fill VersaoDadosEnt from field 19 while it is
 * unset.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import fiscal.FiscalCommands;

import android.util.Base64;

/**
 * Adapter over FiscalCommands. TELLEVIA is assigned only in abreComunicacao, so that call must come
 * before any SAT command.
 */
public class Tellevia extends Interface_Sat {
    /**
     * Null until abreComunicacao runs. In the status methods, calling a command before then is
     * caught and reported as -7. In enviaDados and cancelaUltimaVenda, the failed call leaves the
     * reply empty, and that also ends as -7.
     */
    private FiscalCommands TELLEVIA = null;
    private Context context;
    private String codAvisoErro;
    private String msgAvisoErro;

    public Tellevia(Context context) {
        this.context = context;
    }

    @Override
    public int ConsultarStatusOperacional() {
        String cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

        String RetornoSAT = null;
        try {
            RetornoSAT = TELLEVIA.queryOperationalStatus(numeroSessao(context), cod_ativacao);
        } catch (Exception e) {
            throw new TelleviaException(-7, "Erro encontrado: " + e);
        }
        fnAuditar("Retorno do SAT [ " + RetornoSAT + "]");
        int nCodRetorno = Integer.parseInt(RetornoSAT.split("\\|")[1]);
        // The status reply carries its message in field 2, while sale and cancellation replies
        // carry it in field 3.
        String msgErro = RetornoSAT.split("\\|")[2];

        if (nCodRetorno != 10000) {
            throw new TelleviaException(nCodRetorno, "Erro retornado pelo SAT: " + msgErro);
        }

        String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        // The value is replaced only while it is the placeholder "xx.xx" or Utils.fnTaVazio is
        // true for it. After that it is kept.
        if (VersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(VersaoDadosEnt)) {
            VersaoDadosEnt = RetornoSAT.split("\\|")[19];
            fnAuditar("VersaoDadosEnt [ " + VersaoDadosEnt + "]");
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", VersaoDadosEnt, 2, context); // Atualizando a nova versao de dados entrada retornada pela consulta de status operacional
        }

        return nCodRetorno;
    }

    @Override
    public boolean abreComunicacao(Context context) {
        try {
            // Concentrador "2" builds the channel with true; any other value builds it with false.
            // Any failure here surfaces as TelleviaException -7.
            if (Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, context).equals("2"))
                TELLEVIA = new FiscalCommands(true, context);
            else
                TELLEVIA = new FiscalCommands(false, context);
        } catch (Exception e) {
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }
        return true;
    }

    @Override
    public String cancelaUltimaVenda(String dados_venda) {
        String Cancelamento = "";
        String cod_ativacao, chave_consulta;

        verificarWs(context);
        fnAuditar("XML de envio para o SAT [ " + dados_venda + " ]");
        cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        chave_consulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

        try {
            // If this call throws, Cancelamento stays "" and matches neither pattern. That gives
            // code -7 with an empty message.
            Cancelamento = TELLEVIA.cancelLastSale(numeroSessao(context), cod_ativacao, chave_consulta, dados_venda);
        } catch (Exception e) {
        }

        String msgErro;
        int nSessao, nCodRetorno;
        // The first pattern needs a numeric session and code and at least six pipe-separated
        // fields, for example "12|7000||ok|a|b". The second allows empty numeric fields but needs
        // a non-empty field 3, and keeps that message under code -7. Anything else is used whole
        // as the message.
        if (Cancelamento.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) {
            msgErro = Cancelamento.split("\\|")[3];
            // The blocked-client check runs before the code is parsed, so a blocked message gives
            // -8 whatever code the reply carries.
            if (msgErro.contains("CLIENTE BLOQUEADO")) {
                throw new TelleviaException(-8, msgErro);
            }
            nSessao = Integer.parseInt(Cancelamento.split("\\|")[0]);
            nCodRetorno = Integer.parseInt(Cancelamento.split("\\|")[1]);
        } else if (Cancelamento.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) {
            msgErro = Cancelamento.split("\\|")[3];
            nCodRetorno = -7;
            nSessao = 0;
            if (msgErro.contains("CLIENTE BLOQUEADO")) {
                throw new TelleviaException(-8, msgErro);
            }
        } else {
            msgErro = Cancelamento;
            nCodRetorno = -7;
            nSessao = 0;
        }

        // The warning fields are set before the 7000 check, so they stay readable after the
        // exception.
        codAvisoErro = String.valueOf(nCodRetorno);
        msgAvisoErro = msgErro;

        fnAuditar("Retorno do SAT [ " + nSessao + " | " + nCodRetorno + " | " + msgErro + " ]");
        if (nCodRetorno != 7000) {
            throw new TelleviaException(nCodRetorno, "Erro retornado pelo SAT: " + msgErro);
        }

        byte[] dadosVenda = Base64.decode(Cancelamento.split("\\|")[6], Base64.DEFAULT);

        String retornoSAT = new String(dadosVenda);

        enviarDadosEmissao(dados_venda, retornoSAT, context);

        chave_consulta = Cancelamento.split("\\|")[8];

        Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave_consulta, 2, context);

        chave_consulta = chave_consulta + ".xml";

        // Replaces every "CFe" with "ADC". For example, "CFe123.xml" becomes "ADC123.xml".
        String chave_consulta_ADC = chave_consulta.replace("CFe", "ADC");
        // "0" writes both files, "1" writes only the CFe-named file and "2" writes only the ADC
        // file. Any other value writes nothing.
        String CopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
        if (CopiaSeguranca.equals("0")) {
            fnAuditar("CopiaSeguranca [ 0 ]");
            fnAuditar("Gerando arquivo CFe [ " + chave_consulta + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
            fnAuditar("Gerando arquivo ADC [ " + chave_consulta_ADC + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta_ADC, context);
        } else if (CopiaSeguranca.equals("1")) {
            fnAuditar("CopiaSeguranca [ 1 ]");
            fnAuditar("Gerando arquivo CFe [ " + chave_consulta + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
        } else if (CopiaSeguranca.equals("2")) {
            fnAuditar("CopiaSeguranca [ 2 ]");
            fnAuditar("Gerando arquivo ADC  [ " + chave_consulta_ADC + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta_ADC, context);
        }
        return retornoSAT;
    }

    @Override
    public String enviaDados(String dados_venda, int tipoXml) {
        verificarWs(context);
        String cod_ativacao, chave_consulta;
        String RetornoWS = "";
        String dados_venda_Parse = "";
        if (tipoXml == 0) {
            dados_venda_Parse = dados_venda;
        } else {
            dados_venda_Parse = ParseNFCe_2_SAT.parseNFCe2Sat(dados_venda, context);
        }

        fnAuditar("XML de envio para o SAT [ " + dados_venda_Parse + " ]");
        cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

        try {
            // An exception here is not rethrown. RetornoWS stays "" and, further down, becomes
            // code -7 with an empty message.
            RetornoWS = TELLEVIA.sendSaleData(numeroSessao(context), cod_ativacao, dados_venda_Parse);
        } catch (Exception ex) {
        }

        // Deleted before the reply is examined, so this happens whether or not the sale succeeded.
        Utils.apagarArquivo("EnvioWS.xml", context);

        // Checks the whole reply, not one field, and runs before any pattern match. A blocked
        // reply gets this fixed -8 message even when it is malformed.
        if (RetornoWS.contains("CLIENTE BLOQUEADO")) {
            throw new TelleviaException(-8, "CLIENTE BLOQUEADO PELO SERVIDOR REMOTAMENTE");
        }

        String msgErro;
        int nSessao_ret, nCodRetorno;
        if (RetornoWS.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) {
            msgErro = RetornoWS.split("\\|")[3];
            if (msgErro.contains("CLIENTE BLOQUEADO")) {
                throw new TelleviaException(-8, msgErro);
            }
            nSessao_ret = Integer.parseInt(RetornoWS.split("\\|")[0]);
            nCodRetorno = Integer.parseInt(RetornoWS.split("\\|")[1]);
        } else if (RetornoWS.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) {
            msgErro = RetornoWS.split("\\|")[3];
            nCodRetorno = -7;
            nSessao_ret = 0;
            if (msgErro.contains("CLIENTE BLOQUEADO")) {
                throw new TelleviaException(-8, msgErro);
            }
        } else {
            msgErro = RetornoWS;
            nCodRetorno = -7;
            nSessao_ret = 0;
        }

        codAvisoErro = String.valueOf(nCodRetorno);
        msgAvisoErro = msgErro;

        fnAuditar("Retorno do SAT [ " + nSessao_ret + " | " + nCodRetorno + " | " + msgErro + " ]");
        // 6000 is the only accepted sale code. Any other code, including -7 from an unparsed
        // reply, throws before any decoding or file writing.
        if (nCodRetorno != 6000) {
            throw new TelleviaException(nCodRetorno, "Erro retornado pelo SAT: " + msgErro);
        }

        byte[] dadosVenda = Base64.decode(RetornoWS.split("\\|")[6], Base64.DEFAULT);
        String retornoSAT = new String(dadosVenda);

        // enviarDadosEmissao gets the XML that was actually sent, after any NFC-e conversion,
        // together with the decoded reply.
        enviarDadosEmissao(dados_venda_Parse, retornoSAT, context);

        chave_consulta = RetornoWS.split("\\|")[8];

        Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave_consulta, 2, context);

        chave_consulta = chave_consulta + ".xml";

        // Replaces every "CFe" with "AD". For example, "CFe123.xml" becomes "AD123.xml".
        String chave_consulta_AD = chave_consulta.replace("CFe", "AD");
        String CopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
        if (CopiaSeguranca.equals("0")) {
            fnAuditar("CopiaSeguranca [ 0 ]");
            fnAuditar("Gerando arquivo CFe [ " + chave_consulta + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
            fnAuditar("Gerando arquivo AD [ " + chave_consulta_AD + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta_AD, context);
        } else if (CopiaSeguranca.equals("1")) {
            fnAuditar("CopiaSeguranca [ 1 ]");
            fnAuditar("Gerando arquivo CFe [ " + chave_consulta + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta, context);
        } else if (CopiaSeguranca.equals("2")) {
            fnAuditar("CopiaSeguranca [ 2 ]");
            fnAuditar("Gerando arquivo AD [ " + chave_consulta_AD + " ]");
            Utils.gerarArquivoSAT(retornoSAT, chave_consulta_AD, context);
        }
        return retornoSAT;
    }

    @Override
    public String getCodAvisoErro() {
        return codAvisoErro;
    }

    @Override
    public String getMsgAvisoErro() {
        return msgAvisoErro;
    }

    @Override
    public String ConsultarStatusOperacionalStr() {
        String cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

        String RetornoSAT = null;
        try {
            RetornoSAT = TELLEVIA.queryOperationalStatus(numeroSessao(context), cod_ativacao);
        } catch (Exception e) {
            throw new TelleviaException(-7, "Erro encontrado: " + e);
        }
        fnAuditar("Retorno do SAT [ " + RetornoSAT + "]");
        int nCodRetorno = Integer.parseInt(RetornoSAT.split("\\|")[1]);
        String msgErro = RetornoSAT.split("\\|")[2];

        if (nCodRetorno != 10000) {
            throw new TelleviaException(nCodRetorno, "Erro retornado pelo SAT: " + msgErro);
        }

        String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        if (VersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(VersaoDadosEnt)) {
            VersaoDadosEnt = RetornoSAT.split("\\|")[19];
            fnAuditar("VersaoDadosEnt [ " + VersaoDadosEnt + "]");
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", VersaoDadosEnt, 2, context); // Atualizando a nova versao de dados entrada retornada pela consulta de status operacional
        }

        return RetornoSAT;
    }
}
