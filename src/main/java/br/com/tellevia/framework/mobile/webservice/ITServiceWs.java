/*
 * Posts emission data as JSON to one webservice and turns the HTTP outcome into an int code, using
 * a stored, encrypted timestamp of the last good reply. Each public method builds a body (from the
 * XML through parseDados, or from DadosConsulta), posts it, then reads the status. A 200 or 423
 * refreshes the timestamp through atualizarTempoWs. Any other status asks validarTempoWs whether
 * that timestamp is within BLOCK_MAX_TIME hours, giving -14 if so and -8 if not. The only state
 * shared between calls is the CONFIGURACAO\\ValidadeServ value, read and written through Utils;
 * the singleton itself holds no fields.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosConsulta;
import br.com.tellevia.framework.mobile.webservice.modelo.InfoEmissao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ITServiceWs {

    /**
     * HTTP success: the code stays 1 and ValidadeServ is refreshed.
     */
    private static final int STATUS_OK = 200;
    /**
     * HTTP 423 Locked is reported as a refusal (-8), yet it still refreshes ValidadeServ because
     * the server did answer.
     */
    private static final int STATUS_BLOCK = 423;
    /**
     * Window in whole hours (120 hours is five days). A failed request within this time of the
     * last good reply is reported as -14 rather than -8; validarTempoWs compares it with the
     * truncated hour difference.
     */
    private static final int BLOCK_MAX_TIME = 120; // horas
    /**
     * Passed through EnderecoWS.resolver before each request, so the address actually used is
     * whatever that call returns.
     */
    private static final String URL_WS = "https://emissor.example/api/emissor_service?code=FUNCTION_KEY_PLACEHOLDER";
    /**
     * volatile, so a thread that sees a non-null reference also sees the fully constructed object
     * in the double-checked locking below.
     */
    private static volatile ITServiceWs instancia = null;

    private ITServiceWs(){}

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static ITServiceWs getInstancia() {
        if (instancia == null) {
            synchronized (ITServiceWs.class) {
                if (instancia == null) {
                    instancia = new ITServiceWs();
                }
            }
        }
        return instancia;
    }

    /**
     * Cria o objeto da classe InfoEmissao a partir do xml informado e o envia em json via POST ao webservice.
     * Um xml de consulta apenas atualiza a validade do servidor.
     *
     * @return 1 em caso de sucesso, -8 quando o webservice recusa os dados e -14 sem conexão com o servidor
     */
    public int enviarDadosEmissao(String prm_iXmlEnviadoLen, String prm_iXmlEnviadoInt, String prm_cCNPJEmit, String prm_cCpfCnpjGe,
                                  String prm_cRazaoSocialGe, String prm_cNumeroCaixaGe, String prm_cNumeroCaixaCCe,
                                  String prm_cServidorSefazCCe, String prm_cNumCabec, Context ctx) {
        // Starts at success (1); only the status switch or the host-resolution branch change it.
        int iRetorno = 1;
        try {
            // Returns before logging or opening any connection, so from this method a Consulta
            // never reaches parseDados. A null first xml throws NullPointerException here.
            if (prm_iXmlEnviadoLen.startsWith("<Consulta>")) {
                atualizarTempoWs(ctx);
                return iRetorno;
            }
            this.log(1, "enviarDadosEmissao(" + prm_cCNPJEmit + ", " + prm_cCpfCnpjGe +
                    ", " + prm_cRazaoSocialGe + ", " + prm_cNumeroCaixaGe + ", " + prm_cNumeroCaixaCCe +
                    ", " + prm_cServidorSefazCCe + ", " + prm_cNumCabec + ")");
            URL url;
            HttpURLConnection conexao = null;
            try {
                url = new URL(EnderecoWS.resolver(URL_WS));
                conexao = (HttpURLConnection) url.openConnection();
                conexao.setRequestProperty("Content-Type", "application/json");
                // Turning on output makes HttpURLConnection send the request as POST.
                conexao.setDoOutput(true);

                byte[] arrayjson = parseDados(prm_iXmlEnviadoLen, prm_iXmlEnviadoInt, prm_cCNPJEmit, prm_cCpfCnpjGe,
                        prm_cRazaoSocialGe, prm_cNumeroCaixaGe, prm_cNumeroCaixaCCe,
                        prm_cServidorSefazCCe, prm_cNumCabec);
                // Fixing the length before getOutputStream sends a Content-Length header and
                // streams the body without buffering it. An unknown xml prefix yields an empty
                // array and so an empty body.
                conexao.setFixedLengthStreamingMode(arrayjson.length);
                conexao.getOutputStream().write(arrayjson);

                // Sends the request if it has not been sent yet and blocks until the status line
                // arrives. HTTP error statuses come back here as codes, not exceptions.
                int status = conexao.getResponseCode();
                switch (status) {
                    case STATUS_OK:
                        this.log(16, "Retorno do webservice [ 200 ]");
                        atualizarTempoWs(ctx);
                        break;
                    case STATUS_BLOCK:
                        this.log(16, "Retorno do webservice [ 423 ]");
                        atualizarTempoWs(ctx);
                        iRetorno = -8;
                        break;
                    default:
                        iRetorno = -8;
                        // Example: a last good reply 100 hours ago is inside the window and gives
                        // -14, while one 130 hours ago gives -8. An unreadable stored value also
                        // gives -8.
                        if (validarTempoWs(ctx)) {
                            iRetorno = -14;
                        } else {
                            this.log(16, "ValidadeServ maior que limite");
                        }
                        this.log(16, "Retorno do webservice [ " + status + " ]");
                }
            } catch (Exception e) {
                // Only a host-resolution failure maps to -14; any other failure, including one
                // from atualizarTempoWs, becomes TelleviaException -1.
                if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
                    this.log(16, "Sem conexão com o servidor");
                    iRetorno = -14;
                } else {
                    throw new TelleviaException(-1,"Erro ao obter a resposta do webservice [ " + e.getMessage() + " ]");
                }
            } finally {
                // Releases the connection on every path, including the rethrow as
                // TelleviaException.
                if (conexao != null) {
                    conexao.disconnect();
                }
            }
            this.log(16, "enviarDadosEmissao(" + iRetorno + ")");
        } catch (Throwable th) {
            // Rethrows unchanged, so callers see the exception exactly as it was thrown.
            throw th;
        }
        return iRetorno;
    }

    /**
     * Cria o objeto da classe InfoEmissao a partir do xml informado e o envia em json via POST ao webservice.
     *
     * @return 1 em caso de sucesso, -8 quando o webservice recusa os dados e -14 sem conexão com o servidor
     */
    public int enviarDadosEmissaoCtg(String prm_iXmlEnviadoInt, String prm_cCNPJEmit, String prm_cCpfCnpjGe,
                                     String prm_cRazaoSocialGe, String prm_cNumeroCaixaGe, String prm_cNumeroCaixaCCe,
                                     String prm_cSerie, String prm_cNumCabec, Context ctx) {
        int iRetorno = 1;
        try {
            // Unlike enviarDadosEmissao, a Consulta xml is not short-circuited here; it is posted
            // with type code 3.
            this.log(1, "enviarDadosEmissaoCtg(" + prm_cCNPJEmit + ", " + prm_cCpfCnpjGe +
                    ", " + prm_cRazaoSocialGe + ", " + prm_cNumeroCaixaGe + ", " + prm_cNumeroCaixaCCe +
                    ", " + prm_cSerie + ", " + prm_cNumCabec + ")");

            URL url;
            HttpURLConnection conexao = null;
            try {
                url = new URL(EnderecoWS.resolver(URL_WS));
                conexao = (HttpURLConnection) url.openConnection();
                conexao.setRequestProperty("Content-Type", "application/json");
                conexao.setDoOutput(true);

                // The single xml goes in the first slot and the second xml is the empty string, so
                // the branches that read the second xml (Consulta's dhRecbto and both CFe
                // branches) are given an empty string. The series fills the slot that
                // enviarDadosEmissao uses for the SEFAZ server.
                byte[] arrayjson = parseDados(prm_iXmlEnviadoInt, "", prm_cCNPJEmit, prm_cCpfCnpjGe,
                        prm_cRazaoSocialGe, prm_cNumeroCaixaGe, prm_cNumeroCaixaCCe, prm_cSerie, prm_cNumCabec);
                conexao.setFixedLengthStreamingMode(arrayjson.length);
                conexao.getOutputStream().write(arrayjson);

                int status = conexao.getResponseCode();
                switch (status) {
                    case STATUS_OK:
                        this.log(16, "Retorno do webservice [ 200 ]");
                        atualizarTempoWs(ctx);
                        break;
                    case STATUS_BLOCK:
                        this.log(16, "Retorno do webservice [ 423 ]");
                        atualizarTempoWs(ctx);
                        iRetorno = -8;
                        break;
                    default:
                        iRetorno = -8;
                        if (validarTempoWs(ctx)) {
                            iRetorno = -14;
                        } else {
                            this.log(16, "ValidadeServ maior que limite");
                        }
                        this.log(16, "Retorno do webservice [ " + status + " ]");
                }
            } catch (Exception e) {
                // Same error mapping as enviarDadosEmissao: only the host-resolution message gives
                // -14, and anything else becomes TelleviaException -1.
                if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
                    this.log(16, "Sem conexão com o servidor");
                    iRetorno = -14;
                } else {
                    throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + e.getMessage() + " ]");
                }
            } finally {
                if (conexao != null) {
                    conexao.disconnect();
                }
            }
            this.log(16, "enviarDadosEmissaoCtg(" + iRetorno + ")");
        } catch (Throwable th) {
            throw th;
        }
        return iRetorno;
    }

    /**
     * Realiza um Post com os dados básicos para verificar se o servidor está inacessível.
     */
    public int verificarWs(String prm_cCNPJEmit, String prm_cCpfCnpjGe, String prm_cRazaoSocialGe, Context ctx) {
        int iRetorno = 1;
        try {
            this.log(1, "verificarWS(" + prm_cCNPJEmit + ", " +
                    prm_cCpfCnpjGe + ", " + prm_cRazaoSocialGe + ")");

            // A blank or null CNPJ or razão social fails with -99 before any network work. The
            // CPF/CNPJ parameter is not checked.
            if (prm_cCNPJEmit == null || prm_cCNPJEmit.trim().isEmpty()){
                throw new TelleviaException(-99, "O parametro de CNPJ esta vazio ou invalida");
            }
            if (prm_cRazaoSocialGe == null || prm_cRazaoSocialGe.trim().isEmpty()){
                throw new TelleviaException(-99, "O parametro de marcaImpressora esta vazio ou invalido");
            }

            URL url;
            HttpURLConnection conexao = null;
            try {
                url = new URL(EnderecoWS.resolver(URL_WS));
                conexao = (HttpURLConnection) url.openConnection();
                conexao.setRequestProperty("Content-Type", "application/json");
                conexao.setDoOutput(true);

                // The body carries only the three identifying fields, not an emission.
                byte[] arrayjson = new DadosConsulta(prm_cCNPJEmit, prm_cCpfCnpjGe, prm_cRazaoSocialGe).toJsonByteArray();
                conexao.setFixedLengthStreamingMode(arrayjson.length);
                conexao.getOutputStream().write(arrayjson);

                int status = conexao.getResponseCode();
                switch (status) {
                    case STATUS_OK:
                        this.log(16, "Retorno do webservice [ 200 ]");
                        atualizarTempoWs(ctx);
                        break;
                    case STATUS_BLOCK:
                        this.log(16, "Retorno do webservice [ 423 ]");
                        atualizarTempoWs(ctx);
                        iRetorno = -8;
                        break;
                    default:
                        // Same outcome rule as the send methods: -14 while the stored timestamp is
                        // inside the window, -8 after it.
                        iRetorno = -8;
                        if (validarTempoWs(ctx)) {
                            iRetorno = -14;
                        } else {
                            this.log(16, "ValidadeServ maior que limite");
                        }
                        this.log(16, "Retorno do webservice [ " + status + " ]");
                }
            } catch (Exception e) {
                // Unlike the send methods, every failure here maps to -14 instead of an exception.
                // This includes failures from building the body and from atualizarTempoWs.
                this.log(16, "Sem conexão com o servidor");
                iRetorno = -14;
            } finally {
                if (conexao != null) {
                    conexao.disconnect();
                }
            }
            this.log(16, "verificarWS(" + iRetorno + ")");
        } catch (Throwable th) {
            throw th;
        }
        return iRetorno;
    }

    /**
     * The prefix of the first xml picks the type code: Consulta "3", NFe "1", EnvioEvento "2", CFe
     * "7", CFeCanc "8". The CFe branches read their fields from the second xml. Any exception
     * becomes TelleviaException -1; an unknown prefix yields an empty array.
     */
    private byte[] parseDados(String iXmlEnviadoLen, String iXmlEnviadoInt, String prm_cCNPJEmit, String prm_cCpfCnpjGe,
                              String prm_cRazaoSocialGe, String prm_cNumeroCaixaGe, String prm_cNumeroCaixaCCe,
                              String prm_cServidorSefazCCe, String prm_cNumCabec) {
        try {
            String tpAmb;
            String dhEmi;
            String cnpjEmissor;
            String razaoSocial;
            // Prefixes are tested in this order on the start of the first xml. For Consulta, CNPJ
            // and tpAmb come from the first xml and the receipt time dhRecbto from the second;
            // razão social is empty.
            if (iXmlEnviadoLen.startsWith("<Consulta>")) {
                cnpjEmissor = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "CnpjEmissor");
                tpAmb = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "tpAmb");
                dhEmi = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "dhRecbto");
                return new InfoEmissao(cnpjEmissor, "", prm_cCNPJEmit,
                        dhEmi, tpAmb, "3", prm_cCpfCnpjGe, prm_cRazaoSocialGe, prm_cNumeroCaixaGe,
                        prm_cNumeroCaixaCCe, prm_cServidorSefazCCe, prm_cNumCabec).toJsonByteArray();
            } else if (iXmlEnviadoLen.startsWith("<NFe")) {
                // All four values are read from the NFe xml itself.
                cnpjEmissor = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "CNPJ");
                razaoSocial = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "xNome");
                tpAmb = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "tpAmb");
                dhEmi = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "dhEmi");
                return new InfoEmissao(cnpjEmissor, razaoSocial, prm_cCNPJEmit,
                        dhEmi, tpAmb, "1", prm_cCpfCnpjGe, prm_cRazaoSocialGe, prm_cNumeroCaixaGe,
                        prm_cNumeroCaixaCCe, prm_cServidorSefazCCe, prm_cNumCabec).toJsonByteArray();
            } else if (iXmlEnviadoLen.startsWith("<EnvioEvento>")) {
                // The event xml gives no name, so razaoSocial is sent empty.
                cnpjEmissor = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "NtfCnpjEmissor");
                tpAmb = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "tpAmb");
                dhEmi = Utils.fnRetornarValorTagXML(iXmlEnviadoLen, "EveDh");
                return new InfoEmissao(cnpjEmissor, "", prm_cCNPJEmit, dhEmi,
                        tpAmb, "2", prm_cCpfCnpjGe, prm_cRazaoSocialGe, prm_cNumeroCaixaGe,
                        prm_cNumeroCaixaCCe, prm_cServidorSefazCCe, prm_cNumCabec).toJsonByteArray();
            } else if (iXmlEnviadoLen.startsWith("<CFe><infCFe")) {
                int begin = iXmlEnviadoInt.indexOf("<emit><CNPJ>");
                // 12 is the length of "<emit><CNPJ>" and a CNPJ has 14 digits. With the tag at
                // index 100, characters 112 to 125 are taken. No tag gives index -1 and an empty
                // CNPJ.
                cnpjEmissor = begin < 0 ? "" : iXmlEnviadoInt.substring(begin + 12, begin + 26);
                razaoSocial = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "xNome");
                tpAmb = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "tpAmb");
                String dhEmiSat = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "dEmi");
                String hEmi = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "hEmi");
                // SAT keeps date and time in separate tags; they are joined into one timestamp in
                // NFC-e style.
                dhEmi = formatarDataHoraSatToNfce(dhEmiSat, hEmi);
                return new InfoEmissao(cnpjEmissor, razaoSocial, prm_cCNPJEmit,
                        dhEmi, tpAmb, "7", prm_cCpfCnpjGe, prm_cRazaoSocialGe, prm_cNumeroCaixaGe,
                        prm_cNumeroCaixaCCe, prm_cServidorSefazCCe, prm_cNumCabec).toJsonByteArray();
            } else if (iXmlEnviadoLen.startsWith("<CFeCanc><infCFe")) {
                int begin = iXmlEnviadoInt.indexOf("<emit><CNPJ>");
                String signAC = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "signAC");
                // The same 14-character CNPJ slice as in the CFe branch.
                cnpjEmissor = begin < 0 ? "" : iXmlEnviadoInt.substring(begin + 12, begin + 26);
                razaoSocial = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "xNome");
                // The cancel xml gets no tpAmb tag read. A signAC equal to this fixed text gives
                // environment 2 and any other value gives 1. A null signAC throws and ends as
                // TelleviaException -1.
                if (signAC.equals("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT")) {
                    tpAmb = "2";
                } else {
                    tpAmb = "1";
                }
                String dhEmiSat = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "dEmi");
                String hEmi = Utils.fnRetornarValorTagXML(iXmlEnviadoInt, "hEmi");
                dhEmi = formatarDataHoraSatToNfce(dhEmiSat, hEmi);
                return new InfoEmissao(cnpjEmissor, razaoSocial, prm_cCNPJEmit,
                        dhEmi, tpAmb, "8", prm_cCpfCnpjGe, prm_cRazaoSocialGe, prm_cNumeroCaixaGe,
                        prm_cNumeroCaixaCCe, prm_cServidorSefazCCe, prm_cNumCabec).toJsonByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + e.getMessage() + " ]");
        }
        // Reached only when no prefix matched; the caller then posts a zero-length body.
        return new byte[0];
    }

    /**
     * Rebuilds SAT date digits (year 0-3, month 4-5, day 6-7) and time digits (hour 0-1, minute
     * 2-3, second 4-5) as yyyy-MM-ddTHH:mm:ss with a fixed -03:00 offset. Characters past the
     * first 8 and 6 are ignored. A shorter or null input throws, and parseDados turns that into
     * TelleviaException -1.
     */
    private String formatarDataHoraSatToNfce(String satData, String satHora) {
        StringBuilder strDataHora = new StringBuilder();
        strDataHora.append(satData.substring(0, 4)).append("-");
        strDataHora.append(satData.substring(4, 6)).append("-");
        strDataHora.append(satData.substring(6, 8)).append("T");
        strDataHora.append(satHora.substring(0, 2)).append(":");
        strDataHora.append(satHora.substring(2, 4)).append(":");
        strDataHora.append(satHora.substring(4, 6));
        strDataHora.append("-03:00");
        return strDataHora.toString();
    }

    /**
     * Reports whether the last good reply lies within BLOCK_MAX_TIME hours of now.
     */
    private boolean validarTempoWs (Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            boolean bRetorno = false;
            // Read with the same key and flag that atualizarTempoWs writes with.
            String sDataCripto = Utils.pesquisarValor("CONFIGURACAO\\ValidadeServ",1, ctx);
            Date dtAtual = new Date(System.currentTimeMillis());
            // With no stored time yet, the method records now and counts it as inside the window,
            // so the very first failure is reported as -14. A null value throws here, which ends
            // in false.
            if (sDataCripto.isEmpty()) {
                this.log(16, "ValidadeServ está vazia");
                Utils.RegAlterarValor("CONFIGURACAO\\ValidadeServ", Utils.criptografarTag(sdf
                        .format(dtAtual)), 1, ctx);
                return true;
            }
            Date dtCriada = sdf.parse(Utils.descriptografarTag(sDataCripto));
            // Absolute difference, truncated to whole hours. For example, 120h59m gives 120 and
            // passes, while 121h fails. Because of Math.abs, a stored time in the future also
            // counts by its distance.
            long iDiffHoras = TimeUnit.HOURS.convert(Math.abs(dtAtual.getTime() - dtCriada.getTime()),
                    TimeUnit.MILLISECONDS);
            if (iDiffHoras <= BLOCK_MAX_TIME) {
                bRetorno = true;
            }
            return bRetorno;
        } catch (Exception e) {
            // A failed decrypt or date parse returns false, which the callers report as -8.
            this.log(16, "Erro em validação de ValidadeServ [ " + e.getMessage() + " ]");
            return false;
        }
    }

    /**
     * Stores the current time, encrypted, in the dd-MM-yyyy HH:mm:ss form that validarTempoWs
     * parses.
     */
    private void atualizarTempoWs (Context ctx) {
        // SimpleDateFormat keeps mutable state, so each call builds its own instance.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            Date dtAtual = new Date(System.currentTimeMillis());
            Utils.RegAlterarValor("CONFIGURACAO\\ValidadeServ", Utils.criptografarTag(sdf.format(dtAtual)),1, ctx);
        } catch (Exception e) {
            this.log(16, "Erro em atualização de ValidadeServ [ " + e.getMessage() + " ]");
            // Propagates after logging. The method declares no checked exceptions, so only
            // unchecked ones can reach this point.
            throw e;
        }
    }

    /**
     * Every message goes out under the ITService tag, with the level passed through as given.
     */
    private void log(int level, String msg) {
        TelleviaLogger
                .getReference()
                .log(level,
                        "ITService",
                        msg
                );
    }
}
