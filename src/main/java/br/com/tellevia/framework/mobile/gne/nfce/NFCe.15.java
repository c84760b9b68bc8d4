package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the key/value arrays that configure one ICMS group per CST and hands them to
 * setImpostoICMS. Invalid input throws TelleviaException with code -99.
 */
public class NFCe extends Utils {

    private Context context;

    /**
     * Configures ICMS15. orig, cst, adRemICMS and adRemICMSReten are required; vICMSMono and
     * vICMSMonoReten are optional.
     */
    private int fnConfImpostoICMS15(String orig, String cst, String adRemICMS, String vICMSMono, String adRemICMSReten, String vICMSMonoReten) {

        String[] pszICMS;

        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        // Decimals are normalized before the empty and format checks, so validation sees the
        // normalized text.
        adRemICMS = fnNormalizarDecimais(adRemICMS);
        vICMSMono = fnNormalizarDecimais(vICMSMono);
        adRemICMSReten = fnNormalizarDecimais(adRemICMSReten);
        vICMSMonoReten = fnNormalizarDecimais(vICMSMonoReten);

        // Each entry is key + D_CERQUILHA + value, for example "orig" + D_CERQUILHA + "0". Slots
        // for omitted optional fields stay null.
        pszICMS = new String[10];

        // The first two entries are fixed. They switch tax configuration on and select the group
        // name.
        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS15";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(adRemICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS15 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // Rates need one to three integer digits and two to four decimals. "18.00" and "4.6500"
        // pass; "18" and "1000.00" fail.
        if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        else pszICMS[4] = "adRemICMS" + D_CERQUILHA + adRemICMS;

		{
			if (!Utils.fnTaVazio(vICMSMono)) {
				// Amounts need one to thirteen integer digits and exactly two decimals. "1234.56"
				// passes; "1234.5" fails.
				if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
				else pszICMS[5] = "vICMSMono" + D_CERQUILHA + vICMSMono;
			}
		}

        {
            // adRemICMSReten has no emptiness guard. An empty value fails the pattern and throws,
            // which makes it effectively required.
            if (!adRemICMSReten.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                throw new TelleviaException(-99, "Erro encontrado: adRemICMSReten invalido");
            else
                pszICMS[6] = "adRemICMSReten" + D_CERQUILHA + adRemICMSReten;

            if (!Utils.fnTaVazio(vICMSMonoReten))
            {
                if (!vICMSMonoReten.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMSMonoReten invalido");
                else pszICMS[7] = "vICMSMonoReten" + D_CERQUILHA + vICMSMonoReten;
            }
        }


        this.setImpostoICMS(pszICMS);

        return 1;
    }


    /**
     * Configures ICMS20. orig, cst, modBC, pRedBC and pICMS are required. vBC, vICMS, the FCP
     * values and desoneration are optional.
     */
    private int fnConfImpostoICMS20(String orig, String cst, String modBC, String pRedBC, String vBC, String pICMS, String vICMS,
                                    String vBCFCP, String pFCP, String vFCP, String vICMSDeson, String motDesICMS) {

        String[] pszICMS;
        String szVersaoNT;

        szVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        pRedBC = fnNormalizarDecimais(pRedBC);
        vBC = fnNormalizarDecimais(vBC);
        pICMS = fnNormalizarDecimais(pICMS);
        vICMS = fnNormalizarDecimais(vICMS);
        vBCFCP = fnNormalizarDecimais(vBCFCP);
        pFCP = fnNormalizarDecimais(pFCP);
        vFCP = fnNormalizarDecimais(vFCP);
        vICMSDeson = fnNormalizarDecimais(vICMSDeson);

        pszICMS = new String[14];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS20";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(modBC) || Utils.fnTaVazio(pRedBC) || Utils.fnTaVazio(pICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        if (!modBC.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
        else pszICMS[4] = "modBC" + D_CERQUILHA + modBC;

        if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
        else pszICMS[5] = "pRedBC" + D_CERQUILHA + pRedBC;


        // The base is stored before it is validated, so it stays set even if a later check throws.
        this.setvBCICMS(vBC);

        if (!Utils.fnTaVazio(vBC)) {
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            else pszICMS[6] = "vBC" + D_CERQUILHA + vBC;
        }


        if(!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
        else pszICMS[7] = "pICMS" + D_CERQUILHA + pICMS;

        if (!Utils.fnTaVazio(vICMS)) {
            if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
            else pszICMS[8] = "vICMS" + D_CERQUILHA + vICMS;
        }


        // FCP fields are emitted only for VersaoNT 400 or higher. Lower versions drop them without
        // error. parseInt throws NumberFormatException if the stored version is not numeric.
        if(Integer.parseInt(szVersaoNT) >= 400)
        {
            if (!Utils.fnTaVazio(vBCFCP)) {
                if (!vBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                else pszICMS[9] = "vBCFCP" + D_CERQUILHA + vBCFCP;
            }

            if (!Utils.fnTaVazio(pFCP)) {
                if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                else pszICMS[10] = "pFCP" + D_CERQUILHA + pFCP;
            }

            if (!Utils.fnTaVazio(vFCP)) {
                if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                else pszICMS[11] = "vFCP" + D_CERQUILHA + vFCP;
            }
        }

        // Desoneration is written only as a pair. If just one of vICMSDeson or motDesICMS is
        // filled, both are skipped silently.
        if (!Utils.fnTaVazio(vICMSDeson) && !Utils.fnTaVazio(motDesICMS)) {
            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
            else pszICMS[12] = "vICMSDeson" + D_CERQUILHA + vICMSDeson;

            // motDesICMS must be one or two digits.
            if (!motDesICMS.matches("^[0-9]{1,2}$"))
                throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
            else pszICMS[13] = "motDesICMS" + D_CERQUILHA + motDesICMS;
        }

        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Configures ICMS40. Only orig and cst are required, and no base or rate fields are emitted.
     */
    private int fnConfImpostoICMS40(String orig, String cst, String vICMSDeson, String motDesICMS) {

        String[] pszICMS;

        vICMSDeson = fnNormalizarDecimais(vICMSDeson);

        pszICMS = new String[6];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS40";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // Desoneration fields are considered only when HabilitarSAT is "0". With any other value
        // they are ignored.
        if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("0")
                && !Utils.fnTaVazio(vICMSDeson)
                && !Utils.fnTaVazio(motDesICMS)) {

            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
            else pszICMS[4] = "vICMSDeson" + D_CERQUILHA + vICMSDeson;

            if (!motDesICMS.matches("^[0-9]{1,2}$"))
                throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
            else pszICMS[5] = "motDesICMS" + D_CERQUILHA + motDesICMS;
        }

        // The stored base is reset to empty for this group, whereas ICMS20 stores vBC.
        this.setvBCICMS("");

        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Configures ICMS53. The values are written under "Dif"-suffixed keys, though the parameters
     * are named adRemICMS and vICMSMono.
     */
    private int fnConfImpostoICMS53(String orig, String cst, String adRemICMS, String vICMSMono) {

        String[] pszICMS;

        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        adRemICMS = fnNormalizarDecimais(adRemICMS);
        vICMSMono = fnNormalizarDecimais(vICMSMono);

        pszICMS = new String[10];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS53";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(adRemICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS53 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        else pszICMS[4] = "adRemICMSDif" + D_CERQUILHA + adRemICMS;

        if (!Utils.fnTaVazio(vICMSMono)) {
            if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSMonoDif invalido");
            else pszICMS[5] = "vICMSMonoDif" + D_CERQUILHA + vICMSMono;
        }


        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Configures ICMS60. Returns 1 when the group is set and -1 when HabilitarSAT is not "0".
     */
    private int fnConfImpostoICMS60(String orig, String cst, String vBCSTRet, String pST, String vICMSSTRet, String vBCFCPSTRet,
                                    String pFCPSTRet, String vFCPSTRet, String pRedBCEfet, String vBCEfet, String pICMSEfet,
                                    String vICMSEfet,String vICMSSubstituto) {

        String[] pszICMS;
        String szVersaoNT;

        szVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        vBCSTRet = fnNormalizarDecimais(vBCSTRet);
        pST = fnNormalizarDecimais(pST);
        vICMSSubstituto = fnNormalizarDecimais(vICMSSubstituto);
        vICMSSTRet = fnNormalizarDecimais(vICMSSTRet);
        vBCFCPSTRet = fnNormalizarDecimais(vBCFCPSTRet);
        pFCPSTRet = fnNormalizarDecimais(pFCPSTRet);
        vFCPSTRet = fnNormalizarDecimais(vFCPSTRet);
        pRedBCEfet = fnNormalizarDecimais(pRedBCEfet);
        vBCEfet = fnNormalizarDecimais(vBCEfet);
        pICMSEfet = fnNormalizarDecimais(pICMSEfet);
        vICMSEfet = fnNormalizarDecimais(vICMSEfet);

        pszICMS = new String[15];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS60";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // The whole ICMS60 group is built only when HabilitarSAT is "0". Any other value skips all
        // validation and never calls setImpostoICMS, and the method returns -1 instead of 1.
        if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("0"))
        {
            // If any one of these four values is non-empty, vBCSTRet and vICMSSTRet become
            // mandatory and are checked. An empty one then fails its pattern and throws.
            if (!Utils.fnTaVazio(vBCSTRet) || !Utils.fnTaVazio(pST) || !Utils.fnTaVazio(vICMSSubstituto) || !Utils.fnTaVazio(vICMSSTRet))
            {
                if (!vBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
                else pszICMS[4] = "vBCSTRet" + D_CERQUILHA + vBCSTRet;

                // pST is checked and written only when VersaoNT is 400 or more. Below that it is
                // ignored even if it is filled.
                if(Integer.parseInt(szVersaoNT) >= 400) {
                    if (!pST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                    else pszICMS[5] = "pST" + D_CERQUILHA + pST;
                }

                // vICMSSubstituto is optional even inside this group. A value that does not match
                // is silently left out instead of raising an error.
                if (vICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszICMS[6] = "vICMSSubstituto" + D_CERQUILHA + vICMSSubstituto;

                if (!vICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
                else pszICMS[7] = "vICMSSTRet" + D_CERQUILHA + vICMSSTRet;
            }
            if(Integer.parseInt(szVersaoNT) >= 400)
            {
                // These three FCP ST values go all-or-nothing. Filling one makes all three
                // mandatory.
                if (!Utils.fnTaVazio(vBCFCPSTRet) || !Utils.fnTaVazio(pFCPSTRet) || !Utils.fnTaVazio(vFCPSTRet)) {
                    if (!vBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                    else pszICMS[8] = "vBCFCPSTRet" + D_CERQUILHA + vBCFCPSTRet;

                    if (!pFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                    else pszICMS[9] = "pFCPSTRet" + D_CERQUILHA + pFCPSTRet;

                    if (!vFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                    else pszICMS[10] = "vFCPSTRet" + D_CERQUILHA + vFCPSTRet;
                }
                // The four "Efet" values are all-or-nothing too. One non-empty value makes the
                // other three required.
                if (!Utils.fnTaVazio(pRedBCEfet) || !Utils.fnTaVazio(vBCEfet) || !Utils.fnTaVazio(pICMSEfet) || !Utils.fnTaVazio(vICMSEfet)) {
                    if (!pRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                    else pszICMS[11] = "pRedBCEfet" + D_CERQUILHA + pRedBCEfet;

                    if (!vBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                    else pszICMS[12] = "vBCEfet" + D_CERQUILHA + vBCEfet;

                    if (!pICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                    else pszICMS[13] = "pICMSEfet" + D_CERQUILHA + pICMSEfet;

                    if (!vICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                    else pszICMS[14] = "vICMSEfet" + D_CERQUILHA + vICMSEfet;
                }
            }
            // The stored base is cleared before the group is applied.
            this.setvBCICMS("");

            this.setImpostoICMS(pszICMS);

            return 1;
        }

        return -1;
    }

    /**
     * Configures ICMS61. Values are written under "Ret"-suffixed keys.
     */
    private int fnConfImpostoICMS61(String orig, String cst, String qBCMonoRet, String adRemICMS, String vICMSMono) {

        String[] pszICMS;

        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        adRemICMS = fnNormalizarDecimais(adRemICMS);
        vICMSMono = fnNormalizarDecimais(vICMSMono);

        pszICMS = new String[10];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS61";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(adRemICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS61 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // qBCMonoRet is neither normalized nor pattern-checked. Any non-empty text is written as
        // given.
        if (!Utils.fnTaVazio(qBCMonoRet))
            pszICMS[4] = "qBCMonoRet" + D_CERQUILHA + qBCMonoRet;

        // The key written is adRemICMSRet, not the parameter name.
        if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        else pszICMS[5] = "adRemICMSRet" + D_CERQUILHA + adRemICMS;

        if (!Utils.fnTaVazio(vICMSMono)) {
            if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSMonoRet invalido");
            else pszICMS[6] = "vICMSMonoRet" + D_CERQUILHA + vICMSMono;
        }


        this.setImpostoICMS(pszICMS);

        return 1;
    }

}
