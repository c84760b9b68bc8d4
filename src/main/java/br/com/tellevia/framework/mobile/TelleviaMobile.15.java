package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;

import com.google.zxing.WriterException;
import com.gardera.gertec.sat.satger.SatGerLib;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener{
    private Map<String, String> mpConstFramework;
    private AComunicacao comm;
    private String nomeFachada;
    private int dispatchEnvio = 20000;
    //----------- Variaveis de Contingencia Off-Line NFC-e
    private StringBuilder tipoAmbiente_Nfce;
    //----------- Variaveis de Envio de NFS-e
    private StringBuilder empPK_Nfse,empCO_Nfse, empCK_Nfse;
    private LogMemoria logMemoria;
    public static int numInstances = 1;
    private Context context;
    private boolean iniciadoNFCe = false;
    private boolean iniciadoNFSe = false;
    private boolean iniciadoSAT = false;
    private static  boolean isSatNativo = false;
    private NFCe nf;
    private NFSe ns;
    private Sat sat;
    private SatCallback satCallback = null;
    private SatGerLib objSatGetecEpson;
    public static SatNativo satNativo;

    public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszAssDigResumo,
            char[] pszProtocolo, char[] pszModo, char[] pszAmbiente,
            char[] pszTipoPapel, char[] pszXMLInutilizado) {
        
        log(1, "tEnvioUnitContingenciaOffLine_NFCe( , , , , , , )");
        
        int retorno = -1;
        int retornoUnit;
        try {
            String[] retornoPessoaEnt = new String[1];

            if( !iniciadoNFCe)
                construtorNFCe();

            nf.bEnvioContingenciaOffline = true;

            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            String[] arValoresCTG = nf.procuraDescripto(".ctg");
            // The parameter file shares the .ctg name with the extension changed to .ctgParam and
            // is decrypted with EMIT\CNPJ. If the file is missing, the query goes out with an
            // empty string.
            byte[] infoFile = Utils.lerArquivoBytes(
                                    arValoresCTG[1].replace(".ctg", ".ctgParam"
                                    ), this.context);
            String consultaFile = "";

            if( infoFile != null) {
                consultaFile = NFCe.fnDescriptografarContOff(infoFile, Utils.pesquisarValor("EMIT\\CNPJ", 1, this.context));
                consultaFile = consultaFile.trim();
            }

            String[] retornoWS = envioWSDadosXMLAuxiliar( arValoresCTG[0].trim(),
                                                    consultaFile,
                                                    retornoPessoaEnt,
                                                    true, false );
            // tipoAmbiente_Nfce must hold an integer; otherwise a NumberFormatException escapes,
            // since only TelleviaException is caught here.
            int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());
            String respostaWS = retornoWS[0];

            if(respostaWS!= null) {
                retornoUnit = nf.fnSepararInfoContingenciaUnit(respostaWS,
                        pszAssDigResumo, pszProtocolo, pszModo, pszAmbiente, pszTipoPapel, pszXMLInutilizado);

                if(retornoUnit == 1) {
                    retornoUnit = nf.fnVerificarRetornoContingencia(arValoresCTG[0], retornoWS[0], arValoresCTG[1], amb);
                }

                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;

            } else {
                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;
                throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
            }
        } catch(TelleviaException e) {

            if(e.getCode() != 0){
                // On any nonzero error the output buffers are still filled from the local .ctg
                // file, and pszXMLInutilizado receives its name without extension ("abc.ctg" gives
                // "abc").
                String[] arValoresCTG = nf.procuraDescripto(".ctg");
                nf.fnSepararInfoContingenciaUnit(arValoresCTG[0],
                        pszAssDigResumo, pszProtocolo, pszModo, pszAmbiente, pszTipoPapel, pszXMLInutilizado);
                Utils.fnStringToChar(arValoresCTG[1].split("\\.")[0], pszXMLInutilizado);
            }

            // Code -52 is reported as -1, both as the return value and in the rethrown exception;
            // every other code passes through unchanged.
            retorno = (e.getCode() == -52)? retorno: e.getCode();

            if( mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, new StringBuilder().append("tEnvioUnitContingenciaOffLine_NFCe(").append(retorno).append(")").toString());
                return retorno;
            }else {
                log(16, new StringBuilder().append("tEnvioUnitContingenciaOffLine_NFCe(").append(e.getMessage()).append(")").toString());
                if( e.getCode() == -52 )
                    throw new TelleviaException(retorno, e.getMessage());
                else
                    throw e;
            }
        }

        log(16, new StringBuilder().append("tEnvioUnitContingenciaOffLine_NFCe(")
                .append(retornoUnit).append(", ")
                .append(Utils.fnCharToString(pszAssDigResumo)).append(", ")
                .append(Utils.fnCharToString(pszProtocolo)).append(", ")
                .append(Utils.fnCharToString(pszModo)).append(", ")
                .append(Utils.fnCharToString(pszAmbiente)).append(", ")
                .append(Utils.fnCharToString(pszTipoPapel)).append(", ")
                .append(Utils.fnCharToString(pszXMLInutilizado))
                .append(")").toString());
        
        return retornoUnit;
    }

    public int tcfEncerrar_NFSe(String pszModo) {

        log(1, "tcfEncerrar_NFSe(" + pszModo + ")");

        int retorno = 1;
        String xmlCompleto = null, rpsNumero = "", rpsSerie = "", strResposta = "", xmlConsulta = "";
        String statusCod = null;
        boolean status = false;

        try {

            if(!iniciadoNFSe) {
                construtorNFSe();
            }
            ns.GerarXmlAuxiliar();

            String[] tamResposta = new String[1];
            ns.encerrarNFSePersistencia(pszModo);
            // The XML declaration and every CRLF are removed, so the document is sent as a single
            // line.
            xmlCompleto = ns.gerarXmlEnvio().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

            if( Utils.pesquisarValor("NFSe\\HistoricoXML", 0, this.context).equals("1") ) {
                log(16, "HistoricoXML [ 1 ]");

                String pszTagCXMLCanc = Utils.fnRetornarValorTagXML(xmlCompleto, "CNPJ_prest");
                String modUtil = Utils.fnRetornarValorTagXML(xmlCompleto, "RPSNumero");
                String modOffLine = Utils.fnRetornarValorTagXML(xmlCompleto, "RPSSerie");
                // The history file is named CNPJ_prest_RPSNumero_RPSSerie.xml.
                String sNomeArqXMLCFe = pszTagCXMLCanc + '_' + modUtil + '_'  + modOffLine ;
                log(16, "Nome do arquivo gravado [ " + sNomeArqXMLCFe + ".xml ]");
                Utils.fnGravarLocalArquivo(xmlCompleto, sNomeArqXMLCFe, ".xml", "", 0, this.context);
            }

            // Runs before the empPK_Nfse, empCO_Nfse and empCK_Nfse values are read on the next
            // call.
            memorizarInformacoesEnvioNfse();

            retorno = wsEnviarCupomNFSe(xmlCompleto, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), tamResposta, "", true, false);
            String mensagem[] = {""};
            if (ns.fnVerificarRetornoWebServiceNFSe(tamResposta[0], mensagem) == 1) {
                rpsNumero = Utils.pesquisarValor("NFSe\\rpsNumero", 0, this.context);
                rpsSerie = Utils.pesquisarValor("NFSe\\rpsSerie", 0, this.context);

                xmlConsulta = ns.consultaNFSe("NUM",
                        rpsNumero, rpsNumero, rpsSerie, "");
                xmlConsulta = xmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
                xmlConsulta = xmlConsulta.replace("\r\n", "");

                int timeOut = Integer.valueOf(Utils.pesquisarValor("NFSe\\TimeoutRet", 0, context));

                // Each attempt waits 3 s only when a response arrived, so attempts that get no
                // response run back to back. If TimeoutRet is 0, no query is made and the call
                // ends with -1.
                for(int i = 0; i < timeOut; i++){

                    strResposta = fnConsultaNFSe(xmlConsulta, "<ParametrosConsulta><Situacao>S</Situacao>"
                            + "<XMLCompleto>N</XMLCompleto>"
                            + "<XMLLink>S</XMLLink>"
                            + "<PDFBase64>N</PDFBase64>"
                            + "<PDFLink>N</PDFLink>"
                            + "<Eventos>S</Eventos>"
                            + "</ParametrosConsulta>"
                    );

                    if(strResposta != null){
                        statusCod = Utils.fnRetornarValorTagXML(strResposta, "DocSitCodigo");

                        if(statusCod.trim().equals("100")){
                            status = true;
                            break;
                        }

                        try{
                            Thread.sleep(3000);
                        }catch(InterruptedException ie){}
                    }
                }

                if((statusCod != null && statusCod.trim().equals("100")) || status){

                    // The RPS number advances only after status 100 is confirmed, for example "41"
                    // becomes "42". A rejected or unconfirmed note keeps its number for the next
                    // attempt.
                    rpsNumero = String.valueOf(Integer.valueOf(rpsNumero) + 1);
                    Utils.RegAlterarValor("NFSe\\rpsNumero", rpsNumero, 0, context);
                    log(16, "rpsNumero [ " + rpsNumero + " ]");

                    retorno = GerarArquivoFormatadoNF_NFSe();

                }else{

                    throw new TelleviaException(-1, "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
                }

            } else {
                Utils.erro = -1;
                log(16, "Erro ao enviar nota ao WebService [ " + mensagem[0] + " ]");
                throw new TelleviaException(mensagem[0]);
            }

        } catch(TelleviaException e) {

            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, new StringBuilder().append("tcfEncerrar_NFSe(").append(e.getMessage()).append(")").toString());
                throw e;
            }
            else
            {
            	log(16, new StringBuilder().append("tcfEncerrar_NFSe(").append(e.getCode()).append(")").toString());
                return e.getCode();
            }
        }

        log(16, "tcfEncerrar_NFSe("+retorno+")");
        return retorno;
    }

    private int enviarComando(byte[] pszComando) {

        // The byte array is logged by identity, not by its contents.
        log(1, "enviarComando(" + pszComando.toString() + ")");

        boolean ret;
        try{
            if (!comm.isConnected())
                comm.iniciar();
            // produto is reset to 0 before every write, and the write is wrapped by preDispatch
            // and posDispatch with dispatchEnvio (20000).
            comm.produto = 0;
            preDispatch(dispatchEnvio);
            ret = comm.escreverDados(pszComando);
            posDispatch(dispatchEnvio);

            if( !ret)
                throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");

        }catch(TelleviaException e){
            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, new StringBuilder().append("enviarComando(").append(e.getMessage()).append(")").toString());
                throw e;
            }
            else{
                log(16, "enviarComando(-1)");
                return -1;
            }
        }
        
        log(16, "enviarComando(" + (ret ? 0: -1)+")");
        // Returns 0 on success and -1 on failure. A failed write with TRATAEXCECAO "FALSE" also
        // returns -1, through the catch block.
        return (ret ? 0: -1);
    }

    public int RegAlterarValor_NFCe(String pszChave, String pszValor, boolean bSalvarChaveDados) {

        log(1, new StringBuilder().append("RegAlterarValor_NFCe(").append(pszChave).append(", ").append(pszValor).append(", ").append(bSalvarChaveDados).append(")").toString());

        int retorno = 0;
        try {
            // The auxiliary XML is generated only on the first NFC-e call; later calls change the
            // value directly.
            if( !iniciadoNFCe){
                construtorNFCe();
                nf.GerarXmlAuxiliar();
            }
            retorno = Utils.RegAlterarValor(pszChave, pszValor, 1, bSalvarChaveDados, context);

            log(16, "RegAlterarValor_NFCe(" + retorno + ", Tag: " + pszChave + " | Valor: " + pszValor + " | Persistencia: " + bSalvarChaveDados +")");

        } catch (TelleviaException e) {
            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, new StringBuilder().append("RegAlterarValor_NFCe(").append(e.getMessage()).append(")").toString());
                throw e;
            }
            else
            {
                log(16, new StringBuilder().append("RegAlterarValor_NFCe(").append(e.getCode()).append(")").toString());
                retorno = e.getCode();
            }
        }
        return retorno;
    }
    
    /**
     * A simple constructor
     * 
     * @param consttr
     */
    public TelleviaMobile(Context contxt, String fachada, String consttr) {
        // Recebe como parametro a configuracao do hardware a ser utilizado na comunicacao.
        // Exemplo(String com a configuracao do hardware): @BLUETOOTH(NAME=10.1.1.121)

        setContex(contxt);

        //Instancia objeto para retornar as mensagens log
        logMemoria = new LogMemoria();

        mpConstFramework = new HashMap<String, String>();// Estrutura para definir as constantes a ser utilizadas do framework.
        mpConstFramework.put("FECHARCOMUNICACAO", "FALSE");
        mpConstFramework.put("LOGMEMORIA", "0");
        mpConstFramework.put("TRATAEXCECAO", "FALSE");
        mpConstFramework.put("APLICACONFIGURACAO", "TRUE");
        mpConstFramework.put("CHAVEWSNFCE", "");
        mpConstFramework.put("TIMEOUTWS", "10000");
        mpConstFramework.put("SATNATIVO", "FALSE");

        String config = "";
        nomeFachada = fachada;
        if( fachada.equals("FRAMEWORK") )
            nomeFachada += "_" + numInstances;

        // Verifica se o parametro é valido (inicia com o "@")
        if (!consttr.startsWith("@")) {
            throw new TelleviaComunicacaoException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
        }

        int iDispositivo = consttr.indexOf("@DISPOSITIVO");
        if( iDispositivo != -1 ){
            config = consttr.substring(iDispositivo);

            if((config.indexOf("(") == -1) || (config.indexOf(")") == -1)) {
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @DISPOSITIVO");
            }

            // The @DISPOSITIVO block runs up to the first ')' after its marker.
            definirValorDispositivo(config.substring(0, config.indexOf(")") + 1));
        }

        log(1, "Faz nova fachada [ Instancia = " + numInstances +" ]");

        int iFramework = consttr.indexOf("@FRAMEWORK");
        if(iFramework != -1){
            config = consttr.substring(iFramework);

            if((config.indexOf("(") == -1) || (config.indexOf(")") == -1)) {
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
            }

            definirValorFramework(config.substring(0, config.indexOf(")") + 1));
        }

        log(1, "Faz nova fachada [ Instancia = " + numInstances +" ]");

        config = "";
        // The communication block is read only when @FRAMEWORK is present and @DISPOSITIVO is not;
        // in every other case config stays empty and the default communication is used. With
        // @FRAMEWORK first, the block is whatever follows the first ')', so
        // "@FRAMEWORK(LOGMEMORIA=0)@USB()" yields "@USB()".
        if((iFramework != -1) && (iDispositivo == -1)) {
            if(iFramework == 0)
                config = consttr.substring(consttr.indexOf(")") + 1);
            else
                config = consttr.substring(0, consttr.indexOf("@FRAMEWORK"));
        }

        int iComm = config.indexOf("@");
        if (iComm == -1){
            comm = AComunicacao.COMUNICACAO_PADRAO;
        }
        else
        {
            if((config.indexOf("(") == -1) || (config.indexOf(")") == -1))
                throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");

            config = config.substring(iComm, config.indexOf(")") + 1);

            Map<String, String> mpConfiguracao = new HashMap<String, String>();
            definirValorComunicacao(mpConfiguracao, config);
            comm = AComunicacao.getComunicacao(context, mpConfiguracao);
        }
        // Incremented only after a successful construction, so an exception above leaves the
        // counter unchanged. The first "FRAMEWORK" facade is named FRAMEWORK_1, and the default
        // NOME becomes "##1".
        numInstances++;
        log(16, "Nova Fachada criada");
    }

    private static List<String> binaryListToHexStringList(List<String> list)
    {
        List<String> hexList = new ArrayList<String>();
        for (String binary : list)
        {
            StringBuffer sb = new StringBuffer();
 
            // Each string must have a length that is a multiple of 8, or substring throws.
            // "0000000111111111" is passed on as "00000001" and "11111111".
            for(int i = 0; i < binary.length(); i+=8)
            {
                sb.append(myBinaryStrToHexString(binary.substring(i, i + 8)));
            }
 
            hexList.add(sb.toString());
        }
        return hexList;
    }

    private int cancelarUltimaVenda_SAT(String chave) {
        int retorno = -1;
       
        try {
            if(!iniciadoSAT)
                construtorSAT();

            // With an empty key and EstadoCFe between 1 and 4, the state is reset to 0 and the
            // method returns 1 without contacting the SAT.
            if( chave.isEmpty() ) {
                retorno = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
                if( retorno >0 && retorno <5 ) {
                    Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "0", 1, context);
                    return 1;
                }
            }
            
            sat.GerarXmlAuxiliar();
            sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);
            sat.fnVersaoDadosEnt_SAT_Tellevia();
            String cfeCancelado = sat.cancelarUltimaVenda(chave);
            // A D_PIPE in the SAT reply marks an error; its text becomes the exception message,
            // with the pipe shown as "-".
            if( cfeCancelado.contains(Utils.D_PIPE))
                throw new TelleviaException(-1, cfeCancelado.replace(Utils.D_PIPE, "-") ); 
            
            if( satCallback != null )
                satCallback.XmlRetorno(cfeCancelado);
            
            StringBuffer bld = new StringBuffer();
            StringBuilder sCFeCancel = new StringBuilder();
            String sNomeXML = "";
            
            String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
            // When CopiaSeguranca is "2", the file name is "AD" plus the key without "CFe", for
            // example "CFe123" becomes "AD123.xml".
            sCFeCancel.append(Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context).equals("2") ?
            		("AD" + chaveConsulta.replace("CFe", "")): chaveConsulta).append(".xml");
            sNomeXML = sCFeCancel.toString();
            
            sat.gerarArquivoFormatadoCanc_Sat(sNomeXML, bld );//Gera o arquivo do cfe cancelado para ser impresso
            
            //Imprimir xml
            if( !Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context).equals("2") ) {
            	
                String modelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                String pszXMLInutilizado = null;
                if( modelo.equals("DARUMADR2100") || modelo.equals("DRM380") || modelo.equals("EPSON") || modelo.equals("TECTOY") || modelo.equals("Q4") || modelo.equals("TECTOY_80"))
                    pszXMLInutilizado = Utils.retirarAcentuacao(bld.toString());
                else
                    pszXMLInutilizado = bld.toString();
                
                //Envia dados para impressão do cfe cancelado
                if( modelo.equals("DARUMADR2100") || modelo.equals("DRM380")) {

                    // Consulta se neste comprovante será impresso logo via bmp
                    if( pszXMLInutilizado.contains( "<BMP></BMP>" )) {
                        fnImprimirLogoBMP();
                        pszXMLInutilizado = pszXMLInutilizado.replace("<BMP></BMP>", "");
                    }

                    // Consulta se o QRCODE será gerado via XML ou com plugin
                    if( !Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {
                        retorno = enviarComando(pszXMLInutilizado);
                    }
                    else{

                        String pszQrcode = null;

                        // Posicao da marca do QRCODE no conteudo
                        int num = pszXMLInutilizado.indexOf("QRCODEBMP");

                        // Separar conteúdo sem a TAG do QRCODE para uma string
                        String sXmlAux = pszXMLInutilizado.substring(0, num);

                        // Conteudo apos a marca do QRCODE
                        pszQrcode = pszXMLInutilizado.substring(num+9);

                        String urlQrCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

                        // Enviar comando ATE a Tag do QR Code
                        enviarComando(sXmlAux);

                        // Metodo de Impressao do Framework; falha na geracao do QR Code e ignorada
                        try {
                            if (false) {
                                throw (WriterException) null;
                            }
                            fnImprimirQrcodeBMP(urlQrCode);

                        } catch (WriterException e) {}

                        // Enviar comando a partir da Tag do QR Code
                        retorno = enviarComando(pszQrcode);
                    }

                }
                else{
                    enviarComando(pszXMLInutilizado);
                    pszXMLInutilizado = "\u001Bm";
                    retorno = enviarComando(pszXMLInutilizado); //Faz o corte do papel
                }
                // For Bluetooth and these models the method returns without waiting for the
                // printer. Otherwise -51 from the wait becomes an out-of-paper error.
                if(comm.getPszTipoComunicacao().equals("BLUETOOTH") || (modelo.equals("EPSON") || modelo.equals("TECTOY") || modelo.equals("Q4") || modelo.equals("TECTOY_80")))
                {
                    // Nao aguarda o termino da impressao nestes casos
                }
                else{
                    //Verifica termino da impressao
                    int iRet = comm.fnAguardarTerminoImpressao();
                    if (iRet == -51)
                        throw new TelleviaException(iRet, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                }
            } else {
                // When ImpressaoCompleta is "2", printing is skipped and counts as success.
                retorno = 1;
            }
            
            String enviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, context);
            if( enviarXML.equals("1") ) {
                    int retornoEnvio = tEnviarXML_SAT_Tellevia(sNomeXML);
                    // Codes -14 and -16 keep the sale in a .ctgSAT file. The result then becomes 2
                    // only if printing returned 1; any other send code replaces a successful print
                    // result.
                    if( retornoEnvio == -14 || retornoEnvio == -16 ) {
                        Utils.gerarArquivoSAT(cfeCancelado, sNomeXML.replace(".xml", ".ctgSAT"), context);
                        if( retorno == 1 )
                            retorno = 2;
                    } else if( retorno == 1 ) {
                        retorno = retornoEnvio;
                    }
            } else if( enviarXML.equals("2") ) {
                // Mode "2" always keeps the .ctgSAT file and returns 2, whatever the print result
                // was.
                Utils.gerarArquivoSAT(cfeCancelado, sNomeXML.replace(".xml", ".ctgSAT"), context);
                retorno = 2;
            }
        } catch (TelleviaException e) {
            // As elsewhere in this class, TRATAEXCECAO "FALSE" turns the exception into its code,
            // and any other value rethrows it.
            if( !mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
                throw e;
            else 
                retorno = e.getCode();
        }

        return retorno;
	}
   
    private static byte charToByte(char c) {
        // Only digits and uppercase A–F map to 0–15; any other character, lowercase included,
        // gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    private void construtorNFCe() {
        nf = new NFCe(this.context);
        iniciadoNFCe = true;
        fnVersaoNT_NFCe_Tellevia();
    }
    
    private void construtorNFSe() {
        ns = new NFSe(this.context);
        iniciadoNFSe = true;
    }
    
    private void construtorSAT() {
        sat = new Sat(this.context);
        iniciadoSAT = true;
    }
    
    private void construtorSatNativo() throws TelleviaCheckedException {
        // satNativo and isSatNativo are static, so the first instance creates the object and later
        // instances share it.
        if( satNativo == null )
            satNativo = new SatNativo(this.context);
        isSatNativo = true;
    }

    private void definirValorComunicacao(String valor, String chave){
        comm.setParameter(valor, chave);
    }

    private void definirValorComunicacao(Map<String, String> map, String szParametros) {

        //Entrada
        //szParametros (String) -> Deve conter a string (com o '@' e os '(' e ')').
        //                              Exemplo ("@USB(PRODUTO=BEMATECH;NOME=TECTOY","@NETWORK(IP=10.1.1.1;PORTA=9100)" )
        //
        //map (Map) -> recebe os parametros lidos, com as chaves em maiusculas.

        String[] option = szParametros.split("@|\\(|\\)|;");
        if( (option.length < 3 || option[1].trim().equals("")) &&  !(option[1].contains("USB")) ) {
        	throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador de Comunicacao.");
        }

        for (int i = 2; i < option.length; i++) {
            if (option[i].trim().equals("")) {
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "+ String.valueOf(i-1) + " do identificador de Comunicacao.");
            }

            String[] parametrosComuns = option[i].split("=");
            // A pair with no '=' or with a second '=' in the value is rejected. The error counts
            // parameters from 1, so option[2] is reported as parameter 1.
            if (parametrosComuns.length != 2) {
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro "+ String.valueOf(i-1) + " do identificador de Comunicacao.");
            }
            // Keys are upper-cased and trimmed, values are kept as typed, and a repeated key keeps
            // its last value.
            map.put(parametrosComuns[0].toUpperCase().trim(), parametrosComuns[1]);
        }

        // When NOME is not given it defaults to "##" plus the instance count, for example "##3".
        if (!map.containsKey("NOME"))
            map.put("NOME", "##" + numInstances);

        // TIPO is written last, so it replaces any TIPO given among the parameters.
        map.put("TIPO", option[1].toUpperCase());
    }

}
