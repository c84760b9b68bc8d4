package br.com.tellevia.framework.mobile.gne.nfse.xml;

/**
 * Holds one lazily created instance per numeric code, so every caller that asks for the same code
 * gets the same object. A code with no case returns whatever the previous call returned.
 */
public class Objetos {
    static Object obj;

    static ElementosXmlAuxiliar gs = null;
    static NfseAuxiliar o_nfse = null;
    static Xml_ElementosEnvioNFSe gs_danfe = null;
    static Prestador o_p = null;
    static EnderPrest o_ep = null;
    static Op_XmlAuxiliar op_xmlAuxi = null;
    static ElementosXmlConsulta gs_cons = null;

    public static Object getInstance(int opcao) {
        switch (opcao) {
            case 0:
                obj = (gs == null) ? (gs = new ElementosXmlAuxiliar()) : gs;
                break;
            case 1:
                obj = (o_nfse == null) ? (o_nfse = new NfseAuxiliar()) : o_nfse;
                break;
            case 2:
                obj = (gs_danfe == null) ? (gs_danfe = new Xml_ElementosEnvioNFSe()) : gs_danfe;
                break;
            case 3:
                obj = (o_p == null) ? (o_p = new Prestador()) : o_p;
                break;
            case 4:
                obj = (o_ep == null) ? (o_ep = new EnderPrest()) : o_ep;
                break;
            case 5:
                obj = (op_xmlAuxi == null) ? (op_xmlAuxi = new Op_XmlAuxiliar()) : op_xmlAuxi;
                break;
            case 6:
                obj = (gs_cons == null) ? (gs_cons = new ElementosXmlConsulta()) : gs_cons;
                break;
        }
        return obj;
    }

    /**
     * Replaces the shared code 2 instance with a fresh one, discarding the envio built on it.
     */
    public static void renovarGsDanfe() {
        obj = gs_danfe = new Xml_ElementosEnvioNFSe();
    }
}
