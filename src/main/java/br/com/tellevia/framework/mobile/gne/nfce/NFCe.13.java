package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;

// Reads the ICMS tax settings from the stored configuration and passes them
// to the matching fnConfigIcms method.
public class NFCe extends Utils {

    /**
     * Every configuration lookup in this class reads through this context.
     */
    private Context context;

    /**
     * Faz a chama o método correspondente ao CST especificado nos dados de configuração
     *
     * @param vBC - Valor da BC do ICMS
     * @return Código de erro do método chamado, ou 1 se nenhum grupo de ICMS estiver configurado
     */
    private int fnCarregarICMS(String vBC) {
        // Stays 1 when no group below has a non-empty orig. Otherwise it takes whatever the chosen
        // fnConfigIcms method returns.
        int locRetorno = 1;
        // Reused for each group's orig lookup in turn. Only whether it is empty matters for
        // choosing the branch, after which it fills slot 0.
        String locICMS;

        // The NT version is read once and compared as an integer in every group that has
        // version-dependent fields. It must be a plain integer such as 400, because
        // Integer.parseInt throws NumberFormatException on an empty value or one like 4.00. Groups
        // 40, Part, ST, SN101 and SN102 never parse it, so they still run when the version is
        // blank.
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // Groups are tried in a fixed order: 00, 10, 20, 30, 40, 51, 60, 70, 90, Part, ST, then
        // the Simples Nacional groups 101, 102, 201, 202, 500 and 900. The first group whose orig
        // is not empty wins. If two groups have orig stored, the later one is ignored entirely, so
        // reordering these blocks changes which tax group is sent.
        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1, context);
        // Only orig decides whether this group is used. The other fields of the group are read and
        // passed on even if they are empty.
        if (!fnTaVazio(locICMS)) {
            // Slot positions are the contract with fnConfigIcms00: 0 orig, 1 CST, 2 modBC, 3 vBC,
            // 4 pFCP. Below version 400, slot 4 is passed as null.
            String[] locvICMS = new String[5];

            locvICMS[0] = locICMS; // orig
            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1, context); // CST
            locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1, context);  // modBC - Modalidade de recolhimento (vide tabela)
            // vBC comes from the caller unchanged and does not go through fnNormalizarDecimais. It
            // must already be in the decimal format the config method expects.
            locvICMS[3] = vBC;
            // With a stored version of 400, the test 400 >= 400 holds and pFCP is read. With 310
            // the read is skipped and slot 4 stays null.
            if (Integer.parseInt(strVersaoNT) >= 400) {
                locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context));  // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
            }
            // The stored vBC ICMS value is cleared before the config call in this group. Groups
            // 10, 30, 51, 70, Part, ST, SN101, SN201 and SN202 call their config method without
            // clearing it.
            setvBCICMS("");
            locRetorno = fnConfigIcms00(locvICMS);
        } else {
            // ICMS 10
            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1, context);
            if (!fnTaVazio(locICMS)) {
                // Eleven slots, with vBC at slot 3 as in ICMS00. Slots 0 to 8 are always filled.
                // Slots 9 (pFCP) and 10 (pFCPST) are filled only from version 400, so below it two
                // trailing nulls are passed.
                String[] locvICMS = new String[11];
                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                // The CST is passed as read. Only the config path of the group decides which
                // method runs, so the stored CST value is not checked against the group here.
                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1, context); // CST - Fixar em 10, se informar
                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                locvICMS[3] = vBC;
                // modBCST is a code and is passed raw. Only the percentage and value fields go
                // through fnNormalizarDecimais.
                locvICMS[4] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1, context)); // pRedBCST - Percentual da Redução de BC do ICMS ST
                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                if (Integer.parseInt(strVersaoNT) >= 400) {
                    locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                    locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                }
                // No setvBCICMS("") call comes before this config call, unlike the ICMS00 and
                // ICMS20 paths.
                locRetorno = fnConfigIcms10(locvICMS);
            } else {
                // ICMS 20
                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1, context);
                if (!fnTaVazio(locICMS)) {
                    // Here vBC sits at slot 4, after pRedBC at slot 3, not at slot 3 as in ICMS00
                    // and ICMS10. Each group keeps its own slot order, so fields cannot be copied
                    // between groups by index.
                    String[] locvICMS = new String[8];
                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1, context); // CST - Fixar em 20, se informar
                    locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                    locvICMS[4] = vBC;
                    locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1, context)); // vICMSDeson - Valor do ICMS desonerado
                    // motDesICMS is a reason code and is passed as read, without decimal
                    // normalization.
                    locvICMS[6] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1, context); // motDesICMS - O campo deve ser preenchido com: (0 =não informado), 1- Táxi, 2- Deficiente Físico, 3- Produtor Agropecuário, 4- Frotista/Locadora, 5- Diplomático/Consular, 6- Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio, 7- SUFRAMA, 9- Outros
                    // Below version 400, slot 7 stays null, so fnConfigIcms20 receives an
                    // eight-slot array with only seven values set.
                    if (Integer.parseInt(strVersaoNT) >= 400) {
                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                    }
                    setvBCICMS("");
                    locRetorno = fnConfigIcms20(locvICMS);
                } else {
                    // ICMS 30
                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1, context);
                    if (!fnTaVazio(locICMS)) {
                        // Ten slots and no vBC: the caller's vBC is not used in this group. Slot 9
                        // holds pFCPST, since this group has no plain pFCP, and is set only from
                        // version 400.
                        String[] locvICMS = new String[10];
                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1, context); // CST - Fixar em 30, se informar
                        locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido, 1- Lista Negativa (valor),2- Lista Positiva (valor), 3- Lista Neutra (valor), 4- Margem Valor Agregado (%), 5- Pauta (valor), 6- Valor da operação
                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                        locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1, context)); // pRedBCST - Percentual da Redução de BC do ICMS ST
                        locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                        locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                        // vICMSDeson - Valor do ICMS desonerado
                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1, context));
                        locvICMS[8] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1, context); // motDesICMS - O campo deve ser preenchido com: (0- não informado), 1- Táxi, 2- Deficiente Físico, 3- Produtor Agropecuário, 4- Frotista/Locadora, 5- Diplomático/Consular, 6- Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio, 7- SUFRAMA, 9- Outros
                        if (Integer.parseInt(strVersaoNT) >= 400) {
                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária vinculado ao Fundo de Combate à Pobreza
                        }
                        locRetorno = fnConfigIcms30(locvICMS);
                    } else {
                        // ICMS 40, 41, 50
                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1, context);
                        if (!fnTaVazio(locICMS)) {
                            // Four slots and no version check, so this path never parses the NT
                            // version. The stored CST chooses among 40, 41 and 50 within this
                            // single group.
                            String[] locvICMS = new String[4];
                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1, context); // CST: 40=Isenta, 41=Não tributada, 50=Suspensão
                            locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1, context)); // vICMSDeson - Valor do ICMS desonerado
                            locvICMS[3] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1, context); // motDesICMS - O campo deve ser preenchido com: (0- não informado), 1- Táxi, 2- Deficiente Físico, 3- Produtor Agropecuário, 4- Frotista/Locadora, 5- Diplomático/Consular, 6- Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio, 7- SUFRAMA, 9- Outros
                            setvBCICMS("");
                            locRetorno = fnConfigIcms40(locvICMS);
                        } else {
                            // ICMS 51
                            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1, context);
                            if (!fnTaVazio(locICMS)) {
                                // Nine slots, with vBC at slot 4. Only slot 8 (pFCP) depends on
                                // the version.
                                String[] locvICMS = new String[9];
                                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1, context); // CST 51=Diferimento
                                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1, context); // modBC Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%), 1- Pauta (Valor), 2- Preço Tabelado Máx. (valor), 3- Valor da operação
                                locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC 51
                                locvICMS[4] = vBC;
                                locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1, context)); // vICMSOp - Valor do ICMS da Operação
                                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1, context)); // pDif - Percentual do diferimento
                                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1, context)); // vICMSDif - Valor do ICMS da diferido
                                if (Integer.parseInt(strVersaoNT) >= 400) {
                                    locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                                }
                                // fnConfigIcms51 is called without clearing the stored vBC ICMS
                                // value first.
                                locRetorno = fnConfigIcms51(locvICMS);
                            } else {
                                // ICMS 60
                                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1, context);
                                if (!fnTaVazio(locICMS)) {
                                    // Eleven slots, but only four are always filled. Slots 4 to 10
                                    // (pFCPSTRet through vICMSEfet) are read only from version
                                    // 400, so below it seven nulls follow vICMSSTRet. The caller's
                                    // vBC is not used here.
                                    String[] locvICMS = new String[11];
                                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno, 3- Nacional - mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%, 4- Nacional - cuja produção tenha sido feita em conformidade com os processos produtivos básicos de que tratam as legislações citadas nos Ajustes, 5- Nacional - mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%, 6- Estrangeira - Importação direta, sem similar nacional, constante em lista de Resolução Camex e gás natural, 7- Estrangeira - Adquirida no mercado interno, sem similar nacional, constante lista CAMEX e gás natural
                                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1, context); // CST - Fixar em 60, se informar
                                    // vBCSTRet - Informar o valor do BC do ICMS ST cobrado anteriormente por ST
                                    locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1, context));
                                    // vICMSSTRet - Informar o valor do ICMS ST cobrado anteriormente por ST
                                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1, context));
                                    if (Integer.parseInt(strVersaoNT) >= 400) {
                                        locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context)); // pFCPSTRet - Percentual de ICMS relativo Fundo de Combate à Pobreza com Substituição Tributária cobrado anteriormente por ST
                                        locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context)); // pST - Percentual suportado pelo Sujeito Passivo
                                        locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context)); // vICMSSubstituto - Valor do ICMS próprio do Substituto
                                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context)); // pRedBCEfet - Percentual de redução da base de cálculo efetiva
                                        locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context)); // vBCEfet - Valor da base de cálculo efetiva
                                        locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context)); // pICMSEfet - Alíquota do ICMS efetiva
                                        locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context)); // vICMSEfet - Valor do ICMS efetivo
                                    }
                                    setvBCICMS("");
                                    locRetorno = fnConfigIcms60(locvICMS);
                                } else {
                                    // ICMS 70
                                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1, context);
                                    if (!fnTaVazio(locICMS)) {
                                        // Fourteen slots, with vBC at slot 4. Slots 12 and 13
                                        // depend on the version; the other twelve are always read.
                                        String[] locvICMS = new String[14];
                                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1, context); // CST - Fixar em 70, se informar
                                        locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                        locvICMS[4] = vBC;
                                        locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                        locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                        locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                        locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                        // vICMSDeson e motDesICMS - ICMS desonerado e motivo da desoneração
                                        locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1, context));
                                        // motDesICMS is a code and is not passed through
                                        // fnNormalizarDecimais, unlike vICMSDeson just above it.
                                        locvICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1, context);
                                        if (Integer.parseInt(strVersaoNT) >= 400) {
                                            locvICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                                            locvICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                        }
                                        // No setvBCICMS("") call comes before this config call.
                                        locRetorno = fnConfigIcms70(locvICMS);
                                    } else {
                                        // ICMS 90
                                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1, context);
                                        if (!fnTaVazio(locICMS)) {
                                            // Same fourteen-slot layout as ICMS70, so both config
                                            // methods receive the same field at the same index.
                                            // pFCP and pFCPST again take slots 12 and 13, only
                                            // from version 400.
                                            String[] locvICMS = new String[14];
                                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1, context); // CST - Fixar em 90, se informar
                                            locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                            locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                            locvICMS[4] = vBC;
                                            locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                            locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                            locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                            locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                            // vICMSDeson e motDesICMS - ICMS desonerado e motivo da desoneração
                                            locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1, context));
                                            locvICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1, context);
                                            if (Integer.parseInt(strVersaoNT) >= 400) {
                                                locvICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                                                locvICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                            }
                                            setvBCICMS("");
                                            locRetorno = fnConfigIcms90(locvICMS);
                                        } else {
                                            // ICMS Part  10 e 90
                                            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1, context);
                                            if (!fnTaVazio(locICMS)) {
                                                // Twelve slots and no version-dependent field, so
                                                // this group runs even when the NT version is not
                                                // numeric. vBC is at slot 4.
                                                String[] locvICMS = new String[12];
                                                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1, context); // CST - 10 ou 90
                                                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                                locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                                locvICMS[4] = vBC;
                                                locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1, context)); // pBCOp - Percentual da BC operação própria
                                                // UFST is a state code and is passed raw, without
                                                // decimal normalization.
                                                locvICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1, context); // UFST - UF para qual é devido o ICMS ST
                                                locRetorno = fnConfigIcmsPart(locvICMS);
                                            } else {
                                                // ICMS ST
                                                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1, context);
                                                if (!fnTaVazio(locICMS)) {
                                                    // Six value slots, with no vBC and no version check.
                                                    String[] locvICMS = new String[6];
                                                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1, context); // CST - 60 Cobrado anteriormente por ST
                                                    locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1, context)); // vBCSTRet - Valor da BC do ICMS ST retido
                                                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1, context)); // vICMSSTRet - Valor do ICMS ST retido
                                                    locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1, context)); // vBCSTDest - Valor da BC do ICMS ST da UF destino
                                                    locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1, context)); // vICMSSTDest - Valor do ICMS ST da UF destino
                                                    locRetorno = fnConfigIcmsST(locvICMS);
                                                } else {
                                                    // Grupo de imposto do Simples Nacional
                                                    // ICMSSN101
                                                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1, context);
                                                    if (!fnTaVazio(locICMS)) {
                                                        // The Simples Nacional groups store CSOSN in slot 1
                                                        // instead of CST. Selection still depends only on
                                                        // orig being present.
                                                        String[] locvICMS = new String[4];
                                                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1, context); // CSOSN - 101 Tributada pelo Simples Nacional com permissão de crédito
                                                        locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1, context)); // pCredSN - Alíquota aplicável de cálculo do crédito (Simples Nacional)
                                                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1, context)); // vCredICMSSN - Valor crédito do ICMS que pode ser aproveitado nos termos do art. 23 da LC 123 (Simples Nacional)
                                                        locRetorno = fnConfigIcmsSN101(locvICMS);
                                                    } else {
                                                        // ICMSSN102 - Tributada pelo simples nacional sem permissão de crédito
                                                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1, context);
                                                        if (!fnTaVazio(locICMS)) {
                                                            // Only two slots, orig and CSOSN. The CSOSN value
                                                            // chooses among 102, 103, 300 and 400 within this
                                                            // group.
                                                            String[] locvICMS = new String[2];
                                                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1, context); // CSOSN - CSOSN = 102 Tributada pelo Simples Nacional sem permissão de crédito,  = 103 Isenção do ICMS no Simples Nacional para faixa de receita bruta,  = 300 Imune,  = 400 Não tributada pelo Simples Nacional,
                                                            setvBCICMS("");
                                                            locRetorno = fnConfigIcmsSN102(locvICMS);
                                                        } else {
                                                            // ICMSSN 201 - Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por Substituição Tributária
                                                            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1, context);
                                                            if (!fnTaVazio(locICMS)) {
                                                                // Ten slots and no vBC. Slot 9 (pFCPST) is read only
                                                                // from version 400.
                                                                String[] locvICMS = new String[10];
                                                                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1, context); // CSOSN - 201 Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por substituição tributária
                                                                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                                locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                                locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                                locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1, context)); // pCredSN - Alíquota aplicável de cálculo do crédito (Simples Nacional)
                                                                locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1, context)); // vCredICMSSN - Valor crédito do ICMS que pode ser aproveitado nos termos do art. 23 da LC 123 (Simples Nacional)
                                                                if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                    locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                                                }
                                                                locRetorno = fnConfigIcmsSN201(locvICMS);
                                                            } else {
                                                                // ICMSSN 202
                                                                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1, context);
                                                                if (!fnTaVazio(locICMS)) {
                                                                    // Eight slots and no vBC. Slot 7 (pFCPST) is read
                                                                    // only from version 400.
                                                                    String[] locvICMS = new String[8];
                                                                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1, context); // CSOSN - 202 Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por substituição tributária. 203 Isenção para faixa de receita bruta e com cobrança do ICMS por substituição tributária
                                                                    locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                                    locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                                    locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                                    locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                                    if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                                                    }
                                                                    locRetorno = fnConfigIcmsSN202(locvICMS);
                                                                } else {
                                                                    // ICMSSN500 - grupo de tributação cobrado anteriormente por substituição tributária
                                                                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1, context);
                                                                    if (!fnTaVazio(locICMS)) {
                                                                        // Same eleven-slot layout as ICMS60, with CSOSN in
                                                                        // slot 1. Slots 4 to 10 are read only from version
                                                                        // 400.
                                                                        String[] locvICMS = new String[11];
                                                                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1, context); // CSOSN - 500 ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação
                                                                        // vBCSTRet Informar o valor do BC do ICMS ST cobrado anteriormente por ST
                                                                        locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1, context));
                                                                        // vICMSSTRet - Informar o valor do ICMS ST cobrado anteriormente por ST
                                                                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1, context));
                                                                        if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                            locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context)); // pFCPSTRet - Percentual de ICMS relativo Fundo de Combate à Pobreza com Substituição Tributária cobrado anteriormente por ST
                                                                            locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context)); // pST - Percentual suportado pelo Sujeito Passivo
                                                                            locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context)); // vICMSSubstituto - Valor do ICMS próprio do Substituto
                                                                            locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context)); // pRedBCEfet - Percentual de redução da base de cálculo efetiva
                                                                            locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context)); // vBCEfet - Valor da base de cálculo efetiva
                                                                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context)); // pICMSEfet - Alíquota do ICMS efetiva
                                                                            locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context)); // vICMSEfet - Valor do ICMS efetivo
                                                                        }
                                                                        setvBCICMS("");
                                                                        locRetorno = fnConfigIcmsSN500(locvICMS);
                                                                    } else {
                                                                        // ICMSSN900
                                                                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1, context);
                                                                        // This is the last group tried. If its orig is empty
                                                                        // too, no config method runs and locRetorno stays 1.
                                                                        if (!fnTaVazio(locICMS)) {
                                                                            // Thirteen slots, with vBC at slot 4. Only slot 12
                                                                            // (pFCPST) depends on the version.
                                                                            String[] locvICMS = new String[13];
                                                                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1, context); // CSOSN
                                                                            locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                                                            locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                                                            locvICMS[4] = vBC;
                                                                            locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                                            locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                                            locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                                            locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                                            locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1, context)); // pCredSN - Alíquota aplicável de cálculo do crédito (Simples Nacional)
                                                                            locvICMS[11] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1, context)); // vCredICMSSN - Valor crédito do ICMS que pode ser aproveitado nos termos do art. 23 da LC 123 (Simples Nacional)
                                                                            if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                                locvICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                                                            }
                                                                            setvBCICMS("");
                                                                            locRetorno = fnConfigIcmsSN900(locvICMS);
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


                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the chosen config method's code, or 1 when no group had an orig.
        return locRetorno;
    }

  }
