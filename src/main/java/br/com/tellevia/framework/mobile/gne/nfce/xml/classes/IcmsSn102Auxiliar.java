/*
 * Stores two text values for a tax settings group and exposes them through the string-keyed
 * inserirTag and pesquisarTag overrides of Tags, which dispatch on the tag name to the matching
 * setter or getter.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMSSN102>, keyed by orig and CSOSN. Error messages name the group <ICMSSN102>.
 */
public class IcmsSn102Auxiliar extends Tags{

    String orig;
    String CSOSN;

    /**
     * Both values start empty, so pesquisarTag before any insert returns an empty char array.
     */
    public IcmsSn102Auxiliar(){
        orig = "";
        CSOSN = "";
    }

    public String getorig() {
        return orig;
    }

    public String getCSOSN() {
        return CSOSN;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Matching is exact and case-sensitive, so "Orig" or "csosn" fall through to the
        // exception.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CSOSN")) {
            setCSOSN(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSSN102>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CSOSN")) {
            retorno = this.getCSOSN();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSSN102>");
        }
        return retorno.toCharArray();
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
    }
}
