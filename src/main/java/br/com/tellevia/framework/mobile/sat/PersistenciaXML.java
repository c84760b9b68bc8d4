package br.com.tellevia.framework.mobile.sat;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import l0.d_2;

import s1.f2;

import v1.a_2;

import w0.c_2;
import w0.e_2;

/**
 * Classe criada para gravar arquivo de configuração da máquina fiscal no armazenamento interno através de uma String XML.
 *
 */

public class PersistenciaXML {

    /**
     * Never returns null. An empty file, a TelleviaException or an l0.e_2 error all yield a default
     * SAT_Framework_XML instead of an error.
     */
    public static SAT_Framework_XML carrega (Context contexto) throws TelleviaCheckedException {
        String strXML;
        SAT_Framework_XML sat_framework_xml;


        try {
            strXML = Utils.fnLerArquivoTexto("SAT_Framework.xml", contexto);

            // Defaults built from an empty file are not written back.
            if(strXML.isEmpty()){
                sat_framework_xml = new SAT_Framework_XML();
            }else {

                d_2 form = new d_2(new c_2(new e_2("_")));
                form.b();
                form.a(SAT_Framework_XML.class,"DARUMAMOBILESAT");

                sat_framework_xml = (SAT_Framework_XML)form.a(strXML);
                // After a successful parse, the file is rewritten with whatever completaXml
                // changed.
                sat_framework_xml.completaXml();
                persiste(sat_framework_xml);
            }

        }catch (TelleviaException de){
            de.printStackTrace();
            sat_framework_xml = new SAT_Framework_XML();
        }catch (l0.e_2 qe){
            qe.printStackTrace();
            sat_framework_xml = new SAT_Framework_XML();
        }
        return sat_framework_xml;
    }

    /**
     * Every failure, including serialization errors, becomes code -52 with the same message. The
     * file is replaced, not appended, and ends with a newline.
     */
    public static void persiste(SAT_Framework_XML sat_Framework_XML) throws TelleviaCheckedException{
        StringWriter stringWriter = new StringWriter();

        a_2 out = new a_2(0);

        f2 serializer = new f2(out);

        try {
            serializer.a(sat_Framework_XML, stringWriter);
            String xmlString = stringWriter.toString();

            File arquivoXML = new File(Environment.getDownloadCacheDirectory(), "SAT_Framework.xml");
            FileOutputStream fos = new FileOutputStream(arquivoXML, false);
            fos.write(xmlString.concat("\n").getBytes());
            fos.close();
        }catch (IOException ioe){
            throw new TelleviaCheckedException(-52, "Erro ao criar SAT_Framework.xml.");
        }catch (Exception e){
            throw new TelleviaCheckedException(-52, "Erro ao criar SAT_Framework.xml.");
        }

    }
}
