package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;

import codec.Base64Decoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representa a principal classe do MobileFramework.
 *
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    /**
     * Representa o contexto da activity.
     */
    private Context context;
    /**
     * Representa a configuração de log  em memória.
     */
    private LogMemoria logMemoria;
    /**
     * Valor repassado a preDispatch e posDispatch no envio. O valor default é 20000.
     */
    private int dispatchEnvio = 20000;
    /**
     * Representa se esta emitindo nota fiscal
     */
    private boolean iniciadoNFCe = false;

    /**
     * Representa o objeto que contem informações sobre tipo de comunicação, bem como seus métodos.
     */
    private AComunicacao comm;
    /**
     * Representa o mapeamento das constantes utilizadas no MobileFramwork.
     */
    private Map<String, String> mpConstFramework;
    /**
     * Objeto de emissao de NFCe.
     */
    private NFCe nf;
    /**
     * Representa se esta conectado em contingencia Online
     */
    private boolean contingenciaOnline = false;
    /**
     * Representa se esta conectado em contingencia Offline
     */
    private boolean contingenciaOffline = false;

    // Character i of hexStr is the hex digit for entry i of binaryArray, which is the 4-bit form
    // of i. The two tables must stay aligned.
    private static String hexStr = "0123456789ABCDEF";

    private static String[] binaryArray =
            {"0000", "0001", "0010", "0011",
                    "0100", "0101", "0110", "0111",
                    "1000", "1001", "1010", "1011",
                    "1100", "1101", "1110", "1111"};

    /**
     * Objeto de emissao de SAT.
     */
    private Sat sat;
    /**
     * Representa se o SAT ja foi iniciado
     */
    private boolean iniciadoSAT = false;
    /**
     * Armazena o nome da impressora de NFCe
     */
    private StringBuilder nomeImpressora_Nfce;

    /**
     * Aplica os valores informados na key @FRAMEWORK do arquivo de configuração.
     */
    private void definirValorFramework(String textoDefiniridos) {
        // "@FRAMEWORK(LOGMEMORIA=15;TIMEOUTWS=3000)" splits into "", "", "LOGMEMORIA=15",
        // "TIMEOUTWS=3000". For text starting with "@FRAMEWORK(" the first two pieces are empty,
        // so parameters start at index 2. Trailing empty pieces are dropped by split.
        String[] parametrosFramework = textoDefiniridos.split("@FRAMEWORK|\\(|\\)|;");
        // Fewer than three pieces means nothing was given between the parentheses.
        if (parametrosFramework.length < 3)
            throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado.");

        for (int itemAnterior = 2; itemAnterior < parametrosFramework.length; itemAnterior = itemAnterior + 1) {
            // An empty piece, as from ";;", is rejected. The decrement turns the index into the
            // 1-based parameter number shown in the message.
            if (parametrosFramework[itemAnterior].trim().equals(""))
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --itemAnterior + " do identificado @FRAMEWORK.");

            int pos = parametrosFramework[itemAnterior].indexOf('=');
            // Rejects a piece without '=' or with nothing before it. The value is everything after
            // the first '=', so it may itself contain '='.
            if (pos <= 0)
                throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --itemAnterior + " do identificado @FRAMEWORK.");

            String identificador = parametrosFramework[itemAnterior].substring(0, pos);
            String parametro = parametrosFramework[itemAnterior].substring(pos + 1);

            // Only keys already present in mpConstFramework are accepted. The key is stored
            // upper-cased and trimmed, the value exactly as written.
            if (!this.mpConstFramework.containsKey(identificador.toUpperCase().trim()))
                throw new TelleviaComunicacaoException(ParamMessageBuilder.build("Parametro do identificado @FRAMEWORK inesistente! Parametro[", identificador, "=", parametro, "]"));

            this.mpConstFramework.put(identificador.toUpperCase().trim(), parametro);
            if (identificador.equalsIgnoreCase("LOGMEMORIA")) {
                // Integer.parseInt does not trim, so "LOGMEMORIA= 15" throws NumberFormatException
                // here just like a non-numeric value. Negative levels change nothing.
                int nivelLog = Integer.parseInt(parametro);
                if (nivelLog > 0) {
                    logMemoria.iniciaLog(nivelLog);
                } else if (nivelLog == 0) {
                    logMemoria.fechaLog();
                }
            } else if (identificador.equalsIgnoreCase("TIMEOUTWS")) {
                setTimeout(Integer.parseInt(parametro));
            }
        }
    }

    /**
     * Realiza a impressão do QrCode para o modelo Nonus
     *
     * @param pszParametro - String com o conteúdo para ser gerado o QrCode
     */
    private int enviarBitMapNonus(String pszParametro) {
        int retorno = -1;
        String msgLog = TextConcat.concat("enviarBitMapNonus(", pszParametro, ", )");
        log(1, msgLog);
        try {
            comm.produto = 0;
            // The QR code write is bracketed by preDispatch and posDispatch with dispatchEnvio
            // (20000 unless changed).
            preDispatch(this.dispatchEnvio);
            comm.escreverQrCode(pszParametro);
            posDispatch(this.dispatchEnvio);
        } catch (TelleviaComunicacaoException exception) {
            // Only the exact, case-sensitive value "FALSE" swallows the exception; any other
            // stored value rethrows it.
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(65536, "enviarBitMapNonus(" + exception.getMessage() + ")");
                throw exception;
            }
        }

        log(16, "enviarBitMapNonus(" + retorno + ")");
        return retorno;
    }

    /**
     * Envia e recebe um comando interno.
     *
     * @param pszComando Representa o comando a ser enviado para a impressora.
     * @param bBuffer    O buffer que recebe a resposta.
     * @return O valor 0 para retorno OK ou -1 para erro.
     */
    private int enviarReceberComandoInterno(String pszComando, char[] bBuffer) {
        int retorno = -1;
        String mesangemLog = TextConcat.concat("enviarReceberComandoInterno(", pszComando, ", )");
        log(1, mesangemLog);
        boolean bRetorno = false;
        try {
            comm.produto = 0;
            comm.escreverDados(pszComando);
            bRetorno = comm.lerDados(bBuffer);
        } catch (TelleviaComunicacaoException exception) {
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "enviarReceberComandoInterno(" + exception.getMessage() + ")");
                throw exception;
            }
        }

        // The result is 0 only when lerDados reported success. A swallowed exception or a failed
        // read leaves -1.
        if (bRetorno)
            retorno = 0;

        log(16, "enviarReceberComandoInterno(" + retorno + ")");
        return retorno;
    }

    /**
     * Gera emissão do XML de NFCe.
     *
     * @param pszStatusProc Status de envio.
     * @return Codigo de retorno da emissao.
     */
    private int fnGerarXML(int pszStatusProc) {
        int retorno = 1;
        String pszMensagemLog = IntReturnMessageBuilder.build("fnGerarXML(", pszStatusProc, ")");
        String tagDocXML = "";
        log(1, pszMensagemLog);
        try {
            /* Validacao se houve construcao de NFCe */
            if (!iniciadoNFCe) {
                // The NFCe object is built on first use.
                construtorNFCe();
            }
            String[] saidaXML;
            StringBuffer retornoWS = new StringBuffer();

            // This is cleared before each send, so a flag left by an earlier timeout does not turn
            // this result into -1.
            contingenciaOnline = false;

            saidaXML = new String[1];
            /* Gera xml formatado para enviar para o webService */
            String sXMLFormatado = nf.fnGerarXMLEnvio(pszStatusProc);
            log(16, "XML gerado [ " + sXMLFormatado + " ]");
            // With HabilitarSAT "1" the XML goes to SAT and the method returns there. Web service
            // sending, XML history and numbering below are skipped.
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                int iRetornoSat = 0;

                log(16, "HabilitarSAT [ 1 ]");
                iRetornoSat = envioSATDadosXMLAuxiliar(sXMLFormatado, 1, false);
                // SAT code -51 is raised as an exception rather than returned.
                if (iRetornoSat == -51) {
                    throw new TelleviaException(iRetornoSat, "Erro encontrado: " + "Erro na impressao do CFe. Impressora sem papel");
                }
                return iRetornoSat;
            } else {
                String sDescarteSubstituicao = nf.fnRetornarDescarteSubstituicao();
                saidaXML = envioWSDadosXMLAuxiliar(sXMLFormatado, sDescarteSubstituicao, saidaXML, true, true);

                if (Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1")) {
                    log(16, "HistoricoXML [ 1 ]");

                    if (saidaXML != null) {
                        tagDocXML = Utils.fnRetornarValorTagXML(saidaXML[0].trim(), "DocXMLBase64");
                        if (!tagDocXML.trim().isEmpty()) {

                            byte[] decodeBase64;
                            decodeBase64 = Base64Decoder.decode(tagDocXML);

                            // Decoded bytes are read with the platform default charset. The file
                            // is named after the DocChaAcesso tag plus ".xml".
                            String docXMLAuxiliar = new String(decodeBase64);
                            String chaveNFe = Utils.fnRetornarValorTagXML(saidaXML[0].trim(), "DocChaAcesso");
                            StringBuilder nomeArquivo = new StringBuilder();
                            nomeArquivo.append(chaveNFe).append(".xml");
                            log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArquivo + " ]");
                            Utils.fnGravarLocalArquivo(docXMLAuxiliar, chaveNFe, ".xml", "", 1, this.context);
                        }
                    }
                }
                String sNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);
                String sProxNumeroNFe;
                if (sNumeracaoAutomatica.equals("1")) {
                    log(16, "Numeracao automatica [ 1 ]");
                    String strNumeroNota = Utils.pesquisarValor("IDE\\nNF", 1, context);
                    // The next number is stored after each send, so "41" becomes "42". A
                    // non-numeric nNF throws NumberFormatException.
                    int iProxNumerNFe = Integer.valueOf(strNumeroNota) + 1;
                    sProxNumeroNFe = String.valueOf(iProxNumerNFe);
                    Utils.RegAlterarValor("IDE\\nNF", sProxNumeroNFe, 1, context);
                    log(16, "Numero da proxima nota [ " + sProxNumeroNFe + " ]");
                }

                // In contingency the printing step is skipped, and the code comes from retWS[9]
                // below.
                if (contingenciaOffline || contingenciaOnline) {
                    retorno = -1;
                } else {
                    String sNomeImpressora = nomeImpressora_Nfce.toString();
                    retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", saidaXML[0], 48, 1, retornoWS, sNomeImpressora, "");
                }

                // Results 1 and -1 are replaced by the status mapped from Utils.retWS[9].
                if (retorno == 1 || retorno == -1) {
                    retorno = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
                }
                log(16, "fnGerarXML(" + retorno + ")");

                return retorno;
            }
        } catch (TelleviaException exception) {
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(exception, new StringBuilder("fnGerarXML("), ")"));
                throw exception;
            }
            // With TRATAEXCECAO "FALSE" the exception code is returned instead.
            log(16, ExceptionTraceFormatter.format(exception, new StringBuilder("fnGerarXML("), ")"));
            return exception.getCode();
        }
    }

    /**
     * Realiza a emissão em contingencia Offline
     */
    private int fnTratarContingenciaOffline() {
        log(16, "Iniciando emissao em contingencia Offline");
        int retorno = 1;

        if (!iniciadoNFCe) {
            construtorNFCe();
        }

        String[] resposta;

        StringBuffer xmlRetornado = new StringBuffer();
        resposta = new String[1];

        int iRetorno = 1;
        String sNomeImpressora;

        if (getTipoEnvio().equals("CANC")) {
            String nome = "XMl_Cancelamento.xml";
            nf.contingenciaCanc(nome);
            sNomeImpressora = nomeImpressora_Nfce.toString();
            iRetorno = GerarArquivoFormatadoCanc_NFCe(nome, resposta[0], sNomeImpressora, true);

        } else {
            String XMLContingencia = nf.fnIniciarContingencia(true);
            log(16, TextConcat.concat("XML gerado em contingencia [ ", XMLContingencia, " ]"));
            // "109" is held in retWS[9] while the contingency file is printed and is replaced by
            // "-14" afterwards.
            Utils.retWS[9] = "109";
            String sSerieContingencia = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context);
            String sProxNumeroNFe;
            // Numbering advances here only when there is no contingency series and automatic
            // numbering is on.
            if (sSerieContingencia.equals("N")
                    && Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")) {
                log(16, "NumeracaoAutomatica [ 1 ]");
                String strNumeroNota = Utils.pesquisarValor("IDE\\nNF", 1, context);
                int iProxNumerNFe = Integer.valueOf(strNumeroNota) + 1;
                sProxNumeroNFe = String.valueOf(iProxNumerNFe);
                Utils.RegAlterarValor("IDE\\nNF", sProxNumeroNFe, 1, context);
                log(16, "Numero da proxima nota [ " + sProxNumeroNFe + " ]");
            }

            String sImpressao = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
            // Unless ImpressaoCompleta is "2", a dropped Bluetooth link is reopened before
            // printing. If that fails, the note is still recorded as offline (-14) and code 0 is
            // thrown.
            if (!sImpressao.equals("2")) {
                String chkInicializado = comm.getPszTipoComunicacao();
                if (chkInicializado != null) {
                    if (chkInicializado.equals("BLUETOOTH") && !comm.isConnected()) {
                        try {
                            iniciarComunicacao();
                        } catch (TelleviaException ex) {
                            Utils.retWS[9] = "-14";
                            Utils.retWS[5] = "Nota emitida em contingencia OffLine";
                            throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                        }
                    }
                }
            }
            sNomeImpressora = nomeImpressora_Nfce.toString();
            iRetorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, xmlRetornado, sNomeImpressora, "");
            Utils.retWS[9] = "-14";
            Utils.retWS[5] = "Nota emitida em contingencia OffLine";
            // Reset so that the next fnGerarXML is not treated as contingency.
            contingenciaOffline = false;
        }
        String sAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);
        // With AvisoContingencia "1" the outcome is thrown instead of returned, and success 1 is
        // reported as 2.
        if (sAvisoContingencia.equals("1")) {
            if (iRetorno == 1) {
                iRetorno = 2;
            }
            throw new TelleviaException(iRetorno, "Encerramento realizado em contingencia Offline");
        }
        retorno = iRetorno;

        return retorno;
    }

    /**
     * Trata a excecao retornada pelo webservice: grava a auditoria e decide pela emissao em contingencia.
     */
    private int fnVerificarExceptionWS(Exception varExcpt, boolean verCtg) {
        int retorno = 1;
        String mensagemErro;

        File arquivo_auditoria = null;
        FileWriter escrever = null;
        BufferedWriter escreveArq;
        SimpleDateFormat formato_data;

        String gravar_log;

        log(1, "Verificando erro ao emitir a nota");
        log(16, ExceptionLogFormatter.format(varExcpt, new StringBuilder("Exception retornada para tratamento = ")));

        try {
            // From Android 11 (API 30) the audit file lives in "IT4R" under the app-specific
            // external directory; older versions use the external storage root. Each call appends
            // one timestamped line plus a blank line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arquivo_auditoria = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "Auditoria_WS.txt");
            } else {
                arquivo_auditoria = new File(Environment.getExternalStorageDirectory(), "Auditoria_WS.txt");
            }

            if (!arquivo_auditoria.exists()) {
                arquivo_auditoria.createNewFile();
            }

            formato_data = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
            String data_formatada = formato_data.format(new Date());

            gravar_log = " - Retorno do webservice - ";
            escrever = new FileWriter(arquivo_auditoria, true);
            escreveArq = new BufferedWriter(escrever);
            escreveArq.append(data_formatada + gravar_log + "\"" + varExcpt.getMessage() + "\"" + "\n");

            escreveArq.newLine();
            escreveArq.close();
        } catch (Exception ioe) {
            Log.i("IT4R", ioe.getMessage());
        }

        String UF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
        // Emitters in SP never reach contingency: once the audit line is written, every exception
        // handed here ends in code -301.
        if (UF.equals("SP")) {
            throw new TelleviaException(-301, "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
        }

        mensagemErro = varExcpt.toString();
        boolean statusProc = comm.isConnected();
        // One reconnect attempt is made after 300 ms. Its failure is ignored and does not change
        // the outcome.
        if (!statusProc) {
            try {
                Thread.sleep(300);
                comm.iniciar();
            } catch (Exception except) {
                // falha na reconexao e ignorada
            }
        }

        boolean result;
        // The checks below run in order and the first match decides. Most branches leave by
        // exception; the returned codes are 1 (HTTP 500), -16, -99 or -14.
        String falha = "(.*?)Unable to resolve host(.*?)";
        Pattern pattern = Pattern.compile(falha);
        Matcher matchs = pattern.matcher(mensagemErro);
        result = matchs.find();
        if (result) {
            if (verCtg) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else {
                throw new TelleviaException(-14, mensagemErro);
            }
        } else if (mensagemErro.contains("Encerramento com descarte gerado")) {
            throw new TelleviaException(7, mensagemErro);
        } else if (verCtg && mensagemErro.equals("illegal property: Documentos")) {
            throw new TelleviaException(-1, "NFCe nao autorizada");
        } else if (mensagemErro.equals("HTTP request failed, HTTP status: 500")) {
            // o retorno permanece 1
        } else if (mensagemErro.contains("NFCe não autorizada")) {
            throw new TelleviaException(-1, mensagemErro);
        } else if (mensagemErro.equals("HTTP request failed, HTTP status: 404")) {
            if (verCtg) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else {
                throw new TelleviaException(-14, mensagemErro);
            }
        } else if (varExcpt.toString().contains("Read timed out") || varExcpt.toString().contains("I/O error during system call, Connection timed out") || (varExcpt.toString().contains("timeout"))) {
            if (getTipoEnvio().equals("CANC")) {
                log(16, "TIMEOUT do servidor, resposta nao encontrada");
                String PathXML, nXML;
                String localArquivos;

                nXML = "XMl_Cancelamento.xml";
                localArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                PathXML = Utils.fnLerLocalArquivo(nXML, localArquivos, 1, context);

                String NFCeNumero = Utils.fnRetornarValorTagXML(PathXML, "NtfNumero");
                String NFCeSerie = Utils.fnRetornarValorTagXML(PathXML, "NtfSerie");
                String NFCeChave = Utils.fnRetornarValorTagXML(PathXML, "ChaAcesso");
                String evexJust = Utils.fnRetornarValorTagXML(PathXML, "EvexJust");
                retorno = tCFCancelarOffLine_NFCe(NFCeNumero, NFCeSerie, NFCeChave, evexJust);
                // A successful offline cancellation (1) is reported as -16.
                if (retorno == 1) {
                    retorno = -16;
                }
                log(16, "Cancelamento gerado em contingencia offline");
            } else {
                // A timeout on a note already being sent in offline contingency returns -16
                // without generating anything new.
                if (nf.bEnvioContingenciaOffline) {
                    retorno = -16;
                } else {
                    log(16, "TIMEOUT do servidor, resposta nao encontrada");
                    contingenciaOnline = true;
                    String cnpjEmit = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                    String numeroNFCe = Utils.pesquisarValor("IDE\\nNF", 1, context);
                    String sResposta = "", serieNFCe = Utils.pesquisarValor("IDE\\Serie", 1, context);

                    String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
                    String numeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);
                    if (Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context).equals("1")) {
                        if (tpEmis.equals("9")) {
                            nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                            retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, new StringBuffer(), nomeImpressora_Nfce.toString(), "");
                        } else {
                            log(16, "NaoReenvioCont [ 1 ]");
                            // The temporary discard file is named per number and series, e.g. nNF
                            // "41" and series "1" give "DescarteNum411.tmp".
                            String nome = "DescarteNum" + numeroNFCe + serieNFCe + ".tmp";
                            sResposta = nf.fnGerarDescarte(numeroNFCe, serieNFCe);
                            nf.fnCriptografarContOff(sResposta, nome, cnpjEmit);
                            log(16, DescarteMessageBuilder.build(new StringBuilder("Gerando descarte temporario para nota "), numeroNFCe, " da serie ", serieNFCe));
                            // Setting tpEmis to "9" sends later timeouts with NaoReenvioCont into
                            // the branch above, which writes the contingency file directly instead
                            // of another discard.
                            Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);
                            retorno = 7;
                        }
                        if (numeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            String tag = "IDE\\nNF";

                            int iNroNota = Integer.valueOf(numeroNFCe);
                            iNroNota = iNroNota + 1;
                            numeroNFCe = "";
                            numeroNFCe = ArgFormatter.format(numeroNFCe, iNroNota);
                            Utils.RegAlterarValor(tag, numeroNFCe, 1, context);
                            log(16, "Numero da proxima nota [ " + numeroNFCe + " ]");
                        }
                    } else {
                        String chaveAcesso = "";
                        int tmpNota;
                        if (tpEmis.equals("1")) {
                            String sXML = CancelSatMessageBuilder.build(SubstituicaoXmlBuilder.build("<SubstituirDocumento><CNPJ_emit>", cnpjEmit, "</CNPJ_emit><nNF>", numeroNFCe, "</nNF><serie>"), serieNFCe, "</serie></SubstituirDocumento>");
                            if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N")) {
                                tmpNota = Integer.valueOf(numeroNFCe);
                                tmpNota = tmpNota + 1;
                                // With SerieContingencia "N" the stored nNF is advanced before the
                                // contingency XML is generated, and tmpNota follows it. With
                                // automatic numbering, nNF 41 becomes 42 here and 43 at the end of
                                // this branch.
                                Utils.RegAlterarValor("IDE\\nNF", ArgFormatter.format("", tmpNota), 1, context);
                                log(16, "Alterando o numero da nota para geracao em contingencia..");
                            } else {
                                tmpNota = Integer.valueOf(numeroNFCe);
                            }
                            chaveAcesso = nf.fnIniciarContingencia(true);

                            log(16, "Gerado arquivo de contingencia");
                            log(16, TextConcat.concat("XML gerado em contingencia [ ", chaveAcesso, " ]"));

                            chaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
                            nf.fnCriptografarContOff(sXML, chaveAcesso + ".ctgParam", cnpjEmit);
                            log(16, "Gerado arquivo com parametros de substituicao de nota");
                        } else {
                            tmpNota = Integer.valueOf(numeroNFCe);
                            chaveAcesso = nf.fnIniciarContingencia(true);
                            log(16, "Gravando arquivo em contingencia");
                        }

                        if (numeracaoAutomatica.equals("1")) {
                            log(16, "Numeracao Automatica [ 1 ]");
                            String tag = "IDE\\nNF";

                            int iNroNota = tmpNota;
                            iNroNota = iNroNota + 1;
                            numeroNFCe = "";
                            numeroNFCe = ArgFormatter.format(numeroNFCe, iNroNota);
                            Utils.RegAlterarValor(tag, numeroNFCe, 1, context);
                            log(16, "Numero da proxima nota [ " + numeroNFCe + " ]");
                        }
                        retorno = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, new StringBuffer(), nomeImpressora_Nfce.toString(), "");

                        contingenciaOnline = false;
                    }
                    String sAvisoContingencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);
                    // With AvisoContingencia "1" a successful contingency issue is reported as 5.
                    // This branch always ends by throwing, whatever the code.
                    if (sAvisoContingencia.equals("1") && retorno == 1) {
                        retorno = 5;
                    }
                    throw new TelleviaException(retorno, "Encerramento realizado em Contingencia Offline devido Timeout" + " de conexao");
                }
            }
        } else if (mensagemErro.contains("O Stream nao pode ser fechado corretamente")) {
            contingenciaOffline = true;
            int iStatusProc = fnIniciarContingencia(-14, "");
            throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
        } else if (varExcpt.toString().contains("SSL handshake aborted")) {
            contingenciaOffline = true;
            int iStatusProc = fnIniciarContingencia(-14, "");
            throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
        } else if (Pattern.compile("O parametro de (.*?) esta vazia ou (.*?)").matcher(varExcpt.toString()).find()) {
            retorno = -99;
        } else if (verCtg) {
            if (Pattern.compile("(.*?)SocketTimeoutException(.*?)").matcher(varExcpt.toString()).find()) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else if (Pattern.compile("(.*?)Network is unreachable(.*?)").matcher(varExcpt.toString()).find()) {
                contingenciaOffline = true;
                int iStatusProc = fnIniciarContingencia(-14, "");
                throw new TelleviaException(iStatusProc, "Encerramento realizado em contingencia offline");
            } else {
                if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1")) {
                    retorno = 3;
                }
                throw new TelleviaException(retorno, "Encerramento realizado em contingencia online");
            }
        } else {
            retorno = -14;
        }
        return retorno;
    }

    /**
     * Inicializa a classe.
     *
     * @param activity          Contexto da activity.
     * @param stringTipoConexao String que define o tipo de conexão. Pode ser: (@WIFI ou @BLUETOOTH). Veja o exemplo:
     *                          @WIFI;(IP= 192.168.0.31, PORT= 8000, Timeout= 1000)
     * @param strFramework      String que define parametros do Mobile Framework. Adiciona tags que servem para configurações do framework. Hierarquia das tags.
     *                          @FRAMEWORK()  Onde entre os parenteses possa ser colocado parametros para configurações. Exemplo:
     *                          @FRAMEWORK(LOGMEMORIA=15)
     * @return Objeto da classe Framework.
     */
    public static TelleviaMobile inicializar(Context activity, String stringTipoConexao, String strFramework) {
        try {
            return new TelleviaMobile(activity, stringTipoConexao, strFramework);
        } catch (TelleviaComunicacaoException exception) {

            // No instance exists yet, so the raw framework text is checked. Text right after the
            // first '=' following TRATAEXCECAO must start with TRUE (any case) to rethrow, so
            // "TRATAEXCECAO= TRUE" returns null. Without the key, every failure returns null.
            int nInicio = strFramework.indexOf("TRATAEXCECAO");
            if (nInicio != -1) {
                String subtext = strFramework.substring(nInicio);
                subtext = subtext.substring(subtext.indexOf("=") + 1);
                if (subtext.toUpperCase().startsWith("TRUE"))
                    throw exception;
            }
            return null;
        } catch (Exception exception) {
            int nInicio = strFramework.indexOf("TRATAEXCECAO");
            if (nInicio != -1) {
                String subtext = strFramework.substring(nInicio);
                subtext = subtext.substring(subtext.indexOf("=") + 1);
                if (subtext.toUpperCase().startsWith("TRUE")) {
                    // Exceptions other than TelleviaComunicacaoException are rethrown wrapped in a
                    // TelleviaException.
                    throw new TelleviaException(ErrorMessageFormatter.format(exception, new StringBuilder("Nao pode construir a fachada [ "), " ]"));
                }
            }
            return null;
        }

    }

    // Converts the first 8 characters of a binary string into two hex digits, e.g. "10100011"
    // gives "A3". Shorter input throws StringIndexOutOfBoundsException. A 4-character group that
    // is not 0/1 text adds no digit, so the result can be shorter than two characters.
    private static String myBinaryStrToHexString(String binaryStr) {
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);

        for (int i = 0; i < binaryArray.length; i++) {
            if (f4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        for (int i = 0; i < binaryArray.length; i++) {
            if (b4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        return hex;
    }

    /**
     * Retorna uma String com informação estendida sobre o SAT.
     *
     * @param iIndice          Indice da informacao pedida.
     * @param pszInfoEstendida Buffer que recebe a informacao.
     * @return 1 para sucesso, -1 para retorno vazio ou o codigo da excecao.
     */
    private int rInfoEstendida_SAT(String iIndice, char[] pszInfoEstendida) {
        String msgLog = TextConcat.concat("rInfoEstendida_SAT(", iIndice, ", )");
        int iRetorno = 1;
        log(1, msgLog);

        try {
            if (!iniciadoSAT) {
                construtorSAT();
            }
            sat.GerarXmlAuxiliar();
            String retorno = sat.retornarInfoEstendida(iIndice);
            // An empty answer gives -1 but is still copied into the buffer.
            if (retorno.isEmpty()) {
                iRetorno = -1;
            }
            Utils.fnStringToChar(retorno, pszInfoEstendida);

            log(16, "rInfoEstendida_SAT(" + iRetorno + ", Indice: " + iIndice + " | Retorno: " + Utils.fnCharToString(pszInfoEstendida) + ")");
        } catch (TelleviaException exception) {
            if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(exception, new StringBuilder("rInfoEstendida_SAT("), ")"));
                throw exception;
            }
            log(16, ExceptionTraceFormatter.format(exception, new StringBuilder("rInfoEstendida_SAT("), ")"));
            iRetorno = exception.getCode();
        }

        return iRetorno;
    }

}
