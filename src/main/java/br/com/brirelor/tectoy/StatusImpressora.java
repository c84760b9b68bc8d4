/*
 * Fixed set of printer states; valueOf on any other name throws, and the ordinals follow the
 * declared order.
 */
package br.com.brirelor.tectoy;

/**
 * Printer states reported by statusImpressora.
 */
public enum StatusImpressora {
    OK,
    PREPARANDO_IMPRESSORA,
    ERRO_COMUNICACAO,
    SEM_PAPEL,
    IMPRESSORA_NAO_ENCONTRADA,
    TAMPA_ABERTA,
    ERRO_GUILHOTINA,
    GUILHOTINA_RESTAURADA,
    BLACK_MARK_NAO_ENCONTRADO,
    ERRO_DESCONHECIDO
}
