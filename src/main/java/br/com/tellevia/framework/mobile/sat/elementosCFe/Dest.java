package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CPF", "CNPJ", "xNome"})
public class Dest {

    @Element(required = false)
    private String CPF;
    @Element(required = false)
    private String CNPJ;
    @Element(required = false)
    private String xNome;

    // Both arguments must be non-null, since validaParametros calls isEmpty on them.
    public Dest(String CPF_CNPJ, String Nome) throws TelleviaCheckedException {

        //Validar parametros de entrada
        validaParametros(CPF_CNPJ, Nome);

    }

    // The length of CPF_CNPJ picks the field: 11 characters fills CPF, 14 fills CNPJ, and any
    // other non-empty length, such as 12, throws -99. An empty CPF_CNPJ leaves all three fields
    // null, even when Nome is given. A non-empty Nome must be 2 to 60 characters.
    private void validaParametros (String CPF_CNPJ, String Nome) throws TelleviaCheckedException{
        if (!CPF_CNPJ.isEmpty()){
            if (CPF_CNPJ.length()==11){
                this.CPF = CPF_CNPJ;
            }else if (CPF_CNPJ.length()==14){
                this.CNPJ = CPF_CNPJ;
            }else{
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (CPF_CNPJ).");
            }

            //O nome só é considerado quando há CPF ou CNPJ
            if (!Nome.isEmpty()) {
                if (Nome.length() < 2 || Nome.length() > 60)
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Nome).");

                this.xNome = Nome;
            }
        }
    }

}
