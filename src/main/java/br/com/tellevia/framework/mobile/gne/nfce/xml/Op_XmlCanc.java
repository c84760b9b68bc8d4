/*
 * Builds, saves and reads NFC-e cancellation event XML. gerarXmlcancelamento fills the shared
 * gs_canc element set through preencherXmlCanc, then links it with or without the protocol,
 * depending on Prot, and saves it. If linking or saving throws, it saves a detached clone instead.
 * preencherXmlCanc reads the auxiliary XML before taking the environment type and issuer CNPJ from
 * it. separarInfo pulls number, series, CNPJ, key and environment back out of a parsed
 * cancellation document, and fnLerXmlCanc parses such a document from a file.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlCancelamento;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class Op_XmlCanc {

    /**
     * The same element set is filled and linked by every call on this object.
     */
    ElementosXmlCancelamento gs_canc = new ElementosXmlCancelamento();

    public String gerarXmlcancelamento(String numeroNota, String numeroSerie, String chave, String Prot, String just, boolean SAT, Context context) {
        try {
            preencherXmlCanc(numeroNota, numeroSerie, chave, Prot, just, SAT, context);
            try {
        		if(!Prot.equals(""))//se PROTOCOLO diferente de vazio
        			gs_canc.vincularXml(true);
        		else
        			gs_canc.vincularXml(false);
                return     Utils.gravarArquivoXml(gs_canc.EnvioEvento,  "XMl_Cancelamento.xml", context);
            } catch (Exception e) {
                // If linking or the first save throws, a detached copy of the event element is
                // written to the same file name. A failure here reaches the outer catch and
                // becomes a TelleviaException.
                Element temp = gs_canc.EnvioEvento.clone();
                temp.detach();
                return Utils.gravarArquivoXml(temp, "XMl_Cancelamento.xml", context);
            }

        } catch (Exception e) {
            throw new TelleviaException(ExceptionLogFormatter.format(e,new StringBuilder("Erro ao criar xml de cancelamento: ")));
        }
    }

    public void preencherXmlCanc(String numeroNota, String numeroSerie, String chave, String Prot, String just, boolean SAT, Context context){

        try {
	            String temp = "";
	            String stimeZone = "";
	            
	            Calendar cal = new GregorianCalendar();
	
	            TimeZone tz = TimeZone.getDefault();            //Busca hora do dispositivo
	            cal.setTimeZone(tz);
	            
	            // The offset in milliseconds is divided down to whole hours, and only a minus sign
	            // gets a zero added. For example, -10800000 ms gives "-3", then "-03:00", while a
	            // UTC+1 offset gives "1:00".
	            stimeZone = String.valueOf(cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 3600000);
	            stimeZone = stimeZone.replace("-", "-0") + ":00";
	            
	            // The event time is set 5 seconds behind the device clock. Example: 10:00:03 becomes
	            // 09:59:58, and 00:00:03 becomes 23:59:58 of the day before.
	            temp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - 5000));


            new Op_XmlAuxiliar();
            // The auxiliary XML is read before any of its values are used further down in this
            // method.
            Op_XmlAuxiliar.lerXmlAuxiliar(context);

            // This applies only when just the access key is given. The series comes from key
            // characters 22 to 24 and the number from characters 25 to 33.
            if (!chave.equals("") && numeroNota.equals("") && numeroSerie.equals("")) {
                numeroSerie = chave.substring(22, 25);
                numeroNota = chave.substring(25, 34);
            }

            // Round-tripping through int drops leading zeros, so key digits "000001234" become
            // "1234" and series "001" becomes "1". Empty or non-numeric text throws
            // NumberFormatException, which this method's catch does not handle.
            int a = Integer.parseInt(numeroNota);
            int b = Integer.parseInt(numeroSerie);
            gs_canc.NtfNumero.setText(String.valueOf(a));
            gs_canc.NtfSerie.setText(String.valueOf(b));

            gs_canc.ChaAcesso.setText(chave);

             // A blank protocol removes the protocol element instead of writing empty text.
             if(Prot.trim().isEmpty())
        	   gs_canc.retirarElemento(gs_canc.EvenProt);
        	 else
        		gs_canc.EvenProt.setText(Prot);

            // Environment type "3" is written as "2"; any other value is copied unchanged.
            String stpamb = Op_XmlAuxiliar.o_c.getTipoAmbiente();
            if (stpamb.equals("3"))
                gs_canc.tpAmb.setText("2");
            else
                gs_canc.tpAmb.setText(stpamb);
            gs_canc.ModeloDocumento.setText("NFCe");
            gs_canc.Versao.setText("1.00");
            gs_canc.NtfCnpjEmissor.setText(Op_XmlAuxiliar.o_em.getCNPJ());
            gs_canc.EveDh.setText(temp);
            gs_canc.EveFusoHorario.setText(stimeZone);
            gs_canc.EveTp.setText("110111");
            gs_canc.EvenSeq.setText("1");
            gs_canc.EveDesc.setText("Cancelamento");
            // An empty justification gets a default text.
            if (just.equals(""))
                gs_canc.EvexJust.setText("Cancelamento de NFCe");
            else
                gs_canc.EvexJust.setText(just);


        }catch(TelleviaException ex){
            throw new TelleviaException(ErrorMessageBuilder.build(ex,new StringBuilder("Erro ao gerar xml de cancelamento: ")));
        }
    }

    /**
     * Returns five slots: [0] number, [1] series, [2] issuer CNPJ, [3] access key, [4] environment
     * type. Slots not found stay null. It accepts either non-namespaced Evento children of the
     * root or the root's namespaced evento/infEvento children. When the list holds exactly one
     * element, that element's children are scanned instead. Any exception is swallowed, and
     * whatever was filled so far is returned.
     */
    public String[] separarInfo(Document XmlCanc) {
        List<Element> subInfos1 = null;
        List<Element> subInfos2 = null;
        Element elm;
        Element elm1;
        Element elm2;
        String[] string = new String[5];
        try {
            elm = XmlCanc.getRootElement();   //nodo raiz
            Namespace nameSpace = elm.getNamespace();
            subInfos1 = elm.getChildren("Evento", Namespace.NO_NAMESPACE);//busca os nodos "Evento"
            if (subInfos1.size() == 0) {
                elm = elm.getChild("evento", nameSpace);
                subInfos1 = elm.getChildren("infEvento", nameSpace);//busca os nodos "infEvento"
                elm1 = subInfos1.get(0);//pegar o item de numero "0"
                subInfos1 = elm1.getChildren();
            }
            if (subInfos1.size() == 1) {
                elm1 = subInfos1.get(0);//pegar o item de numero "0"
                subInfos2 = elm1.getChildren();
            } else subInfos2 = subInfos1;
            for (Iterator<Element> it = subInfos2.iterator(); it.hasNext(); ) {
                elm2 = it.next();

                if (elm2.getName().equals("CNPJ") || elm2.getName().equals("NtfCnpjEmissor"))
                    string[2] = elm2.getValue();
                else if (elm2.getName().equals("chNFe") || elm2.getName().equals("ChaAcesso")) {
                    // An access key also fills number (characters 25 to 33) and series (characters
                    // 22 to 24). A later NtfNumero or NtfSerie overwrites them, and a key shorter
                    // than 34 characters throws and ends the scan.
                    string[3] = elm2.getValue();
                    string[0] = string[3].substring((25), (34));
                    string[1] = string[3].substring((22), (25));
                } else if (elm2.getName().equals("NtfNumero"))
                    string[0] = elm2.getValue();
                else if (elm2.getName().equals("NtfSerie"))
                    string[1] = elm2.getValue();
                else if (elm2.getName().equals("tpAmb"))
                    string[4] = elm2.getValue();
            }
        } catch (Exception e) {
        }
        return string;
    }


    /**
     * When the first part of the split name is empty, the name is used as given with an empty
     * directory; otherwise the two parts are used. Any failure, including an XML parse error,
     * becomes TelleviaException -52.
     */
    public Document fnLerXmlCanc(String pszNomeArquivo, Context context) {
        SAXBuilder lerXml = new SAXBuilder();
        String pszTemp;
        try {
            String[] arqBrOs = Utils.fnTratarStringCaminhoNomeArquivo(pszNomeArquivo);

            if (arqBrOs[0].isEmpty()) {
                pszTemp = "";
            } else {
                pszNomeArquivo = arqBrOs[1];
                pszTemp = arqBrOs[0];
            }

            return lerXml.build(Utils.fnLerLocalArquivoRetornaFile(pszNomeArquivo, pszTemp, 1, context));

        } catch (Exception ex) {
            throw new TelleviaException(-52, "Erro ao abrir arquivo");
        }
    }


}
