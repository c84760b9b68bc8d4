package br.com.tellevia.framework.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private boolean contingenciaOffline = false;
    private NFCe nf;
    private Map<String, String> mpConstFramework;
    private Context context;

    private AComunicacao comm;

    /**
     * Returns the bonded devices as "address [name]". Every failure is logged and yields null
     * instead of an exception: no adapter, the adapter not reaching STATE_ON, or no bonded
     * devices.
     */
    public static List<String> retornaDispositivosBluetooth()
    {
        TelleviaLogger.getReference().log(1, "DISCOVERY", "Inicio de discovery.");

        List<String> lstDispositivosParaRetorno = null;

        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

            if (btAdapter == null){
                throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
            }
            else {
                if(!btAdapter.isEnabled()){
                    // enable() does not wait for the adapter, so the loop below polls its state.
                    btAdapter.enable();
                }

                int i = 1;

                // Ten polls 100 ms apart give the adapter about one second to reach STATE_ON.
                while(btAdapter.getState() != BluetoothAdapter.STATE_ON) {

                    if(i > 10) throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
                    i++;
                    Thread.sleep(100);
                }

                // Discovery is started and then cancelled, and the list is built only from bonded
                // devices, not discovered ones.
                btAdapter.startDiscovery();

                while(!btAdapter.isDiscovering()){}

                btAdapter.cancelDiscovery();
            }

            Set<BluetoothDevice> setDispositivosPareados = btAdapter.getBondedDevices();

            if (setDispositivosPareados.isEmpty()){
                throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao.");
            }
            else{

                lstDispositivosParaRetorno = new ArrayList<String>();

                for (BluetoothDevice d : setDispositivosPareados) {
                    lstDispositivosParaRetorno.add(String.format("%s [%s]", d.getAddress(), d.getName()));
                }
            }
        }
        catch(Exception ex)
        {
            String strErro = "Erro ao tentar localizar algum dispositivo apto a se conectar [ ";
            strErro = strErro + ex.getMessage() + " ]";
            TelleviaLogger.getReference().log(65536, "DISCOVERY", strErro);

        }

        TelleviaLogger.getReference().log(16, "DISCOVERY", "Discovery finalizado.");

        return lstDispositivosParaRetorno;
    }

    /**
     * Sends the first tamanho entries of pszCupomFiscal in one request and returns 1 on success,
     * otherwise a code. pszCupomFiscal must hold at least tamanho entries and at least one, since
     * the catch block reads entry 0. Unless TRATAEXCECAO is exactly "FALSE", failures are thrown
     * as TelleviaException instead of returned.
     */
    private int wsEnviarCupomNFCe(String[] pszCupomFiscal, String pszChaveEmpresa, String pszIdPDV, String pszChaveAcesso,
                                  String parametros, String pszVersaoGNE, int tamanho, String[] pszDocumentosRetorno,
                                  int pInterface, boolean pfAuxiliar, boolean pfDadosBruto){

        // A chave usada no MD5 nao e gravada no log
        log(1,"wsEnviarCupomNFCe(" + Arrays.toString(pszCupomFiscal)
                + ", " + pszChaveEmpresa
                + ", " + pszIdPDV
                + ", ***"
                + ", " + parametros
                + ", " + pszVersaoGNE
                + ", " + tamanho
                + ", , " + pInterface
                + ", " + pfAuxiliar
                + ", " + pfDadosBruto
                + ")");

        ITServiceWs WS = ITServiceWs.getInstancia();

        String pszCNPJ			= Utils.pesquisarValor("EMIT\\CNPJ",1, context);
        String pszImpressora 	= Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1,context);
        String pszMSat			= Utils.pesquisarValor("CONFIGURACAO\\marcaSAT",2,context);
        String pszVersaoXML 	= "";
        String pszEmail   		= Utils.pesquisarValor("AVISOSERV\\email", 1,context);
        String pszDias	 		= Utils.pesquisarValor("AVISOSERV\\dias", 1,context);
        int indice_return 		= -1;
        try
        {
            indice_return = WS.verificarWs(pszCNPJ,pszMSat,pszImpressora,context);
            if(indice_return==-8){
                throw new TelleviaException(indice_return,"Usuário não Autorizado");
            }
        }
        catch (TelleviaException dex)
        {
            // TRATAEXCECAO must be present in mpConstFramework. Any value other than "FALSE" makes
            // the -8 failure propagate.
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16,"wsEnviarCupomNFCe(" + indice_return +")");
                throw dex;
            }
            else
            {
                log(16,"wsEnviarCupomNFCe(" + indice_return +")");
                return indice_return;
            }
        }

        try
        {

            log(1,"Iniciando conexao ao webservice");

            if(!(pszChaveEmpresa != null && !pszChaveEmpresa.trim().equals("")))
            {
                throw new TelleviaException(-99,"O parametro de Chave da Empresa esta vazia ou invalida");
            }

            if(!(pszIdPDV != null && !pszIdPDV.trim().equals("")))
            {
                throw new TelleviaException(-99,"O parametro de Identificacao de PDV esta vazio ou invalido");
            }

            if(!(pszVersaoGNE != null && !pszVersaoGNE.trim().equals("")))
            {
                throw new TelleviaException(-99,"O parametro de Versao do GNE esta vazio ou invalido");
            }

            if(!(tamanho > 0))
            {
                throw new TelleviaException(-99,"O parametro de Quantidade de Documentos esta invalido");
            }

            // Replacing document 0 with a Consulta marker makes the catch block skip the
            // contingency submission for this failure.
            if(getContext() == null)
            {
                pszCupomFiscal[0] ="<Consulta></Consulta>";
                indice_return = -14;
                throw new TelleviaException(-14,"Erro encontrado: Nao existe Context setado para conexao com webservice");
            }

            // The hash is taken over document 0 with only CRLF pairs removed, before the loop
            // below cuts each document at its first '\r'. Moving this after the loop changes
            // EmpCK.
            String pInput = pszCupomFiscal[0].replaceAll("\r\n", "");
            String EmpCK  = this.nf.gerarMD5(pszChaveAcesso,pInput);

            // The same three numbers appear as literals 6, 12, 3 in the catch block and must stay
            // in step. Formatted with %02d they give "06.12.03".
            final int IB_VERSAO_XML_MAJOR = 6;
            final int IB_VERSAO_XML_MINOR = 12;
            final int IB_MAJOR_FW         = 3;

            pszVersaoXML =  nf.gerarXmlInfo(this.getContext(), IB_VERSAO_XML_MAJOR, IB_VERSAO_XML_MINOR, IB_MAJOR_FW, 1, context);

            String[] pszWsdl = new String[4];
            pszWsdl[0] = "";
            pszWsdl[1] = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
            pszWsdl[2] = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
            pszWsdl[3] = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";


            o1.b_2 ht;
            n1.i_2 request;

            String enderecoCfg = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor",1,context);
            if(enderecoCfg.equals(""))
            {
                // With no EnderecoServidor set, pInterface indexes pszWsdl and must be 1 to 3,
                // because index 0 is an empty endpoint. A configured address overrides the
                // endpoint, but pInterface == 3 still selects the "Recepcaows" element below.
                ht = new o1.b_2(pszWsdl[pInterface],getTimeout());
                log(1,"Endpoint de envio [ " + pszWsdl[pInterface] + " ]");
            }
            else
            {
                ht = new o1.b_2(enderecoCfg,getTimeout());
                log(1,"Endpoint de envio [ " + enderecoCfg + " ]");
            }

            request = new n1.i_2("InvoiCy","Execute");
            String ns = "InvoiCy";
            n1.i_2 header      = new n1.i_2(ns,"Cabecalho");
            n1.i_2 InvoiCy     = new n1.i_2(ns,"InvoiCy");
            n1.i_2 info        = new n1.i_2(ns,"Informacoes");
            n1.i_2 dados       = new n1.i_2(ns,"Dados");
            n1.i_2 dadosItens;

            info.a("Texto",  pszVersaoXML);

            header.a("EmpPK",  pszChaveEmpresa);
            header.a("EmpCK",  EmpCK);
            header.a("EmpCO",  pszIdPDV);

            InvoiCy.a("Cabecalho", header);
            InvoiCy.a("Informacoes", info);

            for (int i = 0; i < tamanho; i++) {

                // Remove acentuacao e descarta o que vier apos o primeiro '\r'
                pszCupomFiscal[i] = Utils.retirarAcentuacao(pszCupomFiscal[i]);

                int pos = pszCupomFiscal[i].indexOf('\r');

                if(pos == -1)
                {
                    pszCupomFiscal[i] = pszCupomFiscal[i];
                }
                else
                {
                    pszCupomFiscal[i] = pszCupomFiscal[i].substring(0, pos);
                }

                dadosItens = new n1.i_2(ns,"DadosItem");
                dadosItens.a("Documento",pszCupomFiscal[i]);
                dadosItens.a("Parametros",parametros);

                dados.a("DadosItem",dadosItens);

                // Auditoria do documento enviado
                final File auditoriaFile;

                // From API 30 the audit file goes in the app-specific external directory under
                // IT4R; below that it goes in the root of shared external storage.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                    auditoriaFile = new File (this.context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
                else
                    auditoriaFile = new File (Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");

                if(!auditoriaFile.exists())
                {
                    auditoriaFile.createNewFile();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
                String timeStamp = sdf.format(new Date());

                // Append mode makes the audit file keep growing across calls. The file is reopened
                // for every document.
                BufferedWriter wr = new BufferedWriter(new FileWriter(auditoriaFile, true));
                wr.append(timeStamp + " - Documento - \"" + pszCupomFiscal[i] + "\"\n");
                wr.newLine();
                wr.append(timeStamp + " - Parametros - \"" + parametros + "\"\n");
                wr.close();
            }

            InvoiCy.a("Dados",dados);

            request.a(pInterface == 3 ? "Recepcaows" : "Invoicyrecepcao", InvoiCy);

            n1.k_2 envelope = new n1.k_2();
            envelope.a(request);
            envelope.l = true;

            // Envio
            log(16,"Enviando XML ao webservice");

            String pszTipoComunicacao = comm.getPszTipoComunicacao();
            pszTipoComunicacao = pszTipoComunicacao == null ? "" : pszTipoComunicacao;

            boolean pfImpressoraConectada;
            // For BLUETOOTH the printer link is closed during the POST and reopened only if it was
            // open before. A failed reconnect is ignored, so the send result still stands.
            if ( pszTipoComunicacao.equals("BLUETOOTH") ) {
                // Fecha a conexao bluetooth durante o envio e a reabre em seguida
                pfImpressoraConectada = false;

                if ( comm.isConnected() ) {
                    comm.fechar();
                    pfImpressoraConectada = true;
                }

                // POST
                ht.a(ns + "/Execute", envelope);

                if ( pfImpressoraConectada ) {
                    try {
                        comm.iniciar();
                    } catch (TelleviaException e) {
                        // falha ao reconectar e ignorada
                    }
                }
            } else {
                //POST
                ht.a(ns + "/Execute", envelope);
            }

            Object response = envelope.a();
            log(16,"Envio realizado com sucesso");

            if(response != null){

                if(response instanceof n1.i_2)
                {
                    n1.i_2 sa = (n1.i_2)response;
                    n1.i_2 mensagem = (n1.i_2)sa.a("Mensagem");

                    log(16,"Retorno do webservice [ " + mensagem.toString() + " ]");

                    // Auditoria do retorno
                    final File auditoriaFile;

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                        auditoriaFile = new File (this.context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
                    else
                        auditoriaFile = new File (Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");

                    if(!auditoriaFile.exists())
                    {
                        auditoriaFile.createNewFile();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
                    String timeStamp = sdf.format(new Date());

                    BufferedWriter wr = new BufferedWriter(new FileWriter(auditoriaFile, true));
                    wr.append(timeStamp + "Retorno do webservice [ " + mensagem.toString() + " ]\n");
                    wr.newLine();
                    wr.close();

                    n1.i_2 mensagemItem = (n1.i_2)mensagem.a("MensagemItem");

                    n1.j_2 CodigoRetorno = (n1.j_2)mensagemItem.a("Codigo");

                    // Utils.retWS is shared static state. Slots 9 and 5 are overwritten by every
                    // response that reaches this point.
                    String pszErroCodigo = mensagemItem.a(0).toString();
                    Utils.retWS[9] = pszErroCodigo;
                    String pszErroTexto  = mensagemItem.a(1).toString();
                    Utils.retWS[5] = pszErroTexto;

                    // Only code 100 reports the emission through enviarDadosEmissao. If that is
                    // not -8 and the situation is neither 105 nor 501, a tpEmis of "9" is reset to
                    // "1" and contingenciaOffline is cleared.
                    if(CodigoRetorno.toString().equals("100"))
                    {
                        //Pegar o SitCodigo criar uma string recebendo tagxml com sitcodigo e outra recebendo tagxml sitdescricao
                        String xmlSaida 	= mensagemItem.toString();
                        String pszCodSaida 	= Utils.fnRetornarValorTagXML(xmlSaida, "SitCodigo");
                        String pszDescSaida = Utils.fnRetornarValorTagXML(xmlSaida, "SitDescricao");
                        String pszXmlEnviado = pszCupomFiscal[0];
                        String pszVersao    = String.format("%02d.%02d.%02d", IB_VERSAO_XML_MAJOR,IB_VERSAO_XML_MINOR,IB_MAJOR_FW);

                        indice_return = WS.enviarDadosEmissao(pszXmlEnviado, xmlSaida, pszChaveEmpresa, pszImpressora, pszMSat, "", pszVersao, pszEmail, pszDias,context);
                        if(indice_return!=-8){

                            if(pszCodSaida.equals("105"))
                            {
                                // The Consulta marker keeps this code out of the contingency
                                // submission in the catch block.
                                pszCupomFiscal[0] ="<Consulta></Consulta>";
                                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + pszCodSaida + ", " + pszDescSaida);

                            }
                            else if(pszCodSaida.equals("501"))
                            {
                                // Same as above: the marker keeps this code out of contingency.
                                pszCupomFiscal[0] ="<Consulta></Consulta>";
                                throw new TelleviaException(-1, "Erro ao enviar: Codigo " + pszCodSaida + ", " + pszDescSaida);

                            }

                            if(Utils.pesquisarValor("IDE\\tpEmis",1, context).equals("9"))
                            {
                                contingenciaOffline = false;
                                Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, context);
                            }
                        }else{
                            throw new TelleviaException(indice_return,"Usuário não Autorizado");
                        }
                    }
                    else if(CodigoRetorno.toString().equals("109"))
                    {
                        // Codes 108 and 109 hand off to fnIniciarContingencia, and execution still
                        // continues into the document parsing below.
                        indice_return = fnIniciarContingencia(109, "");
                    }
                    else if(CodigoRetorno.toString().equals("108"))
                    {
                        indice_return = fnIniciarContingencia(108, "");
                    }
                    else
                    {
                        // For "0" and any other code, an exception is thrown only when
                        // pfDadosBruto is set. Otherwise the numeric code is kept and parsing
                        // continues. A non-numeric code makes Integer.valueOf throw, which lands
                        // in the catch block.
                        if(CodigoRetorno.toString().equals("0"))
                        {
                            pszErroCodigo = CodigoRetorno.toString();
                            indice_return = Integer.valueOf(pszErroCodigo);

                            n1.j_2 CodigoErro = (n1.j_2)mensagemItem.a("Descricao");

                            if(pfDadosBruto)
                            {
                                throw new TelleviaException(indice_return,"Erro encontrado: " + CodigoErro.toString());

                            }
                        }
                        else if(CodigoRetorno.toString().equals("999"))
                        {
                            // Retorno 999 e tratado como timeout
                            log(16,"Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
                            throw new TelleviaException("Read timed out");
                        }
                        else
                        {
                            pszErroCodigo = CodigoRetorno.toString();
                            indice_return = Integer.valueOf(pszErroCodigo);

                            n1.j_2 CodigoErro = (n1.j_2)mensagemItem.a("Descricao");

                            if(pfDadosBruto)
                            {
                                throw new TelleviaException(indice_return,"Erro encontrado: " + CodigoErro.toString());

                            }
                        }
                    }

                    String pszCupomArquivo = "";

                    // With an empty Documentos, the whole MensagemItem is written to RetornoWS.xml
                    // and the method returns 1, whatever indice_return was set to above.
                    if(mensagemItem.a("Documentos").toString().trim().isEmpty())
                    {
                        // Sem documentos no retorno: grava a mensagem inteira

                        Utils.apagarArquivo("RetornoWS.xml",this.context);
                        pszCupomArquivo = mensagemItem.toString();

                        Utils.gerarArquivo(pszCupomArquivo, "RetornoWS.xml", context);

                        return 1;
                    }

                    n1.i_2 aoDocumentos = (n1.i_2)mensagemItem.a("Documentos");

                    // pszDocumentosRetorno must have a slot for every returned document, and only
                    // slot 0 is written to RetornoWS.xml.
                    for(int j = 0;j < aoDocumentos.a();j++)
                    {

                        n1.i_2 aiDocumento = (n1.i_2)aoDocumentos.a(j);
                        String pszDocumento = ((n1.j_2)aiDocumento.a("Documento")).toString();

                        pszDocumentosRetorno[j] = pszDocumento;

                    }

                    log(16,"Gravando resposta do webservice");
                    Utils.apagarArquivo("RetornoWS.xml",this.context);

                    pszCupomArquivo = pszDocumentosRetorno[0].trim();

                    Utils.gerarArquivo(pszCupomArquivo, "RetornoWS.xml", context);

                    log(16,"Finalizando conexao com webservice");
                    // This path also returns 1 regardless of the code kept above.
                    contingenciaOffline = false;

                    log(16,"wsEnviarCupomNFCe(1)");
                    return 1;
                }
                else
                {
                    log(16,"Erro ao obter resposta do webservice");
                    throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + response.toString() + " ]");
                }
            }
            else
            {
                File arquivoAuditoria;
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                    arquivoAuditoria = new File( this.context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
                else
                    arquivoAuditoria = new File (Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");

                if(!arquivoAuditoria.exists())
                {
                    arquivoAuditoria.createNewFile();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
                String timeStamp = sdf.format(new Date());

                BufferedWriter wr = new BufferedWriter(new FileWriter(arquivoAuditoria, true));
                wr.append(timeStamp + " - RESPOSTA NULA - " + "\n");
                wr.newLine();
                wr.close();

                throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA." );
            }

        }
        catch (Exception e)
        {
            // Consultas e eventos nao sao enviados para a contingencia
            if ( !pszCupomFiscal[0].contains("<Consulta>") && !pszCupomFiscal[0].contains("</Consulta>")
                    && !pszCupomFiscal[0].contains("<EnvioEvento>") && !pszCupomFiscal[0].contains("</EnvioEvento>"))
            {
                String pszXmlEnviado = pszCupomFiscal[0];
                String pszVersao    = String.format("%02d.%02d.%02d", 6, 12, 3);

                WS.enviarDadosEmissaoCtg(pszXmlEnviado, pszChaveEmpresa, pszImpressora, pszMSat, "", pszVersao, pszEmail,pszDias, context);

                indice_return = fnVerificarExceptionWS(e,pfDadosBruto);
            }

            // Every caught exception, including a TelleviaException thrown inside the try, is
            // rethrown with the code worked out above. Only TRATAEXCECAO == "FALSE" returns the
            // code instead.
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16,"wsEnviarCupomNFCe(" + indice_return +")");
                throw new TelleviaException(indice_return,"Erro de comunicacao com o webservice: " + e.getMessage());
            }
        }

        log(16,"wsEnviarCupomNFCe(" + indice_return + ")");

        return indice_return;
    }
}
