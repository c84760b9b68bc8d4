package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import java.util.HashMap;

/**
 * Builds the NFC-e closing, e-mail, payment reversal, cancellation, query, discard and
 * number-voiding requests. Settings and note state are read and written through the Utils registry
 * helpers using this.context.
 */
public class NFCe extends Utils {

    /**
     * All payment lines and closing records go through this single instance. Reads, edits and the
     * final fnAtualizarPersistencia call therefore share the same data.
     */
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();
    private Context context;

    public int fnEncerrarNFCeConfigMsgPersistencia(String[] vetValores) {

        // The note must be in the state accepted by fnVerificarEstadoNota(5), meaning the check
        // returns 1. Any other result is thrown as the error code.
        if (fnVerificarEstadoNota(5) != 1) {
            int erro = fnVerificarEstadoNota(5);

            throw new TelleviaException(erro, "NFCe fora do estado necessario para encerrar");
        }

        // Extrai o NNF e a serie de substituicao informados apos "SUBSTITUIR="
        if (vetValores[0].contains("SUBSTITUIR=")) {
            // Everything from "SUBSTITUIR=" to the end of the text is taken as the option. For
            // "Obrigado;SUBSTITUIR=123;1" the option is "123;1", giving NNF "123" and series "1".
            // The text left behind is "Obrigado", because every ';' is also stripped from it.
            int iPosOpcao = vetValores[0].indexOf("SUBSTITUIR=");
            if (iPosOpcao != -1) {
                String strOpcao = vetValores[0].substring(iPosOpcao);

                if (!fnTaVazio(strOpcao)) {
                    vetValores[0] = vetValores[0].replace(strOpcao, "").replace(";", "");

                    strOpcao = strOpcao.replace("SUBSTITUIR=", "");

                    setNNFSubstituicao(strOpcao.split("\\;")[0]);
                    // Index [1] requires a ';' after the NNF. "SUBSTITUIR=123" alone throws
                    // ArrayIndexOutOfBoundsException.
                    setSerieSubstituicao(strOpcao.split("\\;")[1]);
                }
            }
        }

        // When MSGCONT is present, it replaces the additional info entirely. Substitution numbers
        // already extracted above are kept.
        if (this.parametrosAdicionais.containsKey("MSGCONT")){
            vetValores[0] = this.parametrosAdicionais.get("MSGCONT");
        }

        /**
         * 1.0 Vetores de testes da função EncerrarNFCe
         */
        String[] vetCampos = new String[] {"pszInfoAdic", "pszInfoFisco"};

        /**
         * 1.1.0 Vetor de tamanho de caracteres aceita pela função EncerrarNFCe
         */
        int[] vetTamanhoMaximoCampos = new int[] {2000, 5000};
        int[] vetTamanhoMinimoCampos = new int[] {0, 0};

        //Valida entradas
        if (fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos) != 1) {
            int erro = fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos);
            throw new TelleviaException(erro, "Erro ao validar parametros do encerramento");
        }

        // Every element except the last is treated. With the two expected values, only pszInfoAdic
        // passes through fnTratarCaracteresEspeciais.
        for (int i = 0; i < vetValores.length - 1; i++)
            vetValores[i] = fnTratarCaracteresEspeciais(vetValores[i], 1);

        // Indexes 0 and 1 are filled unconditionally, so vetValores must hold at least two
        // entries.
        String[] vetValor = new String[vetValores.length];

        vetValor[0] = vetCampos[0] + D_CERQUILHA + vetValores[0];
        vetValor[1] = vetCampos[1] + D_CERQUILHA + vetValores[1];

        int iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(vetValor, 6, this.context);

        //Atualiza Estado da Nota
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, this.context);

        return iRetorno;
    }

    public int fnEncerrarNFCePersistencia(String strInfoAdic) {

        if (fnVerificarEstadoNota(5) != 1) {
            int erro = fnVerificarEstadoNota(5);

            throw new TelleviaException(erro, "NFCe fora do estado necessario para encerrar");
        }

        // Extrai o NNF e a serie de substituicao informados apos "SUBSTITUIR="
        if (strInfoAdic.contains("SUBSTITUIR=")) {
            int iPosOpcao = strInfoAdic.indexOf("SUBSTITUIR=");
            if (iPosOpcao != -1) {
                String strOpcao = strInfoAdic.substring(iPosOpcao);

                if (!fnTaVazio(strOpcao)) {
                    strInfoAdic = strInfoAdic.replace(strOpcao, "").replace(";", "");

                    strOpcao = strOpcao.replace("SUBSTITUIR=", "");

                    setNNFSubstituicao(strOpcao.split("\\;")[0]);
                    setSerieSubstituicao(strOpcao.split("\\;")[1]);
                }
            }
        }

        // MSGCONT, when present, wins over strInfoAdic, even after the substitution suffix was
        // removed.
        String[] vetValores = new String[] {this.parametrosAdicionais.containsKey("MSGCONT")
                ? this.parametrosAdicionais.get("MSGCONT") : strInfoAdic};

        String[] vetCampos = new String[] {"pszInfoAdic"};

        int[] vetTamanhoMaximoCampos = new int[] {5000};
        int[] vetTamanhoMinimoCampos = new int[] {0};

        //Valida entradas
        if (fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos) != 1) {
            int erro = fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos);
            throw new TelleviaException(erro, "Erro ao validar parametros do encerramento");
        }

        vetValores[0] = fnTratarCaracteresEspeciais(vetValores[0], 1);

        String[] vetValor = new String[] {vetCampos[0] + D_CERQUILHA + vetValores[0]};

        int iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(vetValor, 6, this.context);

        //Atualiza Estado da Nota
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, this.context);

        return iRetorno;
    }

    public int fnEnviarEmail(String strEmail) {

        int iRetorno;
        char caBuffer[] = new char[30];
        String email = strEmail;
        String usuario;
        String senha;
        String servidor;
        String porta;
        String tipoEmis;
        String urlQrcode;
        String numNota;
        String serie;
        String dataHoraEmi;
        String valor;
        String nomeEmit;

        // The address must be 6 to 200 characters long. Nothing else about its format is checked
        // here.
        if (email.length() > 200 || email.length() < 6) {
            throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");
        }

        servidor = pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1, this.context);
        usuario = pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1, this.context);
        senha = pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1, this.context);
        porta = pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1, this.context);
        tipoEmis = pesquisarValor("IDE\\tpEmis", 1, this.context);
        urlQrcode = pesquisarValor("NFCE\\urlQRCode", 1, this.context);
        numNota = pesquisarValor("IDE\\nNF", 1, this.context);
        serie = pesquisarValor("IDE\\Serie", 1, this.context);
        nomeEmit = pesquisarValor("EMIT\\xNome", 1, this.context);
        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);

        dataHoraEmi = "";
        // The emission date/time is only looked up when TipoAmbiente is not "3". Otherwise the
        // line shows an empty value.
        if (!tpAmb.equals("3")) {
            caBuffer = new char[30];
            fnRetornarInfoEstendida("6", caBuffer);
            dataHoraEmi = String.valueOf(caBuffer).trim();
        }

        //Guarda o valor total da nota
        caBuffer = new char[30];
        // Only this lookup's result decides whether the mail is sent and what is returned. The
        // date lookup's result is ignored.
        iRetorno = fnRetornarInfoEstendida("1", caBuffer);
        valor = String.valueOf(caBuffer).trim();

        // Sem configuracao de e-mail completa, usa o servidor padrao
        if (servidor.equals("") || usuario.equals("") || senha.equals("") || porta.equals("")) {
            servidor = "smtp.mailserver.example";
            usuario = "notas@mailserver.example";
            senha = "SMTP_PASSWORD_PLACEHOLDER";
            porta = "587";
        }

        String assunto = "Uma NFC-e foi emitida com o seu email! \r\n" +
                "Estabelecimento emissor: " + nomeEmit + "\r\n" +
                "Data/Hora emissao: " + dataHoraEmi + "\r\n" +
                "Tipo de emissao: " + tipoEmis + "\r\n" +
                "Numero da nota: " + numNota + "\r\n" +
                "Serie: " + serie + "\r\n" +
                "Valor: " + valor + "\r\n" +
                "Link QrCode: " + urlQrcode;

        // The returned code is the total-value lookup result, not the outcome of sendEmail.
        if (iRetorno == 1) {
            sendEmail(email, assunto, servidor, usuario, senha, porta);
        }

        return iRetorno;
    }

    public int fnEstornarPagamentoNFCePersistencia(String strFormasEstorno,
                                  String strFormasNovo, String strValorEstorno) {

        /**
         * 1.0 Declarações de auxiliares
         */
        int iRetorno = -1;
        int iIndiceOld = -1;
        int iIndiceNew = -1;
        int iCont = 1;
        String strOld = "";
        String strNew = "";
        String strTrocoOld = "";

        // If strFormasNovo contains ';', it must not start with ';', must not contain ";;", must
        // end with ';' and must contain "99". Text without ';' skips all of these checks.
        if (strFormasNovo.startsWith(";") || strFormasNovo.contains(";;")
                || strFormasNovo.contains(";") && !strFormasNovo.endsWith(";")
                || strFormasNovo.contains(";") && !strFormasNovo.contains("99")) {
            throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
        }

        /**
         * 1.1 Verifica se não tem separador decimal, se não tiver acrescenta.
         */
        strValorEstorno = fnTratarSeparadorDecimais(strValorEstorno);

        /**
         * 1.2 Obtém os códigos das formas de pagamento.
         */
        iIndiceOld = indicesPagamento(strFormasEstorno);
        iIndiceNew = indicesPagamento(strFormasNovo);

        // Codes are compared as two-digit strings. For example, index 3 becomes "03" to match
        // stored tPag values.
        strOld = fnFormatarValor("%02d", iIndiceOld);
        strNew = fnFormatarValor("%02d", iIndiceNew);

        /**
         * 1.4 Obtém o troco da última NFCe.
         */
        strTrocoOld = pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, this.context);

        // TrocoUltimaNFCe must hold a number. An empty or non-numeric value throws
        // NumberFormatException before any payment is touched.
        double dTrocoOld = Double.parseDouble(strTrocoOld);
        double dValorEstorno = Double.parseDouble(strValorEstorno);

        // Every payment line whose tPag equals the old code is converted, not just the first
        // match.
        while (iCont <= getContadorPagamento()) {

            String tPagAtual = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", iCont + "", "tPag");
            if (tPagAtual.equals(strOld)) {

                String xPagTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", iCont + "", "vPag");
                double dValorAtual = Double.parseDouble(xPagTemp);

                // For code 99, the text after the first ';' becomes the xPag description.
                // "99;Vale;" splits into ["99","Vale"] because trailing empty strings are dropped.
                if (strNew.equals("99") && strFormasNovo.split(";").length > 1) {
                    String[] vetor  = strFormasNovo.split(";");
                    if (tPagAtual.equals("99")) {
                        // This result is not assigned, so it does not affect iRetorno.
                        objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", iCont + "", "xPag", vetor[1]);
                    } else {
                        // Regrava a linha do pagamento com a tag xPag inserida antes de vPag
                        String xell = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", iCont + "");
                        // The third field of the stored line holds the payment's tag XML.
                        String vtag = xell.split(D_PIPE)[2];
                        String tagnova = "<xPag>" + vetor[1] + "</xPag>";
                        // Keys are rebuilt with a three-digit counter. For example, iCont 4 gives
                        // "004".
                        String scont = fnFormatarValor("%03d", iCont);
                        String key = "05" + D_PIPE + scont;
                        String value = vtag;
                        value = fnAlterarValorTagXML(value, "tPag", strNew);
                        // The stored XML must contain <vPag>. Without it, indexOf returns -1 and
                        // substring throws.
                        String comeco = value.substring(0,value.indexOf("<vPag>"));
                        String fim = value.substring(value.indexOf("<vPag>"));
                        value = comeco + tagnova + fim;
                        value = key + D_PIPE + value;
                        // The old line is removed before the rebuilt one is written, so the key
                        // appears only once.
                        objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("05", scont);
                        iRetorno = objPersistenciaAuxiliar.fnGravarPersistencia(key, value, this.context);
                    }
                }
                else {
                    iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", iCont + "", "tPag", strNew);
                    if (tPagAtual.equals("99")) {
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("05", iCont + "", "xPag");
                    }
                }
            }
            iCont += 1;
        }

        // iRetorno starts at -1 and is set only by the assigned calls. If no line carries the old
        // code, the method throws.
        if (iRetorno != 1) {
            throw new TelleviaException(iRetorno, "Erro ao estornar meio pagamento");
        }

        return objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
    }

    public String fnGerarCancelamento(String strNNF, String strSerie,
                                      String strChCFe, String strProtcFe, String strMotivo) {

        // A note still in states 1 to 4 is cancelled just by moving to state 6. This is reported
        // as a TelleviaException with code 1, not as a return value.
        if (fnVerificarEstadoNota() >= 1 &&
                fnVerificarEstadoNota() <= 4) {

            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, this.context);
            throw new TelleviaException(1, "Cancelamento realizado com sucesso");
        }

        String strNNFCancelar = "";
        String strSerieCancelar = "";
        String strChaveCancelar = "";
        String strProtCancelar = "";

        // The reason is treated before the emptiness check, so the check sees the treated text.
        strMotivo = (fnTratarCaracteresEspeciais(strMotivo, 1));

        // With all five arguments empty, the last stored note is cancelled. The NNF used is the
        // stored nNF minus one, so a stored 101 cancels 100. A non-numeric nNF throws
        // NumberFormatException.
        if (fnTaVazio(strNNF) && fnTaVazio(strSerie) && fnTaVazio(strChCFe) && fnTaVazio(strProtcFe) && fnTaVazio(strMotivo)) {
            if (fnVerificarEstadoNota() == 6) {
                //Estado da nota invalido para utilizar o metodo
                throw new TelleviaException(-100, "Estado da NFCe inv\u00e1lido para utilizar o m\u00e9todo");
            }

            strNNFCancelar = String.valueOf(Integer.valueOf(pesquisarValor("IDE\\nNF", 1, this.context)) - 1);
            strSerieCancelar = pesquisarValor("IDE\\Serie", 1, this.context);
            strChaveCancelar = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
            strProtCancelar = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, this.context);
        } else {
            // Any one of NNF, series or key is enough to continue. The protocol may be empty.
            if (fnTaVazio(strNNF) && fnTaVazio(strSerie) && fnTaVazio(strChCFe)) {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }
            strNNFCancelar = strNNF;
            strSerieCancelar = strSerie;
            strChaveCancelar = strChCFe;
            strProtCancelar = strProtcFe;
        }

        return fnGerarXMLCancelamento(strNNFCancelar, strSerieCancelar, strChaveCancelar, strProtCancelar, strMotivo, false);
    }

    public String fnGerarCancelamentoContingencia(String strNNF, String strSerie, String strChCFe, String strMotivo) {

        // This is the same open-note shortcut as fnGerarCancelamento. Contingency XML is built
        // with an empty protocol and the flag true.
        if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {

            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, this.context);
            throw new TelleviaException(1, "Encerramento realizado com sucesso");
        }

        String strNNFCancelar = "";
        String strSerieCancelar = "";
        String strChaveCancelar = "";

        String strXML = "";
        strMotivo = (fnTratarCaracteresEspeciais(strMotivo, 1));

        // With all three arguments empty, the last stored note is used, with nNF minus one as
        // above.
        if (fnTaVazio(strNNF) && fnTaVazio(strSerie) && fnTaVazio(strChCFe)) {
            strNNFCancelar = String.valueOf(Integer.valueOf(pesquisarValor("IDE\\nNF", 1, this.context)) - 1);
            strSerieCancelar = pesquisarValor("IDE\\Serie", 1, this.context);
            strChaveCancelar = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);

            strXML = fnGerarXMLCancelamento(strNNFCancelar, strSerieCancelar, strChaveCancelar, "", strMotivo, true);
        } else {
            strXML = fnGerarXMLCancelamento(strNNF, strSerie, strChCFe, "", strMotivo, true);
            strNNFCancelar = strNNF;
            strSerieCancelar = strSerie;
            strChaveCancelar = strChCFe;
        }


        // The file name is "Canc" followed by the ChaAcesso tag value of the generated XML.
        if (pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, this.context).trim().equals("1") && strXML != null) {
            fnGravarLocalArquivo(strXML, "Canc" + fnRetornarValorTagXML(strXML, "ChaAcesso"), ".xml", "", 1, this.context);
        }

        if (pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, this.context).equals("1")) {
            String cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1, this.context);
            gerarPdf(strXML, cnpjEmit + strNNFCancelar + strSerieCancelar + "_XML", this.context);
        }

        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String imagem = pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);

        // The buffer is only passed to cancelarNFCe, so the returned text is whatever that call
        // leaves in it.
        StringBuffer sCriptografado = new StringBuffer();
        // The name is built as CNPJ, "_", series, then NNF. For example, series "1" and NNF "100"
        // give cnpj_1100.ctgCanc.
        fnCriptografarContOff(strXML, cnpj + "_" + strSerieCancelar + strNNFCancelar + ".ctgCanc", cnpj);
        /**
         * 2.0 Cancelar nota
         */
        cancelarNFCe(strNNFCancelar, strSerieCancelar, strChaveCancelar, "", sCriptografado, imagem, true);

        return sCriptografado.toString();
    }

    public String fnGerarConsulta (String opcao, String initDate, String endDate, String serie, String accessKey, int paginacao) {
        // Gera o XML de Consulta das NFCes.
        String xmlGerado;

        Op_XmlConsulta objConsulta = new Op_XmlConsulta();

        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        String typeConsultation = "NFCe";

        // The option match is case-sensitive. Any value other than DATA, CHAVE or NUM falls
        // through to the generic query.
        if (opcao.equals("DATA")) {
            if (initDate.trim().isEmpty() || endDate.trim().isEmpty()) {
                throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");
            }

            // Dates arrive as ddMMyyyy and become yyyy-MM-ddT00:00:01 and yyyy-MM-ddT23:59:59.
            // Inputs shorter than eight characters throw StringIndexOutOfBoundsException.
            initDate = initDate.substring(4,8) + "-" + initDate.substring(2,4) + "-" + initDate.substring(0,2) + "T00:00:01";
            endDate = endDate.substring(4,8) + "-" + endDate.substring(2,4) + "-" + endDate.substring(0,2) + "T23:59:59";

            xmlGerado = objConsulta.preencherXmlConsultaNFCe(typeConsultation, "0", "0", "0",
                    "", initDate, endDate, cnpj, tpAmb, this.context);
        } else if (opcao.equals("CHAVE")) {
            if (accessKey.trim().isEmpty()) {
                throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");
            }

            xmlGerado = objConsulta.preencherXmlConsultaNFCe (typeConsultation, "0", "0", "0",
                    accessKey, "", "", cnpj, tpAmb, this.context);
        } else if (opcao.equals("NUM")) {
            if (initDate.trim().isEmpty() || endDate.trim().isEmpty() || serie.trim().isEmpty()) {
                throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");
            }

            // For NUM, initDate and endDate carry the first and last note numbers, not dates.
            xmlGerado = objConsulta.preencherXmlConsultaNFCe (typeConsultation, initDate, endDate, serie,
                    "", "", "", cnpj, tpAmb, this.context);
        } else {
            xmlGerado = objConsulta.preencherXmlConsultaNFCe (typeConsultation, "0", "0", "",
                    "", "", "", cnpj, tpAmb, this.context);
        }

        return xmlGerado;
    }

    public String fnGerarDescarte(String strNNF, String strSerie) {

        String strCFeXml = "";
        StringBuffer stringBuffer = new StringBuffer();

        String vetorTags = "<DescartarDocumento><ModeloDocumento>NFCe</ModeloDocumento><tpAmb>";

        if (fnTaVazio(strNNF) || fnTaVazio(strSerie)) {
            throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");
        }

        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);

        stringBuffer.append(vetorTags).append(tpAmb).append("</tpAmb>")
                .append("<CNPJ_emit>").append(cnpj).append("</CNPJ_emit>")
                .append("<Numero>").append(strNNF).append("</Numero>")
                .append("<Serie>").append(strSerie).append("</Serie>")
                .append("</DescartarDocumento>");

        strCFeXml = stringBuffer.toString();

        // The old file is deleted before writing, so EnvioWS.xml holds only this request.
        apagarArquivo("EnvioWS.xml", this.context);
        gerarArquivo(strCFeXml, "EnvioWS.xml", this.context);

        return strCFeXml;
    }

    public String fnGerarDescarteSubstituicao(String strNNF, String strSerie) {

        String strCFeXml = "";
        StringBuffer stringBuffer = new StringBuffer();
        String vetorTags = "<DescartarDocumento><ModeloDocumento>NFCe</ModeloDocumento><tpAmb>";
        String tpAmb;
        String cnpj;
        String NNF = "";
        String NOVONNF = "";
        String serie = "";
        String novoSerie = "";

        if (fnTaVazio(strNNF) || fnTaVazio(strSerie)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios nao informados [NNF ou Serie]");
        }

        tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        // Both arguments use the form "original;substitute", for example "100;101" and "1;2". A
        // missing ';' throws ArrayIndexOutOfBoundsException.
        NNF = strNNF.split("\\;")[0];
        NOVONNF = strNNF.split("\\;")[1];
        serie = strSerie.split("\\;")[0];
        novoSerie = strSerie.split("\\;")[1];

        if (fnTaVazio(NOVONNF) || fnTaVazio(novoSerie)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios de substituicao nao informados [NNF ou Serie]");
        }

        // NNF values must be 1 to 9 digits and series values 1 to 3 digits.
        if (! NNF.matches("^[0-9]{1,9}$") || ! NOVONNF.matches("^[0-9]{1,9}$")) {
            throw new TelleviaException(-99, "Erro encontrado: Valor de NNF [" + NNF + "] ou NNF substituita ["+ NOVONNF + "] invalido");
        }
        if (! serie.matches("^[0-9]{1,3}$") || ! novoSerie.matches("^[0-9]{1,3}$")) {
            throw new TelleviaException(-99, "Erro encontrado: Valor de Serie [" +serie + "] ou Serie substituta ["+ novoSerie +  "] invalido");
        }

        stringBuffer.append(vetorTags).append(tpAmb).append("</tpAmb>")
                .append("<CNPJ_emit>").append(cnpj).append("</CNPJ_emit>")
                .append("<Numero>").append(NNF).append("</Numero>")
                .append("<Serie>").append(serie).append("</Serie>")
                .append("<NumeroSubstituta>").append(NOVONNF).append("</NumeroSubstituta>")
                .append("<SerieSubstituta>").append(novoSerie).append("</SerieSubstituta>")
                .append("</DescartarDocumento>");

        strCFeXml = stringBuffer.toString();

        apagarArquivo("EnvioWS.xml", this.context);
        gerarArquivo(strCFeXml, "EnvioWS.xml", this.context);

        return strCFeXml;

    }

    public String fnGerarInutilizacao(String strNumInicial, String strNumFinal, String strSerie, String strMotivo) {
        String strCFeXml = "";
        StringBuffer stringBuffer = new StringBuffer();
        String vetorTags = "<Inutilizacao><ModeloDocumento>NFCe</ModeloDocumento><Versao>";

        if (fnTaVazio(strNumInicial) || fnTaVazio(strNumFinal) || fnTaVazio(strSerie) || fnTaVazio(strMotivo)) {

            throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");
        }

        // The version defaults to 4.00 and becomes 3.10 only when VersaoNT is exactly "15002".
        String versao = "4.00";
        String versaoNota = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        strMotivo = fnTratarCaracteresEspeciais(strMotivo, 1);

        if (versaoNota.equals("15002")) {
            versao = "3.10";
        }

        stringBuffer.append(vetorTags).append(versao).append("</Versao>")
                .append("<CnpjEmissor>").append(cnpj).append("</CnpjEmissor>")
                .append("<tpAmb>").append(tpAmb).append("</tpAmb>")
                .append("<NumeroInicial>").append(strNumInicial).append("</NumeroInicial>")
                .append("<NumeroFinal>").append(strNumFinal).append("</NumeroFinal>")
                .append("<Serie>").append(strSerie).append("</Serie>")
                .append("<Justificativa>").append(strMotivo).append("</Justificativa>")
                .append("</Inutilizacao>");

        strCFeXml = stringBuffer.toString();

        // The file is deleted first, so only the latest voiding request remains in
        // XML_Inutilizacao.xml.
        apagarArquivo("XML_Inutilizacao.xml", this.context);
        gerarArquivo(strCFeXml, "XML_Inutilizacao.xml", this.context);

        return strCFeXml;
    }

}
