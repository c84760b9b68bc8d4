/*
 * Holds the configuration record that Simple XML writes as one element per field, named after the
 * field, in the sequence given by @Order. Every field starts with a default. completaXml puts that
 * same default back for any field a setter left null, because each element is required. Callers
 * therefore set values through the setters and call completaXml before serializing.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The XML sequence differs from the field declaration order. For example, codigoDeAtivacao comes
 * before CaracterSeparador, so reordering fields does not change the output, but editing this list
 * does.
 */
@Root
@Order(elements = {"marcaSAT", "numeroSessao", "codigoDeAtivacao", "CaracterSeparador", "chaveConsulta", "CPF", "EnviarXML", "CopiaSeguranca", "LocalArquivos", "Concentrador", "VersaoDadosEnt", "Impressora", "QrcodeBMP", "ImpressaoCompleta", "LocalLogo"})
class Configuracao {

    // Each initializer must match the fallback in completaXml. Otherwise a default-constructed
    // object and a repaired one would serialize differently.
    @Element
    private String marcaSAT = "TELLEVIA";
    @Element
    private String numeroSessao = "";
    // The separator defaults to a semicolon and is kept as a String, so callers can set more than
    // one character.
    @Element
    private String CaracterSeparador = ";";
    @Element
    private String codigoDeAtivacao = "";
    @Element
    private String chaveConsulta = "";
    @Element
    private String CPF = "";
    // EnviarXML, CopiaSeguranca and Concentrador default to "0", and QrcodeBMP and
    // ImpressaoCompleta default to "1". All are stored as text, and nothing here checks that they
    // stay within those values.
    @Element
    private String EnviarXML = "0";
    @Element
    private String CopiaSeguranca = "0";
    @Element
    private String LocalArquivos = "";
    @Element
    private String Concentrador = "0";
    @Element
    private String VersaoDadosEnt = "";
    @Element
    private String Impressora = "DRM380";
    @Element
    private String QrcodeBMP = "1";
    @Element
    private String ImpressaoCompleta = "1";
    @Element
    private String LocalLogo = "";

    // Simple XML uses this no-argument constructor when reading. Fields missing from the input
    // then keep their initializer values.
    public Configuracao() {
    }

    // Each null check restores the field's initializer value, so after this call no element is
    // null. Empty strings are left as they are, and only null is treated as missing.
    public void completaXml() {

        //Não é permitido que sejam passadas strings nulas ao xml, portanto devemos
        //atribuir um valor padrão caso os atributos estejam nulos
        if (marcaSAT == null) {
            marcaSAT = "TELLEVIA";
        }

        if (numeroSessao == null) {
            numeroSessao = "";
        }

        if (CaracterSeparador == null) {
            CaracterSeparador = ";";
        }

        if (codigoDeAtivacao == null) {
            codigoDeAtivacao = "";
        }

        if (chaveConsulta == null) {
            chaveConsulta = "";
        }

        if (CPF == null) {
            CPF = "";
        }

        if (EnviarXML == null) {
            EnviarXML = "0";
        }

        if (CopiaSeguranca == null) {
            CopiaSeguranca = "0";
        }

        if (LocalArquivos == null) {
            LocalArquivos = "";
        }

        if (Concentrador == null) {
            Concentrador = "0";
        }

        if (VersaoDadosEnt == null) {
            VersaoDadosEnt = "";
        }

        if (Impressora == null) {
            Impressora = "DRM380";
        }

        if (QrcodeBMP == null) {
            QrcodeBMP = "1";
        }

        if (ImpressaoCompleta == null) {
            ImpressaoCompleta = "1";
        }

        if (LocalLogo == null) {
            LocalLogo = "";
        }
    }

    public String getCPF() {
        return CPF;
    }

    public String getCaracterSeparador() {
        return CaracterSeparador;
    }

    public String getChaveConsulta() {
        return chaveConsulta;
    }

    public String getCodigoDeAtivacao() {
        return codigoDeAtivacao;
    }

    public String getConcentrador() {
        return Concentrador;
    }

    public String getCopiaSeguranca() {
        return CopiaSeguranca;
    }

    public String getEnviarXML() {
        return EnviarXML;
    }

    public String getImpressaoCompleta() {
        return ImpressaoCompleta;
    }

    public String getImpressora() {
        return Impressora;
    }

    public String getLocalArquivos() {
        return LocalArquivos;
    }

    public String getLocalLogo() {
        return LocalLogo;
    }

    public String getMarcaSAT() {
        return marcaSAT;
    }

    public String getNumeroSessao() {
        return numeroSessao;
    }

    public String getQrcodeBMP() {
        return QrcodeBMP;
    }

    public String getVersaoDadosEnt() {
        return VersaoDadosEnt;
    }

    // The setters store whatever they receive, including null, so completaXml must run again after
    // any setter call that may pass null.
    public void setCPF(String CPF) {
        this.CPF = CPF;
    }

    public void setCaracterSeparador(String CaracterSeparador) {
        this.CaracterSeparador = CaracterSeparador;
    }

    public void setChaveConsulta(String chaveConsulta) {
        this.chaveConsulta = chaveConsulta;
    }

    public void setCodigoDeAtivacao(String codigoDeAtivacao) {
        this.codigoDeAtivacao = codigoDeAtivacao;
    }

    public void setConcentrador(String Concentrador) {
        this.Concentrador = Concentrador;
    }

    public void setCopiaSeguranca(String CopiaSeguranca) {
        this.CopiaSeguranca = CopiaSeguranca;
    }

    public void setEnviarXML(String EnviarXML) {
        this.EnviarXML = EnviarXML;
    }

    public void setImpressaoCompleta(String ImpressaoCompleta) {
        this.ImpressaoCompleta = ImpressaoCompleta;
    }

    public void setImpressora(String Impressora) {
        this.Impressora = Impressora;
    }

    public void setLocalArquivos(String LocalArquivos) {
        this.LocalArquivos = LocalArquivos;
    }

    public void setLocalLogo(String LocalLogo) {
        this.LocalLogo = LocalLogo;
    }

    public void setMarcaSAT(String marcaSAT) {
        this.marcaSAT = marcaSAT;
    }

    public void setNumeroSessao(String numeroSessao) {
        this.numeroSessao = numeroSessao;
    }

    public void setQrcodeBMP(String QrcodeBMP) {
        this.QrcodeBMP = QrcodeBMP;
    }

    public void setVersaoDadosEnt(String VersaoDadosEnt) {
        this.VersaoDadosEnt = VersaoDadosEnt;
    }
}
