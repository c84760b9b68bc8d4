/*
 * Builds a sale's data in memory as a tree mapped to XML by Simple XML annotations, and saves it
 * with PersistenciaJSON.persiste after most changes. Item taxes are staged on this object by
 * setCOFINS, setPIS, setICMS and setISSQN, then copied into the next item by setDet, which clears
 * them. Several mutators change a field, persist, and if persisting throws they undo that change
 * before rethrowing. The sale moves through recipient, items, totalization, payments and closing,
 * and getEstadoVenda reports the furthest stage reached.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * The Order list fixes the sequence in which the listed child elements are written; the tax fields
 * are not in it.
 */
@Root
@Order(elements = {"ide", "emit", "dest", "entrega", "det", "total", "pgto", "infAdic"})
public class InfCFe {

    @Attribute
    String versaoDadosEnt = "0.07";
    // COFINS, ICMS, ISSQN and PIS hold the taxes for the next item that setDet creates; setDet
    // copies them into that Det and then nulls them.
    @Element(required = false)
    private Cofins COFINS;
    @Element(required = false)
    private Dest dest;
    // Each item's nItem is its 1-based position: setDet gives it size + 1, and cancelaItem
    // renumbers after a removal.
    @ElementList(inline = true)
    private List<Det> det = new ArrayList<>();
    @Element(required = false)
    private Emit emit;
    @Element(required = false)
    private Entrega entrega;
    @Element(required = false)
    private Icms ICMS;
    @Element(required = false)
    private Ide ide;
    @Element(required = false)
    private Issqn ISSQN;
    @Element(required = false)
    private InfAdic infAdic;
    // Created up front because getEstadoVenda and setPagamentoSat call into pgto without a null
    // check.
    @Element(required = false)
    private Pgto pgto = new Pgto();
    @Element(required = false)
    private Pis PIS;
    @Element(required = false)
    private Total total;

    // Called after an item is added and when building an item fails, so that staged taxes never
    // reach a later item.
    private void limpaImpostos() {
        ICMS = null;
        ISSQN = null;
        COFINS = null;
        PIS = null;
    }

    // An empty numItem or "0" means the last item; otherwise numItem is 1-based. Errors are -30
    // for an empty list, -99 for a non-numeric value and -11 for a position outside the list. For
    // example, "-1" parses but gives index -2, so it raises -11.
    public void cancelaItem(String numItem) throws TelleviaCheckedException {
        if (getDet().isEmpty()) {
            throw new TelleviaCheckedException(-30, "Erro encontrado: lista de itens zerada");
        }

        Det removido;
        try {
            removido = numItem.isEmpty() || numItem.equals("0") ? getDet().remove(getDet().size() - 1)
                    : getDet().remove(Integer.parseInt(numItem) - 1);

        } catch (NumberFormatException n) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
        } catch (IndexOutOfBoundsException cce) {
            throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
        }
        // The receiver det.get(i) is evaluated before ++i, so the item at index 0 gets 1, index 1
        // gets 2, and so on. After item 2 of 3 is removed, the remaining items read 1 and 2.
        for (int i = 0; i < det.size();) {
            det.get(i).setnItem(++i);
        }
        // No rollback follows here: if persisting throws, the item stays removed in memory.
        PersistenciaJSON.persiste(this);
    }

    public void estornaPagamento(String valor, String meio, String cAdmC) {
        // Não implementado.
    }

    public Cofins getCOFINS() {
        return COFINS;
    }

    public Dest getDest() {
        return dest;
    }

    public List<Det> getDet() {
        return det;
    }

    // The stages are tested from the latest down. A sale with items and a Total but no payment
    // returns 3, even though dest is also set.
    public byte getEstadoVenda() {
        if (pgto.getPagamentosEfetuados() != 0) {
            return 4;
        } else if (total != null) {
            return 3;
        } else if (det.size() != 0) {
            return 2;
        } else if (dest != null) {
            return 1;
        } else {
            return 0;
        }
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

    public Pgto getPgto() {
        return pgto;
    }

    public Total getTotal() {
        return total;
    }

    // Picks the item by the same numItem rules and with the same error codes as cancelaItem, then
    // nulls its type, value and reason.
    public void limpaDescontoAcrescimo(String numItem) throws TelleviaCheckedException {
        Det det;
        try {
            det = numItem.isEmpty() || numItem.equals("0") ? getDet().get(getDet().size() - 1) : getDet().get(Integer.parseInt(numItem) - 1);
        } catch (NumberFormatException n) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
        } catch (IndexOutOfBoundsException cce) {
            throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
        }
        det.setDescAcresc(null, null, null);
        PersistenciaJSON.persiste(this);
    }

    // position is 1-based, as Pgto.remove subtracts one. A non-numeric position throws
    // NumberFormatException, which is not mapped to a TelleviaCheckedException.
    public void removePagamentoSat(String position) throws TelleviaCheckedException {
        pgto.remove(Integer.parseInt(position));
        PersistenciaJSON.persiste(this);
    }

    // tipoAcresc must be "A$" (amount) or "A%". The item is chosen as in cancelaItem.
    public void setAcrescimoItem(String numItem, String tipoAcresc, String valor, String motivo) throws TelleviaCheckedException {
        if (!tipoAcresc.matches("A[$%]")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (TipoAcresc).");
        }

        Det det;
        try {
            det = numItem.isEmpty() || numItem.equals("0") ? getDet().get(getDet().size() - 1) : getDet().get(Integer.parseInt(numItem) - 1);
        } catch (NumberFormatException n) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
        } catch (IndexOutOfBoundsException cce) {
            throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
        }
        valor = valor.replace(",", "."); //Substitui virgulas por pontos.
        // "5,5" becomes "5.5" and is kept as is, while "5" becomes "5.00".
        if (!valor.contains(".")) {
            valor = valor.concat(".00");
        }
        if (tipoAcresc.equals("A$")) {
            // Only the amount type is checked against quantity × unit price. With qCom "2" and
            // vUnCom "10.00" the limit is 20.0, so 20.00 or more raises -35.
            double desconto = Double.parseDouble(valor), quantia = Double.parseDouble(det.getqCom()), unitario = Double.parseDouble(det.getvUnCom());

            if (desconto >= (quantia * unitario)) {
                throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto não pode ser maior ou igual ao valor do item.");
            }

        }
        det.setDescAcresc(tipoAcresc, valor, motivo);
        // If persisting fails, the item's type, value and reason are nulled rather than restored
        // to any earlier value.
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            det.setDescAcresc(null, null, null);
            throw ex;
        }
    }

    public void setCOFINS(Cofins cofins) {
        this.COFINS = cofins;
    }

    // Mirrors setAcrescimoItem for "D$" and "D%". On a failed persist, type and value are nulled
    // but the given motivo is still stored.
    public void setDescontoItem(String numItem, String tipoDesc, String valor, String motivo) throws TelleviaCheckedException {
        if (!tipoDesc.matches("D[$%]")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (TipoAcresc).");
        }

        Det det;
        try {
            det = numItem.isEmpty() || numItem.equals("0") ? getDet().get(getDet().size() - 1) : getDet().get(Integer.parseInt(numItem) - 1);
        } catch (NumberFormatException n) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
        } catch (IndexOutOfBoundsException cce) {
            throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
        }
        valor = valor.replace(",", "."); //Substitui virgulas por pontos.
        if (!valor.contains(".")) {
            valor = valor.concat(".00");
        }

        if (tipoDesc.equals("D$")) {
            double desconto = Double.parseDouble(valor), quantia = Double.parseDouble(det.getqCom()), unitario = Double.parseDouble(det.getvUnCom());

            if (desconto >= (quantia * unitario)) {
                throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto não pode ser maior ou igual ao valor do item.");
            }
        }
        det.setDescAcresc(tipoDesc, valor, motivo);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            det.setDescAcresc(null, null, motivo);
            throw ex;
        }
    }

    // Persisted at once; a failed persist leaves dest null, which also keeps getEstadoVenda from
    // reporting stage 1.
    public void setDest(String cpfCnpj, String xNome) throws TelleviaCheckedException {
        dest = new Dest(cpfCnpj, xNome);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            dest = null;
            throw ex;
        }
    }

    // The new item is numbered size + 1 and takes whatever taxes are staged when it is built.
    public void setDet(String cProd, String cEAN, String xProd, String ncm, String cfop, String uCom, String qCom, String vUnCom,
            String indRegra, String vDesc, String vOutro) throws TelleviaCheckedException {
        Det det;
        try {
            det = new Det(cProd, cEAN, xProd, ncm, cfop, uCom, qCom, vUnCom, indRegra, vDesc, vOutro, this.det.size() + 1);

        } catch (TelleviaCheckedException ex) { //Caso algum parâmetro esteja errado, impedirá que algum imposto anterior propague para o próximo item. 
            limpaImpostos();
            throw ex;
        }
        det.setCOFINS(COFINS);
        det.setPIS(PIS);
        // setICMS and setISSQN each null the other, so at most one of them is staged. The item
        // gets ICMS when it is set, and otherwise ISSQN, which may be null.
        if (ICMS != null) {
            det.setICMS(ICMS);
        } else {
            det.setISSQN(ISSQN);
        }
        this.det.add(det);
        // The taxes are cleared before persisting, so after the rollback below a retry needs the
        // taxes to be staged again.
        limpaImpostos();
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            this.det.remove(this.det.size() - 1);
            throw ex;
        }
    }

    // Nothing is persisted here. infAdic is replaced only when obsSAT is non-empty; otherwise any
    // earlier value stays.
    public void setEncerramento(String nCaixa, String serialSAT, String dEmi, String cnpj, String ie, String iM,
            String cRegTribISSQN, String indRatISSQN, String obsSAT) throws TelleviaCheckedException {
        this.ide = new Ide(nCaixa, serialSAT, dEmi);
        this.emit = new Emit(cnpj, ie, iM, cRegTribISSQN, indRatISSQN);
        this.pgto.setTotalPago(null); //limpa o total pago.

        if (!obsSAT.isEmpty()) {
            infAdic = new InfAdic(obsSAT);
        }
    }

    public void setEntrega(String endereco, String num, String complemento, String bairro,
            String municipio, String uf) throws TelleviaCheckedException {
        entrega = new Entrega(endereco, num, complemento, bairro, municipio, uf);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            entrega = null;
            throw ex;
        }
    }

    // Setting one of ICMS and ISSQN drops the other, so an item never receives both.
    public void setICMS(Icms ICMS) {
        this.ICMS = ICMS;
        ISSQN = null;
    }

    public void setISSQN(Issqn ISSQN) {
        this.ISSQN = ISSQN;
        ICMS = null;
    }

    public void setPIS(Pis PIS) {
        this.PIS = PIS;
    }

    // total must already exist, which means setTotalizacao has succeeded. The paid check uses the
    // sum before the new payment is added: with vCFe 90.00 and 50.00 paid, a 60.00 payment is
    // accepted and brings the total to 110.00, after which any further payment gets -34.
    public void setPagamentoSat(String Mp, String valor, String cAdmC) throws TelleviaCheckedException {
        double vcfe = Double.parseDouble(total.getvCFe()), pago = Double.parseDouble(pgto.getTotalPago());
        if (pago >= vcfe) {
            throw new TelleviaCheckedException(-34, "Erro encontrado: Valor total do CFe já foi pago");
        }
        if (pgto.getPagamentosEfetuados() == 10) { //Limite de 10 meios de pagamento.
            throw new TelleviaCheckedException(-134, "Atingido o limite de meios de pagamento informado, favor cancelar um pagamento.");
        }

        // The MeioDePagamento constructor validates its input and throws before anything is added
        // to pgto.
        MeioDePagamento temp = new MeioDePagamento(Mp, valor, cAdmC);
        pgto.add(temp);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            // removeUltimo also subtracts that payment's amount from totalPago.
            pgto.removeUltimo();
            throw ex;
        }

    }

    // The type must be D$, D%, A$ or A%. Both loops run over every item, and the first sum uses
    // each item's value without apportionment.
    public void setTotalizacao(String tipoDescAcresc, String valorDescAcresc, String obsFisco) throws TelleviaCheckedException {
        if (!tipoDescAcresc.matches("[DA][$%]")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (TipoDescAcresc).");
        }
        Double totalItens = 0d;
        for (Det det1 : det) {
            totalItens += det1.getValorTotalSemRateio();
        }
        // This share is the value divided by the item sum for every type. For example, 10 over
        // items totalling 200 gives 0.05.
        Double porcentagem = Double.parseDouble(valorDescAcresc) / totalItens;
        // For $ types the value is compared with the item sum; for % types the share is compared
        // with 1. Both reject a value that reaches the sum.
        if (tipoDescAcresc.matches("[DA]\\$")) {
            if (Double.parseDouble(valorDescAcresc) >= totalItens) {
                throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto/Acréscimo não pode ser maior ou igual ao valor do item.");
            }
        } else if (porcentagem >= 1) {
            throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto/Acréscimo não pode ser maior ou igual ao valor do item.");
        }

        String tipo = tipoDescAcresc.matches("D[$%]") ? "D" : "A";
        // Every item receives the same share and a one-letter type, "D" or "A".
        for (Det i : det) {
            i.setRateio(porcentagem, tipo, obsFisco);

        }
        // The total is rebuilt from each item's vItem after apportionment, so it already includes
        // the discount or surcharge; the percentage types take their amount from the sum before it.
        Double totalSemRateio = totalItens;
        totalItens = 0d;
        for (Det i : det) {
            totalItens += Double.parseDouble(i.getvItem());
            i.limpaAuxiliares(); //Limpa os campos desnecessários após setar os itens, de modo a não propagar valores para a próxima transamição.
        }

        // Discounts go to sDesc and surcharges to valorDescAcresc, with the other left null.
        // Percentage types store totalSemRateio * porcentagem to two decimals, using Locale.US for
        // a dot separator: 100.00 * 0.1 gives "10.00".
        String sDesc;
        switch (tipoDescAcresc) {
            case "D$": //Desconto em valor.
                sDesc = valorDescAcresc;
                valorDescAcresc = null;
                break;
            case "D%": //Desconto em porcentagem.
                sDesc = String.format(Locale.US, "%.2f", totalSemRateio * porcentagem);
                valorDescAcresc = null;
                break;
            case "A$": //Acréscimo em valor.
                sDesc = null;
                break;
            case "A%": //Acréscimo em porcentagem.
            default:
                sDesc = null;
                valorDescAcresc = String.format(Locale.US, "%.2f", totalSemRateio * porcentagem);
                break;
        }

        // Written with two decimals, so 90.00 stays "90.00" and the sum's floating point error is dropped.
        total = new Total(String.format(Locale.US, "%.2f", totalItens), new DescAcrEntr(sDesc, valorDescAcresc));
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException ex) {
            total = null; //Limpa o total, pois foi assumido que houve um insucesso.
            throw ex;
        }

    }

}
