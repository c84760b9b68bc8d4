package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmldom.XmlElement;

public class Op_XmlConsulta {

    /**
     * The vincula methods append these fixed elements to Consulta's children on each call, so an
     * instance should be linked only once.
     */
    XmlElement Consulta = new XmlElement("Consulta");

    XmlElement ModeloDocumento = new XmlElement("ModeloDocumento");
    XmlElement Versao          = new XmlElement("Versao");
    XmlElement tpAmb           = new XmlElement("tpAmb");
    XmlElement CnpjEmissor     = new XmlElement("CnpjEmissor");
    XmlElement NumeroInicial   = new XmlElement("NumeroInicial");
    XmlElement NumeroFinal     = new XmlElement("NumeroFinal");
    XmlElement Serie           = new XmlElement("Serie");
    XmlElement ChaveAcesso     = new XmlElement("ChaveAcesso");
    XmlElement DataEmissaoInicial  = new XmlElement("DataEmissaoInicial");
    XmlElement DataEmissaoFinal    = new XmlElement("DataEmissaoFinal");
    XmlElement dhUF                = new XmlElement("dhUF");

    public String gerarXmlConsulta(Context context){
        try {
            // Always links the full tag set. vinculaXML_ReImprimir is not used on this path.
            vinculaXML_RetornaInfo();


            return Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml", context);

        } catch (Exception e) {
            try{
                // If writing fails, a finished copy is written instead.
                XmlElement copy= Consulta.copy();
                copy.finish();
                return  Utils.gravarArquivoXml(copy,"XML_Consulta.xml", context);

            } catch (Exception ex) {
                throw new TelleviaException(ExceptionLogFormatter.format(ex,new StringBuilder("Erro ao criar xml de consulta: ")));
            }
        }
    }

    /**
     * With an access key, the number range is left out and the key follows Serie. Without one, the
     * range is included and the key is not.
     */
    public void vinculaXML_ReImprimir(boolean chaveAcesso){

        Consulta.children.add(ModeloDocumento);
        Consulta.children.add(Versao);
        Consulta.children.add(tpAmb);
        Consulta.children.add(CnpjEmissor);

        if(!chaveAcesso)
        {
            Consulta.children.add(NumeroInicial);
            Consulta.children.add(NumeroFinal);
        }

        Consulta.children.add(Serie);

        if(chaveAcesso)
            Consulta.children.add(ChaveAcesso);

    }
    //Vincula todas as tags da consulta
    public void vinculaXML_RetornaInfo() {
        Consulta.children.add(ModeloDocumento);
        Consulta.children.add(Versao);
        Consulta.children.add(tpAmb);
        Consulta.children.add(CnpjEmissor);
        Consulta.children.add(NumeroInicial);
        Consulta.children.add(NumeroFinal);
        Consulta.children.add(Serie);
        Consulta.children.add(ChaveAcesso);
        Consulta.children.add(DataEmissaoInicial);
        Consulta.children.add(DataEmissaoFinal);
        Consulta.children.add(dhUF);
    }

    //Insere os dados de Consulta no xml
    public String preencherXmlConsultaNFCe(String modeloDoc,String notaInicial,String notafinal,String serie,String chAcesso, String dataInicial, String dataFinal, String cnpj,String tpAmb, Context context) {

        String auxvalueTag;

        /***************** Preenchimento das tags ***********************/
        String UF = Utils.pesquisarValor("IDE\\cUF", 1, context);

       String versao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
       // Maps the NT version codes "15002" to "3.10" and "400" to "4.00". Any other value is
       // written as read.
       if(versao.equals("15002"))
           versao = "3.10";
       else if(versao.equals("400"))
           versao = "4.00";

        this.ModeloDocumento.setValue(modeloDoc);
        this.Versao.setValue(versao);

        this.tpAmb.setValue(tpAmb);

        this.CnpjEmissor.setValue(cnpj);

        // Empty note numbers become "0". This is also what makes an empty input count as "no
        // number" in the dhUF check.
        if(notaInicial.equals(""))
            notaInicial = "0";
        if(notafinal.equals(""))
            notafinal = "0";
        this.NumeroInicial.setValue(notaInicial);
        this.NumeroFinal.setValue(notafinal);

        this.Serie.setValue(serie);

        this.ChaveAcesso.setValue(chAcesso);

        String aux = dataInicial;
        // An empty date becomes the placeholder "0000-00-00T00:00:00".
        if(aux.equals(""))
            aux = "0000-00-00T00:00:00";
        auxvalueTag = aux;
        this.DataEmissaoInicial.setValue(auxvalueTag);

        aux = dataFinal;
        if(aux.equals(""))
            aux = "0000-00-00T00:00:00";
        auxvalueTag = aux;
        this.DataEmissaoFinal.setValue(auxvalueTag);

        // dhUF gets cUF only when no number, series or key was given. Otherwise it stays empty.
        if(notaInicial.trim().equals("0") && notafinal.trim().equals("0") && serie.trim().equals("") && chAcesso.trim().equals(""))
            this.dhUF.setValue(UF);

        /******************* Criação do xml *****************************/
        return gerarXmlConsulta(context);
    }
}
