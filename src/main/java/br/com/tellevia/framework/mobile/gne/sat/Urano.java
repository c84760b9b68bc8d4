package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import android.util.Base64;

import sat.SatNetworkTransport;
import sat.SatUsbTransport;
import sat.SatCommandSender;

public class Urano extends Interface_Sat {
//********************** CONTS | VARS ********************************************

    //MANIPULADOR COMUNICACAO SAT
    private SatCommandSender URANO = null;
    //ESTADO CONEXAO SAT
    private boolean status = false;
    //CONTEXTO APLICAÇÃO EM USO
    private Context context;
    //ULTIMO RETORNO CRITICO
    private String codAvisoErro;
    private String msgAvisoErro;
//********************** CONSTRUTOR **********************************************

    public Urano(Context ctx){
        // URANO stays null until abreComunicacao runs, so every command method depends on it being
        // called first.
        context = ctx;
    }

//********************* METODOS DA CLASSE (FUNCOES SAT OPERACIONAL) **************

    /*
    Consultar o status operacional do equipamento;
    */
    @Override
    public int ConsultarStatusOperacional() {

        log(1,"ConsultarStatusOperacional()");

        // Command "7|session|activation code". Field 1 of the reply is the return code, and 10000
        // is the only success.
        String returnSAT = URANO.sendCommand("7|" + numeroSessao(context) + "|" + Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));
        log(16, "Retorno do SAT [ " + returnSAT + " ]");
        int retorno = Integer.parseInt(returnSAT.split("\\|")[1]);

        if(retorno != 10000){
            throw new TelleviaSatException(retorno, "Falha na consulta do status operacional");
        }else{
            String VerSat = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
            // Field 19 is copied into VersaoDadosEnt only when the stored value is empty or the
            // placeholder "xx.xx". A configured version is never overwritten.
            if(VerSat.trim().equals("xx.xx") || Utils.fnTaVazio(VerSat)){
                //PEGANDO VERSAO DOS DADOS DO SAT JA ASSOCIANDOA AO APLICATIVO
                Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt",returnSAT.split("\\|")[19],2,context);
            }
        }

        log(16, "ConsultarStatusOperacional(" + retorno + ")");

        return retorno;
    }
//--------------------------------------------------------------------------------------------------

    /*
    Consultar o status operacional do equipamento, devolvendo o retorno completo do SAT
    */
    @Override
    public String ConsultarStatusOperacionalStr() {

        // Same query as ConsultarStatusOperacional, but it returns the whole raw reply instead of
        // the code.
        log(1,"ConsultarStatusOperacional()");

        String returnSAT = URANO.sendCommand("7|" + numeroSessao(context) + "|" + Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));
        log(16, "Retorno do SAT [ " + returnSAT + " ]");
        int retorno = Integer.parseInt(returnSAT.split("\\|")[1]);

        if(retorno != 10000){
            throw new TelleviaSatException(retorno, "Falha na consulta do status operacional");
        }else{
            String VerSat = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
            if(VerSat.trim().equals("xx.xx") || Utils.fnTaVazio(VerSat)){
                //PEGANDO VERSAO DOS DADOS DO SAT JA ASSOCIANDOA AO APLICATIVO
                Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt",returnSAT.split("\\|")[19],2,context);
            }
        }

        log(16, "ConsultarStatusOperacional(" + retorno + ")");

        return returnSAT;
    }
//--------------------------------------------------------------------------------------------------

//********************* METODOS DA CLASSE (FUNCOES SAT ESPECIFICAS) **************

    /*
    Iniciar comunicação física
    */
    @Override
    public boolean abreComunicacao(Context ctx) {

        log(1, "abreComunicacao()");

        try {
            //INICIAR COMUNICAO SE NAO ESTIVER INICIADA
            if(!status) {
                //ORIGEM DA COMUNICAÇÃO (CONCENTRADOR OU NÃO)
                String cmd = Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, context);
                // "0" selects the direct USB transport. Any other value selects the network
                // transport.
                if(cmd.equals("0")){
                    URANO = new SatCommandSender(new SatUsbTransport(ctx));
                    log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
                }else{
                    URANO = new SatCommandSender(new SatNetworkTransport());
                    log(1, "abreComunicacao(CANAL GERADO, CONCENTRADOR USB SAT)");
                }
            }
        } catch (Exception ex) {
            log(16, "abreComunicacao(-7)");
            throw new TelleviaException(-7,"Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        log(16, "abreComunicacao(1)");

        // Returns false even on success. Failure is signalled only by the TelleviaException with
        // code -7.
        return false;
    }
//--------------------------------------------------------------------------------------------------

    /*
    Cancelar o último cupom fiscal
    */
    @Override
    public String  cancelaUltimaVenda(String doc) {

        //VERIFICA AS LIGAÇÕES COM A WS
        verificarWs(context);

        log(16, "XML de envio para o SAT [ " + doc + " ] ");

        //CURINGAS DA FUNCAO
        String cCfeCanc;
        String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        String chaveAcess  = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
        String returnSAT = null;

        try{
            //ENVIANDO COMANDO
            returnSAT = URANO.cancelLastSale(numeroSessao(context), codAtivacao, chaveAcess, doc);
        }catch (Exception Error){
            throw new TelleviaException(-7,"Erro encontrado: Nao foi possivel comunicar com o SAT: " + Error.getMessage());
        }

        // Reply fields are split on '|': 0 session number, 1 return code, 3 message, 6 Base64 XML,
        // 8 chave de consulta.
        int numSessao = Integer.parseInt(returnSAT.split("\\|")[0]);
        int retEnvio  = Integer.parseInt(returnSAT.split("\\|")[1]);
        String erro   = returnSAT.split("\\|")[3];

        //GUARDANDO O ULTIMO RETORNO DO SAT
        codAvisoErro = String.valueOf(retEnvio);
        msgAvisoErro = erro;

        log(16, "Retorno do SAT [ " + numSessao + " | " + retEnvio + " | " + erro + " ] ");

        // 7000 is the only code treated as a successful cancellation. Any other code throws with
        // the SAT message.
        if(retEnvio == 7000) {
            // new String(byte[]) decodes with the platform default charset.
            byte[] e = Base64.decode(returnSAT.split("\\|")[6], Base64.DEFAULT);
            cCfeCanc = new String(e);

             //METODO DE ENVIO DE DADOS PARA IMPRESAO E EMISSAO DE CUPOM (SAT CANCELAMENTO)
            enviarDadosEmissao(doc,cCfeCanc,context);

            //APLICANDO MASCARA AO NOME DO ARQUIVO
            String regChaveConsulta = returnSAT.split("\\|")[8];

            //ARMAZENANDO A CHAVE DE CONSULTA DO CANCELAMENTO
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta",regChaveConsulta,2,context);

            //APLICANDO MASCARA
            regChaveConsulta = regChaveConsulta + ".xml";

            //LOCALIZAR ATRIBUTO DE MODO DE SALVAMENTO DE ARQUIVO
            String IniKeySave = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

            //SALVAR CFE E ADC
            if(IniKeySave.equals("0")) {

                Utils.gerarArquivoSAT(cCfeCanc, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");

                //SUBSTITUINDO CUPOM FISCAL PARA ADC ENSEGUIDA.
                regChaveConsulta = "ADC"+regChaveConsulta.replace("CFe","");

                Utils.gerarArquivoSAT(cCfeCanc, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");

            //SALVAR SOMENTE ARQUIVO CFE
            }else if(IniKeySave.equals("1")){

                Utils.gerarArquivoSAT(cCfeCanc, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");

            //SALVAR ARQUIVO SOMENTE ADC
            }else if(IniKeySave.equals("2")){

                //SUBSTITUINDO CUPOM FISCAL PARA (ADC)
                regChaveConsulta = "ADC"+regChaveConsulta.replace("CFe","");

                Utils.gerarArquivoSAT(cCfeCanc, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");
            }
        }else{
            //DISPARANDO O ERRO -> INFORMANDO QUAL FOI O RETORNO DO SAT.
            throw new TelleviaException(retEnvio,"Erro retornado pelo SAT: " + erro);
        }

        return cCfeCanc;
    }
//--------------------------------------------------------------------------------------------------

    /*
    Enviar dados de venda para o equipamento
    */
    @Override
    public String enviaDados(String doc,int tipoXml) {

        //VERIFICA AS LIGAÇÕES COM A WS
        verificarWs(context);

        //CONVERTER XML COM DADOS NFCE EM DADOS SAT
        if(tipoXml != 0) {
            // Any tipoXml other than 0 means doc is NFC-e XML and is converted first. With 0, doc is
            // sent unchanged.
            doc = ParseNFCe_2_SAT.parseNFCe2Sat(doc, context);
        }

        //AUDITANDO ARQUIVO
        fnAuditar("XML de envio para o SAT [ " + doc + " ]");

        String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao",2,context);
        String xmlret    = null;
        String returnSAT = null;

        try{
            //ENVIANDO COMANDO
            returnSAT = URANO.sendSaleData(numeroSessao(context), codAtivacao, doc);
        }catch (Exception Error){
            throw new TelleviaException(-7,"Erro encontrado: Nao foi possivel comunicar com o SAT: " + Error.getMessage());
        }

        //LIMPAR REGISTROS SALVOS DE ENVIO NO REG DE WEB SERVICES
        Utils.apagarArquivo("EnvioWS.xml", context);

        //CARREGANDO EM VARIAVEIS
        int numSessaoWS = Integer.parseInt(returnSAT.split("\\|")[0]);
        int EEEEE = Integer.parseInt(returnSAT.split("\\|")[1]);
        String mensagem = returnSAT.split("\\|")[3];

        //GUARDANDO O ULTIMO RETORNO DO SAT
        codAvisoErro = String.valueOf(EEEEE);
        msgAvisoErro = mensagem;

        log(16, "Retorno do SAT [ " + numSessaoWS + " | " + EEEEE + " | " + mensagem + " ] ");

        //VALIDANDO O CODIGO DE RESPOSTA DEVOLVIDO PELO UTILITARIO
        if(EEEEE == 6000){
            //APLICANDO DECODE DO BASE64 AO RETORNO EMITIDO
            byte[] e = Base64.decode(returnSAT.split("\\|")[6], Base64.DEFAULT);

            //XML DECODIFICADO
            xmlret = new String(e);

             //METODO DE ENVIO DE DADOS PARA IMPRESAO E EMISSAO DE CUPOM
            enviarDadosEmissao(doc,xmlret,context);

            //FILTRO PARA XML COMANDA
            if(xmlret.contains("&amp;")){
                // Runs after enviarDadosEmissao, which gets the escaped XML. The saved files and
                // the return value get the unescaped text.
                xmlret = xmlret.replace("&amp;","&");
            }

            //APLICANDO MASCARA
            String regChaveConsulta = returnSAT.split("\\|")[8];

            //ARMAZENANDO A CHAVE DE CONSULTA (USADA NO CANCELAMENTO)
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta",regChaveConsulta,2,context);

            //INSERINDO EXTENSAO NO NOME DO ARQUIVO
            regChaveConsulta = regChaveConsulta + ".xml";

            //LOCALIZAR ATRIBUTO DE MODO DE SALVAMENTO DE ARQUIVO
            String IniKeySave = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca",2,context);
            // CopiaSeguranca: "0" saves the CFe file and the AD copy, "1" only the CFe file, "2"
            // only the AD copy. Any other value saves nothing but still returns the XML.
            if(IniKeySave.equals("0")) {//SALVAR CFE E ADC

                Utils.gerarArquivoSAT(xmlret, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");

                //INSERINDO O PREFIXO AD NO NOME DO ARQUIVO DA COPIA DE SEGURANÇA
                regChaveConsulta = "AD"+regChaveConsulta.replace("CFe","");

                Utils.gerarArquivoSAT(xmlret, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");

            }else if(IniKeySave.equals("1")){//SALVAR SOMENTE .XML (CFe)

                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");
                Utils.gerarArquivoSAT(xmlret, regChaveConsulta, context);

                // Returns the same value as the end of the method.
                return xmlret;
            }else if(IniKeySave.equals("2")){//SALVAR SOMENTE .XML (ADC)

                //INSERINDO O PREFIXO AD NO NOME DO ARQUIVO DA COPIA DE SEGURANÇA
                regChaveConsulta = "AD"+regChaveConsulta.replace("CFe","");

                Utils.gerarArquivoSAT(xmlret, regChaveConsulta, context);
                log(16, "Arquivo gerado [ " + regChaveConsulta + " ]");
            }
        }else {
            throw new TelleviaException(EEEEE,"Erro retornado pelo SAT: " + mensagem);
        }

        return xmlret;
    }
//--------------------------------------------------------------------------------------------------

    @Override
    public String getCodAvisoErro(){
        //CODIGO DO ULTIMO RETORNO DO SAT
        return codAvisoErro;
    }
//-------------------------------------------------------------------------------------------------

    @Override
    public String getMsgAvisoErro(){
        //MENSAGEM DE RETORNO DE VALIDACAO
        return msgAvisoErro;
    }
//-------------------------------------------------------------------------------------------------

}
