package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.ArgFormatter;
import br.com.tellevia.framework.mobile.CancelCallPrefixBuilder;
import br.com.tellevia.framework.mobile.CancelSatMessageBuilder;
import br.com.tellevia.framework.mobile.ConfigCallMessageBuilder;
import br.com.tellevia.framework.mobile.MessageConcatenator;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.TextJoiner;
import br.com.tellevia.framework.mobile.gne.TextJoinerAnd;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.XmlTextUtils;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Assembles the NFC-e documents (authorization XML, QR code block, cancellation event, offline
 * contingency), reading its settings from the registry through pesquisarValor with mode 1.
 */
public class NFCe extends Utils {

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    private Context context;

    public String fnGerarQRCodeNT2(String xml) {
        String values = "";
        String idToken = "";
        String hashQRCode = "";
        String tpEmis = "";
        String tpAmbiente = "";
        String urlQrCode = "";
        String urlChave = "";
        String parametros = "";
        String schemeQRCode = null;
        String schemeChave = null;

        String UF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, this.context);
        tpAmbiente = fnRetornarValorTagXML(xml, "tpAmb");

        // Any tpAmb other than "1", including an empty or missing tag, selects the homologation
        // URLs.
        if (tpAmbiente.equals("1")) {
            schemeQRCode = MessageConcatenator.concat("URLS\\", UF, "\\Producao");
            schemeChave = MessageConcatenator.concat("URLS\\", UF, "\\ChaveConsultaProducao");
        } else {
            schemeQRCode = MessageConcatenator.concat("URLS\\", UF, "\\Homologacao");
            schemeChave = MessageConcatenator.concat("URLS\\", UF, "\\ChaveConsultaHomologacao");
        }

        urlQrCode = pesquisarValor(schemeQRCode, 1, this.context);
        urlChave = pesquisarValor(schemeChave, 1, this.context);

        String cid = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
        tpEmis = fnRetornarValorTagXML(xml, "tpEmis");
        parametros = TextJoiner.join(cid, "|2|", tpAmbiente);
        if (tpEmis.equals("9")) {
            // offline contingency: day of issue, total and digest value go into the QR parameters
            String diaEmissao = fnRetornarValorTagXML(xml, "dhEmi").substring(8, 10);
            String totalNota = fnRetornarValorTagXML(fnRetornarValorTagXML(xml, "total"), "vNF");
            String digVal = tratarDigValue(xml);
            setInfoEstendida(7, digVal);
            // Hex of the digest text's bytes, zero-padded on the left to at least 40 digits.
            values = String.format("%040x", new Object[]{new BigInteger(digVal.getBytes())});
            parametros = CancelSatMessageBuilder.withSeparator(new StringBuilder().append(parametros).append("|").append(diaEmissao).append("|").append(totalNota), "|", values);
        }

        idToken = pesquisarValor("CONFIGURACAO\\IdToken", 1, this.context);
        hashQRCode = pesquisarValor("CONFIGURACAO\\Token", 1, this.context);
        // parseInt drops leading zeros from the token id, so "000001" is sent as 1. A non-numeric
        // IdToken throws NumberFormatException.
        values = TextJoinerAnd.start(parametros, "|").append(Integer.parseInt(idToken)).toString();
        // The URL gets the parameters without the token. The token only feeds the hash below, so
        // it never appears in the URL.
        urlQrCode = TextJoiner.join(urlQrCode, "?p=", values);
        values = XmlTextUtils.combine(values, hashQRCode);
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-1");

            algorithm.update(values.getBytes());

            byte[] messageDigest = algorithm.digest();

            values = "";

            for (int i = 0; i < messageDigest.length; i++) {
                // The & 0xFF turns a negative byte into 0-255. The padding keeps two digits per
                // byte, so 0x0A becomes "0A" and the SHA-1 result is always 40 uppercase
                // characters.
                hashQRCode = Integer.toHexString(messageDigest[i] & 0xFF);

                if (hashQRCode.length() == 1) {
                    hashQRCode = new StringBuilder().append("0").append(hashQRCode).toString();
                }

                values = new StringBuilder().append(values).append(hashQRCode.toUpperCase()).toString();
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar hash do QRCode");
        }
        hashQRCode = values;

        urlQrCode = TextJoiner.join(urlQrCode, "|", hashQRCode);
        RegAlterarValor(new StringBuilder().append("NFCE\\").append("urlQRCode").toString(), urlQrCode, 1, this.context);

        // From version 400 on, the consultation URL is added after the QR code. VersaoNT must be
        // numeric or parseInt throws.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {
            values = ConfigCallMessageBuilder.build(
                    "<infNFeSupl><qrCode><![CDATA[",
                    urlQrCode,
                    "]]></qrCode><urlChave>",
                    urlChave,
                    "</urlChave></infNFeSupl>"
                    );
        } else {
            values = MessageConcatenator.concat("<infNFeSupl><qrCode><![CDATA[", urlQrCode, "]]></qrCode></infNFeSupl>");
        }

        return values;
    }

    /**
     * Builds the cancellation event (type 110111, sequence 1), replaces XMl_Cancelamento.xml in
     * the configured file folder, and returns the same XML.
     */
    public String fnGerarXMLCancelamento(String psNumero, String psSerie, String psChave, String psProtocolo, String psJustificativa, boolean pbNFCe) {
        String psCnpj = "";
        String psTpAmb = "";
        String psFuso = "";
        String psData = "";
        String psHora = "";
        String psMinuto = "";
        String psDataHora = "";
        String psRetorno = "";
        String psLocal = "";
        int pnNumero = 0;
        int pnSerie = 0;
        int pnSegundos = 0;

        StringBuffer psXML = new StringBuffer();
        StringBuilder psDataHoraAux;

        psXML.append("<EnvioEvento>");

        psXML.append("<ModeloDocumento>NFCe</ModeloDocumento>");

        psXML.append("<Versao>1.00</Versao>");

        psXML.append("<Evento>");

        psXML.append("<NtfCnpjEmissor>");

        psCnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);

        psTpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);

        // Environment 3 is reported as 2 in the event.
        if (psTpAmb.equals("3")) {
            psTpAmb = "2";
        }

        // With a key, series and number come from fixed positions (22-24 and 26-33), so the key
        // must be at least 34 characters. Without a key, psSerie and psNumero must be numeric.
        // parseInt drops leading zeros either way.
        if (!fnTaVazio(psChave)) {
            pnSerie = Integer.parseInt(psChave.substring(22, 25));
            pnNumero = Integer.parseInt(psChave.substring(26, 34));
        } else {
            pnSerie = Integer.parseInt(psSerie);
            pnNumero = Integer.parseInt(psNumero);
        }

        GregorianCalendar agora = new GregorianCalendar();

        agora.setTimeZone(TimeZone.getDefault());

        // The offset is cut to whole hours: -10800000 ms gives -3, which the next lines turn into
        // "-03:00".
        psFuso = String.valueOf(agora.getTimeZone().getOffset(agora.getTimeInMillis()) / 3600000);

        psFuso = psFuso.replace("-", "-0");
        psFuso = psFuso.concat(":00");

        psData = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        psHora = new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()));

        psMinuto = new SimpleDateFormat("mm").format(new Date(System.currentTimeMillis()));
        pnSegundos = Integer.valueOf(new SimpleDateFormat("ss").format(new Date(System.currentTimeMillis())));

        // the event time is set five seconds before the current time
        if (pnSegundos < 5) {
            // Borrowing a minute: 14:00:03 becomes 13:59:58, and 14:25:02 becomes 14:24:57.
            pnSegundos += 55;
            int pnMinuto = Integer.valueOf(psMinuto);
            int pnHora = Integer.valueOf(psHora);

            if (pnMinuto == 0) {
                pnHora--;
                pnMinuto = 59;
            } else {
                pnMinuto--;
            }

            psDataHoraAux = TextJoinerAnd.start(psData, "T").append(fnFormatarValor("%02d", Integer.valueOf(pnHora))).append(":").append(fnFormatarValor("%02d", Integer.valueOf(pnMinuto)));
        } else {
            pnSegundos -= 5;
            psDataHoraAux = new StringBuilder().append(psData).append("T").append(psHora).append(":").append(psMinuto);
        }

        psDataHora = psDataHoraAux.append(":").append(fnFormatarValor("%02d", Integer.valueOf(pnSegundos))).toString();

        psXML.append(psCnpj).append("</NtfCnpjEmissor>");
        psXML.append("<NtfNumero>").append(pnNumero).append("</NtfNumero><NtfSerie>").append(pnSerie).append("</NtfSerie><tpAmb>").append(psTpAmb).append("</tpAmb>");

        if (!fnTaVazio(psChave)) {
            XmlValueWriter.write(psXML, "<ChaAcesso>", psChave, "</ChaAcesso>");
        }

        XmlWrappedValueWriter.write(psXML, "<EveInf><EveDh>", psDataHora, "</EveDh><EveFusoHorario>", psFuso)
                .append("</EveFusoHorario><EveTp>110111</EveTp><EvenSeq>1</EvenSeq><Evedet><EveDesc>Cancelamento</EveDesc>");

        // An empty justification falls back to a fixed text, so EvexJust is always present.
        if (!fnTaVazio(psJustificativa)) {
            XmlValueWriter.write(psXML, "<EvexJust>", psJustificativa, "</EvexJust>");
        } else {
            psXML.append("<EvexJust>Cancelamento de NFCe</EvexJust>");
        }

        // The protocol is only written when pbNFCe is false.
        if ((!pbNFCe) && (!fnTaVazio(psProtocolo))) {
            XmlValueWriter.write(psXML, "<EvenProt>", psProtocolo, "</EvenProt>");
        }

        psXML.append("</Evedet></EveInf></Evento></EnvioEvento>");

        psRetorno = psXML.toString();

        psLocal = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, this.context);

        fnApagarLocalArquivo("XMl_Cancelamento.xml", this.context);
        fnGravarLocalArquivo(psRetorno, "XMl_Cancelamento", ".xml", psLocal, 1, this.context);

        return psRetorno;
    }

    /**
     * Operation 1 builds the normal authorization XML. Operation 2 rebuilds it as a contingency
     * document. Any other value yields an empty document. The result is always written to
     * EnvioWS.xml.
     */
    public String fnGerarXMLEnvio(int pnOperacao) {
        int fusoHorario = 0;
        int contador = 0;
        int nsaVensaoPerso = 0;
        String retorno = "";
        String psChave = "";
        String psChaveConst = "";
        String versaoNT = "";
        String psVersao = "";
        String psIde = "";
        String psCore = "";
        String versaoQR = "";
        String tpAmb = "";

        StringBuffer psXML = new StringBuffer();
        StringBuffer psXMlAux = new StringBuffer();

        if (pnOperacao == 1) {
            psXML.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

            psChave = montarChaveAcesso();

            // The last character of the access key is its check digit, stored as cDV.
            psChaveConst = psChave.substring(psChave.length() - 1, psChave.length());
            setInfoEstendida(3, psChave);

            psChave = new StringBuilder().append("NFe").append(psChave).toString();

            psVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

            // 15002 maps to layout 3.10 and 400 or above to 4.00. Any other numeric value is used
            // as written, and a non-numeric one throws.
            if (psVersao.equals("15002")) {
                psVersao = "3.10";
            } else if (Integer.parseInt(psVersao) >= 400) {
                psVersao = "4.00";
            }

            psXML.append(ConfigCallMessageBuilder.build("<infNFe Id=\"", psChave, "\" versao=\"", psVersao, "\">"));

            fusoHorario = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000;

            retorno = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            retorno = retorno.replace(" ", "T");
            // "%03d" gives the offset a sign and two digits, so -3 yields "...T10:15:30-03:00".
            retorno = new StringBuilder().append(retorno).append(String.format("%03d", new Object[]{Integer.valueOf(fusoHorario)})).append(":00").toString();

            // versaoNT is reused as scratch for several registry values (cNF, serie, nNF, and
            // later the whole XML).
            versaoNT = pesquisarValor("IDE\\cNF", 1, this.context);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", retorno);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", psChaveConst);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", versaoNT);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", retorno);

            tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);

            psIde = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "");

            // The backslash makes the separator literal for the regex split. The limit of 2 drops
            // only the leading record field and keeps the rest intact.
            String ideTransmissor = psIde.split("\\" + D_PIPE, 2)[1];

            String serieContigencia = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, this.context);
            int tempNt = 0;

            if (serieContigencia.equals("S")) {
                versaoNT = pesquisarValor("IDE\\Serie", 1, this.context);

                tempNt = fnVerificarSeries("Serie", versaoNT);

                if (tempNt == 1) {
                    ideTransmissor = fnAlterarValorTagXML(ideTransmissor, "serie", versaoNT);
                    versaoNT = pesquisarValor("IDE\\nNF", 1, this.context);

                    ideTransmissor = fnAlterarValorTagXML(ideTransmissor, "nNF", versaoNT);
                }
            } else {
                versaoNT = pesquisarValor("IDE\\nNF", 1, this.context);

                ideTransmissor = fnAlterarValorTagXML(ideTransmissor, "nNF", versaoNT);
            }

            psXML.append(ideTransmissor);

            int itemAux = 1;

            for (int teste = 1; teste <= getContadorItens(); teste++) {
                String psItem = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", new StringBuilder().append("").append(teste).toString());

                // Empty item records are skipped. itemAux numbers the items that are written, so
                // nItem stays consecutive from 1 even with gaps.
                if (!fnTaVazio(psItem)) {
                    psItem = psItem.split("\\" + D_PIPE, 3)[2];

                    // In environments 2 and 3 only the first written item gets the homologation
                    // product text.
                    if ((itemAux == 1) && ((tpAmb.equals("2")) || (tpAmb.equals("3")))) {
                        psItem = fnAlterarValorTagXML(psItem, "xProd", "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
                    }

                    psXML.append(new StringBuilder().append("<det nItem=\"").append(itemAux).append("\">").toString()).append(psItem).append("</det>");

                    itemAux++;
                }

            }

            retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "");

            retorno = retorno.split("\\" + D_PIPE, 2)[1];

            psXML.append(retorno);

            retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");

            if (!fnTaVazio(retorno)) {
                retorno = retorno.split("\\" + D_PIPE, 2)[1];
            } else {
                // Without a transport record, a default block with modFrete 9 is written.
                retorno = "<transp><modFrete>9</modFrete></transp>";
            }

            psXML.append(retorno);

            // Layout 4.00 groups all payments in one pag element. Older layouts wrap each payment
            // in its own pag.
            if (psVersao.matches("4\\.?00")) {
                psXML.append("<pag>");

                for (int teste = 1; teste <= getContadorPagamento(); teste++) {
                    retorno = new StringBuilder().append("").append(teste).toString();

                    retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", retorno);

                    psXML.append(retorno.split("\\" + D_PIPE, 3)[2]);
                }

                psXML.append("</pag>");
            } else {
                for (int teste = 1; teste <= getContadorPagamento(); teste++) {
                    retorno = new StringBuilder().append("").append(teste).toString();

                    retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", retorno);

                    retorno = retorno.split("\\" + D_PIPE, 3)[2];

                    psXML.append("<pag>").append(retorno).append("</pag>");
                }
            }

            retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "");

            retorno = retorno.split("\\" + D_PIPE, 2)[1];

            psXML.append(retorno);

            psXML.append("</infNFe></NFe>");

            psIde = psXML.toString();

            psIde = retirarAcentuacao(psIde);

            // A version setting of "0" skips the QR block. QR version "2" or "2.00" selects the
            // NT2 generator.
            if (!psVersao.equals("0")) {
                String infQR = null;

                versaoQR = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, this.context);

                if ((versaoQR.matches("2\\.00")) || (versaoQR.matches("2"))) {
                    infQR = fnGerarQRCodeNT2(psIde);
                } else {
                    infQR = fnGerarQRCodeNT(psIde);
                }

                psIde = psXML.toString().replace("</NFe>", new StringBuilder().append(infQR).append("</NFe>").toString());
            }
        } else if (pnOperacao == 2) {
            // Reuses operation 1 output. That call also writes EnvioWS.xml and the extended info,
            // and both are overwritten below.
            psXMlAux.append(fnGerarXMLEnvio(1));

            fusoHorario = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000;

            retorno = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            retorno = retorno.replace(" ", "T");
            retorno = new StringBuilder().append(retorno).append(String.format("%03d", new Object[]{Integer.valueOf(fusoHorario)})).append(":00").toString();

            String dhCont = "<dhCont>" + retorno + "</dhCont>";
            retorno = "<xJust>" + pesquisarValor("IDE\\xJust", 1, this.context) + "</xJust>";

            // dhCont and xJust are appended to the end of the ide contents.
            retorno = TextJoiner.join(fnRetornarValorTagXML(psXMlAux.toString(), "ide"), dhCont, retorno);

            String serieContingencia = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, this.context);
            int tempNt = 0;

            if (serieContingencia.equals("S")) {
                versaoNT = pesquisarValor("IDE\\ctgSerie", 1, this.context);

                tempNt = fnVerificarSeries("ctgSerie", versaoNT);

                if (tempNt == 1) {
                    retorno = fnAlterarValorTagXML(retorno, "serie", versaoNT);

                    psCore = pesquisarValor("IDE\\ctgNNF", 1, this.context);

                    retorno = fnAlterarValorTagXML(retorno, "nNF", psCore);
                }
            }

            versaoNT = psXMlAux.toString();

            versaoNT = fnAlterarValorTagXML(versaoNT, "ide", retorno);

            // tpEmis must be 9 before the QR generation below, because fnGerarQRCodeNT2 only adds
            // the contingency fields when it reads 9.
            versaoNT = fnAlterarValorTagXML(versaoNT, "tpEmis", "9");

            // Slot 3 holds the key set by the operation 1 call above, without the "NFe" prefix.
            psChave = getInfoEstendida(3);

            psChaveConst = psChave.substring(psChave.length() - 1, psChave.length());

            retorno = fnAlterarValorTagXML(versaoNT, "cDV", psChaveConst);

            psVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

            if (psVersao.equals("15002")) {
                psVersao = "3.10";
            } else if (Integer.parseInt(psVersao) >= 400) {
                psVersao = "4.00";
            }

            // Locates the end of the infNFe opening tag (for example `="4.00">`). The body up to
            // `</infNFe>` is then re-wrapped with the key's Id.
            nsaVensaoPerso = retorno.indexOf(new StringBuilder().append("=\"").append(psVersao).append("\">").toString());

            psIde = retorno.substring(new StringBuilder().append("=\"").append(psVersao).append("\">").toString().length() + nsaVensaoPerso, retorno.indexOf("</infNFe>"));

            psXML.append(CancelCallPrefixBuilder.build("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"", new StringBuilder().append("NFe").append(psChave).toString(), "\" versao=\"", psVersao, "\">"));

            psXML.append(psIde);

            psXML.append("</infNFe></NFe>");

            psIde = psXML.toString();

            psIde = retirarAcentuacao(psIde);

            if (!psVersao.equals("0")) {
                String infQR = null;

                versaoQR = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, this.context);

                if ((versaoQR.matches("2\\.00")) || (versaoQR.matches("2"))) {
                    infQR = fnGerarQRCodeNT2(psIde);
                } else {
                    infQR = fnGerarQRCodeNT(psIde);
                }

                psIde = psIde.replace("</NFe>", new StringBuilder().append(infQR).append("</NFe>").toString());
            }
        } else {
            psIde = "";
        }

        // These slots always reflect the final XML, including the contingency series and number
        // when they were swapped in.
        String psVNF = fnRetornarValorTagXML(psIde, "vNF");

        String psNNF = fnRetornarValorTagXML(psIde, "nNF");

        String psSerie = fnRetornarValorTagXML(psIde, "serie");

        setInfoEstendida(1, psVNF);
        setInfoEstendida(2, psNNF);
        setInfoEstendida(5, psSerie);

        apagarArquivo("EnvioWS.xml", this.context);
        gerarArquivo(psIde, "EnvioWS.xml", this.context);

        return psIde;
    }

    /**
     * Switches to offline contingency (tpEmis 9), builds the contingency XML and saves the
     * optional PDF, .ctg and history copies. It can also advance the contingency number.
     */
    public String fnIniciarContingencia(boolean pbCompactar) {
        // tpEmis holds 1 and is only passed as the mode argument of the registry calls. The
        // emission type written is the string "9".
        int tpEmis = 1;
        int contador = 0;
        String psChave = new StringBuffer().append("").toString();
        String psCnpj = new StringBuffer().append("").toString();
        String psIde = new StringBuffer().append("").toString();
        String serieContigencia = new StringBuffer().append("").toString();

        // Written first, so everything built below runs with emission type 9 already in the
        // registry.
        RegAlterarValor("IDE\\tpEmis", "9", tpEmis, this.context);

        psCnpj = pesquisarValor("EMIT\\CNPJ", tpEmis, this.context);

        psChave = montarChaveAcesso();

        setInfoEstendida(3, psChave);

        psIde = fnGerarXMLEnvio(2);

        // serieContigencia is reused here for the SalvarXMLPDF flag. Only "1" produces the PDF.
        serieContigencia = pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", tpEmis, this.context);

        if (serieContigencia.equals("1")) {
            gerarPdf(psIde, XmlTextUtils.combine(psChave, "_XML"), this.context);
        }

        if (pbCompactar) {
            fnCriptografarContOff(psIde, new StringBuilder().append(psChave).append(".ctg").toString(), psCnpj);
        }

        // The history copy is skipped when the generated XML is blank.
        if ((pesquisarValor("CONFIGURACAO\\HistoricoXML", tpEmis, this.context).trim().equals("1")) && (!psIde.trim().isEmpty())) {
            fnGravarLocalArquivo(psIde, psChave, ".xml", "", tpEmis, this.context);
        }

        if ((pesquisarValor("CONFIGURACAO\\SerieContingencia", tpEmis, this.context).equals("S")) && (pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", tpEmis, this.context).equals("1"))) {
            log(16, new StringBuilder().append("Numeracao Automatica [ ").append(1).append(" ]").toString());

            // The next contingency number is the issued nNF plus one: 41 gives 42. An empty or
            // non-numeric nNF throws NumberFormatException.
            contador = Integer.valueOf(fnRetornarValorTagXML(psIde, "nNF")).intValue();

            contador++;

            RegAlterarValor("IDE\\ctgNNF", ArgFormatter.format("", contador), tpEmis, this.context);

            log(16, new StringBuilder().append("Numero da proxima nota contingencia [ ").append(contador).append(" ]").toString());
        }

        return psIde;
    }
}
