/*
 * Keeps the issuer's eight address fields and exposes them to generic code by tag name: inserirTag
 * sends a name to the matching setter, and pesquisarTag sends it to the matching getter. The
 * accepted names are the element names that ElementosXmlAuxiliar places under enderPrest,
 * including the upper-case UF, CEP and Email. The class is package-private, so only code in this
 * package can create or hold one by its own type.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the issuer's address fields; inserirTag and pesquisarTag map XML tag names to them.
 */
class EnderPrest extends Tags {
    /**
     * Field names differ from some tags in case only: uf backs UF, cep backs CEP and email backs
     * Email.
     */
    private String tpEnd;
    private String xLgr;
    private String nro;
    private String xBairro;
    private String cMun;
    private String uf;
    private String cep;
    private String email;

    /**
     * Fields start null until set by a setter or by inserirTag.
     */
    public EnderPrest(){
    }

    /**
     * Names are compared exactly and case-sensitively, so "uf" or "cep" throws TelleviaException
     * just like an unknown tag, and nothing is stored. The value is kept as given, null included.
     */
    @Override
    public void inserirTag(String tag, String valor) {
        if (tag.equals("tpEnd")) {
            setTpEnd(valor);
        } else if (tag.equals("xLgr")) {
            setxLgr(valor);
        } else if (tag.equals("nro")) {
            setNro(valor);
        } else if (tag.equals("xBairro")) {
            setxBairro(valor);
        } else if (tag.equals("cMun")) {
            setcMun(valor);
        } else if (tag.equals("UF")) {
            setUf(valor);
        } else if (tag.equals("CEP")) {
            setCep(valor);
        } else if (tag.equals("Email")) {
            setEmail(valor);
        } else {
            throw new TelleviaException("Tag nao encontrada em <enderPrest>");
        }
    }

    /**
     * Must keep the same eight names as inserirTag, or a field would become write-only or
     * read-only through tags.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String valor;
        if (tag.equals("tpEnd")) {
            valor = getTpEnd();
        } else if (tag.equals("xLgr")) {
            valor = getxLgr();
        } else if (tag.equals("nro")) {
            valor = getNro();
        } else if (tag.equals("xBairro")) {
            valor = getxBairro();
        } else if (tag.equals("cMun")) {
            valor = getcMun();
        } else if (tag.equals("UF")) {
            valor = getUf();
        } else if (tag.equals("CEP")) {
            valor = getCep();
        } else if (tag.equals("Email")) {
            valor = getEmail();
        } else {
            throw new TelleviaException("Tag nao encontrada em <enderPrest>");
        }
        // An unset or null field reads as a zero-length array instead of failing, so a caller
        // cannot tell a value that was never set from one set to the empty string; NfseAuxiliar
        // throws for null instead.
        return (valor == null ? "" : valor).toCharArray();
    }

    public String getTpEnd() {
        return tpEnd;
    }

    public void setTpEnd(String tpEnd) {
        this.tpEnd = tpEnd;
    }

    public String getxLgr() {
        return xLgr;
    }

    public void setxLgr(String xLgr) {
        this.xLgr = xLgr;
    }

    public String getNro() {
        return nro;
    }

    public void setNro(String nro) {
        this.nro = nro;
    }

    public String getxBairro() {
        return xBairro;
    }

    public void setxBairro(String xBairro) {
        this.xBairro = xBairro;
    }

    public String getcMun() {
        return cMun;
    }

    public void setcMun(String cMun) {
        this.cMun = cMun;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
