package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(elements = {"Orig", "CST"})
public class Icms40 {

    @d_2
    private String Orig;
    @d_2
    private String CST;

    public Icms40() {
    }

    // Orig must be a single digit and CST exactly two digits. No padding is applied, so "5" as CST
    // is rejected.
    public Icms40(String Orig, String CST) throws TelleviaCheckedException {

        validaParametros(Orig, CST);

        this.Orig = Orig;
        this.CST = CST;
    }

    // Unlike Icms00, both fields default to empty strings, and completaXml uses the same empty
    // default for nulls.
    public Icms40(boolean defaultConstructor) {

        Orig = "";
        CST = "";
    }

    private void validaParametros(String Orig, String CST) throws TelleviaCheckedException {
        if (!Orig.matches("\\d")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
        }
        if (!CST.matches("\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
    }

    public void completaXml() {

        if (Orig == null) {
            this.Orig = "";
        }
        if (CST == null) {
            this.CST = "";
        }
    }

    public String getCST() {
        return CST;
    }

    public String getOrig() {
        return Orig;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setOrig(String Orig) {
        this.Orig = Orig;
    }
}
