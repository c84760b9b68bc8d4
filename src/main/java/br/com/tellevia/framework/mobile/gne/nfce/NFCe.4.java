package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.CancelSatMessageBuilder;
import br.com.tellevia.framework.mobile.MessageConcatenator;
import br.com.tellevia.framework.mobile.gne.ConcatStringBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Turns persisted ICMS registers into arrays of "tag + D_CERQUILHA + value" strings, one method
 * per ICMS group.
 */
public class NFCe extends Utils {

    private Context context;

	/**
	 * Builds the 22 ICMS70 tag strings for one item. Every slot is filled whenever the XML version
	 * is 400 or more. Below 400, slots 16 to 21 stay null.
	 */
	private String[] fnTratarICMS70(String[] astr_RegIcms, String[] astr_RegSaidaItem){

		String[] astrRetorno = new String[22];
		double dvICMS = 0.00;
		double dpICMS = 0.00;
		double dvBCST = 0.00;
		double dvICMSST = 0.00;
		double dpICMSST = 0.00;
		double dValorSubTotal = 0.00;
		double pszvFCP = 0.00;
		double pszvFCPST = 0.00;

		double pszPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", astr_RegSaidaItem));
		double pszQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade",  astr_RegSaidaItem));
		double pszvOutr     = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr",  astr_RegSaidaItem));
		double pszvDesc  = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc",  astr_RegSaidaItem));

		dValorSubTotal    =  ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc);
		// The subtotal is reduced to two decimals once, and every derived base and value below
		// reuses it. The same two-decimal step is applied again to each result.
		dValorSubTotal = Utils.arredondarTruncar(dValorSubTotal, 2, this.context);

		dpICMS = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", astr_RegIcms));
		dvICMS = (dpICMS/100) * dValorSubTotal;
		dvICMS = Utils.arredondarTruncar(dvICMS, 2, this.context);

		String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", astr_RegIcms);
		double dpMVAST = 0.0;
		// An empty MVA counts as 0, so vBCST equals the subtotal. The other percentages go
		// straight through Double.valueOf, which throws on empty or non-numeric text and
		// NullPointerException on null.
		if (!fnTaVazio(pszpMVAST))
		{
			dpMVAST = Double.valueOf(pszpMVAST);
		}

		dvBCST  = dValorSubTotal + (dpMVAST/100) * dValorSubTotal;
		dvBCST = Utils.arredondarTruncar(dvBCST, 2, this.context);

		dpICMSST = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", astr_RegIcms));
		dvICMSST = (dpICMSST/100) * dvBCST;

		// ST is the tax on the raised base minus the item's own ICMS. For example, subtotal 100.00
		// at 18% gives vICMS 18.00. MVA 40 raises the base to 140.00. At 18% ST that is 25.20 -
		// 18.00 = 7.20.
		dvICMSST = dvICMSST - dvICMS;
		dvICMSST = Utils.arredondarTruncar(dvICMSST, 2, this.context);

		// Slot 0 copies the record type from the input unchanged.
		astrRetorno[0] = astr_RegIcms[0];                                            // Tipo de Registro

		// tag ICMSorig
		astrRetorno[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", astr_RegIcms);

		astrRetorno[2] = ConcatStringBuilder.concat("ICMSCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCST", astr_RegIcms)).toString();
		astrRetorno[3] = ConcatStringBuilder.concat("ICMSModBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBC", astr_RegIcms)).toString();
		astrRetorno[4] = ConcatStringBuilder.concat("ICMSpRedBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBC", astr_RegIcms)).toString();

		astrRetorno[5] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", ConcatStringBuilder.concat("ICMSvBC", D_CERQUILHA));
		astrRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMS", D_CERQUILHA));
		astrRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMS", D_CERQUILHA));
		astrRetorno[8] = ConcatStringBuilder.concat("ICMSModBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBCST", astr_RegIcms)).toString();
		astrRetorno[9] = ConcatStringBuilder.concat("ICMSpMVAST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpMVAST", astr_RegIcms)).toString();
		astrRetorno[10] = ConcatStringBuilder.concat("ICMSpRedBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBCST", astr_RegIcms)).toString();

		astrRetorno[11] = DecimalTagFormatter.format(dvBCST, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCST", D_CERQUILHA));
		astrRetorno[12] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMSST", D_CERQUILHA));
		astrRetorno[13] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMSST", D_CERQUILHA));

		String pszvICMSDesonStr = Utils.procurarTagPersistencia("pszvICMSDeson", astr_RegIcms);
		String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", astr_RegIcms);
		// Desoneration is emitted only when both the value and the reason are present. Otherwise
		// both tags are still written, with empty values.
		if (!fnTaVazio(pszvICMSDesonStr) && !fnTaVazio(pszmotDesICMS))
		{
			astrRetorno[14] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDesonStr);
			astrRetorno[15] = MessageConcatenator.concat("ICMSmotDesICMS", D_CERQUILHA, pszmotDesICMS);
		} else {
			astrRetorno[14] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, "");
			astrRetorno[15] = MessageConcatenator.concat("ICMSmotDesICMS", D_CERQUILHA, "");
		}

		// parseInt throws NumberFormatException if the configured version is missing or not
		// numeric. Only versions 400 and up get the FCP slots 16 to 21.
		int iVersaoXML = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
		if (iVersaoXML >= 400)
		{
			String pszpFCP = Utils.procurarTagPersistencia("pszpFCP", astr_RegIcms);
			if (!fnTaVazio(pszpFCP))
			{
				// dpICMS is reused for the FCP rate. This is only safe because slot 6 was already
				// formatted above.
				dpICMS = Double.valueOf(pszpFCP);
				pszvFCP = Utils.arredondarTruncar(((dpICMS/100)*dValorSubTotal), 2, this.context);
				astrRetorno[16] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCP", D_CERQUILHA));
				astrRetorno[17] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCP", D_CERQUILHA));
				astrRetorno[18] = DecimalTagFormatter.format(pszvFCP, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCP", D_CERQUILHA));
			} else {
				astrRetorno[16] = MessageConcatenator.concat("ICMSvBCFCP", D_CERQUILHA, "");
				astrRetorno[17] = MessageConcatenator.concat("ICMSpFCP", D_CERQUILHA, "");
				astrRetorno[18] = MessageConcatenator.concat("ICMSvFCP", D_CERQUILHA, "");
			}

			String pszpFCPST = Utils.procurarTagPersistencia("pszpFCPST", astr_RegIcms);
			if (!fnTaVazio(pszpFCPST))
			{
				dpICMS = Double.valueOf(pszpFCPST);
				// The ST portion of FCP is net of the own FCP. For example, 2% on vBCST 140.00
				// gives 2.80, minus vFCP 2.00 leaves 0.80. vFCP is 0.00 when pszpFCP is empty, so
				// the full product is kept.
				pszvFCPST = Utils.arredondarTruncar(((dpICMS/100)*dvBCST) - pszvFCP, 2, this.context);
				astrRetorno[19] = DecimalTagFormatter.format(dvBCST, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCPST", D_CERQUILHA));
				astrRetorno[20] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCPST", D_CERQUILHA));
				astrRetorno[21] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCPST", D_CERQUILHA));
			} else {
				astrRetorno[19] = MessageConcatenator.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				astrRetorno[20] = MessageConcatenator.concat("ICMSpFCPST", D_CERQUILHA, "");
				astrRetorno[21] = MessageConcatenator.concat("ICMSvFCPST", D_CERQUILHA, "");
			}
		}

		return astrRetorno;
	}

	/**
	 * Builds the 22 ICMS90 tag strings. The own-ICMS and ST blocks are each optional and are
	 * driven by ModBC and ModBCST being present.
	 */
	private String[] fnTratarICMS90(String[] astr_RegIcms, String[] astr_RegSaidaItem)
	{

		String[] astrRetorno = new String[22];
		double dvICMS = 0.00;
		double dpICMS = 0.00;
		double dvBCST = 0.00;
		double dvICMSST = 0.00;
		double dpICMSST = 0.00;
		double pszvFCP = 0.00;
		double pszvFCPST = 0.00;

		double pszPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", astr_RegSaidaItem));
		double pszQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade",  astr_RegSaidaItem));
		double pszvOutr     = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr",  astr_RegSaidaItem));
		double pszvDesc  = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc",  astr_RegSaidaItem));

		double dValorSubTotal =  ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc);
		dValorSubTotal = Utils.arredondarTruncar(dValorSubTotal, 2, this.context);

		// a BC do ICMS ST parte do subtotal sem a redução da BC do ICMS
		dvBCST = dValorSubTotal;

		// Modalidade de determinação da BC do ICMS
		String pszModBC = Utils.procurarTagPersistencia("pszModBC", astr_RegIcms);
		if (!fnTaVazio(pszModBC))
		{
			// Percentual da redução de BC
			String pszpRedBC = Utils.procurarTagPersistencia("pszpRedBC", astr_RegIcms);
			if (!fnTaVazio(pszpRedBC))
			{
				dValorSubTotal = dValorSubTotal - (Double.valueOf(pszpRedBC)/100) * dValorSubTotal;
				dValorSubTotal = Utils.arredondarTruncar(dValorSubTotal, 2, this.context);
			}

			// Alíquota do imposto
			dpICMS = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", astr_RegIcms));

			astrRetorno[3] = CancelSatMessageBuilder.join(new StringBuilder("ICMSModBC"), D_CERQUILHA, pszModBC);
			astrRetorno[4] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", ConcatStringBuilder.concat("ICMSvBC", D_CERQUILHA));
			astrRetorno[5] = MessageConcatenator.concat("ICMSpRedBC", D_CERQUILHA, pszpRedBC);
			astrRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMS", D_CERQUILHA));

			dvICMS = (dpICMS/100) * dValorSubTotal;
			dvICMS = Utils.arredondarTruncar(dvICMS, 2, this.context);

			astrRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMS", D_CERQUILHA));

		} else {
			astrRetorno[3] = CancelSatMessageBuilder.join(new StringBuilder("ICMSModBC"), D_CERQUILHA, "");
			astrRetorno[4] = MessageConcatenator.concat("ICMSvBC", D_CERQUILHA, "");
			astrRetorno[5] = MessageConcatenator.concat("ICMSpRedBC", D_CERQUILHA, "");
			astrRetorno[6] = MessageConcatenator.concat("ICMSpICMS", D_CERQUILHA, "");
			astrRetorno[7] = MessageConcatenator.concat("ICMSvICMS", D_CERQUILHA, "");
			// Without ModBC the own-ICMS block is empty. Zeroing here makes the FCP base 0.00 and
			// keeps vICMS from reducing the ST value.
			dValorSubTotal = 0.00;
			dvICMS = 0.00;
		}

		{
			// Modalidade de determinação da BC do ICMS ST
			String pszModBCST = Utils.procurarTagPersistencia("pszModBCST", astr_RegIcms);
			if (!fnTaVazio(pszModBCST))
			{
				// Percentual da margem de valor adicionado do ICMS ST
				String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST", astr_RegIcms);
				// Percentual da redução de BC do ICMS ST
				String pszpRedBCST = Utils.procurarTagPersistencia("pszpRedBCST", astr_RegIcms);
				// MVA takes precedence. pRedBCST is only applied when pMVAST is empty, even though
				// both are echoed in the output.
				if (!fnTaVazio(pszpMVAST)){
					dvBCST = dvBCST + (Double.valueOf(pszpMVAST)/100) * dvBCST;
					dvBCST = Utils.arredondarTruncar(dvBCST, 2, this.context);
				} else {
					if (!fnTaVazio(pszpRedBCST))
					{
						dvBCST = dvBCST - (Double.valueOf(pszpRedBCST)/100) * dvBCST;
						dvBCST = Utils.arredondarTruncar(dvBCST, 2, this.context);
					}
				}
				// Alíquota do imposto do ICMS ST
				dpICMSST = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", astr_RegIcms));
				dvICMSST = (dpICMSST/100)* dvBCST;
				// Own ICMS is subtracted before rounding. It is 0.00 when ModBC was empty.
				dvICMSST = Utils.arredondarTruncar(dvICMSST - dvICMS, 2, this.context);

				astrRetorno[8] = CancelSatMessageBuilder.join(new StringBuilder("ICMSModBCST"), D_CERQUILHA, pszModBCST);
				astrRetorno[9] = MessageConcatenator.concat("ICMSpMVAST", D_CERQUILHA, pszpMVAST);
				astrRetorno[10] = MessageConcatenator.concat("ICMSpRedBCST", D_CERQUILHA, pszpRedBCST);
				astrRetorno[11] = DecimalTagFormatter.format(dvBCST, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCST", D_CERQUILHA));

				astrRetorno[12] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMSST", D_CERQUILHA));
				astrRetorno[13] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMSST", D_CERQUILHA));
			} else {
				astrRetorno[8] = CancelSatMessageBuilder.join(new StringBuilder("ICMSModBCST"), D_CERQUILHA, "");
				astrRetorno[9] = MessageConcatenator.concat("ICMSpMVAST", D_CERQUILHA, "");
				astrRetorno[10] = MessageConcatenator.concat("ICMSpRedBCST", D_CERQUILHA, "");
				astrRetorno[11] = MessageConcatenator.concat("ICMSvBCST", D_CERQUILHA, "");
				astrRetorno[12] = MessageConcatenator.concat("ICMSpICMSST", D_CERQUILHA, "");
				astrRetorno[13] = MessageConcatenator.concat("ICMSvICMSST", D_CERQUILHA, "");
				// Without ModBCST the FCP ST base below becomes 0.00.
				dvBCST = 0.00;
			}
		}

		astrRetorno[0] = astr_RegIcms[0];                                            // Tipo de Registro
		astrRetorno[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", astr_RegIcms);
		astrRetorno[2] = ConcatStringBuilder.concat("ICMSCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCST", astr_RegIcms)).toString();

		String pszvICMSDesonStr = Utils.procurarTagPersistencia("pszvICMSDeson", astr_RegIcms);
		String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", astr_RegIcms);
		if (!fnTaVazio(pszvICMSDesonStr) && !fnTaVazio(pszmotDesICMS))
		{
			astrRetorno[14] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDesonStr);
			astrRetorno[15] = MessageConcatenator.concat("ICMSmotDesICMS", D_CERQUILHA, pszmotDesICMS);
		} else {
			astrRetorno[14] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, "");
			astrRetorno[15] = MessageConcatenator.concat("ICMSmotDesICMS", D_CERQUILHA, "");
		}

		int iVersaoXML = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
		if (iVersaoXML >= 400)
		{
			String pszpFCP = Utils.procurarTagPersistencia("pszpFCP", astr_RegIcms);
			if (!fnTaVazio(pszpFCP))
			{
				dpICMS = Double.valueOf(pszpFCP);
				// The FCP base here is the subtotal after any pRedBC reduction, or 0.00 when ModBC
				// was empty.
				pszvFCP = Utils.arredondarTruncar(((dpICMS/100)*dValorSubTotal), 2, this.context);
				astrRetorno[16] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCP", D_CERQUILHA));
				astrRetorno[17] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCP", D_CERQUILHA));
				astrRetorno[18] = DecimalTagFormatter.format(pszvFCP, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCP", D_CERQUILHA));
			} else {
				astrRetorno[16] = MessageConcatenator.concat("ICMSvBCFCP", D_CERQUILHA, "");
				astrRetorno[17] = MessageConcatenator.concat("ICMSpFCP", D_CERQUILHA, "");
				astrRetorno[18] = MessageConcatenator.concat("ICMSvFCP", D_CERQUILHA, "");
			}
			String pszpFCPST = Utils.procurarTagPersistencia("pszpFCPST", astr_RegIcms);
			if (!fnTaVazio(pszpFCPST))
			{
				dpICMS = Double.valueOf(pszpFCPST);
				// Unlike ICMS70, vFCP is not deducted from the FCP ST value here.
				pszvFCPST = Utils.arredondarTruncar(((dpICMS/100)*dvBCST), 2, this.context);

				astrRetorno[19] = DecimalTagFormatter.format(dvBCST, this, "%.2f", ConcatStringBuilder.concat("ICMSvBCFCPST", D_CERQUILHA));
				astrRetorno[20] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpFCPST", D_CERQUILHA));
				astrRetorno[21] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", ConcatStringBuilder.concat("ICMSvFCPST", D_CERQUILHA));
			} else {
				astrRetorno[19] = MessageConcatenator.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				astrRetorno[20] = MessageConcatenator.concat("ICMSpFCPST", D_CERQUILHA, "");
				astrRetorno[21] = MessageConcatenator.concat("ICMSvFCPST", D_CERQUILHA, "");
			}
		}
		return astrRetorno;
	}

	// ------------------------------------------------------------------
	// Nome da Funcao: fnTratarICMSPart
	// Funcionalidade: Trata o Registro ICMS partilhado.
	// Parâmetros:
	// <astr_RegIcms>  - Registro a ser tratado
	// ------------------------------------------------------------------
	private String[] fnTratarICMSPart(String[] astr_RegIcms, String[] astr_RegSaidaItem)
	{

		// Sixteen fixed slots. There is no XML-version-dependent FCP block here.
		String[] astrRetorno = new String[16];
		double dvICMS = 0.00;
		double dvICMSST = 0.00;

		double pszPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", astr_RegSaidaItem));
		double pszQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade",  astr_RegSaidaItem));
		double pszvOutr     = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr",  astr_RegSaidaItem));
		double pszvDesc  = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc",  astr_RegSaidaItem));


		double dValorSubTotal =   ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc);
		dValorSubTotal = Utils.arredondarTruncar(dValorSubTotal, 2, this.context);

		double dpICMS = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", astr_RegIcms));
		double dpICMSST = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", astr_RegIcms));

		// The rate fraction is passed through arredondarTruncar before multiplying. A percentage
		// with more than two decimal digits in its fraction, such as 17.5 -> 0.175, is cut to two
		// decimals first.
		dvICMS = Utils.arredondarTruncar(dpICMS/100, 2, this.context) * dValorSubTotal;
		dvICMS = Utils.arredondarTruncar(dvICMS, 2, this.context);

		// Here ST is taken directly on the subtotal, with no MVA and no subtraction of vICMS,
		// unlike ICMS70 and ICMS90.
		dvICMSST = Utils.arredondarTruncar(dpICMSST/100, 2, this.context) * dValorSubTotal;
		dvICMSST = Utils.arredondarTruncar(dvICMSST, 2, this.context);

		astrRetorno[0] = astr_RegIcms[0];                                            // Tipo de Registro

		// tag ICMSorig
		astrRetorno[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", astr_RegIcms);

		astrRetorno[2] = ConcatStringBuilder.concat("ICMSCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCST", astr_RegIcms)).toString();
		astrRetorno[3] = ConcatStringBuilder.concat("ICMSModBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBC", astr_RegIcms)).toString();
		astrRetorno[4] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", ConcatStringBuilder.concat("ICMSvBC", D_CERQUILHA));
		astrRetorno[5] = ConcatStringBuilder.concat("ICMSpRedBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBC", astr_RegIcms)).toString();
		astrRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMS", D_CERQUILHA));
		astrRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMS", D_CERQUILHA));
		astrRetorno[8] = ConcatStringBuilder.concat("ICMSModBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBCST", astr_RegIcms)).toString();
		astrRetorno[9] = ConcatStringBuilder.concat("ICMSpMVAST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpMVAST", astr_RegIcms)).toString();
		astrRetorno[10] = ConcatStringBuilder.concat("ICMSpRedBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBCST", astr_RegIcms)).toString();

		// vBCST is echoed from the record as given, not computed, so it need not match the base
		// used for vICMSST.
		astrRetorno[11] = ConcatStringBuilder.concat("ICMSvBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszvBCST", astr_RegIcms)).toString();

		astrRetorno[12] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSpICMSST", D_CERQUILHA));
		astrRetorno[13] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", ConcatStringBuilder.concat("ICMSvICMSST", D_CERQUILHA));

		// Percentual de RedutorBC (redução da base de cálculo) ou MVA (margem de valor adicionado) - pBCOp
		astrRetorno[14] = ConcatStringBuilder.concat("ICMSpBCOp", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpBCOp", astr_RegIcms)).toString();
		astrRetorno[15] = ConcatStringBuilder.concat("ICMSUFST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszmotDesICMS", astr_RegIcms)).toString();

		return astrRetorno;
	}

	/**
	 * Builds the five SN101 tags. pCredSN is parsed and reformatted with two decimals, while
	 * vCredICMSSN is passed through as read.
	 */
	private String[] fnTratarICMSSN101(String[] astr_RegIcms, String[] astr_RegSaidaItem)
	{
		String[] astrRetorno = new String[5];
		// Throws if pszpCredSN is empty or not numeric.
		double pszpCredSN = Double.valueOf(Utils.procurarTagPersistencia("pszpCredSN", astr_RegIcms));

		astrRetorno[0] = astr_RegIcms[0];                                            // Tipo de Registro
		// tag ICMSorig
		astrRetorno[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", astr_RegIcms);

		astrRetorno[2] = ConcatStringBuilder.concat("ICMSCSOSN", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCSOSN", astr_RegIcms)).toString();
		astrRetorno[3] = DecimalTagFormatter.format(pszpCredSN, this, "%.2f", ConcatStringBuilder.concat("ICMSpCredSN", D_CERQUILHA));

		// Valor do crédito do ICMS do Simples Nacional
		astrRetorno[4] = ConcatStringBuilder.concat("ICMSvCredICMSSN", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszvCredICMSSN", astr_RegIcms)).toString();

		return astrRetorno;
	}
}
