/*
 * Groups the four tax blocks (ICMS, ISSQN, PIS, COFINS) that Simple XML writes in that order. Each
 * element is optional, but completaXml fills every null block with a placeholder built with true
 * and asks each existing block to complete its own nulls. After that call all four elements are
 * present in the output.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"ICMS", "ISSQN", "PIS", "COFINS"})
public class Imposto {

    @Element(required = false)
    private Icms ICMS;
    @Element(required = false)
    private Issqn ISSQN;
    @Element(required = false)
    private Pis PIS;
    @Element(required = false)
    private Cofins COFINS;

    public Imposto() {
    }
            
    // The same flag is passed to all four constructors, so the blocks are built consistently.
    public Imposto(boolean isValue) {
        this.ICMS = new Icms(isValue);
        this.ISSQN = new Issqn(isValue);
        this.PIS = new Pis(isValue);
        this.COFINS = new Cofins(isValue);
    }
    
    // A missing block is created with true rather than completed, and completaXml is not called on
    // that new placeholder. A block that already exists keeps its data and only has its own nulls
    // filled.
    public void completaXml() {

        if (ICMS == null) {

            //Caso esteja nula, adicionaremos um objeto genérico que não possui
            // informações importantes, para que não seja uma tag vazia
            ICMS = new Icms(true);
        } else {
            ICMS.completaXml();
        }

        if (ISSQN == null) {
            ISSQN = new Issqn(true);
        } else {
            ISSQN.completaXml();
        }

        if (PIS == null) {
            PIS = new Pis(true);
        } else {
            PIS.completaXml();
        }

        if (COFINS == null) {
            COFINS = new Cofins(true);
        } else {
            COFINS.completaXml();
        }
    }

    public Cofins getCOFINS() {
        return COFINS;
    }

    public Icms getICMS() {
        return ICMS;
    }

    public Issqn getISSQN() {
        return ISSQN;
    }

    public Pis getPIS() {
        return PIS;
    }

    public void setCOFINS(Cofins COFINS) {
        this.COFINS = COFINS;
    }

    public void setICMS(Icms ICMS) {
        this.ICMS = ICMS;
    }

    public void setISSQN(Issqn ISSQN) {
        this.ISSQN = ISSQN;
    }

    public void setPIS(Pis PIS) {
        this.PIS = PIS;
    }
}
