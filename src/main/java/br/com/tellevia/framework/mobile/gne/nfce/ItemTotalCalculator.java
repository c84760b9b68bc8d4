package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Item total: unit price times quantity, plus other expenses, minus discount.
 */
public final class ItemTotalCalculator {

    private ItemTotalCalculator() {
    }

    public static double calculate(double precoUnitario, double quantidade, double outros, double desconto) {
        return precoUnitario * quantidade + outros - desconto;
    }
}
