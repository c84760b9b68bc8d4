package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

    private Context context;

    /**
     * Builds the 16 ISSQN fields in the fixed positions fnConfigIssqn reads. Only position 1 comes
     * from the caller, an amount already formatted with two decimals. The rest are read from
     * stored settings, with monetary values normalized.
     */
    private int fnCarregarISS(String vBCISSQN) {
        String valor;
        String[] impostoISSQN = new String[16];

        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1, context));
        impostoISSQN[0] = valor;
        valor = vBCISSQN;
        impostoISSQN[1] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1, context));
        impostoISSQN[2] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1, context);
        impostoISSQN[3] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1, context);
        impostoISSQN[4] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1, context));
        impostoISSQN[5] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1, context));
        impostoISSQN[6] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1, context));
        impostoISSQN[7] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1, context));
        impostoISSQN[8] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1, context));
        impostoISSQN[9] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1, context);
        impostoISSQN[10] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1, context);
        impostoISSQN[11] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1, context);
        impostoISSQN[12] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1, context);
        impostoISSQN[13] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1, context);
        impostoISSQN[14] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1, context);
        impostoISSQN[15] = valor;

        // The ISS base is cleared before the group is applied.
        setvBCISSQN("");
        return fnConfigIssqn(impostoISSQN);
    }

    private int fnCarregarImpostos(String impostos) {
        impostos = fnTratarSeparadorDecimais(impostos);
        // The S test runs before the T test, so a code holding both letters takes the ISS path.
        // The marker letter and every "." are removed and the digits are read as hundredths:
        // "S5.00" becomes "500", then 5.00. A bare "S" leaves an empty string, which
        // Double.parseDouble rejects with NumberFormatException.
        if (impostos.contains("S")) {
            impostos = impostos.replace("S", "").replace(".", "");
            impostos = fnFormatarValor("%.2f",
                    Double.parseDouble(impostos) / 100);
            // The ISS group is loaded only if none is set yet, so a group configured earlier is
            // never overwritten here.
            if (getImpostoISS() == null) {
                fnCarregarISS(impostos);
            }

        } else if (impostos.contains("T")) {
            // Same digits-as-hundredths rule: "T18.00" gives 18.00, but "T18" gives 0.18.
            impostos = impostos.replace("T", "").replace(".", "");
            impostos = fnFormatarValor("%.2f",
                    Double.parseDouble(impostos) / 100);
            if (getImpostoICMS() == null) {
                fnCarregarICMS(impostos);
            }

        } else if (impostos.contains("I") || impostos.contains("F")) {
            if (getImpostoICMS() == null) {
                impostos = "0.00";
                fnCarregarICMS(impostos);
            }

        } else {
            // Any other code goes to fnCarregarICMS unchanged, still only if no ICMS group is set
            // yet.
            if (getImpostoICMS() == null) {
                fnCarregarICMS(impostos);
            }
        }
        // PIS, COFINS, their ST variants and fuel data load on every path, each only if not
        // already set. The results of these loads are not checked; this method always returns 1.
        if (getImpostoPIS() == null) {
            fnCarregarPIS();
        }
        if (getImpostoPISST() == null) {
            fnCarregarPISST();
        }
        if (getImpostoCOFINS() == null) {
            fnCarregarCOFINS();
        }
        if (getImpostoCOFINSST() == null) {
            fnCarregarCOFISST();
        }
        if (getCombustivel() == null) {
            fnCarregarCombustivel();
        }
        return 1;
    }

    /**
     * The PIS groups are tried in a fixed order: ALIQ, QTDE, NT, OUTR. The first one with a
     * non-empty CST wins and the rest are ignored. If no CST is set, nothing is configured and 1
     * is returned.
     */
    private int fnCarregarPIS() {
        String valor = pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1, context);
        String [] impostoPIS;
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[2];
            impostoPIS[0] = valor;
            valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\pPIS", 1, context));
            impostoPIS[1] = valor;

            setvBCPIS("");
            return fnConfigPisAliq(impostoPIS);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[2];
            impostoPIS[0] = valor;
            valor = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1, context);
            impostoPIS[1] = valor;

            setvBCPIS("");
            return fnConfigPisQtde(impostoPIS);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[1];
            impostoPIS[0] = valor;

            setvBCPIS("");
            return fnConfigPisNT(impostoPIS);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[3];
            impostoPIS[0] = valor;
            valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1, context));
            impostoPIS[1] = valor;
            valor = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1, context);
            impostoPIS[2] = valor;

            setvBCPIS("");
            return fnConfigPisOutr(impostoPIS);
        }
        return 1;
    }

    /**
     * pPIS takes precedence over vAliqProd, and only one of the two slots is filled. The other
     * stays null. If neither is set, nothing is configured.
     */
    private int fnCarregarPISST() {
        String[] impostoPISST = new String[2];
        String valor = pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPISST[0] = fnNormalizarDecimais(valor);
            return fnConfigPisst(impostoPISST);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPISST[1] = valor;
            return fnConfigPisst(impostoPISST);
        }
        return 1;
    }

    private int fnConfImpostoCOFINS(String tipoImposto, String info) {
        // A positive limit keeps empty fields, so "01;;7.60;" still yields four positional fields.
        // The last field keeps any further ";" unsplit. If a type gets fewer fields than it reads,
        // indexing throws ArrayIndexOutOfBoundsException.
        String[] config = info.split(";", 7);

        if (config == null) {
            throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
        }
        if (tipoImposto.equals("COFINSALIQ")) {
            return fnConfImpostoCOFINSAliq(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("COFINSQTDE")) {
            return fnConfImpostoCOFINSQtde(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("COFINSNT")) {
            return fnConfImpostoCOFINSNT(config[0]);

        } else if (tipoImposto.equals("COFINSOUTR")) {
            return fnConfImpostoCOFINSOutr(config[0], config[1], config[2], config[3], config[4],
                    config[5]);
        } else {
            throw new TelleviaException(-99, "Erro encontrado: " + tipoImposto + " invalido para configuracao");

        }
    }

    /**
     * Each slot of the array has a fixed meaning. Optional values that are empty leave their slot
     * null. Values are normalized before the format checks run.
     */
    private int fnConfImpostoCOFINSAliq(String CST, String vBC, String pCOFINS, String vCOFINS) {
        vBC = fnNormalizarDecimais(vBC);
        pCOFINS = fnNormalizarDecimais(pCOFINS);
        vCOFINS = fnNormalizarDecimais(vCOFINS);
        String[] impostoCOFINS = new String[5];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";

        if (fnTaVazio(CST) || fnTaVazio(pCOFINS)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");
        }
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;

        // The base is recorded even when empty, and before it is validated.
        setvBCCOFINS(vBC);
        if (!fnTaVazio(vBC)) {
            // Amounts allow up to 13 integer digits and exactly 2 decimals, such as "1234.50".
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }
            impostoCOFINS[2] = "pszvBC" + D_CERQUILHA + vBC;
        }

        // Rates allow 1 to 3 integer digits and 2 to 4 decimals, such as "7.60" or "100.0000".
        if (!pCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
        }
        impostoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + pCOFINS;

        if (!fnTaVazio(vCOFINS)) {
            if (!vCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
            }
            impostoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + vCOFINS;
        }

        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    private int fnConfImpostoCOFINSNT(String CST) {
        String[] impostoCOFINS = new String[2];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";
        if (fnTaVazio(CST)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");
        }
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;

        setvBCCOFINS("");
        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    /**
     * Two groups are optional and may both be present. The rate group (vBC, pCOFINS) applies only
     * when pCOFINS is given. The quantity group (qBCProd, vAliqProd) applies only when vAliqProd
     * is given.
     */
    private int fnConfImpostoCOFINSOutr(String CST, String vBC, String pCOFINS, String qBCProd,
                                        String vAliqProd, String vCOFINS) {

        vBC = fnNormalizarDecimais(vBC);
        pCOFINS = fnNormalizarDecimais(pCOFINS);
        qBCProd = fnNormalizarDecimais(qBCProd);
        vAliqProd = fnNormalizarDecimais(vAliqProd);
        vCOFINS = fnNormalizarDecimais(vCOFINS);

        String[] impostoCOFINS = new String[7];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";

        if (fnTaVazio(CST)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");
        }
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;
        // Without pCOFINS, vBC is ignored and the stored COFINS base is left unchanged.
        if (!(fnTaVazio(pCOFINS))) {
            setvBCCOFINS(vBC);
            if (!fnTaVazio(vBC)) {
                if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                impostoCOFINS[2] = "pszvBC" + D_CERQUILHA + vBC;
            }

            if (!pCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
            }
            impostoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + pCOFINS;
        }
        if (!fnTaVazio(vAliqProd)) {
            if (!fnTaVazio(qBCProd)) {
                // Zero decimals are accepted here, so "12." passes, as does "12.3456".
                if (!qBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                }
                impostoCOFINS[4] = "pszqBCProd" + D_CERQUILHA + qBCProd;
            }
            if (!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }
            impostoCOFINS[5] = "pszvAliqProd" + D_CERQUILHA + vAliqProd;
        }
        if (!fnTaVazio(vCOFINS)) {
            if (!vCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
            }
            impostoCOFINS[6] = "pszvCOFINS" + D_CERQUILHA + vCOFINS;
        }

        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    /**
     * vAliqProd is required, while qBCProd and vCOFINS are optional. The COFINS base is cleared
     * because this group has no vBC.
     */
    private int fnConfImpostoCOFINSQtde(String CST, String qBCProd, String vAliqProd, String vCOFINS) {
        qBCProd = fnNormalizarDecimais(qBCProd);
        vAliqProd = fnNormalizarDecimais(vAliqProd);
        vCOFINS = fnNormalizarDecimais(vCOFINS);
        String[] impostoCOFINS = new String[5];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";
        if (fnTaVazio(CST) || fnTaVazio(vAliqProd)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");
        }

        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;

        if (!fnTaVazio(qBCProd)) {
            if (!qBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
            }
            impostoCOFINS[2] = "pszqBCProd" + D_CERQUILHA + qBCProd;
        }

        if (!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
        }
        impostoCOFINS[3] = "pszvAliqProd" + D_CERQUILHA + vAliqProd;

        if (!fnTaVazio(vCOFINS)) {
            if (!vCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
            }
            impostoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + vCOFINS;
        }

        setvBCCOFINS("");
        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    private int fnConfImpostoICMS(String tipoImposto, String info) {
        // A limit of 24 covers the widest layout, ICMS90, which uses 23 fields. Anything after the
        // 23rd ";" stays in the last element.
        String[] config = info.split(";", 24);

        if (config == null) {
            throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
        }
        int retorno;
        if (tipoImposto.equals("ICMS00")) {
            retorno = fnConfImpostoICMS00(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7]);

        } else if (tipoImposto.equals("ICMS02")) {
            retorno = fnConfImpostoICMS02(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("ICMS15")) {
            retorno = fnConfImpostoICMS15(config[0], config[1], config[2], config[3], config[4],
                    config[5]);
        }else if (tipoImposto.equals("ICMS20")) {
            retorno = fnConfImpostoICMS20(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11]);

        } else if (tipoImposto.equals("ICMS40")) {
            retorno = fnConfImpostoICMS40(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("ICMS53")) {
            retorno = fnConfImpostoICMS53(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("ICMS60")) {
            retorno = fnConfImpostoICMS60(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12]);
        }else  if (tipoImposto.equals("ICMS61")) {
            retorno = fnConfImpostoICMS61(config[0], config[1], config[2], config[3], config[4]);
        } else  if (tipoImposto.equals("ICMSSN102")) {
            retorno = fnConfImpostoICMSSN102(config[0], config[1]);
        } else  if (tipoImposto.equals("ICMSSN500")) {
            retorno = fnConfImpostoICMSSN500(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12]);
        } else  if (tipoImposto.equals("ICMS90")) {
            retorno = fnConfImpostoICMS90(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12], config[13], config[14], config[15], config[16], config[17],
                    config[18], config[19], config[20], config[21], config[22]);
        } else  if (tipoImposto.equals("ICMSSN900")) {
            retorno = fnConfImpostoICMSSN900(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12], config[13], config[14], config[15], config[16], config[17]);
        } else {
            throw new TelleviaException(-99, "Erro encontrado: " + tipoImposto + " invalido para configuracao");
        }

        // Configuring any ICMS group clears the ISS base. An unknown type throws before this
        // point, so the base is kept in that case.
        setvBCISSQN("");
        return retorno;
    }

    private int fnConfImpostoICMS00(String orig, String CST, String modBC, String vBC, String pICMS,
                                    String vICMS, String pFCP, String vFCP) {
        // The version is read before any validation. Integer.parseInt below throws
        // NumberFormatException if the stored value is empty or not numeric.
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        vBC = fnNormalizarDecimais(vBC);
        pICMS = fnNormalizarDecimais(pICMS);
        vICMS = fnNormalizarDecimais(vICMS);
        pFCP = fnNormalizarDecimais(pFCP);
        vFCP = fnNormalizarDecimais(vFCP);
        // Slot 0 is the "ConfImposto" header and slot 1 names the group. Slots 5, 7, 8 and 9 stay
        // null when their optional values are empty.
        String[] impostoICMS = new String[10];
        impostoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
        impostoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS00";
        if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(modBC) || fnTaVazio(pICMS)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
        }
        if (!orig.matches("^[0-9]$")) {
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        }
        impostoICMS[2] = "orig" + D_CERQUILHA + orig;
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoICMS[3] = "CST" + D_CERQUILHA + CST;
        if (!modBC.matches("^[0-9]$")) {
            throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
        }
        impostoICMS[4] = "modBC" + D_CERQUILHA + modBC;
        // The ICMS base is recorded even when empty, and before it is validated.
        setvBCICMS(vBC);
        if (!fnTaVazio(vBC)) {
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }
            impostoICMS[5] = "vBC" + D_CERQUILHA + vBC;
        }
        if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
        }
        impostoICMS[6] = "pICMS" + D_CERQUILHA + pICMS;

        if (!fnTaVazio(vICMS)) {
            if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
            }
            impostoICMS[7] = "vICMS" + D_CERQUILHA + vICMS;
        }
        // FCP fields are emitted only for version 400 or later. Below that they are dropped
        // without any error, even if malformed.
        if (Integer.parseInt(versao) >= 400) {
            if (!fnTaVazio(pFCP)) {
                if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                }
                impostoICMS[8] = "pFCP" + D_CERQUILHA + pFCP;
            }

            if (!fnTaVazio(vFCP)) {
                if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                }
                impostoICMS[9] = "vFCP" + D_CERQUILHA + vFCP;
            }
        }

        setImpostoICMS(impostoICMS);

        return 1;
    }

    /**
     * Only slots 0 to 5 are used; the rest of the array stays null.
     */
    private int fnConfImpostoICMS02(String orig, String CST, String adRemICMSMono,
                                    String vICMSMono) {
        // The lookup result is not used.
        pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        adRemICMSMono = fnNormalizarDecimais(adRemICMSMono);
        vICMSMono = fnNormalizarDecimais(vICMSMono);
        String[] impostoICMS = new String[10];
        impostoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
        impostoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS02";

        if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMSMono)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS02 invalidos/nulos");
        }
        if (!orig.matches("^[0-9]$")) {
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        }
        impostoICMS[2] = "orig" + D_CERQUILHA + orig;
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoICMS[3] = "CST" + D_CERQUILHA + CST;
        if (!adRemICMSMono.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        }
        // The value is validated with the rate pattern and stored under the "adRemICMS" key.
        impostoICMS[4] = "adRemICMS" + D_CERQUILHA + adRemICMSMono;
        if (!fnTaVazio(vICMSMono)) {
            if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
            }
            impostoICMS[5] = "vICMSMono" + D_CERQUILHA + vICMSMono;
        }

        setImpostoICMS(impostoICMS);

        return 1;
    }
}
