/*
 * Adapts a DimepSatChannel, passed in through the constructor, to Interface_Sat. Each SAT command
 * reads the activation code from CONFIGURACAO\codigoDeAtivacao and takes a session number from
 * numeroSessao, then hands both to the channel. The channel's answer comes back unparsed, so
 * codAvisoErro and msgAvisoErro are never assigned here and both getters return null. A
 * TelleviaException is rethrown as it is, and any other exception is wrapped in a
 * RuntimeException.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import dimep.DimepSatChannel;

public class Dimep extends Interface_Sat {
    private Context context;
    private DimepSatChannel dimep;
    private String codAvisoErro;
    private String msgAvisoErro;

    private boolean status = false;

    public Dimep(Context context, DimepSatChannel dimep) {
        this.context = context;
        this.dimep = dimep;
    }

    /**
     * Opens no connection, because the channel already exists when the constructor runs. It only
     * logs and returns true.
     */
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
    public String ConsultarStatusOperacionalStr() {
        try {
            int codRetorno;
            String cod_ativacao;     
            String nSessao = "";
            String RetornoWS = "";
            
            log(1, "ConsultarStatusOperacional()");
            
            nSessao = String.valueOf(numeroSessao(context));
            cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

            // DimepSatChannel takes the activation code before the session number, the reverse of
            // the Tellevia and EPSON calls.
            codRetorno = dimep.ConsultarStatusOperacional(cod_ativacao, nSessao);
            
            return RetornoWS;
        } catch (TelleviaException scex){
            throw scex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public int ConsultarStatusOperacional() {
        try {
            int codRetorno;
            String cod_ativacao;     
            String nSessao = "";
            
            log(1, "ConsultarStatusOperacional()");
            
            nSessao = String.valueOf(numeroSessao(context));
            cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

            codRetorno = dimep.ConsultarStatusOperacional(cod_ativacao, nSessao);
            
            return codRetorno;
        } catch (TelleviaException scex){
            throw scex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String cancelaUltimaVenda(String dados_venda) {
        String RetornoWS = "";
        String chave_consulta = "";
        String nSessao = "";
        String cod_ativacao;
        verificarWs(context);
        log(16, "XML de envio para o SAT [ " + dados_venda + " ] ");
        cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        // Reads the key of the last sale. In the shown code, only the Tellevia and EPSON adapters
        // write this key after a successful sale or cancellation; this adapter never updates it.
        chave_consulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
        
        try {
            nSessao = String.valueOf(numeroSessao(context));
            // DimepSatChannel takes the key, the XML, the activation code and then the session, in
            // that order. The channel's string is returned without any check of its return code
            // and without writing files.
            RetornoWS = dimep.CancelarUltimaVenda(chave_consulta, dados_venda, cod_ativacao, nSessao);
        } catch (TelleviaException scex){
            throw scex;
        } catch (Exception ex) {        
            throw new RuntimeException(ex);
        }
        
        return RetornoWS;
    }

    @Override
    public String enviaDados(String dados_venda, int tipoXml) {
        try {
            
            String RetornoWS = "";
            String dados_venda_Parse;
            String nSessao = "";
            String cod_ativacao;

            verificarWs(context);

            // A tipoXml of 0 sends the caller's XML unchanged. Any other value first converts it
            // with ParseNFCe_2_SAT.parseNFCe2Sat.
            if (tipoXml == 0) {
                dados_venda_Parse = dados_venda;
            } else {
                dados_venda_Parse = ParseNFCe_2_SAT.parseNFCe2Sat(dados_venda, context);
            }

            fnAuditar("XML de envio para o SAT [ " + dados_venda_Parse + " ]");

            cod_ativacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            nSessao = String.valueOf(numeroSessao(context));        
            // The raw channel response is returned. No return-code check, key update or file
            // generation happens here, unlike the Tellevia and EPSON adapters.
            RetornoWS = dimep.EnviarDadosVenda(dados_venda_Parse, cod_ativacao, nSessao); 
            
            return RetornoWS;
        } catch (TelleviaException scex){
            throw scex;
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
