/*
 * Builds the pieces of an NFC-e send document as XML strings. The public methods return groups
 * such as ide, emit, dest, prod with imposto, total, transp, pag, infAdic, infIntermed and
 * infRespTec, and only fnGerarDet joins two of them. Item data arrives as String arrays read key
 * by key through procurarTagPersistencia. Issuer, ide and layout settings come from configuration
 * through pesquisarValor, and the value under CONFIGURACAO\NT\VersaoNT, compared against 400,
 * switches many elements on or off. Tax groups go through dispatchers that pick one builder from a
 * type string. The only instance state is the pair of FCP totals: fnGerarTotal stores them and
 * fnGerarEncerramento reads and then clears them, so for one note fnGerarTotal must run before
 * fnGerarEncerramento on the same object.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Contém métodos para geração de elementos do XML de envio da NFCe
 */
public class Xml_ElementosEnvioNFCe extends Utils
{

    /**
     * Total FCP value that fnGerarTotal stores when its text differs from "0.00".
     * fnGerarEncerramento reads it into the infAdFisco text and then resets it to null, so null
     * means no total is pending for the next closing.
     */
    private String strTotalFCP = null;
    /**
     * Total FCPST value, set the same way as strTotalFCP by fnGerarTotal and consumed and nulled
     * by fnGerarEncerramento. Unlike the FCP pair, its getter and setter are public, so code
     * outside this class can also set or read it between those two calls.
     */
    private String strTotalFCPST = null;

    /**
     * Builds COFINSAliq with CST, vBC, pCOFINS and vCOFINS, always all four and always in this
     * order, whatever the array holds under those keys. It makes no percent-versus-quantity
     * choice, unlike fnGerarCOFINSOutr, and the rate is copied as given, unlike the fraction
     * handling in fnGerarPISAliq.
     */
    private String fnGerarCOFINSAliq(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<COFINSAliq><CST>");

        String strCOFINSCST = procurarTagPersistencia("COFINSCST", astrDetalhesImpostos);
        String strCOFINSvBC = procurarTagPersistencia("COFINSvBC", astrDetalhesImpostos);
        String strCOFINSpCOFINS = procurarTagPersistencia("COFINSpCOFINS", astrDetalhesImpostos);
        String strCOFINSvCOFINS = procurarTagPersistencia("COFINSvCOFINS", astrDetalhesImpostos);

        // All four lookups finish before any value is appended, so element order depends only on
        // this append chain and never on the order of the keys inside the array.
        xml.append(strCOFINSCST).append("</CST><vBC>").append(strCOFINSvBC).append("</vBC><pCOFINS>")
                .append(strCOFINSpCOFINS).append("</pCOFINS><vCOFINS>").append(strCOFINSvCOFINS).append("</vCOFINS></COFINSAliq>");

        return xml.toString();
    }

    /**
     * Builds COFINSOutr, where the value is given either by percentage or by quantity. All six
     * keys are read first, and a non-empty pCOFINS then decides which pair is written, so exactly
     * one of vBC/pCOFINS or qBCProd/vAliqProd appears. Example: pCOFINS "7.60" gives
     * <vBC>…</vBC><pCOFINS>7.60</pCOFINS>, and the quantity keys are ignored even when they are
     * filled.
     */
    private String fnGerarCOFINSOutr(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<COFINSOutr><CST>");

        String strCOFINSCST = procurarTagPersistencia("COFINSCST", astrDetalhesImpostos);
        String strCOFINSvBC = procurarTagPersistencia("COFINSvBC", astrDetalhesImpostos);
        String strCOFINSpCOFINS = procurarTagPersistencia("COFINSpCOFINS", astrDetalhesImpostos);
        String strCOFINSqBCProd = procurarTagPersistencia("COFINSqBCProd", astrDetalhesImpostos);
        String strCOFINSvAliqProd = procurarTagPersistencia("COFINSvAliqProd", astrDetalhesImpostos);
        String strCOFINSvCOFINS = procurarTagPersistencia("COFINSvCOFINS", astrDetalhesImpostos);

        xml.append(strCOFINSCST).append("</CST>");

        // Verifica se esta usando a aliquota em porcentagem
        if(!fnTaVazio(strCOFINSpCOFINS))
            xml.append("<vBC>").append(strCOFINSvBC).append("</vBC><pCOFINS>")
            .append(strCOFINSpCOFINS).append("</pCOFINS>");

            // Senao tem porcentagem usa quantidade
        else
            xml.append("<qBCProd>").append(strCOFINSqBCProd).append("</qBCProd><vAliqProd>")
            .append(strCOFINSvAliqProd).append("</vAliqProd>");

        // vCOFINS and the closing tag are written on both paths. CST came before the choice, so
        // the group is always CST, one pair, vCOFINS.
        xml.append("<vCOFINS>").append(strCOFINSvCOFINS).append("</vCOFINS></COFINSOutr>");

        return xml.toString();
    }

    /**
     * Builds COFINSQtde for a quantity-based value. CST, qBCProd, vAliqProd and vCOFINS are all
     * written unconditionally, and no percentage fields are read at all.
     */
    private String fnGerarCOFINSQtde(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<COFINSQtde><CST>");

        String strCOFINSCST = procurarTagPersistencia("COFINSCST", astrDetalhesImpostos);
        String strCOFINSqBCProd = procurarTagPersistencia("COFINSqBCProd", astrDetalhesImpostos);
        String strCOFINSvAliqProd = procurarTagPersistencia("COFINSvAliqProd", astrDetalhesImpostos);
        String strCOFINSvCOFINS = procurarTagPersistencia("COFINSvCOFINS", astrDetalhesImpostos);

        xml.append(strCOFINSCST).append("</CST><qBCProd>").append(strCOFINSqBCProd).append("</qBCProd><vAliqProd>")
                .append(strCOFINSvAliqProd).append("</vAliqProd><vCOFINS>").append(strCOFINSvCOFINS).append("</vCOFINS></COFINSQtde>");

        return xml.toString();
    }

    /**
     * Builds COFINSST from its own COFINSST-prefixed keys and writes no CST element. It uses the
     * same rule as fnGerarCOFINSOutr keyed on COFINSSTpCOFINS: a percentage pair when that value
     * is non-empty, otherwise the quantity pair, then vCOFINS.
     */
    private String fnGerarCOFINSST(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<COFINSST>");

        String strCOFINSTvBC = procurarTagPersistencia("COFINSSTvBC", astrDetalhesImpostos);
        String strCOFINSTpCOFINS = procurarTagPersistencia("COFINSSTpCOFINS", astrDetalhesImpostos);
        String strCOFINSTqBCProd = procurarTagPersistencia("COFINSSTqBCProd", astrDetalhesImpostos);
        String strCOFINSTvAliqProd = procurarTagPersistencia("COFINSSTvAliqProd", astrDetalhesImpostos);
        String strCOFINSTvCOFINS = procurarTagPersistencia("COFINSSTvCOFINS", astrDetalhesImpostos);

        if(!fnTaVazio(strCOFINSTpCOFINS))
            xml.append("<vBC>").append(strCOFINSTvBC).append("</vBC><pCOFINS>").append(strCOFINSTpCOFINS).append("</pCOFINS>");
        else
            xml.append("<qBCProd>").append(strCOFINSTqBCProd).append("</qBCProd><vAliqProd>").append(strCOFINSTvAliqProd)
                    .append("</vAliqProd>");

        // The group carries its own wrapper, which is why fnGerarImpostos appends this output
        // directly after the COFINS wrapper rather than inside it.
        xml.append("<vCOFINS>").append(strCOFINSTvCOFINS).append("</vCOFINS></COFINSST>");

        return xml.toString();
    }

    /**
     * Builds the imposto group for one item and then keeps appending after </imposto>: an optional
     * infAdProd and up to three leiImposto elements. The returned text is therefore more than the
     * imposto element. Inside imposto the order is vTotTrib, ICMS or ISSQN, PIS, PISST, COFINS,
     * COFINSST. The FCP summary added to infAdProd is built only when the configured version is
     * 400 or more.
     */
    private String fnGerarImpostos(String[] astrDetalhesImpostos, Context context)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<imposto>");

        // vTotTrib is optional and goes first inside imposto. The ICMS-or-ISSQN choice that
        // follows depends only on whether pszImpostoICMS is non-empty, so an item with no ICMS
        // type always gets an ISSQN group from fnTratarISSQN.
        String pszvTotTrib = procurarTagPersistencia("LeiImpostovTotTrib", astrDetalhesImpostos);
        if(!fnTaVazio(pszvTotTrib))
            xml.append("<vTotTrib>").append(pszvTotTrib).append("</vTotTrib>");

        //Evita que null seja adicionado aos valores caso o ICMS não for preenchido
        if(!fnTaVazio(procurarTagPersistencia("pszImpostoICMS", astrDetalhesImpostos)))
            xml.append("<ICMS>").append(fnTratarICMS(astrDetalhesImpostos, context)).append("</ICMS>");
        else
            xml.append(fnTratarISSQN(astrDetalhesImpostos));

        // fnTratarPIS returns "" for a missing or unrecognised PIS type, and the check below then
        // leaves out the PIS wrapper entirely instead of writing an empty one.
        String resultTagImp = fnTratarPIS(astrDetalhesImpostos);

        if(!fnTaVazio(resultTagImp))
            xml.append("<PIS>").append(resultTagImp).append("</PIS>");

        // PISST follows PIS and COFINSST follows COFINS. Each is driven by its own type entry and
        // writes its own wrapper.
        if(!fnTaVazio(procurarTagPersistencia("pszImpostoPISST", astrDetalhesImpostos)))
            xml.append(fnGerarPISST(astrDetalhesImpostos));

        // Same pattern for COFINS. The result variable is reused from the PIS step, which is safe
        // because the PIS result has already been appended or skipped.
        resultTagImp = fnTratarCOFINS(astrDetalhesImpostos);

        if(!fnTaVazio(resultTagImp))
            xml.append("<COFINS>").append(resultTagImp).append("</COFINS>");

        if(!fnTaVazio(procurarTagPersistencia("pszImpostoCOFINSST", astrDetalhesImpostos)))
            xml.append(fnGerarCOFINSST(astrDetalhesImpostos));

        // imposto is closed at this point. Everything appended later in this method, including
        // infAdProd and the law texts, comes after this closing tag in the returned string.
        xml.append("</imposto>");

        String strTagFCP = "";

        // The version is read on every call. Integer.parseInt throws NumberFormatException if the
        // stored text is not an integer, and that aborts the whole item before any infAdProd is
        // written.
        String strVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        if(Integer.parseInt(strVersao) >= 400)
        {

            // Each FCP value that is present adds a "label: value" piece in the fixed order
            // vBCFCP, pFCP, vFCP, vBCFCPST, pFCPST, vFCPST. Only the first piece has no leading
            // space, so when vBCFCP is missing the text starts with a space that the trim below
            // removes.
            String strICMSvBCFCP = procurarTagPersistencia("ICMSvBCFCP",astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCP)) {
                strTagFCP = "vBCFCP: " + strICMSvBCFCP;
            }

            String strICMSpFCP = procurarTagPersistencia("ICMSpFCP",astrDetalhesImpostos);
            if(!fnTaVazio(strICMSpFCP)) {
                strTagFCP = strTagFCP + " pFCP: " + strICMSpFCP;
            }

            String strICMSvFCP = procurarTagPersistencia("ICMSvFCP",astrDetalhesImpostos);
            if(!fnTaVazio(strICMSvFCP)) {
                strTagFCP = strTagFCP + " vFCP: " + strICMSvFCP;
            }

            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST",astrDetalhesImpostos);
            if(!fnTaVazio(strICMSvBCFCPST)) {
                strTagFCP = strTagFCP + " vBCFCPST: " + strICMSvBCFCPST;
            }

            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST",astrDetalhesImpostos);
            if(!fnTaVazio(strICMSpFCPST)) {
                strTagFCP = strTagFCP + " pFCPST: " + strICMSpFCPST;
            }

            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);
            if(!fnTaVazio(strICMSvFCPST)) {
                strTagFCP = strTagFCP + " vFCPST: " + strICMSvFCPST;
            }
            // Example: only pFCP "2.00" and vFCP "1.50" build " pFCP: 2.00 vFCP: 1.50", which is
            // trimmed to "pFCP: 2.00 vFCP: 1.50". With no FCP value at all, the text stays empty
            // and nothing about FCP reaches infAdProd.
            strTagFCP = strTagFCP.trim();
        }


        // infAdProd text is escaped but the FCP summary is not. When both exist they are joined by
        // "; ", so "Lote A" plus the example above becomes "Lote A; pFCP: 2.00 vFCP: 1.50".
        String pszinfAdProd = fnEscaparXml(procurarTagPersistencia("LeiImpostoinfAdProd", astrDetalhesImpostos));
        if(!fnTaVazio(pszinfAdProd)) {
            xml.append("<infAdProd>");
            xml.append(pszinfAdProd);
            if (!fnTaVazio(strTagFCP))
                xml.append("; ").append(strTagFCP);

            xml.append("</infAdProd>");
        }
        else {
            // Without an infAdProd text, the FCP summary alone becomes the element's content. When
            // both are empty, infAdProd is omitted.
            if (!fnTaVazio(strTagFCP))
                xml.append("<infAdProd>").append(strTagFCP).append("</infAdProd>");
        }

        // The federal, state and municipal law texts are each escaped and written only when
        // non-empty. They always come in that order, after infAdProd and outside imposto.
        String pszLeiImpostoFederal = fnEscaparXml(procurarTagPersistencia("LeiImpostoFederal", astrDetalhesImpostos));
        if(!fnTaVazio(pszLeiImpostoFederal))
            xml.append("<leiImpostoFederal>").append(pszLeiImpostoFederal).append("</leiImpostoFederal>");

        String pszLeiImpostoEstadual = fnEscaparXml(procurarTagPersistencia("LeiImpostoEstadual", astrDetalhesImpostos));
        if(!fnTaVazio(pszLeiImpostoEstadual))
            xml.append("<leiImpostoEstadual>").append(pszLeiImpostoEstadual).append("</leiImpostoEstadual>");

        String pszLeiImpostoMunicipal = fnEscaparXml(procurarTagPersistencia("LeiImpostoMunicipal", astrDetalhesImpostos));
        if(!fnTaVazio(pszLeiImpostoMunicipal))
            xml.append("<leiImpostoMunicipal>").append(pszLeiImpostoMunicipal).append("</leiImpostoMunicipal>");

        return xml.toString();
    }

    /**
     * Builds PISAliq. Unlike the COFINS builders, it normalises pPIS by treating any value below 1
     * as a fraction. The test uses Float.parseFloat, so an empty or non-numeric pPIS throws
     * NumberFormatException instead of producing XML.
     */
    private String fnGerarPISAliq(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<PISAliq><CST>");

        String strPISCST = procurarTagPersistencia("PISCST", astrDetalhesImpostos);
        String strPISvBC = procurarTagPersistencia("PISvBC", astrDetalhesImpostos);
        String strPISpPIS = procurarTagPersistencia("PISpPIS", astrDetalhesImpostos);
        String strPISvPIS = procurarTagPersistencia("PISvPIS", astrDetalhesImpostos);
        // Example: "0.0165" is below 1, so it is multiplied to 1.65 and formatted with four
        // decimals as "1.6500". "1.65" is kept exactly as given, and "0" becomes "0.0000".
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        String strpPIS;
        // Aliquota informada como fracao e convertida para porcentagem
        if(Float.parseFloat(strPISpPIS) < 1)
            strpPIS = String.format(Locale.US, "%.04f", (Float.parseFloat(strPISpPIS) * 100));
        else
            strpPIS = strPISpPIS;

        // CST, vBC and vPIS are copied unchanged. Only the rate goes through the conversion above.
        xml.append(strPISCST).append("</CST><vBC>").append(strPISvBC).append("</vBC><pPIS>");
        xml.append(strpPIS);
        xml.append("</pPIS><vPIS>").append(strPISvPIS).append("</vPIS></PISAliq>");

        return xml.toString();
    }

    /**
     * Builds PISOutr with the same percent-or-quantity choice as fnGerarCOFINSOutr, keyed on
     * PISpPIS being non-empty. The rate is written exactly as stored here: the below-1 fraction
     * conversion of fnGerarPISAliq does not apply.
     */
    private String fnGerarPISOutr(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<PISOutr><CST>");

        String strPISCST = procurarTagPersistencia("PISCST", astrDetalhesImpostos);
        String strPISvBC = procurarTagPersistencia("PISvBC", astrDetalhesImpostos);
        String strPISpPIS = procurarTagPersistencia("PISpPIS", astrDetalhesImpostos);
        String strPISqBCProd = procurarTagPersistencia("PISqBCProd", astrDetalhesImpostos);
        String strPISpAliqProd = procurarTagPersistencia("PISvAliqProd", astrDetalhesImpostos);
        String strPISvPIS = procurarTagPersistencia("PISvPIS", astrDetalhesImpostos);

        // CST is written before the choice, and vPIS closes the group after whichever pair was
        // chosen.
        xml.append(strPISCST).append("</CST>");

        // Usa porcentagem
        if(!fnTaVazio(strPISpPIS)) {
            xml.append("<vBC>").append(strPISvBC).append("</vBC><pPIS>");
            xml.append(strPISpPIS).append("</pPIS>");
        } else { // Usa quantidade
            // The quantity path pairs qBCProd with the value stored under PISvAliqProd, which the
            // local named strPISpAliqProd holds.
            xml.append("<qBCProd>").append(strPISqBCProd).append("</qBCProd>");
            xml.append("<vAliqProd>").append(strPISpAliqProd);
            xml.append("</vAliqProd>");
        }


        xml.append("<vPIS>").append(strPISvPIS).append("</vPIS></PISOutr>");

        return xml.toString();
    }

    /**
     * Builds PISQtde. CST, qBCProd, vAliqProd and vPIS are all written unconditionally, in this
     * order.
     */
    private String fnGerarPISQtde(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<PISQtde><CST>");

        String strPISCST = procurarTagPersistencia("PISCST", astrDetalhesImpostos);
        String strPISqBCProd = procurarTagPersistencia("PISqBCProd", astrDetalhesImpostos);
        String strPISvAliqProd = procurarTagPersistencia("PISvAliqProd", astrDetalhesImpostos);
        String strPISvPIS = procurarTagPersistencia("PISvPIS", astrDetalhesImpostos);

        xml.append(strPISCST).append("</CST><qBCProd>").append(strPISqBCProd).append("</qBCProd><vAliqProd>")
                .append(strPISvAliqProd).append("</vAliqProd><vPIS>").append(strPISvPIS).append("</vPIS></PISQtde>");

        return xml.toString();
    }

    /**
     * Builds PISST from PISST-prefixed keys, with no CST. A percentage pair is written when
     * PISSTpPIS is non-empty, otherwise the quantity pair, then vPIS. fnGerarImpostos places it
     * after the PIS wrapper.
     */
    private String fnGerarPISST(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<PISST>");

        String strPISSTvBC = procurarTagPersistencia("PISSTvBC", astrDetalhesImpostos);
        String strPISSTpPIS = procurarTagPersistencia("PISSTpPIS", astrDetalhesImpostos);
        String strPISSTqBCProd = procurarTagPersistencia("PISSTqBCProd", astrDetalhesImpostos);
        String strPISSTvAliqProd = procurarTagPersistencia("PISSTvAliqProd", astrDetalhesImpostos);
        String strPISSTvPIS = procurarTagPersistencia("PISSTvPIS", astrDetalhesImpostos);

        if(!fnTaVazio(strPISSTpPIS))
            xml.append("<vBC>").append(strPISSTvBC).append("</vBC><pPIS>")
                    .append(strPISSTpPIS).append("</pPIS>");
        else
            xml.append("<qBCProd>").append(strPISSTqBCProd).append("</qBCProd><vAliqProd>")
                    .append(strPISSTvAliqProd).append("</vAliqProd>");

        xml.append("<vPIS>").append(strPISSTvPIS).append("</vPIS></PISST>");

        return xml.toString();
    }

    /**
     * Builds the ISSQN group that fnGerarImpostos uses in place of ICMS. vBC, vAliq, vISSQN,
     * cMunFG, cListServ, indISS and indIncentivo are always written. The deduction, discount,
     * retention, service, municipality, country and process fields are added only when non-empty.
     */
    private String fnTratarISSQN(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ISSQN><vBC>");


        String strISSQNvBC = procurarTagPersistencia("ISSQNvBC",astrDetalhesImpostos);
        String strISSQNvAliq = procurarTagPersistencia("ISSQNvAliq",astrDetalhesImpostos);
        String strISSQNvISSQN = procurarTagPersistencia("ISSQNvISSQN",astrDetalhesImpostos);
        String strISSQNcMunFG = procurarTagPersistencia("ISSQNcMunFG",astrDetalhesImpostos);
        String strISSQNcListServ = procurarTagPersistencia("ISSQNcListServ",astrDetalhesImpostos);
        String strISSQNvDeducao = procurarTagPersistencia("ISSQNvDeducao",astrDetalhesImpostos);
        String strISSQNvOutro = procurarTagPersistencia("ISSQNvOutro",astrDetalhesImpostos);
        String strISSQNvDescIncond = procurarTagPersistencia("ISSQNvDescIncond",astrDetalhesImpostos);
        String strISSQNvDescCond = procurarTagPersistencia("ISSQNvDescCond",astrDetalhesImpostos);
        String strISSQNvISSRet = procurarTagPersistencia("ISSQNvISSRet",astrDetalhesImpostos);
        String strISSQNindISS = procurarTagPersistencia("ISSQNindISS",astrDetalhesImpostos);
        String strISSQNcServico = procurarTagPersistencia("ISSQNcServico",astrDetalhesImpostos);
        String strISSQNcMun = procurarTagPersistencia("ISSQNcMun",astrDetalhesImpostos);
        String strISSQNcPais = procurarTagPersistencia("ISSQNcPais",astrDetalhesImpostos);
        String strISSQNnProcesso = procurarTagPersistencia("ISSQNnProcesso",astrDetalhesImpostos);
        String strISSQNindIncentivo = procurarTagPersistencia("ISSQNindIncentivo",astrDetalhesImpostos);

        // The five mandatory leading elements go out in one chain before any optional one. Output
        // order comes only from the order of the appends, so a new field has to be appended at its
        // place in this sequence.
        xml.append(strISSQNvBC).append("</vBC>").append("<vAliq>").append(strISSQNvAliq).append("</vAliq>")
                .append("<vISSQN>").append(strISSQNvISSQN).append("</vISSQN>").append("<cMunFG>").append(strISSQNcMunFG)
                .append("</cMunFG>").append("<cListServ>").append(strISSQNcListServ).append("</cListServ>");

        if(!fnTaVazio(strISSQNvDeducao))
            xml.append("<vDeducao>").append(strISSQNvDeducao).append("</vDeducao>");

        if(!fnTaVazio(strISSQNvOutro))
            xml.append("<vOutro>").append(strISSQNvOutro).append("</vOutro>");

        if(!fnTaVazio(strISSQNvDescIncond))
            xml.append("<vDescIncond>").append(strISSQNvDescIncond).append("</vDescIncond>");

        if(!fnTaVazio(strISSQNvDescCond))
            xml.append("<vDescCond>").append(strISSQNvDescCond).append("</vDescCond>");

        if(!fnTaVazio(strISSQNvISSRet))
            xml.append("<vISSRet>").append(strISSQNvISSRet).append("</vISSRet>");

        // indISS sits between the optional vISSRet and the optional cServico, so it is appended
        // unconditionally in the middle of the optional run.
        xml.append("<indISS>").append(strISSQNindISS).append("</indISS>");

        if(!fnTaVazio(strISSQNcServico))
            xml.append("<cServico>").append(strISSQNcServico).append("</cServico>");

        if(!fnTaVazio(strISSQNcMun))
            xml.append("<cMun>").append(strISSQNcMun).append("</cMun>");

        if(!fnTaVazio(strISSQNcPais))
            xml.append("<cPais>").append(strISSQNcPais).append("</cPais>");

        if(!fnTaVazio(strISSQNnProcesso))
            xml.append("<nProcesso>").append(strISSQNnProcesso).append("</nProcesso>");

        // indIncentivo and the closing tag end every ISSQN group, whichever optional fields were
        // present.
        xml.append("<indIncentivo>").append(strISSQNindIncentivo).append("</indIncentivo></ISSQN>");

        return xml.toString();
    }

    /**
     * Builds the comb group for a fuel item from COMB-prefixed keys in the product array. The
     * version chooses between the older pMixGN element and the set descANP, pGLP, pGNn, pGNi,
     * vPart. The CIDE, encerrante and origComb subgroups appear only when all of their required
     * values are present.
     */
    public String fnGerarCombustivel(String[] astrDetalhesImpostos, Context context)
    {

        // Parsed once for the branch below. A non-integer version throws NumberFormatException.
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();
        xml.append("<comb><cProdANP>");

        // strIdApp holds the COMBcProdANP value and strApp holds COMBpMixGN. The local names do
        // not follow the keys.
        String strIdApp = procurarTagPersistencia("COMBcProdANP", astrDetalhesImpostos);
        String strApp = procurarTagPersistencia("COMBpMixGN", astrDetalhesImpostos);
        String strCodif = procurarTagPersistencia("COMBCODIF", astrDetalhesImpostos);
        String strQTemp = procurarTagPersistencia("COMBqTemp", astrDetalhesImpostos);
        String strUFC = procurarTagPersistencia("COMBUFCons", astrDetalhesImpostos);
        String strqBCProd = procurarTagPersistencia("COMBqBCProd", astrDetalhesImpostos);
        String strAliqProd = procurarTagPersistencia("COMBvAliqProd", astrDetalhesImpostos);
        String strCIDE = procurarTagPersistencia("COMBvCIDE", astrDetalhesImpostos);
        String strCombNBico = procurarTagPersistencia("COMBnBico", astrDetalhesImpostos);
        String strCombNBomba = procurarTagPersistencia("COMBnBomba", astrDetalhesImpostos);
        String strCombNTanque = procurarTagPersistencia("COMBnTanque", astrDetalhesImpostos);
        String strCombVEncIni = procurarTagPersistencia("COMBvEncInicial", astrDetalhesImpostos);
        String strCombVEncFim = procurarTagPersistencia("COMBvEncFinal", astrDetalhesImpostos);

        xml.append(strIdApp).append("</cProdANP>");

        // Below 400 only the optional pMixGN follows cProdANP. From 400 on, descANP is always
        // written, even when empty, and it is the only value in this group that goes through
        // fnEscaparXml.
        if(Integer.parseInt(versao) < 400) {

            if(!fnTaVazio(strApp))
                xml.append("<pMixGN>").append(strApp).append("</pMixGN>");

        } else {

            String pszDescANP = fnEscaparXml(procurarTagPersistencia("COMBdescANP", astrDetalhesImpostos));
            xml.append("<descANP>").append(pszDescANP).append("</descANP>");

            // pGLP, pGNn, pGNi and vPart are each optional and independent. Any subset may appear,
            // always in this fixed order.
            String strCombPGLP = procurarTagPersistencia("COMBpGLP", astrDetalhesImpostos);
            if(!fnTaVazio(strCombPGLP))
                xml.append("<pGLP>").append(strCombPGLP).append("</pGLP>");

            String strCombpPGNn = procurarTagPersistencia("COMBpGNn", astrDetalhesImpostos);
            if(!fnTaVazio(strCombpPGNn))
                xml.append("<pGNn>").append(strCombpPGNn).append("</pGNn>");

            String strpPGNi = procurarTagPersistencia("COMBpGNi", astrDetalhesImpostos);
            if(!fnTaVazio(strpPGNi))
                xml.append("<pGNi>").append(strpPGNi).append("</pGNi>");

            String strCombpVPart = procurarTagPersistencia("COMBvPart", astrDetalhesImpostos);
            if(!fnTaVazio(strCombpVPart))
                xml.append("<vPart>").append(strCombpVPart).append("</vPart>");
        }

        // CODIF and qTemp are optional. UFCons after them is written unconditionally.
        if(!fnTaVazio(strCodif))
            xml.append("<CODIF>").append(strCodif).append("</CODIF>");

        if(!fnTaVazio(strQTemp))
            xml.append("<qTemp>").append(strQTemp).append("</qTemp>");

        xml.append("<UFCons>").append(strUFC).append("</UFCons>");

        // CIDE needs vCIDE, qBCProd and vAliqProd all non-empty. If any of the three is missing,
        // the whole CIDE group is dropped rather than written in part.
        if(!fnTaVazio(strCIDE))
            if(!fnTaVazio(strqBCProd) && !fnTaVazio(strAliqProd))
                xml.append("<CIDE>").append("<qBCProd>").append(strqBCProd).append("</qBCProd>").append("<vAliqProd>")
                        .append(strAliqProd).append("</vAliqProd>").append("<vCIDE>").append(strCIDE).append("</vCIDE>").append("</CIDE>");

        // encerrante requires nBico, nTanque, COMBvEncInicial and COMBvEncFinal. nBomba alone is
        // optional inside it and is placed between nBico and nTanque.
        if(!fnTaVazio(strCombNBico) && !fnTaVazio(strCombNTanque) && !fnTaVazio(strCombVEncIni) && !fnTaVazio(strCombVEncFim))
        {
            xml.append("<encerrante><nBico>").append(strCombNBico).append("</nBico>");

            if(!fnTaVazio(strCombNBomba))
                xml.append("<nBomba>").append(strCombNBomba).append("</nBomba>");

            xml.append("<nTanque>").append(strCombNTanque).append("</nTanque><vEncIni>").append(strCombVEncIni)
                    .append("</vEncIni><vEncFin>").append(strCombVEncFim).append("</vEncFin></encerrante>");

            // pBio is read and written only inside this branch, so a pBio value is dropped when
            // the encerrante data is incomplete. It is appended after </encerrante>, not inside
            // it.
            String strCombPBio = procurarTagPersistencia("COMBpBio",astrDetalhesImpostos);
            if(!fnTaVazio(strCombPBio))
                xml.append("<pBio>").append(strCombPBio).append("</pBio>");
        }

        String pszCombIndImport = procurarTagPersistencia("COMBindImport", astrDetalhesImpostos);
        String pszCombCUFOrig = procurarTagPersistencia("COMBcUFOrig", astrDetalhesImpostos);
        String pszCombPOrig = procurarTagPersistencia("COMBpOrig", astrDetalhesImpostos);


        // origComb is all or nothing on indImport, cUFOrig and pOrig. It is the last subgroup
        // before comb closes.
        if(!fnTaVazio(pszCombIndImport) && !fnTaVazio(pszCombCUFOrig) && !fnTaVazio(pszCombPOrig))
            xml.append("<origComb><indImport>").append(pszCombIndImport).append("</indImport>")
                    .append("<cUFOrig>").append(pszCombCUFOrig).append("</cUFOrig>")
                    .append("<pOrig>").append(pszCombPOrig).append("</pOrig>")
                    .append("</origComb>");

        xml.append("</comb>");

        return xml.toString();
    }

    /**
     * Builds dest only when pszCPF is non-empty, and returns "" otherwise. The identifier's length
     * picks the element: 14 characters gives CNPJ, 11 gives CPF, and more than 14 gives a foreign
     * id checked against a fixed character set. Any other length throws the framework's exception
     * with code -99, as does a foreign id with a character outside the set.
     */
    public String fnGerarDest(String[] astrDados)
    {
        StringBuffer xml = new StringBuffer();

        String pszCPFCNPJ = procurarTagPersistencia("pszCPF", astrDados);
        String nomeNota = "";

        // O destinatario so e gerado quando houver CPF/CNPJ/ID informado
        if(!fnTaVazio(pszCPFCNPJ))
        {
            xml.append("<dest>");

            // Characters allowed in a foreign id: 26 upper-case letters, 10 digits and the eight
            // symbols [ : . + / ( ) ], 44 entries in all, matching the 44 passes of the outer loop
            // below. None of them is an XML special character, so an accepted id needs no
            // escaping.
            char[] arrayChar =
                    { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                            'U', 'V', 'X', 'W', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '[', ':', '.', '+',
                            '/', '(', ')', ']' };

            // Ele eh um CNPJ?
            int tamCPFCNPJ = pszCPFCNPJ.length();
            // Only the raw length is tested, so CPF and CNPJ digits are not validated. Any 11- or
            // 14-character text is accepted and written escaped.
            if(tamCPFCNPJ == 14)
                xml.append("<CNPJ>").append(fnEscaparXml(pszCPFCNPJ)).append("</CNPJ>");
                // Nao eh um CNPJ, entao pode ser CPF ou ID
            else if(tamCPFCNPJ == 11)
                xml.append("<CPF>").append(fnEscaparXml(pszCPFCNPJ)).append("</CPF>");
            else if(tamCPFCNPJ > 14)
            {
                // Upper-casing first lets lower-case letters pass the check, and the upper-cased
                // text is what ends up in idEstrangeiro.
                pszCPFCNPJ = pszCPFCNPJ.toUpperCase();

                // cont starts at the length and drops once for every character that equals one of
                // the 44 allowed entries. The entries are distinct, so each character is counted
                // at most once, and what remains is the number of disallowed characters. Example:
                // "AB12345678901234" (16) ends at 0 and is accepted; "AB-1234567890123" ends at 1
                // because '-' is not allowed, and a space counts the same way.
                int cont = pszCPFCNPJ.length();

                // Para cada caracter
                for(int i = 0; i < 44; i++)
                {
                    // Percorre a string
                    for(int j = 0; j < pszCPFCNPJ.length(); j++)
                    {
                        // Se o caracter estiver no array, subtrai 1
                        if(pszCPFCNPJ.charAt(j) == arrayChar[i])
                            cont--;
                    }
                }

                // Se algum caracter estiver fora
                if(cont > 0)
                {
                    // This throw happens before name or address are read, so a rejected id yields
                    // no partial dest for the caller.
                    throw new TelleviaException(-99,
                            "Conteudo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
                }
                // Eh estrangeiro
                else
                {
                    xml.append("<idEstrangeiro>").append(pszCPFCNPJ).append("</idEstrangeiro>");
                }
            }
            // Deu tamanho errado e nem eh estrangeiro
            else
            {
                // Lengths other than 11, 14 or above 14 reach this branch, for example a 12- or
                // 13-character value.
                throw new TelleviaException(-99,
                        "Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
            }

            // Name and address parts are read only after the id has passed, and every one of them
            // is escaped.
            nomeNota = fnEscaparXml(procurarTagPersistencia("pszNome", astrDados));

            String pszLgr = fnEscaparXml(procurarTagPersistencia("pszLgr", astrDados));
            String pszNro = fnEscaparXml(procurarTagPersistencia("pszNro", astrDados));
            String pszBairro = fnEscaparXml(procurarTagPersistencia("pszBairro", astrDados));
            String pszcMun = fnEscaparXml(procurarTagPersistencia("pszcMun", astrDados));
            String pszMunicipio = fnEscaparXml(procurarTagPersistencia("pszMunicipio", astrDados));
            String pszUF = fnEscaparXml(procurarTagPersistencia("pszUF", astrDados));
            String pszCEP = fnEscaparXml(procurarTagPersistencia("pszCEP", astrDados));
            String pszEmail = fnEscaparXml(procurarTagPersistencia("pszEmail", astrDados));

            if(!fnTaVazio(nomeNota))
                xml.append("<xNome>").append(nomeNota).append("</xNome>");

            // enderDest depends only on xLgr. When the street is present, nro, xBairro, cMun, xMun
            // and UF are written even if empty, and CEP stays optional. Without a street the whole
            // address is left out, even if other parts are filled.
            if(!fnTaVazio(pszLgr))
            {
                xml.append("<enderDest><xLgr>").append(pszLgr).append("</xLgr>")
                        .append("<nro>").append(pszNro).append("</nro>")
                        .append("<xBairro>").append(pszBairro).append("</xBairro>")
                        .append("<cMun>").append(pszcMun).append("</cMun>")
                        .append("<xMun>").append(pszMunicipio).append("</xMun>")
                        .append("<UF>").append(pszUF);

                xml.append("</UF>");

                if(!fnTaVazio(pszCEP))
                    xml.append("<CEP>").append(pszCEP).append("</CEP>");

                xml.append("</enderDest>");
            }

            // indIEDest is written as the constant 9 for every recipient. Nothing in the array
            // changes it.
            xml.append("<indIEDest>9</indIEDest>");

            // email is optional and comes after indIEDest, just before dest closes.
            if(!fnTaVazio(pszEmail))
                xml.append("<email>").append(pszEmail).append("</email>");

             xml.append("</dest>");
        }

        return xml.toString();
    }

    /**
     * Returns the prod group immediately followed by the output of fnGerarImpostos for one item;
     * no det element is produced here. The same array feeds both builders, so product, tax, rastro
     * and fuel keys all have to be present in it.
     */
    public String fnGerarDet(String[] astrDetalhesProduto, Context context)
    {
        String indItem = "";

        return indItem + fnGerarProd(astrDetalhesProduto, context) + fnGerarImpostos(astrDetalhesProduto, context);
    }

    /**
     * Builds emit entirely from configuration under EMIT. Every element except IM is written even
     * when its value is empty, and IM is added only when non-empty. None of these values go
     * through fnEscaparXml, so stored names and addresses are written exactly as kept.
     */
    public String fnGerarEmit(Context context)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<emit><CNPJ>");

        String emitCnpj = pesquisarValor("EMIT\\CNPJ",1, context);
        String emitXNome = pesquisarValor("EMIT\\xNome",1, context);
        String emitXLgr = pesquisarValor("EMIT\\ENDEREMIT\\xLgr",1, context);
        String emitNro = pesquisarValor("EMIT\\ENDEREMIT\\Nro",1, context);
        String emitXBairro = pesquisarValor("EMIT\\ENDEREMIT\\xBairro",1, context);
        String emitCMun = pesquisarValor("EMIT\\ENDEREMIT\\cMun",1, context);
        String emitXMun = pesquisarValor("EMIT\\ENDEREMIT\\xMun",1, context);
        String emitUF = pesquisarValor("EMIT\\ENDEREMIT\\UF",1, context);
        String emitCEP = pesquisarValor("EMIT\\ENDEREMIT\\CEP",1, context);
        String emitIE = pesquisarValor("EMIT\\IE",1, context);
        String emitIM = pesquisarValor("EMIT\\IM",1, context);
        String emitCRT = pesquisarValor("EMIT\\CRT",1, context);

        // The order CNPJ, xNome, enderEmit, IE, IM, CRT is fixed by this chain and the two appends
        // after it.
        xml.append(emitCnpj).append("</CNPJ>")
                .append("<xNome>").append(emitXNome).append("</xNome>")
                .append("<enderEmit><xLgr>").append(emitXLgr).append("</xLgr>")
                .append("<nro>").append(emitNro).append("</nro>")
                .append("<xBairro>").append(emitXBairro).append("</xBairro>")
                .append("<cMun>").append(emitCMun).append("</cMun>")
                .append("<xMun>").append(emitXMun).append("</xMun>")
                .append("<UF>").append(emitUF).append("</UF>")
                .append("<CEP>").append(emitCEP).append("</CEP></enderEmit>")
                .append("<IE>").append(emitIE).append("</IE>");


        if(!fnTaVazio(emitIM))
            xml.append("<IM>").append(emitIM).append("</IM>");

        xml.append("<CRT>").append(emitCRT).append("</CRT>");

        xml.append("</emit>");

        return xml.toString();
    }

    /**
     * Builds infAdic at the close of a note and clears the stored FCP totals. The array length
     * selects the mode. A single entry reads only pszInfoAdic and puts the totals into infAdFisco
     * on their own. More entries also read pszInfoFisco and append the totals after it. In both
     * modes the block appears only when there is some text or a configured process number;
     * otherwise "" is returned.
     */
    public String fnGerarEncerramento(String[] astrDados, Context context)
    {

        StringBuffer detalheInfoAdicional = new StringBuffer();

        // The process reference comes from configuration, not from the array, so it applies to
        // every note. A non-blank NProc alone is enough to produce infAdic.
        String nomeProcesso = pesquisarValor("NFCE\\PROCREF\\NProc",1, context);
        String indProc = pesquisarValor("NFCE\\PROCREF\\IndProc",1, context);
        String tpAto = pesquisarValor("NFCE\\PROCREF\\tpAto",1, context);

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        String strTagFCP = "";

        // Encerramento sem informacoes adicionais
        if(astrDados.length == 1)
        {
            // Sem informacoes adicionais
            String infAdic = fnEscaparXml(procurarTagPersistencia("pszInfoAdic", astrDados));

            // In this mode the text is "vFCP: x vFCPST: y". With only FCPST it begins with a space
            // that the trim further down removes. Example: vFCP "1.20" with no FCPST gives "vFCP:
            // 1.20".
            if(Integer.parseInt(versao) >= 400)
            {
                // These locals shadow the fields of the same name. Their values come through the
                // getters, which return those fields.
                String strTotalFCP = getTotalFCP();
                if(!fnTaVazio(strTotalFCP)) {
                    strTagFCP = "vFCP: " + strTotalFCP;
                }

                String strTotalFCPST = getTotalFCPST();
                if(!fnTaVazio(strTotalFCPST)) {
                    strTagFCP = strTagFCP + " vFCPST: " + strTotalFCPST;
                }
            }
            // When neither an info text nor a process is present, the FCP text computed above is
            // discarded even if non-empty, and only the reset below takes effect.
            if(!fnTaVazio(infAdic) || (nomeProcesso.trim().length()) > 0)
            {
                detalheInfoAdicional.append("<infAdic>");
                strTagFCP = strTagFCP.trim();

                if(!fnTaVazio(strTagFCP))
                    detalheInfoAdicional.append("<infAdFisco>").append(strTagFCP).append("</infAdFisco>");

                // In this mode infCpl is written whenever infAdic is, unlike the multi-entry mode,
                // where it is optional.
                detalheInfoAdicional.append("<infCpl>").append(infAdic).append("</infCpl>");

                // Only NProc is checked. IndProc and tpAto are written as configured, even when
                // empty.
                if((nomeProcesso.trim().length()) > 0)
                {
                    detalheInfoAdicional.append("<procRef><nProc>");
                    detalheInfoAdicional.append(nomeProcesso).append("</nProc><indProc>");
                    detalheInfoAdicional.append(indProc).append("</indProc><tpAto>");
                    detalheInfoAdicional.append(tpAto).append("</tpAto></procRef>");
                }
                detalheInfoAdicional.append("</infAdic>");
            }

            // The reset runs whether or not infAdic was written. A second fnGerarEncerramento
            // without a new fnGerarTotal therefore sees null totals and adds no FCP text.
            setTotalFCP(null);
            setTotalFCPST(null);
        }
        else
        {
            // Com informacoes adicionais
            String infAdic = fnEscaparXml(procurarTagPersistencia("pszInfoAdic", astrDados));

            // infoFisco is escaped like infAdic. The FCP values appended to it later are not.
            String infoFisco = fnEscaparXml(procurarTagPersistencia("pszInfoFisco", astrDados));

            // Somente gera infAdic quando houver alguma informacao
            if(!fnTaVazio(infAdic) || !fnTaVazio(infoFisco) || (nomeProcesso.trim().length()) > 0)
            {
                detalheInfoAdicional.append("<infAdic>");

                // Here the FCP totals are reported only inside infAdFisco, and only when
                // pszInfoFisco is non-empty. Without it infAdFisco is omitted and the totals are
                // written nowhere.
                if(!fnTaVazio(infoFisco))
                {
                    detalheInfoAdicional.append("<infAdFisco>");
                    detalheInfoAdicional.append(infoFisco);

                    if(Integer.parseInt(versao) >= 400)
                    {
                        String strTotalFCP = getTotalFCP();
                        if(!fnTaVazio(strTotalFCP)) {
                            strTagFCP = "; vFCP: " + strTotalFCP;
                        }

                        String strTotalFCPST = getTotalFCPST();
                        if(!fnTaVazio(strTotalFCPST)) {
                            // Example: infoFisco "Obs", vFCP "1.20" and vFCPST "0.50" give "Obs;
                            // vFCP: 1.20 vFCPST: 0.50". With only vFCPST, the ternary supplies the
                            // ";", so the result is "Obs; vFCPST: 0.50".
                            strTagFCP = (fnTaVazio(strTagFCP) ? ";" : strTagFCP) + " vFCPST: " + strTotalFCPST;
                        }
                    }
                    // When either total is set the text starts with ";", and the trim leaves it as
                    // it is.
                    strTagFCP = strTagFCP.trim();

                    if(!fnTaVazio(strTagFCP))
                        detalheInfoAdicional.append(strTagFCP);

                    detalheInfoAdicional.append("</infAdFisco>");
                }

                // infCpl is optional in this mode and follows infAdFisco.
                if(!fnTaVazio(infAdic))
                    detalheInfoAdicional.append("<infCpl>").append(infAdic).append("</infCpl>");

                if((nomeProcesso.trim().length()) > 0)
                {
                    detalheInfoAdicional.append("<procRef><nProc>");
                    detalheInfoAdicional.append(nomeProcesso).append("</nProc><indProc>");
                    detalheInfoAdicional.append(indProc).append("</indProc><tpAto>");
                    detalheInfoAdicional.append(tpAto).append("</tpAto></procRef>");
                }
                detalheInfoAdicional.append("</infAdic>");
            }

            // Same reset as the single-entry mode, so the totals stored by fnGerarTotal are used
            // for at most one closing.
            setTotalFCP(null);
            setTotalFCPST(null);
        }

        return detalheInfoAdicional.toString();
    }

    /**
     * Builds ICMS00. orig, CST, modBC, vBC, pICMS and vICMS are always written. From version 400,
     * pFCP and vFCP are added only when both are non-empty, so one without the other is dropped.
     * vBCFCP is not read for this group.
     */
    public String fnGerarICMS00(String[] astrDetalhesImpostos, Context context)
    {

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS00><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><modBC>")
                .append(strICMSModBC).append("</modBC><vBC>")
                .append(strICMSvBC).append("</vBC><pICMS>");
        xml.append(strICMSpICMS);
        xml.append("</pICMS><vICMS>").append(strICMSvICMS).append("</vICMS>");


        if(Integer.parseInt(versao) >= 400) {

            String strICMSpFCP = procurarTagPersistencia("ICMSpFCP", astrDetalhesImpostos);
            String strICMSvFCP = procurarTagPersistencia("ICMSvFCP", astrDetalhesImpostos);

            if (!fnTaVazio(strICMSpFCP) && !fnTaVazio(strICMSvFCP)) {
                xml.append("<pFCP>").append(strICMSpFCP).append("</pFCP>")
                        .append("<vFCP>").append(strICMSvFCP).append("</vFCP>");
            }
        }

        xml.append("</ICMS00>");

        return xml.toString();
    }

    /**
     * Builds ICMS02 with orig, CST, adRemICMS and vICMSMono, all written unconditionally and with
     * no version check.
     */
    public String fnGerarICMS02(String[] astrDetalhesImpostos, Context context)
    {

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS02><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSadRemICMS = procurarTagPersistencia("ICMSadRemICMS", astrDetalhesImpostos);
        String strICMSvICMSMono = procurarTagPersistencia("ICMSvICMSMono", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><adRemICMS>")
                .append(strICMSadRemICMS).append("</adRemICMS><vICMSMono>")
                .append(strICMSvICMSMono).append("</vICMSMono></ICMS02>");

        return xml.toString();
    }

    /**
     * Builds ICMS10 in four stages: own ICMS fields; from 400, each FCP value; the ST part with
     * optional pMVAST and pRedBCST; and from 400, each FCPST value. Unlike ICMS00 and ICMS20, each
     * FCP value here is tested on its own, so a lone vFCP can appear.
     */
    public String fnGerarICMS10(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS10><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);
        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSpMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
        String strICMSpRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><modBC>")
                .append(strICMSModBC).append("</modBC><vBC>")
                .append(strICMSvBC).append("</vBC><pICMS>");
        xml.append(strICMSpICMS);
        xml.append("</pICMS><vICMS>").append(strICMSvICMS).append("</vICMS>");

        // The version text is parsed again at each check. Both checks use the value read at the
        // top, so they always agree.
        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCP = procurarTagPersistencia("ICMSvBCFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCP))
                xml.append("<vBCFCP>").append(strICMSvBCFCP).append("</vBCFCP>");

            String strICMSpFCP = procurarTagPersistencia("ICMSpFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSpFCP))
                xml.append("<pFCP>").append(strICMSpFCP).append("</pFCP>");

            String strICMSvFCP = procurarTagPersistencia("ICMSvFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvFCP))
                xml.append("<vFCP>").append(strICMSvFCP).append("</vFCP>");
        }

        // modBCST, vBCST, pICMSST and vICMSST are written even when empty. Only pMVAST and
        // pRedBCST between them are optional.
        xml.append("<modBCST>").append(strICMSModBCST).append("</modBCST>");

        if(!fnTaVazio(strICMSpMVAST))
            xml.append("<pMVAST>").append(strICMSpMVAST).append("</pMVAST>");

        if(!fnTaVazio(strICMSpRedBCST))
            xml.append("<pRedBCST>").append(strICMSpRedBCST).append("</pRedBCST>");

        xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>").append(strICMSpICMSST).append("</pICMSST><vICMSST>")
                .append(strICMSvICMSST).append("</vICMSST>");

        if(Integer.parseInt(versao) >= 400) {
            String strISCMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strISCMSvBCFCPST))
                xml.append("<vBCFCPST>").append(strISCMSvBCFCPST).append("</vBCFCPST>");

            String strISCMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strISCMSpFCPST))
                xml.append("<pFCPST>").append(strISCMSpFCPST).append("</pFCPST>");

            String strISCMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strISCMSvFCPST))
                xml.append("<vFCPST>").append(strISCMSvFCPST).append("</vFCPST>");
        }

        xml.append("</ICMS10>");

        return xml.toString();
    }

    /**
     * Builds ICMS15 from six values, all written unconditionally in fixed order, with no
     * version-dependent part.
     */
    public String fnGerarICMS15(String[] astrDetalhesImpostos, Context context)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS15><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSadRemICMS = procurarTagPersistencia("ICMSadRemICMS", astrDetalhesImpostos);
        String strICMSvICMSMono = procurarTagPersistencia("ICMSvICMSMono", astrDetalhesImpostos);
        String strICMSadRemICMSReten = procurarTagPersistencia("ICMSadRemICMSReten", astrDetalhesImpostos);
        String strICMSvICMSMonoReten = procurarTagPersistencia("ICMSvICMSMonoReten", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><adRemICMS>")
                .append(strICMSadRemICMS).append("</adRemICMS><vICMSMono>")
                .append(strICMSvICMSMono).append("</vICMSMono><adRemICMSReten>")
                .append(strICMSadRemICMSReten).append("</adRemICMSReten><vICMSMonoReten>")
                .append(strICMSvICMSMonoReten).append("</vICMSMonoReten></ICMS15>");

        return xml.toString();
    }

    /**
     * Builds ICMS20. Here pRedBC is always written, between modBC and vBC. The FCP set and the
     * relief pair are optional blocks that follow vICMS.
     */
    public String fnGerarICMS20(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS20><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSpRedBC = procurarTagPersistencia("ICMSpRedBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><modBC>")
                .append(strICMSModBC).append("</modBC><pRedBC>")
                .append(strICMSpRedBC).append("</pRedBC><vBC>")
                .append(strICMSvBC).append("</vBC><pICMS>")
                .append(strICMSpICMS).append("</pICMS><vICMS>");
        xml.append(strICMSvICMS);
        xml.append("</vICMS>");

        // From 400 the three FCP values are written only as a complete set. If any one is empty,
        // none of them is written.
        if(Integer.parseInt(versao) >= 400) {

            String strICMSSTvBCFCP = procurarTagPersistencia("ICMSvBCFCP", astrDetalhesImpostos);
            String strICMSSTpFCP = procurarTagPersistencia("ICMSpFCP", astrDetalhesImpostos);
            String strICMSSTvFCP = procurarTagPersistencia("ICMSvFCP", astrDetalhesImpostos);

            if (!fnTaVazio(strICMSSTvBCFCP) && !fnTaVazio(strICMSSTpFCP) && !fnTaVazio(strICMSSTvFCP)) {
                xml.append("<vBCFCP>").append(strICMSSTvBCFCP).append("</vBCFCP><pFCP>").append(strICMSSTpFCP).append("</pFCP>")
                        .append("<vFCP>").append(strICMSSTvFCP).append("</vFCP>");
            }
        }

        // Verificar essa primeira tag aqui, ela pode ou nao estar presente?
        String vICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", astrDetalhesImpostos);
        String motDesICMS = procurarTagPersistencia("ICMSmotDesICMS", astrDetalhesImpostos);

        // vICMSDeson and motDesICMS go together: both must be non-empty or neither is written.
        if(!fnTaVazio(vICMSDeson) && !fnTaVazio(motDesICMS))
            xml.append("<vICMSDeson>").append(vICMSDeson).append("</vICMSDeson><motDesICMS>")
                    .append(motDesICMS).append("</motDesICMS>");

        xml.append("</ICMS20>");

        return xml.toString();

    }

    /**
     * Builds ICMS30, which has only the ST part: modBCST, optional pMVAST and pRedBCST, then
     * vBCST, pICMSST and vICMSST. From 400, each FCPST value follows on its own. The relief pair
     * is read early but appended last.
     */
    public String fnGerarICMS30(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS30><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSpMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
        String strICMSpRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        String strICMSvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", astrDetalhesImpostos);
        String strICMSmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><modBCST>");

        xml.append(strICMSModBCST);
        xml.append("</modBCST>");

        if(!fnTaVazio(strICMSpMVAST))
            xml.append("<pMVAST>").append(strICMSpMVAST).append("</pMVAST>");


        if(!fnTaVazio(strICMSpRedBCST))
            xml.append("<pRedBCST>").append(strICMSpRedBCST).append("</pRedBCST>");


        xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>").append(strICMSpICMSST).append("</pICMSST><vICMSST>")
                .append(strICMSvICMSST).append("</vICMSST>");

        if(Integer.parseInt(versao) >= 400) {
            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCPST))
                xml.append("<vBCFCPST>").append(strICMSvBCFCPST).append("</vBCFCPST>");

            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSpFCPST))
                xml.append("<pFCPST>").append(strICMSpFCPST).append("</pFCPST>");

            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvFCPST))
                xml.append("<vFCPST>").append(strICMSvFCPST).append("</vFCPST>");

        }
        // Placed after the FCPST values, so the relief pair always closes the group.
        if(!fnTaVazio(strICMSvICMSDeson) && !fnTaVazio(strICMSmotDesICMS))
        {
            xml.append("<vICMSDeson>").append(strICMSvICMSDeson).append("</vICMSDeson>")
                    .append("<motDesICMS>").append(strICMSmotDesICMS).append("</motDesICMS>");
        }

        xml.append("</ICMS30>");

        return xml.toString();
    }

    /**
     * Builds ICMS40 with orig, CST and the optional relief pair. Like ICMSPart, ICMSST, ICMSSN101
     * and ICMSSN102, it takes no Context and has no version-dependent part.
     */
    public String fnGerarICMS40(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS40><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>").append(strICMSCST).append("</CST>");

        // Possivelmente tambem nao ha este dado
        String strICMSvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", astrDetalhesImpostos);
        String strICMSmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", astrDetalhesImpostos);

        if(!fnTaVazio(strICMSvICMSDeson) && !fnTaVazio(strICMSmotDesICMS))
            xml.append("<vICMSDeson>").append(strICMSvICMSDeson).append("</vICMSDeson>")
                    .append("<motDesICMS>").append(strICMSmotDesICMS).append("</motDesICMS>");

        xml.append("</ICMS40>");

        return xml.toString();
    }

    /**
     * Builds ICMS51, where every element after CST is optional on its own, in the order modBC,
     * pRedBC, vBC, pICMS, vICMSOp, pDif, vICMSDif, vICMS. An item with all of them empty yields
     * only orig and CST.
     */
    public String fnGerarICMS51(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS51><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSpRedBC = procurarTagPersistencia("ICMSpRedBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMSOp = procurarTagPersistencia("ICMSvICMSOp", astrDetalhesImpostos);
        String strICMSpDif = procurarTagPersistencia("ICMSpDif", astrDetalhesImpostos);
        String strICMSvICMSDif = procurarTagPersistencia("ICMSvICMSDif", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>").append(strICMSCST).append("</CST>");

        if(!fnTaVazio(strICMSModBC))
            xml.append("<modBC>").append(strICMSModBC).append("</modBC>");

        if(!fnTaVazio(strICMSpRedBC))
            xml.append("<pRedBC>").append(strICMSpRedBC).append("</pRedBC>");

        if(!fnTaVazio(strICMSvBC))
            xml.append("<vBC>").append(strICMSvBC).append("</vBC>");

        if(!fnTaVazio(strICMSpICMS))
            xml.append("<pICMS>").append(strICMSpICMS).append("</pICMS>");

        if(!fnTaVazio(strICMSvICMSOp))
            xml.append("<vICMSOp>").append(strICMSvICMSOp).append("</vICMSOp>");

        if(!fnTaVazio(strICMSpDif))
            xml.append("<pDif>").append(strICMSpDif).append("</pDif>");

        if(!fnTaVazio(strICMSvICMSDif))
            xml.append("<vICMSDif>").append(strICMSvICMSDif).append("</vICMSDif>");

        if(!fnTaVazio(strICMSvICMS))
            xml.append("<vICMS>").append(strICMSvICMS).append("</vICMS>");

        // From 400 the FCP values are also tested one by one, as in ICMS10, not as a set as in
        // ICMS20.
        if(Integer.parseInt(versao) >= 400) {

            String strICMSSTvBCFCP = procurarTagPersistencia("ICMSvBCFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSSTvBCFCP))
                xml.append("<vBCFCP>").append(strICMSSTvBCFCP).append("</vBCFCP>");

            String strICMSSTpFCP = procurarTagPersistencia("ICMSpFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSSTpFCP))
                xml.append("<pFCP>").append(strICMSSTpFCP).append("</pFCP>");

            String strICMSSTvFCP = procurarTagPersistencia("ICMSvFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSSTvFCP))
                xml.append("<vFCP>").append(strICMSSTvFCP).append("</vFCP>");
        }

        xml.append("</ICMS51>");

        return xml.toString();
    }

    /**
     * Builds ICMS53 from four values written unconditionally, with no version check.
     */
    public String fnGerarICMS53(String[] astrDetalhesImpostos, Context context)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS53><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSadRemICMSDif = procurarTagPersistencia("ICMSadRemICMSDif", astrDetalhesImpostos);
        String strICMSvICMSMonoDif = procurarTagPersistencia("ICMSvICMSMonoDif", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><adRemICMSDif>")
                .append(strICMSadRemICMSDif).append("</adRemICMSDif><vICMSMonoDif>")
                .append(strICMSvICMSMonoDif).append("</vICMSMonoDif></ICMS53>");

        return xml.toString();
    }

    /**
     * Builds ICMS60 as orig and CST followed by up to three optional blocks: retained ST, retained
     * FCPST (from 400) and effective values (from 400). Any block whose required values are
     * incomplete is left out entirely.
     */
    public String fnGerarICMS60(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS60><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>").append(strICMSCST).append("</CST>");

        String strICMSvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet", astrDetalhesImpostos);
        String strICMSvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet", astrDetalhesImpostos);

        // The retained-ST block needs both vBCSTRet and vICMSSTRet. Inside it, pST is written from
        // 400 without an emptiness check, while vICMSSubstituto is optional and sits between pST
        // and vICMSSTRet.
        if(!fnTaVazio(strICMSvBCSTRet) && !fnTaVazio(strICMSvICMSSTRet))
        {
            xml.append("<vBCSTRet>").append(strICMSvBCSTRet).append("</vBCSTRet>");

            if(Integer.parseInt(versao) >= 400)
                xml.append("<pST>").append(procurarTagPersistencia("ICMSpST", astrDetalhesImpostos)).append("</pST>");

            String strICMSvICMSSubstituto = procurarTagPersistencia("ICMSvICMSSubstituto", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvICMSSubstituto))
                xml.append("<vICMSSubstituto>").append(strICMSvICMSSubstituto).append("</vICMSSubstituto>");

            xml.append("<vICMSSTRet>").append(strICMSvICMSSTRet).append("</vICMSSTRet>");
        }

        if(Integer.parseInt(versao) >= 400) {
            String strICMSvBCFCPSTRet = procurarTagPersistencia("ICMSvBCFCPSTRet", astrDetalhesImpostos);
            String strICMSpFCPSTRet = procurarTagPersistencia("ICMSpFCPSTRet",astrDetalhesImpostos);
            String strICMSvFCPSTRet = procurarTagPersistencia("ICMSvFCPSTRet",astrDetalhesImpostos);

            // All three FCPSTRet values must be present, or none is written.
            if(!fnTaVazio(strICMSvBCFCPSTRet) && !fnTaVazio(strICMSpFCPSTRet) && !fnTaVazio(strICMSvFCPSTRet))
            {
                xml.append("<vBCFCPSTRet>").append(strICMSvBCFCPSTRet).append("</vBCFCPSTRet><pFCPSTRet>").append(strICMSpFCPSTRet)
                        .append("</pFCPSTRet><vFCPSTRet>").append(strICMSvFCPSTRet).append("</vFCPSTRet>");
            }

            String strICMSpRedBCEfet = procurarTagPersistencia("ICMSpRedBCEfet", astrDetalhesImpostos);
            String strICMSvBCEfet = procurarTagPersistencia("ICMSvBCEfet", astrDetalhesImpostos);
            String strICMSpICMSEfet = procurarTagPersistencia("ICMSpICMSEfet", astrDetalhesImpostos);
            String strICMSvICMSEfet = procurarTagPersistencia("ICMSvICMSEfet", astrDetalhesImpostos);

            // The four effective-value fields are all or nothing. They come last, after the
            // FCPSTRet set.
            if(!fnTaVazio(strICMSpRedBCEfet) && !fnTaVazio(strICMSvBCEfet) && !fnTaVazio(strICMSpICMSEfet) &&
                    !fnTaVazio(strICMSvICMSEfet))
            {
                xml.append("<pRedBCEfet>").append(strICMSpRedBCEfet).append("</pRedBCEfet><vBCEfet>").append(strICMSvBCEfet)
                        .append("</vBCEfet><pICMSEfet>").append(strICMSpICMSEfet).append("</pICMSEfet><vICMSEfet>").append(strICMSvICMSEfet)
                        .append("</vICMSEfet>");
            }
        }

        xml.append("</ICMS60>");

        return xml.toString();
    }

    /* Grupo ICMS61 - ICMS monofasico retido anteriormente */
    public String fnGerarICMS61(String[] astrDetalhesImpostos, Context context)
    {
        // Both branches below write the same orig, CST, adRemICMSRet and vICMSMonoRet. The only
        // difference is qBCMonoRet, inserted after CST when its value has a length above zero. The
        // test is length() rather than fnTaVazio, so a value made of spaces counts as present.
        StringBuffer xml = new StringBuffer();

        String icmsOrig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String icmsCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String icmsAdRemICMSRet = procurarTagPersistencia("ICMSadRemICMSRet", astrDetalhesImpostos);
        String icmsVICMSMonoRet = procurarTagPersistencia("ICMSvICMSMonoRet", astrDetalhesImpostos);
        String icmsQbcMonoRet = procurarTagPersistencia("ICMSqBCMonoRet", astrDetalhesImpostos);

        if(icmsQbcMonoRet.length() > 0)
        {
            xml.append("<ICMS61><orig>").append(icmsOrig).append("</orig><CST>").append(icmsCST).append("</CST>")
                    .append("<qBCMonoRet>").append(icmsQbcMonoRet).append("</qBCMonoRet>")
                    .append("<adRemICMSRet>").append(icmsAdRemICMSRet).append("</adRemICMSRet>")
                    .append("<vICMSMonoRet>").append(icmsVICMSMonoRet).append("</vICMSMonoRet>");
        }else
        {
            xml.append("<ICMS61><orig>").append(icmsOrig).append("</orig><CST>").append(icmsCST).append("</CST>")
                    .append("<adRemICMSRet>").append(icmsAdRemICMSRet).append("</adRemICMSRet>")
                    .append("<vICMSMonoRet>").append(icmsVICMSMonoRet).append("</vICMSMonoRet>");
        }

        xml.append("</ICMS61>");

        return xml.toString();
    }


    /**
     * Builds ICMS70. It is the ICMS10 layout with pRedBC always written between modBC and vBC,
     * followed by the same per-field FCP and FCPST rules and the optional relief pair at the end.
     */
    public String fnGerarICMS70(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS70><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSpRedBC = procurarTagPersistencia("ICMSpRedBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><modBC>")
                .append(strICMSModBC).append("</modBC><pRedBC>")
                .append(strICMSpRedBC).append("</pRedBC><vBC>")
                .append(strICMSvBC).append("</vBC><pICMS>");
        xml.append(strICMSpICMS);


        // The ST values are read before the pICMS element is closed. That does not affect the
        // output, because the order comes only from the appends.
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        xml.append("</pICMS><vICMS>").append(strICMSvICMS).append("</vICMS>");

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCP = procurarTagPersistencia("ICMSvBCFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCP))
                xml.append("<vBCFCP>").append(strICMSvBCFCP).append("</vBCFCP>");

            String strICMSpFCP = procurarTagPersistencia("ICMSpFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSpFCP))
                xml.append("<pFCP>").append(strICMSpFCP).append("</pFCP>");

            String strICMSvFCP = procurarTagPersistencia("ICMSvFCP", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvFCP))
                xml.append("<vFCP>").append(strICMSvFCP).append("</vFCP>");
        }

        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSpMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
        String strICMSpRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);



        // As in ICMS10, the ST core is unconditional and only pMVAST and pRedBCST are optional.
        xml.append("<modBCST>").append(strICMSModBCST).append("</modBCST>");

        if(!fnTaVazio(strICMSpMVAST))
            xml.append("<pMVAST>").append(strICMSpMVAST).append("</pMVAST>");

        if(!fnTaVazio(strICMSpRedBCST))
            xml.append("<pRedBCST>").append(strICMSpRedBCST).append("</pRedBCST>");

        xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>").append(strICMSpICMSST)
                .append("</pICMSST><vICMSST>").append(strICMSvICMSST).append("</vICMSST>");

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCPST))
                xml.append("<vBCFCPST>").append(strICMSvBCFCPST).append("</vBCFCPST>");

            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSpFCPST))
                xml.append("<pFCPST>").append(strICMSpFCPST).append("</pFCPST>");

            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvFCPST))
                xml.append("<vFCPST>").append(strICMSvFCPST).append("</vFCPST>");
        }

        String vICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", astrDetalhesImpostos);
        String motDesICMS = procurarTagPersistencia("ICMSmotDesICMS", astrDetalhesImpostos);

        // The relief pair is written only when both values are non-empty, after any FCPST values.
        if(!fnTaVazio(vICMSDeson) && !fnTaVazio(motDesICMS))
            xml.append("<vICMSDeson>").append(vICMSDeson).append("</vICMSDeson>")
                    .append("<motDesICMS>").append(motDesICMS).append("</motDesICMS>");

        xml.append("</ICMS70>");

        return xml.toString();
    }

    /**
     * Builds ICMS90, where every part after CST is optional and goes by sets: own operation, FCP,
     * ST, FCPST, relief. Each set is written completely or not at all. Within the sets, pRedBC,
     * pMVAST and pRedBCST are single optional fields.
     */
    public String fnGerarICMS90(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMS90><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>").append(strICMSCST).append("</CST>");

        String pTagICMS = "";

        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);


        // The own-operation set is all or nothing on modBC, vBC, pICMS and vICMS. pRedBC is
        // optional and goes between vBC and pICMS when present. Example: all four filled and
        // pRedBC empty give modBC, vBC, pICMS, vICMS. If any of the four is missing, pTagICMS
        // stays "" and nothing is appended.
        if ((!fnTaVazio(strICMSModBC) && !fnTaVazio(strICMSvBC) && !fnTaVazio(strICMSpICMS) && !fnTaVazio(strICMSvICMS)))
        {
            pTagICMS = "<modBC>";
            pTagICMS += strICMSModBC + "</modBC><vBC>" + strICMSvBC + "</vBC>";

            String strICMSpRedBC = procurarTagPersistencia("ICMSpRedBC", astrDetalhesImpostos);
            if(!fnTaVazio(strICMSpRedBC))
                pTagICMS += "<pRedBC>" + strICMSpRedBC + "</pRedBC>";

            pTagICMS += "<pICMS>" + strICMSpICMS + "</pICMS><vICMS>" + strICMSvICMS + "</vICMS>";
        }
        xml.append(pTagICMS);

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCP = procurarTagPersistencia("ICMSvBCFCP", astrDetalhesImpostos);
            String strICMSpFCP = procurarTagPersistencia("ICMSpFCP", astrDetalhesImpostos);
            String strICMSvFCP = procurarTagPersistencia("ICMSvFCP", astrDetalhesImpostos);

            // Unlike ICMS10 and ICMS70, the FCP values here need all three to be present.
            if (!fnTaVazio(strICMSvBCFCP) && !fnTaVazio(strICMSpFCP) && !fnTaVazio(strICMSvFCP))
                xml.append("<vBCFCP>").append(strICMSvBCFCP).append("</vBCFCP><pFCP>").append(strICMSpFCP)
                        .append("</pFCP><vFCP>").append(strICMSvFCP).append("</vFCP>");
        }

        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        // The ST set requires modBCST, vBCST, pICMSST and vICMSST. pMVAST and pRedBCST are read
        // only once that holds.
        if(!fnTaVazio(strICMSModBCST) && !fnTaVazio(strICMSvBCST) && !fnTaVazio(strICMSpICMSST) && !fnTaVazio(strICMSvICMSST))
        {
            xml.append("<modBCST>").append(strICMSModBCST).append("</modBCST>");

            String pMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
            String pRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);

            if(!fnTaVazio(pMVAST))
                xml.append("<pMVAST>").append(pMVAST).append("</pMVAST>");

            if(!fnTaVazio(pRedBCST))
                xml.append("<pRedBCST>").append(pRedBCST).append("</pRedBCST>");

            xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>").append(strICMSpICMSST)
                    .append("</pICMSST><vICMSST>").append(strICMSvICMSST).append("</vICMSST>");
        }

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);

            // FCPST likewise needs all three values, or none is written.
            if (!fnTaVazio(strICMSvBCFCPST) && !fnTaVazio(strICMSpFCPST) && !fnTaVazio(strICMSvFCPST))
                xml.append("<vBCFCPST>").append(strICMSvBCFCPST).append("</vBCFCPST><pFCPST>").append(strICMSpFCPST)
                        .append("</pFCPST><vFCPST>").append(strICMSvFCPST).append("</vFCPST>");
        }

        String strICMSvICMSDeson = procurarTagPersistencia("ICMSvICMSDeson", astrDetalhesImpostos);
        String strICMSmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", astrDetalhesImpostos);

        if(!fnTaVazio(strICMSvICMSDeson) && !fnTaVazio(strICMSmotDesICMS))
            xml.append("<vICMSDeson>").append(strICMSvICMSDeson).append("</vICMSDeson>")
                    .append("<motDesICMS>").append(strICMSmotDesICMS).append("</motDesICMS>");

        xml.append("</ICMS90>");

        return xml.toString();
    }

    /**
     * Builds ICMSPart. Every element is written unconditionally except pRedBC, pMVAST and
     * pRedBCST. The group ends with pBCOp and UFST, which no other ICMS builder here writes.
     */
    public String fnGerarICMSPart(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSPart><orig>");

        String pszorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String pszCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String pszModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String pszvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String pszpRedBC = procurarTagPersistencia("ICMSpRedBC", astrDetalhesImpostos);
        String pszpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String pszvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);

        String pszModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String pszMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
        String pszRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);
        String pszvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String pszpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String pszvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);
        String pszpBCOp = procurarTagPersistencia("ICMSpBCOp", astrDetalhesImpostos);
        String pszUFST = procurarTagPersistencia("ICMSUFST", astrDetalhesImpostos);

        xml.append(pszorig).append("</orig><CST>").append(pszCST).append("</CST><modBC>")
                .append(pszModBC).append("</modBC><vBC>").append(pszvBC).append("</vBC>");

        if(!fnTaVazio(pszpRedBC))
            xml.append("<pRedBC>").append(pszpRedBC).append("</pRedBC>");

        xml.append("<pICMS>").append(pszpICMS).append("</pICMS><vICMS>")
                .append(pszvICMS).append("</vICMS><modBCST>")
                .append(pszModBCST).append("</modBCST>");

        if(!fnTaVazio(pszMVAST))
            xml.append("<pMVAST>").append(pszMVAST).append("</pMVAST>");

        if(!fnTaVazio(pszRedBCST))
            xml.append("<pRedBCST>").append(pszRedBCST).append("</pRedBCST>");

        // vBCST, pICMSST, vICMSST, pBCOp and UFST are written even when empty.
        xml.append("<vBCST>").append(pszvBCST).append("</vBCST><pICMSST>").append(pszpICMSST)
                .append("</pICMSST><vICMSST>").append(pszvICMSST).append("</vICMSST><pBCOp>")
                .append(pszpBCOp).append("</pBCOp><UFST>").append(pszUFST).append("</UFST></ICMSPart>");

        return xml.toString();

    }

    /**
     * Builds ICMSSN101 with orig, CSOSN, pCredSN and vCredICMSSN, all unconditional.
     */
    public String fnGerarICMSSN101(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSSN101><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCSOSN = procurarTagPersistencia("ICMSCSOSN", astrDetalhesImpostos);
        String strICMSpCredSN = procurarTagPersistencia("ICMSpCredSN", astrDetalhesImpostos);
        String strICMSvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CSOSN>").append(strICMSCSOSN)
                .append("</CSOSN><pCredSN>").append(strICMSpCredSN).append("</pCredSN><vCredICMSSN>").append(strICMSvCredICMSSN)
                .append("</vCredICMSSN></ICMSSN101>");

        return xml.toString();
    }

    /**
     * Builds ICMSSN201: orig, CSOSN and the ST core with optional pMVAST and pRedBCST. The FCPST
     * values and the credit pair are added only from version 400.
     */
    public String fnGerarICMSSN201(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSSN201><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCSOSN = procurarTagPersistencia("ICMSCSOSN", astrDetalhesImpostos);

        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSpMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
        String strICMSpRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        String strICMSpCredSN = procurarTagPersistencia("ICMSpCredSN", astrDetalhesImpostos);
        String strICMSvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CSOSN>").append(strICMSCSOSN).append("</CSOSN><modBCST>")
                .append(strICMSModBCST).append("</modBCST>");

        if(!fnTaVazio(strICMSpMVAST))
            xml.append("<pMVAST>").append(strICMSpMVAST).append("</pMVAST>");

        if(!fnTaVazio(strICMSpRedBCST))
            xml.append("<pRedBCST>").append(strICMSpRedBCST).append("</pRedBCST>");

        xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>")
                .append(strICMSpICMSST).append("</pICMSST><vICMSST>").append(strICMSvICMSST).append("</vICMSST>");

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCPST))
                xml.append("<vBCFCPST>").append(strICMSvBCFCPST).append("</vBCFCPST>");

            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSpFCPST))
                xml.append("<pFCPST>").append(strICMSpFCPST).append("</pFCPST>");

            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvFCPST))
                xml.append("<vFCPST>").append(strICMSvFCPST).append("</vFCPST>");

            // pCredSN and vCredICMSSN are written only inside the version-400 block, and without
            // an emptiness check. Below 400 the credit values in the array are not output at all.
            xml.append("<pCredSN>").append(strICMSpCredSN).append("</pCredSN><vCredICMSSN>")
                    .append(strICMSvCredICMSSN).append("</vCredICMSSN>");
        }

        xml.append("</ICMSSN201>");

        return xml.toString();
    }

    /**
     * Builds ICMSSN202. It is the same as ICMSSN201 without the credit pair: the ST core, optional
     * pMVAST and pRedBCST, then from 400 each FCPST value on its own.
     */
    public String fnGerarICMSSN202(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSSN202><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCSOSN = procurarTagPersistencia("ICMSCSOSN", astrDetalhesImpostos);

        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSpMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
        String strICMSpRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CSOSN>").append(strICMSCSOSN).append("</CSOSN><modBCST>")
                .append(strICMSModBCST).append("</modBCST>");

        if(!fnTaVazio(strICMSpMVAST))
            xml.append("<pMVAST>").append(strICMSpMVAST).append("</pMVAST>");

        if(!fnTaVazio(strICMSpRedBCST))
            xml.append("<pRedBCST>").append(strICMSpRedBCST).append("</pRedBCST>");

        xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>")
                .append(strICMSpICMSST).append("</pICMSST><vICMSST>").append(strICMSvICMSST).append("</vICMSST>");

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvBCFCPST))
                xml.append("<vBCFCPST>").append(strICMSvBCFCPST).append("</vBCFCPST>");

            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSpFCPST))
                xml.append("<pFCPST>").append(strICMSpFCPST).append("</pFCPST>");

            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvFCPST))
                xml.append("<vFCPST>").append(strICMSvFCPST).append("</vFCPST>");
        }

        xml.append("</ICMSSN202>");

        return xml.toString();
    }

    /**
     * Builds ICMSSN500 with the same optional blocks as ICMS60: retained ST, retained FCPST and
     * effective values. It uses CSOSN instead of CST.
     */
    public String fnGerarICMSSN500(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSSN500><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCSOSN = procurarTagPersistencia("ICMSCSOSN", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CSOSN>").append(strICMSCSOSN).append("</CSOSN>");

        String strICMSvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet", astrDetalhesImpostos);
        String strICMSvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet", astrDetalhesImpostos);

        // Both vBCSTRet and vICMSSTRet are required. pST is written unchecked from 400, and
        // vICMSSubstituto is optional.
        if(!fnTaVazio(strICMSvBCSTRet) && !fnTaVazio(strICMSvICMSSTRet))
        {
            xml.append("<vBCSTRet>").append(strICMSvBCSTRet).append("</vBCSTRet>");

            if(Integer.parseInt(versao) >= 400)
                xml.append("<pST>").append(procurarTagPersistencia("ICMSpST", astrDetalhesImpostos)).append("</pST>");

            String strICMSvICMSSubstituto = procurarTagPersistencia("ICMSvICMSSubstituto", astrDetalhesImpostos);
            if (!fnTaVazio(strICMSvICMSSubstituto))
                xml.append("<vICMSSubstituto>").append(strICMSvICMSSubstituto).append("</vICMSSubstituto>");

            xml.append("<vICMSSTRet>").append(strICMSvICMSSTRet).append("</vICMSSTRet>");
        }

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCPSTRet = procurarTagPersistencia("ICMSvBCFCPSTRet", astrDetalhesImpostos);
            String strICMSpFCPSTRet = procurarTagPersistencia("ICMSpFCPSTRet", astrDetalhesImpostos);
            String strICMSvFCPSTRet = procurarTagPersistencia("ICMSvFCPSTRet", astrDetalhesImpostos);

            if (!fnTaVazio(strICMSvBCFCPSTRet) && !fnTaVazio(strICMSpFCPSTRet) && !fnTaVazio(strICMSvFCPSTRet))
                xml.append("<vBCFCPSTRet>").append(strICMSvBCFCPSTRet).append("</vBCFCPSTRet><pFCPSTRet>").append(strICMSpFCPSTRet)
                        .append("</pFCPSTRet><vFCPSTRet>").append(strICMSvFCPSTRet).append("</vFCPSTRet>");

            String pRedBCEfet = procurarTagPersistencia("ICMSpRedBCEfet", astrDetalhesImpostos);
            String vBCEfet = procurarTagPersistencia("ICMSvBCEfet", astrDetalhesImpostos);
            String pICMSEfet = procurarTagPersistencia("ICMSpICMSEfet", astrDetalhesImpostos);
            String vICMSEfet = procurarTagPersistencia("ICMSvICMSEfet", astrDetalhesImpostos);

            // The four effective-value fields must all be non-empty to be written.
            if (!fnTaVazio(pRedBCEfet) && !fnTaVazio(vBCEfet) && !fnTaVazio(pICMSEfet) && !fnTaVazio(vICMSEfet))
                xml.append("<pRedBCEfet>").append(pRedBCEfet).append("</pRedBCEfet><vBCEfet>").append(vBCEfet).append("</vBCEfet>")
                        .append("<pICMSEfet>").append(pICMSEfet).append("</pICMSEfet><vICMSEfet>").append(vICMSEfet).append("</vICMSEfet>");

        }

        xml.append("</ICMSSN500>");

        return xml.toString();
    }

    /**
     * Builds ICMSSN900 from optional all-or-nothing sets: own operation, ST, FCPST (from 400) and
     * the credit pair. Unlike ICMSSN201, the credit pair here does not depend on the version.
     */
    public String fnGerarICMSSN900(String[] astrDetalhesImpostos, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSSN900><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCSOSN = procurarTagPersistencia("ICMSCSOSN", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CSOSN>").append(strICMSCSOSN).append("</CSOSN>");

        String strICMSModBC = procurarTagPersistencia("ICMSModBC", astrDetalhesImpostos);
        String strICMSvBC = procurarTagPersistencia("ICMSvBC", astrDetalhesImpostos);
        String strICMSpICMS = procurarTagPersistencia("ICMSpICMS", astrDetalhesImpostos);
        String strICMSvICMS = procurarTagPersistencia("ICMSvICMS", astrDetalhesImpostos);

        // Own-operation set: modBC, vBC, pICMS and vICMS are all required. pRedBC is optional
        // between vBC and pICMS, as in ICMS90.
        if(!fnTaVazio(strICMSModBC) && !fnTaVazio(strICMSvBC) && !fnTaVazio(strICMSpICMS) && !fnTaVazio(strICMSvICMS))
        {
            xml.append("<modBC>").append(strICMSModBC).append("</modBC>")
                    .append("<vBC>").append(strICMSvBC).append("</vBC>");

            String strICMSpRedBC = procurarTagPersistencia("ICMSpRedBC", astrDetalhesImpostos);

            if(!fnTaVazio(strICMSpRedBC))
                xml.append("<pRedBC>").append(strICMSpRedBC).append("</pRedBC>");

            xml.append("<pICMS>").append(strICMSpICMS).append("</pICMS>")
                    .append("<vICMS>").append(strICMSvICMS).append("</vICMS>");
        }

        String strICMSModBCST = procurarTagPersistencia("ICMSModBCST", astrDetalhesImpostos);
        String strICMSvBCST = procurarTagPersistencia("ICMSvBCST", astrDetalhesImpostos);
        String strICMSpICMSST = procurarTagPersistencia("ICMSpICMSST", astrDetalhesImpostos);
        String strICMSvICMSST = procurarTagPersistencia("ICMSvICMSST", astrDetalhesImpostos);

        // The ST set requires four values. pMVAST and pRedBCST inside it are optional.
        if(!fnTaVazio(strICMSModBCST) && !fnTaVazio(strICMSvBCST) && !fnTaVazio(strICMSpICMSST) && !fnTaVazio(strICMSvICMSST))
        {
            xml.append("<modBCST>").append(strICMSModBCST).append("</modBCST>");

            String strICMSpMVAST = procurarTagPersistencia("ICMSpMVAST", astrDetalhesImpostos);
            String strICMSpRedBCST = procurarTagPersistencia("ICMSpRedBCST", astrDetalhesImpostos);

            if(!fnTaVazio(strICMSpMVAST))
                xml.append("<pMVAST>").append(strICMSpMVAST).append("</pMVAST>");

            if(!fnTaVazio(strICMSpRedBCST))
                xml.append("<pRedBCST>").append(strICMSpRedBCST).append("</pRedBCST>");

            xml.append("<vBCST>").append(strICMSvBCST).append("</vBCST><pICMSST>")
                    .append(strICMSpICMSST).append("</pICMSST><vICMSST>").append(strICMSvICMSST).append("</vICMSST>");
        }

        if(Integer.parseInt(versao) >= 400) {

            String strICMSvBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", astrDetalhesImpostos);
            String strICMSpFCPST = procurarTagPersistencia("ICMSpFCPST", astrDetalhesImpostos);
            String strICMSvFCPST = procurarTagPersistencia("ICMSvFCPST", astrDetalhesImpostos);

            if (!fnTaVazio(strICMSvBCFCPST) && !fnTaVazio(strICMSpFCPST) && !fnTaVazio(strICMSvFCPST))
                xml.append("<vBCFCPST>").append(strICMSvBCFCPST).append("</vBCFCPST><pFCPST>")
                        .append(strICMSpFCPST).append("</pFCPST><vFCPST>").append(strICMSvFCPST).append("</vFCPST>");

        }

        String strICMSpCredSN = procurarTagPersistencia("ICMSpCredSN", astrDetalhesImpostos);
        String strICMSvCredICMSSN = procurarTagPersistencia("ICMSvCredICMSSN", astrDetalhesImpostos);

        // The credit pair is written only when both values are non-empty, as the last part of the
        // group.
        if(!fnTaVazio(strICMSpCredSN) && !fnTaVazio(strICMSvCredICMSSN))
        {
            xml.append("<pCredSN>").append(strICMSpCredSN).append("</pCredSN>")
                    .append("<vCredICMSSN>").append(strICMSvCredICMSSN).append("</vCredICMSSN>");
        }

        xml.append("</ICMSSN900>");

        return xml.toString();
    }

    /**
     * Builds ICMSST with six values written unconditionally in fixed order, with no optional part.
     */
    public String fnGerarICMSST(String[] astrDetalhesImpostos)
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSST><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCST = procurarTagPersistencia("ICMSCST", astrDetalhesImpostos);
        String strICMSvBCSTRet = procurarTagPersistencia("ICMSvBCSTRet", astrDetalhesImpostos);
        String strICMSvICMSSTRet = procurarTagPersistencia("ICMSvICMSSTRet", astrDetalhesImpostos);
        String strICMSvBCSTDest = procurarTagPersistencia("ICMSvBCSTDest", astrDetalhesImpostos);
        String strICMSvICMSSTDest = procurarTagPersistencia("ICMSvICMSSTDest", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CST>")
                .append(strICMSCST).append("</CST><vBCSTRet>")
                .append(strICMSvBCSTRet).append("</vBCSTRet><vICMSSTRet>")
                .append(strICMSvICMSSTRet).append("</vICMSSTRet><vBCSTDest>")
                .append(strICMSvBCSTDest).append("</vBCSTDest><vICMSSTDest>")
                .append(strICMSvICMSSTDest).append("</vICMSSTDest></ICMSST>");

        return xml.toString();
    }

    /**
     * Builds ide entirely from configuration under IDE and CONFIGURACAO. Before 400 it adds
     * indPag. It writes dhEmi and cDV as empty elements and always sets procEmi to "0".
     * indIntermed is optional.
     */
    public String fnGerarIde(Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xmlIde = new StringBuffer();

        xmlIde.append("<ide><cUF>");

        String pideCUF = pesquisarValor("IDE\\cUF",1, context);
        String cCod = pesquisarValor("IDE\\cNF",1, context);
        String strNatOP = pesquisarValor("IDE\\natOP",1, context);
        String indPag = pesquisarValor("IDE\\indPag",1, context);
        String pmod = pesquisarValor("IDE\\Mod",1, context);
        String pserie = pesquisarValor("IDE\\Serie",1, context);
        String pnNF = pesquisarValor("IDE\\nNF",1, context);
        String tpNF = pesquisarValor("IDE\\tpNF",1, context);
        String pidDest = pesquisarValor("IDE\\idDest",1, context);
        String cMunFG = pesquisarValor("IDE\\cMunFG",1, context);
        String cTpImp = pesquisarValor("IDE\\tpImp",1, context);
        String ctpEmis = pesquisarValor("IDE\\tpEmis",1, context);
        String finNfe = pesquisarValor("IDE\\finNfe",1, context);
        String indFinal = pesquisarValor("IDE\\indFinal",1, context);
        String indPres = pesquisarValor("IDE\\indPres",1, context);
        String verProc = pesquisarValor("IDE\\verProc",1, context);
        String indIntermed = pesquisarValor("IDE\\indIntermed",1, context);
        String cTpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente",1, context);

        // Verifica se eh do tipo (2) homologacao ou (3) manutencao
        if(cTpAmb.equals("2") || cTpAmb.equals("3"))
            cTpAmb = "2";

        // Any TipoAmbiente other than "2" or "3" is written unchanged as tpAmb, so "1" stays "1".
        xmlIde.append(pideCUF).append("</cUF><cNF>")
                .append(cCod).append("</cNF><natOp>");
        xmlIde.append(strNatOP);
        xmlIde.append("</natOp>");

        // indPag belongs only to versions below 400. From 400 payment details come only from
        // fnGerarPag.
        if(Integer.parseInt(versao) < 400)
            xmlIde.append("<indPag>").append(indPag).append("</indPag>");

        // dhEmi is written as an empty element. mod, serie and nNF are taken from configuration,
        // not from any array.
        xmlIde.append("<mod>")
                .append(pmod).append("</mod><serie>")
                .append(pserie).append("</serie><nNF>")
                .append(pnNF).append("</nNF><dhEmi></dhEmi><tpNF>");

        xmlIde.append(tpNF);

        // cDV is also written empty. Neither it nor dhEmi is filled anywhere in this class.
        xmlIde.append("</tpNF><idDest>")
                .append(pidDest).append("</idDest><cMunFG>")
                .append(cMunFG).append("</cMunFG><tpImp>")
                .append(cTpImp).append("</tpImp><tpEmis>")
                .append(ctpEmis).append("</tpEmis><cDV></cDV><tpAmb>")
                .append(cTpAmb).append("</tpAmb><finNFe>")
                .append(finNfe).append("</finNFe><indFinal>")
                .append(indFinal).append("</indFinal><indPres>")
                .append(indPres);

        xmlIde.append("</indPres>");

        // procEmi is the constant "0". verProc is copied from the IDE\verProc setting.
        String strProcEmi = "0";
        String strVerProc = verProc;

        // This uses a direct null and isEmpty test instead of fnTaVazio. When set, indIntermed
        // goes between indPres and procEmi.
        if(indIntermed != null && !indIntermed.isEmpty())
            xmlIde.append("<indIntermed>").append(indIntermed).append("</indIntermed>");

        xmlIde.append("<procEmi>").append(strProcEmi).append("</procEmi><verProc>").append(strVerProc).append("</verProc></ide>");

        return xmlIde.toString();
    }

    /**
     * Builds infIntermed only when the configured IDE\indIntermed equals "1". Any other value,
     * including empty, yields "". It reads the same setting that fnGerarIde writes as indIntermed.
     */
    public String fnGerarInfIntermed(Context context)
    {
        StringBuffer xml = new StringBuffer();

        String infIntermed = pesquisarValor("IDE\\indIntermed",1, context);

        if(infIntermed.equals("1"))
        {
            String infCNPJ = pesquisarValor("infIntermed\\CNPJ",1, context);
            String idCadIntTran = pesquisarValor("infIntermed\\idCadIntTran",1, context);
            // The CNPJ and idCadIntTran settings are written as stored, without an emptiness
            // check.
            xml.append("<infIntermed><CNPJ>").append(infCNPJ).append("</CNPJ>")
                    .append("<idCadIntTran>").append(idCadIntTran).append("</idCadIntTran></infIntermed>");

        }

        return xml.toString();
    }

    /**
     * Builds infRespTec when CNPJ, xContato, email and fone are all configured, and returns ""
     * otherwise. idCSRT and hashCSRT are added only when both idCSRT and CSRT are configured.
     */
    public String fnGerarInfRespTec(Context context)
    {
        StringBuffer xml = new StringBuffer();
        String cnpj = pesquisarValor("infRespTec\\CNPJ",1, context);
        String xContato = pesquisarValor("infRespTec\\xContato",1, context);
        String email = pesquisarValor("infRespTec\\email",1, context);
        String fone = pesquisarValor("infRespTec\\Fone",1, context);
        String idCSRT = pesquisarValor("infRespTec\\idCSRT",1, context);
        String CSRT = pesquisarValor("infRespTec\\CSRT",1, context);

        if(!fnTaVazio(cnpj) && !fnTaVazio(xContato) && !fnTaVazio(email) && !fnTaVazio(fone))
        {
            xml.append("<infRespTec><CNPJ>").append(cnpj).append("</CNPJ>")
                    .append("<xContato>").append(xContato).append("</xContato>")
                    .append("<email>").append(email).append("</email>")
                    .append("<fone>").append(fone).append("</fone>");

            if(!fnTaVazio(idCSRT) && !fnTaVazio(CSRT))
            {
                // O hash do CSRT e calculado sobre o CSRT concatenado com a chave de acesso
                String strCSRT = CSRT + pesquisarValor("NFCE\\ChaveAcesso",1, context);

                String strHashCSTR = null;

                try {

                    MessageDigest md = null;

                    md = java.security.MessageDigest.getInstance("SHA-1");

                    byte[] sha1hash;
                    // getBytes() with no argument uses the platform default charset, which on
                    // Android is UTF-8. The access key is read from configuration at call time, so
                    // it must already be stored under NFCE\ChaveAcesso when this runs, or the hash
                    // covers the wrong text.
                    md.update(strCSRT.getBytes());
                    sha1hash = md.digest();
                    // SHA-1 gives a 20-byte digest, which is written as Base64 text through
                    // Base64.encodeToString (no line breaks).
                    strHashCSTR = Base64.encodeToString(sha1hash, Base64.NO_WRAP);

                } catch(NoSuchAlgorithmException e) {
                    // A missing SHA-1 provider is reported as a TelleviaException with code -1.
                    // infRespTec is then not returned at all.
                    throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar hash do CSRT");
                }

                // idCSRT comes before hashCSRT, and both go after fone.
                xml.append("<idCSRT>").append(idCSRT).append("</idCSRT>")
                        .append("<hashCSRT>").append(strHashCSTR).append("</hashCSRT>");

            }
            xml.append("</infRespTec>");
        }



        return xml.toString();
    }

    /**
     * Builds the payment content. Below 400 it returns bare tPag and vPag elements with an
     * optional card group. From 400 it returns one detPag with an optional vTroco after it. The
     * array length decides between a plain payment and a card payment.
     */
    public String fnGerarPag(String[] astrDados, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();
        String pszTroco;

        // Three or four entries select a plain payment described by pszFormaPgto, pszDescricao and
        // pszValor. Any other length is treated as a card payment with its own keys.
        if((astrDados.length == 3) || (astrDados.length == 4))
        {
            String tpTagPag = procurarTagPersistencia("pszFormaPgto", astrDados);
            String xPag = procurarTagPersistencia("pszDescricao", astrDados);
            String vPag = procurarTagPersistencia("pszValor", astrDados);

            // Below 400 the plain payment is bare tPag and vPag, with no detPag and no vTroco.
            if(Integer.parseInt(versao) < 400)
                xml.append("<tPag>").append(tpTagPag).append("</tPag><vPag>")
                        .append(vPag).append("</vPag>");
            else
            {
                xml.append("<detPag><tPag>").append(tpTagPag).append("</tPag>");

                // For tPag "99" the description is split on ";" and only the second piece becomes
                // xPag, escaped. Example: "Outros;Vale presente" gives "Vale presente", "a;b;c"
                // gives "b", and a text without ";" produces no xPag.
                if(tpTagPag.equals("99"))
                {
                    String[] vetor = xPag.split(";");
                    if(vetor.length > 1)
                        xml.append("<xPag>").append(fnEscaparXml(vetor[1])).append("</xPag>");
                }

                xml.append("<vPag>").append(vPag).append("</vPag></detPag>");

                // vTroco is appended after </detPag>, outside it, and only when non-empty.
                pszTroco = procurarTagPersistencia("pszTroco", astrDados);
                if(!fnTaVazio(pszTroco))
                    xml.append("<vTroco>").append(pszTroco).append("</vTroco>");
            }

        }
        else
        {
            // Only the authorisation code is escaped. The other card values are written as stored.
            String ptPag_Card = procurarTagPersistencia("pszTipoCartao", astrDados);
            String pvPag_Card = procurarTagPersistencia("pszValorPgto", astrDados);
            String ptInt = procurarTagPersistencia("pszTipoIntegracao", astrDados);
            String pCNPJ_Card = procurarTagPersistencia("pszCNPJCred", astrDados);
            String ptBand = procurarTagPersistencia("pszCodBandeira", astrDados);
            String pcAut = fnEscaparXml(procurarTagPersistencia("pszAutorizacao", astrDados));
            String xPag = procurarTagPersistencia("pszDescricao", astrDados);


            if(Integer.parseInt(versao) < 400)
            {
                xml.append("<tPag>").append(ptPag_Card).append("</tPag><vPag>")
                        .append(pvPag_Card).append("</vPag>");

                // Below 400 the card group appears only when at least one of the four card fields
                // is non-empty, and each field inside it is optional.
                if(!fnTaVazio(ptInt) || !fnTaVazio(pCNPJ_Card) || !fnTaVazio(ptBand) || !fnTaVazio(pcAut))
                {
                    xml.append("<card>");
                    if(!fnTaVazio(ptInt))
                        xml.append("<tpIntegra>").append(ptInt).append("</tpIntegra>");

                    if(!fnTaVazio(pCNPJ_Card))
                        xml.append("<CNPJ>").append(pCNPJ_Card).append("</CNPJ>");

                    if(!fnTaVazio(ptBand))
                        xml.append("<tBand>").append(ptBand).append("</tBand>");

                    if(!fnTaVazio(pcAut))
                        xml.append("<cAut>").append(pcAut).append("</cAut>");
                    xml.append("</card>");
                }
            }

            else
            {
                xml.append("<detPag><tPag>").append(ptPag_Card).append("</tPag>");

                // Same second-piece rule for xPag as in the plain-payment branch.
                if(ptPag_Card.equals("99"))
                {
                    String[] vetor = xPag.split(";");
                    if(vetor.length > 1)
                         xml.append("<xPag>").append(fnEscaparXml(vetor[1])).append("</xPag>");
                }

                // From 400 the card group is always written, and tpIntegra inside it is written
                // even when empty. CNPJ, tBand and cAut stay optional.
                xml.append("<vPag>").append(pvPag_Card).append("</vPag><card><tpIntegra>")
                        .append(ptInt).append("</tpIntegra>");

                if(!fnTaVazio(pCNPJ_Card))
                    xml.append("<CNPJ>").append(pCNPJ_Card).append("</CNPJ>");

                if(!fnTaVazio(ptBand))
                    xml.append("<tBand>").append(ptBand).append("</tBand>");

                if(!fnTaVazio(pcAut))
                    xml.append("<cAut>").append(pcAut).append("</cAut>");

                xml.append("</card></detPag>");

                // As in the plain branch, vTroco follows detPag only when non-empty.
                pszTroco = procurarTagPersistencia("pszTroco", astrDados);
                if(!fnTaVazio(pszTroco))
                    xml.append("<vTroco>").append(pszTroco).append("</vTroco>");
            }
        }
        return xml.toString();
    }

    /**
     * Builds prod for one item. Codes and amounts are copied from the product array, and
     * description, unit, code and order texts are escaped. The taxable unit, quantity and price
     * fall back to the commercial ones. Rastro and comb subgroups from their own builders are
     * appended last.
     */
    public String fnGerarProd(String[] astrDetalhesProduto, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        StringBuffer xml = new StringBuffer();

        // Para as tags opcionais de rastro e combustivel
        StringBuffer xmlTagLei = new StringBuffer();

        xml.append("<prod><cProd>");

        String pszcProd = fnEscaparXml(procurarTagPersistencia("pszCodigoItem", astrDetalhesProduto));
        String pszxProd = fnEscaparXml(procurarTagPersistencia("pszDescricaoItem", astrDetalhesProduto));
        String pszNCM = procurarTagPersistencia("pszNCM", astrDetalhesProduto);
        String pszCEST = procurarTagPersistencia("pszCEST", astrDetalhesProduto);
        String pszCFOP = procurarTagPersistencia("pszCFOP", astrDetalhesProduto);
        String pszuCom = fnEscaparXml(procurarTagPersistencia("pszUnidadeMedida", astrDetalhesProduto));
        String pszqCom = procurarTagPersistencia("pszQuantidade", astrDetalhesProduto);
        String pszvUnCom = procurarTagPersistencia("pszPrecoUnitario", astrDetalhesProduto);
        String pszvProd = procurarTagPersistencia("pszvProd", astrDetalhesProduto);
        String pszvDesc = procurarTagPersistencia("pszvDesc", astrDetalhesProduto);
        String pszvOutro = procurarTagPersistencia("pszvOutr", astrDetalhesProduto);
        String pszindTot = pesquisarValor("PROD\\indTot",1, context);

        String strImpostoCombustivel = procurarTagPersistencia("pszImpostoCombustivel", astrDetalhesProduto);
        String pszConfRastro = procurarTagPersistencia("ConfRastro", astrDetalhesProduto);

        // Sao variaveis que no decorrer do processo podem ser trocadas por uCom, qCom e vUnCom, caso nao haja
        // outro valor enviado
        String pszuTrib = fnEscaparXml(procurarTagPersistencia("pszuTrib", astrDetalhesProduto));
        // Each taxable value falls back to its commercial counterpart when empty. Example:
        // pszuTrib empty and uCom "UN" give uTrib "UN"; pszqTrib "2" keeps "2" whatever qCom is.
        String pszuTrib_ = fnTaVazio(pszuTrib) ? pszuCom : pszuTrib;
        String pszqTrib = procurarTagPersistencia("pszqTrib", astrDetalhesProduto);
        String pszqTrib_ = fnTaVazio(pszqTrib) ? pszqCom : pszqTrib;
        String pszvUnTrib = procurarTagPersistencia("pszvUnTrib", astrDetalhesProduto);
        String pszvUnTrib_ = fnTaVazio(pszvUnTrib) ? pszvUnCom : pszvUnTrib;

        xml.append(pszcProd).append("</cProd>");

        // cEAN is always present. When no code is given it holds a single space instead of being
        // left out.
        String tpcEAN = procurarTagPersistencia("pszcEAN", astrDetalhesProduto);
        if(!fnTaVazio(tpcEAN))
            xml.append("<cEAN>").append(tpcEAN).append("</cEAN>");
        else
            xml.append("<cEAN> </cEAN>");

        // cBarra is optional and goes between cEAN and xProd.
        String pszcBarra= procurarTagPersistencia("pszcBarra", astrDetalhesProduto);
        if(!fnTaVazio(pszcBarra))
            xml.append("<cBarra>").append(pszcBarra).append("</cBarra>");

        xml.append("<xProd>").append(pszxProd).append("</xProd><NCM>").append(pszNCM);
        xml.append("</NCM>");

        if(!fnTaVazio(pszCEST))
            xml.append("<CEST>").append(pszCEST).append("</CEST>");

        // a partir da versao 400
        if(Integer.parseInt(versao) >= 400){

            // indEscala, CNPJFab and cBenef exist only from 400. Each is optional and they keep
            // this order between CEST and CFOP.
            String indEscala = procurarTagPersistencia("pszindEscala", astrDetalhesProduto);
            if(!fnTaVazio(indEscala))
                xml.append("<indEscala>").append(indEscala).append("</indEscala>");

            String pszCNPJFab = procurarTagPersistencia("pszCNPJFab", astrDetalhesProduto);
            if(!fnTaVazio(pszCNPJFab))
                xml.append("<CNPJFab>").append(pszCNPJFab).append("</CNPJFab>");

            String pszcBenef = procurarTagPersistencia("pszcBenef", astrDetalhesProduto);
            if(!fnTaVazio(pszcBenef))
                xml.append("<cBenef>").append(pszcBenef).append("</cBenef>");

        }

        // CFOP, uCom, qCom, vUnCom and vProd are written even when empty.
        xml.append("<CFOP>").append(pszCFOP).append("</CFOP><uCom>").append(pszuCom)
                .append("</uCom><qCom>").append(pszqCom).append("</qCom><vUnCom>").append(pszvUnCom)
                .append("</vUnCom><vProd>").append(pszvProd).append("</vProd>");

        // cEANTrib follows the same single-space rule as cEAN.
        String tpcEANTrib = procurarTagPersistencia("pszcEANTrib", astrDetalhesProduto);
        if(!fnTaVazio(tpcEANTrib))
            xml.append("<cEANTrib>").append(tpcEANTrib).append("</cEANTrib>");
        else
            xml.append("<cEANTrib> </cEANTrib>");

        String pszcBarraTrib = procurarTagPersistencia("pszcBarraTrib", astrDetalhesProduto);
        if(!fnTaVazio(pszcBarraTrib))
            xml.append("<cBarraTrib>").append(pszcBarraTrib).append("</cBarraTrib>");

        // Written with the fallback values chosen above, so these three elements are never left
        // out.
        xml.append("<uTrib>").append(pszuTrib_).append("</uTrib><qTrib>").append(pszqTrib_)
                .append("</qTrib><vUnTrib>").append(pszvUnTrib_).append("</vUnTrib>");

        String vlFrete = procurarTagPersistencia("pszvFrete", astrDetalhesProduto);
        if(!fnTaVazio(vlFrete))
            xml.append("<vFrete>").append(vlFrete).append("</vFrete>");

        // vDesc and vOutro are written even when empty. indTot comes from the PROD\indTot setting
        // and is the same for every item.
        xml.append("<vDesc>").append(pszvDesc).append("</vDesc><vOutro>")
                .append(pszvOutro).append("</vOutro><indTot>").append(pszindTot).append("</indTot>");

        String pszxPed = fnEscaparXml(procurarTagPersistencia("pszxPed", astrDetalhesProduto));
        if(!fnTaVazio(pszxPed))
            xml.append("<xPed>").append(pszxPed).append("</xPed>");

        String psznItemPed = procurarTagPersistencia("psznItemPed", astrDetalhesProduto);
        if(!fnTaVazio(psznItemPed))
            xml.append("<nItemPed>").append(psznItemPed).append("</nItemPed>");

        // rastro goes before comb. fnGerarRastro returns "" below version 400, so its subgroup
        // disappears there even when ConfRastro is set.
        if(!fnTaVazio(pszConfRastro))
            xmlTagLei.append(fnGerarRastro(astrDetalhesProduto, context));


        if(!fnTaVazio(strImpostoCombustivel))
            xmlTagLei.append(fnGerarCombustivel(astrDetalhesProduto, context));

        // The optional subgroups are collected in a separate buffer and added just before </prod>.
        if(xmlTagLei.length() > 0)
            xml.append(xmlTagLei);

        xml.append("</prod>");

        return xml.toString();
    }

    /**
     * Builds rastro from nLote, qLote, dFab, dVal and an optional cAgreg, escaping only nLote.
     * Below version 400 it returns "", even though the buffer was started, because the result is
     * assigned only inside the version branch.
     */
    public String fnGerarRastro(String[] astrDados, Context context)
    {

        StringBuffer xml = new StringBuffer();
        xml.append("<rastro><nLote>");
        String rastro = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        String pnLote = fnEscaparXml(procurarTagPersistencia("nLote", astrDados));
        String pqLote = procurarTagPersistencia("qLote", astrDados);
        String pdFab = procurarTagPersistencia("dFab", astrDados);
        String pdVal = procurarTagPersistencia("dVal", astrDados);
        String pcAgreg = procurarTagPersistencia("cAgreg", astrDados);

        if(Integer.parseInt(versao) >= 400){
            xml.append(pnLote).append("</nLote><qLote>")
                    .append(pqLote).append("</qLote><dFab>").append(pdFab).append("</dFab><dVal>").append(pdVal).append("</dVal>");
            if(!fnTaVazio(pcAgreg))
                xml.append("<cAgreg>").append(pcAgreg).append("</cAgreg>");
            xml.append("</rastro>");

            rastro = xml.toString();
        }

        return rastro;
    }

    /**
     * Builds total with ICMSTot and an optional ISSQNtot. As a side effect, from 400 it stores
     * vFCP and vFCPST for fnGerarEncerramento when their text differs from "0.00". Several numeric
     * fields are parsed with Double.valueOf, so an empty or non-numeric value there throws
     * NumberFormatException.
     */
    public String fnGerarTotal(String[] astrDetalhesTotal, Context context)
    {
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context);

        String vBC = procurarTagPersistencia("ICMSTotvBC", astrDetalhesTotal);
        String vICMS = procurarTagPersistencia("ICMSTotvICMS", astrDetalhesTotal);
        String vICMSDeson = procurarTagPersistencia("ICMSTotvICMSDeson", astrDetalhesTotal);
        String vBCST = procurarTagPersistencia("ICMSTotvBCST", astrDetalhesTotal);
        String vST = procurarTagPersistencia("ICMSTotvST", astrDetalhesTotal);
        String vProd = procurarTagPersistencia("ICMSTotvProd", astrDetalhesTotal);
        String vFrete = procurarTagPersistencia("ICMSTotvFrete", astrDetalhesTotal);
        String vSeg = procurarTagPersistencia("ICMSTotvSeg", astrDetalhesTotal);
        String vDesc = procurarTagPersistencia("ICMSTotvDesc", astrDetalhesTotal);
        String vII = procurarTagPersistencia("ICMSTotvII", astrDetalhesTotal);
        String vIPI = procurarTagPersistencia("ICMSTotvIPI", astrDetalhesTotal);
        String vPIS = procurarTagPersistencia("ICMSTotvPIS", astrDetalhesTotal);
        String vCOFINS = procurarTagPersistencia("ICMSTotvCOFINS", astrDetalhesTotal);
        String vOutro = procurarTagPersistencia("ICMSTotvOutro", astrDetalhesTotal);
        String vNF = procurarTagPersistencia("ICMSTotvNF", astrDetalhesTotal);

        String vTotTrib = procurarTagPersistencia("ICMSTotvTotTrib", astrDetalhesTotal);

        String pszvServ = procurarTagPersistencia("ISSQNTotvServ", astrDetalhesTotal);
        String pszvBC = procurarTagPersistencia("ISSQNTotvBC", astrDetalhesTotal);
        String pszISS = procurarTagPersistencia("ISSQNTotvISS", astrDetalhesTotal);
        String pszISSPIS = procurarTagPersistencia("ISSQNTotvPIS", astrDetalhesTotal);
        String pszISSCOFINS = procurarTagPersistencia("ISSQNTotvCOFINS", astrDetalhesTotal);
        String pszdCompetencia = procurarTagPersistencia("ISSQNTotdCompet", astrDetalhesTotal);

        String pszvDeducao = procurarTagPersistencia("ISSQNTotvDeducao", astrDetalhesTotal);
        String pszvOutro_ = procurarTagPersistencia("ISSQNTotvOutro", astrDetalhesTotal);
        String pszvDescIncond = procurarTagPersistencia("ISSQNTotvDescIncond", astrDetalhesTotal);
        String pszvDescCond = procurarTagPersistencia("ISSQNTotvDescCond", astrDetalhesTotal);
        String pszvISSRet = procurarTagPersistencia("ISSQNTotvISSRet", astrDetalhesTotal);
        String pszcRegTrib = procurarTagPersistencia("ISSQNTotcRegTrib", astrDetalhesTotal);

        StringBuffer xml = new StringBuffer();

        xml.append("<total><ICMSTot><vBC>");

        xml.append(vBC).append("</vBC><vICMS>").append(vICMS).append("</vICMS><vICMSDeson>");
        xml.append(vICMSDeson);
        xml.append("</vICMSDeson>");

        if(Integer.parseInt(versao) >= 400) {

            String vFCP = procurarTagPersistencia("ICMSTotvFCP", astrDetalhesTotal);

            // vFCP is always written from 400. It is stored only when its text is not exactly
            // "0.00": "1.20" is stored, while "0.00" leaves the field unchanged. The comparison is
            // on text, so "0" or "0.000" would be stored.
            xml.append("<vFCP>").append(vFCP).append("</vFCP>");

            if(!vFCP.equals("0.00"))
                setTotalFCP(vFCP);
        }

        xml.append("<vBCST>").append(vBCST).append("</vBCST><vST>").append(vST);
        xml.append("</vST>");

        if(Integer.parseInt(versao) >= 400) {

            String vFCPST = procurarTagPersistencia("ICMSTotvFCPST", astrDetalhesTotal);
            String vFCPSTRet = procurarTagPersistencia("ICMSTotvFCPSTRet", astrDetalhesTotal);
            String vICMSMono = procurarTagPersistencia("ICMSTotvICMSMono", astrDetalhesTotal);
            String vICMSMonoRet = procurarTagPersistencia("ICMSTotvICMSMonoRet", astrDetalhesTotal);
            String vICMSMonoReten = procurarTagPersistencia("ICMSTotvICMSMonoReten", astrDetalhesTotal);
            String qBCMonoRet = procurarTagPersistencia("ICMSTotqBCMonoRet", astrDetalhesTotal);

            // vFCPST and vFCPSTRet are written unconditionally from 400. The four mono fields
            // after them are written only when their text differs from "0.00".
            xml.append("<vFCPST>").append(vFCPST).append("</vFCPST><vFCPSTRet>").append(vFCPSTRet)
                    .append("</vFCPSTRet>");

            if(!vICMSMono.equals("0.00"))
                xml.append("<vICMSMono>").append(vICMSMono).append("</vICMSMono>");

            if(!vICMSMonoReten.equals("0.00"))
                xml.append("<vICMSMonoReten>").append(vICMSMonoReten).append("</vICMSMonoReten>");

            if(!qBCMonoRet.equals("0.00"))
                xml.append("<qBCMonoRet>").append(qBCMonoRet).append("</qBCMonoRet>");

            if(!vICMSMonoRet.equals("0.00"))
                xml.append("<vICMSMonoRet>").append(vICMSMonoRet).append("</vICMSMonoRet>");

            // Same text comparison as for vFCP. The FCPST total is stored only when it is not
            // "0.00".
            if(!vFCPST.equals("0.00"))
                setTotalFCPST(vFCPST);
        }

        xml.append("<vProd>").append(vProd).append("</vProd><vFrete>").append(vFrete).append("</vFrete>")
                .append("<vSeg>").append(vSeg).append("</vSeg><vDesc>").append(vDesc).append("</vDesc>")
                .append("<vII>").append(vII).append("</vII>").append("<vIPI>");
        xml.append(vIPI);
        xml.append("</vIPI>");

        // vIPIDevol exists only from 400 and is written without an emptiness check.
        if(Integer.parseInt(versao) >= 400) {
            String vIPIDevol = procurarTagPersistencia("ICMSTotvIPIDevol", astrDetalhesTotal);
            xml.append("<vIPIDevol>").append(vIPIDevol).append("</vIPIDevol>");
        }

        xml.append("<vPIS>").append(vPIS).append("</vPIS><vCOFINS>").append(vCOFINS)
                .append("</vCOFINS><vOutro>").append(vOutro).append("</vOutro><vNF>").append(vNF);
        xml.append("</vNF>");

        // vTotTrib is written only when it parses to a value above zero. "0.00" omits it, and an
        // empty value throws NumberFormatException.
        if(Double.valueOf(vTotTrib) > 0)
        {
            xml.append("<vTotTrib>").append(vTotTrib).append("</vTotTrib>");
        }

        xml.append("</ICMSTot>");

        // ISSQNtot is produced only when dCompet is non-empty. vServ, vBC and vISS are then always
        // written.
        if(!fnTaVazio(pszdCompetencia))
        {
            xml.append("<ISSQNtot><vServ>").append(pszvServ).append("</vServ><vBC>").append(pszvBC);
            xml.append("</vBC><vISS>").append(pszISS).append("</vISS>");

            // Each remaining ISSQN field is parsed as a number and written only when above zero.
            // This includes cRegTrib, so a code of "0" is left out. Every one of them must parse,
            // or NumberFormatException stops the build.
            if(Double.valueOf(pszISSPIS) > 0)
                xml.append("<vPIS>").append(pszISSPIS).append("</vPIS>");

            if(Double.valueOf(pszISSCOFINS) > 0)
                xml.append("<vCOFINS>").append(pszISSCOFINS).append("</vCOFINS>");

            xml.append("<dCompet>").append(pszdCompetencia).append("</dCompet>");

            if(Double.valueOf(pszvDeducao) > 0)
                xml.append("<vDeducao>").append(pszvDeducao).append("</vDeducao>");

            if(Double.valueOf(pszvOutro_) > 0)
                xml.append("<vOutro>").append(pszvOutro_).append("</vOutro>");

            if(Double.valueOf(pszvDescIncond) > 0)
                xml.append("<vDescIncond>").append(pszvDescIncond).append("</vDescIncond>");

            if(Double.valueOf(pszvDescCond) > 0)
                xml.append("<vDescCond>").append(pszvDescCond).append("</vDescCond>");

            if(Double.valueOf(pszvISSRet) > 0)
                xml.append("<vISSRet>").append(pszvISSRet).append("</vISSRet>");

            if(Double.valueOf(pszcRegTrib) > 0)
                xml.append("<cRegTrib>").append(pszcRegTrib).append("</cRegTrib>");

            xml.append("</ISSQNtot>");
        }

        xml.append("</total>");

        return xml.toString();
    }

    /**
     * Builds transp. When CPF/CNPJ, name, address, municipality and UF are all empty, it writes a
     * fixed modFrete of 9 and ignores the configured TRANSP\modFrete. Otherwise it writes the
     * configured modFrete and a transporta group.
     */
    public String fnGerarTransp(String[] astrDadosTransporta, Context context)
    {

        String pszCpfCnpj = procurarTagPersistencia("pszCPF_CNPJ", astrDadosTransporta);
        String pszNome = fnEscaparXml(procurarTagPersistencia("pszNome", astrDadosTransporta));
        // The IE value is looked up, but the result is not kept or written.
        procurarTagPersistencia("pszIE", astrDadosTransporta);
        String pszEndereco = fnEscaparXml(procurarTagPersistencia("pszEndereco", astrDadosTransporta));
        String pszMunicipio = fnEscaparXml(procurarTagPersistencia("pszMunicipio", astrDadosTransporta));
        String pszUF = fnEscaparXml(procurarTagPersistencia("pszUF", astrDadosTransporta));

        String strModFrete = pesquisarValor("TRANSP\\modFrete",1, context);

        // Hyphens are removed before the length check, but other separators are not.
        // "123456789-09" becomes "12345678909" (11, CPF), while "123.456.789-09" becomes 13
        // characters and throws.
        if(pszCpfCnpj.contains("-"))
            pszCpfCnpj = pszCpfCnpj.replace("-","");

        StringBuffer xml = new StringBuffer();

        if(fnTaVazio(pszCpfCnpj) && fnTaVazio(pszNome) && fnTaVazio(pszEndereco) &&
                fnTaVazio(pszMunicipio) && fnTaVazio(pszUF))
        {
            xml.append("<transp><modFrete>9</modFrete></transp>");
        }
        else
        {
            xml.append("<transp><modFrete>").append(strModFrete).append("</modFrete><transporta>");

            // Only 11 or 14 characters are accepted. Any other length, including an empty
            // identifier when a name is given, throws the framework's exception without a numeric
            // code.
            int tamanhoCPFCNPJ = pszCpfCnpj.length();

            if(tamanhoCPFCNPJ == 11) {
                xml.append("<CPF>").append(fnEscaparXml(pszCpfCnpj)).append("</CPF>");
            } else if(tamanhoCPFCNPJ == 14)
                xml.append("<CNPJ>").append(fnEscaparXml(pszCpfCnpj)).append("</CNPJ>");
            else
               throw new TelleviaException("Valor de CPF/CNPJ do transportador fora da especificacao");

            // xNome, xEnder, xMun and UF are written even when empty. They were escaped when read.
            xml.append("<xNome>").append(pszNome).append("</xNome><xEnder>")
                    .append(pszEndereco).append("</xEnder><xMun>").append(pszMunicipio).append("</xMun>")
                    .append("<UF>").append(pszUF);

            xml.append("</UF></transporta></transp>");
        }

        return xml.toString();
    }

    // CST de PIS/COFINS Nao Tributado
    private String fnGerarCOFINSNT(String[] astrDetalhesImpostos)
    {
        // Writes COFINSNT with the CST only. No base or value fields are read.
        StringBuffer xml = new StringBuffer();
        xml.append("<COFINSNT><CST>");

        String strCOFINSCST = procurarTagPersistencia("COFINSCST", astrDetalhesImpostos);

        xml.append(strCOFINSCST).append("</CST></COFINSNT>");

        return xml.toString();
    }

    private String fnGerarCOFINSSN(String[] astrDetalhesImpostos)
    {
        // Writes COFINSSN with the CST only, built the same way as COFINSNT.
        StringBuffer xml = new StringBuffer();
        xml.append("<COFINSSN><CST>");

        String strCOFINSCST = procurarTagPersistencia("COFINSCST", astrDetalhesImpostos);

        xml.append(strCOFINSCST).append("</CST></COFINSSN>");

        return xml.toString();
    }

    private String fnGerarPISNT(String[] astrDetalhesImpostos)
    {
        // Writes PISNT with the CST only.
        StringBuffer xml = new StringBuffer();
        xml.append("<PISNT><CST>");

        String strPISCST = procurarTagPersistencia("PISCST", astrDetalhesImpostos);

        xml.append(strPISCST).append("</CST></PISNT>");

        return xml.toString();
    }

    private String fnGerarPISSN(String[] astrDetalhesImpostos)
    {
        // Writes PISSN with the CST only.
        StringBuffer xml = new StringBuffer();
        xml.append("<PISSN><CST>");

        String strPISCST = procurarTagPersistencia("PISCST", astrDetalhesImpostos);

        xml.append(strPISCST).append("</CST></PISSN>");

        return xml.toString();
    }

    /**
     * Chooses the COFINS builder by the exact pszImpostoCOFINS text: COFINSAliq, COFINSQtde,
     * COFINSNT, COFINSOutr or COFINSSN. Any other text yields "", which fnGerarImpostos treats as
     * no COFINS. COFINSST is not handled here, because fnGerarImpostos drives it from its own key.
     */
    private String fnTratarCOFINS(String[] astrDetalhesImpostos)
    {
        String strImpostoCOFINS = procurarTagPersistencia("pszImpostoCOFINS", astrDetalhesImpostos);

        if(strImpostoCOFINS.equals("COFINSAliq"))
            return fnGerarCOFINSAliq(astrDetalhesImpostos);
        else if(strImpostoCOFINS.equals("COFINSQtde"))
            return fnGerarCOFINSQtde(astrDetalhesImpostos);
        else if(strImpostoCOFINS.equals("COFINSNT"))
            return fnGerarCOFINSNT(astrDetalhesImpostos);
        else if(strImpostoCOFINS.equals("COFINSOutr"))
            return fnGerarCOFINSOutr(astrDetalhesImpostos);
        else if(strImpostoCOFINS.equals("COFINSSN"))
            return fnGerarCOFINSSN(astrDetalhesImpostos);

        return "";
    }

    /**
     * Chooses the PIS builder by the exact pszImpostoPIS text, matching the five COFINS cases. Any
     * other text yields "", so fnGerarImpostos writes no PIS wrapper.
     */
    private String fnTratarPIS(String[] astrDetalhesImpostos)
    {
        String strImpostoPIS = procurarTagPersistencia("pszImpostoPIS", astrDetalhesImpostos);

        if(strImpostoPIS.equals("PISAliq"))
            return fnGerarPISAliq(astrDetalhesImpostos);
        else if(strImpostoPIS.equals("PISQtde"))
            return fnGerarPISQtde(astrDetalhesImpostos);
        else if(strImpostoPIS.equals("PISNT"))
            return fnGerarPISNT(astrDetalhesImpostos);
        else if(strImpostoPIS.equals("PISOutr"))
            return fnGerarPISOutr(astrDetalhesImpostos);
        else if(strImpostoPIS.equals("PISSN"))
            return fnGerarPISSN(astrDetalhesImpostos);
        else
            return "";
    }

    /**
     * null is returned unchanged. Otherwise the five XML special characters become entities, so
     * "A&B <x>" becomes "A&amp;B &lt;x&gt;". Only values passed through here are escaped; codes
     * and amounts elsewhere are written as they come.
     */
    private static String fnEscaparXml(String valor)
    {
        if(valor == null)
            return null;

        // Capacity starts at the input length, which fits exactly when no character needs an
        // entity. Each entity makes the builder grow by a few characters.
        StringBuilder sb = new StringBuilder(valor.length());
        for(int i = 0; i < valor.length(); i++)
        {
            char c = valor.charAt(i);
            switch(c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Private accessor for the FCP total that fnGerarEncerramento reads. The FCPST pair, by
     * contrast, is public.
     */
    private String getTotalFCP()
    {
        return strTotalFCP;
    }

    /**
     * Private setter, called by fnGerarTotal with a value and by fnGerarEncerramento with null.
     */
    private void setTotalFCP(String totalFCP)
    {
        this.strTotalFCP = totalFCP;
    }

    /**
     * Builds ICMSSN102 with orig and CSOSN only. No version-dependent or optional part exists.
     */
    public String fnGerarICMSSN102(String[] astrDetalhesImpostos)
    {

        StringBuffer xml = new StringBuffer();

        xml.append("<ICMSSN102><orig>");

        String strICMSorig = procurarTagPersistencia("ICMSorig", astrDetalhesImpostos);
        String strICMSCSOSN = procurarTagPersistencia("ICMSCSOSN", astrDetalhesImpostos);

        xml.append(strICMSorig).append("</orig><CSOSN>").append(strICMSCSOSN).append("</CSOSN></ICMSSN102>");

        return xml.toString();
    }


    /**
     * Chooses the ICMS builder by the exact pszImpostoICMS text and returns "" for any text not
     * listed. fnGerarImpostos calls this only when that text is non-empty, and wraps the result in
     * an ICMS element.
     */
    public String fnTratarICMS(String[] astrDetalhesImpostos, Context context)
    {
        String strImpostoICMSTipo = (procurarTagPersistencia("pszImpostoICMS", astrDetalhesImpostos));

        if(strImpostoICMSTipo.equals("ICMS00"))
            return fnGerarICMS00(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS02"))
            return fnGerarICMS02(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS10"))
            return fnGerarICMS10(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS15"))
            return fnGerarICMS15(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS20"))
            return fnGerarICMS20(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS30"))
            return fnGerarICMS30(astrDetalhesImpostos, context);
        // Every earlier branch returns, so this plain if behaves the same as another else if.
        if(strImpostoICMSTipo.equals("ICMS40"))
            return fnGerarICMS40(astrDetalhesImpostos);
        else if(strImpostoICMSTipo.equals("ICMS51"))
            return fnGerarICMS51(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS53"))
            return fnGerarICMS53(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS60"))
            return fnGerarICMS60(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS70"))
            return fnGerarICMS70(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS61"))
            return fnGerarICMS61(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMS90"))
            return fnGerarICMS90(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMSPart"))
            return fnGerarICMSPart(astrDetalhesImpostos);
        else if(strImpostoICMSTipo.equals("ICMSST"))
            return fnGerarICMSST(astrDetalhesImpostos);
        else if(strImpostoICMSTipo.equals("ICMSSN101"))
            return fnGerarICMSSN101(astrDetalhesImpostos);
        else if(strImpostoICMSTipo.equals("ICMSSN102"))
            return fnGerarICMSSN102(astrDetalhesImpostos);
        else if(strImpostoICMSTipo.equals("ICMSSN201"))
            return fnGerarICMSSN201(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMSSN202"))
            return fnGerarICMSSN202(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMSSN500"))
            return fnGerarICMSSN500(astrDetalhesImpostos, context);
        else if(strImpostoICMSTipo.equals("ICMSSN900"))
            return fnGerarICMSSN900(astrDetalhesImpostos, context);
        else
            return "";

    }

    /**
     * Public read of the FCPST total that fnGerarTotal stored. It is null when no total is
     * pending.
     */
    public String getTotalFCPST() {
        return strTotalFCPST;
    }

    /**
     * Public write of the FCPST total. A value set here is used by the next fnGerarEncerramento
     * and then cleared there.
     */
    public void setTotalFCPST(String totalFCPST) {
        this.strTotalFCPST = totalFCPST;
    }
}
