package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

public class Op_XmlRetorno extends Utils {

    protected HashMap<String,String> retTomador = new HashMap();
    protected HashMap<String,String> retPrestador = new HashMap();
    protected HashMap<String,String> retServicos = new HashMap();
    protected HashMap<String,String> retNFse = new HashMap();


    /**
     * Parses a sale XML from conteudoXml or, when that is empty, from the file nomeArquivo, and
     * fills the four maps. Keys are overwritten on each call and never cleared, so a failure
     * partway leaves this call's values mixed with older ones.
     */
    public void lerXMlVendaTellevia(String nomeArquivo, String conteudoXml, Context context){
        b_2 parser;

        try {

            parser = new b_2(0);
            k_2 xml = null;
            File xmlFile;

            if(conteudoXml.isEmpty()) {

                xmlFile = Utils.fnLerLocalArquivoRetornaFile(nomeArquivo, "", 0, context);

                    if(xmlFile == null)
                        throw new TelleviaException("Erro ao carregar arquivo " + nomeArquivo);

                    xml = parser.a(xmlFile);

            } else {
                StringReader sr = new StringReader(conteudoXml);
                xml = parser.a(sr);
            }
                xml.c();
                l_2 xmlDoc = xml.c();

                l_2 prestador = null;
                l_2 servico = null;
                l_2 tomador = null;
                l_2 xElFilho = null;

                // Despite its name, prestador holds the RPS element. Servico and Tomador below are
                // its children, not children of Prestador.
                prestador = xmlDoc.a("RPS", s_2.d);
                retNFse.put("RPSNumero", prestador.c("RPSNumero"));
                retNFse.put("RPSSerie", prestador.c("RPSSerie"));
                retNFse.put("dEmis", prestador.c("dEmis"));
                retNFse.put("tpAmb", prestador.c("tpAmb"));

                xElFilho = prestador.a("Prestador", s_2.d);
                retPrestador.put("CNPJ_prest", xElFilho.c("CNPJ_prest"));
                retPrestador.put("xNome", xElFilho.c("xNome"));
                retPrestador.put("IM", xElFilho.c("IM"));

                l_2 xElAux = xElFilho.a("enderPrest", s_2.d);
                retPrestador.put("xLgr", xElAux.c("xLgr"));
                retPrestador.put("nro", xElAux.c("nro"));
                retPrestador.put("xBairro", xElAux.c("xBairro"));
                retPrestador.put("UF", xElAux.c("UF"));


                servico = prestador.a("Servico", s_2.d);

                xElFilho = servico.a("Valores", s_2.d);
                retServicos.put("ValServicos", xElFilho.c("ValServicos"));
                retServicos.put("ValDeducoes", xElFilho.c("ValDeducoes"));
                retServicos.put("ValISS", xElFilho.c("ValISS"));
                retServicos.put("ValLiquido", xElFilho.c("ValLiquido"));
                retServicos.put("ValDescIncond", xElFilho.c("ValDescIncond"));
                retServicos.put("ValDescCond", xElFilho.c("ValDescCond"));
                // Some keys differ from the XML names; for example, ValINSS is stored as
                // ValorInss, so readers must use the map key.
                retServicos.put("ValorInss", xElFilho.c("ValINSS"));
                retServicos.put("ValorIssRetido", xElFilho.c("ValISSRetido"));
                retServicos.put("ValorPis", xElFilho.c("ValPIS"));
                retServicos.put("ValorCofins", xElFilho.c("ValCOFINS"));

                retServicos.put("Discriminacao", servico.c("Discriminacao"));


                tomador = prestador.a("Tomador", s_2.d);

                // The address keys drop the Toma prefix: TomaEndereco is stored as Endereco and
                // TomaUF as Uf.
                retTomador.put("TomaCPF", tomador.c("TomaCPF"));
                retTomador.put("TomaCNPJ", tomador.c("TomaCNPJ"));
                retTomador.put("TomaRazaoSocial", tomador.c("TomaRazaoSocial"));
                retTomador.put("Endereco", tomador.c("TomaEndereco"));
                retTomador.put("Numero", tomador.c("TomaNumero"));
                retTomador.put("Bairro", tomador.c("TomaBairro"));
                retTomador.put("Uf", tomador.c("TomaUF"));


        }catch (Exception e){
            // Only the message is kept, and it may be null.
            throw new TelleviaException(e.getMessage());
        }
    }
}
