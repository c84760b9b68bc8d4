/*
 * Keeps three text values for one group and serves them by name. inserirTag sends content to the
 * matching setter, and pesquisarTag reads the matching getter and returns a char array. Names are
 * compared with String.equals, so they must match exactly, and any other name throws
 * TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <MED>, keyed by cProdANVISA, xMotivoIsencao and vPMC. Error messages name the group <MED>.
 */
public class MedAuxiliar extends Tags{

    /**
     * These fields have package access, so code in the same package can set them without going
     * through inserirTag.
     */
    String cProdANVISA;
    String xMotivoIsencao;
    String vPMC;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public MedAuxiliar(){
        cProdANVISA = "";
        xMotivoIsencao = "";
        vPMC = "";
    }

    public String getcProdANVISA() {
        return cProdANVISA;
    }

    public String getxMotivoIsencao() {
        return xMotivoIsencao;
    }

    public String getvPMC() {
        return vPMC;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Tag names equal the field names and are case-sensitive. vPMC stays text: "12.50" is kept
        // as five characters.
        if (tag.equals("cProdANVISA")) {
            setcProdANVISA(content);
        } else if (tag.equals("xMotivoIsencao")) {
            setxMotivoIsencao(content);
        } else if (tag.equals("vPMC")) {
            setvPMC(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <MED>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("cProdANVISA")) {
            retorno = this.getcProdANVISA();
        } else if (tag.equals("xMotivoIsencao")) {
            retorno = this.getxMotivoIsencao();
        } else if (tag.equals("vPMC")) {
            retorno = this.getvPMC();
        } else {
            throw new TelleviaException("Tag nao encontrada em <MED>");
        }
        // Each call returns a new array. It has length 0 when the tag was never set, and a null
        // value throws NullPointerException here.
        return retorno.toCharArray();
    }

    public void setcProdANVISA(String cProdANVISA) {
        this.cProdANVISA = cProdANVISA;
    }

    public void setxMotivoIsencao(String xMotivoIsencao) {
        this.xMotivoIsencao = xMotivoIsencao;
    }

    public void setvPMC(String vPMC) {
        this.vPMC = vPMC;
    }
}
