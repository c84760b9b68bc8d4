/*
 * Builds a fixed three-level JDOM2 element tree in memory. Every element is created empty as a
 * field when the object is constructed, and vinculaXml attaches them so that NFSe holds the flat
 * values followed by Prestador, which in turn holds the issuer values followed by enderPrest. The
 * fields are package-visible, so classes in this package can reach each element directly to set
 * its text. The tree exists only after vinculaXml has run, and nfse is its root.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import org.jdom2.Element;

/**
 * Elements of GSE_Framework.xml: the NFSe values sit directly under the root, the issuer's under
 * Prestador and its address under Prestador/enderPrest, as Op_XmlAuxiliar reads them back.
 */
public class ElementosXmlAuxiliar {
    /**
     * No shown code gives nfse a parent, so it is the element to serialize or attach elsewhere
     * once the tree is linked.
     */
    Element nfse = new Element("NFSe");
    Element incCult = new Element("incCult");
    Element natOp = new Element("natOp");
    Element operacao = new Element("Operacao");
    Element optSn = new Element("OPtSn");
    Element empck = new Element("EmpCK");
    Element emppk = new Element("EmpPK");
    Element empco = new Element("EmpCO");
    Element rpsNumero = new Element("rpsNumero");
    Element rpsSerie = new Element("rpsSerie");
    Element rpsTipo = new Element("rpsTipo");
    Element status = new Element("Status");
    Element tpAmb = new Element("tpAmb");
    Element estadoCfe = new Element("EstadoCFe");
    Element aliqIss = new Element("ValAliqISS");
    Element tribut = new Element("Tributavel");
    Element respRet = new Element("RespRetencao");
    Element tributMun = new Element("TributMunicipio");
    Element iteListServ = new Element("IteListServico");
    Element Cnae = new Element("Cnae");
    Element xml = new Element("xml");
    Element timeoutRet = new Element("TimeoutRet");
    Element impressaoCompleta = new Element("ImpressaoCompleta");
    Element historicoXML = new Element("HistoricoXML");
    Element localArquivos = new Element("LocalArquivos");

    Element prestador = new Element("Prestador");
    Element cnpj = new Element("Cnpj");
    Element cpf = new Element("Cpf");
    Element xNome = new Element("xNome");
    Element xFant = new Element("xFant");
    Element im = new Element("IM");
    Element ie = new Element("IE");

    Element enderPrest = new Element("enderPrest");
    Element tpEnd = new Element("tpEnd");
    Element xLgr = new Element("xLgr");
    Element nro = new Element("nro");
    Element xBairro = new Element("xBairro");
    Element cMun = new Element("cMun");
    Element uf = new Element("UF");
    Element cep = new Element("CEP");
    Element email = new Element("Email");

    /**
     * Links the elements into the tree once: JDOM2 refuses an element that already has a parent.
     */
    public void vinculaXml() {
        // prestador gets its parent in the first loop, so a parent on it marks an earlier
        // completed call, and a repeat call returns before any addContent.
        if (prestador.getParent() != null) return;
        // Array order is child order in the output: the twenty-four value elements come first and
        // prestador comes last.
        for (Element e : new Element[]{incCult, natOp, operacao, optSn, empck, emppk, empco, rpsNumero, rpsSerie, rpsTipo,
                status, tpAmb, estadoCfe, aliqIss, tribut, respRet, tributMun, iteListServ, Cnae, xml, timeoutRet,
                impressaoCompleta, historicoXML, localArquivos, prestador}) {
            nfse.addContent(e);
        }
        // enderPrest is added after the six issuer values, so the address closes the Prestador
        // element.
        for (Element e : new Element[]{cnpj, cpf, xNome, xFant, im, ie, enderPrest}) {
            prestador.addContent(e);
        }
        // The eight address elements are added in this order, the same order EnderPrest checks
        // their tag names.
        for (Element e : new Element[]{tpEnd, xLgr, nro, xBairro, cMun, uf, cep, email}) {
            enderPrest.addContent(e);
        }
    }
}
