/*
 * Keeps three text settings and serves them by name. inserirTag sends content to the matching
 * setter, and pesquisarTag reads the matching getter and returns the text as a char array. The
 * names are compared with String.equals, so they must match exactly, including case, and any other
 * name throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <LEIDOIMPOSTO>, keyed by Habilitar, ColunasArquivo and LocalArquivoNCM. Error messages name the group <LEIDOIMPOSTO>.
 */
public class LeiImposto extends Tags{

    String Habilitar;
    String ColunasArquivo;
    String LocalArquivoNCM;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public LeiImposto(){
        Habilitar = "";
        ColunasArquivo = "";
        LocalArquivoNCM = "";
    }

    public String getHabilitar() {
        return Habilitar;
    }

    public String getColunasArquivo() {
        return ColunasArquivo;
    }

    public String getLocalArquivoNCM() {
        return LocalArquivoNCM;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Values are stored as raw text. Habilitar is not turned into a boolean here, and
        // ColunasArquivo is not split into parts, so each string comes back exactly as it was
        // given.
        if (tag.equals("Habilitar")) {
            setHabilitar(content);
        } else if (tag.equals("ColunasArquivo")) {
            setColunasArquivo(content);
        } else if (tag.equals("LocalArquivoNCM")) {
            setLocalArquivoNCM(content);
        } else {
            // Nothing is stored when the name is unknown, so earlier values stay as they were.
            throw new TelleviaException("Tag nao encontrada em <LEIDOIMPOSTO>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Habilitar")) {
            retorno = this.getHabilitar();
        } else if (tag.equals("ColunasArquivo")) {
            retorno = this.getColunasArquivo();
        } else if (tag.equals("LocalArquivoNCM")) {
            retorno = this.getLocalArquivoNCM();
        } else {
            throw new TelleviaException("Tag nao encontrada em <LEIDOIMPOSTO>");
        }
        // Each call returns a new array. A field still holding the constructor's empty string
        // gives length 0, and a field set to null throws NullPointerException here.
        return retorno.toCharArray();
    }

    public void setHabilitar(String Habilitar) {
        this.Habilitar = Habilitar;
    }

    public void setColunasArquivo(String ColunasArquivo) {
        this.ColunasArquivo = ColunasArquivo;
    }

    public void setLocalArquivoNCM(String LocalArquivoNCM) {
        this.LocalArquivoNCM = LocalArquivoNCM;
    }
}
