/*
 * Builds the printable text of an NFC-e receipt and of its cancellation notice, appending lines
 * and printer control text to a StringBuffer supplied by the caller. inicializaProcesso must run
 * first. It maps a printer name to a Formatacao subclass and a numeric code (impFormatacao,
 * iImpressora), reads the sale XML and the web-service return, and returns the status code.
 * fnGerarLayoutNFCe and its PDF variant then call the private imprimirSetor_* methods in a fixed
 * order. Each of these reads the inherited ret* lists, listaVendas and listaPag by position and
 * writes through getImpFormatacao(). xmlVenda, xmlVendaSemFormatacao and the two public
 * cancellation layouts write through the public format field instead and branch on the separate
 * impressora field. gerarQRCodeXMl builds the QR URL once per instance, and the change amount
 * passes from one receipt to the next through the CONFIGURACAO\\TrocoUltimaNFCe setting.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_250;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlRetorno;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends Op_XmlRetorno, which supplies the parsed lists used throughout (retIde, retEmit,
 * retEnderEmit, retImp, retDest, retEnderDest, retInfNFeSupl, retInfoAdic, retTroco, listaVendas,
 * listaPag) and the helpers fnFormatarMoeda, fnFormatarValor, formatarValor and verificarLink.
 * Layout adds only the printer selection and the receipt layouts built on top of that data.
 */
public class Layout extends Op_XmlRetorno {

    /**
     * Formatter used by every private imprimir* method through getImpFormatacao(). It is null
     * until inicializaProcesso or one of the PDF methods assigns it, so calling fnGerarLayoutNFCe
     * on a fresh instance fails at the first formatter call.
     */
    private Formatacao impFormatacao = null;
    /**
     * Printer code set together with impFormatacao by inicializaProcesso, ranging from 0 for
     * TELLEVIA to 12 for TECTOY_80. The imprimirSetor_* methods compare it with fixed codes to
     * choose line breaks, title wording and the form of the QR output.
     */
    private int iImpressora = 0;
    /**
     * Public formatter used by xmlVenda and layoutImpressaoCanc. The two SemFormatacao methods
     * replace it with a new Tellevia, and neither inicializaProcesso overload touches it, so any
     * other caller must assign it before those layouts run or the first call on it fails.
     */
    public Formatacao format = null;
    /**
     * Cache of the QR URL. gerarQRCodeXMl builds the URL only while this is empty and afterwards
     * returns the stored text unchanged, even when a later call passes a different ambient type.
     */
    String qrCodeGeral = "";
    /**
     * Printer code read by xmlVenda and layoutImpressaoCanc. It is separate from iImpressora:
     * inicializaProcesso does not set it, so it keeps its default of 0 unless it is assigned
     * directly, and the code-4, code-6 and code-10 branches that read it follow that value.
     */
    int impressora = 0;

    /**
     * Appends the approximate-tax text chosen by NFCE\\LEIDOIMPOSTO\\Habilitar. "0", "1" and "2"
     * print one amount from retImp index 5; "3" and "4" print a breakdown summed from the sale
     * items; any other value prints nothing. The method returns 1 on every path, including the
     * early exits, so the return value carries no information.
     */
    private int imprimirLeiImposto(StringBuffer sbRetorno, Context c) {
        String sLeiImposto = "";
        String sMsgLeiImposto = "";
        String sLeiImpostoPdf = "";
        String sFontesIBPT = "";
        sLeiImposto = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, c);
        // Mode "0" and modes "1"/"2" run identical steps in separate blocks, so editing one block
        // leaves the other unchanged. An absent amount, or one of 0.009 or less, ends the method
        // without printing anything.
        if (sLeiImposto.equals("0")) {
            if (retImp.get(5) == null) {
                return 1;
            }
            double val = Double.parseDouble(retImp.get(5));
            if (val <= 0.009) {
                return 1;
            }
            sLeiImpostoPdf = fnFormatarMoeda(2, val);
            sMsgLeiImposto = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, c);

            // A configured template containing "|" gets the amount in place of every "|". A
            // template without one gets the amount appended after a space. Example with A =
            // fnFormatarMoeda(2, amount): "Tributos | aprox." becomes "Tributos A aprox.", and
            // "Tributos" becomes "Tributos A".
            if (!sMsgLeiImposto.isEmpty()) {
                if (sMsgLeiImposto.contains("|")) {
                    sMsgLeiImposto = sMsgLeiImposto.replace("|", sLeiImpostoPdf);
                } else {
                    sMsgLeiImposto = sMsgLeiImposto + " " + sLeiImpostoPdf;
                }
            }

            // Both an empty configured template and a missing one end up here and use the fixed
            // "Vlr. Aprox. Tributos" prefix followed by the amount.
            if (sMsgLeiImposto.isEmpty()) {
                sMsgLeiImposto = "Vlr. Aprox. Tributos " + sLeiImpostoPdf;
            }

            sbRetorno.append(sMsgLeiImposto);
            sbRetorno.append("\n");
        }

        // Same steps as the mode "0" block: a null or near-zero retImp index 5 returns early, and
        // otherwise the template rule above applies.
        if (sLeiImposto.equals("1") || sLeiImposto.equals("2")) {
            if (retImp.get(5) == null) {
                return 1;
            }
            double val = Double.parseDouble(retImp.get(5));
            if (val <= 0.009) {
                return 1;
            }
            sLeiImpostoPdf = fnFormatarMoeda(2, val);
            sMsgLeiImposto = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, c);
            if (!sMsgLeiImposto.isEmpty()) {
                if (sMsgLeiImposto.contains("|")) {
                    sMsgLeiImposto = sMsgLeiImposto.replace("|", sLeiImpostoPdf);
                } else {
                    sMsgLeiImposto = sMsgLeiImposto + " " + sLeiImpostoPdf;
                }
            }

            if (sMsgLeiImposto.isEmpty()) {
                sMsgLeiImposto = "Vlr. Aprox. Tributos " + sLeiImpostoPdf;
            }

            sbRetorno.append(sMsgLeiImposto);
            sbRetorno.append("\n");
        }
        //Leitura de impostos para IBPT
        if (sLeiImposto.equals("3") || sLeiImposto.equals("4")) {
            // In these modes the total comes from retImp index 3 and is parsed without a null
            // check, so this entry must be present. It is the base from which the tax sums are
            // subtracted to get the product share.
            double val = Double.parseDouble(retImp.get(3));

            double dDecimalLeiImposto = 0;
            String sDecimalLeiImposto = "";
            double dFederal = 0.0, dEstadual = 0.0, dMunicipal = 0.0;
            String sIM = "";

            // Sums the Federal, Estadual and Municipal amounts found in item field 5 over every
            // item that has more than five fields. Items with five or fewer fields are skipped. A
            // null field 5 ends the whole method with nothing printed, even if earlier items were
            // already summed.
            for (int i = 0; i < listaVendas.size(); i++) {
                ArrayList<String> lVenda = listaVendas.get(i);

                if (lVenda.size() > 5) {
                    //Valor impostos
                    if (lVenda.get(5) == null) {
                        return 1;
                    }
                    String sImpostos = lVenda.get(5);

                    // In each pattern "." matches any single character, and only the first match
                    // per tax word within an item is added. Example: item text "0.45 Federal 0.30
                    // Estadual" adds 0.45 to dFederal and 0.30 to dEstadual. Removing the word
                    // leaves a trailing space, which Double.valueOf ignores.
                    Pattern r = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal");
                    Matcher m = r.matcher(sImpostos);
                    if (m.find()) {
                        sDecimalLeiImposto = m.group(0);
                        sDecimalLeiImposto = sDecimalLeiImposto.replace("Federal", "");
                        dDecimalLeiImposto = Double.valueOf(sDecimalLeiImposto);
                        dFederal += dDecimalLeiImposto;
                    }

                    r = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual");
                    m = r.matcher(sImpostos);
                    if (m.find()) {
                        sDecimalLeiImposto = m.group(0);
                        sDecimalLeiImposto = sDecimalLeiImposto.replace("Estadual", "");
                        dDecimalLeiImposto = Double.valueOf(sDecimalLeiImposto);
                        dEstadual += dDecimalLeiImposto;
                    }

                    r = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal");
                    m = r.matcher(sImpostos);
                    if (m.find()) {
                        sDecimalLeiImposto = m.group(0);
                        sDecimalLeiImposto = sDecimalLeiImposto.replace("Municipal", "");
                        dDecimalLeiImposto = Double.valueOf(sDecimalLeiImposto);
                        dMunicipal += dDecimalLeiImposto;
                    }

                }
            }

            // The product share is the total minus the three tax sums. Example: a total of 100.00
            // with 10.00 federal, 15.00 state and 2.00 municipal leaves 73.00 for the products.
            double dValorProduto = val - (dFederal + dEstadual + dMunicipal);
            fnFormatarMoeda(2, dValorProduto);

            // A non-empty municipal registration (EMIT\\IM) is the only condition that adds the
            // municipal amount, in both mode "3" and mode "4". The emitter UF read next closes the
            // text as the source suffix.
            sIM = Utils.pesquisarValor("EMIT\\IM", 1, c);
            String sUFEstab = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, c);

            // Mode "3" prints one line per tax level plus the product share. Mode "4" prints
            // federal and state amounts on a single line, with the source on the line after.
            if (sLeiImposto.equals("3")) {
                sFontesIBPT = "Você pagou aproximadamente:\n";
                sFontesIBPT += "R$ ";
                sFontesIBPT += fnFormatarMoeda(2, dFederal);
                sFontesIBPT += " de tributos federais\n";
                sFontesIBPT += "R$ ";
                sFontesIBPT += fnFormatarMoeda(2, dEstadual);
                sFontesIBPT += " de tributos estaduais\n";
                if (!sIM.isEmpty()) {
                    sFontesIBPT += "R$ ";
                    sFontesIBPT += fnFormatarValor("%.2f", dMunicipal);
                    sFontesIBPT += " de tributos municipais\n";
                }
                sFontesIBPT += "R$ ";
                sFontesIBPT += fnFormatarMoeda(2, dValorProduto);
                sFontesIBPT += " pelos produtos";
                sFontesIBPT += "\nFonte: IBPT/" + sUFEstab;
            }

            if (sLeiImposto.equals("4")) {
                sFontesIBPT = "Trib aprox R$: ";
                sFontesIBPT += fnFormatarMoeda(2, dFederal);
                sFontesIBPT += " Federal e ";
                sFontesIBPT += fnFormatarMoeda(2, dEstadual);
                sFontesIBPT += " Estadual";
                if (!sIM.isEmpty()) {
                    // When there is a municipal amount, " e " becomes " , " so the text reads
                    // "Trib aprox R$: X Federal , Y Estadual e Municipal Z". This relies on the
                    // formatted amounts not containing " e " themselves.
                    sFontesIBPT = sFontesIBPT.replace(" e ", " , ");
                    sFontesIBPT += " e Municipal ";
                    sFontesIBPT += fnFormatarMoeda(2, dMunicipal);
                }
                sFontesIBPT += "\nFonte: IBPT/" + sUFEstab;
            }

            //Imprime a string com as informações sobre os impostos.
            getImpFormatacao().escreverPadrao(sFontesIBPT, sbRetorno);
            sbRetorno.append("\n");
        }

        return 1;
    }

    /**
     * Prepara o Layout que vai ser impresso para o ESC/POS
     */
    private int imprimirSetorCancelar_I(StringBuffer sbPrint, Context c) {
        // Writes the emitter header of the cancellation notice from configuration values
        // (EMIT\\...), not from the parsed XML, so it does not depend on a sale having been
        // loaded. It still needs impFormatacao to be set.
        String sIM;
        // The logo is requested twice, first with true and then with false, and the formatter
        // parameters are reset before any text. imprimirSetor_I opens the sale receipt in the same
        // order.
        getImpFormatacao().logotipo(sbPrint, true);
        getImpFormatacao().logotipo(sbPrint, false);
        getImpFormatacao().reiniciarParam(sbPrint);

        //Obtem o nome do emitente
        String sEmitNome = Utils.pesquisarValor("EMIT\\xNome", 1, c);
        // Bold is switched on together with the text and then off with an empty string. Every bold
        // text in this class uses this on/off pair, so no bold state carries into the next line.
        getImpFormatacao().negrito(sbPrint, sEmitNome, true);
        //Desabilita negrito
        getImpFormatacao().negrito(sbPrint, "", false);

        //Obtem o IM do emitente
        sIM = Utils.pesquisarValor("EMIT\\IM", 1, c);
        // The municipal registration is added on the name line only when Utils.fnTaVazio reports
        // it as not empty. The line break follows in either case.
        if (!Utils.fnTaVazio(sIM)) {
            sbPrint.append("   I.M-" + sIM);
        }
        sbPrint.append("\n");

        //Pesquisar no registro a string CNPJ
        String sEmitCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, c);
        //Obtém o CNPJ
        StringBuilder sbCNPJ = new StringBuilder();
        // The CNPJ mask needs at least 14 characters; a shorter value throws
        // StringIndexOutOfBoundsException. Example: "11222333000144" becomes "11.222.333/0001-44".
        sbCNPJ.append(sEmitCNPJ.substring(0, 2)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(2, 5)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(5, 8)).append("/");
        sbCNPJ.append(sEmitCNPJ.substring(8, 12)).append("-");
        sbCNPJ.append(sEmitCNPJ.substring(12, 14));
        sbPrint.append("CNPJ-" + sbCNPJ + "\n");
        //Obtem o IE do emitente
        sbPrint.append("I.E-" + Utils.pesquisarValor("EMIT\\IE", 1, c));

        sbPrint.append("\n");
        String sEndereEmit = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, c);
        String sEndereEmitNro = Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, c);
        String sEndereEmitBair = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, c);
        String sEndereEmitCidade = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, c);
        String sEstado = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, c);
        // The address line is street,number,district,city-UF with no spaces. imprimirSetor_I
        // builds the same shape from retEnderEmit.
        sbPrint.append(sEndereEmit + "," + sEndereEmitNro + "," + sEndereEmitBair + "," + sEndereEmitCidade + "-" + sEstado);
        sbPrint.append("\n");
        return 1;
    }

    /**
     * Prepara o Layout que vai ser impresso para o ESC/POS
     */
    private int imprimirSetorCancelar_II(StringBuffer sbPrint, String sNumeroCancelado, String sSerie, String sChaveCancelada, String sProtocoloCancelado, boolean bOffline, Context c) {

        // Writes the cancellation body. It contains the title, with off-line wording when bOffline
        // is set; the cancelled number and series; the grouped access key when one is given; the
        // protocol for on-line cancellations only; and the trailing blank lines.
        getImpFormatacao().linhaDivisoria(sbPrint);
        sbPrint.append("\n");

        String sMsgCanc = "";
        if (bOffline) {
            sMsgCanc = "Cancelamento NFCe EM CONTINGÊNCIA OFF-LINE";
            sMsgCanc = Utils.D_ASTERISCO + sMsgCanc + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgCanc, sbPrint);
            sbPrint.append("\n");
        } else {
            sMsgCanc = "Cancelamento NFCe";
            sMsgCanc = Utils.D_ASTERISCO + sMsgCanc + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgCanc, sbPrint);
            sbPrint.append("\n");
        }

        getImpFormatacao().linhaDivisoria(sbPrint);
        sbPrint.append("\n");

        // The cancelled number is printed exactly as given, keeping any leading zeros. The two
        // public cancellation layouts instead pass it through Integer.valueOf.
        String sNumCancelada = Utils.D_ASTERISCO + "Número NFCe Cancelada " + sNumeroCancelado + " Série " + sSerie + Utils.D_ASTERISCO;
        getImpFormatacao().escreverPadrao(sNumCancelada, sbPrint);
        sbPrint.append("\n");

        // A blank key, as Utils.fnTaVazio judges it, skips the whole key block. Otherwise the key
        // must have at least 44 characters and is printed as eleven groups of four between
        // Utils.D_ASTERISCO markers.
        boolean bChaveCancelada = Utils.fnTaVazio(sChaveCancelada);
        if (!bChaveCancelada) {
            sMsgCanc = "CHAVE DE ACESSO NFCe CANCELADA";
            sMsgCanc = Utils.D_ASTERISCO + sMsgCanc + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgCanc, sbPrint);
            sbPrint.append("\n");

            String sChaveAcesso;
            sChaveAcesso = Utils.D_ASTERISCO + sChaveCancelada.substring(0, 4) + " ";
            sChaveAcesso += sChaveCancelada.substring(4, 8) + " ";
            sChaveAcesso += sChaveCancelada.substring(8, 12) + " ";
            sChaveAcesso += sChaveCancelada.substring(12, 16) + " ";
            sChaveAcesso += sChaveCancelada.substring(16, 20) + " ";
            sChaveAcesso += sChaveCancelada.substring(20, 24) + " ";
            sChaveAcesso += sChaveCancelada.substring(24, 28) + " ";
            sChaveAcesso += sChaveCancelada.substring(28, 32) + " ";
            sChaveAcesso += sChaveCancelada.substring(32, 36) + " ";
            sChaveAcesso += sChaveCancelada.substring(36, 40) + " ";
            sChaveAcesso += sChaveCancelada.substring(40, 44) + Utils.D_ASTERISCO;

            // condensado is turned on for the key and off immediately after, so the setting does
            // not carry into the protocol lines that follow.
            getImpFormatacao().condensado(sbPrint, true, true);
            getImpFormatacao().escreverPadrao(sChaveAcesso, sbPrint);
            getImpFormatacao().condensado(sbPrint, false, true);
            sbPrint.append("\n");
        }

        // The protocol heading and number are printed only when bOffline is false. An off-line
        // cancellation has no protocol to show.
        if (!bOffline) {
            sMsgCanc = "Protocolo de Autorização de Cancelamento";
            sMsgCanc = Utils.D_ASTERISCO + sMsgCanc + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgCanc, sbPrint);
            sbPrint.append("\n");
            sMsgCanc = Utils.D_ASTERISCO + sProtocoloCancelado + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgCanc, sbPrint);
            sbPrint.append("\n");
        }

        // The number of trailing blank lines comes from NFCE\\MSGPROMOCIONAL\\QtdLinhas. "0"
        // selects the default of 5, and any other value must be numeric or Integer.parseInt throws
        // NumberFormatException.
        String sQtLinhasDepoisCuponsConf = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, c);
        int iQtdLinhasDepoisCupom = Integer.parseInt("5");
        if (!sQtLinhasDepoisCuponsConf.equals("0")) {
            iQtdLinhasDepoisCupom = Integer.parseInt(sQtLinhasDepoisCuponsConf);
        }
        for (int i = 0; i < iQtdLinhasDepoisCupom; i++) {
            sbPrint.append("\n");
        }
        return 1;
    }

    /**
     * Prepara o Layout que vai ser impresso para o ESC/POS
     */
    private int imprimirSetor_I(StringBuffer sbPrint) {

        // The sale header is read from the parsed XML. retEmit holds the CNPJ at 0, the name at 1,
        // the IE at 2 and, when present, the IM at 3. retEnderEmit holds street, number, district,
        // city and UF at indices 0 to 4.
        getImpFormatacao().logotipo(sbPrint, true);
        getImpFormatacao().logotipo(sbPrint, false);
        getImpFormatacao().reiniciarParam(sbPrint);

        //Obtem o nome do emitente
        String sEmitNome = retEmit.get(1);
        getImpFormatacao().negrito(sbPrint, sEmitNome, true);
        //Desabilita negrito
        getImpFormatacao().negrito(sbPrint, "", false);

        //Obtem o IM do emitente se houver
        if (retEmit.size() >= 4 && retEmit.get(3) != null) {
            // The IM is optional. It is printed only when retEmit has a fourth entry and that
            // entry is not null.
            sbPrint.append("   I.M-" + retEmit.get(3));
        }
        sbPrint.append("\n");

        //Obtém o CNPJ
        StringBuilder sbCNPJ = new StringBuilder();
        // Same 14-character CNPJ mask as the cancellation header, applied here to retEmit index 0.
        sbCNPJ.append(retEmit.get(0).substring(0, 2)).append(".");
        sbCNPJ.append(retEmit.get(0).substring(2, 5)).append(".");
        sbCNPJ.append(retEmit.get(0).substring(5, 8)).append("/");
        sbCNPJ.append(retEmit.get(0).substring(8, 12)).append("-");
        sbCNPJ.append(retEmit.get(0).substring(12, 14));

        //Imprime o CNPJ e o IE do emitente
        sbPrint.append("CNPJ-" + sbCNPJ + "   ");
        sbPrint.append("I.E-" + retEmit.get(2));
        sbPrint.append("\n");

        //Obtem o endereçoEmit
        sbPrint.append(retEnderEmit.get(0) + "," + retEnderEmit.get(1) + "," + retEnderEmit.get(2) + "," + retEnderEmit.get(3) + "-" + retEnderEmit.get(4));
        sbPrint.append("\n");
        return 1;
    }

    /**
     * Prepara o Layout que vai ser impresso para o ESC/POS
     */
    private int imprimirSetor_II(StringBuffer sbPrint, int iPrimeraVez) {
        String sMsgRet = "";

        // Writes the title block. It contains a divider, the reprint warning when iPrimeraVez is
        // 0, the document title sized for the printer code, and a contingency banner when tpEmis
        // (retIde index 7) is "9".
        getImpFormatacao().linhaDivisoria(sbPrint);
        sbPrint.append("\n");

        //Imprime a string: REIMPRESSÃO, NÃO TEM VALIDADE FISCAL
        if (iPrimeraVez == 0) {
            sMsgRet = "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(sbPrint, sMsgRet, true);
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");
        }

        getImpFormatacao().condensado(sbPrint, true, true);
        // Codes 1 and 7 get the whole title on one line. Every other code gets two lines, and code
        // 10 additionally splits the second line with a newline and leading spaces.
        if (getiImpressora() != 1 && getiImpressora() != 7) {
            //Imprime a string: DOCUMENTO AUXILIAR
            sMsgRet = "DOCUMENTO AUXILIAR";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
            sbPrint.append("\n");

            if (getiImpressora() == 10) {
                sMsgRet = "  DA NOTA FISCAL DE CONSUMIDOR " + "\n          ELETRÔNICA";
                sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
                getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
                sbPrint.append("\n");
            } else {
                sMsgRet = "DA NOTA FISCAL DE CONSUMIDOR ELETRÔNICA";
                sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
                getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
                sbPrint.append("\n");
            }


        } else {
            sMsgRet = "DOCUMENTO AUXILIAR DA NOTA FISCAL DE CONSUMIDOR ELETRÔNICA";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
            sbPrint.append("\n");
        }
        getImpFormatacao().condensado(sbPrint, false, true);

        String sEmissor = retIde.get(7);
        // tpEmis "9" marks a contingency note. For it a divider and the two-line "pending
        // authorization" banner are added in bold.
        if (sEmissor.equals("9")) {

            getImpFormatacao().linhaDivisoria(sbPrint);
            sbPrint.append("\n");

            // Codes 2, 9 and 10 use the shorter underscore runs; every other code uses the longer
            // runs.
            if (getiImpressora() == 2 || getiImpressora() == 9 || getiImpressora() == 10) {
                sMsgRet = "___ EMITIDA EM CONTINGÊNCIA ____\n" + "___ Pendente de autorização ____\n";
            } else {
                sMsgRet = "____________ EMITIDA EM CONTINGÊNCIA ___________\n" + "____________ Pendente de autorização ___________\n";
            }

            getImpFormatacao().negrito(sbPrint, sMsgRet, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);
        }

        return 1;
    }

    /**
     * Prepara o Layout com os produtos que foram vendidos para ser impresso
     * para o ESC/POS
     */
    private int imprimirSetor_III(StringBuffer sbPrint, Context c) {
        // The item list is printed only for contingency notes (tpEmis "9") or when
        // CONFIGURACAO\\ImpressaoCompleta is "1". Otherwise the method appends nothing and returns
        // 1.
        String sImprimeValor = retIde.get(7);
        String sConf_ImprimirCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, c);

        if (sImprimeValor.equals("9") || sConf_ImprimirCompleta.equals("1")) {

            //Imprime a linha divisória
            getImpFormatacao().linhaDivisoria(sbPrint);
            sbPrint.append("\n");
            getImpFormatacao().condensado(sbPrint, true, true);

            //Imprime a string Cod.Desc. Qtde. Un. VlrUnitário VlrTotal
            String sProdutos = "Cod.";
            StringBuilder sbProdutos = new StringBuilder();
            // Header columns are joined with Utils.D_ASTERISCO, the same separator the item rows
            // use, so headers and rows are split the same way by the formatter.
            sbProdutos.append(sProdutos).append(Utils.D_ASTERISCO).append("Desc").append(Utils.D_ASTERISCO).append("Qtde").append(Utils.D_ASTERISCO).append("Un").append(Utils.D_ASTERISCO).append("VlrUnit").append(Utils.D_ASTERISCO).append("VlrTot");
            getImpFormatacao().negrito(sbPrint, sbProdutos.toString(), true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");

            //Pesquisa no registro se é para colocar um traço depois de "Cod. Desc. Qtde. Un. VlrUnit VlrTot"
            String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);
            // LayoutImpressao "2" omits the dividers between blocks here, and also in the totals,
            // query and consumer sections.
            if (!sLayoutImpressao.equals("2")) {
                //Imprime a linha divisória
                getImpFormatacao().linhaDivisoria(sbPrint);
                sbPrint.append("\n");
            }

            ArrayList<String> lVenda;
            for (int i = 0; i < listaVendas.size(); i++) {
                lVenda = listaVendas.get(i);
                // Each item row holds the code at 0, the description at 1, the quantity at 2, the
                // unit at 3 and the unit price at 4. The price goes through
                // Utils.arredondarTruncar at 2 places and the quantity at 4 before multiplying,
                // and the product again at 2. Example: price 2.50 and quantity 3.0000 give 7.50.
                double dValorUnit = Utils.arredondarTruncar(Double.parseDouble(lVenda.get(4)), 2, c);
                double dQtde = Utils.arredondarTruncar(Double.parseDouble(lVenda.get(2)), 4, c);
                double dValorTotal = dValorUnit * dQtde;
                dValorTotal = Utils.arredondarTruncar(dValorTotal, 2, c);

                String sCodigoProduto = lVenda.get(0);
                String sNomeProduto = Utils.fnRetiraCaracteresEspeciais(lVenda.get(1));
                String sUnidadeProduto = lVenda.get(3);

                String sProduto = "";
                String sQtde = "";
                String sVlrUnit = "";
                String sVlrTot = "";

                sQtde = fnFormatarMoeda(4, dQtde);
                sVlrUnit = fnFormatarMoeda(2, dValorUnit);
                sVlrTot = fnFormatarMoeda(2, dValorTotal);

                // The row passed to escreverVenda is code, description, quantity, unit, "X", unit
                // price and total, joined by Utils.D_ASTERISCO. The description first has special
                // characters removed by Utils.fnRetiraCaracteresEspeciais.
                StringBuilder sbProdPrinc = new StringBuilder().append(sCodigoProduto).append(Utils.D_ASTERISCO).append(sNomeProduto).append(Utils.D_ASTERISCO).append(sQtde).append(Utils.D_ASTERISCO).append(sUnidadeProduto).append(Utils.D_ASTERISCO).append("X").append(Utils.D_ASTERISCO).append(sVlrUnit).append(Utils.D_ASTERISCO).append(sVlrTot);
                sProduto = sbProdPrinc.toString();

                getImpFormatacao().escreverVenda(sProduto, sbPrint);

                ArrayList<String> lDesconto = new ArrayList<>();
            }
            getImpFormatacao().condensado(sbPrint, false, true);
        }
        return 1;
    }

    /**
     * Prepara a parte com as formas de pagamento que serão impressas no cupom
     * de venda
     */
    private int imprimirSetor_IV(StringBuffer sbPrint, HashMap<String, String> hDadosECF, int iPrimeraVez, Context c) {

        // Writes totals, payments and change. Each listaPag row holds the payment code or name at
        // 0 and the amount at 1. hDadosECF may carry VALORPGTO, which is compared with the sum of
        // payments to derive the change, and TROCO, a change amount given directly by the caller.
        String sMsgRet = "";
        double dVlrPago;
        double dTroco = 0.0;
        String sTroco = "";

        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);
        if (!sLayoutImpressao.equals("2")) {
            //Imprime a linha divisória
            getImpFormatacao().linhaDivisoria(sbPrint);
            sbPrint.append("\n");
        }

        //Imprime a string QTD. TOTAL DE ITENS
        sMsgRet = "QTD. TOTAL DE ITENS";
        sMsgRet += Utils.D_ASTERISCO;
        sMsgRet += fnFormatarValor("%03d", listaVendas.size());
        getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
        sbPrint.append("\n");

        // retImp holds the discount at 0, the surcharge at 1 and the total at 2. An entry at index
        // 6, when retImp has one and it is not null, is added to the total before the total is
        // printed.
        double dDesconto = Double.parseDouble(retImp.get(0));
        double dAcrescimo = Double.parseDouble(retImp.get(1));
        double dValorTotal = Double.parseDouble(retImp.get(2));

        if (retImp.size() >= 7) {
            if (retImp.get(6) != null) {
                dValorTotal += Double.parseDouble(retImp.get(6));
            }
        }

        // Layout "2" prints "TOTAL R$" through expandido with an extra blank column. The other
        // layouts print "VALOR TOTAL R$" as a normal line.
        if (!sLayoutImpressao.equals("2")) {
            //Imprime a string VALOR TOTAL
            sMsgRet = "VALOR TOTAL R$";
            sMsgRet += Utils.D_ASTERISCO;
            sMsgRet += fnFormatarMoeda(2, dValorTotal);
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
            sbPrint.append("\n");
        } else {
            //Imprime a string VALOR TOTAL
            sMsgRet = "TOTAL R$";
            sMsgRet += Utils.D_ASTERISCO;
            sMsgRet += " ";
            sMsgRet += Utils.D_ASTERISCO;
            sMsgRet += fnFormatarMoeda(2, dValorTotal);
            getImpFormatacao().expandido(sbPrint, sMsgRet, true);
            getImpFormatacao().expandido(sbPrint, "", false);
        }

        if (dDesconto > 0) {
            //Imprime a string DESCONTO
            sMsgRet = "DESCONTO";
            sMsgRet += Utils.D_ASTERISCO;
            sMsgRet += fnFormatarMoeda(2, dDesconto);
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
            sbPrint.append("\n");
        }

        if (dAcrescimo > 0) {
            //Imprime a string ACRÉSCIMO
            sMsgRet = "ACRÉSCIMO (Outras despesas)";
            sMsgRet += Utils.D_ASTERISCO;
            sMsgRet += fnFormatarMoeda(2, dAcrescimo);
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
            sbPrint.append("\n");
        }

        //Imprime a string VALOR A PAGAR
        if ((dDesconto > 0) || (dAcrescimo > 0)) {
            // The amount due is printed only when there is a discount or a surcharge. Example:
            // total 100.00, discount 10.00 and surcharge 5.00 give 95.00.
            double dValorAPagar = dValorTotal - dDesconto + dAcrescimo;
            sMsgRet = "VALOR A PAGAR R$";
            sMsgRet += Utils.D_ASTERISCO;
            sMsgRet += fnFormatarMoeda(2, dValorAPagar);
            getImpFormatacao().negrito(sbPrint, sMsgRet, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");
        }

        if (!sLayoutImpressao.equals("2")) {
            //Imprime a string FORMA DE PAGAMENTO    Valor Pago R$
            sMsgRet = "FORMA DE PAGAMENTO";
            sMsgRet = sMsgRet + Utils.D_ASTERISCO + "Valor Pago R$";
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
        } else {
            //Imprime a string FORMA DE PAGAMENTO    Valor Pago R$
            sMsgRet = "FORMA DE PAGAMENTO";
            sMsgRet = sMsgRet + Utils.D_ASTERISCO + "Valor Pago R$";
            getImpFormatacao().negrito(sbPrint, sMsgRet, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);
        }
        sbPrint.append("\n");

        String sConf_AjustarValorFPgto = Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, c);

        //Imprime as formas de pagamentos
        ArrayList<String> lPag;
        double dTotalPago = 0.0;
        for (int x = 0; x < listaPag.size(); x++) {
            lPag = listaPag.get(x);

            String sFormaPgt;
            String sVlrPago;

            // Numeric codes go to the int overload of Utils.indicesPagamento. Any other text goes
            // through the String overload first, and its result then goes through indicesPagamento
            // again.
            if (lPag.get(0).matches("[0-9]+")) {
                sFormaPgt = Utils.indicesPagamento(Integer.parseInt(lPag.get(0)));
            } else {
                sFormaPgt = Utils.indicesPagamento(Utils.indicesPagamento(lPag.get(0)));
            }

            // A label of 40 or more characters gets Utils.D_CERQUILHA appended before the amount
            // column is added.
            if (sFormaPgt.length() >= 40) {
                sFormaPgt = sFormaPgt + Utils.D_CERQUILHA;
            }

            // dTotalPago accumulates the raw amounts, including the current row's, before the
            // adjustment below is applied to the last row.
            dVlrPago = Double.parseDouble(lPag.get(1));
            dTotalPago += dVlrPago;

            // Na ultima forma de pagamento, ajusta o valor emitido para o valor total pago
            if (sConf_AjustarValorFPgto.equals("1") && x == (listaPag.size() - 1)) {
                // With VALORPGTO present, the change is VALORPGTO minus the sum of all payments,
                // brought to 2 places, and 0.01 or more is added to the amount printed for the
                // last payment. Example: payments 30.00 and 50.00 with VALORPGTO 100.00 give
                // change 20.00, and the last line prints 70.00.
                if (hDadosECF.get("VALORPGTO") != null) {
                    dTroco = Utils.arredondarTruncar(Double.valueOf(hDadosECF.get("VALORPGTO")) - dTotalPago, 2, c);

                    if (dTroco >= 0.01) {
                        dVlrPago += dTroco;
                    }

                } else {
                    // verifico se foi salvo um valor
                    sTroco = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, c);
                    // Without VALORPGTO, the change saved by the previous print is reused. It is
                    // added to the last payment unless VersaoNT is "4.00" or "400". If nothing was
                    // saved, the last payment keeps its own value.
                    if (!sTroco.isEmpty()) {
                        dTroco = Double.parseDouble(sTroco);

                        if (!Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, c).matches("4\\.?00")) {
                            dVlrPago += dTroco;
                        }
                    } else {
                        // When nothing was saved, the printed amount goes back to the row's own
                        // value from listaPag.
                        dVlrPago = Double.parseDouble(lPag.get(1));
                    }
                }
            }

            sVlrPago = sFormaPgt + Utils.D_ASTERISCO + fnFormatarMoeda(2, dVlrPago);
            getImpFormatacao().escreverPadrao(sVlrPago, sbPrint);
            sbPrint.append("\n");
            new ArrayList<String>();
        }

        // Change line. A TROCO from the caller is used first. Without it and without the adjust
        // setting, the change comes from retTroco index 0. With the adjust setting it comes from
        // the amount computed in the loop, falling back to the saved TrocoUltimaNFCe. Whatever
        // dTroco then holds, including zero or the TROCO value, is saved with two decimals for the
        // next receipt.
        if (hDadosECF.get("TROCO") != null) {
            dTroco = Double.valueOf(hDadosECF.get("TROCO"));

            sTroco = "TROCO";
            sTroco += Utils.D_ASTERISCO;
            sTroco += fnFormatarMoeda(2, dTroco);
            getImpFormatacao().escreverPadrao(sTroco, sbPrint);
            sbPrint.append("\n");
        } else {
            if (!sConf_AjustarValorFPgto.equals("1")) {

                // The retTroco line is printed only for 0.01 or more, and no line break is
                // appended after it, unlike the other change lines.
                if (retTroco != null) {
                    dTroco = Double.parseDouble(retTroco.get(0));

                    //Imprime o campo Troco se for maior que zero
                    if (dTroco >= 0.01) {
                        sTroco = "TROCO";
                        sTroco += Utils.D_ASTERISCO;
                        sTroco += fnFormatarMoeda(2, dTroco);
                        getImpFormatacao().escreverPadrao(sTroco, sbPrint);
                    }
                }
            } else {
                if (dTroco >= 0.01) {
                    sTroco = "TROCO";
                    sTroco += Utils.D_ASTERISCO;
                    sTroco += fnFormatarMoeda(2, dTroco);
                    getImpFormatacao().escreverPadrao(sTroco, sbPrint);
                    sbPrint.append("\n");
                } else {
                    // Reached when the loop left less than 0.01 of change. In that case a change
                    // saved by the previous receipt is printed instead, if it is 0.01 or more.
                    sTroco = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, c);
                    dTroco = sTroco.isEmpty() ? 0.0 : Double.parseDouble(sTroco);
                    if (dTroco >= 0.01) {
                        sTroco = "TROCO";
                        sTroco += Utils.D_ASTERISCO;
                        sTroco += fnFormatarMoeda(2, dTroco);
                        getImpFormatacao().escreverPadrao(sTroco, sbPrint);
                        sbPrint.append("\n");
                    }
                }
            }
        }
        //Salva o valor do troco para a proxima nota
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", fnFormatarValor("%.2f", dTroco), 1, c);

        // The reprint warning is repeated here after the payments, in addition to the ones in
        // imprimirSetor_II and imprimirSetor_VIII.
        if (iPrimeraVez == 0) {
            sMsgRet = "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(sbPrint, sMsgRet, true);
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");
        }
        return 1;
    }

    /**
     * Prepara o Layout com Se for homologação e imprime a mensagem no cupom
     * Imprime a chave de acesso
     */
    private int imprimirSetor_VI(StringBuffer sbPrint, Context c) {
        // Writes the query block: the homologation notice when tpAmb (retIde index 10) is not "1",
        // the query link for that ambient from verificarLink, and the access key from
        // Utils.retWS[2]. All of it is written between centralizar(true) and centralizar(false)
        // with condensado on.
        String sMsgRet = "";

        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);
        if (!sLayoutImpressao.equals("2")) {
            //Imprime a linha divisória
            getImpFormatacao().linhaDivisoria(sbPrint);
            sbPrint.append("\n");
        }
        getImpFormatacao().condensado(sbPrint, true, true);

        //Se for homologação centralizar essa string
        getImpFormatacao().centralizar(sbPrint, true);

        String sTipoAmbiente = retIde.get(10);
        if (!sTipoAmbiente.equals("1")) {
            sMsgRet = "EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL";
            getImpFormatacao().escreverPadrao(sMsgRet, sbPrint);
            sbPrint.append("\n");
        }

        //Imprime a string Consulte pela chave de acesso em
        sMsgRet = "Consulte pela Chave de Acesso em";
        getImpFormatacao().negrito(sbPrint, sMsgRet, true);
        getImpFormatacao().negrito(sbPrint, "", false);
        sbPrint.append("\n");

        //Imprime o link para consultar a NFCe
        String sLinkConsulta = verificarLink(Integer.parseInt(sTipoAmbiente));
        getImpFormatacao().escreverPadrao(sLinkConsulta, sbPrint);
        sbPrint.append("\n");

        String sChave = Utils.retWS[2];
        String sChaveAcesso;

        // The 44-character key prints as eleven groups of four. Codes 12 and 10 break the line
        // after the sixth group; every other code keeps the key on one line.
        sChaveAcesso = sChave.substring(0, 4) + " ";
        sChaveAcesso += sChave.substring(4, 8) + " ";
        sChaveAcesso += sChave.substring(8, 12) + " ";
        sChaveAcesso += sChave.substring(12, 16) + " ";
        sChaveAcesso += sChave.substring(16, 20) + " ";
        sChaveAcesso += sChave.substring(20, 24);
        if (getiImpressora() != 12 && getiImpressora() != 10) { //se não for a impressora Tectoy
            sChaveAcesso += " ";
        } else { //se for a impressora Tectoy
            sChaveAcesso += " \n";
        }
        sChaveAcesso += sChave.substring(24, 28) + " ";
        sChaveAcesso += sChave.substring(28, 32) + " ";
        sChaveAcesso += sChave.substring(32, 36) + " ";
        sChaveAcesso += sChave.substring(36, 40) + " ";
        sChaveAcesso += sChave.substring(40, 44);

        // imprimir a chave
        getImpFormatacao().escreverPadrao(sChaveAcesso, sbPrint);
        sbPrint.append("\n");
        getImpFormatacao().centralizar(sbPrint, false);
        //Desabilita condensado
        getImpFormatacao().condensado(sbPrint, false, true);

        return 1;
    }

    /**
     * Prepara o Layout com os dados do consumidor a ser impresso para o ESC/POS
     */
    private int imprimirSetor_VII(StringBuffer sbPrint, Context c) {
        // Consumer block. It is skipped entirely for LayoutImpressao "3", because
        // imprimirSetor_VIIIa prints the consumer itself in that layout. retDest holds the CPF at
        // 0, the CNPJ at 1, the foreign ID at 2 and the name at 3; the first non-null of indices 0
        // to 2 is printed.
        String sCpfConsumidor = "";

        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);
        if (!sLayoutImpressao.equals("3")) {
            if (!sLayoutImpressao.equals("2")) {
                //Imprime a linha divisória
                getImpFormatacao().linhaDivisoria(sbPrint);
                sbPrint.append("\n");

            }
            getImpFormatacao().centralizar(sbPrint, true);

            if (retDest.size() > 0) {

                if (retDest.get(0) != null) {
                    // The CPF mask needs 11 characters. Example: "12345678901" prints as
                    // "CONSUMIDOR - CPF 123.456.789-01".
                    sCpfConsumidor = new StringBuilder().append(retDest.get(0).substring(0, 3)).append(".").append(retDest.get(0).substring(3, 6)).append(".").append(retDest.get(0).substring(6, 9)).append("-").append(retDest.get(0).substring(9, 11)).toString();
                    sCpfConsumidor = "CONSUMIDOR - CPF " + sCpfConsumidor;
                } else if (retDest.get(1) != null) {
                    sCpfConsumidor = new StringBuilder().append(retDest.get(1).substring(0, 2)).append(".").append(retDest.get(1).substring(2, 5)).append(".").append(retDest.get(1).substring(5, 8)).append("/").append(retDest.get(1).substring(8, 12)).append("-").append(retDest.get(1).substring(12, 14)).toString();
                    sCpfConsumidor = "CONSUMIDOR - CNPJ " + sCpfConsumidor;
                } else if (retDest.get(2) != null) {
                    sCpfConsumidor = "CONSUMIDOR - ID Estrangeiro " + retDest.get(2);
                } else {
                    // When none of the three identifiers is set, null is passed to negrito as the
                    // text.
                    sCpfConsumidor = null;
                }

                getImpFormatacao().negrito(sbPrint, sCpfConsumidor, true);
                getImpFormatacao().negrito(sbPrint, "", false);

                // The name is printed after " - " whenever retDest has a fourth entry.
                if ((retDest.size() >= 4)) {
                    String strNome = "";
                    strNome = " - " + retDest.get(3);
                    getImpFormatacao().escreverPadrao(strNome, sbPrint);
                }

                // Address parts from retEnderDest 0 to 4 are added only when non-null. The first
                // three end with ", ", the fourth with " - ", and the fifth comes last. Example:
                // Rua A, 10, Centro, Cidade, UF gives " - Rua A, 10, Centro, Cidade - UF".
                if (retEnderDest.size() > 0) {
                    String sEnderecoConsum = " - ";

                    if (retEnderDest.get(0) != null) {
                        sEnderecoConsum = sEnderecoConsum + retEnderDest.get(0) + ", ";
                    }
                    if (retEnderDest.get(1) != null) {
                        sEnderecoConsum = sEnderecoConsum + retEnderDest.get(1) + ", ";
                    }
                    if (retEnderDest.get(2) != null) {
                        sEnderecoConsum = sEnderecoConsum + retEnderDest.get(2) + ", ";
                    }

                    if (retEnderDest.get(3) != null) {
                        sEnderecoConsum = sEnderecoConsum + retEnderDest.get(3) + " - ";
                    }
                    if (retEnderDest.get(4) != null) {
                        sEnderecoConsum = sEnderecoConsum + retEnderDest.get(4);
                    }

                    getImpFormatacao().escreverPadrao(sEnderecoConsum, sbPrint);
                }
            } else {
                sCpfConsumidor = "CONSUMIDOR NÃO IDENTIFICADO";
                getImpFormatacao().negrito(sbPrint, sCpfConsumidor, true);
                getImpFormatacao().negrito(sbPrint, "", false);
            }
            sbPrint.append("\n");
            getImpFormatacao().centralizar(sbPrint, false);
        }
        return 1;
    }

    /**
     * Prepara o Layout com o número de serie e a data a ser impresso para o
     * ESC/POS
     */
    private int imprimirSetor_VIII(StringBuffer sbPrint, int iPrimeraVez, boolean bOffline, Context c) {
        // Identification and QR block for layouts other than "3". It writes the number, series and
        // issue time; then either the authorization protocol and date (tpEmis "1") or the
        // contingency notice with a copy label; then the QR code in the form the printer code
        // requires.
        String sMsgNfce;
        String sDataAutorizacao;
        String sMsgProtocoloAut;
        String sMsgDtAut;
        String sAmbiente = "";
        // Buffer for the configured CodImpressaoSEFAZ. String.valueOf(...).trim() later drops any
        // unused trailing '\0' characters, because trim removes every character up to U+0020.
        char[] szCodImpressao = new char[4];

        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);

        if (!sLayoutImpressao.equals("2")) {
            //Imprime a linha divisória
            getImpFormatacao().linhaDivisoria(sbPrint);
            sbPrint.append("\n");

        }
        getImpFormatacao().condensado(sbPrint, true, true);
        getImpFormatacao().centralizar(sbPrint, true);

        //Ajustamos a data '26/02/2014 15:35:05'  formato = '2014-02-26T17:01:18-02:00'
        String sDhEmi;
        sDhEmi = retIde.get(2);
        // Removing every '-', '+' and 'T' from "2014-02-26T17:01:18-02:00" leaves
        // "2014022617:01:1802:00" (21 chars). The substrings below give "26/02/2014 17:01:18" by
        // dropping the last five characters, which are the offset digits.
        sDhEmi = sDhEmi.replace("-", "");
        sDhEmi = sDhEmi.replace("T", "").replace("+", "");

        StringBuilder sbDhEmi = new StringBuilder();
        sbDhEmi.append(sDhEmi.substring(6, 8)).append("/");
        sbDhEmi.append(sDhEmi.substring(4, 6)).append("/");
        sbDhEmi.append(sDhEmi.substring(0, 4)).append(" ");
        sbDhEmi.append(sDhEmi.substring(8, sDhEmi.length() - 5));
        sDataAutorizacao = sbDhEmi.toString();

        // Codes 2 and 10 put the issue date on its own line; every other code keeps it on the
        // number line.
        if (getiImpressora() != 2 && getiImpressora() != 10) {
            sMsgNfce = "NFC-e n. " + retIde.get(1) + " Série " + retIde.get(6) + " " + sDataAutorizacao;
        } else {
            sMsgNfce = "NFC-e n. " + retIde.get(1) + " Série " + retIde.get(6) + "\n" + sDataAutorizacao;
        }

        getImpFormatacao().negrito(sbPrint, sMsgNfce, true);
        getImpFormatacao().negrito(sbPrint, "", false);
        sbPrint.append("\n");

        String sTpEmis = retIde.get(7);
        sAmbiente = retIde.get(10);

        if (sTpEmis.equals("1")) {

            // For tpAmb "3" the issue time stays in sDataAutorizacao. Other ambients use the
            // receipt time from Utils.retWS[3] when it is set. Example:
            // "2014-04-24T00:01:07-03:00" becomes "24/04/2014 00:01:07".
            if (!sAmbiente.equals("3")) {
                //Formata a data e hora do protocolo
                String sDhRecbto;
                sDhRecbto = Utils.retWS[3];
                if (sDhRecbto != null) {
                    sbDhEmi = new StringBuilder();
                    sbDhEmi.append(sDhRecbto.substring(8, 10)).append("/");
                    sbDhEmi.append(sDhRecbto.substring(5, 7)).append("/");
                    sbDhEmi.append(sDhRecbto.substring(0, 4)).append(" ");
                    sbDhEmi.append(sDhRecbto.substring(11, 19));
                    sDataAutorizacao = sbDhEmi.toString();
                }
            }

            //Imprime o cabeçalho para o número do protocolo
            if (getiImpressora() == 10) {
                // Code 10 puts the protocol number on the line after the heading; the other codes
                // keep it on the same line.
                sMsgProtocoloAut = "Protocolo autorização " + "\n";
            } else {
                sMsgProtocoloAut = "Protocolo autorização ";
            }

            getImpFormatacao().negrito(sbPrint, sMsgProtocoloAut, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);

            // The protocol number from Utils.retWS[1] is skipped when null, leaving the heading
            // followed only by a line break.
            if (Utils.retWS[1] != null) {
                getImpFormatacao().escreverPadrao(Utils.retWS[1], sbPrint);
            }
            sbPrint.append("\n");

            //Imprime o cabeçalho para a data do protocolo
            if (getiImpressora() == 10) {
                sMsgDtAut = "Data autorização " + "\n";
            } else {
                sMsgDtAut = "Data autorização ";
            }
            getImpFormatacao().negrito(sbPrint, sMsgDtAut, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);

            //Imprime a data e hora de autorização
            getImpFormatacao().escreverPadrao(sDataAutorizacao, sbPrint);
            sbPrint.append("\n");

            //Compara o CodImpressao
            Utils.retornarValorTag("CONFIGURACAO\\CodImpressaoSEFAZ", szCodImpressao, 1, c);
            // When the code in Utils.retWS[6] equals the configured CodImpressaoSEFAZ, the text in
            // Utils.retWS[7] is printed in bold, one line per "|"-separated part. Example: "A|B"
            // prints A and B on separate lines.
            String codImpressao = Utils.retWS[6];
            if (codImpressao != null && codImpressao.equals(String.valueOf(szCodImpressao).trim())) {
                String[] err = Utils.retWS[7].split("\\|");
                for (String e : err) {
                    getImpFormatacao().negrito(sbPrint, e, true);
                    getImpFormatacao().negrito(sbPrint, "", false);
                    sbPrint.append("\n");
                }
            }

        } else {
            sMsgNfce = "EMITIDA EM CONTINGÊNCIA" + "\n" + "Pendente de autorização";
            getImpFormatacao().negrito(sbPrint, sMsgNfce, true);
            //Desabilita Negrito
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");

            // In contingency, bOffline picks the copy label: "Via Estabelecimento" when true and
            // "Via Cliente" when false.
            if (bOffline) {
                sMsgNfce = "Via Estabelecimento";
                getImpFormatacao().escreverPadrao(sMsgNfce, sbPrint);
            } else {
                sMsgNfce = "Via Cliente";
                getImpFormatacao().escreverPadrao(sMsgNfce, sbPrint);
            }
        }
        sbPrint.append("\n");

        //Gera o QRcode
        String sQrCode = "";
        if (retInfNFeSupl.get(0) != null) {
            sQrCode = retInfNFeSupl.get(0);
            Utils.RegAlterarValor("NFCE\\urlQRCode", sQrCode, 1, c);
        } else {
            sQrCode = gerarQRCodeXMl(Integer.parseInt(sAmbiente), c);
        }

        // Code 3 writes three Utils.D_ASTERISCO markers and calls gerarQrCode with a null buffer,
        // so no QR data is added to sbPrint.
        if (getiImpressora() == 3) {
            sbPrint.append(Utils.D_ASTERISCO + Utils.D_ASTERISCO + Utils.D_ASTERISCO);
            getImpFormatacao().gerarQrCode(sQrCode, null);

        } else if (getiImpressora() == 5) {
            // Code 5 adds the QR to the buffer and also writes QRCODEDASCOM.bmp at 250 by 250. For
            // contingency notes the bitmap holds the access key from Utils.retWS[2] instead of the
            // URL.
            getImpFormatacao().gerarQrCode(sQrCode, sbPrint);
            //Gera o QR Code em bmp para a Dascom
            Utils.fnGerarQrCode(sTpEmis.equals("9") ? Utils.retWS[2] : sQrCode,
                    "QRCODEDASCOM.bmp", 250, 250, c);

        } else if (getiImpressora() == 9 || (getiImpressora() == 7 && Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, c).equals("1"))) {
            //Marca o ponto onde o QR Code em bmp sera impresso
            sbPrint.append("\n");
            // For code 9, and for code 7 only when QrcodeBMP is "1", a marker line takes the place
            // of any QR data. Other code-7 setups fall through to gerarQrCode.
            sbPrint.append("QRCODEBMP");
            sbPrint.append("\n");
        } else {
            getImpFormatacao().gerarQrCode(sQrCode, sbPrint);
        }

        getImpFormatacao().centralizar(sbPrint, false);
        //Desabilita condensado
        getImpFormatacao().condensado(sbPrint, false, true);
        sbPrint.append("\n");

        if (iPrimeraVez == 0) {
            sMsgNfce = "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL";
            sMsgNfce = Utils.D_ASTERISCO + sMsgNfce + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(sbPrint, sMsgNfce, true);
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");
        }
        return 1;

    }

    /**
     * Prepara o Layout com o QR Code, o consumidor, o número de serie e a data
     * para o layout de impressão 3
     */
    private int imprimirSetor_VIIIa(StringBuffer sbPrint, int iPrimeraVez, boolean bOffline, Context c) {

        // Layout "3" variant. It writes the QR first as raw control text, then the consumer,
        // number and date, then the authorization or contingency lines, and closes with fixed
        // control characters. It does not use the per-printer QR choices of imprimirSetor_VIII.
        String sMsgNfce;
        String sCpfCnpj;
        String sDataAutorizacao;
        String sMsgProtocoloAut;
        String sMsgDtAut;
        String sAmbiente = "";
        String sDhEmi = "";
        String sHomologação = "";

        sAmbiente = retIde.get(7); // Tag do tipo de emissão
        sHomologação = retIde.get(10); // Tag do tipo de ambiente

        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);

        if (!sLayoutImpressao.equals("2")) {
            //Imprime a linha divisória
            getImpFormatacao().linhaDivisoria(sbPrint);
            sbPrint.append("\n");
        }

        String sQrCode = "";

        if (retInfNFeSupl.get(0) != null) {
            sQrCode = retInfNFeSupl.get(0);
            Utils.RegAlterarValor("NFCE\\urlQRCode", sQrCode, 1, c);
        } else {
            sQrCode = gerarQRCodeXMl(Integer.parseInt(sHomologação), c);
        }
        // The two chars from Utils.maiorMenorByte are written after the fixed leading characters
        // in index-1-then-index-0 order, followed by the QR text and a fixed closing pair.
        char[] szQrCodigo = Utils.maiorMenorByte(sQrCode);
        sbPrint.append("\u001b\u0081" + szQrCodigo[1] + szQrCodigo[0] + "\u0083M" + sQrCode + "\u0016\u0014");

        getImpFormatacao().condensado(sbPrint, true, true);

        // Same CPF, CNPJ and foreign-ID order as imprimirSetor_VII. Here any consumer without a
        // CPF or CNPJ takes the foreign-ID line, and the address is appended directly to sbPrint,
        // not through the formatter.
        if (retDest.size() > 0) {
            if (retDest.get(0) != null) {
                sCpfCnpj = new StringBuilder().append(retDest.get(0).substring(0, 3)).append(".").append(retDest.get(0).substring(3, 6)).append(".").append(retDest.get(0).substring(6, 9)).append("-").append(retDest.get(0).substring(9, 11)).toString();
                sCpfCnpj = "CONSUMIDOR - CPF " + sCpfCnpj;
            } else if (retDest.get(1) != null) {
                sCpfCnpj = new StringBuilder().append(retDest.get(1).substring(0, 2)).append(".").append(retDest.get(1).substring(2, 5)).append(".").append(retDest.get(1).substring(5, 8)).append("/").append(retDest.get(1).substring(8, 12)).append("-").append(retDest.get(1).substring(12, 14)).toString();
                sCpfCnpj = "CONSUMIDOR - CNPJ " + sCpfCnpj;
            } else {
                sCpfCnpj = "CONSUMIDOR - ID Estrangeiro " + retDest.get(2);
            }

            getImpFormatacao().negrito(sbPrint, sCpfCnpj, true);
            getImpFormatacao().negrito(sbPrint, "", false);

            if (retDest.size() >= 4) {
                String strNome = "";
                strNome = " - " + retDest.get(3);
                getImpFormatacao().escreverPadrao(strNome, sbPrint);
            }
            if (retEnderDest.size() > 0) {
                String sEnderecoConsum = " - ";

                if (retEnderDest.get(0) != null) {
                    sEnderecoConsum = sEnderecoConsum + retEnderDest.get(0) + ", ";
                }
                if (retEnderDest.get(1) != null) {
                    sEnderecoConsum = sEnderecoConsum + retEnderDest.get(1) + ", ";
                }
                if (retEnderDest.get(2) != null) {
                    sEnderecoConsum = sEnderecoConsum + retEnderDest.get(2) + ", ";
                }

                if (retEnderDest.get(3) != null) {
                    sEnderecoConsum = sEnderecoConsum + retEnderDest.get(3) + " - ";
                }
                if (retEnderDest.get(4) != null) {
                    sEnderecoConsum = sEnderecoConsum + retEnderDest.get(4);
                }

                sbPrint.append(sEnderecoConsum);
            }
        } else {
            sCpfCnpj = "CONSUMIDOR NÃO IDENTIFICADO";
            getImpFormatacao().negrito(sbPrint, sCpfCnpj, true);
            getImpFormatacao().negrito(sbPrint, "", false);
        }
        sbPrint.append("\n");

        //Ajustamos a data '26/02/2014 15:35:05'  formato = '2014-02-26T17:01:18-02:00'
        sDhEmi = retIde.get(2);
        // Same stripping and slicing of the issue time as imprimirSetor_VIII: the last five
        // characters, the offset digits, are dropped.
        sDhEmi = sDhEmi.replace("-", "");
        sDhEmi = sDhEmi.replace("T", "").replace("+", "");

        StringBuilder sbDhEmi = new StringBuilder();
        sbDhEmi.append(sDhEmi.substring(6, 8)).append("/");
        sbDhEmi.append(sDhEmi.substring(4, 6)).append("/");
        sbDhEmi.append(sDhEmi.substring(0, 4)).append(" ");
        sbDhEmi.append(sDhEmi.substring(8, sDhEmi.length() - 5));
        sDataAutorizacao = sbDhEmi.toString();

        // Number and series always share one line here, with the date indented on the next line,
        // for every printer code.
        sMsgNfce = "NFC-e n. " + retIde.get(1) + " Série " + retIde.get(6) + "\n " + sDataAutorizacao;

        getImpFormatacao().negrito(sbPrint, sMsgNfce, true);
        getImpFormatacao().negrito(sbPrint, "", false);
        sbPrint.append("\n");

        // Authorized branch (tpEmis "1"). The protocol and the date each go on their own indented
        // line after a bold heading.
        if (sAmbiente.equals("1")) {

            if (!sHomologação.equals("3")) {
                //Formata a data e hora do protocolo
                String sDhRecbto;
                sDhRecbto = Utils.retWS[3];
                if (sDhRecbto != null) {
                    sbDhEmi = new StringBuilder();
                    sbDhEmi.append(sDhRecbto.substring(8, 10)).append("/");
                    sbDhEmi.append(sDhRecbto.substring(5, 7)).append("/");
                    sbDhEmi.append(sDhRecbto.substring(0, 4)).append(" ");
                    sbDhEmi.append(sDhRecbto.substring(11, 19));
                    sDataAutorizacao = sbDhEmi.toString();
                }
            }

            //Imprime o cabeçalho para o número do protocolo
            if (getiImpressora() == 10) {
                sMsgProtocoloAut = "Protocolo autorização " + "\n";
            } else {
                sMsgProtocoloAut = "Protocolo autorização ";
            }

            getImpFormatacao().negrito(sbPrint, sMsgProtocoloAut, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");
            sbPrint.append(" " + Utils.retWS[1]);
            sbPrint.append("\n");

            //Imprime o cabeçalho para a data do protocolo
            if (getiImpressora() == 10) {
                sMsgDtAut = "Data autorização\n";
            } else {
                sMsgDtAut = "Data autorização";
            }

            getImpFormatacao().negrito(sbPrint, sMsgDtAut, true);
            //Desabilita negrito
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");

            //Imprime a data e hora de autorização
            sbPrint.append(" " + sDataAutorizacao);
            sbPrint.append("\n");

            //Compara o CodImpressao
            char[] szCodImpressao = new char[4];
            Utils.retornarValorTag("CONFIGURACAO\\CodImpressaoSEFAZ", szCodImpressao, 1, c);
            String codImpressao = Utils.retWS[6];
            if (codImpressao != null && codImpressao.equals(String.valueOf(szCodImpressao).trim())) {
                String[] err = Utils.retWS[7].split("\\|");
                for (String e : err) {
                    getImpFormatacao().negrito(sbPrint, e, true);
                    getImpFormatacao().negrito(sbPrint, "", false);
                    sbPrint.append("\n");
                }
            }

            sbPrint.append("\n");
        } else {

            // Any tpEmis other than "1" takes the contingency text, followed by the copy label
            // chosen by bOffline.
            sMsgNfce = "EMITIDA EM CONTINGÊNCIA" + "\n" + " Pendente de autorização";
            getImpFormatacao().negrito(sbPrint, sMsgNfce, true);
            //Desabilita Negrito
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");

            if (bOffline) {
                sMsgNfce = " Via Estabelecimento ";
                sbPrint.append(sMsgNfce);
                sbPrint.append("\n");
            } else {
                sMsgNfce = " Via Cliente ";
                sbPrint.append(sMsgNfce);
                sbPrint.append("\n");
            }

        }

        //Desabilita condensado
        getImpFormatacao().condensado(sbPrint, false, true);
        // Fixed closing characters written after the text block and before the optional reprint
        // warning.
        sbPrint.append("\u0016\u0015");
        sbPrint.append("\n");

        if (iPrimeraVez == 0) {
            sMsgNfce = "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL";
            sMsgNfce = Utils.D_ASTERISCO + sMsgNfce + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(sbPrint, sMsgNfce, true);
            getImpFormatacao().negrito(sbPrint, "", false);
            sbPrint.append("\n");
        }

        return 1;

    }

    /**
     * QR Code.
     *
     * @param iTpAmb tipo de ambiente
     * @param c contexto
     * @return a URL do QR Code
     */
    public String gerarQRCodeXMl(int iTpAmb, Context c) {

        try {
            if (qrCodeGeral.equals("")) {

                String sTipoDaEmissao = "";
                String sCpfDestinatario = "";
                String sDigestValue = "";
                String sIdToken = "";
                String sToken = "";
                String sChaveAcesso = "";
                String sQrCode = "";
                String sLinkConsulta = "";
                String sDhEmi = "";

                sTipoDaEmissao = retIde.get(7);
                sDhEmi = retIde.get(2);

                String dvVNF = retImp.get(3);
                String dvICMS = retImp.get(4);

                String sCNPJEmitente = retEmit.get(0);

                String sNProt = Utils.retWS[1];

                //dhEmi em hexadecimal
                String dv_cNF = String.format("%040x", new BigInteger(sDhEmi.getBytes("UTF-8")));

                sLinkConsulta = verificarLink(iTpAmb);
                if (iTpAmb == 1 || iTpAmb == 2) {
                    char[] dvIdToken = new char[10];
                    char[] dvToken = new char[50];

                    sDhEmi = retIde.get(2);
                    sChaveAcesso = Utils.retWS[2];

                    sDigestValue = Utils.retWS[0];

                    // IdToken and Token are read into fixed buffers of 10 and 50 chars, and trim
                    // then drops the unused '\0' tail of each.
                    Utils.retornarValorTag("CONFIGURACAO\\IdToken", dvIdToken, 1, c);
                    Utils.retornarValorTag("CONFIGURACAO\\Token", dvToken, 1, c);

                    sIdToken = String.valueOf(dvIdToken).trim();
                    sToken = String.valueOf(dvToken).trim();

                    // cDest takes the last non-null of retDest indices 0, 1 and 2, so a foreign ID
                    // overrides a CNPJ and a CNPJ overrides a CPF.
                    if (retDest.size() != 0) {
                        if (retDest.get(0) != null) {
                            sCpfDestinatario = retDest.get(0);
                        }

                        if (retDest.get(1) != null) {
                            sCpfDestinatario = retDest.get(1);
                        }

                        if (retDest.get(2) != null) {
                            sCpfDestinatario = retDest.get(2);
                        }
                    }

                    String sBufo;
                    String sBufoMes;
                    String sBufoAno;
                    String sBufoHora;

                    sBufo = sDhEmi.substring(8, 10);
                    sBufoMes = sDhEmi.substring(5, 7);
                    sBufoAno = sDhEmi.substring(0, 4);
                    sBufoHora = sDhEmi.substring(11, 19);

                    // A digest value shorter than 29 characters after trim is replaced by the hex
                    // of its UTF-8 bytes. Values of 29 characters or more are used as they are.
                    if (sDigestValue.trim().length() < 29) {
                        sDigestValue = String.format("%040x", new BigInteger(sDigestValue.getBytes("UTF-8")));
                    }
                    if (!(sCpfDestinatario.equals(""))) {

                        // The hash input is the query string followed directly by the token id and
                        // the token, with no separator between them. The token never appears in
                        // the URL, only cIdToken and the resulting hash.
                        byte[] utf8_sQrCode = ("chNFe=" + sChaveAcesso + "&nVersao=100&tpAmb=" + iTpAmb + "&cDest=" + sCpfDestinatario + "&dhEmi=" + dv_cNF + "&vNF=" + dvVNF + "&vICMS=" + dvICMS + "&digVal=" + sDigestValue + "&cIdToken=" + sIdToken + sToken).getBytes("UTF-8");
                        String sSHA1HASH = "";
                        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
                        mDigest.update(utf8_sQrCode);
                        byte[] hash = mDigest.digest();

                        String sSHA1 = "";
                        // Each hash byte becomes two upper-case hex digits, so the 20-byte SHA-1
                        // digest gives 40 characters. Example: byte 0x0A gives "a", which is
                        // padded to "0a" and becomes "0A".
                        for (int i = 0; i < hash.length; i++) {
                            sSHA1 = Integer.toHexString(hash[i] & 0xFF);
                            if (sSHA1.length() == 1) {
                                sSHA1 = "0" + sSHA1;
                            }
                            sSHA1HASH += sSHA1.toUpperCase();
                        }

                        sQrCode = sLinkConsulta + "?chNFe=" + sChaveAcesso + "&nVersao=100&tpAmb=" + iTpAmb + "&cDest=" + sCpfDestinatario + "&dhEmi=" + dv_cNF + "&vNF=" + dvVNF + "&vICMS=" + dvICMS + "&digVal=" + sDigestValue + "&cIdToken=" + sIdToken + "&cHashQRCode=" + sSHA1HASH;

                    } else {

                        // Without a consumer document, the cDest parameter is left out of both the
                        // hash input and the URL, so the two strings stay consistent.
                        byte[] utf8_sQrCode = ("chNFe=" + sChaveAcesso + "&nVersao=100&tpAmb=" + iTpAmb + "&dhEmi=" + dv_cNF + "&vNF=" + dvVNF + "&vICMS=" + dvICMS + "&digVal=" + sDigestValue + "&cIdToken=" + sIdToken + sToken).getBytes("UTF-8");
                        String sSHA1HASH = "";
                        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
                        mDigest.update(utf8_sQrCode);
                        byte[] hash = mDigest.digest();

                        String sSHA1 = "";
                        for (int i = 0; i < hash.length; i++) {
                            sSHA1 = Integer.toHexString(hash[i] & 0xFF);
                            if (sSHA1.length() == 1) {
                                sSHA1 = "0" + sSHA1;
                            }
                            sSHA1HASH += sSHA1.toUpperCase();
                        }

                        sQrCode = sLinkConsulta + "?chNFe=" + sChaveAcesso + "&nVersao=100&tpAmb=" + iTpAmb + "&dhEmi=" + dv_cNF + "&vNF=" + dvVNF + "&vICMS=" + dvICMS + "&digVal=" + sDigestValue + "&cIdToken=" + sIdToken + "&cHashQRCode=" + sSHA1HASH;
                    }
                } else if (iTpAmb == 3) {
                    sQrCode = sLinkConsulta;
                }

                // An unknown tpAmb stores an empty string here, so the next call on this instance
                // builds the URL again instead of returning a cached one.
                qrCodeGeral = sQrCode;
                Utils.RegAlterarValor("NFCE\\urlQRCode", sQrCode, 1, c);

            }
            return qrCodeGeral;

        } catch (Exception ex) {
            // Any failure while building the URL is rethrown as TelleviaException carrying only the
            // original message.
            throw new TelleviaException("Erro ao gerar QRCode: " + ex.getMessage());
        }

    }

    /*
     * Setores sem formatação
     */
    public void layoutCancelamentoSemFormatacao(StringBuffer SBstVerImp, String sNumeroCancelado, String sSerie, String sChaveCancelada, String sProtocoloCancelado, boolean bOffline, Context c) {

        // Plain cancellation notice. The emitter data comes from configuration, underscore rows
        // replace the formatter's divider, and the marked texts pass through escreverPadrao. No
        // trailing blank lines are added.
        String sMsgRet = "";

        // Always replaces format with a new Tellevia formatter. The public field keeps it for later
        // calls that use format.
        format = new Tellevia(c);

        //Obtem o nome do emitente
        String sEmitNome = Utils.pesquisarValor("EMIT\\xNome", 1, c);
        SBstVerImp.append(sEmitNome);
        SBstVerImp.append("\n");

        String sEmitCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, c);
        //Obtém o CNPJ
        StringBuilder sbCNPJ = new StringBuilder();
        sbCNPJ.append(sEmitCNPJ.substring(0, 2)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(2, 5)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(5, 8)).append("/");
        sbCNPJ.append(sEmitCNPJ.substring(8, 12)).append("-");
        sbCNPJ.append(sEmitCNPJ.substring(12, 14));
        SBstVerImp.append("CNPJ-" + sbCNPJ);
        SBstVerImp.append("   ");

        //Obtem o IE do emitente
        SBstVerImp.append("I.E-" + Utils.pesquisarValor("EMIT\\IE", 1, c));
        SBstVerImp.append("\n");
        String sEndereEmit = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, c);
        String sEndereEmitNro = Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, c);
        String sEndereEmitBair = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, c);
        String sEndereEmitCidade = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, c);
        String sEstado = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, c);
        SBstVerImp.append(sEndereEmit + "," + sEndereEmitNro + "," + sEndereEmitBair + "," + sEndereEmitCidade + "-" + sEstado);
        SBstVerImp.append("\n");

        sMsgRet = "__________________________________________________________";
        SBstVerImp.append(sMsgRet);
        SBstVerImp.append("\n");

        if (!bOffline) {
            sMsgRet = "Cancelamento NFC-e";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        } else {
            sMsgRet = "Cancelamento NFC-e EM CONTINGENCIA OFF-LINE";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        sMsgRet = "__________________________________________________________";
        SBstVerImp.append(sMsgRet);
        SBstVerImp.append("\n");

        StringBuilder sbNumCancelada = new StringBuilder();
        // Integer.valueOf drops leading zeros, so "000123" prints as 123. A non-numeric number
        // throws NumberFormatException.
        sbNumCancelada.append(Utils.D_ASTERISCO).append("Numero NFCe Cancelada:").append(Integer.valueOf(sNumeroCancelado)).append(" Serie:").append(sSerie).append(Utils.D_ASTERISCO);

        format.escreverPadrao(sbNumCancelada.toString(), SBstVerImp);
        SBstVerImp.append("\n");

        boolean bChaveCancelada = Utils.fnTaVazio(sChaveCancelada);
        if (!bChaveCancelada) {
            // The key must have 44 characters. It prints as eleven groups of four inside one pair
            // of Utils.D_ASTERISCO markers.
            sMsgRet = Utils.D_ASTERISCO + (
                    sChaveCancelada.substring(0, 4) + " " +
                    sChaveCancelada.substring(4, 8) + " " +
                    sChaveCancelada.substring(8, 12) + " " +
                    sChaveCancelada.substring(12, 16) + " " +
                    sChaveCancelada.substring(16, 20) + " " +
                    sChaveCancelada.substring(20, 24) + " " +
                    sChaveCancelada.substring(24, 28) + " " +
                    sChaveCancelada.substring(28, 32) + " " +
                    sChaveCancelada.substring(32, 36) + " " +
                    sChaveCancelada.substring(36, 40) + " " + sChaveCancelada.substring(40, 44)) + Utils.D_ASTERISCO;

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        if (!bOffline) {
            sMsgRet = "Protocolo de Autorizacao Cancelamento";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");

            sMsgRet = Utils.D_ASTERISCO + sProtocoloCancelado + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }
    }

    public void layoutImpressaoCanc(StringBuffer SBstVerImp, String sNumeroCancelado, String sSerie, String sChaveCancelada, String sProtocoloCancelado, boolean bOffline, Context c) {

        // Formatted cancellation notice written through the public format field, which must
        // already hold a formatter. The key layout branches on impressora, not on iImpressora.
        String sMsgRet = "";

        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String data = formatDate.format(new Date(System.currentTimeMillis()));

        format.reiniciarParam(SBstVerImp);
        format.logotipo(SBstVerImp, true);
        format.logotipo(SBstVerImp, false);

        SBstVerImp.append(Utils.pesquisarValor("EMIT\\xNome", 1, c));
        SBstVerImp.append("\n");
        SBstVerImp.append("CNPJ-");
        String sCnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, c);
        StringBuilder sbCnpj = new StringBuilder();
        sbCnpj.append(sCnpj.substring(0, 2)).append(".");
        sbCnpj.append(sCnpj.substring(2, 5)).append(".");
        sbCnpj.append(sCnpj.substring(5, 8)).append("/");
        sbCnpj.append(sCnpj.substring(8, 12)).append("-");
        sbCnpj.append(sCnpj.substring(12, 14));
        SBstVerImp.append(sbCnpj.toString());
        SBstVerImp.append("   ");
        SBstVerImp.append("I.E-");
        SBstVerImp.append(Utils.pesquisarValor("EMIT\\IE", 1, c));
        SBstVerImp.append("\n");
        String sEndereEmit = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, c);
        String sEndereEmitNro = Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, c);
        String sEndereEmitBair = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, c);
        String sEndereEmitCidade = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, c);
        String sEstado = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, c);
        SBstVerImp.append(sEndereEmit + "," + sEndereEmitNro + "," + sEndereEmitBair + "," + sEndereEmitCidade + "-" + sEstado);
        SBstVerImp.append("\n");

        format.linhaDivisoria(SBstVerImp);

        // bOffline selects the off-line title, and further down it suppresses the protocol lines.
        if (!bOffline) {
            sMsgRet = "Cancelamento NFC-e";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else {
            sMsgRet = "Cancelamento NFC-e EM CONTINGENCIA OFF-LINE";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);

        }
        format.linhaDivisoria(SBstVerImp);

        sMsgRet = Utils.D_ASTERISCO + "Numero NFCe Cancelada:" + Integer.valueOf(sNumeroCancelado) + " Serie:" + sSerie + Utils.D_ASTERISCO;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        boolean bChaveCancelada = Utils.fnTaVazio(sChaveCancelada);
        if (!bChaveCancelada) {
            sMsgRet = Utils.D_ASTERISCO + "CHAVE DE ACESSO NFCe CANCELADA" + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n"); // Imprimir a chave de nfe.

            StringBuilder sbChave = new StringBuilder();
            sbChave.append(sChaveCancelada.substring(0, 4)).append(" ");
            sbChave.append(sChaveCancelada.substring(4, 8)).append(" ");
            sbChave.append(sChaveCancelada.substring(8, 12)).append(" ");
            sbChave.append(sChaveCancelada.substring(12, 16)).append(" ");
            sbChave.append(sChaveCancelada.substring(16, 20)).append(" ");
            sbChave.append(sChaveCancelada.substring(20, 24)).append(" ");
            sbChave.append(sChaveCancelada.substring(24, 28)).append(" ");
            sbChave.append(sChaveCancelada.substring(28, 32)).append(" ");
            sbChave.append(sChaveCancelada.substring(32, 36)).append(" ");
            sbChave.append(sChaveCancelada.substring(36, 40)).append(" ");
            sbChave.append(sChaveCancelada.substring(40, 44));

            format.condensado(SBstVerImp, true, true);

            // For impressora 4 and 6 the key goes through escreverPadrao between markers. For any
            // other value it is appended directly after centralizar(true).
            if (this.impressora != 6 && this.impressora != 4) {
                sChaveCancelada = sbChave.toString();
                format.centralizar(SBstVerImp, true);
                SBstVerImp.append(sChaveCancelada);
            } else {
                sChaveCancelada = new StringBuilder().append(Utils.D_ASTERISCO).append(sbChave.toString()).append(Utils.D_ASTERISCO).toString();
                format.escreverPadrao(sChaveCancelada, SBstVerImp);

            }
            format.condensado(SBstVerImp, false, true);
        }
        SBstVerImp.append("\n");

        if (!bOffline) {
            sMsgRet = "Protocolo de Autorizacao cancelamento";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);

            sMsgRet = Utils.D_ASTERISCO + sProtocoloCancelado + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        }

        // QtdLinhas "0" means 4 trailing lines here. The value goes through Integer.valueOf, so it
        // must be numeric.
        int iQtdLinhaAposCupom = Integer.valueOf(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, c));

        if (iQtdLinhaAposCupom == 0) {
            iQtdLinhaAposCupom = 4;
        }

        for (int i = 0; i < iQtdLinhaAposCupom; i++) {
            SBstVerImp.append("\n");
        }

    }

    public void xmlVenda(StringBuffer SBstVerImp, int portal, int iConsultaSefaz, ArrayList<String[]> produtos, HashMap<String, String> hDadosECF, String sCaminhoImagem, int iPrimeraVez, Context c) {
        //Quando nao for 3, obtem o tipo de ambiente da tag ide\tpAmb
        if (iConsultaSefaz != 3) {
            // iConsultaSefaz 3 is kept as given; any other value is replaced by tpAmb from retIde
            // index 10. The result chooses the homologation text, the query link and the QR URL
            // further down.
            iConsultaSefaz = Integer.parseInt(retIde.get(10));
        }

        //Obtem o tipo de emissao (ide/tpEmis)
        String sImprimirValores = retIde.get(7);

        //Passa a possibilidade de imprimir um logo
        format.reiniciarParam(SBstVerImp);
        format.logotipo(SBstVerImp, true);
        format.logotipo(SBstVerImp, false);

        format.condensado(SBstVerImp, true, false);

        format.justificar(SBstVerImp, true);
        //Obtem a string ao nome do emitente
        String sEmitNome = retEmit.get(1);
        SBstVerImp.append(sEmitNome);
        SBstVerImp.append("\n");

        String sEmitCNPJ = retEmit.get(0);
        //Obtém o CNPJ
        StringBuilder sbCNPJ = new StringBuilder();
        sbCNPJ.append(sEmitCNPJ.substring(0, 2)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(2, 5)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(5, 8)).append("/");
        sbCNPJ.append(sEmitCNPJ.substring(8, 12)).append("-");
        sbCNPJ.append(sEmitCNPJ.substring(12, 14));
        SBstVerImp.append("CNPJ-" + sbCNPJ + "   ");

        //Obtem o IE do emitente
        SBstVerImp.append("I.E-" + retEmit.get(2));
        SBstVerImp.append("\n");

        //Obtem o endereçoEmit
        SBstVerImp.append(retEnderEmit.get(0) + "," + retEnderEmit.get(1) + "," + retEnderEmit.get(2) + "," + retEnderEmit.get(3) + "-" + retEnderEmit.get(4));
        SBstVerImp.append("\n");
        format.condensado(SBstVerImp, false, false);

        //Imprime a linha divisória
        format.linhaDivisoria(SBstVerImp);
        SBstVerImp.append("\n");

        // The reprint warning appears here at the top, and again after the change line and under
        // the QR.
        if (iPrimeraVez == 0) {
            String sMsgRet = "REIMPRESSAO, NAO TEM VALIDADE FISCAL";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.negrito(SBstVerImp, sMsgRet, true);
            format.negrito(SBstVerImp, "", false);

            //Adiciona duas linhas em branco
            SBstVerImp.append("\n");
            SBstVerImp.append("\n");
        }

        //Habilita condensado
        format.condensado(SBstVerImp, true, false);
        format.centralizar(SBstVerImp, true);
        format.escreverPadrao("DOCUMENTO AUXILIAR\n", SBstVerImp);
        // impressora 4 and 6 print the second title line without markers. Value 10 splits it
        // across two lines, and the others print it on one line between markers.
        if (impressora == 4 || impressora == 6) {
            format.escreverPadrao("DA NOTA FISCAL DE CONSUMIDOR ELETRONICA", SBstVerImp);
        } else if (impressora == 10) {
            String sMsgRet = "DA NOTA FISCAL DE CONSUMIDOR " + "\nELETRONICA";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else {
            String sMsgRet = "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        }
        //Desabilita condensado
        format.centralizar(SBstVerImp, false);
        format.condensado(SBstVerImp, false, false);

        int iQtdItens = 0;
        //Se a configuração estiver para não imprimir, não imprime
        if (Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, c).equals("1") || sImprimirValores.equals("9")) {
            //Adiciona uma linha em branco
            SBstVerImp.append("\n");
            //Imprime a linha divisória
            format.linhaDivisoria(SBstVerImp);
            format.condensado(SBstVerImp, true, false);
            format.sublinhado(SBstVerImp, false);

            //Imprime a string Cod. Desc Qtde Un VlrUnit VlrTot
            String sMsgRet = "Cod.";
            StringBuilder sbMsgRet = new StringBuilder();
            sbMsgRet.append(sMsgRet).append(Utils.D_ASTERISCO).append("Desc").append(Utils.D_ASTERISCO).append("Qtde").append(Utils.D_ASTERISCO).append("Un").append(Utils.D_ASTERISCO).append("VlrUnit").append(Utils.D_ASTERISCO).append("VlrTot");
            sMsgRet = sbMsgRet.toString();
            SBstVerImp.append("\n");

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");

            format.condensado(SBstVerImp, false, false);

            format.linhaDivisoria(SBstVerImp);
            SBstVerImp.append("\n");

            format.condensado(SBstVerImp, true, false);

            // Rows are built as in imprimirSetor_III, but the quantity is printed from its raw
            // value with four decimals, and the row count is kept in iQtdItens.
            for (int i = 0; i < listaVendas.size(); i++) {
                ArrayList<String> lVenda = listaVendas.get(i);
                double dValorUnit = Utils.arredondarTruncar(Double.parseDouble(lVenda.get(4)), 2, c);
                String sVlUnitCalculado = formatarValor(dValorUnit);

                // String.format uses the default locale, so a comma decimal separator is turned
                // back into a dot. Example: 1.5 in a pt-BR locale formats as "1,5000" and prints
                // as "1.5000".
                String sQuantidade = String.format("%.4f", Double.parseDouble(lVenda.get(2))).replace(",", ".");

                String sVendProduto = lVenda.get(0);
                String sVlTotCalculado = formatarValor(Utils.arredondarTruncar(dValorUnit * Double.parseDouble(lVenda.get(2)), 2, c));

                // Imprime os produtos
                String sCalculado = sVendProduto + Utils.D_ASTERISCO + Utils.fnRetiraCaracteresEspeciais(lVenda.get(1)) + Utils.D_ASTERISCO + sQuantidade + Utils.D_ASTERISCO + lVenda.get(3) + Utils.D_ASTERISCO + "X" + Utils.D_ASTERISCO + sVlUnitCalculado + Utils.D_ASTERISCO + sVlTotCalculado;
                iQtdItens++;
                format.escreverVenda(sCalculado, SBstVerImp);
                new ArrayList<String>();
            }
        }

        // When the item block was skipped, the item count falls back to the size of listaVendas.
        int iTotalItens = iQtdItens == 0 ? listaVendas.size() : iQtdItens;
        // The total from retImp index 2 is printed as it is, and it is also the base for the IBPT
        // product share further down.
        double dValorTotal = Double.parseDouble(retImp.get(2));
        String sTotal = formatarValor(dValorTotal);

        format.condensado(SBstVerImp, false, false);
        format.linhaDivisoria(SBstVerImp);
        SBstVerImp.append("\n");
        format.reiniciarParam(SBstVerImp);

        //Quantidade total de itens da venda
        String sQtdItens = String.format("%03d", Integer.valueOf(iTotalItens));
        // Example: 7 items give "QTD. TOTAL DE ITENS", a marker and "007".
        String sMsgRet = "QTD. TOTAL DE ITENS" + Utils.D_ASTERISCO + sQtdItens;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        double dDesconto = Double.parseDouble(retImp.get(0));
        double dAcrescimo = Double.parseDouble(retImp.get(1));

        if (dAcrescimo > 0.00) {
            sMsgRet = "ACRESCIMO";
            sMsgRet = sMsgRet + Utils.D_ASTERISCO + formatarValor(dAcrescimo);

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        if (dDesconto > 0.00) {
            sMsgRet = "DESCONTO";
            sMsgRet = sMsgRet + Utils.D_ASTERISCO + formatarValor(dDesconto);

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        sMsgRet = "VALOR TOTAL R$";
        sMsgRet = sMsgRet + Utils.D_ASTERISCO + sTotal;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        sMsgRet = "FORMA DE PAGAMENTO";
        sMsgRet = sMsgRet + Utils.D_ASTERISCO + "Valor Pago";

        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        ArrayList<String> lListaPag;
        double dTroco;
        // With AjustarValorFPgto "0" (after trim), each payment prints its own amount and no
        // change is computed. Any other value runs the adjusting loop.
        if (Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, c).trim().equals("0")) {

            for (int i = 0; i < listaPag.size(); i++) {

                lListaPag = listaPag.get(i);
                String sVlPago = formatarValor(Double.parseDouble(lListaPag.get(1)));
                //Obtem a descrição da forma de pagamento
                String sFormaPagto = lListaPag.get(0);
                if (sFormaPagto.matches("[0-9]+")) {
                    sFormaPagto = Utils.indicesPagamento(Integer.parseInt(sFormaPagto));
                } else {
                    sFormaPagto = Utils.indicesPagamento(Utils.indicesPagamento(sFormaPagto));
                }

                sMsgRet = sFormaPagto + Utils.D_ASTERISCO + sVlPago;
                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
                new ArrayList<String>();
            }
            dTroco = 0.0;

        } else {

            double dVlrTotalPago = 0.0;
            double dVlrPago;
            String sVlPago = "";
            dTroco = 0.0;

            for (int i = 0; i < listaPag.size(); i++) {

                lListaPag = listaPag.get(i);
                dVlrPago = Double.parseDouble(lListaPag.get(1));
                sVlPago = formatarValor(dVlrPago);

                dVlrTotalPago += dVlrPago;

                //Obtem a descrição da forma de pagamento
                String sFormaPagto = lListaPag.get(0);

                if (sFormaPagto.matches("[0-9]+")) {
                    sFormaPagto = Utils.indicesPagamento(Integer.parseInt(sFormaPagto));
                } else {
                    sFormaPagto = Utils.indicesPagamento(Utils.indicesPagamento(sFormaPagto));
                }

                // Verifica se é a ultima forma de pagamento para efetuar o calculo da diferenca de troco
                if (i == (listaPag.size() - 1)) {

                    // Same tendered-minus-paid rule as imprimirSetor_IV. Without VALORPGTO, a
                    // saved TrocoUltimaNFCe value is added to the last payment here with no
                    // VersaoNT check, and it becomes dTroco.
                    if (hDadosECF.get("VALORPGTO") != null) {
                        dTroco = Utils.arredondarTruncar(Double.valueOf(hDadosECF.get("VALORPGTO")) - dVlrTotalPago, 2, c);

                        if (dTroco >= 0.01) {
                            dVlrPago = dVlrPago + dTroco;
                        }
                        sVlPago = formatarValor(dVlrPago);
                        //Obtem valor do troco salvo da ultima NFCe.
                    } else {
                        // verifico se foi salvo um valor
                        String sTroco = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, c);
                        if (!sTroco.isEmpty()) {
                            dTroco = Double.valueOf(sTroco);
                            dVlrPago = dVlrPago + dTroco;
                            sVlPago = formatarValor(dVlrPago);
                        }

                    }

                }

                sMsgRet = sFormaPagto + Utils.D_ASTERISCO + sVlPago;
                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
                new ArrayList<String>();
            }
        }

        //Imprime a string troco R$
        String sTroco;
        // Change line cases, in order: computed change of 0.01 or more; no TROCO and no VALORPGTO,
        // where the saved value is printed again if above zero; a TROCO with no VALORPGTO;
        // otherwise nothing. sTroco ends as the printed amount or as empty text, and that text
        // replaces TrocoUltimaNFCe.
        if (dTroco >= 0.01) {
            sTroco = formatarValor(dTroco);
            sMsgRet = "TROCO R$" + Utils.D_ASTERISCO + sTroco;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else if (hDadosECF.get("TROCO") == null && hDadosECF.get("VALORPGTO") == null) {
            // A saved value printed again is written back unchanged below, so it carries to later
            // receipts until another amount or empty text replaces it.
            String sTrocoSalvo = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, c);
            if (!sTrocoSalvo.isEmpty()) {
                double dTrocoSalvo = Double.valueOf(sTrocoSalvo);
                if (dTrocoSalvo > 0.00) {
                    sTroco = formatarValor(dTrocoSalvo);
                    sMsgRet = "TROCO R$" + Utils.D_ASTERISCO + sTroco;
                    format.escreverPadrao(sMsgRet, SBstVerImp);
                } else {
                    sTroco = "";
                }
            } else {
                sTroco = "";
            }
        } else if (!hDadosECF.isEmpty() && hDadosECF.get("VALORPGTO") == null && hDadosECF.get("TROCO") != null) {
            sTroco = formatarValor(Double.parseDouble(hDadosECF.get("TROCO")));
            sMsgRet = "TROCO R$" + Utils.D_ASTERISCO + sTroco;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else {
            sTroco = "";
        }

        //Grava no registro o valor do troco impresso
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, c);

        if (iPrimeraVez == 0) {
            SBstVerImp.append("\n");
            sMsgRet = "REIMPRESSAO, NAO TEM VALIDADE FISCAL";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.negrito(SBstVerImp, sMsgRet, true);
            format.negrito(SBstVerImp, "", false);
        }

        //Imprime a linha divisória
        format.linhaDivisoria(SBstVerImp);

        // Contingency notes show the homologation line only when the ambient is not 1. Other notes
        // show the fiscal message area unless the ambient is 2 or 3, which get the homologation
        // line instead.
        if (sImprimirValores.equals("9")) {
            format.centralizar(SBstVerImp, true);
            if (iConsultaSefaz != 1) {
                format.condensado(SBstVerImp, true, false);
                SBstVerImp.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL");
                format.condensado(SBstVerImp, false, false);
            }
            format.centralizar(SBstVerImp, false);
            SBstVerImp.append("\n");
            sMsgRet = Utils.D_ASTERISCO + "EMITIDA EM CONTINGENCIA" + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else if (iConsultaSefaz != 2 && iConsultaSefaz != 3) {
            sMsgRet = "AREA DE MENSAGEM FISCAL";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else {
            format.centralizar(SBstVerImp, true);
            format.condensado(SBstVerImp, true, true);
            SBstVerImp.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL");
            format.condensado(SBstVerImp, false, true);
            format.centralizar(SBstVerImp, false);
        }

        // Only "-" and "T" are removed, so the "+" of a positive offset stays. Example:
        // "2014-02-26T17:01:18-03:00" gives 21 characters and drops 5; "...+03:00" gives 22
        // characters and drops 6. Both leave "26/02/2014 17:01:18".
        String sChvNFCe = retIde.get(2).toString().replace("-", "").replace("T", "");

        //Formata data emissao
        int iTamObj = sChvNFCe.length();
        int digitos = 0;
        if (iTamObj == 22) {
            digitos = 6;
        } else {
            digitos = 5;
        }

        StringBuilder sbChvNFe = new StringBuilder();
        sbChvNFe.append(sChvNFCe.substring(6, 8)).append("/");
        sbChvNFe.append(sChvNFCe.substring(4, 6)).append("/");
        sbChvNFe.append(sChvNFCe.substring(0, 4)).append(" ");
        sbChvNFe.append(sChvNFCe.substring(8, sChvNFCe.length() - digitos));
        String sDataEmissao = sbChvNFe.toString();

        //Adiciona uma linha em branco
        SBstVerImp.append("\n");

        format.centralizar(SBstVerImp, true);
        format.condensado(SBstVerImp, true, true);
        //Imprime a string Número nota fiscal
        SBstVerImp.append("Numero: " + retIde.get(1) + " Serie: " + retIde.get(6) + " Emissao: " + sDataEmissao);
        format.condensado(SBstVerImp, false, true);
        format.centralizar(SBstVerImp, false);
        SBstVerImp.append("\n");

        sMsgRet = Utils.D_ASTERISCO + "Consulte pela Chave de Acesso em:" + Utils.D_ASTERISCO;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        format.escreverPadrao(verificarLink(iConsultaSefaz), SBstVerImp);
        SBstVerImp.append("\n");

        format.escreverPadrao(Utils.D_ASTERISCO + "CHAVE DE ACESSO" + Utils.D_ASTERISCO, SBstVerImp);
        SBstVerImp.append("\n");

        String sChaveAcesso = Utils.retWS[2];
        // The key starts with a space. Code 12 breaks the line after the sixth group, and a
        // trailing space follows the last group.
        StringBuilder sbChvAcesso = new StringBuilder(" ");
        sbChvAcesso.append(sChaveAcesso.substring(0, 4)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(4, 8)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(8, 12)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(12, 16)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(16, 20)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(20, 24));
        if (getiImpressora() == 12) {
            sbChvAcesso.append("\n ");
        } else {
            sbChvAcesso.append(" ");
        }
        sbChvAcesso.append(sChaveAcesso.substring(24, 28)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(28, 32)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(32, 36)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(36, 40)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(40, 44)).append(" ");
        sMsgRet = sbChvAcesso.toString();

        format.centralizar(SBstVerImp, true);
        format.condensado(SBstVerImp, true, true);
        SBstVerImp.append(sMsgRet);
        format.condensado(SBstVerImp, false, true);
        format.centralizar(SBstVerImp, false);

        if (!sImprimirValores.equals("9")) {
            SBstVerImp.append("\n");

            // Authorized notes print the protocol from Utils.retWS[1] and the receipt time from
            // Utils.retWS[3]. When retWS[3] is null, the issue time in retIde index 2 is used
            // instead.
            sMsgRet = Utils.D_ASTERISCO + "Protocolo de Autorizacao: " + Utils.retWS[1] + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);

            //Formata a data de autorizacao, formato '2014-04-24T00:01:07-03:00'
            String sEmissao = Utils.retWS[3];
            if (sEmissao == null) {
                sEmissao = retIde.get(2);
            }
            // Example: "2014-04-24T00:01:07-03:00" slices to "24/04/2014 00:01:07", between
            // markers.
            sMsgRet = Utils.D_ASTERISCO + sEmissao.substring(8, 10) + "/" + sEmissao.substring(5, 7) + "/" + sEmissao.substring(0, 4) + " " + sEmissao.substring(11, 19) + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        }

        SBstVerImp.append("\n");
        //Imprime a linha divisória
        format.linhaDivisoria(SBstVerImp);

        //Ano e mes da emissao
        char[] cDhEmi = sChvNFCe.replace("/", "").toCharArray();
        // sAnoMes takes indices 2 to 5 of the stripped issue time. Example: "20140226..." gives
        // "1402".
        String sAnoMes = "";
        for (int i = 2; i < 6; i++) {
            sAnoMes = sAnoMes + cDhEmi[i];
        }

        String sCpfCnpj = "";

        // Formats retDest index 0 by its length: under 14 with the CPF mask, exactly 14 with the
        // CNPJ mask, and longer as it is. Any exception in this block, such as an empty retDest or
        // a null entry, leaves sCpfCnpj empty.
        try {
            if (retDest.get(0).length() < 14) {
                StringBuilder sbCpf = new StringBuilder();
                sbCpf.append(retDest.get(0).substring(0, 3)).append(".");
                sbCpf.append(retDest.get(0).substring(3, 6)).append(".");
                sbCpf.append(retDest.get(0).substring(6, 9)).append("-");
                sbCpf.append(retDest.get(0).substring(9, 11));
                sCpfCnpj = sbCpf.toString();
            } else if (retDest.get(0).length() != 14) {
                sCpfCnpj = retDest.get(0) != null ? retDest.get(0) : "";
            } else {
                StringBuilder sbCpf = new StringBuilder();
                sbCpf.append(retDest.get(0).substring(0, 2)).append(".");
                sbCpf.append(retDest.get(0).substring(2, 5)).append(".");
                sbCpf.append(retDest.get(0).substring(5, 8)).append("/");
                sbCpf.append(retDest.get(0).substring(8, 12)).append("-");
                sbCpf.append(retDest.get(0).substring(12, 14));
                sCpfCnpj = sbCpf.toString();
            }

            retEmit.get(2);
            retEmit.get(0);
            retIde.get(5);
            retIde.get(6);
            retIde.get(1);
            retIde.get(0);
            retIde.get(8);
            retIde.get(3);
            retIde.get(0);
        } catch (Exception e) {
            retEmit.get(2);
            retEmit.get(0);
            retIde.get(5);
            retIde.get(6);
            retIde.get(1);
            retIde.get(0);
            retIde.get(8);
            retIde.get(3);
        }

        sMsgRet = Utils.D_ASTERISCO + "CONSUMIDOR" + Utils.D_ASTERISCO;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        String sEnderDest = sbChvAcesso.toString();
        if (retDest.size() == 0) {
            sMsgRet = Utils.D_ASTERISCO + "CONSUMIDOR NAO IDENTIFICADO" + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else {
            sMsgRet = Utils.D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - " + sCpfCnpj + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);

            // A non-blank retDest index 1 is printed as a separate line between markers.
            if ((retDest.size() > 1) && (!Utils.fnTaVazio(retDest.get(1)))) {
                sMsgRet = Utils.D_ASTERISCO + retDest.get(1) + Utils.D_ASTERISCO;
                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
            }

            // The address joins all five retEnderDest entries as "a, b, c, d - e" between markers.
            if (retEnderDest.size() > 0) {
                StringBuilder sbEnderDest = new StringBuilder();
                sbEnderDest.append(retEnderDest.get(0)).append(", ");
                sbEnderDest.append(retEnderDest.get(1)).append(", ");
                sbEnderDest.append(retEnderDest.get(2)).append(", ");
                sbEnderDest.append(retEnderDest.get(3)).append(" - ");
                sbEnderDest.append(retEnderDest.get(4));
                sEnderDest = sbEnderDest.toString();

                sMsgRet = Utils.D_ASTERISCO + sEnderDest + Utils.D_ASTERISCO;
                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
            }
        }
        //Imprime a linha divisória
        format.linhaDivisoria(SBstVerImp);
        SBstVerImp.append("\n");

        //Imprime o QR Code para a NFCe
        String sCdgQrCode = gerarQRCodeXMl(iConsultaSefaz, c);

        //Se foi informado um QR Code, usa o informado
        if (!sCaminhoImagem.equals("")) {
            // A non-empty sCaminhoImagem replaces the QR content. gerarQRCodeXMl has already run
            // and cached its URL, but the QR below is drawn from the given text.
            sCdgQrCode = sCaminhoImagem;
        }

        format.centralizar(SBstVerImp, true);
        //Verifica o tipo de impressora se for 3 (Nonus) gerar o QR Code da forma padrão ESC\POS do Framework.
        if (impressora == 3) {
            // impressora 3 passes a null buffer to gerarQrCode. Value 5 also writes the bitmap,
            // holding the key in contingency. Values 4 and 6 get no QR at all.
            SBstVerImp.append(Utils.D_ASTERISCO + Utils.D_ASTERISCO + Utils.D_ASTERISCO);
            format.gerarQrCode(sCdgQrCode, null);
        } else if (impressora == 5) {
            format.gerarQrCode(sCdgQrCode, SBstVerImp);
            //Gera o QR Code em bmp para a Dascom
            Utils.fnGerarQrCode(sImprimirValores.equals("9") ? sChaveAcesso : sCdgQrCode,
                    "QRCODEDASCOM.bmp", 250, 250, c);
        } else if (impressora != 4 && impressora != 6) {
            // Because && binds tighter than ||, this condition reads as code 9, or code 7 with
            // QrcodeBMP "1".
            if (impressora == 9 || impressora == 7 && (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, c).equals("1"))) {
                //Marca o ponto onde o QR Code em bmp sera impresso
                SBstVerImp.append("\n");
                SBstVerImp.append("QRCODEBMP");
                SBstVerImp.append("\n");
            } else {
                format.gerarQrCode(sCdgQrCode, SBstVerImp);
            }
        }

        SBstVerImp.append("\n");

        if (iPrimeraVez == 0) {
            String sMsgReimpressao = Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            format.negrito(SBstVerImp, sMsgReimpressao, true);
            format.negrito(SBstVerImp, "", false);
            SBstVerImp.append("\n");
        }
        format.centralizar(SBstVerImp, false);

        String sValorIBPT = "";
        // The tax value in the message comes from retImp index 4 only when retImp has exactly five
        // entries. Otherwise Utils.pszValorImpostoMemoria is used if it is not blank. With
        // neither, every "|" is removed from the template.
        if (retImp.size() == 5) {
            sValorIBPT = retImp.get(4);
        }

        sMsgRet = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, c);
        if (!sValorIBPT.trim().isEmpty()) {
            if (!sMsgRet.contains("|")) {
                sMsgRet = sMsgRet.concat(" ").concat(sValorIBPT);
            } else {
                sMsgRet = sMsgRet.replace("|", sValorIBPT);
            }
        } else if (Utils.pszValorImpostoMemoria.trim().isEmpty()) {
            if (sMsgRet.contains("|")) {
                sMsgRet = sMsgRet.replace("|", "");
            }
        } else if (!sMsgRet.contains("|")) {
            sMsgRet = sMsgRet.concat(" ").concat(Utils.pszValorImpostoMemoria);
        } else {
            sMsgRet = sMsgRet.replace("|", Utils.pszValorImpostoMemoria);
        }

        //Imprime a mensagem do imposto
        format.escreverPadrao(Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO, SBstVerImp);
        SBstVerImp.append("\n");

        // A MSGCONT from the caller replaces the XML infCpl. More than 5000 characters is rejected
        // with TelleviaException(-1).
        if (hDadosECF.get("MSGCONT") != null) {
            sMsgRet = hDadosECF.get("MSGCONT");
        } else if (retInfoAdic.isEmpty()) {
            sMsgRet = "";
        } else {
            sMsgRet = retInfoAdic.get(0);
        }

        if (sMsgRet.length() > 5000) {
            throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
        }
        if (!sMsgRet.isEmpty()) {
            format.escreverPadrao(sMsgRet, SBstVerImp);
        }
        SBstVerImp.append("\n");

        //Verifica se a lei dos impostos é IBPT
        String sHabilitar = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, c);
        // IBPT amounts are summed per item with the same patterns as imprimirLeiImposto. Mode "3"
        // prints the short "Trib aprox" text, and mode "4" prints the "Voce pagou" text with the
        // product share based on retImp index 2. String.format("%.2f") follows the default locale.
        if (sHabilitar.equals("3") || sHabilitar.equals("4")) {
            Double dVlrFederal = 0.0d;
            Double dVlrEstadual = 0.0d;
            Double dVlrMunicipal = 0.0d;

            for (int i = 0; i < listaVendas.size(); i++) {
                ArrayList<String> lVenda = listaVendas.get(i);
                if (lVenda.size() > 5) {
                    String sVlrValor = lVenda.get(5);

                    Matcher m = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal").matcher(sVlrValor);
                    dVlrFederal = dVlrFederal + (m.find() ? Double.parseDouble(m.group(0).replace("Federal", "")) : 0.0);

                    m = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual").matcher(sVlrValor);
                    dVlrEstadual = dVlrEstadual + (m.find() ? Double.parseDouble(m.group(0).replace("Estadual", "")) : 0.0);

                    m = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal").matcher(sVlrValor);
                    dVlrMunicipal = dVlrMunicipal + (m.find() ? Double.parseDouble(m.group(0).replace("Municipal", "")) : 0.0);
                }
            }

            String sLeiImposto;
            if (sHabilitar.equals("3")) {
                String sTrib = "Trib aprox R$: " + String.format("%.2f", dVlrFederal) + " Federal e " + String.format("%.2f", dVlrEstadual) + " Estadual";
                if (!Utils.pesquisarValor("EMIT\\IM", 1, c).equals("")) {
                    sTrib = sTrib.replace(" e ", " , ") + " e Municipal " + String.format("%.2f", dVlrMunicipal);
                }
                sLeiImposto = sTrib + "\nFonte: IBPT/" + retEnderEmit.get(4);
            } else {
                // Example: a total of 50.00 with 5.00 federal, 7.50 state and 0.00 municipal gives
                // 37.50 for the products.
                double dVlrSoValorProduto = dValorTotal - dVlrFederal - dVlrMunicipal - dVlrEstadual;
                String sTrib = "Voce pagou aproximadamente:\nR$ " + String.format("%.2f", dVlrFederal) + " de tributos federais\nR$ " + String.format("%.2f", dVlrEstadual) + " de tributos estaduais\n";
                if (!Utils.pesquisarValor("EMIT\\IM", 1, c).equals("")) {
                    sTrib = sTrib + "R$ " + String.format("%.2f", dVlrMunicipal) + " de tributos municipais\n";
                }
                sLeiImposto = sTrib + "R$ " + String.format("%.2f", Double.valueOf(dVlrSoValorProduto)) + " pelos produtos\nFonte: IBPT/" + retEnderEmit.get(4);
            }
            SBstVerImp.append(sLeiImposto);
            SBstVerImp.append("\n");
        }

        //Imprime campo mensagem Promocional
        if (Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, c).equals("1")) {
            // With Imprimir "1", a divider and the configured title come before MSGPROMO.
            // Otherwise MSGPROMO, if given, follows a blank line with no title.
            format.linhaDivisoria(SBstVerImp);
            sMsgRet = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, c);
            format.escreverPadrao(Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO, SBstVerImp);
            SBstVerImp.append("\n");
            if (hDadosECF.get("MSGPROMO") != null) {
                sMsgRet = hDadosECF.get("MSGPROMO");
                format.escreverPadrao(sMsgRet, SBstVerImp);
            }
        } else if (hDadosECF.get("MSGPROMO") != null) {
            SBstVerImp.append("\n");
            sMsgRet = hDadosECF.get("MSGPROMO");
            format.escreverPadrao(sMsgRet, SBstVerImp);
        }

        // imprimir texto livre
        if (hDadosECF.get("TXTLIVRE") != null) {
            // TXTLIVRE is printed after a divider and between markers.
            format.linhaDivisoria(SBstVerImp);
            SBstVerImp.append("\n");
            sMsgRet = hDadosECF.get("TXTLIVRE");
            format.escreverPadrao(Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO, SBstVerImp);
            SBstVerImp.append("\n");
        }

        // imprimir a quantidade de linhas apos o cupom
        int iQtdLinhaAposCupom;
        // QTDLINHAS from the caller is used as given, including 0. Only the configured value maps
        // 0 to 4.
        if (hDadosECF.get("QTDLINHAS") != null) {
            iQtdLinhaAposCupom = Integer.valueOf(hDadosECF.get("QTDLINHAS"));
        } else {
            iQtdLinhaAposCupom = Integer.valueOf(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, c));
            if (iQtdLinhaAposCupom == 0) {
                iQtdLinhaAposCupom = 4;
            }
        }
        for (int i = 0; i < iQtdLinhaAposCupom; i++) {
            SBstVerImp.append("\n");
        }
        // impressora 10 gets three more lines, each holding a single space.
        if (this.impressora == 10) {
            SBstVerImp.append(" \n \n \n");
        }
    }

    /**
     * Plain-text version of xmlVenda that replaces format with a new Tellevia formatter. The QR is
     * not drawn, only a QRCODE label; its content is returned to the caller.
     */
    public String xmlVendaSemFormatacao(StringBuffer SBstVerImp, int iPrimeraVez, int iConsultaSefaz, HashMap<String, String> hDadosECF, Context c) {

        ArrayList<String> lListaPag;

        // Replacing format here also changes what a later xmlVenda or layoutImpressaoCanc on this
        // instance writes through.
        format = new Tellevia(c);

        //Obtem a string ao nome do emitente
        String sEmitNome = retEmit.get(1);
        SBstVerImp.append(sEmitNome);
        SBstVerImp.append("\n");

        //Obtém o CNPJ
        String sEmitCNPJ = retEmit.get(0);
        StringBuilder sbCNPJ = new StringBuilder();
        sbCNPJ.append(sEmitCNPJ.substring(0, 2)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(2, 5)).append(".");
        sbCNPJ.append(sEmitCNPJ.substring(5, 8)).append("/");
        sbCNPJ.append(sEmitCNPJ.substring(8, 12)).append("-");
        sbCNPJ.append(sEmitCNPJ.substring(12, 14));
        SBstVerImp.append("CNPJ-" + sbCNPJ + "   ");

        //Obtem o IE do emitente
        SBstVerImp.append("I.E-" + retEmit.get(2));
        SBstVerImp.append("\n");

        //Obtem o endereçoEmit
        SBstVerImp.append(retEnderEmit.get(0) + "," + retEnderEmit.get(1) + "," + retEnderEmit.get(2) + "," + retEnderEmit.get(3) + "-" + retEnderEmit.get(4));
        SBstVerImp.append("\n");

        //Imprime a linha divisória
        SBstVerImp.append("__________________________________________________________");
        SBstVerImp.append("\n");

        String sMensagem = "DOCUMENTO AUXILIAR";
        sMensagem = Utils.D_ASTERISCO + sMensagem + Utils.D_ASTERISCO;
        format.escreverPadrao(sMensagem, SBstVerImp);
        SBstVerImp.append("\n");

        // This title branch reads iImpressora, while xmlVenda reads impressora for the same
        // choice.
        if (getiImpressora() == 10) { //se for a impressora Tectoy
            format.escreverPadrao(Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR " + "\n" + "ELETRONICA" + Utils.D_ASTERISCO, SBstVerImp);
        } else { //se não for a impressora Tectoy
            format.escreverPadrao(Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA" + Utils.D_ASTERISCO, SBstVerImp);
        }

        String sEmissor = retIde.get(7);

        // The value checked here is ImpressaoCompleta, and both "1" and "2" print the items, as do
        // contingency notes.
        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, c);

        int iQtdItens = 0;
        //Se a configuração estiver para não imprimir, não imprime
        if (sLayoutImpressao.equals("1") || sLayoutImpressao.equals("2") || sEmissor.equals("9")) {
            //Adiciona uma linha em branco
            SBstVerImp.append("\n");
            //Imprime a linha divisória
            SBstVerImp.append("__________________________________________________________");
            SBstVerImp.append("\n");

            //Imprime a string Cod. Desc Qtde Un VlrUnit VlrTot
            String sMsgRet = "Cod.";
            StringBuilder sbMsgRet = new StringBuilder();
            sbMsgRet.append(sMsgRet).append(Utils.D_ASTERISCO).append("Desc").append(Utils.D_ASTERISCO).append("Qtde").append(Utils.D_ASTERISCO).append("Un").append(Utils.D_ASTERISCO).append("VlrUnit").append(Utils.D_ASTERISCO).append("VlrTot");
            sMsgRet = sbMsgRet.toString();
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");

            //Imprime a linha divisória
            SBstVerImp.append("__________________________________________________________");
            SBstVerImp.append("\n");

            ArrayList<String> lVenda;

            for (int i = 0; i < listaVendas.size(); i++) {

                lVenda = listaVendas.get(i);
                double dValorUnit = Utils.arredondarTruncar(Double.parseDouble(lVenda.get(4)), 2, c);
                String sVlUnitCalculado = formatarValor(dValorUnit);

                double dQtde = Double.parseDouble(lVenda.get(2));
                // Same dot-decimal quantity text as xmlVenda, from the raw parsed quantity.
                String sQuantidade = String.format("%.4f", dQtde).replace(",", ".");

                String sVendProduto = lVenda.get(0);
                double dValorTotal = dValorUnit * Double.parseDouble(lVenda.get(2));
                dValorTotal = Utils.arredondarTruncar(dValorTotal, 2, c);
                String sVlTotCalculado = formatarValor(dValorTotal);

                // Imprime os produtos
                String sCalculado = sVendProduto + Utils.D_ASTERISCO + Utils.fnRetiraCaracteresEspeciais(lVenda.get(1)) + Utils.D_ASTERISCO + sQuantidade + Utils.D_ASTERISCO + lVenda.get(3) + Utils.D_ASTERISCO + "X" + Utils.D_ASTERISCO + sVlUnitCalculado + Utils.D_ASTERISCO + sVlTotCalculado;
                iQtdItens++;
                format.escreverVenda(sCalculado, SBstVerImp);

                ArrayList<String> lDesconto = new ArrayList<>();
            }
        }

        int iTotalItens = iQtdItens == 0 ? listaVendas.size() : iQtdItens;

        //Imprime a linha divisória
        SBstVerImp.append("__________________________________________________________");
        SBstVerImp.append("\n");

        //Quantidade total de itens da venda
        String sQtdTotalItensFormatado = String.format("%03d", Integer.valueOf(iTotalItens));
        StringBuilder sbTotItens = new StringBuilder();
        sbTotItens.append("QTD. TOTAL DE ITENS").append(Utils.D_ASTERISCO).append(sQtdTotalItensFormatado);
        format.escreverPadrao(sbTotItens.toString(), SBstVerImp);
        SBstVerImp.append("\n");

        //Imprime a string:  Acréscimo R$
        double dValorDesconto = 0.00;
        // retImp indexes as elsewhere: 0 discount, 1 surcharge, 2 total.
        double dValorAcrescimo = Double.parseDouble(retImp.get(1));

        if (dValorAcrescimo > 0.00) {
            String sMsgRet = "ACRESCIMO";
            sMsgRet = sMsgRet + Utils.D_ASTERISCO + formatarValor(dValorAcrescimo);

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        //Imprime a string:  Desconto R$
        dValorDesconto = Double.parseDouble(retImp.get(0));

        if (dValorDesconto > 0.00) {
            String sMsgRet = "DESCONTO";
            sMsgRet = sMsgRet + Utils.D_ASTERISCO + formatarValor(dValorDesconto);

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        //Imprime a string VALOR TOTAL R$:
        String sMsgRet = "VALOR TOTAL R$";
        double dValorTotal = Double.parseDouble(retImp.get(2));
        sMsgRet = sMsgRet + Utils.D_ASTERISCO + formatarValor(dValorTotal);

        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        sMsgRet = "FORMA DE PAGAMENTO";
        sMsgRet = sMsgRet + Utils.D_ASTERISCO + "Valor Pago";
        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        double dTroco;
        // Same payment and change rules as xmlVenda, including the saved change added to the last
        // payment with no VersaoNT check.
        if (Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, c).trim().equals("0")) {
            for (int i = 0; i < listaPag.size(); i++) {

                lListaPag = listaPag.get(i);

                //Obtem a descrição da forma de pagamento
                String sVlPago = formatarValor(Double.parseDouble(lListaPag.get(1)));
                String sFormaPagto = lListaPag.get(0);

                if (sFormaPagto.matches("[0-9]+")) {
                    sFormaPagto = Utils.indicesPagamento(Integer.parseInt(sFormaPagto));
                } else {
                    sFormaPagto = Utils.indicesPagamento(Utils.indicesPagamento(sFormaPagto));
                }

                sMsgRet = sFormaPagto + Utils.D_ASTERISCO + sVlPago;
                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
                new ArrayList<String>();
            }
            dTroco = 0.0;

        } else {
            double dVlrTotalPago = 0.0;
            double dVlrPago = 0.0;
            String sVlPago = "";
            dTroco = 0.0;

            for (int i = 0; i < listaPag.size(); i++) {

                lListaPag = listaPag.get(i);
                dVlrPago = Double.parseDouble(lListaPag.get(1));

                sVlPago = formatarValor(dVlrPago);
                dVlrTotalPago += dVlrPago;

                //Obtem a descrição da forma de pagamento
                String sFormaPagto = lListaPag.get(0);
                if (sFormaPagto.matches("[0-9]+")) {
                    sFormaPagto = Utils.indicesPagamento(Integer.parseInt(sFormaPagto));
                } else {
                    sFormaPagto = Utils.indicesPagamento(Utils.indicesPagamento(sFormaPagto));
                }

                // Verifica se é a ultima forma de pagamento para efetuar o calculo da diferenca de troco
                if (i == (listaPag.size() - 1)) {

                    if (hDadosECF.get("VALORPGTO") != null) {
                        dTroco = Utils.arredondarTruncar(Double.valueOf(hDadosECF.get("VALORPGTO")) - dVlrTotalPago, 2, c);

                        if (dTroco >= 0.01) {
                            dVlrPago = dVlrPago + dTroco;
                        }
                        sVlPago = formatarValor(dVlrPago);

                        //Obtem valor do troco salvo da ultima NFCe.
                    } else {
                        // verifico se foi salvo um valor
                        String sTroco = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, c);
                        if (!sTroco.isEmpty()) {
                            dTroco = Double.valueOf(sTroco);
                            dVlrPago = dVlrPago + dTroco;
                            sVlPago = formatarValor(dVlrPago);
                        }
                    }
                }

                sMsgRet = sFormaPagto + Utils.D_ASTERISCO + sVlPago;

                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
                new ArrayList<String>();
            }
        }

        //Imprime a string troco R$
        String sTroco;
        if (dTroco >= 0.01) {
            sTroco = formatarValor(dTroco);
            sMsgRet = "TROCO R$" + Utils.D_ASTERISCO + sTroco;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else if (hDadosECF.get("TROCO") == null && hDadosECF.get("VALORPGTO") == null) {
            String sTrocoSalvo = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, c);
            if (!sTrocoSalvo.isEmpty()) {
                double dTrocoSalvo = Double.valueOf(sTrocoSalvo);
                if (dTrocoSalvo > 0.00) {
                    sTroco = formatarValor(dTrocoSalvo);
                    sMsgRet = "TROCO R$" + Utils.D_ASTERISCO + sTroco;
                    format.escreverPadrao(sMsgRet, SBstVerImp);
                } else {
                    sTroco = "";
                }
            } else {
                sTroco = "";
            }
        } else if (!hDadosECF.isEmpty() && hDadosECF.get("VALORPGTO") == null && hDadosECF.get("TROCO") != null) {
            sTroco = formatarValor(Double.parseDouble(hDadosECF.get("TROCO")));
            sMsgRet = "TROCO R$" + Utils.D_ASTERISCO + sTroco;
            format.escreverPadrao(sMsgRet, SBstVerImp);
        } else {
            sTroco = "";
        }
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, c);

        //Imprime a linha em branco
        SBstVerImp.append("\n");
        //Imprime a linha divisória
        SBstVerImp.append("__________________________________________________________");
        SBstVerImp.append("\n");

        // Same footer choices as xmlVenda, written as plain lines through escreverPadrao.
        if (sEmissor.equals("9")) { //Se for emitido em Contingencia
            if (iConsultaSefaz != 1) {
                sMsgRet = "EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
                format.escreverPadrao(sMsgRet, SBstVerImp);
                SBstVerImp.append("\n");
            }
            sMsgRet = "EMITIDA EM CONTINGENCIA";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");

        } else if (iConsultaSefaz != 2 && iConsultaSefaz != 3) {
            sMsgRet = "AREA DE MENSAGEM FISCAL";
            sMsgRet = Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        } else {
            sMsgRet = "EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL";
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        int iTam = 0;

        //Formata o texto (Número: 999 Série: 001 Emissao: 05/03/2014 01:46:20)
        String sDhEmi = retIde.get(2);
        sDhEmi = sDhEmi.replace("-", "").replace("T", "");

        //Formata data emissao
        iTam = sDhEmi.length();
        int digitos = 0;
        // Same 21/22-length rule as xmlVenda for dropping the offset from the issue time.
        if (iTam == 22) {
            digitos = 6;
        } else {
            digitos = 5;
        }

        StringBuilder sbDhEmi = new StringBuilder();
        sbDhEmi.append(sDhEmi.substring(6, 8)).append("/");
        sbDhEmi.append(sDhEmi.substring(4, 6)).append("/");
        sbDhEmi.append(sDhEmi.substring(0, 4)).append(" ");
        sbDhEmi.append(sDhEmi.substring(8, (sDhEmi.length() - digitos)));
        sDhEmi = sbDhEmi.toString();

        StringBuilder sbEmi = new StringBuilder();
        sbEmi.append("Numero: ").append(retIde.get(1)).append(" Serie: ").append(retIde.get(6)).append(" Emissao: ").append(sDhEmi);

        format.escreverPadrao(sbEmi.toString(), SBstVerImp);
        SBstVerImp.append("\n");

        sMsgRet = Utils.D_ASTERISCO + "Consulte pela Chave de Acesso em:" + Utils.D_ASTERISCO;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        format.escreverPadrao(verificarLink(iConsultaSefaz), SBstVerImp);
        SBstVerImp.append("\n");

        //Imprime a string chave de acesso
        format.escreverPadrao(Utils.D_ASTERISCO + "CHAVE DE ACESSO" + Utils.D_ASTERISCO, SBstVerImp);
        SBstVerImp.append("\n");

        String sChaveAcesso = Utils.retWS[2];

        StringBuilder sbChvAcesso = new StringBuilder(" ");
        sbChvAcesso.append(sChaveAcesso.substring(0, 4)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(4, 8)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(8, 12)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(12, 16)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(16, 20)).append(" ");
        // Code 12 breaks the key after the sixth group; every other code keeps it on one line.
        if (getiImpressora() == 12) { //se for a impressora Tectoy
            sbChvAcesso.append(sChaveAcesso.substring(20, 24)).append("\n ");
        } else {
            sbChvAcesso.append(sChaveAcesso.substring(20, 24)).append(" ");
        }
        sbChvAcesso.append(sChaveAcesso.substring(24, 28)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(28, 32)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(32, 36)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(36, 40)).append(" ");
        sbChvAcesso.append(sChaveAcesso.substring(40, 44)).append(" ");

        format.escreverPadrao(Utils.D_ASTERISCO + sbChvAcesso.toString() + Utils.D_ASTERISCO, SBstVerImp);
        SBstVerImp.append("\n");

        // Contingency notes (tpEmis "9") have no protocol, so the protocol and authorization date
        // lines are skipped for them.
        if (!sEmissor.equals("9")) {
            //Imprime a string Protocolo de Autorização e Data de Autorização
            sMsgRet = Utils.D_ASTERISCO + "Protocolo de Autorizacao:" + Utils.retWS[1] + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");

            //Formata a data de autorizacao
            String sEmissao = Utils.retWS[3];
            if (sEmissao == null) {
                sEmissao = retIde.get(2);
            }
            sMsgRet = Utils.D_ASTERISCO + sEmissao.substring(8, 10) + "/" + sEmissao.substring(5, 7) + "/" + sEmissao.substring(0, 4) + " " + sEmissao.substring(11, 19) + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }
        //Imprime a linha divisória
        SBstVerImp.append("__________________________________________________________");
        SBstVerImp.append("\n");

        String sCpfCnpj = "";
        // Each length test here comes after a null check, so a null index 0 leaves sCpfCnpj empty,
        // and an empty retDest skips the block entirely.
        if (!retDest.isEmpty()) {
            if (retDest.get(0) != null && retDest.get(0).length() < 14) {
                StringBuilder sbCpf = new StringBuilder();
                sbCpf.append(retDest.get(0).substring(0, 3)).append(".");
                sbCpf.append(retDest.get(0).substring(3, 6)).append(".");
                sbCpf.append(retDest.get(0).substring(6, 9)).append("-");
                sbCpf.append(retDest.get(0).substring(9, 11));
                sCpfCnpj = sbCpf.toString();

            } else if (retDest.get(0) != null && retDest.get(0).length() == 14) {
                StringBuilder sbCnpj = new StringBuilder();

                sbCnpj.append(retDest.get(0).substring(0, 2)).append(".");
                sbCnpj.append(retDest.get(0).substring(2, 5)).append(".");
                sbCnpj.append(retDest.get(0).substring(5, 8)).append("/");
                sbCnpj.append(retDest.get(0).substring(8, 12)).append("-");
                sbCnpj.append(retDest.get(0).substring(12, 14));
                sCpfCnpj = sbCnpj.toString();
            } else if (retDest.get(0) != null) {
                sCpfCnpj = retDest.get(0);
            } else {
                sCpfCnpj = "";
            }
        }

        sMsgRet = Utils.D_ASTERISCO + "CONSUMIDOR" + Utils.D_ASTERISCO;
        format.escreverPadrao(sMsgRet, SBstVerImp);
        SBstVerImp.append("\n");

        if (retDest.isEmpty()) {
            String sMsgDest = Utils.D_ASTERISCO + "CONSUMIDOR NAO IDENTIFICADO" + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgDest, SBstVerImp);
        } else {

            String sMsgDest = Utils.D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - " + sCpfCnpj + Utils.D_ASTERISCO;
            format.escreverPadrao(sMsgDest, SBstVerImp);
            SBstVerImp.append("\n");

            if ((retDest.size() > 1) && (!Utils.fnTaVazio(retDest.get(1)))) {
                sMsgDest = Utils.D_ASTERISCO + retDest.get(1) + Utils.D_ASTERISCO;
                format.escreverPadrao(sMsgDest, SBstVerImp);
                SBstVerImp.append("\n");
            }

            if (retEnderDest.size() > 0) {
                StringBuilder sbEnderDest = new StringBuilder();
                sbEnderDest.append(retEnderDest.get(0)).append(", ");
                sbEnderDest.append(retEnderDest.get(1)).append(", ");
                sbEnderDest.append(retEnderDest.get(2)).append(", ");
                // The last address separator here is "-", where xmlVenda uses " - ".
                sbEnderDest.append(retEnderDest.get(3)).append("-");
                sbEnderDest.append(retEnderDest.get(4));

                sMsgDest = Utils.D_ASTERISCO + sbEnderDest.toString() + Utils.D_ASTERISCO;
                format.escreverPadrao(sMsgDest, SBstVerImp);
            }
        }

        //Imprime a linha em branco
        SBstVerImp.append("\n");
        //Imprime a linha divisória
        SBstVerImp.append("__________________________________________________________");
        SBstVerImp.append("\n");

        //Gera o QR Code para a NFCe
        String sCdgQrCode = gerarQRCodeXMl(iConsultaSefaz, c);

        //Imprime a seção do QrCode
        format.escreverPadrao(Utils.D_ASTERISCO + "QRCODE" + Utils.D_ASTERISCO, SBstVerImp);
        SBstVerImp.append("\n");

        // Same tax-message rule as xmlVenda: retImp index 4 when there are exactly five entries,
        // otherwise Utils.pszValorImpostoMemoria.
        String sValorIBPT = "";
        if (retImp.size() == 5) {
            sValorIBPT = retImp.get(4);
        }

        sMsgRet = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, c);
        if (!sValorIBPT.trim().isEmpty()) {
            if (!sMsgRet.contains("|")) {
                sMsgRet = sMsgRet.concat(" ").concat(sValorIBPT);
            } else {
                sMsgRet = sMsgRet.replace("|", sValorIBPT);
            }
        } else if (Utils.pszValorImpostoMemoria.trim().isEmpty()) {
            if (sMsgRet.contains("|")) {
                sMsgRet = sMsgRet.replace("|", "");
            }
        } else if (!sMsgRet.contains("|")) {
            sMsgRet = sMsgRet.concat(" ").concat(Utils.pszValorImpostoMemoria);
        } else {
            sMsgRet = sMsgRet.replace("|", Utils.pszValorImpostoMemoria);
        }

        //Imprime a mensagem do imposto
        format.escreverPadrao(Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO, SBstVerImp);
        SBstVerImp.append("\n");

        if (hDadosECF.get("MSGCONT") != null) {
            sMsgRet = hDadosECF.get("MSGCONT");
        } else if (retInfoAdic.isEmpty()) {
            sMsgRet = "";
        } else {
            sMsgRet = retInfoAdic.get(0);
        }

        // More than 5000 characters throws; exactly 5000 is accepted here, while
        // imprimirMsgPromocional also rejects exactly 5000.
        if (sMsgRet.length() > 5000) {
            throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
        }
        if (!sMsgRet.isEmpty()) {
            format.escreverPadrao(sMsgRet, SBstVerImp);

        }
        SBstVerImp.append("\n");

        //Verifica se a lei dos impostos é IBPT
        String sHabilitar = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, c);
        // Same per-item IBPT sums and the same mode "3"/"4" texts as xmlVenda, written through
        // escreverPadrao.
        if (sHabilitar.equals("3") || sHabilitar.equals("4")) {
            //Calcula os impostos e imprime a mensagem para o IBPT
            Double dVlrFederal = 0.0d;
            Double dVlrEstadual = 0.0d;
            Double dVlrMunicipal = 0.0d;

            for (int i = 0; i < listaVendas.size(); i++) {
                ArrayList<String> lVenda = listaVendas.get(i);
                if (lVenda.size() > 5) {

                    //Vl Impostos
                    String sVlrValor = lVenda.get(5);

                    // Capturar os valores Federal
                    Matcher m = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal").matcher(sVlrValor);
                    dVlrFederal = dVlrFederal + (m.find() ? Double.parseDouble(m.group(0).replace("Federal", "")) : 0.0);

                    // Capturar os valores Estadual
                    m = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual").matcher(sVlrValor);
                    dVlrEstadual = dVlrEstadual + (m.find() ? Double.parseDouble(m.group(0).replace("Estadual", "")) : 0.0);

                    // Capturar os valores Municipal
                    m = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal").matcher(sVlrValor);
                    dVlrMunicipal = dVlrMunicipal + (m.find() ? Double.parseDouble(m.group(0).replace("Municipal", "")) : 0.0);
                }
            }

            if (sHabilitar.equals("3")) {
                sMsgRet = "Trib aprox R$: " + String.format("%.2f", dVlrFederal) + " Federal e " + String.format("%.2f", dVlrEstadual) + " Estadual";

                // Local
                if (!Utils.pesquisarValor("EMIT\\IM", 1, c).equals("")) {
                    sMsgRet = sMsgRet.replace(" e ", " , ") + " e Municipal " + String.format("%.2f", dVlrMunicipal);
                }

                sMsgRet = sMsgRet + "\nFonte: IBPT/" + retEnderEmit.get(4);
            } else {
                //Valor dos produtos
                double dVlrSoValorProduto = dValorTotal - dVlrFederal - dVlrMunicipal - dVlrEstadual;
                sMsgRet = "Voce pagou aproximadamente:\nR$ " + String.format("%.2f", dVlrFederal) + " de tributos federais\nR$ " + String.format("%.2f", dVlrEstadual) + " de tributos estaduais\n";

                // Local
                if (!Utils.pesquisarValor("EMIT\\IM", 1, c).equals("")) {
                    sMsgRet = sMsgRet + "R$ " + String.format("%.2f", dVlrMunicipal) + " de tributos municipais\n";
                }

                sMsgRet = sMsgRet + "R$ " + String.format("%.2f", Double.valueOf(dVlrSoValorProduto)) + " pelos produtos\nFonte: IBPT/" + retEnderEmit.get(4);
            }

            format.escreverPadrao(sMsgRet, SBstVerImp);
            SBstVerImp.append("\n");
        }

        //Imprime campo mensagem Promocional
        String sConf_MsgPromo = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, c);
        if (sConf_MsgPromo.equals("1")) {

            //Imprime a linha divisória
            SBstVerImp.append("__________________________________________________________");
            SBstVerImp.append("\n");

            sMsgRet = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, c);
            format.escreverPadrao(Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO, SBstVerImp);
            SBstVerImp.append("\n");

            if (hDadosECF.get("MSGPROMO") != null) {
                sMsgRet = hDadosECF.get("MSGPROMO");
                format.escreverPadrao(sMsgRet, SBstVerImp);
            }

        } else {

            if (hDadosECF.get("MSGPROMO") != null) {
                SBstVerImp.append("\n");
                sMsgRet = hDadosECF.get("MSGPROMO");
                format.escreverPadrao(sMsgRet, SBstVerImp);
            }
        }

        // imprimir texto livre
        if (hDadosECF.get("TXTLIVRE") != null) {

            //Imprime a linha divisória
            format.linhaDivisoria(SBstVerImp);
            SBstVerImp.append("\n");

            sMsgRet = hDadosECF.get("TXTLIVRE");
            format.escreverPadrao(Utils.D_ASTERISCO + sMsgRet + Utils.D_ASTERISCO, SBstVerImp);
            SBstVerImp.append("\n");
        }

        // imprimir a quantidade de linhas apos o cupom
        int iQtdLinhaAposCupom;

        // QTDLINHAS from the caller is used as given; a configured 0 means 4 lines.
        if (hDadosECF.get("QTDLINHAS") != null) {
            iQtdLinhaAposCupom = Integer.valueOf(hDadosECF.get("QTDLINHAS"));
        } else {
            iQtdLinhaAposCupom = Integer.valueOf(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, c));

            if (iQtdLinhaAposCupom == 0) {
                iQtdLinhaAposCupom = 4;
            }
        }

        //Varre ate a quantidade informada no registro
        for (int i = 0; i < iQtdLinhaAposCupom; i++) {
            SBstVerImp.append("\n");
        }
        // The URL built or taken from the cache above is returned, since the text holds only the
        // QRCODE label.
        return sCdgQrCode;
    }

    private Formatacao getImpFormatacao() {
        // Can return null before inicializaProcesso or a PDF method has assigned a formatter.
        return this.impFormatacao;
    }

    /**
     * @return the iImpressora
     */
    private int getiImpressora() {
        return iImpressora;
    }

    private int imprimirMsgPromocional(StringBuffer sbRetorno, HashMap<String, String> hDadosPdf, Context c) {

        // Writes the additional info text, the promotional block and the free text, then the
        // trailing blank lines. MSGCONT from hDadosPdf takes precedence over retInfoAdic index 0.
        // Each "|" in it becomes a line break, and 5000 or more characters throws
        // TelleviaException(-1).
        String sMsgRet = "";
        String sProdutosDescontos = "";
        String sQtdLinhasDepois;

        // imprimir campo  infAdic/infCpl
        if (hDadosPdf.get("MSGCONT") != null) {
            sMsgRet = hDadosPdf.get("MSGCONT");
        } else if (!retInfoAdic.isEmpty()) {
            sMsgRet = retInfoAdic.get(0);
        } else {
            sMsgRet = null;
        }

        if (!Utils.fnTaVazio(sMsgRet)) // se for diferente de vazio
        {

            if (sMsgRet.length() >= 5000) {
                throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
            } else {
                // Example: "Linha 1|Linha 2" prints as two lines.
                sProdutosDescontos = sMsgRet.replaceAll("\\|", "\n");
                getImpFormatacao().escreverPadrao(sProdutosDescontos, sbRetorno);
            }
            sbRetorno.append("\n");
        }

        //Imprimir campo mensagem Promocional
        String sConf_MsgPromo = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, c);
        // With Imprimir "1" a divider, the centred title and MSGPROMO (when not empty) are
        // printed. A blank line follows in every case.
        if (sConf_MsgPromo.equals("1")) {
            //Imprime uma linha divisória
            getImpFormatacao().linhaDivisoria(sbRetorno);
            sbRetorno.append("\n");

            //Imprime o titulo da mensagem promocional
            getImpFormatacao().centralizar(sbRetorno, true);
            sMsgRet = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, c);
            sbRetorno.append(sMsgRet);
            getImpFormatacao().centralizar(sbRetorno, false);
            sbRetorno.append("\n");

            if (hDadosPdf.get("MSGPROMO") != null) {
                sMsgRet = hDadosPdf.get("MSGPROMO");
                if (!sMsgRet.isEmpty()) {
                    getImpFormatacao().escreverPadrao(sMsgRet, sbRetorno);
                }
            }
        }
        sbRetorno.append("\n");

        // imprimir texto livre
        if (hDadosPdf.get("TXTLIVRE") != null) {
            // TXTLIVRE is written here without markers or a divider, unlike in xmlVenda.
            sMsgRet = hDadosPdf.get("TXTLIVRE");
            if (!sMsgRet.isEmpty()) {
                getImpFormatacao().escreverPadrao(sMsgRet, sbRetorno);
            }
        }

        // imprimir a quantidade de linhas apos o cupom
        int iQtdLinhaAposCupom;
        sQtdLinhasDepois = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, c);

        // Same rule as the cancellation notice: "0" gives 5 lines, and any other value must be
        // numeric.
        iQtdLinhaAposCupom = Integer.parseInt("5");
        if (!sQtdLinhasDepois.equals("0")) {
            iQtdLinhaAposCupom = Integer.parseInt(sQtdLinhasDepois);
        }
        //O laço deverá repetir a quantidade de vezes configurada no sistema
        for (int i = 0; i < iQtdLinhaAposCupom; i++) {
            sbRetorno.append("\n");
        }
        return 1;
    }

    /**
     * @param impFormatacao the impFormatacao to set
     */
    private void setImpFormatacao(Formatacao impFormatacao) {
        this.impFormatacao = impFormatacao;
    }

    /**
     * @param iImpressora the iImpressora to set
     */
    private void setiImpressora(int iImpressora) {
        this.iImpressora = iImpressora;
    }

    //Monta uma string formatada
    public int fnGerarLayoutCancelamentoNFCe(StringBuffer sbImprimir, String sNumeroCancelado, String sSerie, String sChaveCancelada, String sProtocoloCancelado, boolean bOffline, Context c) {

        //Gerar o layout de cancelamento da NFCe I
        imprimirSetorCancelar_I(sbImprimir, c);

        //Gerar o layout de cancelamento da NFCe II
        imprimirSetorCancelar_II(sbImprimir, sNumeroCancelado, sSerie, sChaveCancelada, sProtocoloCancelado, bOffline, c);
        // Always returns 1. Failures surface as exceptions from the section methods, for example
        // when impFormatacao is still null.
        return 1;
    }

    //Retornar uma string personalizada para o PDF
    public int fnGerarLayoutCancelamentoNFCePDF(StringBuffer sbImprimir, String sNumeroCancelado, String sSerie, String sChaveCancelada, String sProtocoloCancelado, boolean bOffline, Context c) {

        //Usa a formatacao da Tellevia_250 para o PDF
        setImpFormatacao(new Tellevia_250(c));

        //Gerar o layout de cancelamento da NFCe I
        imprimirSetorCancelar_I(sbImprimir, c);

        //Gerar o layout de cancelamento da NFCe II
        imprimirSetorCancelar_II(sbImprimir, sNumeroCancelado, sSerie, sChaveCancelada, sProtocoloCancelado, bOffline, c);
        // impFormatacao stays Tellevia_250 after this returns; it is not restored for later calls.
        return 1;
    }

    /*
     * Setores com formatação
     */
    //Monta uma string formatada
    public int fnGerarLayoutNFCe(StringBuffer sbImprimir, HashMap<String, String> hDadosECF, int iPrimeraVez, boolean bOffline, Context c) {

        //Gerar no layout da NFCe
        //Setor I
        imprimirSetor_I(sbImprimir);

        //Setor II
        imprimirSetor_II(sbImprimir, iPrimeraVez);

        //Gerar a formatação para os produtos
        //Setor III
        imprimirSetor_III(sbImprimir, c);

        //Setor IV
        imprimirSetor_IV(sbImprimir, hDadosECF, iPrimeraVez, c);

        //Setor VI
        imprimirSetor_VI(sbImprimir, c);

        //Setor VII
        imprimirSetor_VII(sbImprimir, c);

        //Setor VIII
        String sLayoutImpressao = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, c);
        // LayoutImpressao "3" uses imprimirSetor_VIIIa, which goes with imprimirSetor_VII printing
        // nothing for that layout.
        if (sLayoutImpressao.equals("3")) {
            imprimirSetor_VIIIa(sbImprimir, iPrimeraVez, bOffline, c);
        } else {
            imprimirSetor_VIII(sbImprimir, iPrimeraVez, bOffline, c);
        }
        // The tax text comes after the QR block, followed by the promotional and free texts and
        // the trailing lines.
        imprimirLeiImposto(sbImprimir, c);
        //Setor IX
        imprimirMsgPromocional(sbImprimir, hDadosECF, c);

        // Code 10 gets three extra lines, each holding a single space.
        if (getiImpressora() == 10) {
            sbImprimir.append(" " + "\n" + " " + "\n" + " " + "\n");
        }

        return 1;
    }

    //Monta uma string personalizada para o PDF
    public int fnGerarLayoutNFCePDF(StringBuffer sbImprimir, HashMap<String, String> hDadosECF, int iPrimeraVez, boolean bOffline, Context c) {

        //Usa a formatacao da Tellevia_250 para o PDF
        setImpFormatacao(new Tellevia_250(c));

        //Gerar no layout da NFCe
        //Setor I
        imprimirSetor_I(sbImprimir);

        //Setor II
        imprimirSetor_II(sbImprimir, iPrimeraVez);

        //Gerar a formatação para os produtos
        //Setor III
        imprimirSetor_III(sbImprimir, c);

        //Setor IV
        imprimirSetor_IV(sbImprimir, hDadosECF, iPrimeraVez, c);

        //Setor VI
        imprimirSetor_VI(sbImprimir, c);

        //Setor VII
        imprimirSetor_VII(sbImprimir, c);

        //Setor VIII
        imprimirSetor_VIII(sbImprimir, iPrimeraVez, bOffline, c);

        // impFormatacao is now Tellevia_250 for this instance until inicializaProcesso runs again.
        // iImpressora is left as it was, so printer-code branches still follow the selected
        // printer, and imprimirSetor_VIII is used whatever LayoutImpressao says.
        imprimirLeiImposto(sbImprimir, c);
        //Setor IX
        imprimirMsgPromocional(sbImprimir, hDadosECF, c);
        return 1;
    }

    /**
     * Selects the formatter and printer code, loads the sale XML and fills the web-service return.
     * It returns the return code, or retIde index 3 for contingency notes. An unknown printer name
     * throws TelleviaException(-1) before anything is read.
     */
    public int inicializaProcesso(String sTipoImpressora, String strArquivoEnvio, String strArquivoRetorno, String strPreencherRetornoNFCe, Context c) {

        // strRetorno starts as the send argument, which can be XML text, a file name or a .ctg
        // name. The branches below turn it into the return text that is parsed.
        String strRetorno = strArquivoEnvio;

        //Seleciona a formatação conforme o tipo de impressora
        if (sTipoImpressora.equals("TELLEVIA")) {
            // Each printer name selects a formatter and the code the section methods compare
            // against. The name must match exactly, including case.
            setImpFormatacao(new Tellevia(c));
            setiImpressora(0);

        } else if (sTipoImpressora.equals("DATEC350")) {
            setImpFormatacao(new Datec_350(c));
            setiImpressora(1);

        } else if (sTipoImpressora.equals("DATEC250")) {
            setImpFormatacao(new Datec_250(c));
            setiImpressora(2);

        } else if (sTipoImpressora.equals("NONUS")) {
            setImpFormatacao(new Nonus(c));
            setiImpressora(3);

        } else if (sTipoImpressora.equals("TELLEVIA250")) {
            setImpFormatacao(new Tellevia_250(c));
            setiImpressora(4);
        } else if (sTipoImpressora.equals("DASCOM")) {
            setImpFormatacao(new Dascom(c));
            setiImpressora(5);
        } else if (sTipoImpressora.equals("TELLEVIA350")) {
            setImpFormatacao(new Tellevia_350(c));
            setiImpressora(6);
        } else if (sTipoImpressora.equals("DARUMADR2100")) {
            setImpFormatacao(new Tellevia_2100(c));
            setiImpressora(7);
        } else if (sTipoImpressora.equals("DRM380")) {
            // DRM380 shares Tellevia_2100 and code 7 with DARUMADR2100, so every code-7 branch
            // applies to both.
            setImpFormatacao(new Tellevia_2100(c));
            setiImpressora(7);
        } else if (sTipoImpressora.equals("EPSON")) {
            setImpFormatacao(new EPSON(c));
            setiImpressora(8);
        } else if (sTipoImpressora.equals("TECTOY")) {
            setImpFormatacao(new TECTOY_250(c));
            setiImpressora(10);
        } else if (sTipoImpressora.equals("TECTOY_80")) {
            setImpFormatacao(new TECTOY_380(c));
            setiImpressora(12);
        } else if (sTipoImpressora.equals("M10")) {
            setImpFormatacao(new M10(c));
            setiImpressora(9);
        } else if (sTipoImpressora.equals("Q4")) {
            setImpFormatacao(new Q4(c));
            setiImpressora(11);
        } else {
            throw new TelleviaException(-1, "Impressora nao reconhecida, impossivel gerar layout de impressao");
        }

        String strAux = "EnvioWS.xml";
        // OFFLINE mode: a .ctg name selects a stored contingency file, which is decrypted with the
        // configured CNPJ into strRetorno. Inline XML (containing "><") is written to EnvioWS.xml
        // and read immediately.
        if ((strPreencherRetornoNFCe != null) && (strPreencherRetornoNFCe.trim().equals("OFFLINE"))) {

            if (strArquivoEnvio.trim().contains(".ctg")) {
                ArrayList lArquivosOffLine = new ArrayList<>();
                // The loop pairs index i of the returned names with index i of lArquivosOffLine,
                // which this call fills with byte arrays.
                String[] strArquivos = Utils.lerArquivosMesmaExt(".ctg", lArquivosOffLine, c);

                //Procura o arquivo de contingencia informado; se nao achar usa o primeiro
                int i = 0;
                // Example: names {"a.ctg", "b.ctg"} with strArquivoEnvio "b.ctg" stop at i = 1. A
                // name that is not found resets i to 0, the first file.
                while (true) {
                    if (i >= strArquivos.length) {
                        i = 0;
                        break;
                    }
                    if (strArquivos[i].trim().equals(strArquivoEnvio)) {
                        break;
                    }
                    i++;
                }

                String sCnpjCriptografado = Utils.pesquisarValor("EMIT\\CNPJ", 1, c);
                strRetorno = NFCe.fnDescriptografarContOff((byte[]) lArquivosOffLine.get(i), sCnpjCriptografado);

            } else if (strArquivoEnvio.trim().contains("><")) {

                Utils.apagarArquivo("EnvioWS.xml", c);
                Utils.gerarArquivo(strArquivoEnvio, "EnvioWS.xml", c);
                lerXMlVendaTellevia("EnvioWS.xml", strArquivoRetorno, c);
            }
        }

        // Text containing "><" is treated as XML. The <NFe> element is cut out and parsed as
        // EnvioWS.xml, and the <Documento> element, if present, is saved as RetornoWS.xml.
        if (strRetorno.trim().contains("><")) {

            String sNFe;
            int posNFCe = strRetorno.indexOf("<NFe");
            int posFinal = strRetorno.indexOf("</NFe>");
            if (posNFCe != -1 && posFinal != -1) {
                // +6 and +12 are the lengths of "</NFe>" and "</Documento>", so each cut keeps its
                // closing tag.
                sNFe = strRetorno.substring(posNFCe, posFinal + 6);
                Utils.apagarArquivo("EnvioWS.xml", c);
                Utils.gerarArquivo(sNFe, "EnvioWS.xml", c);
                lerXMlVendaTellevia("EnvioWS.xml", strArquivoRetorno, c);
            }

            String sDocumento;
            posNFCe = strRetorno.indexOf("<Documento>");
            posFinal = strRetorno.indexOf("</Documento>");
            if (posNFCe != -1 && posFinal != -1) {
                sDocumento = strRetorno.substring(posNFCe, posFinal + 12);
                Utils.apagarArquivo("RetornoWS.xml", c);
                Utils.gerarArquivo(sDocumento, "RetornoWS.xml", c);
            } else {
                sDocumento = strPreencherRetornoNFCe;
            }
            // Without protNFe in the text, the return to parse becomes the <Documento> element, or
            // strPreencherRetornoNFCe when there is none.
            if (!strRetorno.contains("protNFe")) {
                strRetorno = sDocumento;
            }

        } else {
            // Otherwise strRetorno is a file name. It is read as the sale XML and kept in strAux
            // for later reads, and the return text is taken from strPreencherRetornoNFCe.
            lerXMlVendaTellevia(strRetorno, strArquivoRetorno, c);
            strAux = strRetorno;
            strRetorno = strPreencherRetornoNFCe;
        }

        int iRet;
        // Contingency notes (tpEmis "9") return retIde index 3 parsed as an int and skip the
        // web-service return.
        if (retIde.get(7).equals("9")) {
            iRet = Integer.valueOf(retIde.get(3));
        } else {
            // With no return text, the file named by strAux is read, cut from "<protNFe" onward,
            // and "</nfeProc>" is removed.
            if (strRetorno == null || strRetorno.equals("")) {
                strRetorno = Utils.fnLerArquivoTexto(strAux, c);
                int posNFCe = strRetorno.indexOf("<protNFe");
                if (posNFCe != -1) {
                    strRetorno = strRetorno.substring(posNFCe).replace("</nfeProc>", "");
                }
            }
            // The literal OFFLINE skips parsing and gives 0. Otherwise a parse failure becomes a
            // TelleviaException built from the SitCodigo and SitDescricao tags of the same text,
            // with the code mapped by NFCe.fnTrataRetornoNFCe.
            if (!strRetorno.trim().equals("OFFLINE")) {
                try {
                    iRet = preencherInfoRetWS(strRetorno, c);

                } catch (Exception e) {

                    String sSitCodigo = Utils.fnRetornarValorTagXML(strRetorno, "SitCodigo");
                    String sSitCodDescricao = Utils.fnRetornarValorTagXML(strRetorno, "SitDescricao");

                    int iErro = NFCe.fnTrataRetornoNFCe(sSitCodigo);

                    throw new TelleviaException(iErro, sSitCodDescricao);
                }
            } else {
                iRet = 0;
            }
        }
        // When Utils.retWS[0] holds no digest value, armazenarDigestValueEChave is called with
        // strAux and the return file.
        String strDigestValue = Utils.retWS[0];
        if ((strDigestValue == "") || (strDigestValue == null)) {
            Op_XmlRetorno.armazenarDigestValueEChave(strAux, strArquivoRetorno, c);
        }

        return iRet;
    }

    /**
     * Seleciona a classe de formatação conforme o tipo de impressora.
     *
     * @param sTipoImpressora
     * @return a formatação da impressora
     */
    public Formatacao inicializaProcesso(String sTipoImpressora, Context c) {

        // Same name-to-formatter table as the other overload, without reading any XML. An unknown
        // name changes nothing and returns the current formatter, which may be null, instead of
        // throwing.
        if (sTipoImpressora.equals("TELLEVIA")) {
            setImpFormatacao(new Tellevia(c));
            setiImpressora(0);

        } else if (sTipoImpressora.equals("DATEC350")) {
            setImpFormatacao(new Datec_350(c));
            setiImpressora(1);

        } else if (sTipoImpressora.equals("DATEC250")) {
            setImpFormatacao(new Datec_250(c));
            setiImpressora(2);

        } else if (sTipoImpressora.equals("NONUS")) {
            setImpFormatacao(new Nonus(c));
            setiImpressora(3);

        } else if (sTipoImpressora.equals("TELLEVIA250")) {
            setImpFormatacao(new Tellevia_250(c));
            setiImpressora(4);
        } else if (sTipoImpressora.equals("DASCOM")) {
            setImpFormatacao(new Dascom(c));
            setiImpressora(5);
        } else if (sTipoImpressora.equals("TELLEVIA350")) {
            setImpFormatacao(new Tellevia_350(c));
            setiImpressora(6);
        } else if (sTipoImpressora.equals("DARUMADR2100")) {
            setImpFormatacao(new Tellevia_2100(c));
            setiImpressora(7);
            // The early returns for the two code-7 names give the same result as the final return.
            return getImpFormatacao();
        } else if (sTipoImpressora.equals("DRM380")) {
            setImpFormatacao(new Tellevia_2100(c));
            setiImpressora(7);
            return getImpFormatacao();
        } else if (sTipoImpressora.equals("EPSON")) {
            setImpFormatacao(new EPSON(c));
            setiImpressora(8);
        } else if (sTipoImpressora.equals("Q4")) {
            setImpFormatacao(new Q4(c));
            setiImpressora(11);
        } else if (sTipoImpressora.equals("TECTOY")) {
            setImpFormatacao(new TECTOY_250(c));
            setiImpressora(10);
        } else if (sTipoImpressora.equals("TECTOY_80")) {
            setImpFormatacao(new TECTOY_380(c));
            setiImpressora(12);
        } else if (sTipoImpressora.equals("M10")) {
            setImpFormatacao(new M10(c));
            setiImpressora(9);
        } else {
            return getImpFormatacao();
        }
        return getImpFormatacao();

    }
}
