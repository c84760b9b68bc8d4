package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import java.io.File;

public class Op_XmlAuxiliar {

    /**
     * The four shared instances come from Objetos by fixed index, and each index must yield the
     * cast type or class initialization fails. Every method here, static or not, reads and writes
     * these same objects.
     */
    static ElementosXmlAuxiliar obj_nfse = (ElementosXmlAuxiliar) br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(0);
    static NfseAuxiliar o_nfse = (NfseAuxiliar) br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(1);
    static Prestador o_p = (Prestador)br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(3);
    static EnderPrest o_ep = (EnderPrest)br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(4);

    /**
     * Creates GSE_Framework.xml with default values only when neither location holds a file the
     * parser can read. An existing readable file is never overwritten.
     */
    public void GerarXmlAuxiliar(Context context) {
        b_2 parser = new b_2(0);

        try {

            // The parse result is discarded; parsing only proves the file is present and readable.
            parser.a(new File("/storage/extSdCard", "GSE_Framework.xml"));

        } catch (Exception e) {

            try {

                parser.a(new File(Environment.getDownloadCacheDirectory(), "GSE_Framework.xml"));
            } catch (Exception e1) {
                obj_nfse.vinculaXml();

                // Only these fields get defaults; the company keys, Prestador and address fields
                // are not set here.
                obj_nfse.incCult.e("0");
                obj_nfse.natOp.e("12");
                obj_nfse.operacao.e("A");
                obj_nfse.optSn.e("1");

                obj_nfse.rpsNumero.e("1");
                obj_nfse.rpsSerie.e("1");
                obj_nfse.rpsTipo.e("1");
                obj_nfse.status.e("1");
                obj_nfse.tpAmb.e("2");

                obj_nfse.estadoCfe.e("0");
                obj_nfse.timeoutRet.e("10");
                obj_nfse.impressaoCompleta.e("1");

                obj_nfse.historicoXML.e("0");
                obj_nfse.localArquivos.e("");

                Utils.gravarArquivoXml(obj_nfse.nfse,"GSE_Framework.xml",context);
            }
        }
    }

    /**
     * o_status lists the allowed states as comma-separated values, and the method throws when the
     * current EstadoCFe is not among them. For example, "1,2" passes for state 2 and fails for
     * state 5.
     */
    public void maquinaStatus(String o_status){
        String smStatus = o_nfse.getEstadoCfe();
        String status = "";

        // A non-numeric state makes Integer.valueOf throw NumberFormatException. Values outside 0
        // to 6 leave the message text empty.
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
        // Matching is by exact string, so "1, 2" splits into "1" and " 2", and " 2" or "02" never
        // matches state 2.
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
     * Names are case-sensitive; any other name returns null.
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
     * Loads the shared instances from GSE_Framework.xml, trying the SD card path first and then
     * the public Downloads folder. Any exception is rethrown as TelleviaException.
     */
    public static void lerXmlAuxiliar(){

        b_2 parser = new b_2();
        k_2 xmlDoc;
        l_2 xmlRoot;

        try {
            try {

                xmlDoc = parser.a(new File("/storage/extSdCard", "GSE_Framework.xml"));

            } catch (Exception e) {
                xmlDoc = parser.a(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GSE_Framework.xml"));
            }
            xmlRoot = xmlDoc.c();

            o_nfse.setIncCult(xmlRoot.c("incCult"));
            o_nfse.setNatOp(xmlRoot.c("natOp"));
            o_nfse.setOperacao(xmlRoot.c("Operacao"));
            o_nfse.setOPtSn(xmlRoot.c("OPtSn"));
            o_nfse.setEmpck(xmlRoot.c("EmpCK"));
            o_nfse.setEmppk(xmlRoot.c("EmpPK"));
            o_nfse.setEmpco(xmlRoot.c("EmpCO"));
            o_nfse.setRpsNumero(xmlRoot.c("rpsNumero"));
            o_nfse.setRpsSerie(xmlRoot.c("rpsSerie"));
            o_nfse.setRpsTipo(xmlRoot.c("rpsTipo"));
            o_nfse.setStatus(xmlRoot.c("Status"));
            o_nfse.setTpAmb(xmlRoot.c("tpAmb"));
            o_nfse.setEstadoCfe(xmlRoot.c("EstadoCFe"));
            o_nfse.setAliqIss(xmlRoot.c("ValAliqISS"));
            o_nfse.setTributavel(xmlRoot.c("Tributavel"));
            o_nfse.setRespRet(xmlRoot.c("RespRetencao"));
            o_nfse.setTributMun(xmlRoot.c("TributMunicipio"));
            o_nfse.setIteListServ(xmlRoot.c("IteListServico"));
            o_nfse.setCnae(xmlRoot.c("Cnae"));
            o_nfse.setXml(xmlRoot.c("xml"));
            o_nfse.setTimeOut(xmlRoot.c("TimeoutRet"));
            o_nfse.setImpressaoCompleta(xmlRoot.c("ImpressaoCompleta"));
            o_nfse.setHistoricoXML(xmlRoot.c("HistoricoXML"));
            o_nfse.setLocalArquivos(xmlRoot.c("LocalArquivos"));

            // Prestador is looked up again for each field, and enderPrest is read as a child of
            // Prestador, not of the root.
            o_p.setCnpj(xmlRoot.a("Prestador",s_2.d).c("Cnpj"));
            o_p.setCpf(xmlRoot.a("Prestador",s_2.d).c("Cpf"));
            o_p.setIe(xmlRoot.a("Prestador",s_2.d).c("IE"));
            o_p.setIm(xmlRoot.a("Prestador",s_2.d).c("IM"));
            o_p.setxFant(xmlRoot.a("Prestador",s_2.d).c("xFant"));
            o_p.setxNome(xmlRoot.a("Prestador",s_2.d).c("xNome"));

            o_ep.setCep(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("CEP"));
            o_ep.setcMun(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("cMun"));
            o_ep.setEmail(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("Email"));
            o_ep.setNro(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("nro"));
            o_ep.setTpEnd(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("tpEnd"));
            o_ep.setUf(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("UF"));
            o_ep.setxBairro(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("xBairro"));
            o_ep.setxLgr(xmlRoot.a("Prestador", s_2.d).a("enderPrest", s_2.d).c("xLgr"));


        } catch (Exception e) {
            throw new TelleviaException(ExceptionLogFormatter.appendMessage(e, new StringBuilder("Erro: ")));
        }
    }

    /**
     * Needs the shared instances filled first. Any exception while copying or writing ends in the
     * outer catch, which deletes the file and calls this method again.
     */
    public static void registrarInfoXmlAuxiliar(Context context) {

        try {

            obj_nfse.incCult.e(o_nfse.getIncCult());
            obj_nfse.natOp.e(o_nfse.getNatOp());
            obj_nfse.operacao.e(o_nfse.getOperacao());
            obj_nfse.optSn.e(o_nfse.getOPtSn());
            obj_nfse.empck.e(o_nfse.getEmpck());
            obj_nfse.emppk.e(o_nfse.getEmppk());
            obj_nfse.empco.e(o_nfse.getEmpco());
            obj_nfse.rpsNumero.e(o_nfse.getRpsNumero());
            obj_nfse.rpsSerie.e(o_nfse.getRpsSerie());
            obj_nfse.rpsTipo.e(o_nfse.getRpsTipo());
            obj_nfse.status.e(o_nfse.getStatus());
            obj_nfse.tpAmb.e(o_nfse.getTpAmb());
            obj_nfse.estadoCfe.e(o_nfse.getEstadoCfe());
            obj_nfse.aliqIss.e(o_nfse.getAliqIss());
            obj_nfse.tribut.e(o_nfse.getTributavel());
            obj_nfse.tributMun.e(o_nfse.getTributMun());
            obj_nfse.iteListServ.e(o_nfse.getIteListServ());
            obj_nfse.Cnae.e(o_nfse.getCnae());
            obj_nfse.xml.e(o_nfse.getXml());
            obj_nfse.timeoutRet.e(o_nfse.getTimeOut());
            obj_nfse.impressaoCompleta.e(o_nfse.getImpressaoCompleta());
            obj_nfse.historicoXML.e(o_nfse.getHistoricoXML());
            obj_nfse.localArquivos.e(o_nfse.getLocalArquivos());

            obj_nfse.cnpj.e(o_p.getCnpj());
            obj_nfse.cpf.e(o_p.getCpf());
            obj_nfse.xNome.e(o_p.getxNome());
            obj_nfse.xFant.e(o_p.getxFant());
            obj_nfse.im.e(o_p.getIm());
            obj_nfse.ie.e(o_p.getIe());

            obj_nfse.tpEnd.e(o_ep.getTpEnd());
            obj_nfse.xLgr.e(o_ep.getxLgr());
            obj_nfse.nro.e(o_ep.getNro());
            obj_nfse.xBairro.e(o_ep.getxBairro());
            obj_nfse.cMun.e(o_ep.getcMun());
            obj_nfse.uf.e(o_ep.getUf());
            obj_nfse.cep.e(o_ep.getCep());
            obj_nfse.email.e(o_ep.getEmail());

            try {

                // If binding or writing fails, the tree returned by a_6 is written instead.
                obj_nfse.vinculaXml();
                Utils.gravarArquivoXml(obj_nfse.nfse, "GSE_Framework.xml", context);

            } catch (Exception e) {
                l_2 xml = obj_nfse.nfse.a_6();

                xml.e();
                Utils.gravarArquivoXml(xml,"GSE_Framework.xml",context);
            }

        } catch (Exception e) {
            //Apagando o arquivo caso ele não esteja certo
            Utils.verificaArqErro("GSE_Framework.xml",context);
            //Tentando executar novamente
            registrarInfoXmlAuxiliar(context);
        }
    }
}
