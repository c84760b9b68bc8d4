/*
 * Converts an NFC-e XML string into the CFe XML sent to a SAT device, working on the raw text with
 * indexOf and substring rather than a parser. parseNFCe2Sat drives fazCabecalho, fazItens,
 * fazTotal, fazPagamento and fazEncerramento in that order, each appending its part to one shared
 * StringBuffer. adicionaTags then parses that fragment with JDOM and adds the infCFe, ide and emit
 * wrapper, filled from Utils.pesquisarValor lookups. getValorFromXML is the path extractor every
 * section relies on, and many numeric fields are reformatted with String.format, with commas
 * turned into dots.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static helpers and no fields; text and the output buffer are passed explicitly from
 * parseNFCe2Sat to each helper.
 */
public class ParseNFCe_2_SAT {

    /**
     * Wraps the fragment in a CFe root, parses it, and builds infCFe holding ide, emit and then
     * every other top-level element moved in from the root. Any failure, including malformed
     * fragment text, is rethrown as TelleviaException with code -1 and the cause's message.
     */
    private static String adicionaTags(String xml, Context context) {
        Document docCFe;
        try {
            SAXBuilder p = new SAXBuilder();
            StringBuilder sb = new StringBuilder();
            // The fragment has several top-level elements (dest, det, total, pgto...), so it needs
            // this synthetic root to be well-formed for SAXBuilder.
            sb.append("<CFe>").append(xml.toString()).append("</CFe>");
            docCFe = p.build(new StringReader(sb.toString()));
            Element eCFe = docCFe.getRootElement();
            Element infCFe = new Element("infCFe");
            // Index 0 puts infCFe first; after the move below it is the root's only child.
            eCFe.addContent(0, infCFe);
            Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
            Namespace namespace = Namespace.NO_NAMESPACE;
            //atributo versaoDadosEnt fixo em 0.07
            Attribute a = infCFe.getAttribute("versaoDadosEnt", namespace);
            if(a == null)
                infCFe.setAttribute(new Attribute("versaoDadosEnt", "0.07", namespace));
            else
                a.setValue("0.07");
            Element ident = new Element("ide");
            Element ideCNPJ = new Element("CNPJ");
            Element ItensSignAC = new Element("signAC");
            Element numeroCaixa = new Element("numeroCaixa");
            Element emit = new Element("emit");
            Element CNPJ = new Element("CNPJ");
            Element IE = new Element("IE");
            Element IM = new Element("IM");
            Element cRegTrib = new Element("cRegTribISSQN");
            Element cIndRato = new Element("indRatISSQN");
            String value = Utils.pesquisarValor("EMIT\\IM", 2, context);

            // ide and emit are appended before the moved elements, so infCFe ends up holding ide,
            // emit, then the fragment's elements in their original order.
            infCFe.addContent(ident);
            ident.addContent(ideCNPJ);
            ident.addContent(ItensSignAC);
            ident.addContent(numeroCaixa);
            infCFe.addContent(emit);
            emit.addContent(CNPJ);
            emit.addContent(IE);
            // IM is attached only when EMIT\IM is non-empty; its text is still set later, but a
            // detached element does not appear in the output.
            if(!value.equals(""))
                emit.addContent(IM);
            emit.addContent(cRegTrib);
            emit.addContent(cIndRato);
            // Children are collected first and moved in a second loop so the root's child list is
            // not changed while it is being iterated; infCFe is skipped so it is not moved into
            // itself.
            ArrayList tData = new ArrayList();
            for(Iterator iterator = eCFe.getChildren().iterator(); iterator.hasNext();){
                Element node = (Element)iterator.next();
                if(!node.getName().equals("infCFe"))
                    tData.add(node);
            }

            for(Iterator iterator1 = tData.iterator(); iterator1.hasNext();) {
                Element node = (Element) iterator1.next();
                eCFe.removeContent(node);
                infCFe.addContent(node);
            }

            // These texts all come from Utils.pesquisarValor keys under IDENTIFICACAO_CFE and
            // EMIT, none from the NFC-e text.
            ideCNPJ.setText(Utils.pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2, context));
            ItensSignAC.setText(Utils.pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2, context));
            numeroCaixa.setText(Utils.pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, context));
            CNPJ.setText(Utils.pesquisarValor("EMIT\\CNPJ", 2, context));
            IE.setText(Utils.pesquisarValor("EMIT\\IE", 2, context));
            IM.setText(value);
            cRegTrib.setText(Utils.pesquisarValor("EMIT\\cRegTribISSQN", 2, context));
            cIndRato.setText(Utils.pesquisarValor("EMIT\\indRatISSQN", 2, context));
            // The default XMLOutputter output begins with an XML declaration and a line break,
            // which parseNFCe2Sat strips afterwards.
            return (new XMLOutputter()).outputString(docCFe);
        }
        catch(Exception ex) {
            throw new TelleviaException(-1, ex.getMessage());
        }

    }

    /**
     * Appends dest with CPF (preferred) or CNPJ and optional xNome, then, when enderDest exists,
     * an entrega element with the address. The document number, or NAO INFORMADO when there is no
     * dest, is passed to Utils.RegAlterarValor under CONFIGURACAO\CPF; a dest with neither CPF nor
     * CNPJ leaves that entry alone.
     */
    private static void fazCabecalho(String xml, StringBuffer command, Context context) {
        String nomeConsumidor ;
        String bloco = "";
        String xLgr ;
        String nro;
        String xCpl;
        String xMun;
        String xBairro;
        String UF;
        // Only the first dest block is used; a missing opening or closing tag yields an empty
        // dest.
        int i = xml.indexOf("<dest>");
        int f = xml.indexOf("</dest>");
        if(i == -1 || f == -1) {
            command.append("<dest></dest>");
            Utils.RegAlterarValor("CONFIGURACAO\\CPF", "NAO INFORMADO", 2, context);
        }else{
            // i + 6 skips the six characters of "<dest>", leaving the block's inner markup;
            // nomeConsumidor below is reused for CPF, CNPJ, xNome and enderDest in turn.
            bloco = xml.substring(i + 6, f);
            command.append("<dest>");
            nomeConsumidor = getValorFromXML(bloco,"CPF");
            if(nomeConsumidor != null){
                command.append("<CPF>").append(nomeConsumidor).append("</CPF>");
                Utils.RegAlterarValor("CONFIGURACAO\\CPF", nomeConsumidor, 2, context);
            }else  {
                nomeConsumidor = getValorFromXML(bloco,"CNPJ");
                if(nomeConsumidor != null) {
                    command.append("<CNPJ>").append(nomeConsumidor).append("</CNPJ>");
                    Utils.RegAlterarValor("CONFIGURACAO\\CPF", nomeConsumidor, 2, context);
                }
            }

            nomeConsumidor = getValorFromXML(bloco,"xNome");
            if(nomeConsumidor != null)
                command.append("<xNome>").append(nomeConsumidor).append("</xNome>");
            command.append("</dest>");

            // Once enderDest is present, xLgr, nro, xBairro, xMun and UF are mandatory and a
            // missing one throws TelleviaException -120; only xCpl may be absent.
            nomeConsumidor = getValorFromXML(bloco,"enderDest");
            if(nomeConsumidor != null) {
                command.append("<entrega>");
                //xLgr
                xLgr = getValorFromXML(nomeConsumidor,"xLgr",true);
                command.append("<xLgr>").append(xLgr).append("</xLgr>");
                //nro
                nro = getValorFromXML(nomeConsumidor,"nro",true);
                command.append("<nro>").append(nro).append("</nro>");
                //xCpl
                xCpl = getValorFromXML(nomeConsumidor,"xCpl",false);
                if(xCpl != null)
                    command.append("<xCpl>").append(xCpl).append("</xCpl>");
                //xBairro
                xBairro = getValorFromXML(nomeConsumidor,"xBairro",true);
                command.append("<xBairro>").append(xBairro).append("</xBairro>");
                //xMun
                xMun = getValorFromXML(nomeConsumidor,"xMun",true);
                command.append("<xMun>").append(xMun).append("</xMun>");
                //UF
                UF = getValorFromXML(nomeConsumidor,"UF",true);
                command.append("<UF>").append(UF).append("</UF>");
                command.append("</entrega>");
            }
        }

    }

    /**
     * Appends infAdic with only the infCpl text of the first infAdic block; nothing is appended
     * when the block or its infCpl is absent, and other infAdic children are dropped.
     */
    private static void fazEncerramento(String xml, StringBuffer command) {
        int i = xml.indexOf("<infAdic>");
        // 10 is the length of "</infAdic>", so the slice keeps the closing tag and the path
        // infAdic/infCpl resolves from its start.
        int f = xml.indexOf("</infAdic>") + 10;
        if(i != -1 && f != -1) {
            String b = xml.substring(i,f);
            b = getValorFromXML(b,"infAdic/infCpl");

            if(b != null)
                command.append("<infAdic>")
                    .append("<infCpl>").append(b).append("</infCpl>")
                    .append("</infAdic>");
        }
    }

    /**
     * Builds pgto: each detPag becomes an MP with cMP from tPag and vMP from vPag, both mandatory.
     * Text without any "<pag" throws TelleviaSatException -120.
     */
    private static void fazPagamento(String xml, StringBuffer command) {
        int i = xml.indexOf("<pag");
        if (i == -1)
            throw new TelleviaSatException(-120, "Tag 'pag' obrigatoria nao informada!");

        // b starts at the first "<pag" and is trimmed after each entry, so any detPag later in the
        // document is also included.
        String b = xml.substring(i),
            tag = "";
        String detPag;
        int f;
        // On the first pass the slice starts at "<pag" and holds the pag opening tag plus the
        // first detPag; the path lookup still finds detPag inside it.
        i =0;
        command.append("<pgto>");
        while(i !=-1){
            // 9 is the length of "</detPag>". Example: entries (01, 10.00) and (03, 5.00) give
            // <MP><cMP>01</cMP><vMP>10.00</vMP></MP><MP><cMP>03</cMP><vMP>5.00</vMP></MP>.
            f = b.indexOf("</detPag>") + 9;
            detPag = b.substring(i,f);
            tag = getValorFromXML(detPag,"detPag/tPag",true);
            command.append("<MP>")
                .append("<cMP>").append(tag).append("</cMP>")
                .append("<vMP>");
            tag = getValorFromXML(detPag,"detPag/vPag",true);
            command.append(tag).append("</vMP>").append("</MP>");
            b = b.substring(f);
            i = b.indexOf("<detPag>");
        }
        command.append("</pgto>");
    }

    /**
     * Emits total from ICMSTot: order-level discount and surcharge reduced by what the items
     * already carry, plus vTotTrib as vCFeLei12741, defaulting to 0.00. A missing total throws
     * TelleviaSatException -120; a missing ICMSTot throws TelleviaException -120.
     */
    private static void fazTotal(String xml, StringBuffer command) {
        String desconto = "";
        String acrescimo ;
        String vTotTrib ;
        int i = xml.indexOf("<total>");
        int f = xml.indexOf("</total>");
        if(i == -1) {
            throw new TelleviaSatException(-120, "Tag 'total' obrigatoria nao informada!");
        }else{
            String b = xml.substring(i + 7, f);
            command.append("<total>");
            b = getValorFromXML(b,"ICMSTot",true);
            desconto = getValorFromXML(b,"vDesc",false);
            double dDesconto = 0.00;
            if(desconto != null)
                dDesconto = Double.parseDouble(desconto);
            // The amounts already carried by the items are taken out, so only the remainder is
            // applied to the subtotal.
            dDesconto = Math.round((dDesconto - somaItens(xml, "vDesc")) * 100) / 100.0;
            // Only a remainder of at least one cent produces vDescSubtot; zero or negative
            // remainders are dropped. Example: ICMSTot vDesc 5.00 with item vDesc 1.00 and 2.50
            // leaves 1.50, written as 1.50.
            if(dDesconto  >= 0.01){
                desconto = "<vDescSubtot>"+String.format("%.2f", dDesconto).replace(",", ".")+"</vDescSubtot>";
            }else{
                desconto = "";
            }
            acrescimo = getValorFromXML(b,"vOutro",false);
            double dAcrescimo = 0.00;
            if(acrescimo != null)
                dAcrescimo = Double.parseDouble(acrescimo);
            // The surcharge follows the same rule with vOutro, and its vAcresSubtot is appended to
            // the discount text so both share one DescAcrEntr.
            dAcrescimo = Math.round((dAcrescimo - somaItens(xml, "vOutro")) * 100) / 100.0;
            if(dAcrescimo  >= 0.01)
                desconto = desconto + "<vAcresSubtot>"+String.format("%.2f", dAcrescimo).replace(",", ".")+"</vAcresSubtot>";
            if(!desconto.equals(""))
                command.append("<DescAcrEntr>").append(desconto).append("</DescAcrEntr>");
            vTotTrib = getValorFromXML(b,"vTotTrib",false);
            if(vTotTrib == null)
                vTotTrib = "0.00";
            command.append("<vCFeLei12741>").append(vTotTrib).append("</vCFeLei12741>");
        }
        command.append("</total>");
    }

    /**
     * Sums the given tag over every prod block in the whole document; blocks without it count as
     * zero and an unterminated prod ends the scan. Example: item vDesc 1.00 and 2.50 return 3.50.
     */
    private static double somaItens(String xml, String tag) {
        double soma = 0.00;
        int i = xml.indexOf("<prod>");
        while(i != -1){
            int f = xml.indexOf("</prod>", i);
            if(f == -1)
                break;
            // Adding 7 keeps "</prod>" in the slice so the path prod/<tag> resolves inside it.
            String v = getValorFromXML(xml.substring(i, f + 7), "prod/" + tag);
            if(v != null)
                soma += Double.parseDouble(v);
            i = xml.indexOf("<prod>", f);
        }
        return soma;
    }

    /**
     * Resolves a slash-separated path by narrowing the text to each element's contents in turn,
     * using the first exact "<name>" and first "</name>"; opening tags with attributes never
     * match. Example: "<prod><cProd>12</cProd></prod>" with prod/cProd gives "<cProd>12</cProd>",
     * then "12". With Obrigatorio a missing step throws TelleviaException -120; otherwise null is
     * returned.
     */
    private static String getValorFromXML(String xml, String tag,boolean Obrigatorio) {
        String value = "";
        String s_tag;
        int i = 0;
        int f = 0;
        // Null or empty input returns null whatever Obrigatorio says.
        if(xml == null || xml.length() == 0)
            return null;
        if (tag == null || tag.length() == 0)
            if(Obrigatorio)
                throw new TelleviaException(-120, "Tag obrigatoria nao informada!");
            else
                return null;
        // A path longer than the whole text cannot be present, so it is handled like a missing
        // tag.
        if(tag.length() > xml.length()){
            if(Obrigatorio)
                throw new TelleviaException(-120, "Tag obrigatoria nao informada!");
            else
                return null;
        }
        String[] s_tags = tag.split("/");
        for(int j = 0 ; j < s_tags.length; j++){
            //Tag em branco final
            if(s_tags[j].trim().equals("")){
                break;
            }
            s_tag = "<"+s_tags[j]+">";
            i = xml.indexOf(s_tag);
            if (i == -1){
                if(Obrigatorio)
                    throw new TelleviaException(-120, "Tag '"+s_tags[j]+"' obrigatoria nao informada!");
                else
                    return null;
            }
            // Adding the name length plus 2 for the brackets makes i point at the element's first
            // content character.
            i += s_tags[j].length()+2;
            s_tag = "</"+s_tags[j]+">";
            // The closing tag is searched from the start of the current text, not from i.
            f = xml.indexOf(s_tag);
            if( f == -1){
                if(Obrigatorio)
                    throw new TelleviaException(-120, "Tag '"+s_tags[j]+"' obrigatoria nao informada!");
                else
                    return null;
            }
            // The narrowed text feeds the next segment; if the first segment is blank the original
            // text is returned unchanged.
            value = xml.substring(i, f);
            xml = value;
        }
        return xml;

    }

    /**
     * Optional lookup: returns null instead of throwing when any path step is missing.
     */
    private static String getValorFromXML(String xml, String tag) {
        return getValorFromXML(xml,tag,false);
    }

    /**
     * Converts one det block: the nItem number is padded to three digits, then the first prod and
     * imposto sub-blocks are converted and concatenated in that order.
     */
    private static String retornaDetItemSat(String xml, Context context){
        String det;
        int i = xml.indexOf("<");
        int f = xml.indexOf(">");
        String nItem = xml.substring(i+1,f);
        // The regex strips the literal det nItem, the equals sign, quotes and spaces. Example: det
        // nItem="7" becomes 7; any other leftover makes parseInt throw NumberFormatException.
        nItem = nItem.replaceAll("(det[ ]*nItem)|=[']*|'|=[\"]*|\\\"|[ ]*", "");
        int nroItem = Integer.parseInt(nItem);
        // The check is on the nItem value, not on how many det blocks exist.
        if(nroItem > 500){
            throw new TelleviaSatException(-250, "O Xml nao pode ter mais de 500 itens!");
        }
        // %03d pads the number, so 7 becomes nItem='007'.
        det = String.format("<det nItem='%03d'>",nroItem);
        String xml_prod;
        // Adding 7 and 10 keeps the closing tags so the lookups can start at prod or imposto.
        i = xml.indexOf("<prod>");
        f = xml.indexOf("</prod>")+ 7;
        xml_prod = xml.substring(i,f);
        det = det + retornaTagProdSat(xml_prod,context);

        String xml_imposto;
        i = xml.indexOf("<imposto>");
        f = xml.indexOf("</imposto>")+ 10;
        xml_imposto = xml.substring(i,f);
        det = det + retornaTagImpostoSat(xml_imposto,context);

        det = det + "</det>";

        return det;
    }

    /**
     * Maps an imposto block in a fixed order: vItem12741, ICMS, ISSQN, PIS, PISST, COFINS,
     * COFINSST. PIS and COFINS are required (code -251 when missing); the others are optional.
     * Each group's variant is chosen by its first child's name, and an unknown variant throws
     * TelleviaException -130.
     */
    private static String retornaTagImpostoSat(String xml, Context context) {
        String vItem12741;
        String imposto = "<imposto>";
        //vItem12741
        vItem12741 = getValorFromXML(xml,"imposto/vTotTrib");
        if(vItem12741 != null)
            imposto = imposto + "<vItem12741>"+vItem12741+"</vItem12741>";
        /* ICMS */
        String ICMS;
        ICMS = getValorFromXML(xml,"imposto/ICMS");
        if(ICMS != null){
            imposto = imposto + "<ICMS>";

            String neo_imposto = ICMS;
            String tipo ;

            // tipo is the text between the first < and >, which is the first child's tag name when
            // that tag has no attributes.
            int i = neo_imposto.indexOf("<");
            int f = neo_imposto.indexOf(">");
            tipo = neo_imposto.substring(i+1,f);

            // ICMS00 needs orig, CST and pICMS; pICMS gets two decimals, so 18 becomes 18.00, and
            // orig is written as Orig.
            if(tipo.equals("ICMS00")){
                String valor = getValorFromXML(neo_imposto, "ICMS00/pICMS", true);
                valor = String.format("%.2f", Double.parseDouble(valor));
                valor = valor.replace(",", ".");

                String orig = getValorFromXML(neo_imposto, "ICMS00/orig", true);

                String cst = getValorFromXML(neo_imposto, "ICMS00/CST", true);

                imposto = imposto +
                        "<ICMS00>"+
                        "<Orig>"+orig+"</Orig>"+
                        "<CST>"+cst+"</CST>"+
                        "<pICMS>"+valor+"</pICMS>"+
                        "</ICMS00>";
            }else if (tipo.equals("ICMS40") || tipo.equals("ICMS60")) {
                String orig;
                String cst;
                if (tipo.equals("ICMS40")) {
                    orig = getValorFromXML(neo_imposto, "ICMS40/orig", true);

                    cst = getValorFromXML(neo_imposto, "ICMS40/CST", true);
                } else {
                    orig = getValorFromXML(neo_imposto, "ICMS60/orig", true);

                    cst = getValorFromXML(neo_imposto, "ICMS60/CST", true);
                }

                // ICMS40 and ICMS60 both produce an ICMS40 group with only Orig and CST.
                imposto = imposto + "<ICMS40>" +
                        "<Orig>" + orig + "</Orig>" +
                        "<CST>" + cst + "</CST>" +
                        "</ICMS40>";

            }else if(tipo.equals("ICMS20") || tipo.equals("ICMS90")) {
                String orig;
                String cst;
                String valor;

                // ICMS20 and ICMS90 are written as an ICMS00 group carrying only their orig, CST
                // and two-decimal pICMS.
                valor = getValorFromXML(neo_imposto, tipo + "/pICMS", true);
                valor = String.format("%.2f", Double.parseDouble(valor));
                valor = valor.replace(",", ".");

                orig = getValorFromXML(neo_imposto, tipo + "/orig", true);

                cst = getValorFromXML(neo_imposto, tipo + "/CST", true);

                imposto = imposto +
                        "<ICMS00>" +
                        "<Orig>" + orig + "</Orig>" +
                        "<CST>" + cst + "</CST>" +
                        "<pICMS>" + valor + "</pICMS>" +
                        "</ICMS00>";

            }else if(tipo.equals("ICMSSN102")){
                String orig = getValorFromXML(neo_imposto, "ICMSSN102/orig", true);
                String csosn = getValorFromXML(neo_imposto, "ICMSSN102/CSOSN", true);
                imposto = imposto +
                          "<ICMSSN102>"+
                          "<Orig>"+orig+"</Orig>"+
                          "<CSOSN>"+csosn+"</CSOSN>"+
                          "</ICMSSN102>";

            }else if(tipo.equals("ICMSSN900")){
                String valor = getValorFromXML(neo_imposto, "ICMSSN900/pICMS", true);
                valor = String.format("%.2f", Double.parseDouble(valor));
                valor = valor.replace(",", ".");
                String orig = getValorFromXML(neo_imposto, "ICMSSN900/orig", true);
                String csosn = getValorFromXML(neo_imposto, "ICMSSN900/CSOSN", true);
                imposto = imposto +
                          "<ICMSSN900>"+
                          "<Orig>"+orig+"</Orig>"+
                          "<CSOSN>"+csosn+"</CSOSN>"+
                          "<pICMS>"+valor+"</pICMS>"+
                          "</ICMSSN900>";
            }else{
                throw new TelleviaException(-130, "Imposto ICMS da NFCe '" + tipo + "' nao conhecido pelo SAT!");
            }
            imposto = imposto + "</ICMS>";
        }
        /* ISSQN */
        ICMS = getValorFromXML(xml,"imposto/ISSQN");
        // ISSQN needs vDeducao, vAliq, cMunFG and indIncentivo, written as vDeducISSQN, vAliq,
        // cMunFG and indIncFisc; the variable ICMS now holds the ISSQN text.
        if(ICMS != null){
           imposto = imposto + "<ISSQN>";

           String vDeducISSQN = getValorFromXML(ICMS,"vDeducao",true);

           imposto = imposto +
            "<vDeducISSQN>"+vDeducISSQN+"</vDeducISSQN>";

           String vAliq = getValorFromXML(ICMS,"vAliq",true);
            if(vAliq != null){
               // The literal 00 prefix precedes the two-decimal rate, so 5.00 is written as 005.00
               // and 12.50 as 0012.50.
               vAliq = String.format("00%.2f",Utils.arredondarTruncar(Double.parseDouble(vAliq),2,context));
               vAliq = vAliq.replace(",",".");
               imposto = imposto + "<vAliq>" + vAliq + "</vAliq>";
            }

            String cMunFG =getValorFromXML(ICMS,"cMunFG",true);
            imposto = imposto + "<cMunFG>" + cMunFG + "</cMunFG>";

            /**
             * O campo cNatOp so e informado se o registro IMPOSTO\ISSQN\cNatOp retornar valor.
             */

            String retorno =  Utils.pesquisarValor("IMPOSTO\\ISSQN\\cNatOp",2, context);
            if(retorno != null)
                imposto = imposto + "<cNatOp>" + retorno + "</cNatOp>";

            String indIncentivo =getValorFromXML(ICMS,"indIncentivo",true);

            imposto = imposto +  "<indIncFisc>" + indIncentivo + "</indIncFisc>" +
                    "</ISSQN>";
        }
        /* PIS */
        String PIS;
        PIS = getValorFromXML(xml,"imposto/PIS");
        if(PIS == null)
            throw new TelleviaSatException(-251, "Tag 'PIS' Obrigatoria nao informada!");
        imposto = imposto + "<PIS>";

        String neo_imposto = PIS;
        String tipo ;

        int i = neo_imposto.indexOf("<");
        int f = neo_imposto.indexOf(">");
        tipo = neo_imposto.substring(i+1, f);


        if(tipo.equals("PISAliq")){
            // pPIS is read from the whole imposto text and divided by 100 with four decimals: 1.65
            // becomes 0.0165. CST and vBC are copied as they are.
            String pPIS = getValorFromXML(xml,"PISAliq/pPIS",true);
            pPIS = String.format("%.4f",Double.parseDouble(pPIS) / 100);
            pPIS = pPIS.replace(",",".");
            String cst = getValorFromXML(PIS,"PISAliq/CST",true);
            String vBC = getValorFromXML(PIS,"PISAliq/vBC",true);
            imposto = imposto +
            "<PISAliq>"+
                "<CST>"+cst+"</CST>"+
                "<vBC>"+vBC+"</vBC>"+
                "<pPIS>"+pPIS+"</pPIS>"+
            "</PISAliq>";

        }else if(tipo.equals("PISQtde")){
            // qBCProd and vAliqProd get four decimals, so 2 becomes 2.0000.
            String qBCProd = getValorFromXML(xml,"PISQtde/qBCProd",true);
            qBCProd = String.format("%.4f",Double.parseDouble(qBCProd));
            qBCProd = qBCProd.replace(",",".");

            String vAliqProd = getValorFromXML(xml,"PISQtde/vAliqProd",true);
            vAliqProd = String.format("%.4f",Double.parseDouble(vAliqProd));
            vAliqProd = vAliqProd.replace(",",".");

            String cst = getValorFromXML(PIS,"PISQtde/CST",true);

            imposto = imposto +
             "<PISQtde>"+
             "<CST>"+cst+"</CST>"+
             "<qBCProd>"+qBCProd+"</qBCProd>"+
             "<vAliqProd>"+vAliqProd+"</vAliqProd>"+
             "</PISQtde>";

        }else if(tipo.equals("PISNT")){
            String cst = getValorFromXML(PIS,"PISNT/CST",true);

            imposto = imposto +
            "<PISNT>"+
             "<CST>"+cst+"</CST>"+
             "</PISNT>";

        }else if(tipo.equals("PISSN")){
            String cst = getValorFromXML(PIS,"PISSN/CST",true);

            imposto = imposto +
             "<PISSN>"+
             "<CST>"+cst+"</CST>"+
             "</PISSN>";

        }else if(tipo.equals("PISOutr")){
             String vl ;
             String cst = getValorFromXML(PIS,"PISOutr/CST",true);

             imposto = imposto +
                       "<PISOutr><CST>"+cst+"</CST>";

             // After CST, each of vBC, pPIS, qBCProd and vAliqProd is written only when present;
             // vBC gets two decimals, pPIS is divided by 100, the rest get four decimals.
             vl = getValorFromXML(PIS,"PISOutr/vBC",false);
             if(vl != null){
                 Double valor = Double.parseDouble(vl);
                 vl = String.format("%.2f",valor);
                 vl = vl.replace(",",".");
                 imposto = imposto + "<vBC>"+vl+"</vBC>";
             }

             vl = getValorFromXML(PIS,"PISOutr/pPIS",false);
             if(vl != null){
                 Double valor = Double.parseDouble(vl)/100;
                 vl = String.format("%.4f",valor);
                 vl = vl.replace(",",".");
                 imposto = imposto + "<pPIS>"+vl+"</pPIS>";
             }

             vl = getValorFromXML(PIS,"PISOutr/qBCProd",false);
             if(vl != null){
                 Double valor = Double.parseDouble(vl);
                 vl = String.format("%.4f",valor);
                 vl = vl.replace(",",".");
                 imposto = imposto + "<qBCProd>"+vl+"</qBCProd>";
             }

             vl = getValorFromXML(PIS,"PISOutr/vAliqProd",false);
             if(vl != null){
                 Double valor = Double.parseDouble(vl);
                 vl = String.format("%.4f",valor);
                 vl = vl.replace(",",".");
                 imposto = imposto + "<vAliqProd>"+vl+"</vAliqProd>";
             }
             imposto = imposto + "</PISOutr>";

        }else{
            throw new TelleviaException(-130, "Imposto PIS da NFCe '" + tipo + "' nao conhecido pelo SAT!");
        }
        imposto = imposto + "</PIS>";

        /* PISST */
        String PISST;
        // Finding pPIS picks the percentage form (vBC copied, pPIS divided by 100); otherwise
        // qBCProd and vAliqProd are copied as they are.
        PISST = getValorFromXML(xml,"imposto/PISST");
        if(PISST != null){
            imposto = imposto + "<PISST>";

            String valor = getValorFromXML(PISST,"pPIS",false);

            if(valor != null){
                valor = getValorFromXML(xml,"PISST/pPIS",false);
                valor = String.format("%.4f",Double.parseDouble(valor)/100);
                valor = valor.replace(",",".");
                imposto = imposto +
                "<vBC>"+getValorFromXML(PISST,"vBC",false)+"</vBC>"+
                "<pPIS>"+valor+"</pPIS>";
            }else
            {
                imposto = imposto +
                "<qBCProd>"+getValorFromXML(PISST,"qBCProd",false)+"</qBCProd>"+
                "<vAliqProd>"+getValorFromXML(PISST,"vAliqProd",false)+"</vAliqProd>";
            }
            imposto = imposto + "</PISST>";
        }

        //COFINS
        String COFINS;
        // COFINS repeats the PIS variants and conversions, but a missing group throws
        // TelleviaException -251.
        COFINS = getValorFromXML(xml,"imposto/COFINS");
        if(COFINS == null)
            throw new TelleviaException(-251, "Tag 'COFINS' Obrigatoria nao informada!");

        imposto = imposto + "<COFINS>";

        neo_imposto = COFINS;
        i = neo_imposto.indexOf("<");
        f = neo_imposto.indexOf(">");
        tipo = neo_imposto.substring(i+1, f);

        // As with PIS, 7.6 becomes 0.0760.
        if(tipo.equals("COFINSAliq")){
            String pCOFINS = getValorFromXML(xml,"COFINSAliq/pCOFINS",true);
            pCOFINS = String.format("%.4f",Double.parseDouble(pCOFINS)/100);
            pCOFINS = pCOFINS.replace(",", ".");
            String cst = getValorFromXML(COFINS,"COFINSAliq/CST",true);
            String vBC = getValorFromXML(COFINS,"COFINSAliq/vBC",true);

            imposto = imposto +
             "<COFINSAliq>"+
             "<CST>"+cst+"</CST>"+
             "<vBC>"+vBC+"</vBC>"+
             "<pCOFINS>"+pCOFINS+"</pCOFINS>"+
             "</COFINSAliq>";
        }
        else if(tipo.equals("COFINSQtde")){
            String qBCProd = getValorFromXML(xml,"COFINSQtde/qBCProd",true);
            qBCProd = String.format("%.4f",Double.parseDouble(qBCProd));
            qBCProd = qBCProd.replace(",",".");

            String vAliqProd = getValorFromXML(xml,"COFINSQtde/vAliqProd",true);
            vAliqProd = String.format("%.4f",Double.parseDouble(vAliqProd));
            vAliqProd = vAliqProd.replace(",",".");

            String cst = getValorFromXML(COFINS,"COFINSQtde/CST",true);

            imposto = imposto +
            "<COFINSQtde>"+
            "<CST>"+cst+"</CST>"+
            "<qBCProd>"+qBCProd+"</qBCProd>"+
            "<vAliqProd>"+vAliqProd+"</vAliqProd>"+
            "</COFINSQtde>";

        }else if(tipo.equals("COFINSNT")){
             String cst = getValorFromXML(COFINS,"COFINSNT/CST",true);

             imposto = imposto +
              "<COFINSNT>"+
              "<CST>"+cst+"</CST>"+
              "</COFINSNT>";

        }else if(tipo.equals("COFINSSN")){
            String cst = getValorFromXML(COFINS,"COFINSSN/CST",true);

            imposto = imposto +
            "<COFINSSN>"+
                    "<CST>"+cst+"</CST>"+
            "</COFINSSN>";

        }else if(tipo.equals("COFINSOutr")){
            String vl ;
            String cst = getValorFromXML(COFINS,"COFINSOutr/CST",true);

            imposto = imposto +
                      "<COFINSOutr>"+
                      "<CST>"+cst+"</CST>";

            vl = getValorFromXML(COFINS,"COFINSOutr/vBC",false);
            if(vl != null){
                Double valor = Double.parseDouble(vl);
                vl = String.format("%.2f",valor);
                vl = vl.replace(",",".");
                imposto = imposto + "<vBC>"+vl+"</vBC>";
            }

            vl = getValorFromXML(COFINS,"COFINSOutr/pCOFINS",false);
            if(vl != null){
                Double valor = Double.parseDouble(vl)/100;
                vl = String.format("%.4f",valor);
                vl = vl.replace(",",".");
                imposto = imposto + "<pCOFINS>"+vl+"</pCOFINS>";
            }

            vl = getValorFromXML(COFINS,"COFINSOutr/qBCProd",false);
            if(vl != null){
                Double valor = Double.parseDouble(vl);
                vl = String.format("%.4f",valor);
                vl = vl.replace(",",".");
                imposto = imposto + "<qBCProd>"+vl+"</qBCProd>";
            }

            vl = getValorFromXML(COFINS,"COFINSOutr/vAliqProd",false);
            if(vl != null){
                Double valor = Double.parseDouble(vl);
                vl = String.format("%.4f",valor);
                vl = vl.replace(",",".");
                imposto = imposto + "<vAliqProd>"+vl+"</vAliqProd>";
            }

            imposto = imposto + "</COFINSOutr>";

        }else{
            throw new TelleviaException(-130, "Imposto COFINS da NFCe '" + tipo + "' nao conhecido pelo SAT!");
        }
        imposto = imposto + "</COFINS>";

        String COFINSST;
        // COFINSST mirrors PISST, except that its quantity form makes qBCProd and vAliqProd
        // mandatory.
        COFINSST = getValorFromXML(xml,"imposto/COFINSST");
        if(COFINSST != null){
            imposto = imposto + "<COFINSST>";

            /* vBC | qBCProd | pCOFINS | vAliqProd */
            String valor = getValorFromXML(COFINSST,"pCOFINS",false);

            if(valor != null){
                valor = getValorFromXML(xml,"COFINSST/pCOFINS",false);
                valor = String.format("%.4f",Double.parseDouble(valor)/100);
                valor = valor.replace(",",".");
                imposto = imposto +
                 "<vBC>"+getValorFromXML(COFINSST,"vBC",false)+"</vBC>"+
                 "<pCOFINS>"+valor+"</pCOFINS>";
            }else
            {
                imposto = imposto +
                "<qBCProd>"+getValorFromXML(COFINSST,"qBCProd",true)+"</qBCProd>"+
                "<vAliqProd>"+getValorFromXML(COFINSST,"vAliqProd",true)+"</vAliqProd>";
            }

            imposto = imposto + "</COFINSST>";
        }

        /* fim */
        return imposto + "</imposto>";
    }

    /**
     * Builds the SAT prod element. cProd, xProd, NCM, CFOP, uCom, qCom and vUnCom are required;
     * cEAN is written only when non-blank, vDesc and vOutro only when present, and indRegra comes
     * from configuration. A non-numeric qCom or vUnCom becomes TelleviaException -121; missing
     * required tags propagate as -120.
     */
    private static String retornaTagProdSat(String xml, Context context) {
        String prod = "<prod><cProd>";
        try{
            String tag ;
            tag = getValorFromXML(xml, "prod/cProd",true);

            prod += tag;
            prod = prod + "</cProd>";

            tag = getValorFromXML(xml,"prod/cEAN");
            if(tag != null){
                if(!tag.trim().equals(""))
                    prod = prod + "<cEAN>" + tag + "</cEAN>";
            }

            tag = getValorFromXML(xml, "prod/xProd",true);
            prod = prod + "<xProd>" + tag + "</xProd>";

            tag = getValorFromXML(xml, "prod/NCM",true);
            prod = prod + "<NCM>" + tag + "</NCM>";

            tag = getValorFromXML(xml, "prod/CFOP",true);
            prod = prod + "<CFOP>" + tag + "</CFOP>";

            tag = getValorFromXML(xml, "prod/uCom",true);


            prod = prod + "<uCom>" + tag + "</uCom>";

            tag = getValorFromXML(xml, "prod/qCom",true);

            tag = String.format("%.4f", Double.parseDouble(tag));
            tag = tag.replace(",", ".");
            prod = prod + "<qCom>" + tag + "</qCom>";

            tag = getValorFromXML(xml, "prod/vUnCom",true);

            Double vl = Double.parseDouble(tag);
            // vUnCom goes through Utils.arredondarTruncar with 3 places and is printed with three
            // decimals.
            tag = String.format("%.3f",Utils.arredondarTruncar(vl,3,context));
            tag = tag.replace(",", ".");
            prod = prod + "<vUnCom>" + tag + "</vUnCom>";

            tag = Utils.pesquisarValor("PROD\\indRegra",2, context);
            tag = "<indRegra>" + tag + "</indRegra>";
            prod = prod +  tag;


            // fazTotal subtracts the sum of these same item values from the order totals, so what
            // is read here also drives the subtotal adjustments.
            tag = getValorFromXML(xml, "prod/vDesc");
            if(tag != null)
                prod = prod + "<vDesc>" + tag + "</vDesc>";

            tag = getValorFromXML(xml, "prod/vOutro");
            if(tag != null)
                prod = prod + "<vOutro>" + tag + "</vOutro>";

            // CEST and the fuel product code become obsFiscoDet entries; their double-quoted
            // attributes turn into single quotes in parseNFCe2Sat.
            tag = getValorFromXML(xml, "prod/CEST");
            if(tag != null)
                prod = prod + "<obsFiscoDet xCampoDet=\"Cod. CEST\"><xTextoDet>" + tag + "</xTextoDet></obsFiscoDet>";

            tag = getValorFromXML(xml, "prod/comb/cProdANP");
            if(tag != null)
                prod = prod + "<obsFiscoDet xCampoDet=\"Cod. Produto ANP\"><xTextoDet>" + tag + "</xTextoDet></obsFiscoDet>";

            prod = prod + "</prod>";
        }catch (NumberFormatException ex){
            throw new TelleviaException(-121, "Formatacao de tag NFCe invalida. Verifique os valores contido na tag <prod>. [CAUSA: '" + ex.getCause() + "']");
        }

        return prod;
    }

    /**
     * Converts every det block in document order through retornaDetItemSat. At least one is
     * required, otherwise TelleviaSatException -120; the scan stops when no further opening tag or
     * no closing tag is found.
     */
    private static void fazItens(String xml, StringBuffer command, Context context) {

        String b;
        String tag;
        //Ponteiro inicial de comparação
        int incremento = 0;
        //tag de fechamento
        String ftag = "</det>";
        //posicoes inicial e final e tag de abertura
        String itag = "<det nItem";
        int i = xml.indexOf(itag);
        int f = 0;
        if(i == -1)
            throw new TelleviaSatException(-120, "Tag 'det Item' obrigatoria nao informada !");
        b = xml.substring(i);
        i = 0;
        while(i !=-1){
            // i is relative to incremento, the end of the previous det, so inicio is the current
            // det's start in b. Example: a first det spanning 0 to 40 sets incremento to 40, and a
            // second directly after gives i 0, inicio 40.
            int inicio = i + incremento;
            //indexOf realiza a busca na string, partindo da posição inicial do item atual
            f = b.substring(inicio).indexOf(ftag);
            if(f == -1)
                break;
            // Converts back to a position in b and adds 6, the length of "</det>".
            f = f + inicio + 6;
            tag = b.substring(inicio, f);
            command.append(retornaDetItemSat(tag,context));
            incremento = f;
            //O indexOf retorna a posição da string buscada em relação a posição inicial presente no substring
            i = b.substring(incremento).indexOf(itag);
        }
    }

    /**
     * Each builder appends to the shared buffer, so this call order becomes the element order
     * inside infCFe. Conversion errors are thrown before the file is touched; on success the
     * returned string is the text written to EnvioSAT.xml.
     */
    public static String parseNFCe2Sat(String xml, Context context) {
        String path;

        StringBuffer command = new StringBuffer();
        fazCabecalho(xml,command,context);
        fazItens(xml, command,context);
        fazTotal(xml, command);
        fazPagamento(xml, command);
        fazEncerramento(xml, command);
        xml = adicionaTags(command.toString(),context);
        // Leaves one line starting at <CFe>.
        xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>","").replace("\n","").replace("\r","");
        // Every double quote becomes a single quote, including attribute delimiters such as
        // versaoDadosEnt and xCampoDet and quotes inside text values.
        xml = xml.replace("\"","'");
        path = "EnvioSAT.xml";
        // The previous EnvioSAT.xml is removed before the new content is written.
        Utils.apagarArquivo(path,context);
        Utils.gerarArquivo(xml,path,context);
        return xml;
    }
}
