/*
 * Stores one text value for a tax settings group and exposes it through the string-keyed
 * inserirTag and pesquisarTag overrides of Tags, which accept only the exact name VersaoNT.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <NT>, keyed by VersaoNT. Error messages name the group <NT>.
 */
public class NT extends Tags{

    String VersaoNT;

    public NT(){
        VersaoNT = "";
    }

    public String getVersaoNT() {
        return VersaoNT;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("VersaoNT")) {
            setVersaoNT(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <NT>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        // The value starts empty, so a lookup before any insert returns an empty char array; a
        // null given to setVersaoNT makes toCharArray throw NullPointerException.
        if (tag.equals("VersaoNT")) {
            retorno = this.getVersaoNT();
        } else {
            throw new TelleviaException("Tag nao encontrada em <NT>");
        }
        return retorno.toCharArray();
    }

    public void setVersaoNT(String VersaoNT) {
        this.VersaoNT = VersaoNT;
    }
}
