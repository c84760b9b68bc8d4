/*
 * Builds and saves a query XML whose root Consulta holds fixed child elements kept as fields.
 * preencherXmlConsultaNFCe sets their text from its arguments and from configuration values,
 * defaulting empty numbers and dates. It then calls gerarXmlConsulta, which attaches every child
 * in a fixed order and writes the tree to XML_Consulta.xml. vinculaXML_ReImprimir attaches a
 * smaller set that carries either the number range or the access key.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;

public class Op_XmlConsulta {

    /**
     * Children stay fields across calls. In JDOM an element may have only one parent, so attaching
     * them a second time, as on a repeated call or after vinculaXML_ReImprimir, makes addContent
     * throw.
     */
    Element Consulta = new Element("Consulta");

    Element ModeloDocumento = new Element("ModeloDocumento");
    Element Versao          = new Element("Versao");
    Element tpAmb           = new Element("tpAmb");
    Element CnpjEmissor     = new Element("CnpjEmissor");
    Element NumeroInicial   = new Element("NumeroInicial");
    Element NumeroFinal     = new Element("NumeroFinal");
    Element Serie           = new Element("Serie");
    Element ChaveAcesso     = new Element("ChaveAcesso");
    Element DataEmissaoInicial  = new Element("DataEmissaoInicial");
    Element DataEmissaoFinal    = new Element("DataEmissaoFinal");
    Element dhUF                = new Element("dhUF");

    public String gerarXmlConsulta(Context context){
        try {
            vinculaXML_RetornaInfo();


            return Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml", context);

        } catch (Exception e) {
            // After such a failure, a detached copy of Consulta as it stands is written under the
            // same file name.
            try{
                Element copy= Consulta.clone();
                copy.detach();
                return  Utils.gravarArquivoXml(copy,"XML_Consulta.xml", context);

            } catch (Exception ex) {
                throw new TelleviaException(ExceptionLogFormatter.format(ex,new StringBuilder("Erro ao criar xml de consulta: ")));
            }
        }
    }

    public void vinculaXML_ReImprimir(boolean chaveAcesso){

        Consulta.addContent(ModeloDocumento);
        Consulta.addContent(Versao);
        Consulta.addContent(tpAmb);
        Consulta.addContent(CnpjEmissor);

        // With an access key, the number range is left out and the key goes after Serie. Without
        // one, the range comes before Serie and no key element is added.
        if(!chaveAcesso)
        {
            Consulta.addContent(NumeroInicial);
            Consulta.addContent(NumeroFinal);
        }

        Consulta.addContent(Serie);

        if(chaveAcesso)
            Consulta.addContent(ChaveAcesso);

    }
    //Vincula todas as tags da consulta
    public void vinculaXML_RetornaInfo() {
        Consulta.addContent(ModeloDocumento);
        Consulta.addContent(Versao);
        Consulta.addContent(tpAmb);
        Consulta.addContent(CnpjEmissor);
        Consulta.addContent(NumeroInicial);
        Consulta.addContent(NumeroFinal);
        Consulta.addContent(Serie);
        Consulta.addContent(ChaveAcesso);
        Consulta.addContent(DataEmissaoInicial);
        Consulta.addContent(DataEmissaoFinal);
        Consulta.addContent(dhUF);
    }

    //Insere os dados de Consulta no xml
    public String preencherXmlConsultaNFCe(String modeloDoc,String notaInicial,String notafinal,String serie,String chAcesso, String dataInicial, String dataFinal, String cnpj,String tpAmb, Context context) {

        String auxvalueTag;

        /***************** Preenchimento das tags ***********************/
        String UF = Utils.pesquisarValor("IDE\\cUF", 1, context);

       String versao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
       // Version codes "15002" and "400" become "3.10" and "4.00"; any other value is written as
       // read.
       if(versao.equals("15002"))
           versao = "3.10";
       else if(versao.equals("400"))
           versao = "4.00";

        this.ModeloDocumento.setText(modeloDoc);
        this.Versao.setText(versao);

        this.tpAmb.setText(tpAmb);

        this.CnpjEmissor.setText(cnpj);

        // Empty numbers become "0", which the dhUF test below relies on.
        if(notaInicial.equals(""))
            notaInicial = "0";
        if(notafinal.equals(""))
            notafinal = "0";
        this.NumeroInicial.setText(notaInicial);
        this.NumeroFinal.setText(notafinal);

        this.Serie.setText(serie);

        this.ChaveAcesso.setText(chAcesso);

        String aux = dataInicial;
        // An empty date is written as an all-zero timestamp rather than left blank.
        if(aux.equals(""))
            aux = "0000-00-00T00:00:00";
        auxvalueTag = aux;
        this.DataEmissaoInicial.setText(auxvalueTag);

        aux = dataFinal;
        if(aux.equals(""))
            aux = "0000-00-00T00:00:00";
        auxvalueTag = aux;
        this.DataEmissaoFinal.setText(auxvalueTag);

        // The state code is set only when nothing narrows the query. For example, empty numbers
        // (now "0"), empty series and empty key set dhUF. Otherwise dhUF keeps its earlier text
        // but is still attached.
        if(notaInicial.trim().equals("0") && notafinal.trim().equals("0") && serie.trim().equals("") && chAcesso.trim().equals(""))
            this.dhUF.setText(UF);

        /******************* Criação do xml *****************************/
        return gerarXmlConsulta(context);
    }
}
