package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
    private Context context;

    /**
     * Builds the ICMS90 tag array. orig and CST are mandatory; the calculation, FCP and exemption
     * groups are each emitted only under their own conditions.
     */
    private int fnConfImpostoICMS90(String orig, String CST, String modBC, String vBC, String pRedBC,
                                    String pICMS, String vICMS, String vBCFCP, String pFCP,
                                    String vFCP, String modBCST, String pMVAST, String pRedBCST,
                                    String vBCST, String pICMSST, String vICMSST, String vBCFCPST,
                                    String pFCPST, String vFCPST, String vICMSDeson, String motDesICMS,
                                    String vBCSTRet, String vICMSSTRet) {
        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);
        // Values are normalized before any emptiness or pattern check, so the checks below apply
        // to the normalized form.
        vBC = Utils.fnNormalizarDecimais(vBC);
        pRedBC = Utils.fnNormalizarDecimais(pRedBC);
        pICMS = Utils.fnNormalizarDecimais(pICMS);
        vICMS = Utils.fnNormalizarDecimais(vICMS);
        vBCFCP = Utils.fnNormalizarDecimais(vBCFCP);
        pFCP = Utils.fnNormalizarDecimais(pFCP);
        vFCP = Utils.fnNormalizarDecimais(vFCP);
        vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);

        // Each tag has a fixed slot; tags that are left out stay null.
        String pszICMS[] = new String[14];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMS90";

        // orig and CST are checked for emptiness before any pattern match.
        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CST))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else
            pszICMS[2] = "orig" + Utils.D_CERQUILHA + orig;

        if (!CST.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else
            pszICMS[3] = "CST" + Utils.D_CERQUILHA + CST;

        // modBC and pICMS must both be given. If either is empty, the whole group is skipped
        // silently, including any vBC, pRedBC or vICMS passed in, and the stored ICMS base is
        // cleared.
        if (!(Utils.fnTaVazio(modBC) || Utils.fnTaVazio(pICMS)))
        {
            if (!modBC.matches("^[0-9]$"))
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            else
                pszICMS[4] = "modBC" + Utils.D_CERQUILHA + modBC;

            // Records the ICMS base for this item, including an empty one when vBC was not given.
            setvBCICMS(vBC);
            if (!Utils.fnTaVazio(vBC))
            {
                // Money pattern: 1 to 13 integer digits, a dot and exactly 2 decimals. "1234.50"
                // passes; "1234.5" and "1,234.50" fail.
                if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                else
                    pszICMS[5] = "vBC" + Utils.D_CERQUILHA + vBC;
            }

            if (!Utils.fnTaVazio(pRedBC))
            {
                // Percentage pattern: 1 to 3 integer digits and 2 to 4 decimals. "18.00" and
                // "7.0000" pass; "18" and "1000.00" fail.
                if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
                else
                    pszICMS[6] = "pRedBC" + Utils.D_CERQUILHA + pRedBC;
            }

            if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            else
                pszICMS[7] = "pICMS" + Utils.D_CERQUILHA + pICMS;

            if (!Utils.fnTaVazio(vICMS))
            {
                if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                else
                    pszICMS[8] = "vICMS" + Utils.D_CERQUILHA + vICMS;
            }
        }else{
            setvBCICMS("");
        }

        // The configured NT version must parse as an integer, or parseInt throws
        // NumberFormatException. Below 400 every FCP input is ignored, even when given.
        if(Integer.parseInt(versaoNT) >= 400)
        {
            // pFCP drives the FCP group. vBCFCP and vFCP are emitted only alongside it.
            if(!Utils.fnTaVazio(pFCP))
            {
                if (!Utils.fnTaVazio(vBCFCP))
                {

                    if (!vBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                    else
                        pszICMS[9] = "vBCFCP" + Utils.D_CERQUILHA + vBCFCP;
                }

                if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                else
                    pszICMS[10] = "pFCP" + Utils.D_CERQUILHA + pFCP;

                if (!Utils.fnTaVazio(vFCP))
                {
                    if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    else
                        pszICMS[11] = "vFCP" + Utils.D_CERQUILHA + vFCP;
                }
            }
        }

        // Both values are needed. If only one is given, neither is emitted and no error is raised.
        if(!Utils.fnTaVazio(vICMSDeson) && (!Utils.fnTaVazio(motDesICMS)))
        {
            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
            else
                pszICMS[12] = "vICMSDeson" + Utils.D_CERQUILHA + vICMSDeson;

            if (!motDesICMS.matches("^[0-9]{1,2}$"))
                throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
            else
                pszICMS[13] = "motDesICMS" + Utils.D_CERQUILHA + motDesICMS;
        }

        // Skipped slots stay null, so the receiver gets a fixed-length array with gaps.
        setImpostoICMS(pszICMS);

        // Always returns 1; every failure is raised as a TelleviaException with code -99.
        return 1;
    }

    /**
     * Builds the ICMSSN102 tag array: orig plus a 3-digit CSOSN.
     */
    private int fnConfImpostoICMSSN102(String orig, String CSOSN) {

        String pszICMS[] = new String[4];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMSSN102";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CSOSN))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");

        // When fnValidarParametro(orig, 1, 1) rejects orig, no error is raised and slot 2 stays
        // null, so the array goes out without an orig tag.
        if (Utils.fnValidarParametro(orig, 1, 1)) {
            if (!orig.matches("^[0-9]$"))
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            else
                pszICMS[2] = "orig" + Utils.D_CERQUILHA + orig;
        }

        if (!CSOSN.matches("^[0-9]{3}$"))
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        else
            pszICMS[3] = "CSOSN" + Utils.D_CERQUILHA + CSOSN;

        // Simples Nacional 102 has no ICMS base, so any base stored by an earlier call is cleared.
        setvBCICMS("");

        setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Builds the ICMSSN500 tag array. Each optional group is validated as a whole once any of its
     * values is given.
     */
    private int fnConfImpostoICMSSN500(String orig, String CSOSN, String vBCSTRet, String pST,
                                       String vICMSSTRet, String vBCFCPSTRet, String pFCPSTRet,
                                       String vFCPSTRet, String pRedBCEfet, String vBCEfet,
                                       String pICMSEfet, String vICMSEfet, String vICMSSubstituto) {
        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);
        vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
        pST = Utils.fnNormalizarDecimais(pST);
        vICMSSubstituto = Utils.fnNormalizarDecimais(vICMSSubstituto);
        vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
        vBCFCPSTRet = Utils.fnNormalizarDecimais(vBCFCPSTRet);
        pFCPSTRet = Utils.fnNormalizarDecimais(pFCPSTRet);
        vFCPSTRet = Utils.fnNormalizarDecimais(vFCPSTRet);
        pRedBCEfet = Utils.fnNormalizarDecimais(pRedBCEfet);
        vBCEfet = Utils.fnNormalizarDecimais(vBCEfet);
        pICMSEfet = Utils.fnNormalizarDecimais(pICMSEfet);
        vICMSEfet = Utils.fnNormalizarDecimais(vICMSEfet);


        String pszICMS[] = new String[15];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMSSN500";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CSOSN))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else
            pszICMS[2] = "orig" + Utils.D_CERQUILHA + orig;

        if (!CSOSN.matches("^[0-9]{3}$"))
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        else
            pszICMS[3] = "CSOSN" + Utils.D_CERQUILHA + CSOSN;

        // The group is entered as soon as any one of the four values is given. vBCSTRet and
        // vICMSSTRet must then both match, and an empty string never matches, so giving only one
        // of them raises an error.
        if (!(Utils.fnTaVazio(vBCSTRet) && Utils.fnTaVazio(pST) && Utils.fnTaVazio(vICMSSubstituto) && Utils.fnTaVazio(vICMSSTRet)))
        {
            if (!vBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
            else
                pszICMS[4] = "vBCSTRet" + Utils.D_CERQUILHA + vBCSTRet;

            // pST is required and emitted only from NT 400 on. Below that it is neither checked
            // nor sent.
            if(Integer.parseInt(versaoNT) >= 400)
            {
                if (!pST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                else
                    pszICMS[5] = "pST" + Utils.D_CERQUILHA + pST;
            }
            // vICMSSubstituto is optional even inside this group. A value that does not match the
            // pattern is dropped silently instead of raising an error.
            if (vICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                pszICMS[6] = "vICMSSubstituto" + Utils.D_CERQUILHA + vICMSSubstituto;

            if (!vICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
            else
                pszICMS[7] = "vICMSSTRet" + Utils.D_CERQUILHA + vICMSSTRet;
        }
        // Below NT 400 both the FCP retention group and the effective-value group are skipped
        // entirely, whatever was passed.
        if(Integer.parseInt(versaoNT) >= 400)
        {
            // All or nothing: once any of the three is given, all three must match the patterns.
            if (!(Utils.fnTaVazio(vBCFCPSTRet) && Utils.fnTaVazio(pFCPSTRet) && Utils.fnTaVazio(vFCPSTRet)))
            {
                if (!vBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                else
                    pszICMS[8] = "vBCFCPSTRet" + Utils.D_CERQUILHA + vBCFCPSTRet;

                if (!pFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                else
                    pszICMS[9] = "pFCPSTRet" + Utils.D_CERQUILHA + pFCPSTRet;

                if (!vFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                else
                    pszICMS[10] = "vFCPSTRet" + Utils.D_CERQUILHA + vFCPSTRet;
            }
            // All or nothing: once any of the four is given, all four must match the patterns.
            if (!(Utils.fnTaVazio(pRedBCEfet) && Utils.fnTaVazio(vBCEfet) && Utils.fnTaVazio(pICMSEfet) && Utils.fnTaVazio(vICMSEfet)))
            {
                if (!pRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                else
                    pszICMS[11] = "pRedBCEfet" + Utils.D_CERQUILHA + pRedBCEfet;

                if (!vBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                else
                    pszICMS[12] = "vBCEfet" + Utils.D_CERQUILHA + vBCEfet;

                if (!pICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                else
                    pszICMS[13] = "pICMSEfet" + Utils.D_CERQUILHA + pICMSEfet;

                if (!vICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                else
                    pszICMS[14] = "vICMSEfet" + Utils.D_CERQUILHA + vICMSEfet;
            }
        }

        // Clears any ICMS base left from an earlier call.
        setvBCICMS("");

        setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Builds the ICMSSN900 tag array. Unlike ICMS90, no group here depends on the NT version.
     */
    private int fnConfImpostoICMSSN900(String orig, String CSOSN, String modBC, String vBC,
                                       String pRedBC, String pICMS, String vICMS, String modBCST,
                                       String pMVAST, String pRedBCST, String vBCST, String pICMSST,
                                       String vICMSST, String vBCFCPST, String pFCPST, String vFCPST,
                                       String pCredSN, String vCredICMSSN) {
        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);
        vBC = Utils.fnNormalizarDecimais(vBC);
        pRedBC = Utils.fnNormalizarDecimais(pRedBC);
        pICMS = Utils.fnNormalizarDecimais(pICMS);
        vICMS = Utils.fnNormalizarDecimais(vICMS);
        pCredSN = Utils.fnNormalizarDecimais(pCredSN);
        vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);

        String pszICMS[] = new String[11];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMSSN900";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CSOSN))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else
            pszICMS[2] =  "orig" + Utils.D_CERQUILHA + orig;

        if (!CSOSN.matches("^[0-9]{3}$"))
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        else
            pszICMS[3] = "CSOSN" + Utils.D_CERQUILHA + CSOSN;

        if (!(Utils.fnTaVazio(modBC) || Utils.fnTaVazio(pICMS)))
        {
            if (!modBC.matches("^[0-9]$"))
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            else
                pszICMS[4] = "modBC" + Utils.D_CERQUILHA + modBC;

            setvBCICMS(vBC);

            if (!Utils.fnTaVazio(vBC) )
            {
                if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                else
                    pszICMS[5] = "vBC" + Utils.D_CERQUILHA + vBC;
            }
            if (!Utils.fnTaVazio(pRedBC))
            {
                if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
                else
                    pszICMS[6] = "pRedBC" + Utils.D_CERQUILHA + pRedBC;
            }

            if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            else
                pszICMS[7] = "pICMS" + Utils.D_CERQUILHA + pICMS;

            if (!Utils.fnTaVazio(vICMS))
            {
                // vICMS is only validated and emitted when fnValidarParametro(vICMS, 1, 16)
                // accepts it. Otherwise it is left out without an error.
                if (Utils.fnValidarParametro(vICMS,1,16)) {
                    if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                    else
                        pszICMS[8] = "vICMS" + Utils.D_CERQUILHA + vICMS;
                }
            }
        }else{
            setvBCICMS("");
        }

        // Both credit values are needed or both are skipped. They are checked only with
        // fnValidarParametro, not with the decimal patterns used for the other values.
        if (!(Utils.fnTaVazio(pCredSN) || Utils.fnTaVazio(vCredICMSSN)))
        {
                if (!Utils.fnValidarParametro(pCredSN, 1, 9))
                throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");
            else
                    pszICMS[9] = "pCredSN" + Utils.D_CERQUILHA + pCredSN;

            if (!Utils.fnValidarParametro(vCredICMSSN, 1, 16))
                throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");
            else
                pszICMS[10] = "vCredICMSSN" + Utils.D_CERQUILHA + vCredICMSSN;
        }

        setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Splits a ";"-separated list into the 16 ISSQN fields in parameter order.
     */
    private int fnConfImpostoISSQN(String pszValores) {

        // With a limit of 17, at most 17 pieces are produced and trailing empty fields are kept,
        // so "a;;" yields {"a", "", ""}. At least 16 fields (15 separators) are needed, or
        // indexing throws ArrayIndexOutOfBoundsException.
        String pszIOF[] = pszValores.split(";", 17);
        int ret = fnConfImpostoISSQN(pszIOF[0], pszIOF[1], pszIOF[2], pszIOF[3], pszIOF[4], pszIOF[5], pszIOF[6], pszIOF[7],
                pszIOF[8], pszIOF[9], pszIOF[10], pszIOF[11], pszIOF[12], pszIOF[13], pszIOF[14], pszIOF[15]);

        // Runs only after the ISSQN setup returns, so an ISSQN item never carries an ICMS base. If
        // setup throws, the base is not cleared.
        setvBCICMS("");

        return ret;
    }

    /**
     * Builds the ISSQN tag array. vAliq, cMunFG, cListServ, indISS and indIncentivo are mandatory.
     * Keys here carry the psz prefix, unlike the ICMS arrays.
     */
    private int fnConfImpostoISSQN(String vBC, String vAliq, String vISSQN, String cMunFG,
                                   String cListServ, String vDeducao, String vOutro,
                                   String vDescIncond, String vDescCond, String vISSRet,
                                   String indISS, String cServico, String cMun, String cPais,
                                   String nProcesso, String indIncentivo) {
        vBC = Utils.fnNormalizarDecimais(vBC);
        vAliq = Utils.fnNormalizarDecimais(vAliq);
        vISSQN = Utils.fnNormalizarDecimais(vISSQN);
        vDeducao = Utils.fnNormalizarDecimais(vDeducao);
        vOutro = Utils.fnNormalizarDecimais(vOutro);
        vDescIncond = Utils.fnNormalizarDecimais(vDescIncond);
        vDescCond = Utils.fnNormalizarDecimais(vDescCond);
        vISSRet = Utils.fnNormalizarDecimais(vISSRet);

        // Each tag has a fixed slot; tags that are left out stay null.
        String pszISS[] = new String[18];
        pszISS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszISS[1] = "pszImpostoISS" + Utils.D_CERQUILHA + "ISSQN";

        if (Utils.fnTaVazio(vAliq) || Utils.fnTaVazio(cMunFG) || Utils.fnTaVazio(cListServ) || Utils.fnTaVazio(indISS) || Utils.fnTaVazio(indIncentivo)) //Tags obrigatorias
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");

        // The ISSQN base is stored even when vBC is empty.
        setvBCISSQN(vBC);

        if (!Utils.fnTaVazio(vBC))
        {
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            else
                pszISS[2] = "pszvBC" + Utils.D_CERQUILHA + vBC;
        }

        if (!vAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");
        else
            pszISS[3] = "pszvAliq" + Utils.D_CERQUILHA + vAliq;

        if (!Utils.fnTaVazio(vISSQN))
        {
            if (!vISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
            else
                pszISS[4] = "pszvISSQN" + Utils.D_CERQUILHA + vISSQN;
        }

        // Exactly 7 digits, e.g. "1234567".
        if (!cMunFG.matches("^[0-9]{7}$"))
            throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");
        else
            pszISS[5] = "pszcMunFG" + Utils.D_CERQUILHA + cMunFG;

        // Any 5 characters, not only digits, so "14.01" passes.
        if (!cListServ.matches("^.{5}$"))
            throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");
        else
            pszISS[6] = "pszcListServ" + Utils.D_CERQUILHA + cListServ;

        if (!Utils.fnTaVazio(vDeducao))
        {
            if (!vDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
            else
                pszISS[7] = "pszvDeducao" + Utils.D_CERQUILHA + vDeducao;
        }

        if (!Utils.fnTaVazio(vOutro))
        {
            if (!vOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
            else
                pszISS[8] = "pszvOutro" + Utils.D_CERQUILHA + vOutro;
        }

        if (!Utils.fnTaVazio(vDescIncond))
        {
            if (!vDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
            else
                pszISS[9] = "pszvDescIncond" + Utils.D_CERQUILHA + vDescIncond;
        }

        if (!Utils.fnTaVazio(vDescCond))
        {
            if (!vDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
            else
                pszISS[10] = "pszvDescCond" + Utils.D_CERQUILHA + vDescCond;
        }

        if (!Utils.fnTaVazio(vISSRet))
        {
            if (!vISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
            else
                pszISS[11] = "pszvISSRet" + Utils.D_CERQUILHA + vISSRet;
        }

        if (!indISS.matches("^[0-9]{1,2}$"))
            throw new TelleviaException(-99, "Erro encontrado: indISS invalido");
        else
            pszISS[12] = "pszindISS" + Utils.D_CERQUILHA + indISS;

        if (!Utils.fnTaVazio(cServico))
        {
            if (!cServico.matches("^.{1,20}$"))
                throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
            else
                pszISS[13] = "pszcServico" + Utils.D_CERQUILHA + cServico;
        }

        if (!Utils.fnTaVazio(cMun))
        {
            if (!cMun.matches("^[0-9]{7}$"))
                throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
            else
                pszISS[14] = "pszcMun" + Utils.D_CERQUILHA + cMun;
        }

        if (!Utils.fnTaVazio(cPais))
        {
            if (!cPais.matches("^[0-9]{4}$"))
                throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
            else
                pszISS[15] = "pszcPais" + Utils.D_CERQUILHA + cPais;
        }

        if (!Utils.fnTaVazio(nProcesso))
        {
            if (!nProcesso.matches("^.{1,30}$"))
                throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
            else
                pszISS[16] = "psznProcesso" + Utils.D_CERQUILHA + nProcesso;
        }

        if (!indIncentivo.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");
        else
            pszISS[17] = "pszindIncentivo" + Utils.D_CERQUILHA + indIncentivo;

        setImpostoISS(pszISS);

        return 1;
    }

    /**
     * Splits a ";"-separated list and dispatches on the PIS variant name.
     */
    private int fnConfImpostoPIS(String pszImposto, String pszValores) {
        int ret;

        // The limit of 7 keeps trailing empty fields. PISALIQ and PISQTDE need at least 4 fields
        // and PISOUTR at least 6, or indexing throws ArrayIndexOutOfBoundsException.
        String pszPIS[] = pszValores.split(";", 7);

        if (pszPIS == null)
            throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");

        // Names are matched exactly and are case-sensitive. Any other name raises an error.
        if (pszImposto.equals("PISALIQ"))
            ret = fnConfImpostoPISAliq(pszPIS[0],pszPIS[1],pszPIS[2], pszPIS[3]);
        else if (pszImposto.equals("PISQTDE"))
            ret = fnConfImpostoPISQtde(pszPIS[0],pszPIS[1],pszPIS[2], pszPIS[3]);
        else if (pszImposto.equals("PISNT"))
            ret = fnConfImpostoPISNT(pszPIS[0]);
        else if (pszImposto.equals("PISOUTR"))
            ret = fnConfImpostoPISOutr(pszPIS[0],pszPIS[1],pszPIS[2], pszPIS[3], pszPIS[4], pszPIS[5]);
        else
            throw new TelleviaException(-99, "Erro encontrado: " + pszImposto + " invalido para configuracao");

        return ret;
    }
}
