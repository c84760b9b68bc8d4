package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/**
 * The shared element holder that Objetos hands out as code 39. No NFC-e code reads members from
 * it: the settings tree is written by Op_XmlAuxiliar and read through Utils.pesquisarValor.
 */
public class ElementosXmlAuxiliar {
}
