package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.Arrays;

/// <summary>
/// Classe estrutura, especifica da NFC-e
/// </summary>
public class NFCe extends Utils{
	private Context context;
		
	/**
	 * Copies the ICMS-ST values as stored, without numeric formatting. All seven slots are always
	 * filled, with vtNfce[0] first.
	 */
	private String[] fnTratarICMSST( String[] vtNfce, String[] vtProd ){
		String vt[] = new String[ 7 ];
		
		int i = 0;
		
		vt[i++] = vtNfce[0];
		vt[i++] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",     vtNfce);
		vt[i++] = "ICMSCST"  + D_CERQUILHA + procurarTagPersistencia("pszCST",      vtNfce);
		vt[i++] = "ICMSvBCSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvBCSTRet", vtNfce);
		vt[i++] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet",   vtNfce);
		vt[i++] = "ICMSvBCSTDest" + D_CERQUILHA + procurarTagPersistencia("pszvBCSTDest",   vtNfce);
		vt[i++] = "ICMSvICMSSTDest" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTDest",   vtNfce);
			
		return vt;
	}
	
	/**
	 * Builds the ISSQN entries for one item, with vtNfce[0] first and then name/value pairs joined
	 * by D_CERQUILHA.
	 */
	private String[] fnTratarISSQN( String[] vtNfce, String[] vtProd ){
		// All seventeen entries are always written. Optional amounts left empty still emit their
		// tag, so positions stay fixed.
		String vt[] = new String[ 17 ];
		double dTotalProduto = 0;
		double dvAliq = 0;
		double dvISSQN = 0;
		double dBC  = 0;
		
		int i = 0;
		
		// All four product values must be numeric, since Double.valueOf throws on an empty or
		// non-numeric tag.
		double dPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vtProd));
		double dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vtProd));
		double dvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", vtProd));
		double dvOutr= Double.valueOf(procurarTagPersistencia("pszvOutr", vtProd));
		

		dTotalProduto = ItemTotalCalculator.calcular(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
		
		// The ISSQN base is the item total brought to two decimals by arredondarTruncar.
		dTotalProduto = arredondarTruncar(dTotalProduto, 2, context);
		
		dBC = dTotalProduto;
		dvAliq = Double.valueOf(procurarTagPersistencia("pszvAliq", vtNfce));
		
		// The fraction is cut to two decimals before multiplying. For example, a rate of 5 gives
		// 0.05, and on a 200.00 base that is 10.00.
		double pAliq = arredondarTruncar(dvAliq/100, 2, context);
		dvISSQN = pAliq * dBC;
		dvISSQN = Utils.arredondarTruncar(dvISSQN,2,context);

		vt[i++] = vtNfce[0];
		vt[i++] = "ISSQNvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dBC);
		// The rate is formatted here before dvAliq is reused below as scratch for the optional
		// amounts. Moving this line after them would print the last optional amount as the rate.
		vt[i++] = "ISSQNvAliq" + D_CERQUILHA + fnFormatarValor("%.4f", dvAliq);
		vt[i++] = "ISSQNvISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", dvISSQN);
		vt[i++] = "ISSQNcMunFG" + D_CERQUILHA + procurarTagPersistencia("pszcMunFG", vtNfce);
		vt[i++] = "ISSQNcListServ" + D_CERQUILHA + procurarTagPersistencia("pszcListServ", vtNfce);
		if ( !fnTaVazio( procurarTagPersistencia("pszvDeducao", vtNfce) ) ){			
			dvAliq = Double.valueOf(procurarTagPersistencia("pszvDeducao", vtNfce));			
			vt[i++] = "ISSQNvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", dvAliq);			
		} else{			
			vt[i++] = "ISSQNvDeducao" + D_CERQUILHA + ""; 
		}			
		if ( !fnTaVazio( procurarTagPersistencia("pszvOutro", vtNfce) ) ){
			dvAliq = Double.valueOf(procurarTagPersistencia("pszvOutro", vtNfce));			
			vt[i++] = "ISSQNvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dvAliq);		
		} else{
			vt[i++] = "ISSQNvOutro" + D_CERQUILHA + ""; 
		}			
		if ( !fnTaVazio( procurarTagPersistencia("pszvDescIncond", vtNfce) ) ){
			dvAliq = Double.valueOf(procurarTagPersistencia("pszvDescIncond", vtNfce));			
			vt[i++] = "ISSQNvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", dvAliq);		
		} else{
			vt[i++] = "ISSQNvDescIncond" + D_CERQUILHA + ""; 
		}
		if ( !fnTaVazio( procurarTagPersistencia("pszvDescCond", vtNfce) ) ){		
			dvAliq = Double.valueOf(procurarTagPersistencia("pszvDescCond", vtNfce));			
			vt[i++] = "ISSQNvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", dvAliq);		
		} else{
			vt[i++] = "ISSQNvDescCond" + D_CERQUILHA + ""; 
		}
		if ( !fnTaVazio( procurarTagPersistencia("pszvISSRet", vtNfce) ) ){		
			dvAliq = Double.valueOf(procurarTagPersistencia("pszvISSRet", vtNfce));			
			vt[i++] = "ISSQNvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", dvAliq);		
		} else{
			vt[i++] = "ISSQNvISSRet" + D_CERQUILHA + ""; 
		}
		vt[i++] = "ISSQNindISS" + D_CERQUILHA + procurarTagPersistencia("pszindISS", vtNfce);
		vt[i++] = "ISSQNcServico" + D_CERQUILHA + procurarTagPersistencia("pszcServico", vtNfce);
		vt[i++] = "ISSQNcMun" + D_CERQUILHA + procurarTagPersistencia("pszcMun", vtNfce);
		vt[i++] = "ISSQNcPais" + D_CERQUILHA + procurarTagPersistencia("pszcPais", vtNfce);
		vt[i++] = "ISSQNnProcesso" + D_CERQUILHA + procurarTagPersistencia("psznProcesso", vtNfce);
		vt[i++] = "ISSQNindIncentivo" + D_CERQUILHA + procurarTagPersistencia("pszindIncentivo", vtNfce);
			
		return vt;
	}
	
	private String[] fnTratarImpostoCombustivel( String[] vtNfce, String[] vtProd ){
		// Fourteen fixed entries plus five version-dependent ones fill the 19 slots exactly.
		String vt[] = new String[ 19 ];
		
		double dQuantidade = 0;
		
		dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vtProd));
		
		int i = 0;
		vt[i++] = vtNfce[0];
		vt[i++] = "COMBcProdANP" + D_CERQUILHA + procurarTagPersistencia("pszcProdANP", vtNfce);
		if( !fnTaVazio( procurarTagPersistencia("pszpMixGN", vtNfce) ) ){
			vt[i++] = "COMBpMixGN" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(procurarTagPersistencia("pszpMixGN", vtNfce)));
		}else{
			vt[i++] = "COMBpMixGN" + D_CERQUILHA + ""; 
		}
		
		vt[i++] = "COMBCODIF" + D_CERQUILHA + procurarTagPersistencia("pszCODIF", vtNfce);
		
		if( !fnTaVazio( procurarTagPersistencia("pszqTemp", vtNfce) ) ){			
			vt[i++] = "COMBqTemp" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(procurarTagPersistencia("pszqTemp", vtNfce)));
		} else{
			vt[i++] = "COMBqTemp" + D_CERQUILHA + "";
		}
		
		vt[i++] = "COMBUFCons" + D_CERQUILHA + procurarTagPersistencia("pszUFCons", vtNfce);
		
		// The taxable quantity is the product quantity, not a value from vtNfce.
		vt[i++] = "COMBqBCProd" + D_CERQUILHA + fnFormatarValor("%.2f", dQuantidade);
		if( !fnTaVazio( procurarTagPersistencia("pszvAliqProd", vtNfce) ) ){			
			vt[i++] = "COMBvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(procurarTagPersistencia("pszvAliqProd", vtNfce)));
		} else{
			vt[i++] = "COMBvAliqProd" + D_CERQUILHA + "";
		}
		if( !fnTaVazio( procurarTagPersistencia("pszvCIDE", vtNfce) ) ){			
			vt[i++] = "COMBvCIDE" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(procurarTagPersistencia("pszvCIDE", vtNfce)));
		} else{
			vt[i++] = "COMBvCIDE" + D_CERQUILHA + "";
		} 
		vt[i++] = "COMBnBico" + D_CERQUILHA + procurarTagPersistencia("psznBico", vtNfce);
		vt[i++] = "COMBnBomba" + D_CERQUILHA + procurarTagPersistencia("psznBomba", vtNfce);
		vt[i++] = "COMBnTanque" + D_CERQUILHA + procurarTagPersistencia("psznTanque", vtNfce);
		vt[i++] = "COMBvEncInicial" + D_CERQUILHA + procurarTagPersistencia("pszvEncInicial", vtNfce);
		vt[i++] = "COMBvEncFinal" + D_CERQUILHA + procurarTagPersistencia("pszvEncFinal", vtNfce);
		
		String pszUsoFuturo = "";
		
		// VersaoNT must be an integer string, otherwise parseInt throws. From 400 on, the five
		// fuel tags come from the metaparameters or, lacking them, from the PROD\COMB settings.
		// Below 400 they are kept with empty values.
		if( Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400 ){
			pszUsoFuturo = procurarTagPersistencia("pszUsoFuturo", vtNfce);
			if( !fnTaVazio( pszUsoFuturo)  ){
				// metaparameters fill nine tags, four more than the default size holds
				vt = Arrays.copyOf(vt, 23);
				vt[i++] = "COMBdescANP" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "descANP");
				vt[i++] = "COMBpGLP" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "pGLP");
				vt[i++] = "COMBpGNn" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "pGNn");
				vt[i++] = "COMBpGNi" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "pGNi");
				vt[i++] = "COMBvPart" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "vPart");
				
				vt[i++] = "COMBpBio" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "pBio");
				vt[i++] = "COMBindImport" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "indImport");
				vt[i++] = "COMBcUFOrig" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "cUFOrig");
				vt[i++] = "COMBpOrig" + D_CERQUILHA + fnRetornarMetaparametro(pszUsoFuturo, "pOrig");
			} else{
				vt[i++] = "COMBdescANP" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\descANP", 1, context);
				vt[i++] = "COMBpGLP" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGLP", 1, context);
				vt[i++] = "COMBpGNn" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGNn", 1, context);
				vt[i++] = "COMBpGNi" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGNi", 1, context);
				vt[i++] = "COMBvPart" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\vPart", 1, context);
			}
		} else{
			vt[i++] = "COMBdescANP" + D_CERQUILHA + "";
			vt[i++] = "COMBpGLP" + D_CERQUILHA + "";
			vt[i++] = "COMBpGNn" + D_CERQUILHA + "";
			vt[i++] = "COMBpGNi" + D_CERQUILHA + "";
			vt[i++] = "COMBvPart" + D_CERQUILHA + "";
		}

			
		return vt;
	}
	
	/**
	 * Builds the approximate tax entries for one item from the stored federal, state and municipal
	 * rates.
	 */
	private String[] fnTratarImpostoLei( String[] vtNfce, String[] vtProd ) {
		double dTotalProduto = 0.0;
		String aux = "";
		// There are six slots. The first four are filled once past the early returns, while the
		// state and municipal rates are added only when present, so trailing slots may stay null.
		// Both early returns give an all-null array.
		String vetor[] = new String[ 6 ];
		if(getImpostoICMS() == null){
			return vetor;
		}
		
		String Orig = procurarTagPersistencia("pszOrig", getImpostoICMS());
		double dpTOTFed = 0, dpTOTEst = 0, dpTOTMun = 0;
		double dTOTFed = 0, dTOTEst = 0, dTOTMun = 0;
		double dTOTTrib = 0;
		
		String pszNacionalFed = procurarTagPersistencia("pszNacionalFed", vtNfce);
		String pszImportadoFed = procurarTagPersistencia("pszImportadoFed", vtNfce);
		String pszEstadual = procurarTagPersistencia("pszEstadual", vtNfce);
		String pszMun = procurarTagPersistencia("pszMun", vtNfce);
		if( fnTaVazio(pszNacionalFed) && fnTaVazio(pszImportadoFed)){
			return vetor;
		}
			
		double dPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vtProd));
		double dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vtProd));
		double dvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", vtProd));
		double dvOutr= Double.valueOf(procurarTagPersistencia("pszvOutr", vtProd));

		dTotalProduto = ItemTotalCalculator.calcular(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
		
		dTotalProduto = arredondarTruncar(dTotalProduto, 2, context);
		
		// Origins 0, 3, 4 and 5 take the national federal rate. Every other value, including 6 to
		// 8, takes the imported one, and only the rate picked here is parsed.
		if( Orig.trim().equals("0") || Orig.trim().equals("3") || Orig.trim().equals("4") || Orig.trim().equals("5") ){			
			dpTOTFed = Double.valueOf(pszNacionalFed);
		}else{
			dpTOTFed = Double.valueOf(pszImportadoFed);
		}
		
		// pszEstadual is parsed without an emptiness check, so it must hold a number once either
		// federal rate is present. An empty value throws NumberFormatException.
		dpTOTEst = Double.valueOf(pszEstadual);		
		
		// Worked example: a 100.00 item at 13.45 federal and 18 state gives 13.45 and 18.00, so
		// vTotTrib is 31.45 before any municipal share.
		dTOTFed = arredondarTruncar((dpTOTFed/100)*dTotalProduto, 2, context);
		dTOTEst = arredondarTruncar((dpTOTEst/100)*dTotalProduto, 2, context);
		dTOTMun = 0;
		
		dTOTTrib = dTOTFed + dTOTEst;
		
		// The municipal share is counted and printed only when EMIT\IM is set, and pszMun must
		// then be numeric.
		String pszCNPJ = pesquisarValor("EMIT\\IM", 1, context);
		
		if( !fnTaVazio(pszCNPJ) ){
			dpTOTMun = Double.valueOf(pszMun);
			dTOTMun = arredondarTruncar(dTotalProduto*(dpTOTMun/100), 2, context);
			dTOTTrib = dTOTTrib + dTOTMun; 
		}
		
		String pszFonte = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
		
		aux = "";
		aux += "Trib aprox R$: ";
		aux += fnFormatarValor("%.2f", dTOTFed);
		aux += " Federal, ";			
		aux += fnFormatarValor("%.2f", dTOTEst);
		aux += " Estadual";
		if( !fnTaVazio(pszCNPJ) ){
			aux += " e ";				
			aux += fnFormatarValor("%.2f", dTOTMun);
			aux += " Municipal ";			
			aux += "Fonte: IBPT/"+pszFonte;
		} else{
			aux += " Fonte: IBPT/"+pszFonte;
		}
		
		int i = 0;
		
		vetor[i++] = vtNfce[0];
		vetor[i++] = "LeiImpostovTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dTOTTrib);

		String retorno = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
		// Only modes 2, 3 and 4 put the summary text in infAdProd. vTotTrib is emitted whatever
		// the mode.
		if( retorno.equals("2") || retorno.equals("3") || retorno.equals("4") ){
			vetor[i++] = "LeiImpostoinfAdProd" + D_CERQUILHA + aux;	
		} else{
			vetor[i++] = "LeiImpostoinfAdProd" + D_CERQUILHA + "";
		}
		
		if( Orig.equals("1") || Orig.equals("2") ){
			vetor[i++] = "LeiImpostoFederal" + D_CERQUILHA + pszImportadoFed;
		} else{
			vetor[i++] = "LeiImpostoFederal" + D_CERQUILHA + pszNacionalFed;
		}
	
		if( !fnTaVazio(pszEstadual) ){
			vetor[i++] = "LeiImpostoEstadual" + D_CERQUILHA + pszEstadual;		
		}
		
		if( !fnTaVazio(pszMun) ){		
			vetor[i++] = "LeiImpostoMunicipal" + D_CERQUILHA + pszMun;		
		}
	
		return vetor;
	}
	
	/**
	 * Builds the five PIS entries for one item. The tax is the base times the rate, brought to two
	 * decimals.
	 */
	private String[] fnTratarPISAliq( String[] vtNfce, String[] vtProd ) {
		String vt[] = new String[ 5 ];
		String aux = "";		
		
		double dBC = 0;
		
		double dPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", vtProd));
		double dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", vtProd));
		double dvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", vtProd));
		double dvOutr= Double.valueOf(procurarTagPersistencia("pszvOutr", vtProd));
		
		aux = procurarTagPersistencia("pszvBC", vtNfce);
		
		// An explicit pszvBC replaces the computed item total as the base.
		if( !fnTaVazio(aux) ){
			dBC = Double.valueOf(aux);
		} else{	
			dBC = ItemTotalCalculator.calcular(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
			dBC = arredondarTruncar(dBC, 2, context);
		}
		
		// A rate of 1.65 and one of 0.0165 both give 1.65 on a base of 100.00. A rate below 1,
		// such as 0.5, is read as a fraction, not a percentage.
		double dpPIS = Double.valueOf(procurarTagPersistencia("pszpPIS", vtNfce));
		
		// rates of 1 or more are percentages, smaller ones are fractions
		if( dpPIS >= 1 ){
			dpPIS = dpPIS/100*dBC;		
		}else{
			dpPIS = dBC*dpPIS;
		}
		dpPIS = arredondarTruncar(dpPIS, 2, context);
		
		int i = 0;
		vt[i++] = vtNfce[0];
		vt[i++] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", vtNfce);
		vt[i++] = "PISvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dBC);
		// The rate is re-read from vtNfce because dpPIS now holds the tax amount.
		vt[i++] = "PISpPIS" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(procurarTagPersistencia("pszpPIS", vtNfce)));
		vt[i++] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dpPIS);
		
			
		return vt;
	}
	
}
