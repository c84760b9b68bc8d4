/*
 * Keeps each value of the settings group as a plain string in its own field, and lets generic
 * callers write and read it by tag name through the two Tags overrides. inserirTag routes a name
 * to its setter, and pesquisarTag routes the same name to its getter and returns the text as a new
 * char array. Both methods throw TelleviaException for any other name, so writes and reads accept
 * exactly the same set of names. Nothing is parsed, trimmed or checked here: the string a caller
 * stores is the string that comes back. The CONFIGURACAO row of ElementosXmlAuxiliar.GRUPOS lists
 * these tags by the same names and in the same order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <CONFIGURACAO>, keyed by EstadoCFe, TipoAmbiente, Emissor, EnderecoServidor, EmpCK, EmpPK, EmpCO, IdToken, Token, CodImpressaoSEFAZ, VersaoQRCode, SerieContingencia, NumeracaoAutomatica, AvisoContingencia, CancInutilizaAutomatico, AjustarValorFPgto, HabilitarSAT, ImpressaoCompleta, Impressora, LayoutImpressao, QrcodeBMP, LocalLogo, LocalArquivos, HistoricoXML, SalvarDanfePDF, SalvarXMLPDF, TrocoUltimaNFCe and ValidadeServ. Error messages name the group <CONFIGURACAO>.
 */
public class ConfiguracaoAuxiliar extends Tags{

    /**
     * The fields have package access, so other classes in this package can assign them directly,
     * bypassing the setters and inserirTag. When adding a field, also add it to both dispatch
     * chains below. Every field has to stay non-null for pesquisarTag to return a result instead
     * of throwing.
     */
    String EstadoCFe;
    String TipoAmbiente;
    String Emissor;
    String EnderecoServidor;
    String EmpCK;
    String EmpPK;
    String EmpCO;
    String IdToken;
    String Token;
    String CodImpressaoSEFAZ;
    String VersaoQRCode;
    String SerieContingencia;
    String NumeracaoAutomatica;
    String AvisoContingencia;
    String CancInutilizaAutomatico;
    String AjustarValorFPgto;
    String HabilitarSAT;
    String ImpressaoCompleta;
    String Impressora;
    String LayoutImpressao;
    String QrcodeBMP;
    String LocalLogo;
    String LocalArquivos;
    String HistoricoXML;
    String SalvarDanfePDF;
    String SalvarXMLPDF;
    String TrocoUltimaNFCe;
    String ValidadeServ;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public ConfiguracaoAuxiliar(){
        // ElementosXmlAuxiliar.PADROES holds defaults for some of these tags, such as EstadoCFe,
        // TipoAmbiente, SerieContingencia and TrocoUltimaNFCe. Those defaults apply only to the
        // tree that montarXml builds with padrao set. A new holder still starts every field empty,
        // not at the file default.
        EstadoCFe = "";
        TipoAmbiente = "";
        Emissor = "";
        EnderecoServidor = "";
        EmpCK = "";
        EmpPK = "";
        EmpCO = "";
        IdToken = "";
        Token = "";
        CodImpressaoSEFAZ = "";
        VersaoQRCode = "";
        SerieContingencia = "";
        NumeracaoAutomatica = "";
        AvisoContingencia = "";
        CancInutilizaAutomatico = "";
        AjustarValorFPgto = "";
        HabilitarSAT = "";
        ImpressaoCompleta = "";
        Impressora = "";
        LayoutImpressao = "";
        QrcodeBMP = "";
        LocalLogo = "";
        LocalArquivos = "";
        HistoricoXML = "";
        SalvarDanfePDF = "";
        SalvarXMLPDF = "";
        TrocoUltimaNFCe = "";
        ValidadeServ = "";
    }

    /**
     * Getters hand back the stored reference unchanged. Before any setter call they return the
     * empty default, and they return null only if null was stored.
     */
    public String getEstadoCFe() {
        return EstadoCFe;
    }

    public String getTipoAmbiente() {
        return TipoAmbiente;
    }

    public String getEmissor() {
        return Emissor;
    }

    public String getEnderecoServidor() {
        return EnderecoServidor;
    }

    public String getEmpCK() {
        return EmpCK;
    }

    public String getEmpPK() {
        return EmpPK;
    }

    public String getEmpCO() {
        return EmpCO;
    }

    public String getIdToken() {
        return IdToken;
    }

    public String getToken() {
        return Token;
    }

    public String getCodImpressaoSEFAZ() {
        return CodImpressaoSEFAZ;
    }

    public String getVersaoQRCode() {
        return VersaoQRCode;
    }

    public String getSerieContingencia() {
        return SerieContingencia;
    }

    public String getNumeracaoAutomatica() {
        return NumeracaoAutomatica;
    }

    public String getAvisoContingencia() {
        return AvisoContingencia;
    }

    public String getCancInutilizaAutomatico() {
        return CancInutilizaAutomatico;
    }

    public String getAjustarValorFPgto() {
        return AjustarValorFPgto;
    }

    public String getHabilitarSAT() {
        return HabilitarSAT;
    }

    public String getImpressaoCompleta() {
        return ImpressaoCompleta;
    }

    public String getImpressora() {
        return Impressora;
    }

    public String getLayoutImpressao() {
        return LayoutImpressao;
    }

    public String getQrcodeBMP() {
        return QrcodeBMP;
    }

    public String getLocalLogo() {
        return LocalLogo;
    }

    public String getLocalArquivos() {
        return LocalArquivos;
    }

    public String getHistoricoXML() {
        return HistoricoXML;
    }

    public String getSalvarDanfePDF() {
        return SalvarDanfePDF;
    }

    public String getSalvarXMLPDF() {
        return SalvarXMLPDF;
    }

    public String getTrocoUltimaNFCe() {
        return TrocoUltimaNFCe;
    }

    public String getValidadeServ() {
        return ValidadeServ;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names match exactly and case-sensitively through String.equals, so "token" or " Token"
        // falls through to the exception. A null tag throws NullPointerException at this first
        // comparison, before any field changes. Example: inserirTag("VersaoQRCode", "2") fails ten
        // comparisons and then calls setVersaoQRCode("2").
        if (tag.equals("EstadoCFe")) {
            // The content is stored as given, whether empty or null. Inserting the same tag again
            // replaces the earlier value, so with duplicates the last one wins.
            setEstadoCFe(content);
        } else if (tag.equals("TipoAmbiente")) {
            setTipoAmbiente(content);
        } else if (tag.equals("Emissor")) {
            setEmissor(content);
        } else if (tag.equals("EnderecoServidor")) {
            setEnderecoServidor(content);
        } else if (tag.equals("EmpCK")) {
            setEmpCK(content);
        } else if (tag.equals("EmpPK")) {
            setEmpPK(content);
        } else if (tag.equals("EmpCO")) {
            setEmpCO(content);
        } else if (tag.equals("IdToken")) {
            setIdToken(content);
        } else if (tag.equals("Token")) {
            setToken(content);
        } else if (tag.equals("CodImpressaoSEFAZ")) {
            setCodImpressaoSEFAZ(content);
        } else if (tag.equals("VersaoQRCode")) {
            setVersaoQRCode(content);
        } else if (tag.equals("SerieContingencia")) {
            setSerieContingencia(content);
        } else if (tag.equals("NumeracaoAutomatica")) {
            setNumeracaoAutomatica(content);
        } else if (tag.equals("AvisoContingencia")) {
            setAvisoContingencia(content);
        } else if (tag.equals("CancInutilizaAutomatico")) {
            setCancInutilizaAutomatico(content);
        } else if (tag.equals("AjustarValorFPgto")) {
            setAjustarValorFPgto(content);
        } else if (tag.equals("HabilitarSAT")) {
            setHabilitarSAT(content);
        } else if (tag.equals("ImpressaoCompleta")) {
            setImpressaoCompleta(content);
        } else if (tag.equals("Impressora")) {
            setImpressora(content);
        } else if (tag.equals("LayoutImpressao")) {
            setLayoutImpressao(content);
        } else if (tag.equals("QrcodeBMP")) {
            setQrcodeBMP(content);
        } else if (tag.equals("LocalLogo")) {
            setLocalLogo(content);
        } else if (tag.equals("LocalArquivos")) {
            setLocalArquivos(content);
        } else if (tag.equals("HistoricoXML")) {
            setHistoricoXML(content);
        } else if (tag.equals("SalvarDanfePDF")) {
            setSalvarDanfePDF(content);
        } else if (tag.equals("SalvarXMLPDF")) {
            setSalvarXMLPDF(content);
        } else if (tag.equals("TrocoUltimaNFCe")) {
            setTrocoUltimaNFCe(content);
        } else if (tag.equals("ValidadeServ")) {
            setValidadeServ(content);
        } else {
            // No field has been touched when this throws, so the holder keeps all its earlier
            // values. The message does not include the rejected tag, so a caller that needs it
            // must keep it.
            throw new TelleviaException("Tag nao encontrada em <CONFIGURACAO>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Every branch that does not throw assigns retorno, which is why it can be used after the
        // chain without an initial value.
        String retorno;
        // This chain must list the same names as inserirTag. If a tag is added to only one chain,
        // writes to it succeed while reads throw, or the other way round.
        if (tag.equals("EstadoCFe")) {
            retorno = this.getEstadoCFe();
        } else if (tag.equals("TipoAmbiente")) {
            retorno = this.getTipoAmbiente();
        } else if (tag.equals("Emissor")) {
            retorno = this.getEmissor();
        } else if (tag.equals("EnderecoServidor")) {
            retorno = this.getEnderecoServidor();
        } else if (tag.equals("EmpCK")) {
            retorno = this.getEmpCK();
        } else if (tag.equals("EmpPK")) {
            retorno = this.getEmpPK();
        } else if (tag.equals("EmpCO")) {
            retorno = this.getEmpCO();
        } else if (tag.equals("IdToken")) {
            retorno = this.getIdToken();
        } else if (tag.equals("Token")) {
            retorno = this.getToken();
        } else if (tag.equals("CodImpressaoSEFAZ")) {
            retorno = this.getCodImpressaoSEFAZ();
        } else if (tag.equals("VersaoQRCode")) {
            retorno = this.getVersaoQRCode();
        } else if (tag.equals("SerieContingencia")) {
            retorno = this.getSerieContingencia();
        } else if (tag.equals("NumeracaoAutomatica")) {
            retorno = this.getNumeracaoAutomatica();
        } else if (tag.equals("AvisoContingencia")) {
            retorno = this.getAvisoContingencia();
        } else if (tag.equals("CancInutilizaAutomatico")) {
            retorno = this.getCancInutilizaAutomatico();
        } else if (tag.equals("AjustarValorFPgto")) {
            retorno = this.getAjustarValorFPgto();
        } else if (tag.equals("HabilitarSAT")) {
            retorno = this.getHabilitarSAT();
        } else if (tag.equals("ImpressaoCompleta")) {
            retorno = this.getImpressaoCompleta();
        } else if (tag.equals("Impressora")) {
            retorno = this.getImpressora();
        } else if (tag.equals("LayoutImpressao")) {
            retorno = this.getLayoutImpressao();
        } else if (tag.equals("QrcodeBMP")) {
            retorno = this.getQrcodeBMP();
        } else if (tag.equals("LocalLogo")) {
            retorno = this.getLocalLogo();
        } else if (tag.equals("LocalArquivos")) {
            retorno = this.getLocalArquivos();
        } else if (tag.equals("HistoricoXML")) {
            retorno = this.getHistoricoXML();
        } else if (tag.equals("SalvarDanfePDF")) {
            retorno = this.getSalvarDanfePDF();
        } else if (tag.equals("SalvarXMLPDF")) {
            retorno = this.getSalvarXMLPDF();
        } else if (tag.equals("TrocoUltimaNFCe")) {
            retorno = this.getTrocoUltimaNFCe();
        } else if (tag.equals("ValidadeServ")) {
            retorno = this.getValidadeServ();
        } else {
            // An unknown name is an error here, not an empty result. A caller that wants empty
            // text for unrecognised tags must catch the exception, as montarXml in
            // ElementosXmlAuxiliar does.
            throw new TelleviaException("Tag nao encontrada em <CONFIGURACAO>");
        }
        // toCharArray allocates a new array on every call, so a caller can overwrite the result
        // without changing the stored String. If the field holds null, this line throws
        // NullPointerException. Example: after inserirTag("Impressora", "ABC") the result is
        // {'A','B','C'}; with no insert it is a zero-length array.
        return retorno.toCharArray();
    }

    /**
     * Setters accept any value, null included. A stored null only shows up later, when
     * pesquisarTag calls toCharArray on it.
     */
    public void setEstadoCFe(String EstadoCFe) {
        this.EstadoCFe = EstadoCFe;
    }

    public void setTipoAmbiente(String TipoAmbiente) {
        this.TipoAmbiente = TipoAmbiente;
    }

    public void setEmissor(String Emissor) {
        this.Emissor = Emissor;
    }

    public void setEnderecoServidor(String EnderecoServidor) {
        this.EnderecoServidor = EnderecoServidor;
    }

    public void setEmpCK(String EmpCK) {
        this.EmpCK = EmpCK;
    }

    public void setEmpPK(String EmpPK) {
        this.EmpPK = EmpPK;
    }

    public void setEmpCO(String EmpCO) {
        this.EmpCO = EmpCO;
    }

    public void setIdToken(String IdToken) {
        this.IdToken = IdToken;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setCodImpressaoSEFAZ(String CodImpressaoSEFAZ) {
        this.CodImpressaoSEFAZ = CodImpressaoSEFAZ;
    }

    public void setVersaoQRCode(String VersaoQRCode) {
        this.VersaoQRCode = VersaoQRCode;
    }

    public void setSerieContingencia(String SerieContingencia) {
        this.SerieContingencia = SerieContingencia;
    }

    public void setNumeracaoAutomatica(String NumeracaoAutomatica) {
        this.NumeracaoAutomatica = NumeracaoAutomatica;
    }

    public void setAvisoContingencia(String AvisoContingencia) {
        this.AvisoContingencia = AvisoContingencia;
    }

    public void setCancInutilizaAutomatico(String CancInutilizaAutomatico) {
        this.CancInutilizaAutomatico = CancInutilizaAutomatico;
    }

    public void setAjustarValorFPgto(String AjustarValorFPgto) {
        this.AjustarValorFPgto = AjustarValorFPgto;
    }

    public void setHabilitarSAT(String HabilitarSAT) {
        this.HabilitarSAT = HabilitarSAT;
    }

    public void setImpressaoCompleta(String ImpressaoCompleta) {
        this.ImpressaoCompleta = ImpressaoCompleta;
    }

    public void setImpressora(String Impressora) {
        this.Impressora = Impressora;
    }

    public void setLayoutImpressao(String LayoutImpressao) {
        this.LayoutImpressao = LayoutImpressao;
    }

    public void setQrcodeBMP(String QrcodeBMP) {
        this.QrcodeBMP = QrcodeBMP;
    }

    public void setLocalLogo(String LocalLogo) {
        this.LocalLogo = LocalLogo;
    }

    public void setLocalArquivos(String LocalArquivos) {
        this.LocalArquivos = LocalArquivos;
    }

    public void setHistoricoXML(String HistoricoXML) {
        this.HistoricoXML = HistoricoXML;
    }

    public void setSalvarDanfePDF(String SalvarDanfePDF) {
        this.SalvarDanfePDF = SalvarDanfePDF;
    }

    public void setSalvarXMLPDF(String SalvarXMLPDF) {
        this.SalvarXMLPDF = SalvarXMLPDF;
    }

    public void setTrocoUltimaNFCe(String TrocoUltimaNFCe) {
        this.TrocoUltimaNFCe = TrocoUltimaNFCe;
    }

    public void setValidadeServ(String ValidadeServ) {
        this.ValidadeServ = ValidadeServ;
    }
}
