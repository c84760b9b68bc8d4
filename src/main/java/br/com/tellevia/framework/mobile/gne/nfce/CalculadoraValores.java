package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Item total as ItemTotalCalculator computes it.
 */
public final class CalculadoraValores {

    private CalculadoraValores() {
    }

    public static double calcularValorTotal(double precoUnitario, double quantidade, double outros, double desconto) {
        return ItemTotalCalculator.calculate(precoUnitario, quantidade, outros, desconto);
    }
}
