package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.MessageConcatenator;
import br.com.tellevia.framework.mobile.gne.ConcatStringBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the tag arrays for each Simples Nacional ICMS group. Each array starts with variaveis[0],
 * followed by one tag-and-value string per field.
 */
public class NFCe extends Utils {

    /**
     * This context is used for rounding in arredondarTruncar and for reading
     * CONFIGURACAO\NT\VersaoNT.
     */
    private Context context;

    /**
     * Element 0 is variaveis[0], passed through unchanged. Each later element is a tag name,
     * D_CERQUILHA, then its value. Here only origin and CSOSN are written.
     */
    private String [] fnTratarICMSSN102(String variaveis[], String variaveisProduto[]){
        // tags do grupo imposto Simples
        int    indice          = 0;

        String tagsAdicionais [] = new String[3];

        tagsAdicionais[indice] = variaveis[0];
        tagsAdicionais[++indice] = "ICMSorig" + D_CERQUILHA +  procurarTagPersistencia("pszOrig", variaveis);
        tagsAdicionais[++indice] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN", variaveis);

        return tagsAdicionais;
    }

    private String [] fnTratarICMSSN201(String variaveis[], String variaveisProduto[]){
        // tags do grupo imposto Simples
        int indice = 0;

        // There are 14 slots: 9 base tags plus 5 for NT 400. When VersaoNT is below 400, the last
        // 5 stay null.
        String tagsAdicionais [] = new String[14];

        String strAux = "";

        double preco    = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", variaveisProduto));
        double qtd      = Double.valueOf(procurarTagPersistencia("pszQuantidade", variaveisProduto));
        double desc     = Double.valueOf(procurarTagPersistencia("pszvDesc", variaveisProduto));
        double desp     = Double.valueOf(procurarTagPersistencia("pszvOutr", variaveisProduto));
        // Price, quantity, discount and other expenses must all be numeric; Double.valueOf throws
        // on an empty value. The total is reduced to 2 decimals before any base is derived from
        // it.
        double vlTotal =  ItemTotalCalculator.calculate(preco, qtd, desp, desc);
        vlTotal = Utils.arredondarTruncar(vlTotal, 2, context);
        double mva = Double.valueOf(!fnTaVazio((strAux = procurarTagPersistencia("pszpMVAST", variaveis))) ? strAux : "0" );
        double vBCST = Utils.arredondarTruncar((mva / 100) * vlTotal + vlTotal, 2, context);
        // pszpICMSST has no default. Double.valueOf throws NumberFormatException on an empty or
        // non-numeric value.
        double pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", variaveis));
        double vICMSST = Utils.arredondarTruncar(pICMSST / 100 * vBCST, 2, context);

        tagsAdicionais[indice] = variaveis[0];
        tagsAdicionais[++indice] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", variaveis);
        tagsAdicionais[++indice] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN", variaveis);
        tagsAdicionais[++indice] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST", variaveis);
        tagsAdicionais[++indice] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", variaveis);
        tagsAdicionais[++indice] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", variaveis);
        // ICMSvBCST copies the input value pszvBCST. The vBCST computed above is used only for
        // ICMSvICMSST and the FCP tags.
        tagsAdicionais[++indice] = "ICMSvBCST" + D_CERQUILHA + procurarTagPersistencia("pszvBCST", variaveis);
        tagsAdicionais[++indice] = DecimalTagFormatter.format(pICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMSST", D_CERQUILHA));
        tagsAdicionais[++indice] = DecimalTagFormatter.format(vICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMSST", D_CERQUILHA));

        // VersaoNT must be a plain integer, or Integer.parseInt throws. Only 400 and above adds
        // the FCP group.
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

        // tags adicionais da versão 400
        if(versaoNT >= 400){
            //validando se tem tage
            if(!fnTaVazio((strAux = procurarTagPersistencia("pszpFCPST", variaveis)))){
                double vlpFCPST = Double.valueOf(strAux);
                // FCP-ST is a percentage of vBCST. Example: 2 percent of 140.00 gives 2.80.
                double vFCPST = Utils.arredondarTruncar(vlpFCPST / 100 * vBCST, 2, context);

                tagsAdicionais[++indice] = "ICMSpCredSN" + D_CERQUILHA + procurarTagPersistencia("pszpCredSN", variaveis);
                tagsAdicionais[++indice] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("pszvCredICMSSN", variaveis);
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vBCST, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vlpFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCPST", D_CERQUILHA));

            }else{
                // The tag names are still emitted with empty values, so the array layout matches
                // the filled branch.
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpCredSN" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvCredICMSSN" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvBCFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvFCPST" , D_CERQUILHA , "");
            }
        }

        return tagsAdicionais;
    }

    private String [] fnTratarICMSSN202(String variaveis[], String variaveisProduto[]){
        // tags do grupo imposto Simples
        int indice = 0;

        // There are 12 slots: 9 base tags plus 3 for NT 400. When VersaoNT is below 400, the last
        // 3 stay null.
        String tagsAdicionais [] = new String[12];

        String strAux = "";

        double cTrib    = Double.valueOf(procurarTagPersistencia("pszCargaTributaria", variaveisProduto));
        double preco    = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", variaveisProduto));
        double qtd      = Double.valueOf(procurarTagPersistencia("pszQuantidade", variaveisProduto));
        double desc     = Double.valueOf(procurarTagPersistencia("pszvDesc", variaveisProduto));
        double desp     = Double.valueOf(procurarTagPersistencia("pszvOutr", variaveisProduto));
        double vlTotal =  ItemTotalCalculator.calculate(preco, qtd, desp, desc);
        vlTotal = Utils.arredondarTruncar(vlTotal, 2, context);
        // Example: a tax load of 7 on a total of 100.00 gives vCargaTrib 7.00.
        double vCargaTrib = Utils.arredondarTruncar(cTrib / 100 * vlTotal, 2, context);
        double mva = Double.valueOf(!fnTaVazio((strAux = procurarTagPersistencia("pszpMVAST", variaveis))) ? strAux : "0" );
        double vBCST = Utils.arredondarTruncar((mva / 100) * vlTotal  + vlTotal, 2, context);
        double pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", variaveis));
        double vICMSST = Utils.arredondarTruncar((vBCST * (pICMSST / 100)) - vCargaTrib, 2, context);

        tagsAdicionais[indice] = variaveis[0];
        tagsAdicionais[++indice] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", variaveis);
        tagsAdicionais[++indice] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN", variaveis);
        tagsAdicionais[++indice] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST", variaveis);
        tagsAdicionais[++indice] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", variaveis);
        tagsAdicionais[++indice] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", variaveis);
        tagsAdicionais[++indice] = "ICMSvBCST" + D_CERQUILHA + procurarTagPersistencia("pszvBCST", variaveis);
        tagsAdicionais[++indice] = DecimalTagFormatter.format(pICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMSST", D_CERQUILHA));
        tagsAdicionais[++indice] = DecimalTagFormatter.format(vICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMSST", D_CERQUILHA));

        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

        // tags adicionais da versão 400
        if(versaoNT >= 400){
            //validando se tem tage
            if(!fnTaVazio((strAux = procurarTagPersistencia("pszpFCPST", variaveis)))){
                double vlpFCPST = Double.valueOf(strAux);
                double vFCPST = Utils.arredondarTruncar(vlpFCPST / 100 * vBCST, 2, context);

                tagsAdicionais[++indice] = DecimalTagFormatter.format(vBCST, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vlpFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCPST", D_CERQUILHA));

            }else{
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvBCFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvFCPST" , D_CERQUILHA , "");
            }
        }

        return tagsAdicionais;
    }

    private String [] fnTratarICMSSN500(String variaveis[], String variaveisProduto[]){
        // tags do grupo imposto Simples
        int indice = 0;

        // There are 14 slots: 3 base tags, 4 retained-ST tags, then 3 FCP and 4 effective-ICMS
        // tags for NT 400. When VersaoNT is below 400, the last 7 stay null.
        String tagsAdicionais [] = new String[14];

        String strAux = "";

        double vBCSTRet = 0;

        tagsAdicionais[indice] = variaveis[0];
        tagsAdicionais[++indice] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", variaveis);
        tagsAdicionais[++indice] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN", variaveis);

        //caso a tag "pszvBCSTRet" não for vazia preencha ICMSvBCSTRet
        if(!fnTaVazio((strAux = procurarTagPersistencia("pszvBCSTRet", variaveis)))){
            vBCSTRet = Double.valueOf(strAux);
            // The retained-ST values are copied as given, with no recalculation.
            tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvBCSTRet" , D_CERQUILHA , strAux);
            tagsAdicionais[++indice] = "ICMSpST"  + D_CERQUILHA + procurarTagPersistencia("pszpST", variaveis);
            tagsAdicionais[++indice] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet", variaveis);
            tagsAdicionais[++indice] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSubstituto", variaveis);
        }else{
            tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvBCSTRet" , D_CERQUILHA , "");
            tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpST" , D_CERQUILHA , "");
            tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvICMSSTRet" , D_CERQUILHA , "");
            tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvICMSSubstituto" , D_CERQUILHA , "");
        }

        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

        // tags adicionais da versão 400
        if(versaoNT >= 400){

            //caso tenha a tag pszpFCPSTRet pega dos dados da tag
            if(!fnTaVazio((strAux = procurarTagPersistencia("pszpFCPSTRet", variaveis)))){

                double vlpFCPSTRet = Double.valueOf(strAux);
                // vBCSTRet stays 0 when pszvBCSTRet was empty, so a given pszpFCPSTRet then yields
                // vFCPSTRet 0.00 and ICMSvBCFCPSTRet 0.00.
                double vFCPSTRet = Utils.arredondarTruncar(vlpFCPSTRet / 100 * vBCSTRet, 2, context);

                tagsAdicionais[++indice] = DecimalTagFormatter.format(vBCSTRet, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCPSTRet", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vlpFCPSTRet, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCPSTRet", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vFCPSTRet, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCPSTRet", D_CERQUILHA));

            }else{ //caso contrário preenche vazio
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvBCFCPSTRet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpFCPSTRet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvFCPSTRet" , D_CERQUILHA , "");
            }

            //caso tenha a tag pszpRedBCEfet
            if(!fnTaVazio((strAux = procurarTagPersistencia("pszpRedBCEfet", variaveis)))){
                // The effective-ICMS values are copied as given. Only pszpRedBCEfet decides
                // whether the four tags are filled or left empty.
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpRedBCEfet" , D_CERQUILHA , strAux);
                tagsAdicionais[++indice] = ConcatStringBuilder.concat("ICMSvBCEfet", D_CERQUILHA) + procurarTagPersistencia("pszvBCEfet", variaveis);
                tagsAdicionais[++indice] = ConcatStringBuilder.concat("ICMSpICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszpICMSEfet", variaveis);
                tagsAdicionais[++indice] = ConcatStringBuilder.concat("ICMSvICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSEfet", variaveis);
            }else{
                tagsAdicionais[++indice]  = MessageConcatenator.concat("ICMSpRedBCEfet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvBCEfet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSpICMSEfet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = MessageConcatenator.concat("ICMSvICMSEfet" , D_CERQUILHA , "");
            }
        }


        return tagsAdicionais;
    }

    private String [] fnTratarICMSSN900(String variaveis[], String variaveisProduto[]){
        // tags do grupo imposto Simples
        String tagsAdicionais [] = new String[19];
        String strBCICMS = "";
        String strBCST = "";

        double preco    = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", variaveisProduto));
        double qtd      = Double.valueOf(procurarTagPersistencia("pszQuantidade", variaveisProduto));
        double desc     = Double.valueOf(procurarTagPersistencia("pszvDesc", variaveisProduto));
        // vBC is the item total reduced to 2 decimals. It serves as the base for ICMS, ST and
        // FCP-ST alike.
        double vBC = Utils.arredondarTruncar(ItemTotalCalculator.calculate(preco, qtd,
                Double.valueOf(procurarTagPersistencia("pszvOutr", variaveisProduto)), desc), 2, context);

        //validando ModBC (ICMSvBC ocupa a posição 4 e ICMSpRedBC a posição 5)
        if(!fnTaVazio((strBCICMS = procurarTagPersistencia("pszModBC", variaveis)))){
            // pszpICMS must be numeric whenever pszModBC is set, or Double.valueOf throws.
            double pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", variaveis));
            double pICMS_100 = pICMS/100;
            double vICMS = Utils.arredondarTruncar(pICMS_100 * vBC, 2, context);
            tagsAdicionais[3] = MessageConcatenator.concat("ICMSModBC" , D_CERQUILHA , strBCICMS);
            tagsAdicionais[5] = ConcatStringBuilder.concat("ICMSpRedBC", D_CERQUILHA) + procurarTagPersistencia("pszpRedBC", variaveis);
            tagsAdicionais[4] = DecimalTagFormatter.format(vBC, this, "%.2f", ConcatStringBuilder.concat("ICMSvBC", D_CERQUILHA));
            tagsAdicionais[6] = DecimalTagFormatter.format(pICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMS", D_CERQUILHA));
            tagsAdicionais[7] = DecimalTagFormatter.format(vICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMS", D_CERQUILHA));

        }else{
            tagsAdicionais[3] = MessageConcatenator.concat("ICMSModBC" , D_CERQUILHA , "");
            tagsAdicionais[5] = MessageConcatenator.concat("ICMSpRedBC" , D_CERQUILHA , "");
            tagsAdicionais[4] = MessageConcatenator.concat("ICMSvBC" , D_CERQUILHA , "");
            tagsAdicionais[6] = MessageConcatenator.concat("ICMSpICMS" , D_CERQUILHA , "");
            tagsAdicionais[7] = MessageConcatenator.concat("ICMSvICMS" , D_CERQUILHA , "");
        }

        //validando ModBCST
        if(!fnTaVazio((strBCST = procurarTagPersistencia("pszModBCST", variaveis)))){
            double pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", variaveis));
            double pICMSST_100 = pICMSST/100;
            // Here the ST tax is taken on vBC as it is, with no MVA applied. The same vBC is also
            // written to ICMSvBCST below.
            double vICMSST = Utils.arredondarTruncar(pICMSST_100 * vBC, 2, context);

            tagsAdicionais[8] = MessageConcatenator.concat("ICMSModBCST" , D_CERQUILHA , strBCST);
            tagsAdicionais[9] = ConcatStringBuilder.concat("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", variaveis);
            tagsAdicionais[10] = ConcatStringBuilder.concat("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", variaveis);
            tagsAdicionais[11] = DecimalTagFormatter.format(vBC, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCST", D_CERQUILHA));
            tagsAdicionais[12] = DecimalTagFormatter.format(pICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMSST", D_CERQUILHA));
            tagsAdicionais[13] = DecimalTagFormatter.format(vICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMSST", D_CERQUILHA));

        }else{
            tagsAdicionais[8] = MessageConcatenator.concat("ICMSModBCST" , D_CERQUILHA , "");
            tagsAdicionais[9] = MessageConcatenator.concat("ICMSpMVAST" , D_CERQUILHA , "");
            tagsAdicionais[10] = MessageConcatenator.concat("ICMSpRedBCST" , D_CERQUILHA , "");
            tagsAdicionais[11] = MessageConcatenator.concat("ICMSvBCST" , D_CERQUILHA , "");
            tagsAdicionais[12] = MessageConcatenator.concat("ICMSpICMSST" , D_CERQUILHA , "");
            tagsAdicionais[13] = MessageConcatenator.concat("ICMSvICMSST" , D_CERQUILHA , "");
        }

        tagsAdicionais[0] = variaveis[0];
        tagsAdicionais[1] = "ICMSorig"  + D_CERQUILHA + procurarTagPersistencia("pszOrig", variaveis);
        tagsAdicionais[2] = "ICMSCSOSN"  + D_CERQUILHA + procurarTagPersistencia("pszCSOSN", variaveis);

        //validando pszpCredSN e vICMSCredSN
        strBCICMS = procurarTagPersistencia("pszpCredSN", variaveis);
        strBCST = procurarTagPersistencia("pszvCredICMSSN", variaveis);
        // Both credit values must be present for either to be written. If only one is given, both
        // tags go out empty.
        if(!fnTaVazio(strBCICMS) && !fnTaVazio(strBCST)){
            tagsAdicionais[14] = MessageConcatenator.concat("ICMSpCredSN" , D_CERQUILHA , strBCICMS);
            tagsAdicionais[15] = MessageConcatenator.concat("ICMSvCredICMSSN" , D_CERQUILHA , strBCST);
        }else{
            tagsAdicionais[14] = MessageConcatenator.concat("ICMSpCredSN" , D_CERQUILHA , "");
            tagsAdicionais[15] = MessageConcatenator.concat("ICMSvCredICMSSN" , D_CERQUILHA , "");
        }


        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

        // tags adicionais da versão 400
        if(versaoNT >= 400){
            // valida e procura tag
            strBCICMS = procurarTagPersistencia("pszpFCPST", variaveis);
            if(!fnTaVazio(strBCICMS)){
                double vlpFCPST = Double.valueOf(strBCICMS);
                // Example: pFCPST 2 on vBC 50.00 gives vFCPST 1.00.
                double vFCPST = Utils.arredondarTruncar(vlpFCPST / 100 * vBC, 2, context);

                tagsAdicionais[16] = DecimalTagFormatter.format(vBC, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCPST", D_CERQUILHA));
                tagsAdicionais[17] = DecimalTagFormatter.format(vlpFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCPST", D_CERQUILHA));
                tagsAdicionais[18] = DecimalTagFormatter.format(vFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCPST", D_CERQUILHA));

            }else{
                tagsAdicionais[16] = MessageConcatenator.concat("ICMSvBCFCPST" , D_CERQUILHA , "");
                tagsAdicionais[17] = MessageConcatenator.concat("ICMSpFCPST" , D_CERQUILHA , "");
                tagsAdicionais[18] = MessageConcatenator.concat("ICMSvFCPST" , D_CERQUILHA , "");
            }
        }

        return tagsAdicionais;
    }
}
