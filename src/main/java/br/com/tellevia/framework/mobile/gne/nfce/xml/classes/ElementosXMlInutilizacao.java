package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * Elements of the NFC-e number-voiding request (XML_Inutilizacao.xml), in the layout that
 * NFCe.fnGerarInutilizacao writes as text. Op_XmlInutilizacao fills the values and links the tree.
 */
public class ElementosXMlInutilizacao {

	public Element inutilizacao     = new Element("Inutilizacao");
	public Element modeloDocumento  = new Element("ModeloDocumento");
	public Element versao           = new Element("Versao");
	public Element cnpjEmissor      = new Element("CnpjEmissor");
	public Element ambiente         = new Element("tpAmb");
	public Element numeroInicial    = new Element("NumeroInicial");
	public Element numeroFinal      = new Element("NumeroFinal");
	public Element serie            = new Element("Serie");
	public Element justificativa    = new Element("Justificativa");

	/** Links the elements under Inutilizacao; linking again on the same instance is allowed. */
	public void vinculaXml() {
		ElementosXmlCancelamento.adicionar(inutilizacao, modeloDocumento, versao, cnpjEmissor, ambiente,
				numeroInicial, numeroFinal, serie, justificativa);
	}
}
