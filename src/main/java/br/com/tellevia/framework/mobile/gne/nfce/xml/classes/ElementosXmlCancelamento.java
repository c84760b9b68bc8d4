package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * Elements of the NFC-e cancellation event (XMl_Cancelamento.xml), in the layout that
 * NFCe.fnGerarXMLCancelamento writes as text: EnvioEvento, Evento, EveInf and Evedet.
 * Op_XmlCanc fills the values and then links the tree with vincularXml.
 */
public class ElementosXmlCancelamento {

	public Element EnvioEvento      = new Element("EnvioEvento");
	public Element ModeloDocumento  = new Element("ModeloDocumento");
	public Element Versao           = new Element("Versao");
	public Element Evento           = new Element("Evento");
	public Element NtfCnpjEmissor   = new Element("NtfCnpjEmissor");
	public Element NtfNumero        = new Element("NtfNumero");
	public Element NtfSerie         = new Element("NtfSerie");
	public Element tpAmb            = new Element("tpAmb");
	public Element ChaAcesso        = new Element("ChaAcesso");
	public Element EveInf           = new Element("EveInf");
	public Element EveDh            = new Element("EveDh");
	public Element EveFusoHorario   = new Element("EveFusoHorario");
	public Element EveTp            = new Element("EveTp");
	public Element EvenSeq          = new Element("EvenSeq");
	public Element Evedet           = new Element("Evedet");
	public Element EveDesc          = new Element("EveDesc");
	public Element EvexJust         = new Element("EvexJust");
	public Element EvenProt         = new Element("EvenProt");

	/**
	 * Links the elements under EnvioEvento. EvenProt is linked only when comProtocolo is true.
	 * Every element is detached first, so the tree can be linked again on the same instance.
	 */
	public void vincularXml(boolean comProtocolo) {
		adicionar(EnvioEvento, ModeloDocumento, Versao, Evento);
		adicionar(Evento, NtfCnpjEmissor, NtfNumero, NtfSerie, tpAmb, ChaAcesso, EveInf);
		adicionar(EveInf, EveDh, EveFusoHorario, EveTp, EvenSeq, Evedet);
		if (comProtocolo)
			adicionar(Evedet, EveDesc, EvexJust, EvenProt);
		else {
			retirarElemento(EvenProt);
			adicionar(Evedet, EveDesc, EvexJust);
		}
	}

	/** Takes the element out of the tree it is linked to, if any. */
	public void retirarElemento(Element elemento) {
		elemento.detach();
	}

	static void adicionar(Element pai, Element... filhos) {
		for (Element filho : filhos) {
			filho.detach();
			pai.addContent(filho);
		}
	}
}
