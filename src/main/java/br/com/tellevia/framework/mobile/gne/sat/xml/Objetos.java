package br.com.tellevia.framework.mobile.gne.sat.xml;

/**
 * Holds one lazily created instance per numeric code, so every caller that asks for the same code
 * gets the same object. A code with no case returns whatever the previous call returned.
 */
public class Objetos {
	static Object obj;

	static CONFIGURACAO o_conf = null;
	static IDENTIFICACAO_CFE o_iden = null;
	static EMIT o_emit = null;
	static PROD o_prod = null;
	static ISSQN o_issqn = null;
	static Xml_ElementosAux o_aux = null;
	static Op_XmlAuxiliar op_xmlAuxi = null;

	public static Object getInstance(int opcao) {
		switch (opcao) {
		case 0:
			obj = (o_conf == null) ? (o_conf = new CONFIGURACAO()) : o_conf;
			break;
		case 1:
			obj = (o_iden == null) ? (o_iden = new IDENTIFICACAO_CFE()) : o_iden;
			break;
		case 2:
			obj = (o_emit == null) ? (o_emit = new EMIT()) : o_emit;
			break;
		case 3:
			obj = (o_prod == null) ? (o_prod = new PROD()) : o_prod;
			break;
		case 4:
			obj = (o_issqn == null) ? (o_issqn = new ISSQN()) : o_issqn;
			break;
		case 5:
			obj = (o_aux == null) ? (o_aux = new Xml_ElementosAux()) : o_aux;
			break;
		case 6:
			obj = (op_xmlAuxi == null) ? (op_xmlAuxi = new Op_XmlAuxiliar()) : op_xmlAuxi;
			break;
		}
		return obj;
	}
}
