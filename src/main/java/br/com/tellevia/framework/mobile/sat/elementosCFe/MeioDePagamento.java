/*
 * Represents one payment entry: a two-digit method code, an amount and an optional card
 * administrator code, written in that order. The constructor turns a method name or code into cMP,
 * then validates the amount and the administrator code before it assigns any field.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import java.text.Collator;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Order(elements = {"cMP", "vMP", "cAdmC"})
public class MeioDePagamento {

    @Element(required = false)
    private String cAdmC, cMP, vMP;

    // The validation runs before any assignment, so bad input throws and no entry is created. An
    // empty codigoADM leaves cAdmC null, and because the element is optional it is then left out
    // of the XML.
    public MeioDePagamento(String meioPagamento, String valor, String codigoADM) throws TelleviaCheckedException {
        String codigoMP = definecMP(meioPagamento);
        validaParametros(valor, codigoADM);
        this.cMP = codigoMP;
        this.vMP = valor;
        if (!codigoADM.isEmpty()) {
            this.cAdmC = codigoADM;
        }
    }

    // Accepts either the code itself or the method name. The PRIMARY-strength US collator ignores
    // case and accents, so "dinheiro" and "CARTAO DE CREDITO" both match. Each failed test moves
    // codigo to the next code, so a value that matches nothing, such as "xyz", ends up as "99".
    private String definecMP(String valor) {

        Collator compare = Collator.getInstance(Locale.US);
        compare.setStrength(Collator.PRIMARY); //!! Não funciona com valores substring.
        String codigo = "01";

        if (!(valor.equals("01") || compare.compare(valor, "Dinheiro") == 0)) {

            codigo = "02";
            if (!(valor.equals("02") || compare.compare(valor, "Cheque") == 0)) {

                codigo = "03";
                if (!(valor.equals("03") || compare.compare(valor, "Cartão de Crédito") == 0)) {

                    codigo = "04";
                    if (!(valor.equals("04") || compare.compare(valor, "Cartão de Débito") == 0)) {

                        codigo = "05";
                        if (!(valor.equals("05") || compare.compare(valor, "Crédito Loja") == 0)) {

                            codigo = "10";
                            if (!(valor.equals("10") || compare.compare(valor, "Vale Alimentação") == 0)) {
                                codigo = "11";

                                if (!(valor.equals("11") || compare.compare(valor, "Vale Refeição") == 0)) {

                                    codigo = "12";
                                    if (!(valor.equals("12") || compare.compare(valor, "Vale Presente") == 0)) {

                                        codigo = "13";
                                        if (!(valor.equals("13") || compare.compare(valor, "Vale Combustível") == 0)) {

                                            codigo = "99";
                                            if (!(valor.equals("99") || compare.compare(valor, "Outros") == 0)) {
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }
        }

        return codigo;
    }

    // The amount must be 1 to 13 digits, a dot and two digits: "10.00" passes, while "10" and
    // "10,00" raise -99. codigoADM must be empty or exactly three digits.
    private void validaParametros(String valor, String codigoADM) throws TelleviaCheckedException {
        if (!valor.matches("\\d{1,13}\\.\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Valor).");
        }
        if (!(codigoADM.isEmpty() || codigoADM.matches("\\d{3}"))) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CadmC).");
        }

    }

    public String getcAdmC() {
        return cAdmC;
    }

    public String getcMP() {
        return cMP;
    }

    public String getvMP() {
        return vMP;
    }

    public void setcAdmC(String cAdmC) {
        this.cAdmC = cAdmC;
    }

    public void setcMP(String cMP) {
        this.cMP = cMP;
    }

    public void setvMP(String vMP) {
        this.vMP = vMP;
    }

}
