package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils
{
	private Context context;

	public int fnConfigIcmsSN202(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]) || fnTaVazio(pszParams[1]) || fnTaVazio(pszParams[2]) || fnTaVazio(pszParams[5]) || fnTaVazio(pszParams[6]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN202");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszOrig", "pszCSOSN", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpFCPST"};
		int[] pnTamanho =       {         1,           3,            1,          8,             8,          16,           8,           8};
		int[] pnTipo =          {         1,           3,            1,          1,             1,           1,           1,           0};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de ICMSSN202");
		}

		String[] pszICMS = new String[9];
		for (int n = 0; n < pszICMS.length; n++)
			if (n == 0) pszICMS[n] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN202";
			else pszICMS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoICMS(pszICMS);

		return 1;
	}
	public int fnConfigIcmsSN500(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]) || fnTaVazio(pszParams[1]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN500");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszOrig", "pszCSOSN", "pszvBCSTRet", "pszvICMSSTRet", "pszpFCPSTRet", "pszpST", "pszvICMSSubstituto", "pszpRedBCEfet"  ,"pszvBCEfet", "pszpICMSEfet", "pszvICMSEfet"};
		int[] pnTamanho =       {         1,           3,            13,               13,             8,           8,                  13,                8,         16,            8,           16};
		int[] pnTipo =          {         1,           3,             1,                1,             0,           0,                   1,                0,          0,            0,            0};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de ICMSSN500");
		}

		String[] pszICMS = new String[12];
		for (int n = 0; n < pszICMS.length; n++)
			if (n == 0) pszICMS[n] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";
			else pszICMS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoICMS(pszICMS);

		return 1;
	}
	public int fnConfigIcmsSN900(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(!fnTaVazio(pszParams[2]) && fnTaVazio(pszParams[4]))
			throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");

		if(!fnTaVazio(pszParams[5]) && (fnTaVazio(pszParams[8]) || fnTaVazio(pszParams[9])))
			throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");

		if(!fnTaVazio(pszParams[10]) && fnTaVazio(pszParams[11]))
			throw new TelleviaException(-99, "Quando pCredSN for preenchido, vCredICMSSN tambem deve ser preenchido");

		if(fnTaVazio(pszParams[0]) || fnTaVazio(pszParams[1]))
			throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszOrig", "pszCSOSN", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpCredSN", "pszvCredICMSSN", "pszpFCPST"};
		int[] pnTamanho =       {         1,           3, 		      1,                 8,                8,             1,                  8,          	   8,               8,                16,                8,            16,                    8};
		int[] pnTipo =          {         1,           3,           1,                 1,                1,             1,                  1,               1,               1,                 1,                1,             1,                    0};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de ICMSSN900");
		}

		String[] pszICMS = new String[14];
		for (int n = 0; n < pszICMS.length; n++)
			if (n == 0) pszICMS[n] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";
			else pszICMS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoICMS(pszICMS);

		return 1;
	}	
	public int fnConfigIcmsST(String[] pszParams)
	{	
		if (fnVerificarEstadoNota(21) != 1)
		{
			fnVerificarEstadoNota(21);
			throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
		}
		
		if(	fnTaVazio(pszParams[0]) ||
				fnTaVazio(pszParams[1]) ||
				fnTaVazio(pszParams[2]) ||
				fnTaVazio(pszParams[3]) ||
				fnTaVazio(pszParams[4]) ||
				fnTaVazio(pszParams[5])
				)
		{
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");
		}

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszvBCSTDest", "pszvICMSSTDest"};
		int[] pnTamanho =       {         1,         2,           16,              16,            16,               16};
		int[] pnTipo =          {         1,         2,            1,               1,             1,                1};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de ICMSST");
		}

		String[] pszICMS = new String[7];
		for (int n = 0; n < pszICMS.length; n++)
			if (n == 0) pszICMS[n] = "pszImpostoICMS" + D_CERQUILHA + "ICMSST";
			else pszICMS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoICMS(pszICMS);
		return 1;
	}
	public int fnConfigIssqn(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[3]) || fnTaVazio(pszParams[4]) || fnTaVazio(pszParams[10]) || fnTaVazio(pszParams[15]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido.");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszvBC", "pszvAliq", "pszvISSQN", "pszcMunFG", "pszcListServ", "pszvDeducao", "pszvOutro", "pszvDescIncond", "pszvDescCond", "pszvISSRet", "pszindISS", "pszcServico", "pszcMun", "pszcPais", "psznProcesso", "pszindIncentivo"};
		int[] pnTamanho =       {       15,          9,          15,           7,              5,            15,          15,               15,             15,           15,           2,            20,          7,          4,             30,                 1};
		int[] pnTipo =          {        1,          1,           1,           7,              5,             1,           1,                1,              1,            1,           1,             1,          7,          4,              1,                 1};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de ISSQN");
		}

		String[] pszISS = new String[17];
		for (int n = 0; n < pszISS.length; n++)
			if (n == 0) pszISS[n] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";
			else pszISS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoISS(pszISS);

		return 1;
	}
	public int fnConfigPisAliq(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]) || fnTaVazio(pszParams[1]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISAliq");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszCST", "pszpPIS"};
		int[] pnTamanho =       {        2,         8};
		int[] pnTipo =          {        2,         1};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho);
			throw new TelleviaException("Erro ao validar parametros de PISAliq");
		}

		String[] pszPIS = new String[3];
		for (int n = 0; n < pszPIS.length; n++)
			if (n == 0) pszPIS[n] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";
			else pszPIS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoPIS(pszPIS);

		return 1;
	}
	public int fnConfigPisNT(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISNT");

		String[] pszNomeParam = { "pszCST"};
		int[] pnTamanho =       {        2};
		int[] pnTipo =          {        2};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de PISNT");
		}

		String[] pszPIS = new String[2];
		for (int n = 0; n < pszPIS.length; n++)
			if (n == 0) pszPIS[n] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";
			else pszPIS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoPIS(pszPIS);

		return 1;
	}
	public int fnConfigPisOutr(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		// pPIS e vAliqProd nao podem ser informados juntos
		if(fnTaVazio(pszParams[0]) || !fnTaVazio(pszParams[1]) && !fnTaVazio(pszParams[2]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISOutr");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszCST", "pszpPIS", "pszvAliqProd"};
		int[] pnTamanho =       {        2,         6,             14};
		int[] pnTipo =          {        2,         0,              0};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de PISOutr");
		}

		String[] pszPIS = new String[4];
		for (int n = 0; n < pszPIS.length; n++)
			if (n == 0) pszPIS[n] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";
			else pszPIS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoPIS(pszPIS);

		return 1;
	}
	public int fnConfigPisQtde(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]) || fnTaVazio(pszParams[1]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISQtde");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszCST", "pszvAliqProd"};
		int[] pnTamanho =       {        2,             14};
		int[] pnTipo =          {        2,              1};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de PISQtde");
		}

		String[] pszPIS = new String[3];
		for (int n = 0; n < pszPIS.length; n++)
			if (n == 0) pszPIS[n] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";
			else pszPIS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoPIS(pszPIS);

		return 1;
	}
	public int fnConfigPissn(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISSN");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszCST"};
		int[] pnTamanho =       {        2};
		int[] pnTipo =          {        2};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			throw new TelleviaException(fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho), "Erro ao validar parametros de PISSN");
		}

		String[] pszPIS = new String[2];
		for (int n = 0; n < pszPIS.length; n++)
			if (n == 0) pszPIS[n] = "pszImpostoPIS" + D_CERQUILHA + "PISSN";
			else pszPIS[n] = pszNomeParam[n - 1] + D_CERQUILHA + pszParams[n - 1];

		setImpostoPIS(pszPIS);

		return 1;
	}
	public int fnConfigPisst(String[] pszParams)
	{
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");

		if(fnTaVazio(pszParams[0]) && fnTaVazio(pszParams[1]))
			throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISST");

		for (int i=0; i < pszParams.length; i++)
			pszParams[i] = fnTratarSeparadorDecimais( pszParams[i] );

		String[] pszNomeParam = { "pszpPIS", "pszvAliqProd"};
		int[] pnTamanho =       {         8,             16};
		int[] pnTipo =          {         1,              1};
		if (fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho) != 1) {
			fnValidarParametro(pszNomeParam, pszParams, pnTipo, pnTamanho);
			throw new TelleviaException("Erro ao validar parametros de PISST");
		}

		String[] pszPISST = new String[3];
		for (int n = 0; n < pszPISST.length; n++)
			if (n == 0) pszPISST[n] = "pszImpostoPISST" + D_CERQUILHA + "PISST";
			else pszPISST[n] = pszNomeParam[n - 1] + D_CERQUILHA + (pszParams[n - 1] == null ? "" : pszParams[n - 1]);

		setImpostoPISST(pszPISST);

		return 1;
	}
	// Cifra os bytes do texto somando a chave (repetida ciclicamente) e grava o resultado no arquivo de destino
	public void fnCriptografarContOff(String pszPathFileToCrypt, String pszPathFileToReceiveCrypt, String pszKey)
	{
		int key;
		int data;

		int i;
		int j = 0;
		byte[] pszData = pszPathFileToCrypt.getBytes();
		byte[] btKey = pszKey.getBytes();
		byte[] data2=new byte[pszData.length];
		byte[] pszCrypt = data2;

		for( i = 0; i < pszData.length; i++ )
		{
			data = (byte) pszData[i];

			if( j == btKey.length )
				j = 0;

			key = (byte) btKey[ j++ ];

			data += 87;
			data = ( data + key ) - 3;

			pszCrypt[i] = (byte) data;
		}

		gerarArquivoBytes( data2, pszPathFileToReceiveCrypt, this.context );
	}
}
