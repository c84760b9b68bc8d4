/*
 * Creates the ten JDOM2 elements of a query request up front. vinculaXml must run before consulta
 * is serialized, because until then the nine value elements have no parent and consulta has no
 * children.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import org.jdom2.Element;

/**
 * Elements of the NFS-e query request. vinculaXml links them under Consulta once.
 */
public class ElementosXmlConsulta {
    Element consulta = new Element("Consulta");
    Element versao = new Element("Versao");
    Element tpAmb = new Element("tpAmb");
    Element cnpjEmissor = new Element("CnpjEmissor");
    Element numIni = new Element("NumeroInicial");
    Element numFinal = new Element("NumeroFinal");
    Element serie = new Element("Serie");
    Element chaAcesso = new Element("ChaveAcesso");
    Element dataEmiIni = new Element("DataEmissaoInicial");
    Element dataEmiFinal = new Element("DataEmissaoFinal");

    public void vinculaXml() {
        // versao is the first child added, so a parent on it means linking already ran and a
        // repeat call returns at once.
        if (versao.getParent() != null) return;
        consulta.addContent(versao);
        consulta.addContent(tpAmb);
        consulta.addContent(cnpjEmissor);
        consulta.addContent(numIni);
        consulta.addContent(numFinal);
        consulta.addContent(serie);
        consulta.addContent(chaAcesso);
        consulta.addContent(dataEmiIni);
        consulta.addContent(dataEmiFinal);
    }
}
