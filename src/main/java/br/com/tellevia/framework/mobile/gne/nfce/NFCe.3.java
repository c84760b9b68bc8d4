package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.BuilderConcatenator;
import br.com.tellevia.framework.mobile.MessageConcatenator;
import br.com.tellevia.framework.mobile.gne.ConcatStringBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

// This file shows one section of the NFCe class: helpers that build the ICMS tax tag lists
// for the different CST variants, from the item and tax tag values.
public class NFCe extends Utils {

    /**
     * Used by the rounding and configuration lookups below.
     */
    private Context context;


    /**
     * Builds the 14 ICMS30 entries. Slot 0 carries the first entry of the ICMS tag array
     * unchanged. Each later slot is a tag name, the separator and its value.
     */
    private String[] fnTratarICMS30(String[] pArrTagsICMSICMS, String[] pArrTagsProd) {
        String[] szRetorno = new String[14];
        // These four item tags must hold numbers. An empty or non-numeric value makes
        // Double.valueOf throw and aborts the whole list.
        double pszPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pArrTagsProd)).doubleValue();
        double pszQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pArrTagsProd)).doubleValue();
        double pszVlDesconto = Double.valueOf(procurarTagPersistencia("pszvDesc", pArrTagsProd)).doubleValue();
        double pszvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pArrTagsProd)).doubleValue();
        // The base is passed through arredondarTruncar to 2 places before any rate is applied, so
        // each tax value comes from the same figure printed in the base tag. Example: base 100.00
        // at pICMSST 18 gives 0.18 * 100.00 = 18.00.
        double pszvBC = ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszVlDesconto);
        pszvBC = arredondarTruncar(pszvBC, 2, this.context);
        double pszpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pArrTagsICMSICMS)).doubleValue();
        double pszvICMSSt = pszpICMSST / 100.0d;
        pszvICMSSt = arredondarTruncar(pszvICMSSt * pszvBC, 2, this.context);
        szRetorno[0] = pArrTagsICMSICMS[0];
        szRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pArrTagsICMSICMS);
        szRetorno[2] = ConcatStringBuilder.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        szRetorno[3] = ConcatStringBuilder.create("ICMSModBCST", D_CERQUILHA).append(procurarTagPersistencia("pszModBCST", pArrTagsICMSICMS)).toString();
        szRetorno[4] = ConcatStringBuilder.create("ICMSpMVAST", D_CERQUILHA).append(procurarTagPersistencia("pszpMVAST", pArrTagsICMSICMS)).toString();
        szRetorno[5] = ConcatStringBuilder.create("ICMSpRedBCST", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBCST", pArrTagsICMSICMS)).toString();
        szRetorno[6] = DecimalTagFormatter.format(pszvBC, this, "%.2f", ConcatStringBuilder.create("ICMSvBCST", D_CERQUILHA));
        szRetorno[7] = DecimalTagFormatter.format(pszpICMSST, this, "%.2f", ConcatStringBuilder.create("ICMSpICMSST", D_CERQUILHA));
        szRetorno[8] = DecimalTagFormatter.format(pszvICMSSt, this, "%.2f", ConcatStringBuilder.create("ICMSvICMSST", D_CERQUILHA));
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pArrTagsICMSICMS);
        // When no exempted value is given, the reason tag is emitted empty too, even if
        // pszmotDesICMS is set.
        if (!fnTaVazio(pszvICMSDeson)) {
            szRetorno[9] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDeson);
            szRetorno[10] = ConcatStringBuilder.create("ICMSmotDesICMS", D_CERQUILHA).append(procurarTagPersistencia("pszmotDesICMS", pArrTagsICMSICMS)).toString();
        } else {
            szRetorno[9] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, "");
            szRetorno[10] = MessageConcatenator.concat("ICMSmotDesICMS", D_CERQUILHA, "");
        }
        // The configured version must parse as an integer, or Integer.parseInt throws here.
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Below version 400, slots 11 to 13 are left null.
        if (versaoNT >= 400) {
            String pszpFCPST = procurarTagPersistencia("pszpFCPST", pArrTagsICMSICMS);
            if (!fnTaVazio(pszpFCPST)) {
                double pszFCPST = Double.valueOf(pszpFCPST).doubleValue();
                double pszvFCPST = pszFCPST / 100.0d;
                pszvFCPST = arredondarTruncar(pszvFCPST * pszvBC, 2, this.context);
                // The FCP-ST base reuses the ST base computed above rather than reading its own
                // tag.
                szRetorno[11] = DecimalTagFormatter.format(pszvBC, this, "%.2f", ConcatStringBuilder.create("ICMSvBCFCPST", D_CERQUILHA));
                szRetorno[12] = DecimalTagFormatter.format(pszFCPST, this, "%.2f", ConcatStringBuilder.create("ICMSpFCPST", D_CERQUILHA));
                szRetorno[13] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", ConcatStringBuilder.create("ICMSvFCPST", D_CERQUILHA));
            } else {
                szRetorno[11] = MessageConcatenator.concat("ICMSvBCFCPST", D_CERQUILHA, "");
                szRetorno[12] = MessageConcatenator.concat("ICMSpFCPST", D_CERQUILHA, "");
                szRetorno[13] = MessageConcatenator.concat("ICMSvFCPST", D_CERQUILHA, "");
            }
        }
        return szRetorno;
    }

    /**
     * Builds the 5 ICMS40 entries. Nothing is computed; only the exempted amount is reformatted to
     * 2 places.
     */
    private String[] fnTratarICMS40(String[] pArrTagsICMSICMS, String[] pArrTagsProd) {
        String[] szRetorno = new String[5];
        szRetorno[0] = pArrTagsICMSICMS[0];
        szRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pArrTagsICMSICMS);
        szRetorno[2] = ConcatStringBuilder.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        String pszvICMSDesconto = procurarTagPersistencia("pszvICMSDeson", pArrTagsICMSICMS);
        if (!fnTaVazio(pszvICMSDesconto)) {
            szRetorno[3] = DecimalTagFormatter.format(Double.valueOf(pszvICMSDesconto), this, "%.2f", ConcatStringBuilder.create("ICMSvICMSDeson", D_CERQUILHA));
        } else {
            szRetorno[3] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, "");
        }
        // Unlike ICMS30, the reason is copied even when the exempted value is empty.
        szRetorno[4] = ConcatStringBuilder.create("ICMSmotDesICMS", D_CERQUILHA).append(procurarTagPersistencia("pszmotDesICMS", pArrTagsICMSICMS)).toString();
        return szRetorno;
    }

    /**
     * Builds the 14 ICMS51 entries. Slots are filled out of order, and slots 5, 6 and 10 depend on
     * whether pICMS is present.
     */
    private String[] fnTratarICMS51(String[] pArrTagsICMSICMS, String[] pArrTagsProd) {
        String[] szRetorno = new String[14];
        // These four item tags must hold numbers. An empty or non-numeric value makes
        // Double.valueOf throw.
        double pszPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pArrTagsProd)).doubleValue();
        double pszQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pArrTagsProd)).doubleValue();
        double pszVlDesconto = Double.valueOf(procurarTagPersistencia("pszvDesc", pArrTagsProd)).doubleValue();
        double pszvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pArrTagsProd)).doubleValue();
        double pszvBC = ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszVlDesconto);
        pszvBC = arredondarTruncar(pszvBC, 2, this.context);
        String pszpICMS = procurarTagPersistencia("pszpICMS", pArrTagsICMSICMS);
        // Without a rate, the computed base is not emitted either: vBC, pICMS and vICMS all go out
        // empty.
        if (!fnTaVazio(pszpICMS)) {
            double pszICMS = Double.valueOf(pszpICMS).doubleValue();
            double pszvICMS = pszICMS / 100.0d;
            pszvICMS = arredondarTruncar(pszvICMS * pszvBC, 2, this.context);
            szRetorno[5] = DecimalTagFormatter.format(pszvBC, this, "%.2f", new StringBuilder("ICMSvBC").append(D_CERQUILHA));
            szRetorno[6] = DecimalTagFormatter.format(pszICMS, this, "%.2f", ConcatStringBuilder.create("ICMSpICMS", D_CERQUILHA));
            szRetorno[10] = DecimalTagFormatter.format(pszvICMS, this, "%.2f", ConcatStringBuilder.create("ICMSvICMS", D_CERQUILHA));
        } else {
            szRetorno[5] = BuilderConcatenator.concat(new StringBuilder("ICMSvBC"), D_CERQUILHA, "");
            szRetorno[6] = MessageConcatenator.concat("ICMSpICMS", D_CERQUILHA, "");
            szRetorno[10] = MessageConcatenator.concat("ICMSvICMS", D_CERQUILHA, "");
        }
        szRetorno[0] = pArrTagsICMSICMS[0];
        szRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pArrTagsICMSICMS);
        szRetorno[2] = ConcatStringBuilder.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        szRetorno[3] = ConcatStringBuilder.create("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", pArrTagsICMSICMS)).toString();
        szRetorno[4] = ConcatStringBuilder.create("ICMSpRedBC", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBC", pArrTagsICMSICMS)).toString();
        // These deferral tags are copied as given, with no 2-place formatting.
        szRetorno[7] = ConcatStringBuilder.create("ICMSvICMSOp", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSOp", pArrTagsICMSICMS)).toString();
        szRetorno[8] = ConcatStringBuilder.create("ICMSpDif", D_CERQUILHA).append(procurarTagPersistencia("pszpDif", pArrTagsICMSICMS)).toString();
        szRetorno[9] = ConcatStringBuilder.create("ICMSvICMSDif", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSDif", pArrTagsICMSICMS)).toString();
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Below version 400, slots 11 to 13 are left null.
        if (versaoNT >= 400) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pArrTagsICMSICMS);
            if (!fnTaVazio(pszpFCP)) {
                double pszFCP = Double.valueOf(pszpFCP).doubleValue();
                double pszvFCP = pszFCP / 100.0d;
                pszvFCP = arredondarTruncar(pszvFCP * pszvBC, 2, this.context);
                szRetorno[11] = DecimalTagFormatter.format(pszvBC, this, "%.2f", ConcatStringBuilder.create("ICMSvBCFCP", D_CERQUILHA));
                szRetorno[12] = DecimalTagFormatter.format(pszFCP, this, "%.2f", ConcatStringBuilder.create("ICMSpFCP", D_CERQUILHA));
                szRetorno[13] = DecimalTagFormatter.format(pszvFCP, this, "%.2f", ConcatStringBuilder.create("ICMSvFCP", D_CERQUILHA));
            } else {
                szRetorno[11] = MessageConcatenator.concat("ICMSvBCFCP", D_CERQUILHA, "");
                szRetorno[12] = MessageConcatenator.concat("ICMSpFCP", D_CERQUILHA, "");
                szRetorno[13] = MessageConcatenator.concat("ICMSvFCP", D_CERQUILHA, "");
            }
        }
        return szRetorno;
    }

    /**
     * Builds the 14 ICMS60 entries from retained ST values. The item tags are not read.
     */
    private String[] fnTratarICMS60(String[] pArrTagsICMSICMS, String[] pArrTagsProd) {
        double pszpICMSST;
        double pszFCPST;
        double pszvFCPST;
        String[] szRetorno = new String[14];
        szRetorno[0] = pArrTagsICMSICMS[0];
        szRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pArrTagsICMSICMS);
        szRetorno[2] = ConcatStringBuilder.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        String pszvBCST = procurarTagPersistencia("pszvBCSTRet", pArrTagsICMSICMS);
        String pszvICMSST = procurarTagPersistencia("pszvICMSSubstituto", pArrTagsICMSICMS);
        // Both the retained base and the substitute ICMS must be present. If either is empty, both
        // tags go out empty and the base used below stays 0.
        if (fnTaVazio(pszvBCST) || fnTaVazio(pszvICMSST)) {
            pszpICMSST = 0.0d;
            szRetorno[3] = MessageConcatenator.concat("ICMSvBCSTRet", D_CERQUILHA, "");
            szRetorno[4] = MessageConcatenator.concat("ICMSvICMSSubstituto", D_CERQUILHA, "");
        } else {
            pszpICMSST = Double.valueOf(pszvBCST).doubleValue();
            szRetorno[3] = DecimalTagFormatter.format(pszpICMSST, this, "%.2f", ConcatStringBuilder.create("ICMSvBCSTRet", D_CERQUILHA));
            // The substitute ICMS is copied as given, while the base is reformatted to 2 places.
            szRetorno[4] = MessageConcatenator.concat("ICMSvICMSSubstituto", D_CERQUILHA, pszvICMSST);
        }
        String pszvICMSSTRet = procurarTagPersistencia("pszvICMSSTRet", pArrTagsICMSICMS);
        if (!fnTaVazio(pszvICMSSTRet)) {
            szRetorno[5] = DecimalTagFormatter.format(Double.valueOf(pszvICMSSTRet), this, "%.2f", ConcatStringBuilder.create("ICMSvICMSSTRet", D_CERQUILHA));
        } else {
            szRetorno[5] = MessageConcatenator.concat("ICMSvICMSSTRet", D_CERQUILHA, "");
        }
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Below version 400, slots 6 to 13 stay null, so callers must tolerate null entries in the
        // returned array.
        if (versaoNT >= 400) {
            String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet", pArrTagsICMSICMS);
            if (!fnTaVazio(pszpFCPSTRet)) {
                pszFCPST = Double.valueOf(pszpFCPSTRet).doubleValue();
                pszvFCPST = pszFCPST / 100.0d;
                // Here pszpICMSST holds the retained ST base from pszvBCSTRet, not a rate. It is 0
                // when that base or vICMSSubstituto is missing, so the FCP value then comes out as
                // 0.00. Example: base 50.00 and pFCPSTRet 2 give 0.02 * 50.00 = 1.00.
                pszvFCPST = arredondarTruncar(pszvFCPST * pszpICMSST, 2, this.context);
                szRetorno[6] = DecimalTagFormatter.format(pszpICMSST, this, "%.2f", ConcatStringBuilder.create("ICMSvBCFCPSTRet", D_CERQUILHA));
                szRetorno[7] = DecimalTagFormatter.format(pszFCPST, this, "%.2f", ConcatStringBuilder.create("ICMSpFCPSTRet", D_CERQUILHA));
                szRetorno[8] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", ConcatStringBuilder.create("ICMSvFCPSTRet", D_CERQUILHA));
            } else {
                szRetorno[6] = MessageConcatenator.concat("ICMSvBCFCPSTRet", D_CERQUILHA, "");
                szRetorno[7] = MessageConcatenator.concat("ICMSpFCPSTRet", D_CERQUILHA, "");
                szRetorno[8] = MessageConcatenator.concat("ICMSvFCPSTRet", D_CERQUILHA, "");
            }
            szRetorno[9] = ConcatStringBuilder.create("ICMSpST", D_CERQUILHA).append(procurarTagPersistencia("pszpST", pArrTagsICMSICMS)).toString();
            String pszpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pArrTagsICMSICMS);
            // All four effective-value tags depend on pRedBCEfet being present. The other three
            // are copied unformatted.
            if (!fnTaVazio(pszpRedBCEfet)) {
                szRetorno[10] = MessageConcatenator.concat("ICMSpRedBCEfet", D_CERQUILHA, pszpRedBCEfet);
                szRetorno[11] = ConcatStringBuilder.create("ICMSvBCEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvBCEfet", pArrTagsICMSICMS)).toString();
                szRetorno[12] = ConcatStringBuilder.create("ICMSpICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszpICMSEfet", pArrTagsICMSICMS)).toString();
                szRetorno[13] = ConcatStringBuilder.create("ICMSvICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSEfet", pArrTagsICMSICMS)).toString();
            } else {
                szRetorno[10] = MessageConcatenator.concat("ICMSpRedBCEfet", D_CERQUILHA, "");
                szRetorno[11] = MessageConcatenator.concat("ICMSvBCEfet", D_CERQUILHA, "");
                szRetorno[12] = MessageConcatenator.concat("ICMSpICMSEfet", D_CERQUILHA, "");
                szRetorno[13] = MessageConcatenator.concat("ICMSvICMSEfet", D_CERQUILHA, "");
            }
        }
        return szRetorno;
    }
}
