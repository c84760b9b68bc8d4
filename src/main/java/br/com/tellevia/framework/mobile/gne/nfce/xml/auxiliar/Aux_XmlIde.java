/*
 * Stores the IDE group's twenty text fields, each reachable by its tag name through the inserirTag
 * and pesquisarTag pair inherited from Tags, with a plain getter and setter behind each.
 * inserirTag walks one chain of name comparisons and, for Serie, ctgSerie and ctgNNF, also checks
 * the value's length before storing. A name or value that matches no branch ends in
 * TelleviaException -121, with both in the message. pesquisarTag walks the same names without
 * length checks and returns the stored string as a char array. Every field starts empty, so unset
 * tags read back as empty arrays.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.TextConcat;

public class Aux_XmlIde extends Tags{
    
    private String cUF = "";
    private String cNF = ""; 
    private String nNF = "";
    private String natOP = ""; 
    private String indPag = "";
    private String Mod = "";
    private String Serie = "";
    private String tpNF = "";
    private String idDest = "";
    private String cMunFG = "";
    private String tpImp = "";
    private String tpEmis = ""; 
    private String finNfe = "";
    private String indFinal = "";
    private String indPres = "";
    private String verProc = "";
    private String indIntermed = "";
    private String xJust = "";
    /**
     * Filled under the tag name ctgSerie, not strCtgSerie; strCtgNNF is likewise filled under
     * ctgNNF.
     */
    private String strCtgSerie = "";
    private String strCtgNNF = "";

    @Override
    public void inserirTag(String Tag, String Valor){
        if(Tag.equals("cUF")) {
            setcUF(Valor);
        }else if(Tag.equals("cNF")) {
            setcNF(Valor);
        }else if(Tag.equals("nNF")) {
            setnNF(Valor);
        }else if(Tag.equals("natOP")) {
            setNatOP(Valor);
        }else if(Tag.equals("indPag")) {
            setIndPag(Valor);
        }else if(Tag.equals("Mod")) {
            setMod(Valor);
        }else if(Tag.equals("Serie") && Valor.length()<=3) {
            setSerie(Valor);
        }else if(Tag.equals("tpNF")) {
            setTpNF(Valor);
        }else if(Tag.equals("idDest")) {
            setIdDest(Valor);
        }else if(Tag.equals("cMunFG")) {
            setcMunFG(Valor);
        }else if(Tag.equals("tpImp")) {
            setTpImp(Valor);
        }else if(Tag.equals("tpEmis")) {
            setTpEmis(Valor);
        }else if(Tag.equals("finNfe")) {
            setFinNfe(Valor);
        }else if(Tag.equals("indFinal")) {
            setIndFinal(Valor);
        }else if(Tag.equals("indPres")) {
            setIndPres(Valor);
        }else if(Tag.equals("verProc")) {
            setVerProc(Valor);
        }else if(Tag.equals("indIntermed")) {
            setIndIntermed(Valor);
        }else if(Tag.equals("xJust")) {
            setxJust(Valor);
        }else if(Tag.equals("ctgSerie") && Valor.length()<=3) {
            setCtgSerie(Valor);
        }else if(Tag.equals("ctgNNF") && Valor.length()>=1 && Valor.length()<=9) {
            setCtgNNF(Valor);
        }else {
            throw new TelleviaException(
                    -121,
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " com valor ", Valor, " invalido em <IDE>"));
        }
    }
    @Override
    public char[] pesquisarTag(String Tag){
        String Return;
        if(Tag.equals("cUF")) {
            Return = getcUF();
        }else if(Tag.equals("cNF")) {
            Return = getcNF();
        }else if(Tag.equals("nNF")) {
            Return = getnNF();
        }else if(Tag.equals("natOP")) {
            Return = getNatOP();
        }else if(Tag.equals("indPag")) {
            Return = getIndPag();
        }else if(Tag.equals("Mod")) {
            Return = getMod();
        }else if(Tag.equals("Serie")) {
            Return = getSerie();
        }else if(Tag.equals("tpNF")) {
            Return = getTpNF();
        }else if(Tag.equals("idDest")) {
            Return = getIdDest();
        }else if(Tag.equals("cMunFG")) {
            Return = getcMunFG();
        }else if(Tag.equals("tpImp")) {
            Return = getTpImp();
        }else if(Tag.equals("tpEmis")) {
            Return = getTpEmis();
        }else if(Tag.equals("finNfe")) {
            Return = getFinNfe();
        }else if(Tag.equals("indFinal")) {
            Return = getIndFinal();
        }else if(Tag.equals("indPres")) {
            Return = getIndPres();
        }else if(Tag.equals("verProc")) {
            Return = getVerProc();
        }else if(Tag.equals("indIntermed")) {
            Return = getIndIntermed();
        }else if(Tag.equals("xJust")) {
            Return = getxJust();
        }else if(Tag.equals("ctgSerie")) {
            Return = getCtgSerie();
        }else if(Tag.equals("ctgNNF")) {
            Return = getCtgNNF();
        }else {
            throw new TelleviaException(
                    -121, 
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " nao encontrada em <IDE>"));
        }
        // Returns a new array on each call; a null that reached a field through a setter fails
        // here with NullPointerException.
        return Return.toCharArray();
    }
    
    public String getCtgNNF() {
        return strCtgNNF;
    }
    
    public String getCtgSerie() {
        return strCtgSerie;
    }
    
    public String getFinNfe() {
        return finNfe;
    }
    
    public String getIdDest() {
        return idDest;
    }
    
    public String getIndFinal() {
        return indFinal;
    }
    
    public String getIndIntermed() {
        return indIntermed;
    }
    
    public String getIndPag() {
        return indPag;
    }

    public String getIndPres() {
        return indPres;
    }

    public String getMod() {
        return Mod;
    }

    public String getNatOP() {
        return natOP;
    }
    
    public String getSerie() {
        return Serie;
    }

    public String getTpEmis() {
        return tpEmis;
    }

    public String getTpImp() {
        return tpImp;
    }
    
    public String getTpNF() {
        return tpNF;
    }
    
    public String getVerProc() {
        return verProc;
    }

    public String getcMunFG() {
        return cMunFG;
    }
    
    public String getcNF() {
        return cNF;
    }

    public String getcUF() {
        return cUF;
    }
    
    public String getnNF() {
        return nNF;
    }
    
    public String getxJust() {
        return xJust;
    }
    
    public void setCtgNNF(String strCtgNNF) {
        this.strCtgNNF = strCtgNNF;
    }
    
    public void setCtgSerie(String strCtgSerie) {
        this.strCtgSerie = strCtgSerie;
    }
    
    public void setFinNfe(String finNfe) {
        this.finNfe = finNfe;
    }
    
    public void setIdDest(String idDest) {
        this.idDest = idDest;
    }
    
    public void setIndFinal(String indFinal) {
        this.indFinal = indFinal;
    }
    
    public void setIndIntermed(String indIntermed) {
        this.indIntermed = indIntermed;
    }
    
    public void setIndPag(String indPag) {
        this.indPag = indPag;
    }
    
    public void setIndPres(String indPres) {
        this.indPres = indPres;
    }
    
    public void setMod(String Mod) {
        this.Mod = Mod;
    }
    
    public void setNatOP(String natOP) {
        this.natOP = natOP;
    }
    
    public void setSerie(String Serie) {
        this.Serie = Serie;
    }
    
    public void setTpEmis(String tpEmis) {
        this.tpEmis = tpEmis;
    }
    
    public void setTpImp(String tpImp) {
        this.tpImp = tpImp;
    }
    
    public void setTpNF(String tpNF) {
        this.tpNF = tpNF;
    }
    
    public void setVerProc(String verProc) {
        this.verProc = verProc;
    }
    
    public void setcMunFG(String cMunFG) {
        this.cMunFG = cMunFG;
    }
    
    public void setcNF(String cNF) {
        this.cNF = cNF;
    }
    
    public void setcUF(String cUF) {
        this.cUF = cUF;
    }
    
    public void setnNF(String nNF) {
        this.nNF = nNF;
    }
    
    public void setxJust(String xJust) {
        this.xJust = xJust;
    }
    
}
