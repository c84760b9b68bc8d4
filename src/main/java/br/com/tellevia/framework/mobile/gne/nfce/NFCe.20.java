package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/*
 * ICMS tax configuration: each method checks the parameters for one ICMS situation,
 * validates them, and passes them on to the tax setup.
 */
public class NFCe extends Utils {

	/**
	 * Expects vListaParametros in the order of vsNomeParametro below. Index 8 is read before any
	 * length check, and the assembly loop reads indices 0 to 9, so a shorter array ends in
	 * ArrayIndexOutOfBoundsException rather than a TelleviaException.
	 */
	public int fnConfigIcms30( String[] vListaParametros ) {
		int iRetorno;

		// The state check is called a second time only to get the code for the exception. Any
		// result other than 1 aborts before the parameters are touched.
		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// vICMSDeson (index 7) needs motDesICMS (index 8). This is checked on the raw values,
		// before decimal separators are normalized.
		if( !Utils.fnTaVazio( vListaParametros[7] ) && Utils.fnTaVazio( vListaParametros[8] ) ) {
			throw new TelleviaException( -99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
		}

		// Required here are orig, CST, modBCST and pICMSST (indices 0, 1, 2 and 6). The rest may
		// be empty.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ||
				Utils.fnTaVazio( vListaParametros[2] ) ||
				Utils.fnTaVazio( vListaParametros[6] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMS30" );
		}

		// Rewrites the caller's array in place, including any entries past the named ones, so
		// callers see the normalized values afterwards.
		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszModBCST", "pszpMVAST",
				"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS",
				"pszpFCPST"
		};

		// viTipoParam and viIsOpcional run parallel to vsNomeParametro: entry k describes
		// parameter k. All three must keep the same length and order.
		int[] viTipoParam = new int[] { 1, 2, 1, 8, 8, 16, 8, 16, 2, 8 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 0 };

		// On failure the validation runs a second time only to carry its code in the exception.
		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS30");
		}

		// Has one slot more than there are names. Slot 0 tags the ICMS situation, and slot k joins
		// name k-1 and value k-1 with D_CERQUILHA. For example, 10 names give 11 slots, and the
		// last one is "pszpFCPST" with value index 9.
		String[] vsICMSCompleto = new String[ 11 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMS30";
			} else {
				// Every name is emitted, even optional ones left empty. Entries beyond the named
				// ones are never passed on.
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcms40( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// vICMSDeson (index 2) needs motDesICMS (index 3).
		if( !Utils.fnTaVazio( vListaParametros[2] ) && Utils.fnTaVazio( vListaParametros[3] ) ) {
			throw new TelleviaException( -99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
		}

		// Only orig and CST are required. The desoneration pair may be left out together.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMS40" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszvICMSDeson", "pszmotDesICMS"
		};

		int[] viTipoParam = new int[] { 1, 2, 13, 2 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS40");
		}

		// Four names plus the "ICMS40" tag slot.
		String[] vsICMSCompleto = new String[ 5 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMS40";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcms51( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// Only orig and CST are required. The other seven parameters may be empty.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMS51" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszModBC", "pszpRedBC",
				"pszpICMS", "pszvICMSOp", "pszpDif", "pszvICMSDif", "pszpFCP"
		};

		int[] viTipoParam = new int[] { 1, 2, 1, 8, 8, 16, 8, 16, 8 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 0 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS51");
		}

		// Nine names plus the "ICMS51" tag slot.
		String[] vsICMSCompleto = new String[ 10 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMS51";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcms60( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// Only orig and CST are required. All retained-ST and effective-value fields are optional
		// here.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMS60" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet",
				"pszpFCPSTRet", "pszpST", "pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
				"pszpICMSEfet", "pszvICMSEfet"
		};

		int[] viTipoParam = new int[] { 1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS60");
		}

		// Eleven names plus the "ICMS60" tag slot, so the array needs at least 11 entries.
		String[] vsICMSCompleto = new String[ 12 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMS60";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcms70( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// vICMSDeson (index 10) needs motDesICMS (index 11).
		if( !Utils.fnTaVazio( vListaParametros[10] ) && Utils.fnTaVazio( vListaParametros[11] ) ) {
			throw new TelleviaException( -99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
		}

		// Required are orig, CST, modBC, pRedBC, pICMS, modBCST and pICMSST (indices 0 to 5 and
		// 9).
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ||
				Utils.fnTaVazio( vListaParametros[2] ) ||
				Utils.fnTaVazio( vListaParametros[3] ) ||
				Utils.fnTaVazio( vListaParametros[4] ) ||
				Utils.fnTaVazio( vListaParametros[5] ) ||
				Utils.fnTaVazio( vListaParametros[9] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMS70" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszModBC", "pszpRedBC",
				"pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST",
				"pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP", "pszpFCPST"
		};

		int[] viTipoParam = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS70");
		}

		// Fourteen names plus the "ICMS70" tag slot.
		String[] vsICMSCompleto = new String[ 15 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMS70";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcms90( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		// ICMS90 requires only orig and CST, so the groups are enforced pairwise instead: modBC
		// (index 2) needs pICMS (index 4).
		if( !Utils.fnTaVazio( vListaParametros[2] ) && Utils.fnTaVazio( vListaParametros[4] ) ) {
			throw new TelleviaException( -99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
		}

		// modBCST (index 5) needs both vBCST (index 8) and pICMSST (index 9).
		if( !Utils.fnTaVazio( vListaParametros[5] ) && (Utils.fnTaVazio( vListaParametros[8] ) || Utils.fnTaVazio( vListaParametros[9] )) ) {
			throw new TelleviaException( -99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
		}

		// vICMSDeson (index 10) needs motDesICMS (index 11).
		if( !Utils.fnTaVazio( vListaParametros[10] ) && Utils.fnTaVazio( vListaParametros[11] ) ) {
			throw new TelleviaException( -99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
		}

		int i = 0;

		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ) {
			throw new TelleviaException( -99, "Tag orig e CST sempre devem ser preenchidas." );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		// Same names, types and optional flags as ICMS70. Only the required set differs.
		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszModBC", "pszpRedBC",
				"pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST",
				"pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP", "pszpFCPST"
		};

		int[] viTipoParam = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS90");
		}

		String[] vsICMSCompleto = new String[ 15 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcmsPart( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// pRedBC, pMVAST and pRedBCST (indices 3, 6 and 7) may be empty. Every other parameter is
		// required.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ||
				Utils.fnTaVazio( vListaParametros[2] ) ||
				Utils.fnTaVazio( vListaParametros[4] ) ||
				Utils.fnTaVazio( vListaParametros[5] ) ||
				Utils.fnTaVazio( vListaParametros[8] ) ||
				Utils.fnTaVazio( vListaParametros[9] ) ||
				Utils.fnTaVazio( vListaParametros[10] ) ||
				Utils.fnTaVazio( vListaParametros[11] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMSPart" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCST", "pszModBC", "pszpRedBC",
				"pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST",
				"pszvBCST", "pszpICMSST", "pszpBCOp", "pszUFST"
		};

		int[] viTipoParam = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2 };

		int[] viIsOpcional = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSPart");
		}

		// Twelve names plus the "ICMSPart" tag slot.
		String[] vsICMSCompleto = new String[ 13 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMSPart";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcmsSN101( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// All four parameters are required.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ||
				Utils.fnTaVazio( vListaParametros[2] ) ||
				Utils.fnTaVazio( vListaParametros[3] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMSSN101" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCSOSN", "pszpCredSN", "pszvCredICMSSN"
		};

		int[] viTipoParam = new int[] { 1, 3, 8, 16 };

		int[] viIsOpcional = new int[] { 1, 3, 1, 1 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN101");
		}

		// Four names plus the "ICMSSN101" tag slot.
		String[] vsICMSCompleto = new String[ 5 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN101";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcmsSN102( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// Both orig and CSOSN are required.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMSSN102" );
		}

		// Decimal separators are not normalized in this method, so values reach validation as
		// given.
		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCSOSN"
		};

		int[] viTipoParam = new int[] { 1, 3 };

		int[] viIsOpcional = new int[] { 1,3 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException("Erro ao validar parametros de ICMSSN102");
		}

		// Two names plus the "ICMSSN102" tag slot.
		String[] vsICMSCompleto = new String[ 3 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}

	public int fnConfigIcmsSN201( String[] vListaParametros ) {
		int iRetorno;

		if( fnVerificarEstadoNota( 21 ) != 1 ) {
			iRetorno = fnVerificarEstadoNota( 21 );
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
		}

		int i = 0;

		// Required are orig, CSOSN, modBCST, pICMSST and pCredSN (indices 0, 1, 2, 5 and 6).
		// pMVAST, pRedBCST, vCredICMSSN and pFCPST may be empty.
		if( Utils.fnTaVazio( vListaParametros[0] ) ||
				Utils.fnTaVazio( vListaParametros[1] ) ||
				Utils.fnTaVazio( vListaParametros[2] ) ||
				Utils.fnTaVazio( vListaParametros[5] ) ||
				Utils.fnTaVazio( vListaParametros[6] ) ) {
			throw new TelleviaException( -99, "Quantidade de parametros informados e invalido para ICMSSN201" );
		}

		while( i < vListaParametros.length ) {
			vListaParametros[ i ] = fnTratarSeparadorDecimais( vListaParametros[ i ] );
			i++;
		}

		String[] vsNomeParametro = new String[] {
				"pszOrig", "pszCSOSN", "pszModBCST", "pszpMVAST",
				"pszpRedBCST", "pszpICMSST", "pszpCredSN","pszvCredICMSSN", "pszpFCPST"
		};

		int[] viTipoParam = new int[] { 1, 3, 1, 8, 8, 8, 8, 16, 8 };

		int[] viIsOpcional = new int[] { 1, 3, 1, 1, 1, 1, 1, 1, 0 };

		if( fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam ) != 1 ) {
			iRetorno = fnValidarParametro( vsNomeParametro, vListaParametros, viIsOpcional, viTipoParam );
			throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN201");
		}

		// Nine names plus the "ICMSSN201" tag slot.
		String[] vsICMSCompleto = new String[ 10 ];

		for( i = 0; i < vsICMSCompleto.length; i++ ) {
			if ( i == 0 ) {
				vsICMSCompleto[ i ] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN201";
			} else {
				vsICMSCompleto[ i ] = vsNomeParametro[ i - 1 ] + D_CERQUILHA + vListaParametros[ i - 1 ];
			}
		}

		setImpostoICMS( vsICMSCompleto );

		return 1;
	}
}
