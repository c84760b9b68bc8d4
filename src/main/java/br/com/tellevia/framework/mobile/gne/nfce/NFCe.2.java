package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.CancelSatMessageBuilder;
import br.com.tellevia.framework.mobile.MessageConcatenator;
import br.com.tellevia.framework.mobile.gne.ConcatStringBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	private Context context;

	/**
	 * Builds the five COFINS tags for a rate-per-quantity item. Each entry is a tag name and its
	 * value joined by D_CERQUILHA, and slot 0 repeats the first persisted entry.
	 */
	private String[] fnTratarCOFINSQtde(String[] vetorTagPersist, String[] vetorTagProduto) {

		String[] vetorRetorno = new String[5];
		String pszAliqProduto = procurarTagPersistencia("pszvAliqProd", vetorTagPersist);
		String pszQuantidade  = procurarTagPersistencia("pszQuantidade", vetorTagProduto);
		// Double.valueOf throws NumberFormatException on an empty or non-numeric rate or quantity,
		// and NullPointerException on null.
		double dAliqProduto   = Double.valueOf(pszAliqProduto);
		double dQuantidade    = Double.valueOf(pszQuantidade);
		// COFINS is quantity times rate: 3 units at 0.5000 give 1.50.
		double dCOFINS        = Utils.arredondarTruncar(dQuantidade * dAliqProduto, 2, context);

		vetorRetorno[0] = vetorTagPersist[0];
		vetorRetorno[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST"      , vetorTagPersist);
		vetorRetorno[2] = MessageConcatenator.concat("COFINSqBCProd"  , D_CERQUILHA, pszQuantidade);
		vetorRetorno[3] = MessageConcatenator.concat("COFINSvAliqProd", D_CERQUILHA, pszAliqProduto);
		vetorRetorno[4] = DecimalTagFormatter.format(dCOFINS, this, "%.2f", ConcatStringBuilder.tagBuilder("COFINSvCOFINS", D_CERQUILHA));

		return vetorRetorno;
	}

	/**
	 * Builds six COFINS-ST tags. A non-empty pszpCOFINS selects the percentage-of-base form.
	 * Otherwise the rate-per-quantity form is used. The fields of the form not in use are sent
	 * empty, so every slot keeps a fixed position.
	 */
	private String[] fnTratarCOFINSST(String [] vetorTagPersist, String[] vetorTagProduto) {

		String [] vetorRetorno = new String[6];

		double    dQuantidade     = 0;
		double    dPrecoUnitario  = 0;
		double    dValorDesconto  = 0;
		double    dOutrasDespesas = 0;
		double    dpCOFINS        = 0;
		double    dvBCProd        = 0;
		double    dCOFINSTotal    = 0;
		double    dvAliqProd		  = 0;

		// The quantity is read in both branches, so it must always parse.
		dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vetorTagProduto));

		vetorRetorno[0] = vetorTagPersist[0];

		if (!fnTaVazio(procurarTagPersistencia("pszpCOFINS", vetorTagPersist))) {

			dPrecoUnitario  = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vetorTagProduto));
			dValorDesconto  = Double.valueOf(procurarTagPersistencia("pszvDesc"        , vetorTagProduto));
			dOutrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr"        , vetorTagProduto));
			dpCOFINS        = Double.valueOf(procurarTagPersistencia("pszpCOFINS"      , vetorTagPersist));

			dvBCProd     = Utils.arredondarTruncar(ItemTotalCalculator.total(dPrecoUnitario, dQuantidade, dOutrasDespesas, dValorDesconto), 2, context);
			// A rate of 1 or more is read as a percentage and a rate below 1 as a fraction, so 7.6
			// and 0.076 both give 7.60 on a vBC of 100.00. The output tag still prints dpCOFINS as
			// it was given.
			dCOFINSTotal = Utils.arredondarTruncar((dpCOFINS >= 1)? ((dpCOFINS / 100)*dvBCProd) : (dvBCProd*dpCOFINS), 2, context);

			vetorRetorno[1] = DecimalTagFormatter.format(dvBCProd, this, "%.2f", new StringBuilder("COFINSSTvBC").append(D_CERQUILHA));
			vetorRetorno[2] = DecimalTagFormatter.format(dpCOFINS, this, "%.2f", ConcatStringBuilder.tagBuilder("COFINSSTpCOFINS", D_CERQUILHA));
			vetorRetorno[3] = MessageConcatenator.concat("COFINSSTqBCProd"  , D_CERQUILHA, "");
			vetorRetorno[4] = MessageConcatenator.concat("COFINSSTvAliqProd", D_CERQUILHA, "");

		}
		else {

			dvAliqProd   = Double.valueOf(procurarTagPersistencia("pszvAliqProd", vetorTagPersist));
			dCOFINSTotal = Utils.arredondarTruncar(dQuantidade*dvAliqProd, 2, context);

			vetorRetorno[1] = CancelSatMessageBuilder.appendTag(new StringBuilder("COFINSSTvBC"), D_CERQUILHA, "");
			vetorRetorno[2] = MessageConcatenator.concat("COFINSSTpCOFINS", D_CERQUILHA, "");
			// Quantity and rate per unit use 4 decimals. Only monetary values use 2.
			vetorRetorno[3] = DecimalTagFormatter.format(dQuantidade, this, "%.4f", ConcatStringBuilder.tagBuilder("COFINSSTqBCProd", D_CERQUILHA));
			vetorRetorno[4] = DecimalTagFormatter.format(dvAliqProd, this, "%.4f", ConcatStringBuilder.tagBuilder("COFINSSTvAliqProd", D_CERQUILHA));

		}

		vetorRetorno[5] = DecimalTagFormatter.format(dCOFINSTotal, this, "%.2f", new StringBuilder("COFINSSTvCOFINS").append(D_CERQUILHA));

		return vetorRetorno;
	}

	/**
	 * Builds nine ICMS 00 tags in a fixed order. The price, quantity, discount and other-expense
	 * fields must all parse as numbers, even when zero.
	 */
	private String[] fnTratarICMS00(String[] vetorTagPersist, String[] vetorTagProduto) {

		String[] vetorRetorno = new String[9];
		double dPrecoUnitario  = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vetorTagProduto));
		double dQuantidade     = Double.valueOf(procurarTagPersistencia("pszQuantidade"   , vetorTagProduto));
		double dValorDesconto  = Double.valueOf(procurarTagPersistencia("pszvDesc"        , vetorTagProduto));
		double dOutrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr"        , vetorTagProduto));
		double ditensTotal     = ItemTotalCalculator.total(dPrecoUnitario, dQuantidade, dOutrasDespesas, dValorDesconto);

		double dvBC       = Utils.arredondarTruncar(ditensTotal, 2, context);
		double dpICMS     = Double.valueOf(procurarTagPersistencia("pszpICMS", vetorTagPersist));
		// The rate is cut to 4 decimals before multiplying, unlike the other ICMS groups. For
		// example, 18% becomes 0.1800, and 0.1800 × 55.55 = 9.999 is then taken to 2 places.
		double dvICMS     = Utils.arredondarTruncar(Utils.arredondarTruncar((dpICMS/100d), 4, context) * dvBC, 2, context);		
		String pszFCP     = "";
		double dpICMSFCP  = 0;
		double dvICMSFCP  = 0;

		vetorRetorno[0] = vetorTagPersist[0];
		vetorRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", vetorTagPersist);
		vetorRetorno[2] = ConcatStringBuilder.tagBuilder("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", vetorTagPersist)).toString();
		vetorRetorno[3] = ConcatStringBuilder.tagBuilder("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", vetorTagPersist)).toString();
		vetorRetorno[4] = DecimalTagFormatter.format(dvBC, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvBC", D_CERQUILHA));
		vetorRetorno[5] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpICMS", D_CERQUILHA));
		vetorRetorno[6] = DecimalTagFormatter.format(dvICMS, this, "%.2f",ConcatStringBuilder.tagBuilder("ICMSvICMS", D_CERQUILHA));

		// Slots 7 and 8 are filled only when VersaoNT is 400 or more. Below that they stay null,
		// and callers must allow for it.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

			pszFCP = procurarTagPersistencia("pszpFCP", vetorTagPersist);			

			// An empty FCP rate still emits both tags, with empty values.
			if (!fnTaVazio(pszFCP)) {

				dpICMSFCP = Double.valueOf(pszFCP);
				dvICMSFCP = Utils.arredondarTruncar((dpICMSFCP / 100) * dvBC, 2, context);

				vetorRetorno[7] = DecimalTagFormatter.format(dpICMSFCP, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpFCP"  , D_CERQUILHA));
				vetorRetorno[8] = DecimalTagFormatter.format(dvICMSFCP, this, "%.2f"	  , ConcatStringBuilder.tagBuilder("ICMSvFCP" , D_CERQUILHA));
			}
			else {

				vetorRetorno[7] = MessageConcatenator.concat("ICMSpFCP", D_CERQUILHA, "");
				vetorRetorno[8] = MessageConcatenator.concat("ICMSvFCP"		,D_CERQUILHA, "");
			}

		}

		return vetorRetorno;
	}

	/**
	 * Builds nineteen ICMS 10 tags: the own ICMS first, then ST, then FCP and FCP-ST. Slot
	 * positions are fixed, and pszpICMSST must parse.
	 */
	private String[] fnTratarICMS10(String[] vetorTagPersist, String[] vetorTagProduto) {

		double dispesasAcessorias  = 0;
		double dValorDesconto 	   = 0;

		String [] vetorRetorno = new String[19];

		double dPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vetorTagProduto));
		double dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vetorTagProduto));
		dValorDesconto = Double.valueOf(procurarTagPersistencia("pszvDesc", vetorTagProduto));
		dispesasAcessorias = Double.valueOf(procurarTagPersistencia("pszvOutr", vetorTagProduto));
		double dTotalItens = ItemTotalCalculator.total(dPrecoUnitario, dQuantidade, dispesasAcessorias, dValorDesconto);

		double dvBC = Utils.arredondarTruncar(dTotalItens, 2, context);
		double dpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", vetorTagPersist));
		double dvICMS = Utils.arredondarTruncar((dpICMS/100) * dvBC, 2, context);
		String pszpMVAST = procurarTagPersistencia("pszpMVAST", vetorTagPersist);
		// An empty MVA counts as 0 in the calculation, while slot 8 still carries the raw,
		// possibly empty, string.
		double dpMVAST = (!fnTaVazio(pszpMVAST) ? Double.valueOf(pszpMVAST) : 0) ;
		// vBCST is the base raised by the MVA: vBC 100.00 with MVA 40 gives 140.00. An empty MVA
		// leaves vBCST equal to vBC.
		double dvBCST = Utils.arredondarTruncar((dpMVAST/100) * dvBC + dvBC, 2, context);
		double dpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", vetorTagPersist));
		double dvICMSST = Utils.arredondarTruncar((dpICMSST/100) * dvBCST - dvBC, 2, context);
		String pszFCP = "";
		String pszFCPST = "";
		double dpICMSFCP = 0;
		double dvICMSFCP = 0;
		double dpICMSFCPST = 0;
		double dvICMSFCPST = 0;

		vetorRetorno[0] = vetorTagPersist[0];
		vetorRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", vetorTagPersist);
		vetorRetorno[2] = ConcatStringBuilder.tagBuilder("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", vetorTagPersist)).toString();
		vetorRetorno[3] = ConcatStringBuilder.tagBuilder("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", vetorTagPersist)).toString();
		vetorRetorno[4] = DecimalTagFormatter.format(dvBC, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvBC", D_CERQUILHA));
		vetorRetorno[5] = DecimalTagFormatter.format(dpICMS, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpICMS", D_CERQUILHA));
		vetorRetorno[6] = DecimalTagFormatter.format(dvICMS, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvICMS", D_CERQUILHA));
		vetorRetorno[7] = ConcatStringBuilder.tagBuilder("ICMSModBCST", D_CERQUILHA).append(procurarTagPersistencia("pszModBCST", vetorTagPersist)).toString();
		vetorRetorno[8] = ConcatStringBuilder.tagBuilder("ICMSpMVAST", D_CERQUILHA).append(procurarTagPersistencia("pszpMVAST", vetorTagPersist)).toString();
		vetorRetorno[9] = ConcatStringBuilder.tagBuilder("ICMSpRedBCST", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBCST", vetorTagPersist)).toString();
		vetorRetorno[10] = DecimalTagFormatter.format(dvBCST, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvBCST", D_CERQUILHA));
		vetorRetorno[11] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpICMSST", D_CERQUILHA));
		vetorRetorno[12] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvICMSST", D_CERQUILHA));

		// Slots 13 to 18 are filled only when VersaoNT is 400 or more, and stay null otherwise.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

			pszFCP = procurarTagPersistencia("pszpFCP", vetorTagPersist);			

			if (!fnTaVazio(pszFCP)) {

				dpICMSFCP = Double.valueOf(pszFCP);
				dvICMSFCP = Utils.arredondarTruncar((dpICMSFCP / 100) * dvBC, 2, context);

				// The FCP base is the plain ICMS base.
				vetorRetorno[13] = DecimalTagFormatter.format(dvBC, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvBCFCP", D_CERQUILHA));
				vetorRetorno[14] = DecimalTagFormatter.format(dpICMSFCP, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpFCP"  , D_CERQUILHA));
				vetorRetorno[15] = DecimalTagFormatter.format(dvICMSFCP, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvFCP" , D_CERQUILHA));
			}
			else {

				vetorRetorno[13] = MessageConcatenator.concat("ICMSvBCFCP", D_CERQUILHA, "");
				vetorRetorno[14] = MessageConcatenator.concat("ICMSpFCP"   ,D_CERQUILHA, "");
				vetorRetorno[15] = MessageConcatenator.concat("ICMSvFCP"	,D_CERQUILHA, "");
			}

			pszFCPST = procurarTagPersistencia("pszpFCPST", vetorTagPersist);				

			if (!fnTaVazio(pszFCPST)) {

				dpICMSFCPST = Double.valueOf(pszFCPST);
				dvICMSFCPST = Utils.arredondarTruncar((dpICMSFCPST / 100) * dvBCST, 2, context);

				// FCP-ST is charged on the ST base, not on vBC.
				vetorRetorno[16] = DecimalTagFormatter.format(dvBCST, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvBCFCPST", D_CERQUILHA));
				vetorRetorno[17] = DecimalTagFormatter.format(dpICMSFCPST, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpFCPST"  , D_CERQUILHA));
				vetorRetorno[18] = DecimalTagFormatter.format(dvICMSFCPST, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvFCPST" , D_CERQUILHA));
			}
			else {

				vetorRetorno[16] = MessageConcatenator.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				vetorRetorno[17] = MessageConcatenator.concat("ICMSpFCPST"   ,D_CERQUILHA, "");
				vetorRetorno[18] = MessageConcatenator.concat("ICMSvFCPST"	,D_CERQUILHA, "");
			}

		}
		return vetorRetorno;
	}

	/**
	 * Builds thirteen ICMS 20 tags, where the base is reduced by pRedBC. pszpRedBC and pszpICMS
	 * must parse as numbers.
	 */
	private String[] fnTratarICMS20(String[] vetorTagPersist, String[] vetorTagProduto) {

		String [] vetorRetorno = new String[13];
		double dPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vetorTagProduto));
		double dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vetorTagProduto));
		double dValorDesconto = Double.valueOf(procurarTagPersistencia("pszvDesc", vetorTagProduto));
		double dispesasAcessorias = Double.valueOf(procurarTagPersistencia("pszvOutr", vetorTagProduto));
		double dTotalItens = ItemTotalCalculator.total(dPrecoUnitario, dQuantidade, dispesasAcessorias, dValorDesconto);
		double dvBC = Utils.arredondarTruncar(dTotalItens, 2, context);

		double pRedBC = Double.valueOf(procurarTagPersistencia("pszpRedBC", vetorTagPersist));

		// Reduced base: vBC 200.00 with pRedBC 20 gives 200.00 - 40.00 = 160.00. This reduced
		// value, not dvBC, is written as ICMSvBC and used as the FCP base.
		double valorPFCP = dvBC - Utils.arredondarTruncar(dvBC * (pRedBC / 100), 2, context);

		double dpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", vetorTagPersist));

		// When HabilitarSAT is anything but 1, the rate is grossed up by the reduction. For
		// example, pICMS 12 with pRedBC 20 gives 12 / 0.8 = 15.00. A pRedBC of 100 divides by zero
		// here. A non-numeric setting makes parseInt throw NumberFormatException.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context)) != 1)
			dpICMS = Utils.arredondarTruncar((dpICMS / (1 - (pRedBC / 100))), 2, context);

		double dvICMS = Utils.arredondarTruncar((dpICMS / 100) * valorPFCP, 2, context);

		vetorRetorno[0] = vetorTagPersist[0];
		vetorRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", vetorTagPersist);
		vetorRetorno[2] = ConcatStringBuilder.tagBuilder("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", vetorTagPersist)).toString();
		vetorRetorno[3] = ConcatStringBuilder.tagBuilder("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", vetorTagPersist)).toString();
		vetorRetorno[4] = ConcatStringBuilder.tagBuilder("ICMSpRedBC", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBC", vetorTagPersist)).toString();
		vetorRetorno[5] = DecimalTagFormatter.format(valorPFCP, this, "%.2f",ConcatStringBuilder.tagBuilder("ICMSvBC", D_CERQUILHA));
		vetorRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f",	ConcatStringBuilder.tagBuilder("ICMSpICMS", D_CERQUILHA));
		vetorRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvICMS", D_CERQUILHA));

		String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", vetorTagPersist);
		String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS", vetorTagPersist);

		// The deson value and its reason are written only as a pair. If either one is empty, both
		// tags go out empty.
		if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
			vetorRetorno[8] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDeson);
			vetorRetorno[9] = ConcatStringBuilder.tagBuilder("ICMSmotDesICMS", D_CERQUILHA).append(procurarTagPersistencia("pszmotDesICMS", vetorTagPersist)).toString();
		} else {
			vetorRetorno[8] = MessageConcatenator.concat("ICMSvICMSDeson", D_CERQUILHA, "");
			vetorRetorno[9] = MessageConcatenator.concat("ICMSmotDesICMS", D_CERQUILHA, "");
		}

		// Slots 10 to 12 are filled only when VersaoNT is 400 or more, and stay null otherwise.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

			String pszFCP = procurarTagPersistencia("pszpFCP", vetorTagPersist);			

			if (!fnTaVazio(pszFCP)) {

				double dpICMSFCP = Double.valueOf(pszFCP);
				double dvICMSFCP = Utils.arredondarTruncar((dpICMSFCP / 100) * valorPFCP, 2, context);

				vetorRetorno[10] = DecimalTagFormatter.format(valorPFCP, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvBCFCP", D_CERQUILHA));
				vetorRetorno[11] = DecimalTagFormatter.format(dpICMSFCP, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSpFCP", D_CERQUILHA));
				vetorRetorno[12] = DecimalTagFormatter.format(dvICMSFCP, this, "%.2f", ConcatStringBuilder.tagBuilder("ICMSvFCP", D_CERQUILHA));

			} else {
				vetorRetorno[10] = MessageConcatenator.concat("ICMSvBCFCP", D_CERQUILHA, "");
				vetorRetorno[11] = MessageConcatenator.concat("ICMSpFCP",	D_CERQUILHA, "");
				vetorRetorno[12] = MessageConcatenator.concat("ICMSvFCP", D_CERQUILHA, "");
			}

		}

		return vetorRetorno;
	}

}
