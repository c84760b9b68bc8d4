/*
 * Wraps the single modFrete value of the TRANSP group so it can be stored and read by tag name
 * through the inserirTag and pesquisarTag overrides of Tags. The value is stored unchecked, while
 * any other tag name raises TelleviaException -121 on both insert and lookup.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.TextConcat;

public class Aux_XmlTransp extends Tags{
    
    private String modFrete = "";
    
    @Override
    public void inserirTag(String Tag, String Valor){
        if(Tag.equals("modFrete")) {
            setModFrete(Valor);
        }else{
            throw new TelleviaException(
                    -121, 
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " com valor ", Valor, " invalido em <TRANSP>"));
        }
            
    }
    
    @Override
    public char[] pesquisarTag(String Tag){
        String Return;
        if(Tag.equals("modFrete")) {
            Return = getModFrete();
        }else{
            throw new TelleviaException(
                    -121, 
                    TextConcat.concat("Erro encontrado: Tag ", Tag, " nao encontrada em <TRANSP>"));
        }
        // modFrete starts as an empty string, so reading before inserting returns an empty array.
        return Return.toCharArray();
    }
    
    public String getModFrete() {
        return modFrete;
    }

    public void setModFrete(String modFrete) {
        this.modFrete = modFrete;
    }
}
