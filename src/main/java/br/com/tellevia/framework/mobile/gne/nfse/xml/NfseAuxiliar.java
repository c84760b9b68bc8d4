/*
 * Keeps twenty-four NFSe settings as strings and exposes them to generic code by tag name:
 * inserirTag writes a value through the matching setter, and pesquisarTag reads it back through
 * the matching getter as a char array. The accepted names match the value children that
 * ElementosXmlAuxiliar places directly under NFSe. Prestador and its address are not among them,
 * and the address fields are held by EnderPrest. Every field starts null, so a tag must be
 * inserted before it is looked up, or pesquisarTag throws.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the NFSe settings of GSE_Framework.xml; inserirTag and pesquisarTag map its tag names to them.
 */
class NfseAuxiliar extends Tags {
    /**
     * Field names do not always follow their tags: TimeoutRet is held in timeOut, ValAliqISS in
     * aliqIss, RespRetencao in respRet, TributMunicipio in tributMun, IteListServico in
     * iteListServ and EstadoCFe in estadoCfe, so trace a value by its tag rather than by the field
     * name.
     */
    private String incCult;
    private String natOp;
    private String operacao;
    private String oPtSn;
    private String empck;
    private String emppk;
    private String empco;
    private String rpsNumero;
    private String rpsSerie;
    private String rpsTipo;
    private String status;
    private String tpAmb;
    private String estadoCfe;
    private String aliqIss;
    private String tributavel;
    private String respRet;
    private String tributMun;
    private String iteListServ;
    private String cnae;
    private String xml;
    private String timeOut;
    private String impressaoCompleta;
    private String historicoXML;
    private String localArquivos;

    /**
     * Fields start null until set by a setter or by inserirTag.
     */
    public NfseAuxiliar(){
    }

    /**
     * Tests the names in order and stops at the first exact, case-sensitive match. For example,
     * inserirTag("TimeoutRet", "30") lands in setTimeOut, while "timeoutRet" or "Prestador" throws
     * TelleviaException and stores nothing. A null valor is stored as is, and a later lookup of
     * that tag then throws.
     */
    @Override
    public void inserirTag(String tag, String valor) {
        if (tag.equals("incCult")) {
            setIncCult(valor);
        } else if (tag.equals("natOp")) {
            setNatOp(valor);
        } else if (tag.equals("Operacao")) {
            setOperacao(valor);
        } else if (tag.equals("OPtSn")) {
            setOPtSn(valor);
        } else if (tag.equals("EmpCK")) {
            setEmpck(valor);
        } else if (tag.equals("EmpPK")) {
            setEmppk(valor);
        } else if (tag.equals("EmpCO")) {
            setEmpco(valor);
        } else if (tag.equals("rpsNumero")) {
            setRpsNumero(valor);
        } else if (tag.equals("rpsSerie")) {
            setRpsSerie(valor);
        } else if (tag.equals("rpsTipo")) {
            setRpsTipo(valor);
        } else if (tag.equals("Status")) {
            setStatus(valor);
        } else if (tag.equals("tpAmb")) {
            setTpAmb(valor);
        } else if (tag.equals("EstadoCFe")) {
            setEstadoCfe(valor);
        } else if (tag.equals("ValAliqISS")) {
            setAliqIss(valor);
        } else if (tag.equals("Tributavel")) {
            setTributavel(valor);
        } else if (tag.equals("RespRetencao")) {
            setRespRet(valor);
        } else if (tag.equals("TributMunicipio")) {
            setTributMun(valor);
        } else if (tag.equals("IteListServico")) {
            setIteListServ(valor);
        } else if (tag.equals("Cnae")) {
            setCnae(valor);
        } else if (tag.equals("xml")) {
            setXml(valor);
        } else if (tag.equals("TimeoutRet")) {
            setTimeOut(valor);
        } else if (tag.equals("ImpressaoCompleta")) {
            setImpressaoCompleta(valor);
        } else if (tag.equals("HistoricoXML")) {
            setHistoricoXML(valor);
        } else if (tag.equals("LocalArquivos")) {
            setLocalArquivos(valor);
        } else {
            throw new TelleviaException("Tag nao encontrada em <NFSe>");
        }
    }

    /**
     * Each of these twenty-four names must match a branch of inserirTag. Adding a setting means
     * adding the field, its getter and setter, and a branch in both chains.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String valor;
        if (tag.equals("incCult")) {
            valor = getIncCult();
        } else if (tag.equals("natOp")) {
            valor = getNatOp();
        } else if (tag.equals("Operacao")) {
            valor = getOperacao();
        } else if (tag.equals("OPtSn")) {
            valor = getOPtSn();
        } else if (tag.equals("EmpCK")) {
            valor = getEmpck();
        } else if (tag.equals("EmpPK")) {
            valor = getEmppk();
        } else if (tag.equals("EmpCO")) {
            valor = getEmpco();
        } else if (tag.equals("rpsNumero")) {
            valor = getRpsNumero();
        } else if (tag.equals("rpsSerie")) {
            valor = getRpsSerie();
        } else if (tag.equals("rpsTipo")) {
            valor = getRpsTipo();
        } else if (tag.equals("Status")) {
            valor = getStatus();
        } else if (tag.equals("tpAmb")) {
            valor = getTpAmb();
        } else if (tag.equals("EstadoCFe")) {
            valor = getEstadoCfe();
        } else if (tag.equals("ValAliqISS")) {
            valor = getAliqIss();
        } else if (tag.equals("Tributavel")) {
            valor = getTributavel();
        } else if (tag.equals("RespRetencao")) {
            valor = getRespRet();
        } else if (tag.equals("TributMunicipio")) {
            valor = getTributMun();
        } else if (tag.equals("IteListServico")) {
            valor = getIteListServ();
        } else if (tag.equals("Cnae")) {
            valor = getCnae();
        } else if (tag.equals("xml")) {
            valor = getXml();
        } else if (tag.equals("TimeoutRet")) {
            valor = getTimeOut();
        } else if (tag.equals("ImpressaoCompleta")) {
            valor = getImpressaoCompleta();
        } else if (tag.equals("HistoricoXML")) {
            valor = getHistoricoXML();
        } else if (tag.equals("LocalArquivos")) {
            valor = getLocalArquivos();
        } else {
            throw new TelleviaException("Tag nao encontrada em <NFSe>");
        }
        // Unlike EnderPrest, a missing value is an error rather than an empty result:
        // pesquisarTag("natOp") on a fresh object throws "Tag sem valor", but after
        // inserirTag("natOp", "") it returns a zero-length array, so empty and missing stay
        // distinct.
        if (valor == null) {
            throw new TelleviaException("Tag sem valor em <NFSe>");
        }
        // toCharArray returns a new array, so changing it leaves the stored string intact.
        return valor.toCharArray();
    }

    public String getIncCult() {
        return incCult;
    }

    public void setIncCult(String incCult) {
        this.incCult = incCult;
    }

    public String getNatOp() {
        return natOp;
    }

    public void setNatOp(String natOp) {
        this.natOp = natOp;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    /**
     * Backs the tag OPtSn; the stored text is returned exactly as inserted, with no case change.
     */
    public String getOPtSn() {
        return oPtSn;
    }

    public void setOPtSn(String oPtSn) {
        this.oPtSn = oPtSn;
    }

    public String getEmpck() {
        return empck;
    }

    public void setEmpck(String empck) {
        this.empck = empck;
    }

    public String getEmppk() {
        return emppk;
    }

    public void setEmppk(String emppk) {
        this.emppk = emppk;
    }

    public String getEmpco() {
        return empco;
    }

    public void setEmpco(String empco) {
        this.empco = empco;
    }

    public String getRpsNumero() {
        return rpsNumero;
    }

    public void setRpsNumero(String rpsNumero) {
        this.rpsNumero = rpsNumero;
    }

    public String getRpsSerie() {
        return rpsSerie;
    }

    public void setRpsSerie(String rpsSerie) {
        this.rpsSerie = rpsSerie;
    }

    public String getRpsTipo() {
        return rpsTipo;
    }

    public void setRpsTipo(String rpsTipo) {
        this.rpsTipo = rpsTipo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTpAmb() {
        return tpAmb;
    }

    public void setTpAmb(String tpAmb) {
        this.tpAmb = tpAmb;
    }

    /**
     * Backs the tag EstadoCFe, whose spelling differs in case from this accessor's name.
     */
    public String getEstadoCfe() {
        return estadoCfe;
    }

    public void setEstadoCfe(String estadoCfe) {
        this.estadoCfe = estadoCfe;
    }

    /**
     * Holds the text of ValAliqISS as given; no number parsing or range check happens here, so
     * "5.00" and "abc" are stored alike.
     */
    public String getAliqIss() {
        return aliqIss;
    }

    public void setAliqIss(String aliqIss) {
        this.aliqIss = aliqIss;
    }

    public String getTributavel() {
        return tributavel;
    }

    public void setTributavel(String tributavel) {
        this.tributavel = tributavel;
    }

    public String getRespRet() {
        return respRet;
    }

    public void setRespRet(String respRet) {
        this.respRet = respRet;
    }

    public String getTributMun() {
        return tributMun;
    }

    public void setTributMun(String tributMun) {
        this.tributMun = tributMun;
    }

    public String getIteListServ() {
        return iteListServ;
    }

    public void setIteListServ(String iteListServ) {
        this.iteListServ = iteListServ;
    }

    public String getCnae() {
        return cnae;
    }

    public void setCnae(String cnae) {
        this.cnae = cnae;
    }

    /**
     * Backs the tag xml; its content is kept as a plain string like every other setting, with no
     * parsing.
     */
    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * Backs the tag TimeoutRet; the value stays a string and is not converted to any time unit
     * here.
     */
    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getImpressaoCompleta() {
        return impressaoCompleta;
    }

    public void setImpressaoCompleta(String impressaoCompleta) {
        this.impressaoCompleta = impressaoCompleta;
    }

    public String getHistoricoXML() {
        return historicoXML;
    }

    public void setHistoricoXML(String historicoXML) {
        this.historicoXML = historicoXML;
    }

    public String getLocalArquivos() {
        return localArquivos;
    }

    /**
     * This setter is what inserirTag("LocalArquivos", ...) calls, so setting the value here
     * directly has the same effect.
     */
    public void setLocalArquivos(String localArquivos) {
        this.localArquivos = localArquivos;
    }
}
