/*
 * Keeps the settings file GSE_Framework.xml in step with shared objects taken from
 * Objetos.getInstance: a bound element tree (obj_nfse) and three value holders (o_nfse, o_p,
 * o_ep). GerarXmlAuxiliar writes a file of defaults when no readable one exists, lerXmlAuxiliar
 * parses the file into the value holders, and registrarInfoXmlAuxiliar copies the holders back
 * onto the element tree and rewrites the file. All three share the static contexto, so
 * GerarXmlAuxiliar or registrarInfoXmlAuxiliar must run before lerXmlAuxiliar. maquinaStatus
 * checks the stored EstadoCFe against allowed codes, and escolherObj hands out a holder by tag
 * name.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

import java.io.File;

public class Op_XmlAuxiliar {

    /**
     * Static, so every instance and subclass works on the same objects; Op_XmlConsulta, for
     * example, reads o_p.getCnpj() after lerXmlAuxiliar has filled it.
     */
    static ElementosXmlAuxiliar obj_nfse = (ElementosXmlAuxiliar) br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(0);
    /**
     * Filled by lerXmlAuxiliar and read back by registrarInfoXmlAuxiliar and maquinaStatus; the
     * file is the only link between those calls.
     */
    static NfseAuxiliar o_nfse = (NfseAuxiliar) br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(1);
    static Prestador o_p = (Prestador)br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(3);
    static EnderPrest o_ep = (EnderPrest)br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(4);

    /**
     * Creates GSE_Framework.xml with default values only when the framework's folder holds no file
     * the parser can read. An existing readable file is never overwritten.
     */
    public void GerarXmlAuxiliar(Context context) {
        // Stored before parsing so a later lerXmlAuxiliar resolves the same folder even when this
        // call writes nothing.
        contexto = context;
        SAXBuilder parser = new SAXBuilder();

        try {

            // The parsed document is discarded; the call only tests whether the file can be read,
            // and a missing or malformed file lands in the catch.
            parser.build(arquivoXml(context));

        } catch (Exception e) {

            {
                // Elements must be bound before their text is set; elements not given a default
                // below, such as empck or cnpj, keep whatever vinculaXml leaves in them.
                obj_nfse.vinculaXml();

                obj_nfse.incCult.setText("0");
                obj_nfse.natOp.setText("12");
                obj_nfse.operacao.setText("A");
                obj_nfse.optSn.setText("1");

                obj_nfse.rpsNumero.setText("1");
                obj_nfse.rpsSerie.setText("1");
                obj_nfse.rpsTipo.setText("1");
                obj_nfse.status.setText("1");
                obj_nfse.tpAmb.setText("2");

                obj_nfse.estadoCfe.setText("0");
                obj_nfse.timeoutRet.setText("10");
                obj_nfse.impressaoCompleta.setText("1");

                obj_nfse.historicoXML.setText("0");
                obj_nfse.localArquivos.setText("");

                // The whole nfse root is written, so the file gets the defaults above plus the
                // untouched bound elements.
                Utils.gravarArquivoXml(obj_nfse.nfse,"GSE_Framework.xml",context);
            }
        }
    }

    /**
     * Context given to the last GerarXmlAuxiliar, used by lerXmlAuxiliar to find the file.
     */
    static Context contexto;

    /**
     * GSE_Framework.xml lives in the framework's folder, where Utils.gravarArquivoXml writes it.
     */
    static File arquivoXml(Context context) {
        // Reading, the existence test and writing all resolve to this one path, so a change here
        // moves all of them together.
        return new File(Utils.fnPastaArquivos(context), "GSE_Framework.xml");
    }

    /**
     * o_status lists the allowed EstadoCFe codes separated by commas; for example "1,2" passes
     * when the stored code is "2", while "3" throws "Status atual - CF-e em estado de
     * totalizacao".
     */
    public void maquinaStatus(String o_status){
        String smStatus = o_nfse.getEstadoCfe();
        String status = "";

        // Integer.valueOf throws NumberFormatException when EstadoCFe is null or not numeric; a
        // number outside 0 to 6 leaves status empty, so the message then reads only "Status atual
        // - ".
        switch (Integer.valueOf(smStatus)){
            case 0:
                status = "CF-e em estado inativo";
                break;

            case 1:
                status = "CF-e aberto";
                break;

            case 2:
                status = "CF-e em estado de venda";
                break;

            case 3:
                status = "CF-e em estado de totalizacao";
                break;

            case 4:
                status = "CF-e em estado de pagamento";
                break;

            case 5:
                status = "CF-e encerrado";
                break;

            case 6:
                status = "CF-e em estado de cancelamento";
                break;
        }

        boolean entrou = false;
        // Both branches test membership by exact string equality, so spaces matter: "1, 2" does
        // not accept "2". An empty o_status splits to one empty item and matches only an empty
        // stored code.
        String[] permitidos = o_status.split(",");
        if(permitidos.length >1) {
            for (int i = 0; i < permitidos.length; i++) {
                if (permitidos[i].equals(smStatus)) {
                    entrou = true;
                }
            }
            if (!entrou) {
                throw new TelleviaException("Status atual - "+status);
            }

        } else {
            if(!permitidos[0].equals(smStatus)){
                throw new TelleviaException("Status atual - "+status);
            }
        }
    }

    /**
     * Names are case-sensitive and return the shared static holders, not copies; an unknown name
     * returns null.
     */
    public static Tags escolherObj(String s_tag) {
        Tags o_tag = null;

        if (s_tag.equals("NFSe")) {
            o_tag = o_nfse;

        }
        else if (s_tag.equals("Prestador")) {
            o_tag = o_p;

        }
        else if (s_tag.equals("enderPrest")) {
            o_tag = o_ep;

        }

        return o_tag;
    }

    /**
     * Loads the shared instances from GSE_Framework.xml in the folder of the last GerarXmlAuxiliar
     * context. Any exception is rethrown as TelleviaException.
     */
    public static void lerXmlAuxiliar(){

        // Uses contexto rather than a parameter, so it fails if no earlier call has set it.
        SAXBuilder parser = new SAXBuilder();
        Document xmlDoc;
        Element xmlRoot;

        try {
            xmlDoc = parser.build(arquivoXml(contexto));
            xmlRoot = xmlDoc.getRootElement();

            // getChildText gives null for a missing child, so absent elements reach the setters as
            // null. Element names do not always match field names in case (Operacao, OPtSn,
            // EmpCK).
            o_nfse.setIncCult(xmlRoot.getChildText("incCult"));
            o_nfse.setNatOp(xmlRoot.getChildText("natOp"));
            o_nfse.setOperacao(xmlRoot.getChildText("Operacao"));
            o_nfse.setOPtSn(xmlRoot.getChildText("OPtSn"));
            o_nfse.setEmpck(xmlRoot.getChildText("EmpCK"));
            o_nfse.setEmppk(xmlRoot.getChildText("EmpPK"));
            o_nfse.setEmpco(xmlRoot.getChildText("EmpCO"));
            o_nfse.setRpsNumero(xmlRoot.getChildText("rpsNumero"));
            o_nfse.setRpsSerie(xmlRoot.getChildText("rpsSerie"));
            o_nfse.setRpsTipo(xmlRoot.getChildText("rpsTipo"));
            o_nfse.setStatus(xmlRoot.getChildText("Status"));
            o_nfse.setTpAmb(xmlRoot.getChildText("tpAmb"));
            o_nfse.setEstadoCfe(xmlRoot.getChildText("EstadoCFe"));
            o_nfse.setAliqIss(xmlRoot.getChildText("ValAliqISS"));
            o_nfse.setTributavel(xmlRoot.getChildText("Tributavel"));
            o_nfse.setRespRet(xmlRoot.getChildText("RespRetencao"));
            o_nfse.setTributMun(xmlRoot.getChildText("TributMunicipio"));
            o_nfse.setIteListServ(xmlRoot.getChildText("IteListServico"));
            o_nfse.setCnae(xmlRoot.getChildText("Cnae"));
            o_nfse.setXml(xmlRoot.getChildText("xml"));
            o_nfse.setTimeOut(xmlRoot.getChildText("TimeoutRet"));
            o_nfse.setImpressaoCompleta(xmlRoot.getChildText("ImpressaoCompleta"));
            o_nfse.setHistoricoXML(xmlRoot.getChildText("HistoricoXML"));
            o_nfse.setLocalArquivos(xmlRoot.getChildText("LocalArquivos"));

            // getChild returns null when Prestador is absent, and the chained call then throws
            // NullPointerException, which the catch turns into TelleviaException.
            o_p.setCnpj(xmlRoot.getChild("Prestador",Namespace.NO_NAMESPACE).getChildText("Cnpj"));
            o_p.setCpf(xmlRoot.getChild("Prestador",Namespace.NO_NAMESPACE).getChildText("Cpf"));
            o_p.setIe(xmlRoot.getChild("Prestador",Namespace.NO_NAMESPACE).getChildText("IE"));
            o_p.setIm(xmlRoot.getChild("Prestador",Namespace.NO_NAMESPACE).getChildText("IM"));
            o_p.setxFant(xmlRoot.getChild("Prestador",Namespace.NO_NAMESPACE).getChildText("xFant"));
            o_p.setxNome(xmlRoot.getChild("Prestador",Namespace.NO_NAMESPACE).getChildText("xNome"));

            // enderPrest is read only as a child of Prestador; a top-level enderPrest element is
            // ignored.
            o_ep.setCep(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("CEP"));
            o_ep.setcMun(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("cMun"));
            o_ep.setEmail(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("Email"));
            o_ep.setNro(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("nro"));
            o_ep.setTpEnd(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("tpEnd"));
            o_ep.setUf(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("UF"));
            o_ep.setxBairro(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("xBairro"));
            o_ep.setxLgr(xmlRoot.getChild("Prestador", Namespace.NO_NAMESPACE).getChild("enderPrest", Namespace.NO_NAMESPACE).getChildText("xLgr"));


        } catch (Exception e) {
            // The message carries the "Erro: " prefix followed by what ExceptionLogFormatter
            // produces from the original exception.
            throw new TelleviaException(ExceptionLogFormatter.format(e, new StringBuilder("Erro: ")));
        }
    }

    /**
     * Needs the shared instances filled first. Any exception while copying or writing ends in the
     * outer catch, which deletes the file and calls this method again once; a second failure is
     * rethrown as TelleviaException.
     */
    public static void registrarInfoXmlAuxiliar(Context context) {
        // Updates the shared context, so a later lerXmlAuxiliar reads from this folder.
        contexto = context;

        try {

            // The holders are copied onto the elements before vinculaXml runs below, so the
            // holders must be filled first, normally by lerXmlAuxiliar or inserirTag.
            obj_nfse.incCult.setText(o_nfse.getIncCult());
            obj_nfse.natOp.setText(o_nfse.getNatOp());
            obj_nfse.operacao.setText(o_nfse.getOperacao());
            obj_nfse.optSn.setText(o_nfse.getOPtSn());
            obj_nfse.empck.setText(o_nfse.getEmpck());
            obj_nfse.emppk.setText(o_nfse.getEmppk());
            obj_nfse.empco.setText(o_nfse.getEmpco());
            obj_nfse.rpsNumero.setText(o_nfse.getRpsNumero());
            obj_nfse.rpsSerie.setText(o_nfse.getRpsSerie());
            obj_nfse.rpsTipo.setText(o_nfse.getRpsTipo());
            obj_nfse.status.setText(o_nfse.getStatus());
            obj_nfse.tpAmb.setText(o_nfse.getTpAmb());
            obj_nfse.estadoCfe.setText(o_nfse.getEstadoCfe());
            obj_nfse.aliqIss.setText(o_nfse.getAliqIss());
            obj_nfse.tribut.setText(o_nfse.getTributavel());
            obj_nfse.respRet.setText(o_nfse.getRespRet());
            obj_nfse.tributMun.setText(o_nfse.getTributMun());
            obj_nfse.iteListServ.setText(o_nfse.getIteListServ());
            obj_nfse.Cnae.setText(o_nfse.getCnae());
            obj_nfse.xml.setText(o_nfse.getXml());
            obj_nfse.timeoutRet.setText(o_nfse.getTimeOut());
            obj_nfse.impressaoCompleta.setText(o_nfse.getImpressaoCompleta());
            obj_nfse.historicoXML.setText(o_nfse.getHistoricoXML());
            obj_nfse.localArquivos.setText(o_nfse.getLocalArquivos());

            obj_nfse.cnpj.setText(o_p.getCnpj());
            obj_nfse.cpf.setText(o_p.getCpf());
            obj_nfse.xNome.setText(o_p.getxNome());
            obj_nfse.xFant.setText(o_p.getxFant());
            obj_nfse.im.setText(o_p.getIm());
            obj_nfse.ie.setText(o_p.getIe());

            obj_nfse.tpEnd.setText(o_ep.getTpEnd());
            obj_nfse.xLgr.setText(o_ep.getxLgr());
            obj_nfse.nro.setText(o_ep.getNro());
            obj_nfse.xBairro.setText(o_ep.getxBairro());
            obj_nfse.cMun.setText(o_ep.getcMun());
            obj_nfse.uf.setText(o_ep.getUf());
            obj_nfse.cep.setText(o_ep.getCep());
            obj_nfse.email.setText(o_ep.getEmail());

            try {

                // If binding or writing fails, a detached copy of the tree is written instead.
                obj_nfse.vinculaXml();
                Utils.gravarArquivoXml(obj_nfse.nfse, "GSE_Framework.xml", context);

            } catch (Exception e) {
                // The clone keeps the texts set above, and it is the clone that gets written
                // instead of the original tree.
                Element xml = obj_nfse.nfse.clone();

                xml.detach();
                Utils.gravarArquivoXml(xml,"GSE_Framework.xml",context);
            }

        } catch (Exception e) {
            //Apagando o arquivo caso ele não esteja certo e tentando executar novamente, uma única vez
            Utils.regravarUmaVez("GSE_Framework.xml", e, () -> registrarInfoXmlAuxiliar(context), context);
        }
    }
}
