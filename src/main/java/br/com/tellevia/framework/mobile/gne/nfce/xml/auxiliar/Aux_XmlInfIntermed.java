/*
 * Keeps the two values of the infIntermed group, CNPJ and idCadIntTran, addressable by tag name
 * through the inserirTag and pesquisarTag overrides of Tags, with getters and setters behind them.
 * Neither path checks the value, so any string, empty included, is stored as given. Only an
 * unknown tag name is refused, with TelleviaException -121.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.TextConcat;

public class Aux_XmlInfIntermed extends Tags{
    
    private String CNPJ = "";
    private String idCadIntTran = "";
    
    @Override
    public void inserirTag(String Tag, String Valor){
        if(Tag.equals("CNPJ")) {
            setCNPJ(Valor);
        }else if(Tag.equals("idCadIntTran")) {
            setIdCadIntTran(Valor);
        }else{
            throw new TelleviaException(
                    -121, 
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " com valor ", Valor, " invalido em <infIntermed>"));
        }
    }
            
    @Override
    public char[] pesquisarTag(String Tag){
        String Return;
        if(Tag.equals("CNPJ")) {
            Return = getCNPJ();
        }else if(Tag.equals("idCadIntTran")) {
            Return = getIdCadIntTran();
        }else{
            throw new TelleviaException(
                    -121,
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " nao encontrada em <infIntermed>"));
        }
        // Both fields start as empty strings, so a lookup before any insert returns an empty array
        // rather than failing.
        return Return.toCharArray();
    }
    
    public String getCNPJ() {
        return this.CNPJ;
    }
    
    public String getIdCadIntTran() {
        return this.idCadIntTran;
    }
    
    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }
            
    public void setIdCadIntTran(String idCadIntTran) {
        this.idCadIntTran = idCadIntTran;
    }   
    
}
