package br.com.brirelor.tef;

/**
 * Destaxa environment: HOMOLOGACAO uses the partner (test) server, PRODUCAO the production one.
 */
public enum TipoAmbiente
{
    HOMOLOGACAO,
    PRODUCAO
}
