package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
    private Context context;

    private String[] fnCalcularImpostoICMS(String[] pElementosItem, String[] pElementosICMS)
    {
        String[] lCamposICMSCalculado = null;

        String lTipoImposto = procurarTagPersistencia("ImpostoICMS", pElementosICMS);

        if 		(lTipoImposto.equals("ICMS00"))         { lCamposICMSCalculado = fnCalcularImpostoICMS00(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS02"))         { lCamposICMSCalculado = fnCalcularImpostoICMS02(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS15"))         { lCamposICMSCalculado = fnCalcularImpostoICMS15(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS20"))         { lCamposICMSCalculado = fnCalcularImpostoICMS20(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS40"))         { lCamposICMSCalculado = fnCalcularImpostoICMS40(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS60"))         { lCamposICMSCalculado = fnCalcularImpostoICMS60(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS61"))         { lCamposICMSCalculado = fnCalcularImpostoICMS61(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMS90"))         { lCamposICMSCalculado = fnCalcularImpostoICMS90(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMSSN102"))      { lCamposICMSCalculado = fnCalcularImpostoICMSSN102(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMSSN500"))      { lCamposICMSCalculado = fnCalcularImpostoICMSSN500(pElementosItem, pElementosICMS); }
        else if (lTipoImposto.equals("ICMSSN900"))      { lCamposICMSCalculado = fnCalcularImpostoICMSSN900(pElementosItem, pElementosICMS); }
        else
        { throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado"); }

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS00(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[9];

        String lvBCICMS = procurarTagPersistencia("vBC", pElementosICMS);

        double VL_BASE_CALCULO = 0;

        if (!Utils.fnTaVazio(lvBCICMS))
        {
            VL_BASE_CALCULO = Double.valueOf(lvBCICMS).doubleValue();
        }
        else
        {
            double VL_UNITARIO = 0;
            double QTDE_VENDIDA = 0;
            double VL_DESCONTO = 0;
            double VL_OUTROS = 0;

            String lVlrUnitario = procurarTagPersistencia("pszPrecoUnitario", pElementosItem);
            String lQtdeVendida = procurarTagPersistencia("pszQuantidade", pElementosItem);
            String lVlrDesconto = procurarTagPersistencia("pszvDesc", pElementosItem);
            String lVlrOutros   = procurarTagPersistencia("pszvOutr", pElementosItem);

            VL_UNITARIO  = Double.valueOf(lVlrUnitario).doubleValue();
            QTDE_VENDIDA = Double.valueOf(lQtdeVendida).doubleValue();
            VL_DESCONTO  = Double.valueOf(lVlrDesconto).doubleValue();
            VL_OUTROS    = Double.valueOf(lVlrOutros).doubleValue();

            double VL_TOTAL = CalculadoraValores.calcularValorTotal(VL_UNITARIO, QTDE_VENDIDA, VL_OUTROS, VL_DESCONTO);

            VL_BASE_CALCULO = Utils.arredondarTruncar(VL_TOTAL, 2, this.context);
        }

        double VL_ALIQUOTA_ICMS = Double.valueOf(
                procurarTagPersistencia("pICMS", pElementosICMS)
        ).doubleValue();

        double VL_ICMS = 0;

        String lvICMS = procurarTagPersistencia("vICMS", pElementosICMS);

        if (!Utils.fnTaVazio(lvICMS))
        {
            VL_ICMS = Double.valueOf(lvICMS).doubleValue();
        }
        else
        {
            VL_ICMS = Utils.arredondarTruncar((VL_ALIQUOTA_ICMS/100) * VL_BASE_CALCULO, 2, this.context);
        }

        String lFCPAliq = procurarTagPersistencia("pFCP", pElementosICMS);

        double lVLICMSFCP = 0;
        double lVLBaseFCP = 0;

        if (!Utils.fnTaVazio(lFCPAliq))
        {
            lVLBaseFCP = Double.valueOf(lFCPAliq).doubleValue();

            String lFCPVal = procurarTagPersistencia("vFCP", pElementosICMS);

            if (!Utils.fnTaVazio(lFCPVal))
            {
                lVLICMSFCP = Double.valueOf(lFCPVal).doubleValue();
            }
            else
            {
                lVLICMSFCP = Utils.arredondarTruncar(lVLBaseFCP / 100 * VL_BASE_CALCULO, 2, this.context);
            }
        }

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS00";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("modBC", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", VL_BASE_CALCULO);
        lCamposICMSCalculado[lContador++] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", VL_ALIQUOTA_ICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", VL_ICMS);

        if (lVLBaseFCP != 0)
        {
            lCamposICMSCalculado[lContador++] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", lVLBaseFCP);
            lCamposICMSCalculado[lContador++] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", lVLICMSFCP);
        }

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS02(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[5];

        double INT_QTDE_UNI_ICMS = Double.valueOf(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        ).doubleValue();

        double DBL_ALIQ_FIXA = Double.valueOf(
                procurarTagPersistencia("adRemICMS", pElementosICMS)
        ).doubleValue();

        double vICMSMono = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMono", pElementosICMS)))
        {
            vICMSMono = Double.valueOf(
                    procurarTagPersistencia("vICMSMono", pElementosICMS)
            ).doubleValue();
        }
        else
        {
            // Calcula o valor do ICMS baseado no valor monofásico e na quantidade do item
            vICMSMono = Utils.arredondarTruncar(INT_QTDE_UNI_ICMS * DBL_ALIQ_FIXA, 2, this.context);
        }

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS02";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSadRemICMS" + D_CERQUILHA + procurarTagPersistencia("adRemICMS", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMSMono" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMono);

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS15(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[7];

        double INT_QTDE_UNI_ICMS = Double.valueOf(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        ).doubleValue();

        // ADREMICMS
        double DBL_ALIQ_FIXA = Double.valueOf(
                procurarTagPersistencia("adRemICMS", pElementosICMS)
        ).doubleValue();

        // ADREMICMSRETEN
        double DBL_ALIQ_FIXA_RETEN = Double.valueOf(
                procurarTagPersistencia("adRemICMSReten", pElementosICMS)
        ).doubleValue();

        double vICMSMono = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMono", pElementosICMS)))
        {
            vICMSMono = Double.valueOf(
                    procurarTagPersistencia("vICMSMono", pElementosICMS)
            ).doubleValue();
        }
        else
        {
            // Calcula o valor do ICMS baseado no valor monofásico e na quantidade do item
            vICMSMono = Utils.arredondarTruncar(INT_QTDE_UNI_ICMS * DBL_ALIQ_FIXA, 2, this.context);
        }

        // VICMSMONORETEN
        double DBL_VAL_FIXO_RETEN = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMonoReten", pElementosICMS)))
        {
            DBL_VAL_FIXO_RETEN = Double.valueOf(
                    procurarTagPersistencia("vICMSMonoReten", pElementosICMS)
            ).doubleValue();
        }
        else
        {
            // Calcula o valor do ICMS baseado no valor monofásico e na quantidade
            DBL_VAL_FIXO_RETEN = Utils.arredondarTruncar(INT_QTDE_UNI_ICMS * DBL_ALIQ_FIXA_RETEN, 2, this.context);
        }

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS15";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSadRemICMS" + D_CERQUILHA + procurarTagPersistencia("adRemICMS", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMSMono" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMono);
        lCamposICMSCalculado[lContador++] = "ICMSadRemICMSReten" + D_CERQUILHA + procurarTagPersistencia("adRemICMSReten", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMSMonoReten" + D_CERQUILHA + fnFormatarValor("%.2f", DBL_VAL_FIXO_RETEN);

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS20(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[13];

        String lvBCICMS = procurarTagPersistencia("vBC", pElementosICMS);

        double VL_BASE_CALCULO = 0;

        if (!Utils.fnTaVazio(lvBCICMS))
        {
            VL_BASE_CALCULO = Double.valueOf(lvBCICMS).doubleValue();
        }
        else
        {
            double VL_UNITARIO = 0;
            double QTDE_VENDIDA = 0;
            double VL_DESCONTO = 0;
            double VL_OUTROS = 0;

            String lVlrUnitario = procurarTagPersistencia("pszPrecoUnitario", pElementosItem);
            String lQtdeVendida = procurarTagPersistencia("pszQuantidade", pElementosItem);
            String lVlrDesconto = procurarTagPersistencia("pszvDesc", pElementosItem);
            String lVlrOutros   = procurarTagPersistencia("pszvOutr", pElementosItem);

            VL_UNITARIO  = Double.valueOf(lVlrUnitario).doubleValue();
            QTDE_VENDIDA = Double.valueOf(lQtdeVendida).doubleValue();
            VL_DESCONTO  = Double.valueOf(lVlrDesconto).doubleValue();
            VL_OUTROS    = Double.valueOf(lVlrOutros).doubleValue();

            double VL_TOTAL = CalculadoraValores.calcularValorTotal(VL_UNITARIO, QTDE_VENDIDA, VL_OUTROS, VL_DESCONTO);

            VL_BASE_CALCULO = Utils.arredondarTruncar(VL_TOTAL, 2, this.context);
        }

        double PER_REDUCAO_BASE_ICMS = Double.valueOf(
                procurarTagPersistencia("pRedBC", pElementosICMS)
        ).doubleValue();

        VL_BASE_CALCULO = VL_BASE_CALCULO - Utils.arredondarTruncar(VL_BASE_CALCULO * (PER_REDUCAO_BASE_ICMS/100), 2, this.context);

        double VL_BASE_CALCULO_RED = VL_BASE_CALCULO ;

        double VL_ALIQUOTA_ICMS = Double.valueOf(
                procurarTagPersistencia("pICMS", pElementosICMS)
        ).doubleValue();

        VL_ALIQUOTA_ICMS = Utils.arredondarTruncar( VL_ALIQUOTA_ICMS / (1 - (PER_REDUCAO_BASE_ICMS/100)), 2, this.context);

        double VL_ICMS = 0;

        String lvICMS = procurarTagPersistencia("vICMS", pElementosICMS);

        if (!Utils.fnTaVazio(lvICMS))
        {
            VL_ICMS = Double.valueOf(lvICMS).doubleValue();
        }
        else
        {
            VL_ICMS = Utils.arredondarTruncar((VL_ALIQUOTA_ICMS/100) * VL_BASE_CALCULO_RED, 2, this.context);
        }

        String lFCPAliq = procurarTagPersistencia("pFCP", pElementosICMS);

        double lVLICMSFCP = 0;
        double lVLBaseFCP = 0;
        double lVLAliqFCP = 0;

        if (!Utils.fnTaVazio(lFCPAliq))
        {
            lVLAliqFCP = Double.valueOf(lFCPAliq).doubleValue();

            String lFCPBase = procurarTagPersistencia("vBCFCP", pElementosICMS);

            if (!Utils.fnTaVazio(lFCPBase))
            {
                // Apenas transfere o valor, não é feita nenhuma validação
                lVLBaseFCP = Double.valueOf(lFCPBase).doubleValue();
            }
            else
            {
                lVLBaseFCP = VL_BASE_CALCULO_RED;
            }

            String lFCPVal = procurarTagPersistencia("vFCP", pElementosICMS);

            if (!Utils.fnTaVazio(lFCPVal))
            {
                // Apenas transfere o valor, não é feita nenhuma validação
                lVLICMSFCP = Double.valueOf(lFCPVal).doubleValue();
            }
            else
            {
                // Calcula o valor do FCP baseado na Aliquota FCP e na base de calculo do FCP
                lVLICMSFCP = Utils.arredondarTruncar(lVLAliqFCP/100 * lVLBaseFCP, 2, this.context);
            }
        }

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS20";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("modBC", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSpRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", PER_REDUCAO_BASE_ICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", VL_BASE_CALCULO_RED);
        lCamposICMSCalculado[lContador++] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", VL_ALIQUOTA_ICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", VL_ICMS);

        if (lVLAliqFCP != 0)
        {
            lCamposICMSCalculado[lContador++] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", lVLBaseFCP);
            lCamposICMSCalculado[lContador++] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", lVLAliqFCP);
            lCamposICMSCalculado[lContador++] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", lVLICMSFCP);
        }

        String lvICMSDeson = procurarTagPersistencia("vICMSDeson", pElementosICMS);

        // Campos de desoneracao ocupam posicoes fixas no vetor
        lContador = 11;

        if (!Utils.fnTaVazio(lvICMSDeson))
        {
            lCamposICMSCalculado[lContador++] = "ICMSvICMSDeson" + D_CERQUILHA + lvICMSDeson;
            lCamposICMSCalculado[lContador++] = "ICMSmotDesICMS" + D_CERQUILHA + procurarTagPersistencia("motDesICMS", pElementosICMS);
        }

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS40(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[5];

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS40";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);

        String lvICMSDeson = procurarTagPersistencia("vICMSDeson", pElementosICMS);

        if (!Utils.fnTaVazio(lvICMSDeson))
        {
            lCamposICMSCalculado[lContador++] = "ICMSvICMSDeson" + D_CERQUILHA + lvICMSDeson;
            lCamposICMSCalculado[lContador++] = "ICMSmotDesICMS" + D_CERQUILHA + procurarTagPersistencia("motDesICMS", pElementosICMS);
        }

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS53(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[5];

        double INT_QTDE_UNI_ICMS = Double.valueOf(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        ).doubleValue();

        // ADREMICMSDIF
        double DBL_ALIQ_FIXA = Double.valueOf(
                procurarTagPersistencia("adRemICMSDif", pElementosICMS)
        ).doubleValue();

        // VICMSMONODIF
        double vICMSMonoDif = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMonoDif", pElementosICMS)))
        {
            vICMSMonoDif = Double.valueOf(
                    procurarTagPersistencia("vICMSMonoDif", pElementosICMS)
            ).doubleValue();
        }
        else
        {
            // Calcula o valor do ICMS baseado no valor monofásico e na quantidade do item
            vICMSMonoDif = Utils.arredondarTruncar(INT_QTDE_UNI_ICMS * DBL_ALIQ_FIXA, 2, this.context);
        }

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS53";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSadRemICMSDif" + D_CERQUILHA + procurarTagPersistencia("adRemICMSDif", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMSMonoDif" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoDif);

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS60(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[14];

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS60";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);

        String lvBCSTRet = procurarTagPersistencia("vBCSTRet", pElementosICMS);

        if (!Utils.fnTaVazio(lvBCSTRet))
        {
            lCamposICMSCalculado[lContador++] = "ICMSvBCSTRet" + D_CERQUILHA + lvBCSTRet;
            lCamposICMSCalculado[lContador++] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pST", pElementosICMS);
            lCamposICMSCalculado[lContador++] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("vICMSSubstituto", pElementosICMS);
            lCamposICMSCalculado[lContador++] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("vICMSSTRet", pElementosICMS);
        }

        String lvBCFCPSTRet = procurarTagPersistencia("vBCFCPSTRet", pElementosICMS);

        // Cada grupo ocupa posicoes fixas no vetor
        lContador = 7;

        if (!Utils.fnTaVazio(lvBCFCPSTRet))
        {
            lCamposICMSCalculado[lContador++] = "ICMSvBCFCPSTRet" + D_CERQUILHA + lvBCFCPSTRet;
            lCamposICMSCalculado[lContador++] = "ICMSpFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("pFCPSTRet", pElementosICMS);
            lCamposICMSCalculado[lContador++] = "ICMSvFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("vFCPSTRet", pElementosICMS);
        }

        String lpRedBCEfet = procurarTagPersistencia("pRedBCEfet", pElementosICMS);

        lContador = 10;

        if (!Utils.fnTaVazio(lpRedBCEfet))
        {
            lCamposICMSCalculado[lContador++] = "ICMSpRedBCEfet" + D_CERQUILHA + lpRedBCEfet;
            lCamposICMSCalculado[lContador++] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("vBCEfet", pElementosICMS);
            lCamposICMSCalculado[lContador++] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pICMSEfet", pElementosICMS);
            lCamposICMSCalculado[lContador++] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("vICMSEfet", pElementosICMS);
        }

        return lCamposICMSCalculado;
    }

    private String[] fnCalcularImpostoICMS61(String[] pElementosItem, String[] pElementosICMS) {
        String[] lCamposICMSCalculado = new String[6];

        double INT_QTDE_UNI_ICMS = Double.valueOf(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        ).doubleValue();

        // ADREMICMSRET
        double DBL_ALIQ_FIXA = Double.valueOf(
                procurarTagPersistencia("adRemICMSRet", pElementosICMS)
        ).doubleValue();

        // VICMSMONORET
        double vICMSMono = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMonoRet", pElementosICMS)))
        {
            vICMSMono = Double.valueOf(
                    procurarTagPersistencia("vICMSMonoRet", pElementosICMS)
            ).doubleValue();
        }
        else
        {
            // Calcula o valor do ICMS baseado no valor monofásico e na quantidade do item
            vICMSMono = Utils.arredondarTruncar(INT_QTDE_UNI_ICMS * DBL_ALIQ_FIXA, 2, this.context);
        }

        int lContador = 0;

        lCamposICMSCalculado[lContador++] = "pszImpostoICMS" + D_CERQUILHA + "ICMS61";
        lCamposICMSCalculado[lContador++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSqBCMonoRet" + D_CERQUILHA + procurarTagPersistencia("qBCMonoRet", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSadRemICMSRet" + D_CERQUILHA + procurarTagPersistencia("adRemICMSRet", pElementosICMS);
        lCamposICMSCalculado[lContador++] = "ICMSvICMSMonoRet" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMono);

        return lCamposICMSCalculado;
    }
}
