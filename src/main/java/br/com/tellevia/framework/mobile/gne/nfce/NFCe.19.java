package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each fnConf* method follows the same steps: check note state 21, check required fields,
 * normalize decimals, validate lengths, then pass a String[] to a setter. Entry 0 of that array is
 * a header tag joined to a group name with D_CERQUILHA, and each later entry is a field name
 * joined to its value.
 */
public class NFCe extends Utils {
    private Context context;

    public int fnConfCombustivel(String[] configs) {

        // The exception carries the code returned by a second call to fnVerificarEstadoNota, not
        // the value that was tested.
        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar Combustivel");
        } else if (Utils.fnTaVazio(configs[0]) || Utils.fnTaVazio(configs[4])) {
            throw new TelleviaException(-123, "Parametro obrigatorio nao preenchido");
        }

        // parseInt throws NumberFormatException if the stored VersaoNT value is not an integer.
        final int versaoNt = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        if (versaoNt >= 400) {
            // From NT version 400, the descANP metaparameter inside the last field (pszUsoFuturo)
            // is required. It is read before the decimal-separator pass below.
            if (Utils.fnTaVazio(fnRetornarMetaparametro(configs[13], "descANP"))) {
                throw new TelleviaException(-122, "Parametro obrigatorio nao preenchido");
            }
        }

        // This rewrites the caller's array in place.
        for (int i = 0; i < configs.length; i++) {
            configs[i] = fnTratarSeparadorDecimais(configs[i]);
        }

        final String[] CAMPOS = new String[]{"pszcProdANP", "pszpMixGN", "pszCODIF", "pszqTemp", "pszUFCons", "pszqBCProd", "pszvAliqProd",
                "pszvCIDE", "psznBico", "psznBomba", "psznTanque", "pszvEncInicial", "pszvEncFinal", "pszUsoFuturo"};
        // These arrays run parallel to CAMPOS. The ANP code must be exactly 9 characters and the
        // UF exactly 2, while pszUsoFuturo may be empty.
        final int[] TAMANHO_MAX = new int[]{9, 6, 21, 17, 2, 17, 16, 16, 3, 3, 3, 15, 15, 600};
        final int[] TAMANHO_MIN = new int[]{9, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 0};

        if (fnValidarParametro(CAMPOS, configs, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(fnValidarParametro(CAMPOS, configs, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de confi" +
                    "guracao de Combustivel");
        }

        // 15 = 1 header + 14 fields. Any configs entries past index 13 are ignored.
        String[] combustivel = new String[15];

        for (int i = 0; i < 15; i++) {
            if (i == 0) {
                combustivel[i] = "pszImpostoCombustivel" + D_CERQUILHA + "ConfCombustivel";
                continue;
            }
            combustivel[i] = CAMPOS[i - 1] + D_CERQUILHA + configs[i - 1];
        }

        setCombistuvel(combustivel);

        return 1;
    }

    /**
     * Dispatch goes by substring in the order ICMS, ISSQN, PIS, COFINS, so any name containing
     * "ICMS" goes to the ICMS branch. Upper-casing makes the match case-insensitive. A state
     * failure here always throws -100.
     */
    public int fnConfImposto(String imposto, String mod) {

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de impostos");
        }
        // mod must not be null. Commas become dots, e.g. "1,50" -> "1.50".
        mod = mod.replaceAll(",", ".");
        int retorno;
        imposto = imposto.toUpperCase();
        if (imposto.contains("ICMS")) {
            retorno = fnConfImpostoICMS(imposto, mod);
        }else if (imposto.contains("ISSQN")) {
            retorno = fnConfImpostoISSQN(mod);
        }else if (imposto.contains("PIS")) {
            retorno = fnConfImpostoPIS(imposto, mod);
        }else if (imposto.contains("COFINS")) {
            retorno = fnConfImpostoCOFINS(imposto, mod);
        }else {
            throw new TelleviaException(-99, "Erro encontrado: " + imposto + " invalido para configuracao de imposto");
        }

        return retorno;
    }

    public int fnConfLeiImposto(String[] config) {

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar Lei do Imposto");
        }

        // pszTipo must be 0 or 1, and indices 4 to 6 must lie within 0 to 99. These parse the raw
        // strings before the separator pass below, so text Double.valueOf cannot read throws
        // NumberFormatException rather than TelleviaException.
        if (((Double.valueOf(config[2]) != 0.00 && Double.valueOf(config[2]) != 1.00) || Double.valueOf(config[4]) > 99.00 ||
                Double.valueOf(config[4]) < 0.00 || Double.valueOf(config[5]) > 99.00 || Double.valueOf(config[5]) < 0.00 ||
                Double.valueOf(config[6]) > 99.00 || Double.valueOf(config[6]) < 0.00)) {
            throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
        }

        // pszEx is optional, and its 0 to 99 range is checked only when it is filled.
        if (!Utils.fnTaVazio(config[1])) {
            if (Double.valueOf(config[1]) > 99.00 || Double.valueOf(config[1]) < 0.00) {
                throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
            }
        }

        for (int i = 0; i < config.length; i++) {
            config[i] = fnTratarSeparadorDecimais(config[i]);
        }

        final String[] CAMPOS = new String[]{"pszNCM", "pszEx", "pszTipo", "pszNacionalFed", "pszImportadoFed", "pszEstadual", "pszMun"};
        // The rate fields take 4 or 5 characters, e.g. "4.50" or "12.34". The NCM may be empty,
        // and pszTipo is exactly 1 character.
        final int[] TAMANHO_MAX = new int[]{8, 99, 1, 5, 5, 5, 5};
        final int[] TAMANHO_MIN = new int[]{0, 0, 1, 4, 4, 4, 4};

        if (fnValidarParametro(CAMPOS, config, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(fnValidarParametro(CAMPOS, config, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de configu"
                    + "racao da Lei do Imposto");
        }

        // 8 = 1 header + 7 fields.
        String[] leiImposto = new String[8];
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                leiImposto[i] = "pszImpostoLei" + D_CERQUILHA + "LeiImposto";
                continue;
            }
            leiImposto[i] = CAMPOS[i - 1] + D_CERQUILHA + config[i - 1];
        }

        setLeiImposto(leiImposto);
        return 1;
    }

    /*************************************** Rastro ***************************************/

    public int fnConfRastro(String config) {
        // Below NT 400 this returns 1 before the state or parameter checks, so nothing is
        // configured.
        final int versao_nt = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        if (versao_nt < 400) {
            return 1; //padrao
        }

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");
        }

        if (Utils.fnTaVazio(config)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");
        }

        // campos separados por ';'
        String[] campos = config.replaceAll(",", ".").split(";", 6);
        // Delegates to the five-argument overload.
        return fnConfRastro(campos[0], campos[1], campos[2], campos[3], campos[4]);
    }

    /****************************************** COFINS ******************************************/

    public int fnConfigCofinsAliq(String[] campos) {

        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // Both the CST and the COFINS rate are required.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSAliq");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszCST", "pszpCOFINS"};
        final int[] TAMANHO_MAX = new int[]{2, 8};
        // The CST is always exactly 2 characters.
        final int[] TAMANHO_MIN = new int[]{2, 1};

        if (fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de COF" +
                    "INSAliq");
        }

        // 3 = 1 header + 2 fields.
        String[] cofinsAliq = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                cofinsAliq[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";
            } else {
                cofinsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofinsAliq);
        return 1;
    }

    public int fnConfigCofinsNT(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // No decimal pass is done here, because the only field is the CST.
        if (Utils.fnTaVazio(campos[0])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSNT");
        }

        final String[] CAMPOS = new String[]{"pszCST"};
        final int[] TAMANHO_MAX = new int[]{2};
        final int[] TAMANHO_MIN = new int[]{2};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de COFINSNT");
        }
        String[] cofins = new String[2];
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);

        return 1;
    }

    public int fnConfigCofinsOutr(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // The CST is required. pCOFINS and vAliqProd must not both be filled, though both may be
        // empty (minimum length 0). campos needs at least 3 entries.
        if (Utils.fnTaVazio(campos[0]) || (!Utils.fnTaVazio(campos[1])  && !Utils.fnTaVazio(campos[2]))) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSOutr");
        }
        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszCST", "pszpCOFINS", "pszvAliqProd"};
        final int[] TAMANHO_MAX = new int[]{2, 6, 14};
        final int[] TAMANHO_MIN = new int[]{2, 0, 0};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de " +
                    "COFINSOutr");
        }
        // 4 = 1 header + 3 fields.
        String[] cofins = new String[4];
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);

        return 1;
    }

    public int fnConfigCofinsQtde(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // Both the CST and the per-quantity value are required.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSQtde");
        }
        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszCST", "pszvAliqProd"};
        final int[] TAMANHO_MAX = new int[]{2, 14};
        final int[] TAMANHO_MIN = new int[]{2, 1};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de" +
                    " COFINSQtde");
        }
        String[] cofins = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);

        return 1;
    }

    public int fnConfigCofinssn(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // Same shape as COFINSNT: only a 2-character CST, with no decimal pass.
        if (Utils.fnTaVazio(campos[0])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados a invalido para COFINSSN");
        }

        final String[] CAMPOS = new String[]{"pszCST"};
        final int[] TAMANHO_MAX = new int[]{2};
        final int[] TAMANHO_MIN = new int[]{2};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de " +
                    "COFINSSN");
        }
        String[] cofins = new String[2];
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSSN";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);
        return 1;
    }

    public int fnConfigCofinsst(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // At least one of pCOFINS or vAliqProd must be filled. There is no CST for this group.
        if (Utils.fnTaVazio(campos[0]) && Utils.fnTaVazio(campos[1])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSST");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszpCOFINS", "pszvAliqProd"};
        final int[] TAMANHO_MAX = new int[]{8, 16};
        final int[] TAMANHO_MIN = new int[]{1, 1};

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de COFINSST");
        }

        // This uses its own header tag and setter (setImpostoCOFINSST), separate from the other
        // COFINS groups.
        String[] cofins = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINSST" + D_CERQUILHA + "COFINSST";
            } else {
                // A null value is written as an empty string so the entry never contains "null".
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + ((campos[i - 1] == null) ? "" : campos[i - 1]);
            }
        }

        this.setImpostoCOFINSST(cofins);
        return 1;
    }

    /****************************************** ICMS ******************************************/

    public int fnConfigIcms00(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // Origin, CST, base mode and rate are required. pFCP may be empty.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1]) || Utils.fnTaVazio(campos[2]) || Utils.fnTaVazio(campos[3])) {
            throw new TelleviaException(-99, "Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszpFCP"};
        final int[] TAMANHO_MAX = new int[]{1, 2, 1, 8, 8};
        final int[] TAMANHO_MIN = new int[]{1, 2, 1, 1, 0};

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de ICMS00");
        }

        // 6 = 1 header + 5 fields.
        String[] icmsAliq = new String[6];
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                icmsAliq[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS00";
            } else {
                icmsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoICMS(icmsAliq);

        return 1;
    }

    public int fnConfigIcms10(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // Indices 0 to 4, 7 and 8 are required. campos must hold at least 11 entries for the loop
        // below.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1]) || Utils.fnTaVazio(campos[2]) || Utils.fnTaVazio(campos[3]) || Utils.fnTaVazio(campos[4]) || Utils.fnTaVazio(campos[7]) || Utils.fnTaVazio(campos[8])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS10");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        String[] CAMPOS = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpFCP", "pszpFCPST" };

        int[] TAMANHO_MAX = new int[] { 1, 2, 1, 8, 1, 8, 8, 16, 8, 8, 8 };
        int[] TAMANHO_MIN = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de ICMS10");
        }
        // 12 = 1 header + 11 fields.
        String[] icmsAliq = new String[12];
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                icmsAliq[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS10";
            } else {
                icmsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoICMS(icmsAliq);

        return 1;
    }

    public int fnConfigIcms20(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // This pairing rule runs before the required-field check, so its message takes precedence:
        // a filled vICMSDeson needs motDesICMS. campos must hold at least 8 entries.
        if ((!Utils.fnTaVazio(campos[5]) && (Utils.fnTaVazio(campos[6])))) {
            throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
        }
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1]) || Utils.fnTaVazio(campos[2]) || Utils.fnTaVazio(campos[3]) || Utils
                .fnTaVazio(campos[4])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS20");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        // "psz" + "pFCP" concatenates to the field name "pszpFCP".
        String[] CAMPOS = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSDeson", "pszmotDesICMS", "psz" +
                "pFCP" };
        int[] TAMANHO_MAX = new int[] { 1, 2, 1, 8, 8, 16, 2, 8 };
        int[] TAMANHO_MIN = new int[] { 1, 2, 1, 1, 1, 1, 1, 0 };

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de ICM" +
                    "S20");
        }

        // 9 = 1 header + 8 fields.
        String[] icmsAliq = new String[9];
        for (int i = 0; i < 9; i++) {
            if (i == 0) {
                icmsAliq[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS20";
            } else {
                icmsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoICMS(icmsAliq);

        return 1;
    }

}
