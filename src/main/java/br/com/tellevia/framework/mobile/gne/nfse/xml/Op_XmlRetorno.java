/*
 * Parses a sale XML, either from a file when conteudoXml is empty or from conteudoXml itself, and
 * copies values from its RPS element into four maps: RPS data, Prestador with its address, Servico
 * values and Tomador. The maps are instance fields that are never cleared, so each call overwrites
 * matching keys and keeps keys from earlier calls. Every failure, including missing elements,
 * comes out as TelleviaException carrying only the original message.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

public class Op_XmlRetorno extends Utils {

    /**
     * Some keys differ from the XML names: TomaEndereco is stored as Endereco, TomaUF as Uf, and
     * ValINSS as ValorInss.
     */
    protected HashMap<String,String> retTomador = new HashMap();
    protected HashMap<String,String> retPrestador = new HashMap();
    protected HashMap<String,String> retServicos = new HashMap();
    protected HashMap<String,String> retNFse = new HashMap();


    /**
     * A null conteudoXml throws NullPointerException on isEmpty, which the catch rethrows.
     */
    public void lerXMlVendaTellevia(String nomeArquivo, String conteudoXml, Context context){
        SAXBuilder parser;

        try {

            parser = new SAXBuilder();
            Document xml = null;
            File xmlFile;

            // Only the empty string selects the file path; any other content is parsed as XML
            // text.
            if(conteudoXml.isEmpty()) {

                xmlFile = Utils.fnLerLocalArquivoRetornaFile(nomeArquivo, "", 0, context);

                    // This throw is caught by the outer catch and rethrown with the same message.
                    if(xmlFile == null)
                        throw new TelleviaException("Erro ao carregar arquivo " + nomeArquivo);

                    xml = parser.build(xmlFile);

            } else {
                StringReader sr = new StringReader(conteudoXml);
                xml = parser.build(sr);
            }
                xml.getRootElement();
                Element xmlDoc = xml.getRootElement();

                Element prestador = null;
                Element servico = null;
                Element tomador = null;
                Element xElFilho = null;

                // Despite its name, this variable holds the RPS element; Prestador, Servico and
                // Tomador are all read as its children. A missing child makes a later call throw
                // NullPointerException, whose message may be null.
                prestador = xmlDoc.getChild("RPS", Namespace.NO_NAMESPACE);
                retNFse.put("RPSNumero", prestador.getChildText("RPSNumero"));
                retNFse.put("RPSSerie", prestador.getChildText("RPSSerie"));
                retNFse.put("dEmis", prestador.getChildText("dEmis"));
                retNFse.put("tpAmb", prestador.getChildText("tpAmb"));

                // xElFilho is reused for Prestador here and for Valores below.
                xElFilho = prestador.getChild("Prestador", Namespace.NO_NAMESPACE);
                retPrestador.put("CNPJ_prest", xElFilho.getChildText("CNPJ_prest"));
                retPrestador.put("xNome", xElFilho.getChildText("xNome"));
                retPrestador.put("IM", xElFilho.getChildText("IM"));

                Element xElAux = xElFilho.getChild("enderPrest", Namespace.NO_NAMESPACE);
                retPrestador.put("xLgr", xElAux.getChildText("xLgr"));
                retPrestador.put("nro", xElAux.getChildText("nro"));
                retPrestador.put("xBairro", xElAux.getChildText("xBairro"));
                retPrestador.put("UF", xElAux.getChildText("UF"));


                servico = prestador.getChild("Servico", Namespace.NO_NAMESPACE);

                xElFilho = servico.getChild("Valores", Namespace.NO_NAMESPACE);
                retServicos.put("ValServicos", xElFilho.getChildText("ValServicos"));
                retServicos.put("ValDeducoes", xElFilho.getChildText("ValDeducoes"));
                retServicos.put("ValISS", xElFilho.getChildText("ValISS"));
                retServicos.put("ValLiquido", xElFilho.getChildText("ValLiquido"));
                retServicos.put("ValDescIncond", xElFilho.getChildText("ValDescIncond"));
                retServicos.put("ValDescCond", xElFilho.getChildText("ValDescCond"));
                // From here the keys get a Valor prefix and mixed case, unlike the XML names.
                retServicos.put("ValorInss", xElFilho.getChildText("ValINSS"));
                retServicos.put("ValorIssRetido", xElFilho.getChildText("ValISSRetido"));
                retServicos.put("ValorPis", xElFilho.getChildText("ValPIS"));
                retServicos.put("ValorCofins", xElFilho.getChildText("ValCOFINS"));

                // Discriminacao is a direct child of Servico, not of Valores.
                retServicos.put("Discriminacao", servico.getChildText("Discriminacao"));


                tomador = prestador.getChild("Tomador", Namespace.NO_NAMESPACE);

                retTomador.put("TomaCPF", tomador.getChildText("TomaCPF"));
                retTomador.put("TomaCNPJ", tomador.getChildText("TomaCNPJ"));
                retTomador.put("TomaRazaoSocial", tomador.getChildText("TomaRazaoSocial"));
                retTomador.put("Endereco", tomador.getChildText("TomaEndereco"));
                retTomador.put("Numero", tomador.getChildText("TomaNumero"));
                retTomador.put("Bairro", tomador.getChildText("TomaBairro"));
                retTomador.put("Uf", tomador.getChildText("TomaUF"));


        }catch (Exception e){
            throw new TelleviaException(e.getMessage());
        }
    }
}
