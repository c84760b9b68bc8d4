package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import java.io.StringWriter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Classe criada para gravar arquivo de configuração da máquina fiscal no armazenamento interno através de uma String XML.
 *
 */

public class PersistenciaXML {

    /**
     * Context of the last carrega, whose app folder persiste writes to (the folder carrega reads).
     */
    private static Context contexto;

    /**
     * Never returns null. An empty file, a TelleviaException or an XStreamException all yield a default
     * SAT_Framework_XML instead of an error.
     */
    public static SAT_Framework_XML carrega (Context contexto) throws TelleviaCheckedException {
        String strXML;
        SAT_Framework_XML sat_framework_xml;
        PersistenciaXML.contexto = contexto;

        try {
            strXML = Utils.fnLerArquivoTexto("SAT_Framework.xml", contexto);

            // Defaults built from an empty file are not written back.
            if(strXML.isEmpty()){
                sat_framework_xml = new SAT_Framework_XML();
            }else {

                XStream form = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
                form.ignoreUnknownElements();
                form.allowTypesByWildcard(new String[]{"br.com.tellevia.framework.mobile.sat.**"});
                form.alias("DARUMAMOBILESAT", SAT_Framework_XML.class);

                sat_framework_xml = (SAT_Framework_XML)form.fromXML(strXML);
                // After a successful parse, the file is rewritten with whatever completaXml
                // changed.
                sat_framework_xml.completaXml();
                persiste(sat_framework_xml);
            }

        }catch (TelleviaException de){
            de.printStackTrace();
            sat_framework_xml = new SAT_Framework_XML();
        }catch (XStreamException qe){
            qe.printStackTrace();
            sat_framework_xml = new SAT_Framework_XML();
        }
        return sat_framework_xml;
    }

    /**
     * Every failure, including serialization errors, becomes code -52 with the same message. The
     * file is replaced (deleted, then written) and ends with a newline.
     */
    public static void persiste(SAT_Framework_XML sat_Framework_XML) throws TelleviaCheckedException{
        StringWriter stringWriter = new StringWriter();

        Format out = new Format(0);

        Persister serializer = new Persister(out);

        try {
            serializer.write(sat_Framework_XML, stringWriter);
            String xmlString = stringWriter.toString();

            Utils.apagarArquivo("SAT_Framework.xml", contexto);
            Utils.gerarArquivo(xmlString.concat("\n"), "SAT_Framework.xml", contexto);
        }catch (TelleviaException ioe){
            throw new TelleviaCheckedException(-52, "Erro ao criar SAT_Framework.xml.");
        }catch (Exception e){
            throw new TelleviaCheckedException(-52, "Erro ao criar SAT_Framework.xml.");
        }

    }
}
