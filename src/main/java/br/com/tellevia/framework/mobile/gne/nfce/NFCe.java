package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.TagValueJoiner;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.ConcatStringBuilder;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds and recalculates the tax groups stored for each NFC-e item, using helpers inherited from
 * Utils.
 */
public class NFCe extends Utils {
		
	/* classes usadas na implementacao */
    Layout objlay;  
    private ArrayList<String[]> listaPag;
	Op_XmlContingencia xmlContingencia;
	
	//variavel para o envio em contingencia
	public boolean bEnvioContingenciaOffline 	= false;

	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);

	ArrayList<String> listICMSvBC 	= new ArrayList<String>();
	ArrayList<String> listPISvBC  	= new ArrayList<String>();
	ArrayList<String> listCOFINSvBC = new ArrayList<String>();
	ArrayList<String> listISSQNvBC  = new ArrayList<String>();

	private String originLog = "NFCE";

	private HashMap<String,String> parametrosAdicionais = new HashMap<String,String>();

	private String[] pszInfoEstendida = new String[13];

	private String[] pszICMS 		= null;
	private String[] pszISS  		= null;
	private String strNNFSubstituicao = null, strSerieSubstituicao = null;

	private String[] pszPIS  		= null;
	private String[] pszCOFINS 		= null;
	private String[] pszPISST  		= null;
	private String[] pszCOFINSST  	= null;
	private String[] pszLeiImposto 	= null;
	private String[] pszCombustivel = null;
	private String[] pszRastro 		= null;
	private Context context;

	private int fnAtualizarImpostos(String NumeroItem, double ValorVenda) {
		 String Linha = "" , Retorno = "";
		 Linha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + NumeroItem);
		 int iRet = -1;

			if (Linha.contains("ICMS")) {
			
				String Codigo = Utils
						.fnRetornarValorTagXML(Linha, "ICMS");
				
				double dValorBaseCalculoICMS = 0;
				
				//somente quando o item possuir um CST com base de calculo do icms sera usado o valor da nota para a recalculo
				if (Codigo.contains("ICMS00") //Tributada integralmente
						|| Codigo.contains("ICMS20") // Com reducao da base de calculo
						|| Codigo.contains("ICMS90") // Outros
						|| Codigo.contains("ICMSSN900") // Outros - Simples Nacional	
				) {
					
					// Items are numbered from 1 while the per-item vBC lists start at 0;
					// NumeroItem must be a numeric string or valueOf throws.
					String pszvBCICMS = getvBCICMS(Integer.valueOf(NumeroItem) - 1);
					// Only these CSTs take the vBC given for the item; every other CST is
					// recalculated from ValorVenda alone.
					dValorBaseCalculoICMS = (!fnTaVazio(pszvBCICMS)) ? Double.valueOf(pszvBCICMS) : ValorVenda;
	
				}

				if (Codigo.contains("ICMS00")) {
					Retorno = fnAtualizarICMS00(dValorBaseCalculoICMS, Codigo);
				} else if (Codigo.contains("ICMS10")) {
					Retorno = fnAtualizarICMS10(ValorVenda, Codigo);
				}else if (Codigo.contains("ICMS20")) {
					Retorno = fnAtualizarICMS20(dValorBaseCalculoICMS, Codigo);
				}else if (Codigo.contains("ICMS30")) {
					Retorno = fnAtualizarICMS30(ValorVenda, Codigo);
				}else if (Codigo.contains("ICMS40")) {
					// ICMS 40 and 60 have no value to recalculate; 1 marks the item as handled.
					iRet = 1;
				}else if (Codigo.contains("ICMS51")) {
					Retorno = fnAtualizarICMS51(ValorVenda, Codigo);
					// An empty result still counts as handled, so iRet becomes 1 instead of
					// staying -1.
					if(fnTaVazio(Retorno))
						iRet = 1;
				}else if (Codigo.contains("ICMS60")) {
					iRet = 1;
				}else if (Codigo.contains("ICMS70")) {
					Retorno = fnAtualizarICMS70(ValorVenda, Codigo);
				}else if (Codigo.contains("ICMS90")) {
					Retorno = fnAtualizarICMS90(dValorBaseCalculoICMS, Codigo);
					if(fnTaVazio(Retorno))
						iRet = 1;
				}else if (Codigo.contains("ICMSPart")) {
					Retorno = fnAtualizarICMSPart(ValorVenda, Codigo);
				} else if (Codigo
						.contains("ICMSSN102")) {
					// Simples Nacional CSOSN 102 returns at once, so the PIS, COFINS, ST and lei
					// do imposto tags of this item are left as stored; CSOSN 500 below does the
					// same.
					return 1;
				} else if (Codigo
						.contains("ICMSSN201")) {
					Retorno = fnAtualizarICMSSN201(ValorVenda, Codigo);
				} else if (Codigo
						.contains("ICMSSN202")) {
					Retorno = fnAtualizarICMSSN202(ValorVenda, Codigo);
				} else if (Codigo.contains("ICMSSN500")) {
					return 1;
				} else if (Codigo.contains("ICMSSN900")) {
					Retorno = fnAtualizarICMSSN900(dValorBaseCalculoICMS, Codigo);
					if(fnTaVazio(Retorno))
						iRet = 1;
				}
																										
				// iRet ends up as the result of the last persistence write, or -1 when nothing was
				// written and no CST set it.
				if (!fnTaVazio(Retorno)) {
					iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + NumeroItem, "ICMS", Retorno);
					Retorno = "";
				}		    
			} else if(Linha.contains("ISSQN"))
			{
				String Codigo = Utils
						.fnRetornarValorTagXML(Linha, "ISSQN");
				
				String pszvBCISSQN = getvBCISSQN(Integer.valueOf(NumeroItem) - 1);
				// A vBC set for the item takes precedence over the sale value as the ISSQN base.
				double dValorBaseCalculoISSQN = (!fnTaVazio(pszvBCISSQN)) ? Double.valueOf(pszvBCISSQN) : ValorVenda;
				
				Retorno = fnAtualizarISSQN(dValorBaseCalculoISSQN, Codigo);
				
				if (!fnTaVazio(Retorno)) {
					iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + NumeroItem, "ISSQN", Retorno);
					Retorno = "";
				}		
			} else {
				// Every item must carry either an ICMS or an ISSQN group.
				throw new TelleviaException(-133, "Deve haver ICMS ou ISS na venda do item " + NumeroItem);
			}

			/* verifica se a TAG possui informacao no campo <vTotTrib> ou <infAdProd> */
			Linha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + NumeroItem);
			if (Linha.contains("vTotTrib")
					|| Linha.contains("infAdProd")) {

				Retorno = fnAtualizarLeiImposto(ValorVenda, Linha);

				if (!fnTaVazio(Retorno)) {
					iRet = objPersistenciaAuxiliar.fnAlterarLinhaPersistencia("02", "" + NumeroItem, Retorno);
					Retorno = "";
				}
			}else
			{
				//Remove as Tags de LeiImposto do Nó
				String pszvmercadoria = Utils.fnRetornarValorTagXML(Linha, "leiImpostoFederal");					
				Linha = Linha.replaceAll("<leiImpostoFederal>"+pszvmercadoria+"</leiImpostoFederal>", "");
				
				pszvmercadoria = Utils.fnRetornarValorTagXML(Linha, "leiImpostoEstadual");
				Linha = Linha.replaceAll("<leiImpostoEstadual>"+pszvmercadoria+"</leiImpostoEstadual>", "");
				
				pszvmercadoria = Utils.fnRetornarValorTagXML(Linha, "leiImpostoMunicipal");
				Linha = Linha.replaceAll("<leiImpostoMunicipal>"+pszvmercadoria+"</leiImpostoMunicipal>", "");					
			}

			// This reread discards the local tag removal just above, since that line is never
			// written back.
			Linha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + NumeroItem);
			if (Linha.contains("PIS")) {

				String Codigo = Utils.fnRetornarValorTagXML(Linha,
						"PIS");

				String pszvBCPIS = getvBCPIS((Integer.valueOf(NumeroItem) - 1));
				// An empty vBC falls back to the sale value as the PIS base.
				double dValorBaseCalculoPIS = (fnTaVazio(pszvBCPIS)) ? 
										ValorVenda : Double.valueOf(pszvBCPIS);

				if (Codigo.contains("PISAliq")) {					
					Retorno = fnAtualizarPISAliq(dValorBaseCalculoPIS, Codigo);

				} else if (Codigo.contains("PISOutr")) {
					Retorno = fnAtualizarPISOutr(dValorBaseCalculoPIS, Codigo);
				}
			}

			// Retorno is cleared after every write, so this only persists a value produced by the
			// PIS block above.
			if (!fnTaVazio(Retorno)) {
				iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + NumeroItem, "PIS", Retorno);
				Retorno = "";
			}

			Linha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + NumeroItem);	
						
			if (Linha.contains("COFINS")) {

				String Codigo = Utils.fnRetornarValorTagXML(Linha,"COFINS");

				/*
				 * Verifica se existe <VBC> se estiver
				 * vazio sera usado o valor total da venda como valor
				 * base para o cálculo.
				 */
				String pszvBCCOFINS = getvBCCOFINS((Integer.valueOf(NumeroItem) - 1));
				double dValorBaseCalculoCOFINS = (fnTaVazio(pszvBCCOFINS)) ? 
										ValorVenda : Double.valueOf(pszvBCCOFINS);

				if (Codigo.contains("COFINSAliq")) {							
					Retorno = fnAtualizarCOFINSAliq(dValorBaseCalculoCOFINS, Codigo);
					
				} else if (Codigo.contains("COFINSOutr")) {
					Retorno = fnAtualizarCOFINSOutr(dValorBaseCalculoCOFINS, Codigo);
				}				
			}

			if (!fnTaVazio(Retorno)) {
				iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + NumeroItem, "COFINS", Retorno);
				Retorno = "";
			}
			
			Linha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + NumeroItem);	
			
			if(Linha.contains("PISST"))
			{
				// ST groups are always recalculated from the sale value, not from a stored vBC.
				Retorno = fnAtualizarPISST(ValorVenda, Utils.fnRetornarValorTagXML(Linha, "PISST"));
			}
			
			if (!fnTaVazio(Retorno)) {
				iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + NumeroItem, "PISST", Retorno);
				Retorno = "";
			}
			
			Linha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + NumeroItem);	
			
			if(Linha.contains("COFINSST"))
			{
				Retorno = fnAtualizarCOFINSST(ValorVenda, Utils.fnRetornarValorTagXML(Linha, "COFINSST"));
			}
			
			if (!fnTaVazio(Retorno)) {
				iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + NumeroItem, "COFINSST", Retorno);
				Retorno = "";
			}
	
			return iRet;
	}
		

	/**
	 * Returns the item line with vTotTrib and infAdProd updated, or an empty string when neither
	 * tag holds a value.
	 */
	private String fnAtualizarLeiImposto(final double dValorTotalItem, String Linha) {
		/* faz tratamento da tabela */
		String[][] payloadInfo					= fnTratarTabelaNCM();
		String[] acParseInformacaoTributacao 	= pesquisarValor(
														"NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 
														1,
														context
													).split(";");	
		HashMap<String, String> HashInformacaoTributacao = retInfoNcm(
																	Utils.fnRetornarValorTagXML(Linha, "NCM"), 
																	payloadInfo,
																	acParseInformacaoTributacao 
															);	
		
		double ValorTotalTrib = 0;
		double dValorFederal = 0;
		double dValorMunicipal = 0;
		double dValorEstadual = 0;
		String pszIM = "";
		
		if (!HashInformacaoTributacao.isEmpty()){

			String origProduto = fnRetornarValorTagXML(Linha, "orig");
			// Origins 0, 3, 4 and 5 use the national rate and all others the import rate; e.g. a
			// rate of 13.45 on 50.00 gives 6.725, which becomes 6.72 or 6.73 depending on how
			// arredondarTruncar is set up for the context.
			dValorFederal = Utils.arredondarTruncar(Double.valueOf(HashInformacaoTributacao.get(
					(origProduto.trim().equals("0") || origProduto.trim().equals("3") || origProduto.trim().equals("4") || origProduto.trim().equals("5")) ? 
							"ALIQNAC" : 
							"ALIQIMP"
					)) / 100 * dValorTotalItem, 2, context);

			dValorEstadual = Utils.arredondarTruncar(Double.valueOf(HashInformacaoTributacao.get("ALIQEST")) / 100 * dValorTotalItem, 2, context);
			ValorTotalTrib = dValorFederal + dValorEstadual;		

			pszIM = Utils.pesquisarValor("EMIT\\IM",1,context);
			if(!fnTaVazio(pszIM)) {
				// Municipal tax is only counted when the issuer has an IM configured.
				dValorMunicipal = Utils.arredondarTruncar(Double.valueOf(HashInformacaoTributacao.get("ALIQMUN")) / 100 * dValorTotalItem, 2, context);
				ValorTotalTrib = ValorTotalTrib + dValorMunicipal;
			}
			
		}
		else {

			String pszvmercadoria = Utils.fnRetornarValorTagXML(Linha, "leiImpostoFederal");			
			// Without an NCM table entry the item's own leiImposto tags are used as percentages,
			// with a missing tag counting as 0; each tag is then stripped from the line.
			dValorFederal = Utils.arredondarTruncar((!Utils.fnTaVazio(pszvmercadoria)?Double.valueOf(pszvmercadoria):0) / 100 * dValorTotalItem, 2, context);			
			//Remove as Tags de LeiImposto do Nó
			Linha = Linha.replaceAll("<leiImpostoFederal>"+pszvmercadoria+"</leiImpostoFederal>","");
			
			pszvmercadoria = Utils.fnRetornarValorTagXML(Linha, "leiImpostoEstadual");					
			dValorEstadual = Utils.arredondarTruncar((!Utils.fnTaVazio(pszvmercadoria)?Double.valueOf(pszvmercadoria):0) / 100 * dValorTotalItem, 2, context);
			ValorTotalTrib = dValorFederal + dValorEstadual;
			Linha = Linha.replaceAll("<leiImpostoEstadual>"+pszvmercadoria+"</leiImpostoEstadual>","");
			
			pszvmercadoria = Utils.fnRetornarValorTagXML(Linha, "leiImpostoMunicipal");					
			dValorMunicipal = Utils.arredondarTruncar((!Utils.fnTaVazio(pszvmercadoria)?Double.valueOf(pszvmercadoria):0) / 100 * dValorTotalItem, 2, context);
			ValorTotalTrib = ValorTotalTrib + dValorMunicipal;
			Linha = Linha.replaceAll("<leiImpostoMunicipal>"+pszvmercadoria+"</leiImpostoMunicipal>","");
		}
		// Atualiza o valor total dos tributos (vTotTrib)
		String pszLinhaAlterada = "";
		
		// vTotTrib is only rewritten when the tag already holds a value; if neither this nor
		// infAdProd applies, an empty string is returned and the caller writes nothing.
		if (!Utils.fnTaVazio(Utils.fnRetornarValorTagXML(Linha, "vTotTrib"))) {
			pszLinhaAlterada = Utils.fnAlterarValorTagXML(Linha, 
											"vTotTrib", 
											fnFormatarValor("%.2f", ValorTotalTrib));
		}
		
		if (!Utils.fnTaVazio(pszLinhaAlterada)) {
			Linha = pszLinhaAlterada;
		}
		
		if(!fnTaVazio(Utils.fnRetornarValorTagXML(Linha, "infAdProd")))
		{			
			String pszInfAdProd = "";						
			if(dValorFederal > 0 || dValorEstadual > 0 || dValorMunicipal > 0)
			{
				String pszSHabilitado = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar",1, context);
				
				// The approximate tax text is built only when the Habilitar setting is neither "0"
				// nor "1".
				if (!pszSHabilitado.equals("0") && !pszSHabilitado.equals("1"))
				{
					pszInfAdProd = "Trib aprox R$: " + fnFormatarValor("%.2f", dValorFederal) + " Federal, "  + 
								fnFormatarValor("%.2f", dValorEstadual) + " Estadual";
					
					// The same variable is reused here to hold the issuer's UF for the source
					// label.
					pszSHabilitado = pesquisarValor("EMIT\\ENDEREMIT\\UF",1, context);
					if(!fnTaVazio(pszIM)) {
						pszInfAdProd +=" e "+ fnFormatarValor("%.2f", dValorMunicipal) +" Municipal";
						pszInfAdProd += " Fonte: IBPT/"+ pszSHabilitado;
					}
					else
					{
						pszInfAdProd += " Fonte: IBPT/"+ pszSHabilitado;
					}
				}
			}

			//Monta informacoes do FCP
			String pszDetalhamento = "";
			// VersaoNT must be a number or parseInt throws; FCP details are only added from
			// version 400 on.
			int iVersaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1, context));
			
			if(iVersaoNT >= 400)
			{
				String pszAux = fnRetornarValorTagXML(Linha, "vBCFCP");
				if(!fnTaVazio(pszAux))
				{
					pszDetalhamento = "vBCFCP: " + pszAux;
				}
				
				pszAux = fnRetornarValorTagXML(Linha, "pFCP");
				if(!fnTaVazio(pszAux))
				{
					pszDetalhamento += " pFCP: " + pszAux;
				}
								
				pszAux = fnRetornarValorTagXML(Linha, "vFCP");
				if(!fnTaVazio(pszAux))
				{
					pszDetalhamento += " vFCP: " + pszAux;
				}
				

				pszAux = fnRetornarValorTagXML(Linha, "vBCFCPST");
				if(!fnTaVazio(pszAux))
				{
					pszDetalhamento += " vBCFCPST: " + pszAux;
				}
				

				pszAux = fnRetornarValorTagXML(Linha, "pFCPST");
				if(!fnTaVazio(pszAux))
				{
					pszDetalhamento += " pFCPST: " + pszAux;
				}
				
				pszAux = fnRetornarValorTagXML(Linha, "vFCPST");
				if(!fnTaVazio(pszAux))
				{
					pszDetalhamento += " vFCPST: " + pszAux;
				}
				
				// Trimming drops the leading space left when vBCFCP is absent.
				pszDetalhamento = pszDetalhamento.trim();
			}
			
			//Verifica se existe informacoes para sereaim aplicado ao InfAdProd
			if(!fnTaVazio(pszInfAdProd))
			{
				//Se existir informacao adicional do fcp
				if(!fnTaVazio(pszDetalhamento))
				{
					// With both texts present they are joined by "; "; with only FCP data, that
					// data alone becomes infAdProd.
					pszInfAdProd += "; " + pszDetalhamento;
				}
			}else
			{
				//Se nao existir informacao adicional, apenas o fcp, este sereaim aplicado ao infAdProd
				if(!fnTaVazio(pszDetalhamento))
				{
					pszInfAdProd += pszDetalhamento;
				}
			}					
			
			pszLinhaAlterada = Utils.fnAlterarValorTagXML(Linha,"infAdProd" , pszInfAdProd);
		}
		
		return pszLinhaAlterada;								
	}
	
	/**
	 * COFINSAliq - COFINS calculado por aliquota
	 */
	private String[] fnTratarCOFINSAliq(String[] contents, String[] PersistenciaItem) {
		String[] stItemContent = new String[5]; 
		double dValorCofins = 0, dValorCofinsAplicado = 0, dValorVenda= 0;				
		
		// All four item values must parse as numbers even when pszvBC is supplied, since they are
		// read before the base is chosen.
		double Preco 		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", PersistenciaItem));
		double Quantidade 	= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", PersistenciaItem));
		double Desconto 	= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", PersistenciaItem));
		double Acrescimo 	= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", PersistenciaItem));
			
		//Verifica se existe <VBC>
		String pszvmercadoria = Utils.procurarTagPersistencia("pszvBC", contents);

		/*
		 * Se estiver vazio será usado o valor total da venda como valor
		 * base para o cálculo.
		 */
		if (!Utils.fnTaVazio(pszvmercadoria))
			dValorVenda = Double.valueOf(pszvmercadoria);
		else
			dValorVenda = Utils.arredondarTruncar(ItemTotalCalculator.calculate(Preco, Quantidade, Acrescimo, Desconto), 2, this.context);
				
		//Valor do percentual
		String pszValorAtributo = procurarTagPersistencia("pszpCOFINS", contents);
		dValorCofins = Double.valueOf(pszValorAtributo);
		
		// A rate of 1 or more is read as a percentage and one below 1 as a fraction, e.g. base
		// 100.00 gives 7.60 both for 7.6 and for 0.076.
		dValorCofinsAplicado = Utils.arredondarTruncar(((dValorCofins >= 1) ? dValorCofins / 100 * dValorVenda : dValorVenda * dValorCofins),2,this.context);
				
		// Slot 0 carries over the group's first entry unchanged; the remaining slots keep a fixed
		// tag order.
		stItemContent[0] = contents[0];		
		stItemContent[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", contents);		
		
		stItemContent[2] = DecimalTagFormatter.format(dValorVenda, this, "%.2f", ConcatStringBuilder.concat("COFINSvBC", D_CERQUILHA));
		stItemContent[3] = DecimalTagFormatter.format(dValorCofins, this, "%.4f", ConcatStringBuilder.concat("COFINSpCOFINS", D_CERQUILHA));
		stItemContent[4] = DecimalTagFormatter.format(dValorCofinsAplicado, this, "%.2f", ConcatStringBuilder.concat("COFINSvCOFINS", D_CERQUILHA));				
		
		return stItemContent;
	}	
	
	
	/**
	 * COFINSOutr - COFINS por percentual ou por valor de aliquota por quantidade
	 */
	private String[] fnTratarCOFINSOutr(String[] contents, String[] PersistenciaItem) {
		String[] stItemContent = new String[7];
		double dValorCofins = 0, dValorCofinsAplicado = 0, dValorVenda= 0;				
								
		stItemContent[0] = contents[0];
		stItemContent[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", contents);

		//Valor do percentual
		String pszValorAtributo = procurarTagPersistencia("pszpCOFINS", contents);
		
		// A non-empty pCOFINS selects percentage mode; otherwise the tax is taken per unit of
		// quantity.
		if (!fnTaVazio(pszValorAtributo)==true)
		{
			String pszTmp = procurarTagPersistencia("pszvBC", contents);
			
			if (!fnTaVazio(pszTmp)==true)
				dValorVenda = Double.valueOf(pszTmp);
			else
			{
				double Preco 		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", PersistenciaItem));
				double Quantidade 	= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", PersistenciaItem));
				double Desconto 	= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", PersistenciaItem));
				double Acrescimo 	= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", PersistenciaItem));
				dValorVenda = Utils.arredondarTruncar(ItemTotalCalculator.calculate(Preco, Quantidade, Acrescimo, Desconto), 2, this.context);
			}
			
			dValorCofins = Double.valueOf(pszValorAtributo);
			
			dValorCofinsAplicado = Utils.arredondarTruncar(((dValorCofins >= 1) ? 
									dValorCofins / 100 * dValorVenda : 
									dValorVenda * dValorCofins),
									2, 
									this.context);				
								
			stItemContent[2] = DecimalTagFormatter.format(dValorVenda, this, "%.2f", ConcatStringBuilder.concat("COFINSvBC", D_CERQUILHA));
			stItemContent[3] = DecimalTagFormatter.format(dValorCofins, this, "%.4f", ConcatStringBuilder.concat("COFINSpCOFINS", D_CERQUILHA));
			// In percentage mode the quantity tags are kept but blank, so the array keeps the same
			// seven slots in both modes.
			stItemContent[4] = TagValueJoiner.join("COFINSqBCProd", D_CERQUILHA, "");
			stItemContent[5] = TagValueJoiner.join("COFINSvAliqProd", D_CERQUILHA, "");
		}else {
			String pszQuantidade = Utils.procurarTagPersistencia("pszQuantidade", PersistenciaItem);
			pszValorAtributo = procurarTagPersistencia("pszvAliqProd", contents);
			
			// Quantity mode: vCOFINS is quantity times the per-unit value, e.g. 3 × 0.25 = 0.75,
			// and vBC and pCOFINS are left blank.
			dValorCofinsAplicado = Utils.arredondarTruncar(Double.valueOf(pszQuantidade) * Double.valueOf(pszValorAtributo), 2, this.context);
			
			stItemContent[2] = TagValueJoiner.join("COFINSvBC", D_CERQUILHA, "");
			stItemContent[3] = TagValueJoiner.join("COFINSpCOFINS", D_CERQUILHA, "");
			stItemContent[4] = TagValueJoiner.join("COFINSqBCProd", D_CERQUILHA, pszQuantidade);
			stItemContent[5] = TagValueJoiner.join("COFINSvAliqProd", D_CERQUILHA, pszValorAtributo);
			
		}
			
		stItemContent[6] = DecimalTagFormatter.format(dValorCofinsAplicado, this, "%.2f", ConcatStringBuilder.concat("COFINSvCOFINS", D_CERQUILHA));
					
		return stItemContent;
	}

}
