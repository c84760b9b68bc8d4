/*
 * Holds three text settings and exposes them by name. inserirTag routes content to the matching
 * setter, and pesquisarTag routes to the matching getter and converts the text to a char array.
 * Names are matched exactly with String.equals, and anything else raises TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <MSGPROMOCIONAL>, keyed by Imprimir, Titulo and QtdLinhas. Error messages name the group <MSGPROMOCIONAL>.
 */
public class MsgPromocional extends Tags{

    String Imprimir;
    String Titulo;
    String QtdLinhas;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public MsgPromocional(){
        Imprimir = "";
        Titulo = "";
        QtdLinhas = "";
    }

    public String getImprimir() {
        return Imprimir;
    }

    public String getTitulo() {
        return Titulo;
    }

    public String getQtdLinhas() {
        return QtdLinhas;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Imprimir and QtdLinhas are kept as plain text and not parsed. For example,
        // inserirTag("QtdLinhas", "3") later reads back as the one-element array {'3'}.
        if (tag.equals("Imprimir")) {
            setImprimir(content);
        } else if (tag.equals("Titulo")) {
            setTitulo(content);
        } else if (tag.equals("QtdLinhas")) {
            setQtdLinhas(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <MSGPROMOCIONAL>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Imprimir")) {
            retorno = this.getImprimir();
        } else if (tag.equals("Titulo")) {
            retorno = this.getTitulo();
        } else if (tag.equals("QtdLinhas")) {
            retorno = this.getQtdLinhas();
        } else {
            throw new TelleviaException("Tag nao encontrada em <MSGPROMOCIONAL>");
        }
        // A new array is returned on each call. An unset setting gives length 0, and a setting
        // stored as null through a setter throws NullPointerException here.
        return retorno.toCharArray();
    }

    public void setImprimir(String Imprimir) {
        this.Imprimir = Imprimir;
    }

    public void setTitulo(String Titulo) {
        this.Titulo = Titulo;
    }

    public void setQtdLinhas(String QtdLinhas) {
        this.QtdLinhas = QtdLinhas;
    }
}
