/*
 * Builds a SOAP import request that carries a SAT XML document, posts it to a web service and
 * turns the reply into a status code. The public fnEnviarXmlSat hands off to fnEnviarXmlSatWS.
 * That method reads the required configuration values through pesquisarValor, nests a header and
 * the document into an envelope, and calls the transport. It then records the first reply item in
 * retWS, writes a backup of the reply to RetornoBkpSAT.txt and maps the code through
 * fnNormalizarRespostaWS. Failures surface as TelleviaException with a code per failure kind.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import br.com.tellevia.framework.mobile.TextConcat;

public class ComunicacaoWS extends Utils
{
    /**
     * The int i is passed unchanged to HttpTransportSE, which ksoap2 uses as the connection
     * timeout in milliseconds.
     */
    private int fnEnviarXmlSatWS(String pzXml, Context context, int i)
    {
        {
            // Endereco padrao indexado por CONFIGURACAO\TipoAmbiente
            String[] pzUrl = {"", "https://upload.invoicy.com.br/aimportacao.aspx?wsdl", "https://uploadhml.invoicy.com.br/aimportacao.aspx?wsdl"};
            String pzValor;
            Object xml = null;
            int retorno;

            fnAbrirFuncao("fnEnviarXmlSatWS", pzXml, context + "", TextConcat.concat("", i));

            fnAuditar("Verificando dados de configuracao para envio de XML ao WS");

            // Each required setting is read the same way, and an empty value aborts with code -99
            // before any network work starts.
            pzValor = pesquisarValor("CONFIGURACAO\\EmpPK", 1, context);
            if (fnTaVazio(pzValor)) throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            final String EmpPK = pzValor;

            pzValor = pesquisarValor("CONFIGURACAO\\EmpCK", 1, context);
            if (fnTaVazio(pzValor)) throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            final String EmpCK = pzValor;

            pzValor = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

            if (fnTaVazio(pzValor)) throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");

            final String TipoAmbiente = pzValor;

            // An environment of "3" passes the emptiness check but is still rejected with -99.
            if (TipoAmbiente.equals("3")) throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");

            pzValor = pesquisarValor("EMIT\\CNPJ", 1, context);

            if (fnTaVazio(pzValor)) throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");

            final String EmpCNPJ = pzValor;


            fnAuditar("Gerando MD5");
            // The header carries a digest computed by gerarMD5 from EmpCK and the XML instead of
            // the raw EmpCK value.
            String empCKSemPontoeBarra = gerarMD5(EmpCK, pzXml);

            fnAuditar("Gerando cabecalho de envio");
            SoapObject cabecalho = new SoapObject("InvoiCy", "Cabecalho");
            cabecalho.addProperty("EmpPK", EmpPK);
            cabecalho.addProperty("EmpCK", empCKSemPontoeBarra);
            cabecalho.addProperty("EmpCNPJ", EmpCNPJ);

            SoapObject invoicy = new SoapObject("InvoiCy", "InvoiCy");
            invoicy.addProperty("Cabecalho", cabecalho);

            // Accents are stripped before embedding. The same cleaned text is later searched for
            // nCFe and nserieSAT, so both steps see identical content.
            String pzSat = retirarAcentuacao(pzXml);

            fnAuditar("Gerando dados de envio");
            SoapObject dadosItem = new SoapObject("InvoiCy", "DadosItem");
            dadosItem.addProperty("Documento", pzSat);

            SoapObject dados = new SoapObject("InvoiCy", "Dados");
            dados.addProperty("DadosItem", dadosItem);
            invoicy.addProperty("Dados", dados);

            fnAuditar("Gerando requisicao de envio");
            SoapObject requisicao = new SoapObject("InvoiCy", "Importacao.Execute");
            requisicao.addProperty("Importacaorecepcao", invoicy);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = requisicao;
            // The dotNet flag switches ksoap2 to the element encoding that .NET services expect.
            envelope.dotNet = true;

            TrustedManagerManipulator.allowAllSSL();

            pzValor = pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);
            
            // A configured server address takes precedence over the address chosen by environment
            // type.
            if (fnTaVazio(pzValor)) pzValor = EnderecoWS.resolver(pzUrl[Integer.parseInt(TipoAmbiente)]);

            fnAuditar("Endpoint de envio [ " + pzValor + " ]");

            HttpTransportSE transport = new HttpTransportSE(pzValor, i);

            fnAuditar("Enviando dados ao WS");

            try
            {
                // Transport failures are mapped to distinct codes: an HTTP error status gives 0,
                // an I/O failure gives -14 and an unparsable reply gives -3.
                transport.call("InvoiCyaction/ARECEPCAO.Execute", envelope);
            }
            catch (HttpResponseException e)
            {
                throw new TelleviaException(0, "Erro encontrado: Erro ao enviar XML ao WS [ " + e.getMessage() + " ]");
            }
            catch (IOException e)
            {
                throw new TelleviaException(-14, "Erro encontrado: Erro ao enviar XML ao WS [ " + e.getMessage() + " ]");
            }
            catch (XmlPullParserException e)
            {
                throw new TelleviaException(-3, "Erro encontrado: Erro ao enviar XML ao WS [ " + e.getMessage() + " ]");
            }

            try
            {
                fnAuditar("Obtendo resposta do WS");

                xml = envelope.getResponse();

                // A null response raises -1. A reply that is not a SoapObject skips parsing and
                // backup and yields 0.
                if (xml == null) throw new TelleviaException(-1, "Erro ao ler resposta do WS");
                else if (xml instanceof SoapObject)
                {

                    fnAuditar("Reposta do WS [ " + xml + " ]");

                    SoapObject mensagem = (SoapObject) ((SoapObject) xml).getProperty("Mensagem");

                    SoapObject mensagemItem = (SoapObject) mensagem.getProperty("MensagemItem");

                    // Property 0 of MensagemItem is the numeric code that is also normalized at
                    // the end; property 1 is stored unchanged in retWS[5].
                    retWS[9] = mensagemItem.getProperty(0).toString();
                    retWS[5] = mensagemItem.getProperty(1).toString();
                    String pzPreCupom = "Extrato No. " + fnRetornarValorTagXML(pzSat, "nCFe");
                    String pzPreSerie = "Serie " + fnRetornarValorTagXML(pzSat, "nserieSAT");

                    String pzBkp = pzPreCupom + " " + pzPreSerie + " " + xml;
                    pzBkp = retirarAcentuacao(pzBkp);

                    fnAuditar("Gravando resposta do WS");
                    // The backup is written before the code is normalized, so it exists even when
                    // normalization throws.
                    gerarArquivo(pzBkp, "RetornoBkpSAT.txt", context);
                    retorno = fnNormalizarRespostaWS(mensagemItem.getProperty(0).toString());
                } else retorno = 0;

            }
            catch (SoapFault e)
            {
                throw new TelleviaException(-1, "Erro encontrado: Erro ao ler resposta do WS [ " + e.getMessage() + " ]");
            }

            // Closes the trace opened by fnAbrirFuncao with the same function name.
            return fnSairFuncao("fnEnviarXmlSatWS", retorno);
        }
    }

    /**
     * Maps the service code: 100 gives 1, while 116, 173, 606 and 607 throw with codes -9, -2, -8
     * and -9. Any other number gives -14, and a non-numeric code throws NumberFormatException from
     * parseInt.
     */
    private int fnNormalizarRespostaWS(String pzCodigo)
    {
        int codWS = Integer.parseInt(pzCodigo);
        int retorno = 0;

        switch (codWS)
        {
            case 100:
                retorno = 1;
                break;
            case 116:
                throw new TelleviaException(-9, "Falha na importacao do documento: A extensao de armazenamento nao esta ativa para a empresa");
            case 173:
                throw new TelleviaException(-2, "Erro encontrado: Chave invalida");
            case 606:
                throw new TelleviaException(-8, "Erro encontrado: Usuario nao autorizado");
            case 607:
                throw new TelleviaException(-9, "Erro encontrado: Usuario nao licenciado");
            default:
                retorno = -14;
        }

        return retorno;
    }

    /**
     * Public entry point; i is the transport timeout passed down unchanged.
     */
    public int fnEnviarXmlSat(String pzXml, Context context, int i)
    {
        return fnEnviarXmlSatWS(pzXml, context, i);
    }
}
