/*
 * Delivery address, validated in full by the constructor and serialized by Simple XML in
 * street-to-state order.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"xLgr", "nro", "xCpl", "xBairro", "xMun", "UF"})
public class Entrega {
    @Element(required = false)
    private String xLgr;
    @Element(required = false)
    private String nro;
    @Element(required = false)
    private String xCpl;
    @Element(required = false)
    private String xBairro;
    @Element(required = false)
    private String xMun;
    @Element(required = false)
    private String UF;

    public Entrega (String xLgr, String nro, String xCpl, String xBairro, String xMun, String UF) throws TelleviaCheckedException {

        //Validar parametros de entrada
        validaParametros(xLgr, nro, xCpl, xBairro, xMun, UF);

    }

    // The checks run in field order and the first failure throws -99 naming that field. Accepted
    // ranges are: xLgr 2-60, nro 1-60, xCpl 0-60 (empty leaves it null and omitted), xBairro 1-60,
    // xMun 2-60, and UF exactly 2. For example, UF "SPX" throws with "(UF)" even after every
    // earlier field has been assigned. Every argument must be non-null.
    private void validaParametros (String xLgr, String nro, String xCpl, String xBairro, String xMun, String UF) throws TelleviaCheckedException{

        if (xLgr.length()<2 || xLgr.length() > 60)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Lgr).");
        this.xLgr = xLgr;

        if (nro.isEmpty() || nro.length() > 60)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Nro).");
        this.nro = nro;

        if (!xCpl.isEmpty()) {
            if (xCpl.length() > 60)
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Cpl).");
            this.xCpl = xCpl;
        }

        if (xBairro.isEmpty() || xBairro.length() > 60)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Bairro).");
        this.xBairro = xBairro;

        if (xMun.length()<2 || xMun.length() > 60)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Municipio).");
        this.xMun = xMun;

        if (UF.length()!=2)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (UF).");
        this.UF = UF;
    }

}
