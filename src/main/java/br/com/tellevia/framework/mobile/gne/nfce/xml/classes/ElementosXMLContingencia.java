package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * Elements naming the note issued offline (number and series), filled by Op_XmlContingencia.
 */
public class ElementosXMLContingencia {

	public Element contingencia = new Element("Contingencia");
	public Element nNF          = new Element("nNF");
	public Element serie        = new Element("serie");

	/** Links nNF and serie under Contingencia; linking again on the same instance is allowed. */
	public void vinculaXml() {
		ElementosXmlCancelamento.adicionar(contingencia, nNF, serie);
	}
}
