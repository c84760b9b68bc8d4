/*
 * Holds the list of payment entries together with a running total paid. add and remove keep that
 * total in step as a two-decimal string formatted with Locale.US.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.ElementList;

public class Pgto { // Totalização e pagamento.

    @ElementList(inline = true, entry = "MP")
    private List<MeioDePagamento> MP = new ArrayList<>();
    /**
     * Starts at "0" so that the first add can parse it; setTotalPago can replace it, including
     * with null.
     */
    private String totalPago = "0";

    public void add(MeioDePagamento i) {
        MP.add(i);
        totalPago = String.format(Locale.US, "%.2f", Double.parseDouble(totalPago) + Double.parseDouble(i.getvMP()));
    }

    public int getPagamentosEfetuados() {
        return MP.size();
    }

    public String getTotalPago() {
        return totalPago;
    }

    /**
     * posicao is 1-based. Bad positions are reported as -99, and the removed amount is subtracted:
     * 30.00 paid minus a 10.00 entry gives "20.00".
     */
    public void remove(int posicao) throws TelleviaCheckedException {
        String temp;

        try {
            temp = MP.get(posicao - 1).getvMP();
            MP.remove(posicao - 1);
        } catch (NullPointerException | IndexOutOfBoundsException | IllegalArgumentException ex) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
        }
        totalPago = String.format(Locale.US, "%.2f", Double.parseDouble(totalPago) - Double.parseDouble(temp));
    }

    /**
     * On an empty list this calls remove(0), which looks up index -1 and so raises -99.
     */
    public void removeUltimo() throws TelleviaCheckedException {
        remove(MP.size());
    }

    public void setTotalPago(String totalPago) {
        this.totalPago = totalPago;
    }

}
