/*
 * Holds the two text values of the AVISOSERV group, email and dias, behind the tag-keyed interface
 * inherited from Tags. inserirTag stores a value under a tag name, and pesquisarTag reads it back
 * as a char array. Both fields start as empty strings, so a lookup before any insert yields an
 * empty array. Any other name raises TelleviaException with code -121.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.TextConcat;

public class Aux_XmlAvisoServ extends Tags{
    
    private String email = "";
    private String dias = "";    
    
    @Override
    public void inserirTag(String Tag, String Valor){
        // Tag names are matched case-sensitively with equals. A null Tag fails with
        // NullPointerException before the TelleviaException.
        if(Tag.equals("email")) {
            setEmail(Valor);
        }else if(Tag.equals("dias")) {
            setDias(Valor);
        }else{
            throw new TelleviaException(
                    -121, 
                     TextConcat.concat("Erro encontrado: Tag ", Tag, " com valor ", Valor, " invalido em <AVISOSERV>"));
        }
    }
    
    @Override
    public char[] pesquisarTag(String Tag){
        String Return;
        if(Tag.equals("email")) {
            Return = getEmail();
        }else if(Tag.equals("dias")) {
            Return = getDias();
        }else{
            throw new TelleviaException(
                    -121, 
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " nao encontrada em <AVISOSERV>"));
        }
        // A null stored through inserirTag or a setter shows up here as a NullPointerException.
        // Each call returns a fresh array, so changing it leaves the field untouched.
        return Return.toCharArray();
    }
    
    public String getDias() {
        return dias;
    }

    public String getEmail() {
        return email;
    }
    
    public void setDias(String dias) {
        this.dias = dias;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
