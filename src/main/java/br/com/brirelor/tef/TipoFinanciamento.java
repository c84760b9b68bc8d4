package br.com.brirelor.tef;

/**
 * Credit financing: A_VISTA is one payment, PARCELADO is an installment sale.
 */
public enum TipoFinanciamento
{
    A_VISTA,
    PARCELADO
}
