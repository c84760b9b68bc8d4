package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Recomputes the tax tags of the XML fragment passed in parametros for a new base. Each value is
 * brought to two decimals by arredondarTruncar and written back as "%.2f" text. Every method
 * returns the edited fragment, and some return an empty string in the cases noted.
 */
public class NFCe extends Utils {

	/**
	 * Passed to every rounding call and to the NT version lookup.
	 */
	private Context context;

    /**
     * With an empty pMVAST the ST base stays 0, so vBCST is written as 0.00.
     */
    private String fnAtualizarICMS10(double dblBaseICMS, String parametros) {

        //calcula os novos valores
        double dblNovoValorICMS = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros, "pICMS")) / 100) * dblBaseICMS, 2 , context);
        double dblNovoBaseST = 0;

        String strBaseST = fnRetornarValorTagXML(parametros,"pMVAST");

        if (!fnTaVazio(strBaseST)) {
            dblNovoBaseST = Double.valueOf(strBaseST)*dblBaseICMS + dblBaseICMS;
        }

        // vICMSST is pICMSST times the ST base, as read, minus the ICMS base passed in.
        double dblValRetornado = Double.valueOf(fnRetornarValorTagXML(parametros,"pICMSST"))* dblNovoBaseST;
        dblValRetornado = dblValRetornado - dblBaseICMS;
        dblValRetornado = arredondarTruncar(dblValRetornado, 2, context);

        String strBaseICMS = fnFormatarValor("%.2f", dblBaseICMS);
        String strNovoValorICMS = fnFormatarValor("%.2f", dblNovoValorICMS);
        String strNovoBaseST = fnFormatarValor("%.2f", dblNovoBaseST);
        String strValRetornado = fnFormatarValor("%.2f", dblValRetornado);

        String strRetorno = fnAlterarValorTagXML(parametros,"vBC", strBaseICMS);
        strRetorno = fnAlterarValorTagXML(strRetorno,"vICMS", strNovoValorICMS);
        strRetorno = fnAlterarValorTagXML(strRetorno,"vBCST", strNovoBaseST);
        strRetorno = fnAlterarValorTagXML(strRetorno,"vICMSST", strValRetornado);

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

            // The NT version is read from configuration on every call and parsed with
            // Integer.parseInt, so a non-numeric setting throws NumberFormatException. FCP tags
            // change only from version 400 on, and only when their percentage tag is non-empty;
            // otherwise they keep their old values.
            String strPercBaseFCP = fnRetornarValorTagXML(parametros, "pFCP");

            if (!fnTaVazio(strPercBaseFCP)) {
                double dblBaseFCP = Double.valueOf(strPercBaseFCP);
                String strValorFCP = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCP / 100) * dblBaseICMS, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno,"vBCFCP", strBaseICMS);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCP", strValorFCP);
            }

            String strPercBaseFCPST = fnRetornarValorTagXML(parametros, "pFCPST");

            if (!fnTaVazio(strPercBaseFCPST)) {
                double dblBaseFCPST = Double.valueOf(strPercBaseFCPST);
                // FCP ST is taken on the ST base, not on the ICMS base.
                String strValorFCPST = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCPST / 100) * dblNovoBaseST, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno,"vBCFCPST", strNovoBaseST);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCPST", strValorFCPST);
            }
        }

        return strRetorno;
    }

    /**
     * Example: base 100.00 and pRedBC 25 give a reduction of 25.00 and a base of 75.00. With pICMS
     * 25 that gives a vICMS of 18.75.
     */
    private String fnAtualizarICMS20(double dblBaseICMS, String parametros) {

        //calcula a base de cálculo
        double dblDiminuicao = Double.valueOf(fnRetornarValorTagXML(parametros, "pRedBC"));
        // The reduction is brought to two decimals on its own before it is subtracted. pRedBC and
        // pICMS are parsed with no emptiness check and must hold numbers.
        dblDiminuicao = (dblDiminuicao / 100) * dblBaseICMS;
        dblDiminuicao = arredondarTruncar(dblDiminuicao, 2, context);
        dblBaseICMS = dblBaseICMS - dblDiminuicao;

        //calcula os novos valores
        double dblAliqIcms = Double.valueOf(fnRetornarValorTagXML(parametros, "pICMS"));
        double dblNovoValorICMS = arredondarTruncar((dblAliqIcms / 100) * dblBaseICMS, 2, context);

        String strBaseICMS = fnFormatarValor("%.2f", dblBaseICMS);

        String strRetorno = fnAlterarValorTagXML(parametros, "vBC", strBaseICMS);
        strRetorno = fnAlterarValorTagXML(strRetorno, "vICMS", fnFormatarValor("%.2f", dblNovoValorICMS));
        // pICMS is rewritten too, as two-decimal text.
        strRetorno = fnAlterarValorTagXML(strRetorno, "pICMS", fnFormatarValor("%.2f", dblAliqIcms));

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCP = fnRetornarValorTagXML(parametros, "pFCP");

            if (!fnTaVazio(strPercBaseFCP)) {
                double dblBaseFCP = Double.valueOf(strPercBaseFCP);
                // FCP uses the reduced base, the same one written to vBC.
                String strValorFCP = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCP / 100) * dblBaseICMS, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno, "vBCFCP", strBaseICMS);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCP", strValorFCP);
            }
        }

        return strRetorno;

    }

    /**
     * The ST value is taken straight on the base passed in, with no MVA and no ICMS deduction, and
     * vBCST gets that same base. vBC and vICMS are left as they are.
     */
    private String fnAtualizarICMS30(double dblBaseICMS, String parametros){
        //calcula os novos valores
        double dblNovoValorICMSST = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros, "pICMSST")) / 100) * dblBaseICMS, 2, context);

        String strBaseICMS = fnFormatarValor("%.2f", dblBaseICMS);

        String strRetorno = fnAlterarValorTagXML(parametros, "vICMSST", fnFormatarValor("%.2f", dblNovoValorICMSST));
        strRetorno = fnAlterarValorTagXML(strRetorno, "vBCST", strBaseICMS);

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCPST = fnRetornarValorTagXML(parametros, "pFCPST");

            if (!fnTaVazio(strPercBaseFCPST)) {
                double dblBaseFCPST = Double.valueOf(strPercBaseFCPST);
                String strValorFCPST = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCPST / 100) * dblBaseICMS, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno, "vBCFCPST", strBaseICMS);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCPST", strValorFCPST);
            }
        }

        return strRetorno;
    }

    /**
     * If pICMS is empty, the result starts as an empty string, and the FCP edits below are applied
     * to that empty string instead of to parametros.
     */
    private String fnAtualizarICMS51(double dblBaseICMS, String parametros){
        String strPercAliqICMS = fnRetornarValorTagXML(parametros, "pICMS");
        String strRetorno;

        if (!fnTaVazio(strPercAliqICMS)) {

            double dblNovoValorICMS = arredondarTruncar((Double.valueOf(strPercAliqICMS) / 100) * dblBaseICMS, 2, context);

            strRetorno = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblBaseICMS));
            strRetorno = fnAlterarValorTagXML(strRetorno, "vICMS", fnFormatarValor("%.2f", dblNovoValorICMS));
        } else {
            strRetorno = "";
        }

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCP = fnRetornarValorTagXML(parametros, "pFCP");

            if (!fnTaVazio(strPercBaseFCP)) {
                double dblBaseFCP = Double.valueOf(strPercBaseFCP);
                String strValorFCP = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCP / 100) * dblBaseICMS, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno, "vBCFCP", fnFormatarValor("%.2f", dblBaseICMS));
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCP", strValorFCP);
            }
        }
        return strRetorno;
    }

    /**
     * Example: base 100.00 and pICMS 12.5 give a vICMS of 12.50. pMVAST 50 gives a vBCST of
     * 150.00. pICMSST 25 gives 37.50 - 12.50, a vICMSST of 25.00. An empty pMVAST makes the ST
     * base equal to the ICMS base.
     */
    private String fnAtualizarICMS70(double dblBaseICMS, String parametros){
        //calcula os novos valores
        double dblNovoValorICMS = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros, "pICMS")) / 100) * dblBaseICMS, 2, context);

        String strVALBaseCalc = fnRetornarValorTagXML(parametros, "pMVAST");
        double dblPercMVAST = !fnTaVazio(strVALBaseCalc) ? Double.valueOf(strVALBaseCalc) : 0;
        // Stays 0 unless the FCP branch runs, so FCP ST is reduced by vFCP only when pFCP is
        // present.
        double dblNovoValorFCP = 0;

        double dblNovaBaseCalcICMSST = arredondarTruncar((dblPercMVAST / 100) * dblBaseICMS + dblBaseICMS, 2, context);

        double dblNovoValorICMSST = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros, "pICMSST")) / 100) * dblNovaBaseCalcICMSST - dblNovoValorICMS, 2, context);

        String strBaseICMS = fnFormatarValor("%.2f", dblBaseICMS);
        String strNovaBaseCalcICMSST = fnFormatarValor("%.2f", dblNovaBaseCalcICMSST);

        String strRetorno = fnAlterarValorTagXML(parametros, "vBC", strBaseICMS);
        strRetorno = fnAlterarValorTagXML(strRetorno, "vICMS", fnFormatarValor("%.2f", dblNovoValorICMS));
        strRetorno = fnAlterarValorTagXML(strRetorno, "vBCST", strNovaBaseCalcICMSST);
        strRetorno = fnAlterarValorTagXML(strRetorno, "vICMSST", fnFormatarValor("%.2f", dblNovoValorICMSST));

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCP = fnRetornarValorTagXML(parametros, "pFCP");

            if (!fnTaVazio(strPercBaseFCP)) {
                dblNovoValorFCP = arredondarTruncar((Double.valueOf(strPercBaseFCP) / 100) * dblBaseICMS, 2, context);
                String strValorFCP = fnFormatarValor("%.2f", dblNovoValorFCP);

                strRetorno = fnAlterarValorTagXML(strRetorno, "vBCFCP", strBaseICMS);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCP", strValorFCP);
            }

            String strPercBaseFCPST = fnRetornarValorTagXML(parametros, "pFCPST");

            if (!fnTaVazio(strPercBaseFCPST)) {
                double dblBaseFCPST = Double.valueOf(strPercBaseFCPST);
                // Continuing the example, pFCP 4 gives a vFCP of 4.00. pFCPST 4 then gives 6.00 -
                // 4.00, a vFCPST of 2.00.
                String strValorFCPST = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCPST / 100) * dblNovaBaseCalcICMSST - dblNovoValorFCP, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno, "vBCFCPST", strNovaBaseCalcICMSST);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCPST", strValorFCPST);
            }
        }

        return strRetorno;
    }

    /**
     * The own-operation part runs only when modBC is present and the ST part only when modBCST is
     * present. With neither tag and no FCP percentages, the result is an empty string.
     */
    private String fnAtualizarICMS90(double dblBaseICMS, String parametros){
        double dblNovaBaseICMS;
        double dblNovoValorICMS;
        String strRetorno;

        String strModBC = fnRetornarValorTagXML(parametros, "modBC");

        if (!fnTaVazio(strModBC)) {

            String strPercRedBaseCalc = fnRetornarValorTagXML(parametros, "pRedBC");

            if(!fnTaVazio(strPercRedBaseCalc)) {
                dblNovaBaseICMS = arredondarTruncar(dblBaseICMS - (Double.valueOf(strPercRedBaseCalc) / 100) * dblBaseICMS, 2, context);
            } else {
                dblNovaBaseICMS = dblBaseICMS;
            }

            dblNovoValorICMS = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(parametros, "pICMS")) / 100 * dblNovaBaseICMS, 2, context);

            // parametros itself is updated so that the ST and FCP steps build on these edits.
            parametros = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblNovaBaseICMS));
            parametros = fnAlterarValorTagXML(parametros, "vICMS", fnFormatarValor("%.2f", dblNovoValorICMS));
            strRetorno = parametros;

        } else {
            strRetorno = "";
            dblNovaBaseICMS = 0;
            dblNovoValorICMS = 0;
        }

        double dblNovoBaseST;
        String strModBCST = fnRetornarValorTagXML(parametros, "modBCST");

        if (!fnTaVazio(strModBCST)) {

            String strPercST = fnRetornarValorTagXML(parametros, "pMVAST");
            String strPercReducao = fnRetornarValorTagXML(parametros, "pRedBCST");

            if (!fnTaVazio(strPercST)) {
                // pMVAST takes precedence. pRedBCST applies only when there is no MVA, and with
                // neither the ST base equals the base passed in.
                dblNovoBaseST = arredondarTruncar((Double.valueOf(strPercST) / 100) * dblBaseICMS + dblBaseICMS, 2, context);

            } else if(fnTaVazio(strPercReducao)) {
                dblNovoBaseST = dblBaseICMS;

            } else {
                dblNovoBaseST = arredondarTruncar(dblBaseICMS - (Double.valueOf(strPercReducao) / 100) * dblBaseICMS, 2, context);
            }

            // dblNovoValorICMS is 0 when modBC was absent, so nothing is deducted then.
            double dblNovoValorICMSST = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(parametros, "pICMSST")) / 100 * dblNovoBaseST - dblNovoValorICMS, 2, context);

            parametros = fnAlterarValorTagXML(parametros, "vBCST", fnFormatarValor("%.2f", dblNovoBaseST));
            parametros = fnAlterarValorTagXML(parametros, "vICMSST", fnFormatarValor("%.2f", dblNovoValorICMSST));
            strRetorno = parametros;
        } else {
            dblNovoBaseST = 0;
        }

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

            // A zero here means modBC was absent or the reduced base came out as zero. FCP then
            // falls back to the base passed in.
            if (dblNovaBaseICMS == 0) {
                dblNovaBaseICMS = dblBaseICMS;
            }

            String strPercFCP = fnRetornarValorTagXML(parametros, "pFCP");

            if(!fnTaVazio(strPercFCP)) {

                double dblNovoValorFCP = Double.valueOf(strPercFCP) / 100 * dblNovaBaseICMS;
                dblNovoValorFCP = arredondarTruncar(dblNovoValorFCP, 2, context);

                parametros = fnAlterarValorTagXML(parametros, "vBCFCP", fnFormatarValor("%.2f", dblNovaBaseICMS));
                parametros = fnAlterarValorTagXML(parametros, "vFCP", fnFormatarValor("%.2f", dblNovoValorFCP));
                strRetorno = parametros;
            }

            // The same fallback applies to FCP ST when modBCST was absent or gave a zero base.
            if (dblNovoBaseST == 0) {
                dblNovoBaseST = dblBaseICMS;
            }

            String strPercFCPST = fnRetornarValorTagXML(parametros, "pFCPST");

            if(!fnTaVazio(strPercFCPST)) {

                double dblNovoValorFCPST = Double.valueOf(strPercFCPST) / 100 * dblNovoBaseST;

                dblNovoValorFCPST = arredondarTruncar(dblNovoValorFCPST, 2, context);

                // Built from parametros, which already carries every earlier edit, so the result
                // holds them all.
                strRetorno = fnAlterarValorTagXML(parametros, "vBCFCPST", fnFormatarValor("%.2f", dblNovoBaseST));
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCPST", fnFormatarValor("%.2f", dblNovoValorFCPST));
            }
        }

        return strRetorno;

    }

    /**
     * Both pICMS and pICMSST must parse. After the next two lines these variables hold tax values,
     * not rates. ICMS and ICMS ST are both taken on the same base, with no MVA and no deduction.
     */
    private String fnAtualizarICMSPart(double dblBaseICMS, String parametros){

        double dblAliqICMS = Double.valueOf(fnRetornarValorTagXML(parametros, "pICMS"));
        double dblAliqICMSST = Double.valueOf(fnRetornarValorTagXML(parametros, "pICMSST"));

        dblAliqICMS = arredondarTruncar((dblAliqICMS / 100) * dblBaseICMS, 2, context);
        dblAliqICMSST = arredondarTruncar((dblAliqICMSST / 100) * dblBaseICMS, 2, context);

        String strRetorno = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblBaseICMS));
        strRetorno = fnAlterarValorTagXML(strRetorno, "vICMS", fnFormatarValor("%.2f", dblAliqICMS));
        strRetorno = fnAlterarValorTagXML(strRetorno, "vICMSST", fnFormatarValor("%.2f", dblAliqICMSST));

        return strRetorno;
    }

    private String fnAtualizarICMSSN201(double dblBaseICMS, String parametros){

        String strBaseST = fnRetornarValorTagXML(parametros,"pMVAST");
        double dblPercMVAST = !fnTaVazio(strBaseST) ? Double.valueOf(strBaseST) : 0;

        // The ST base is not rounded here. The full-precision value feeds vICMSST and vFCPST, and
        // only the written vBCST text is cut to two decimals by the format. An empty pMVAST makes
        // the ST base equal to the base passed in.
        double dblNovoBaseST = (dblPercMVAST / 100) * dblBaseICMS + dblBaseICMS;

        double dblNovoValorST = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros,"pICMSST")) / 100) * dblNovoBaseST, 2, context);

        String strNovoBaseST = fnFormatarValor("%.2f", dblNovoBaseST);

        String strRetorno = fnAlterarValorTagXML(parametros, "vBCST", strNovoBaseST);
        strRetorno = fnAlterarValorTagXML(strRetorno, "vICMSST", fnFormatarValor("%.2f", dblNovoValorST));

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCPST = fnRetornarValorTagXML(parametros, "pFCPST");

            if (!fnTaVazio(strPercBaseFCPST)) {
                double dblBaseFCPST = Double.valueOf(strPercBaseFCPST);
                String strValorFCPST = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCPST / 100) * dblNovoBaseST, 2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno, "vBCFCPST", strNovoBaseST);
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCPST", strValorFCPST);
            }
        }

        return strRetorno;
    }

    private String fnAtualizarICMSSN202(double dblBaseICMS, String parametros){
        //calcula os novos valores

        String strBaseST = fnRetornarValorTagXML(parametros,"pMVAST");
        double dblPercMVAST = !fnTaVazio(strBaseST) ? Double.valueOf(strBaseST) : 0;

        // Same unrounded ST base as in fnAtualizarICMSSN201.
        double dblNovoBaseST = (dblPercMVAST / 100) * dblBaseICMS + dblBaseICMS;

        double dblNovoValorST = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros,"pICMSST")) / 100) * dblNovoBaseST, 2, context);

        String strNovoBaseST = fnFormatarValor("%.2f", dblNovoBaseST);

        String strRetorno = fnAlterarValorTagXML(parametros,"vBCST", strNovoBaseST);
        strRetorno = fnAlterarValorTagXML(strRetorno,"vICMSST", fnFormatarValor("%.2f", dblNovoValorST));

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCPST = fnRetornarValorTagXML(parametros,"pFCPST");

            if (!fnTaVazio(strPercBaseFCPST)) {
                double dblBaseFCPST = Double.valueOf(strPercBaseFCPST);
                String strValorFCPST = fnFormatarValor("%.2f", arredondarTruncar((dblBaseFCPST /100) * dblNovoBaseST,2, context));

                strRetorno = fnAlterarValorTagXML(strRetorno,"vBCFCPST", strNovoBaseST);
                strRetorno = fnAlterarValorTagXML(strRetorno,"vFCPST", strValorFCPST);
            }
        }

        return strRetorno;
    }

    /**
     * With modBC empty the result is an empty string, unless the modBCST or pFCPST steps below set
     * it from parametros.
     */
    private String fnAtualizarICMSSN900(double dblBaseICMS, String parametros) {

        String strRetorno;
        String strModBC = fnRetornarValorTagXML(parametros,"modBC");

        if (!fnTaVazio(strModBC)){

            String strPercReducao = fnRetornarValorTagXML(parametros,"pRedBC");
            double dblNovaBaseICMS;

            if (!fnTaVazio(strPercReducao)) {
                dblNovaBaseICMS = arredondarTruncar(dblBaseICMS - (Double.valueOf(strPercReducao) / 100) * dblBaseICMS, 2, context);
            } else {
                dblNovaBaseICMS = dblBaseICMS;
            }

            double dblValorICMS;
            dblValorICMS = Double.valueOf(fnRetornarValorTagXML(parametros,"pICMS")) / 100 * dblNovaBaseICMS;
            dblValorICMS = arredondarTruncar(dblValorICMS, 2, context);

            parametros = fnAlterarValorTagXML(parametros,"vBC", fnFormatarValor("%.2f", dblNovaBaseICMS));
            parametros = fnAlterarValorTagXML(parametros,"vICMS", fnFormatarValor("%.2f", dblValorICMS));
            strRetorno = parametros;
        } else {
            strRetorno = "";
        }

        String strModBCST = fnRetornarValorTagXML(parametros,"modBCST");

        if (!fnTaVazio(strModBCST)){

            // ST is taken on the base passed in, not on the reduced one, and ignores pMVAST and
            // pRedBCST.
            double dblValorST = Double.valueOf(fnRetornarValorTagXML(parametros,"pICMSST")) / 100 * dblBaseICMS;
            dblValorST = arredondarTruncar(dblValorST, 2, context);

            parametros = fnAlterarValorTagXML(parametros,"vBCST", fnFormatarValor("%.2f", dblBaseICMS));
            parametros = fnAlterarValorTagXML(parametros,"vICMSST", fnFormatarValor("%.2f", dblValorST));
            strRetorno = parametros;
        }

        // Necessário ter a nova versão de NT
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String strPercBaseFCPST = fnRetornarValorTagXML(parametros, "pFCPST");

            if (!fnTaVazio(strPercBaseFCPST)) {
                double dblBaseFCPST = Double.valueOf(strPercBaseFCPST);
                // FCP ST likewise uses the base passed in.
                double dblValorFCPST = arredondarTruncar((dblBaseFCPST / 100) * dblBaseICMS, 2, context);

                strRetorno = fnAlterarValorTagXML(parametros, "vBCFCPST", fnFormatarValor("%.2f", dblBaseICMS));
                strRetorno = fnAlterarValorTagXML(strRetorno, "vFCPST", fnFormatarValor("%.2f", dblValorFCPST));
            }
        }

        return strRetorno;
    }

    /**
     * vAliq is a percentage and must parse. For example, a base of 250.00 with vAliq 5 gives a
     * vISSQN of 12.50.
     */
    private String fnAtualizarISSQN(double dblBaseISSQN, String parametros){

        double dblAliqISSQN = Double.valueOf(fnRetornarValorTagXML(parametros, "vAliq"));

        dblAliqISSQN = arredondarTruncar((dblAliqISSQN / 100) * dblBaseISSQN, 2, context);

        String strRetorno = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblBaseISSQN));
        strRetorno = fnAlterarValorTagXML(strRetorno, "vISSQN", fnFormatarValor("%.2f", dblAliqISSQN));

        return strRetorno;
    }

    private String fnAtualizarPISAliq(double dblBasePIS, String parametros){
        //calcula os novos valores
        double dblAliqPIS = Double.valueOf(fnRetornarValorTagXML(parametros, "pPIS"));

        // A pPIS above 1 is read as a percentage, and 1 or less as a fraction. On a base of
        // 200.00, both 2 and 0.02 give 4.00. But 0.5 gives 100.00, and exactly 1 gives the whole
        // base.
        if (dblAliqPIS > 1) {
            // valor inteiro
            dblAliqPIS = arredondarTruncar((dblAliqPIS / 100) * dblBasePIS, 2, context);

        } else {
            // valor decimal
            dblAliqPIS = arredondarTruncar(dblAliqPIS * dblBasePIS, 2, context);
        }

        String strRetorno = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblBasePIS));
        strRetorno = fnAlterarValorTagXML(strRetorno, "vPIS", fnFormatarValor("%.2f", dblAliqPIS));

        return strRetorno;
    }

    private String fnAtualizarPISOutr(double dblBasePIS, String parametros){

        String strRetorno;

        // Same percentage-or-fraction rule as fnAtualizarPISAliq. An empty pPIS returns an empty
        // string rather than the unchanged fragment.
        if (!fnTaVazio(fnRetornarValorTagXML(parametros,"pPIS"))) {

            double dblAliqPIS = Double.valueOf(fnRetornarValorTagXML(parametros, "pPIS"));

            if (dblAliqPIS > 1) {
                // valor inteiro
                dblAliqPIS = arredondarTruncar((dblAliqPIS / 100) * dblBasePIS, 2, context);

            } else {
                // valor decimal
                dblAliqPIS = arredondarTruncar(dblAliqPIS * dblBasePIS, 2, context);
            }

            strRetorno = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblBasePIS));
            strRetorno = fnAlterarValorTagXML(strRetorno, "vPIS", fnFormatarValor("%.2f", dblAliqPIS));
        } else {
            strRetorno = "";
        }

        return strRetorno;
    }

    private String fnAtualizarPISST(double dblBasePIS, String parametros){

        String strRetorno;

        // Same percentage-or-fraction rule and empty result as fnAtualizarPISOutr.
        if (!fnTaVazio(fnRetornarValorTagXML(parametros,"pPIS"))) {

            double dblAliqPIS = Double.valueOf(fnRetornarValorTagXML(parametros, "pPIS"));

            if (dblAliqPIS > 1) {
                // valor inteiro
                dblAliqPIS = arredondarTruncar((dblAliqPIS / 100) * dblBasePIS, 2, context);

            } else {
                // valor decimal
                dblAliqPIS = arredondarTruncar(dblAliqPIS * dblBasePIS, 2, context);
            }

            strRetorno = fnAlterarValorTagXML(parametros, "vBC", fnFormatarValor("%.2f", dblBasePIS));
            strRetorno = fnAlterarValorTagXML(strRetorno, "vPIS", fnFormatarValor("%.2f", dblAliqPIS));
        } else {
            strRetorno = "";
        }

        return strRetorno;
    }
}
