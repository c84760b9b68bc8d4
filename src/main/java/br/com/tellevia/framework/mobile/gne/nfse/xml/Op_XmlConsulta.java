/*
 * Builds a consulta request by filling the bound consulta elements with a number range, series,
 * access key and issue-date limits. Version and tpAmb are fixed, and the emitter CNPJ comes from
 * the shared Prestador holder inherited from Op_XmlAuxiliar, so that holder has to be filled
 * first. gerarXmlConsulta wraps the fill and rethrows failures with a prefix.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;

public class Op_XmlConsulta extends Op_XmlAuxiliar {

    /**
     * Instance field, unlike the static holders inherited from the parent class.
     */
    ElementosXmlConsulta o_xmlCon = (ElementosXmlConsulta) Objetos.getInstance(6);

    /**
     * Always returns an empty string; the request is left in the bound consulta elements. Any
     * failure is rethrown as TelleviaException.
     */
    public String gerarXmlConsulta(String columnIndexStr, String columnIndexLastStr, String serie, String chaveAcesso, String dataEmiFinal, String dataEmiIni) {
        try {
            preencherXmlConsultaNFCe(columnIndexStr, columnIndexLastStr, serie, chaveAcesso, dataEmiFinal,dataEmiIni);
        } catch (Exception e) {
            throw new TelleviaException(ExceptionLogFormatter.format(e, new StringBuilder("Erro ao criar xml de consulta: ")));
        }

        return "";
    }


    /**
     * Empty range bounds become "0"; for example "" and "15" give numIni 0 and numFinal 15. A null
     * bound throws NullPointerException on equals.
     */
    public void preencherXmlConsultaNFCe(String columnIndexStr, String columnIndexLastStr, String serie, String chaveAcesso, String dataEmiFinal, String dataEmiIni) {
        String columnIndex_ = columnIndexStr;
        String columnIndexLast = columnIndexLastStr;

        // Bound before any setText, as the elements are written through this binding.
        o_xmlCon.vinculaXml();

        o_xmlCon.versao.setText("1.00");
        o_xmlCon.tpAmb.setText("2");
        // Null until lerXmlAuxiliar or inserirTag has filled the shared Prestador.
        o_xmlCon.cnpjEmissor.setText(o_p.getCnpj());

        if (columnIndex_.equals(""))
            columnIndex_ = "0";

        if (columnIndexLast.equals(""))
            columnIndexLast = "0";

        o_xmlCon.numIni.setText(columnIndex_);
        o_xmlCon.numFinal.setText(columnIndexLast);

        o_xmlCon.serie.setText(serie);
        o_xmlCon.chaAcesso.setText(chaveAcesso);

        o_xmlCon.dataEmiFinal.setText(dataEmiFinal);
        o_xmlCon.dataEmiIni.setText(dataEmiIni);
    }

}
