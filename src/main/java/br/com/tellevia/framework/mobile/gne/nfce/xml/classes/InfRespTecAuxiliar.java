/*
 * Stores six text values under fixed tag names and returns them by name. inserirTag sends a tag
 * and its content to the matching setter, and pesquisarTag sends a tag to the matching getter and
 * returns the stored text as a char array. Both methods compare the tag with String.equals, so a
 * name must match exactly, including case, and any other name raises TelleviaException. The plain
 * getters and setters reach the same fields without checking a name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <infRespTec>, keyed by CNPJ, xContato, email, Fone, idCSRT and CSRT. Error messages name the group <infRespTec>.
 */
public class InfRespTecAuxiliar extends Tags{

    /**
     * These fields have package access, so other code in this package can write them directly,
     * null included, without going through inserirTag.
     */
    String CNPJ;
    String xContato;
    String email;
    String Fone;
    String idCSRT;
    String CSRT;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public InfRespTecAuxiliar(){
        CNPJ = "";
        xContato = "";
        email = "";
        Fone = "";
        idCSRT = "";
        CSRT = "";
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public String getxContato() {
        return xContato;
    }

    public String getemail() {
        return email;
    }

    public String getFone() {
        return Fone;
    }

    public String getidCSRT() {
        return idCSRT;
    }

    public String getCSRT() {
        return CSRT;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Each tag name is the same as its field name. Calling again with the same tag overwrites
        // the earlier content, and content is stored exactly as given, with no trimming or checks.
        if (tag.equals("CNPJ")) {
            setCNPJ(content);
        } else if (tag.equals("xContato")) {
            setxContato(content);
        } else if (tag.equals("email")) {
            setemail(content);
        } else if (tag.equals("Fone")) {
            setFone(content);
        } else if (tag.equals("idCSRT")) {
            setidCSRT(content);
        } else if (tag.equals("CSRT")) {
            setCSRT(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <infRespTec>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CNPJ")) {
            retorno = this.getCNPJ();
        } else if (tag.equals("xContato")) {
            retorno = this.getxContato();
        } else if (tag.equals("email")) {
            retorno = this.getemail();
        } else if (tag.equals("Fone")) {
            retorno = this.getFone();
        } else if (tag.equals("idCSRT")) {
            retorno = this.getidCSRT();
        } else if (tag.equals("CSRT")) {
            retorno = this.getCSRT();
        } else {
            throw new TelleviaException("Tag nao encontrada em <infRespTec>");
        }
        // toCharArray builds a new array on each call, so changing the result leaves the stored
        // text as it was. A field set to null makes this line throw NullPointerException.
        return retorno.toCharArray();
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public void setxContato(String xContato) {
        this.xContato = xContato;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public void setFone(String Fone) {
        this.Fone = Fone;
    }

    public void setidCSRT(String idCSRT) {
        this.idCSRT = idCSRT;
    }

    public void setCSRT(String CSRT) {
        this.CSRT = CSRT;
    }
}
