package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.StringBuilderFactory;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import br.com.tellevia.framework.mobile.TextConcat;

	/*
	 * Builds and recalculates the tax groups stored for each NFC-e item, using helpers inherited from
	 * Utils.
	 */
public class NFCe extends Utils {
		
	/* classes usadas na implementacao */
    /**
     * Objeto com os layout de impressao da NFCe.
     */
    Layout objlay;  
    private ArrayList<String[]> listaPag;
	Op_XmlContingencia xmlContingencia;
	
	//variavel para o envio em contingencia
	public boolean bEnvioContingenciaOffline 	= false;

	/**
	 * All payment lines and closing records go through this single instance. Reads, edits and the
	 * final fnAtualizarPersistencia call therefore share the same data.
	 */
	//Armazena os dados de geracao da NFCe
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	/**
	 * Objeto xmlAuxiliar, com métodos de apoio.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);

	//variaveis pra calcular totais de impostos da NFCe
	ArrayList<String> listICMSvBC 	= new ArrayList<String>();
	ArrayList<String> listPISvBC  	= new ArrayList<String>();
	ArrayList<String> listCOFINSvBC = new ArrayList<String>();
	ArrayList<String> listISSQNvBC  = new ArrayList<String>();

	private String originLog = "NFCE";

	/**
	 * This is only filled by fnValidarParamentrosImpressao. Each call overwrites keys it finds but
	 * keeps keys from earlier calls.
	 *
	 * Parametros adicionais do layout.
	 */
	private HashMap<String,String> parametrosAdicionais = new HashMap<String,String>();

	private String[] pszInfoEstendida = new String[13];

	private String[] pszICMS 		= null;
	private String[] pszISS  		= null;
	private String strNNFSubstituicao = null;
	private String strSerieSubstituicao = null;

	private String[] pszPIS  		= null;
	private String[] pszCOFINS 		= null;
	private String[] pszPISST  		= null;
	private String[] pszCOFINSST  	= null;
	private String[] pszLeiImposto 	= null;
	private String[] pszCombustivel = null;
	private String[] pszRastro 		= null;
	/**
	 * Used by the rounding and configuration lookups below.
	 *
	 * This context is used for rounding in arredondarTruncar and for reading
	 * CONFIGURACAO\NT\VersaoNT.
	 *
	 * Passed to every rounding call and to the NT version lookup.
	 *
	 * Every configuration lookup in this class reads through this context.
	 *
	 * Contexto repassado para as chamadas de outras classes.
	 */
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
		
		stItemContent[2] = DecimalTagFormatter.format(dValorVenda, this, "%.2f", StringBuilderFactory.create("COFINSvBC", D_CERQUILHA));
		stItemContent[3] = DecimalTagFormatter.format(dValorCofins, this, "%.4f", StringBuilderFactory.create("COFINSpCOFINS", D_CERQUILHA));
		stItemContent[4] = DecimalTagFormatter.format(dValorCofinsAplicado, this, "%.2f", StringBuilderFactory.create("COFINSvCOFINS", D_CERQUILHA));				
		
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
								
			stItemContent[2] = DecimalTagFormatter.format(dValorVenda, this, "%.2f", StringBuilderFactory.create("COFINSvBC", D_CERQUILHA));
			stItemContent[3] = DecimalTagFormatter.format(dValorCofins, this, "%.4f", StringBuilderFactory.create("COFINSpCOFINS", D_CERQUILHA));
			// In percentage mode the quantity tags are kept but blank, so the array keeps the same
			// seven slots in both modes.
			stItemContent[4] = TextConcat.concat("COFINSqBCProd", D_CERQUILHA, "");
			stItemContent[5] = TextConcat.concat("COFINSvAliqProd", D_CERQUILHA, "");
		}else {
			String pszQuantidade = Utils.procurarTagPersistencia("pszQuantidade", PersistenciaItem);
			pszValorAtributo = procurarTagPersistencia("pszvAliqProd", contents);
			
			// Quantity mode: vCOFINS is quantity times the per-unit value, e.g. 3 × 0.25 = 0.75,
			// and vBC and pCOFINS are left blank.
			dValorCofinsAplicado = Utils.arredondarTruncar(Double.valueOf(pszQuantidade) * Double.valueOf(pszValorAtributo), 2, this.context);
			
			stItemContent[2] = TextConcat.concat("COFINSvBC", D_CERQUILHA, "");
			stItemContent[3] = TextConcat.concat("COFINSpCOFINS", D_CERQUILHA, "");
			stItemContent[4] = TextConcat.concat("COFINSqBCProd", D_CERQUILHA, pszQuantidade);
			stItemContent[5] = TextConcat.concat("COFINSvAliqProd", D_CERQUILHA, pszValorAtributo);
			
		}
			
		stItemContent[6] = DecimalTagFormatter.format(dValorCofinsAplicado, this, "%.2f", StringBuilderFactory.create("COFINSvCOFINS", D_CERQUILHA));
					
		return stItemContent;
	}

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
		vetorRetorno[2] = TextConcat.concat("COFINSqBCProd"  , D_CERQUILHA, pszQuantidade);
		vetorRetorno[3] = TextConcat.concat("COFINSvAliqProd", D_CERQUILHA, pszAliqProduto);
		vetorRetorno[4] = DecimalTagFormatter.format(dCOFINS, this, "%.2f", StringBuilderFactory.create("COFINSvCOFINS", D_CERQUILHA));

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

			dvBCProd     = Utils.arredondarTruncar(ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dOutrasDespesas, dValorDesconto), 2, context);
			// A rate of 1 or more is read as a percentage and a rate below 1 as a fraction, so 7.6
			// and 0.076 both give 7.60 on a vBC of 100.00. The output tag still prints dpCOFINS as
			// it was given.
			dCOFINSTotal = Utils.arredondarTruncar((dpCOFINS >= 1)? ((dpCOFINS / 100)*dvBCProd) : (dvBCProd*dpCOFINS), 2, context);

			vetorRetorno[1] = DecimalTagFormatter.format(dvBCProd, this, "%.2f", new StringBuilder("COFINSSTvBC").append(D_CERQUILHA));
			vetorRetorno[2] = DecimalTagFormatter.format(dpCOFINS, this, "%.2f", StringBuilderFactory.create("COFINSSTpCOFINS", D_CERQUILHA));
			vetorRetorno[3] = TextConcat.concat("COFINSSTqBCProd"  , D_CERQUILHA, "");
			vetorRetorno[4] = TextConcat.concat("COFINSSTvAliqProd", D_CERQUILHA, "");

		}
		else {

			dvAliqProd   = Double.valueOf(procurarTagPersistencia("pszvAliqProd", vetorTagPersist));
			dCOFINSTotal = Utils.arredondarTruncar(dQuantidade*dvAliqProd, 2, context);

			vetorRetorno[1] = TextConcat.concat(new StringBuilder("COFINSSTvBC"), D_CERQUILHA, "");
			vetorRetorno[2] = TextConcat.concat("COFINSSTpCOFINS", D_CERQUILHA, "");
			// Quantity and rate per unit use 4 decimals. Only monetary values use 2.
			vetorRetorno[3] = DecimalTagFormatter.format(dQuantidade, this, "%.4f", StringBuilderFactory.create("COFINSSTqBCProd", D_CERQUILHA));
			vetorRetorno[4] = DecimalTagFormatter.format(dvAliqProd, this, "%.4f", StringBuilderFactory.create("COFINSSTvAliqProd", D_CERQUILHA));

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
		double ditensTotal     = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dOutrasDespesas, dValorDesconto);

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
		vetorRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", vetorTagPersist)).toString();
		vetorRetorno[3] = StringBuilderFactory.create("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", vetorTagPersist)).toString();
		vetorRetorno[4] = DecimalTagFormatter.format(dvBC, this, "%.2f", StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
		vetorRetorno[5] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
		vetorRetorno[6] = DecimalTagFormatter.format(dvICMS, this, "%.2f",StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));

		// Slots 7 and 8 are filled only when VersaoNT is 400 or more. Below that they stay null,
		// and callers must allow for it.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

			pszFCP = procurarTagPersistencia("pszpFCP", vetorTagPersist);			

			// An empty FCP rate still emits both tags, with empty values.
			if (!fnTaVazio(pszFCP)) {

				dpICMSFCP = Double.valueOf(pszFCP);
				dvICMSFCP = Utils.arredondarTruncar((dpICMSFCP / 100) * dvBC, 2, context);

				vetorRetorno[7] = DecimalTagFormatter.format(dpICMSFCP, this, "%.2f", StringBuilderFactory.create("ICMSpFCP"  , D_CERQUILHA));
				vetorRetorno[8] = DecimalTagFormatter.format(dvICMSFCP, this, "%.2f"	  , StringBuilderFactory.create("ICMSvFCP" , D_CERQUILHA));
			}
			else {

				vetorRetorno[7] = TextConcat.concat("ICMSpFCP", D_CERQUILHA, "");
				vetorRetorno[8] = TextConcat.concat("ICMSvFCP"		,D_CERQUILHA, "");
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
		double dTotalItens = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dispesasAcessorias, dValorDesconto);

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
		double dvICMSST = Utils.arredondarTruncar((dpICMSST/100) * dvBCST - dvICMS, 2, context);
		String pszFCP = "";
		String pszFCPST = "";
		double dpICMSFCP = 0;
		double dvICMSFCP = 0;
		double dpICMSFCPST = 0;
		double dvICMSFCPST = 0;

		vetorRetorno[0] = vetorTagPersist[0];
		vetorRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", vetorTagPersist);
		vetorRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", vetorTagPersist)).toString();
		vetorRetorno[3] = StringBuilderFactory.create("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", vetorTagPersist)).toString();
		vetorRetorno[4] = DecimalTagFormatter.format(dvBC, this, "%.2f", StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
		vetorRetorno[5] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
		vetorRetorno[6] = DecimalTagFormatter.format(dvICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));
		vetorRetorno[7] = StringBuilderFactory.create("ICMSModBCST", D_CERQUILHA).append(procurarTagPersistencia("pszModBCST", vetorTagPersist)).toString();
		vetorRetorno[8] = StringBuilderFactory.create("ICMSpMVAST", D_CERQUILHA).append(procurarTagPersistencia("pszpMVAST", vetorTagPersist)).toString();
		vetorRetorno[9] = StringBuilderFactory.create("ICMSpRedBCST", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBCST", vetorTagPersist)).toString();
		vetorRetorno[10] = DecimalTagFormatter.format(dvBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCST", D_CERQUILHA));
		vetorRetorno[11] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
		vetorRetorno[12] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));

		// Slots 13 to 18 are filled only when VersaoNT is 400 or more, and stay null otherwise.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

			pszFCP = procurarTagPersistencia("pszpFCP", vetorTagPersist);			

			if (!fnTaVazio(pszFCP)) {

				dpICMSFCP = Double.valueOf(pszFCP);
				dvICMSFCP = Utils.arredondarTruncar((dpICMSFCP / 100) * dvBC, 2, context);

				// The FCP base is the plain ICMS base.
				vetorRetorno[13] = DecimalTagFormatter.format(dvBC, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCP", D_CERQUILHA));
				vetorRetorno[14] = DecimalTagFormatter.format(dpICMSFCP, this, "%.2f", StringBuilderFactory.create("ICMSpFCP"  , D_CERQUILHA));
				vetorRetorno[15] = DecimalTagFormatter.format(dvICMSFCP, this, "%.2f", StringBuilderFactory.create("ICMSvFCP" , D_CERQUILHA));
			}
			else {

				vetorRetorno[13] = TextConcat.concat("ICMSvBCFCP", D_CERQUILHA, "");
				vetorRetorno[14] = TextConcat.concat("ICMSpFCP"   ,D_CERQUILHA, "");
				vetorRetorno[15] = TextConcat.concat("ICMSvFCP"	,D_CERQUILHA, "");
			}

			pszFCPST = procurarTagPersistencia("pszpFCPST", vetorTagPersist);				

			if (!fnTaVazio(pszFCPST)) {

				dpICMSFCPST = Double.valueOf(pszFCPST);
				dvICMSFCPST = Utils.arredondarTruncar((dpICMSFCPST / 100) * dvBCST, 2, context);

				// FCP-ST is charged on the ST base, not on vBC.
				vetorRetorno[16] = DecimalTagFormatter.format(dvBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
				vetorRetorno[17] = DecimalTagFormatter.format(dpICMSFCPST, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST"  , D_CERQUILHA));
				vetorRetorno[18] = DecimalTagFormatter.format(dvICMSFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST" , D_CERQUILHA));
			}
			else {

				vetorRetorno[16] = TextConcat.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				vetorRetorno[17] = TextConcat.concat("ICMSpFCPST"   ,D_CERQUILHA, "");
				vetorRetorno[18] = TextConcat.concat("ICMSvFCPST"	,D_CERQUILHA, "");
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
		double dTotalItens = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dispesasAcessorias, dValorDesconto);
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
		vetorRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", vetorTagPersist)).toString();
		vetorRetorno[3] = StringBuilderFactory.create("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", vetorTagPersist)).toString();
		vetorRetorno[4] = StringBuilderFactory.create("ICMSpRedBC", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBC", vetorTagPersist)).toString();
		vetorRetorno[5] = DecimalTagFormatter.format(valorPFCP, this, "%.2f",StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
		vetorRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f",	StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
		vetorRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));

		String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", vetorTagPersist);
		String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS", vetorTagPersist);

		// The deson value and its reason are written only as a pair. If either one is empty, both
		// tags go out empty.
		if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
			vetorRetorno[8] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDeson);
			vetorRetorno[9] = StringBuilderFactory.create("ICMSmotDesICMS", D_CERQUILHA).append(procurarTagPersistencia("pszmotDesICMS", vetorTagPersist)).toString();
		} else {
			vetorRetorno[8] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, "");
			vetorRetorno[9] = TextConcat.concat("ICMSmotDesICMS", D_CERQUILHA, "");
		}

		// Slots 10 to 12 are filled only when VersaoNT is 400 or more, and stay null otherwise.
		if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {

			String pszFCP = procurarTagPersistencia("pszpFCP", vetorTagPersist);			

			if (!fnTaVazio(pszFCP)) {

				double dpICMSFCP = Double.valueOf(pszFCP);
				double dvICMSFCP = Utils.arredondarTruncar((dpICMSFCP / 100) * valorPFCP, 2, context);

				vetorRetorno[10] = DecimalTagFormatter.format(valorPFCP, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCP", D_CERQUILHA));
				vetorRetorno[11] = DecimalTagFormatter.format(dpICMSFCP, this, "%.2f", StringBuilderFactory.create("ICMSpFCP", D_CERQUILHA));
				vetorRetorno[12] = DecimalTagFormatter.format(dvICMSFCP, this, "%.2f", StringBuilderFactory.create("ICMSvFCP", D_CERQUILHA));

			} else {
				vetorRetorno[10] = TextConcat.concat("ICMSvBCFCP", D_CERQUILHA, "");
				vetorRetorno[11] = TextConcat.concat("ICMSpFCP",	D_CERQUILHA, "");
				vetorRetorno[12] = TextConcat.concat("ICMSvFCP", D_CERQUILHA, "");
			}

		}

		return vetorRetorno;
	}

	// This file shows one section of the NFCe class: helpers that build the ICMS tax tag lists
	// for the different CST variants, from the item and tax tag values.

    /**
     * Builds the 14 ICMS30 entries. Slot 0 carries the first entry of the ICMS tag array
     * unchanged. Each later slot is a tag name, the separator and its value.
     */
    private String[] fnTratarICMS30(String[] pArrTagsICMSICMS, String[] pArrTagsProd) {
        String[] szRetorno = new String[14];
        // These four item tags must hold numbers. An empty or non-numeric value makes
        // Double.valueOf throw and aborts the whole list.
        double pszPrecoUnitario = Double.parseDouble(procurarTagPersistencia("pszPrecoUnitario", pArrTagsProd));
        double pszQuantidade = Double.parseDouble(procurarTagPersistencia("pszQuantidade", pArrTagsProd));
        double pszVlDesconto = Double.parseDouble(procurarTagPersistencia("pszvDesc", pArrTagsProd));
        double pszvOutr = Double.parseDouble(procurarTagPersistencia("pszvOutr", pArrTagsProd));
        // The base is passed through arredondarTruncar to 2 places before any rate is applied, so
        // each tax value comes from the same figure printed in the base tag. Example: base 100.00
        // at pICMSST 18 gives 0.18 * 100.00 = 18.00.
        double pszvBC = ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszVlDesconto);
        pszvBC = arredondarTruncar(pszvBC, 2, this.context);
        double pszpICMSST = Double.parseDouble(procurarTagPersistencia("pszpICMSST", pArrTagsICMSICMS));
        double pszvICMSSt = pszpICMSST / 100.0d;
        pszvICMSSt = arredondarTruncar(pszvICMSSt * pszvBC, 2, this.context);
        szRetorno[0] = pArrTagsICMSICMS[0];
        szRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pArrTagsICMSICMS);
        szRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        szRetorno[3] = StringBuilderFactory.create("ICMSModBCST", D_CERQUILHA).append(procurarTagPersistencia("pszModBCST", pArrTagsICMSICMS)).toString();
        szRetorno[4] = StringBuilderFactory.create("ICMSpMVAST", D_CERQUILHA).append(procurarTagPersistencia("pszpMVAST", pArrTagsICMSICMS)).toString();
        szRetorno[5] = StringBuilderFactory.create("ICMSpRedBCST", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBCST", pArrTagsICMSICMS)).toString();
        szRetorno[6] = DecimalTagFormatter.format(pszvBC, this, "%.2f", StringBuilderFactory.create("ICMSvBCST", D_CERQUILHA));
        szRetorno[7] = DecimalTagFormatter.format(pszpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
        szRetorno[8] = DecimalTagFormatter.format(pszvICMSSt, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pArrTagsICMSICMS);
        // When no exempted value is given, the reason tag is emitted empty too, even if
        // pszmotDesICMS is set.
        if (!fnTaVazio(pszvICMSDeson)) {
            szRetorno[9] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDeson);
            szRetorno[10] = StringBuilderFactory.create("ICMSmotDesICMS", D_CERQUILHA).append(procurarTagPersistencia("pszmotDesICMS", pArrTagsICMSICMS)).toString();
        } else {
            szRetorno[9] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, "");
            szRetorno[10] = TextConcat.concat("ICMSmotDesICMS", D_CERQUILHA, "");
        }
        // The configured version must parse as an integer, or Integer.parseInt throws here.
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Below version 400, slots 11 to 13 are left null.
        if (versaoNT >= 400) {
            String pszpFCPST = procurarTagPersistencia("pszpFCPST", pArrTagsICMSICMS);
            if (!fnTaVazio(pszpFCPST)) {
                double pszFCPST = Double.parseDouble(pszpFCPST);
                double pszvFCPST = pszFCPST / 100.0d;
                pszvFCPST = arredondarTruncar(pszvFCPST * pszvBC, 2, this.context);
                // The FCP-ST base reuses the ST base computed above rather than reading its own
                // tag.
                szRetorno[11] = DecimalTagFormatter.format(pszvBC, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
                szRetorno[12] = DecimalTagFormatter.format(pszFCPST, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST", D_CERQUILHA));
                szRetorno[13] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST", D_CERQUILHA));
            } else {
                szRetorno[11] = TextConcat.concat("ICMSvBCFCPST", D_CERQUILHA, "");
                szRetorno[12] = TextConcat.concat("ICMSpFCPST", D_CERQUILHA, "");
                szRetorno[13] = TextConcat.concat("ICMSvFCPST", D_CERQUILHA, "");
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
        szRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        String pszvICMSDesconto = procurarTagPersistencia("pszvICMSDeson", pArrTagsICMSICMS);
        if (!fnTaVazio(pszvICMSDesconto)) {
            szRetorno[3] = DecimalTagFormatter.format(Double.valueOf(pszvICMSDesconto), this, "%.2f", StringBuilderFactory.create("ICMSvICMSDeson", D_CERQUILHA));
        } else {
            szRetorno[3] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, "");
        }
        // Unlike ICMS30, the reason is copied even when the exempted value is empty.
        szRetorno[4] = StringBuilderFactory.create("ICMSmotDesICMS", D_CERQUILHA).append(procurarTagPersistencia("pszmotDesICMS", pArrTagsICMSICMS)).toString();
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
        double pszPrecoUnitario = Double.parseDouble(procurarTagPersistencia("pszPrecoUnitario", pArrTagsProd));
        double pszQuantidade = Double.parseDouble(procurarTagPersistencia("pszQuantidade", pArrTagsProd));
        double pszVlDesconto = Double.parseDouble(procurarTagPersistencia("pszvDesc", pArrTagsProd));
        double pszvOutr = Double.parseDouble(procurarTagPersistencia("pszvOutr", pArrTagsProd));
        double pszvBC = ItemTotalCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszVlDesconto);
        pszvBC = arredondarTruncar(pszvBC, 2, this.context);
        String pszpICMS = procurarTagPersistencia("pszpICMS", pArrTagsICMSICMS);
        // Without a rate, the computed base is not emitted either: vBC, pICMS and vICMS all go out
        // empty.
        if (!fnTaVazio(pszpICMS)) {
            double pszICMS = Double.parseDouble(pszpICMS);
            double pszvICMS = pszICMS / 100.0d;
            pszvICMS = arredondarTruncar(pszvICMS * pszvBC, 2, this.context);
            szRetorno[5] = DecimalTagFormatter.format(pszvBC, this, "%.2f", new StringBuilder("ICMSvBC").append(D_CERQUILHA));
            szRetorno[6] = DecimalTagFormatter.format(pszICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
            szRetorno[10] = DecimalTagFormatter.format(pszvICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));
        } else {
            szRetorno[5] = TextConcat.concat(new StringBuilder("ICMSvBC"), D_CERQUILHA, "");
            szRetorno[6] = TextConcat.concat("ICMSpICMS", D_CERQUILHA, "");
            szRetorno[10] = TextConcat.concat("ICMSvICMS", D_CERQUILHA, "");
        }
        szRetorno[0] = pArrTagsICMSICMS[0];
        szRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pArrTagsICMSICMS);
        szRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        szRetorno[3] = StringBuilderFactory.create("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", pArrTagsICMSICMS)).toString();
        szRetorno[4] = StringBuilderFactory.create("ICMSpRedBC", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBC", pArrTagsICMSICMS)).toString();
        // These deferral tags are copied as given, with no 2-place formatting.
        szRetorno[7] = StringBuilderFactory.create("ICMSvICMSOp", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSOp", pArrTagsICMSICMS)).toString();
        szRetorno[8] = StringBuilderFactory.create("ICMSpDif", D_CERQUILHA).append(procurarTagPersistencia("pszpDif", pArrTagsICMSICMS)).toString();
        szRetorno[9] = StringBuilderFactory.create("ICMSvICMSDif", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSDif", pArrTagsICMSICMS)).toString();
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Below version 400, slots 11 to 13 are left null.
        if (versaoNT >= 400) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pArrTagsICMSICMS);
            if (!fnTaVazio(pszpFCP)) {
                double pszFCP = Double.parseDouble(pszpFCP);
                double pszvFCP = pszFCP / 100.0d;
                pszvFCP = arredondarTruncar(pszvFCP * pszvBC, 2, this.context);
                szRetorno[11] = DecimalTagFormatter.format(pszvBC, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCP", D_CERQUILHA));
                szRetorno[12] = DecimalTagFormatter.format(pszFCP, this, "%.2f", StringBuilderFactory.create("ICMSpFCP", D_CERQUILHA));
                szRetorno[13] = DecimalTagFormatter.format(pszvFCP, this, "%.2f", StringBuilderFactory.create("ICMSvFCP", D_CERQUILHA));
            } else {
                szRetorno[11] = TextConcat.concat("ICMSvBCFCP", D_CERQUILHA, "");
                szRetorno[12] = TextConcat.concat("ICMSpFCP", D_CERQUILHA, "");
                szRetorno[13] = TextConcat.concat("ICMSvFCP", D_CERQUILHA, "");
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
        szRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", pArrTagsICMSICMS)).toString();
        String pszvBCST = procurarTagPersistencia("pszvBCSTRet", pArrTagsICMSICMS);
        String pszvICMSST = procurarTagPersistencia("pszvICMSSubstituto", pArrTagsICMSICMS);
        // Both the retained base and the substitute ICMS must be present. If either is empty, both
        // tags go out empty and the base used below stays 0.
        if (fnTaVazio(pszvBCST) || fnTaVazio(pszvICMSST)) {
            pszpICMSST = 0.0d;
            szRetorno[3] = TextConcat.concat("ICMSvBCSTRet", D_CERQUILHA, "");
            szRetorno[4] = TextConcat.concat("ICMSvICMSSubstituto", D_CERQUILHA, "");
        } else {
            pszpICMSST = Double.parseDouble(pszvBCST);
            szRetorno[3] = DecimalTagFormatter.format(pszpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvBCSTRet", D_CERQUILHA));
            // The substitute ICMS is copied as given, while the base is reformatted to 2 places.
            szRetorno[4] = TextConcat.concat("ICMSvICMSSubstituto", D_CERQUILHA, pszvICMSST);
        }
        String pszvICMSSTRet = procurarTagPersistencia("pszvICMSSTRet", pArrTagsICMSICMS);
        if (!fnTaVazio(pszvICMSSTRet)) {
            szRetorno[5] = DecimalTagFormatter.format(Double.valueOf(pszvICMSSTRet), this, "%.2f", StringBuilderFactory.create("ICMSvICMSSTRet", D_CERQUILHA));
        } else {
            szRetorno[5] = TextConcat.concat("ICMSvICMSSTRet", D_CERQUILHA, "");
        }
        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Below version 400, slots 6 to 13 stay null, so callers must tolerate null entries in the
        // returned array.
        if (versaoNT >= 400) {
            String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet", pArrTagsICMSICMS);
            if (!fnTaVazio(pszpFCPSTRet)) {
                pszFCPST = Double.parseDouble(pszpFCPSTRet);
                pszvFCPST = pszFCPST / 100.0d;
                // Here pszpICMSST holds the retained ST base from pszvBCSTRet, not a rate. It is 0
                // when that base or vICMSSubstituto is missing, so the FCP value then comes out as
                // 0.00. Example: base 50.00 and pFCPSTRet 2 give 0.02 * 50.00 = 1.00.
                pszvFCPST = arredondarTruncar(pszvFCPST * pszpICMSST, 2, this.context);
                szRetorno[6] = DecimalTagFormatter.format(pszpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPSTRet", D_CERQUILHA));
                szRetorno[7] = DecimalTagFormatter.format(pszFCPST, this, "%.2f", StringBuilderFactory.create("ICMSpFCPSTRet", D_CERQUILHA));
                szRetorno[8] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPSTRet", D_CERQUILHA));
            } else {
                szRetorno[6] = TextConcat.concat("ICMSvBCFCPSTRet", D_CERQUILHA, "");
                szRetorno[7] = TextConcat.concat("ICMSpFCPSTRet", D_CERQUILHA, "");
                szRetorno[8] = TextConcat.concat("ICMSvFCPSTRet", D_CERQUILHA, "");
            }
            szRetorno[9] = StringBuilderFactory.create("ICMSpST", D_CERQUILHA).append(procurarTagPersistencia("pszpST", pArrTagsICMSICMS)).toString();
            String pszpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pArrTagsICMSICMS);
            // All four effective-value tags depend on pRedBCEfet being present. The other three
            // are copied unformatted.
            if (!fnTaVazio(pszpRedBCEfet)) {
                szRetorno[10] = TextConcat.concat("ICMSpRedBCEfet", D_CERQUILHA, pszpRedBCEfet);
                szRetorno[11] = StringBuilderFactory.create("ICMSvBCEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvBCEfet", pArrTagsICMSICMS)).toString();
                szRetorno[12] = StringBuilderFactory.create("ICMSpICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszpICMSEfet", pArrTagsICMSICMS)).toString();
                szRetorno[13] = StringBuilderFactory.create("ICMSvICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSEfet", pArrTagsICMSICMS)).toString();
            } else {
                szRetorno[10] = TextConcat.concat("ICMSpRedBCEfet", D_CERQUILHA, "");
                szRetorno[11] = TextConcat.concat("ICMSvBCEfet", D_CERQUILHA, "");
                szRetorno[12] = TextConcat.concat("ICMSpICMSEfet", D_CERQUILHA, "");
                szRetorno[13] = TextConcat.concat("ICMSvICMSEfet", D_CERQUILHA, "");
            }
        }
        return szRetorno;
    }

	/*
	 * Turns persisted ICMS registers into arrays of "tag + D_CERQUILHA + value" strings, one method
	 * per ICMS group.
	 */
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

		astrRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCST", astr_RegIcms)).toString();
		astrRetorno[3] = StringBuilderFactory.create("ICMSModBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBC", astr_RegIcms)).toString();
		astrRetorno[4] = StringBuilderFactory.create("ICMSpRedBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBC", astr_RegIcms)).toString();

		astrRetorno[5] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
		astrRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
		astrRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));
		astrRetorno[8] = StringBuilderFactory.create("ICMSModBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBCST", astr_RegIcms)).toString();
		astrRetorno[9] = StringBuilderFactory.create("ICMSpMVAST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpMVAST", astr_RegIcms)).toString();
		astrRetorno[10] = StringBuilderFactory.create("ICMSpRedBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBCST", astr_RegIcms)).toString();

		astrRetorno[11] = DecimalTagFormatter.format(dvBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCST", D_CERQUILHA));
		astrRetorno[12] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
		astrRetorno[13] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));

		String pszvICMSDesonStr = Utils.procurarTagPersistencia("pszvICMSDeson", astr_RegIcms);
		String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", astr_RegIcms);
		// Desoneration is emitted only when both the value and the reason are present. Otherwise
		// both tags are still written, with empty values.
		if (!fnTaVazio(pszvICMSDesonStr) && !fnTaVazio(pszmotDesICMS))
		{
			astrRetorno[14] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDesonStr);
			astrRetorno[15] = TextConcat.concat("ICMSmotDesICMS", D_CERQUILHA, pszmotDesICMS);
		} else {
			astrRetorno[14] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, "");
			astrRetorno[15] = TextConcat.concat("ICMSmotDesICMS", D_CERQUILHA, "");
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
				astrRetorno[16] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCP", D_CERQUILHA));
				astrRetorno[17] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpFCP", D_CERQUILHA));
				astrRetorno[18] = DecimalTagFormatter.format(pszvFCP, this, "%.2f", StringBuilderFactory.create("ICMSvFCP", D_CERQUILHA));
			} else {
				astrRetorno[16] = TextConcat.concat("ICMSvBCFCP", D_CERQUILHA, "");
				astrRetorno[17] = TextConcat.concat("ICMSpFCP", D_CERQUILHA, "");
				astrRetorno[18] = TextConcat.concat("ICMSvFCP", D_CERQUILHA, "");
			}

			String pszpFCPST = Utils.procurarTagPersistencia("pszpFCPST", astr_RegIcms);
			if (!fnTaVazio(pszpFCPST))
			{
				dpICMS = Double.valueOf(pszpFCPST);
				// The ST portion of FCP is net of the own FCP. For example, 2% on vBCST 140.00
				// gives 2.80, minus vFCP 2.00 leaves 0.80. vFCP is 0.00 when pszpFCP is empty, so
				// the full product is kept.
				pszvFCPST = Utils.arredondarTruncar(((dpICMS/100)*dvBCST) - pszvFCP, 2, this.context);
				astrRetorno[19] = DecimalTagFormatter.format(dvBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
				astrRetorno[20] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST", D_CERQUILHA));
				astrRetorno[21] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST", D_CERQUILHA));
			} else {
				astrRetorno[19] = TextConcat.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				astrRetorno[20] = TextConcat.concat("ICMSpFCPST", D_CERQUILHA, "");
				astrRetorno[21] = TextConcat.concat("ICMSvFCPST", D_CERQUILHA, "");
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

			astrRetorno[3] = TextConcat.concat(new StringBuilder("ICMSModBC"), D_CERQUILHA, pszModBC);
			astrRetorno[4] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
			astrRetorno[5] = TextConcat.concat("ICMSpRedBC", D_CERQUILHA, pszpRedBC);
			astrRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));

			dvICMS = (dpICMS/100) * dValorSubTotal;
			dvICMS = Utils.arredondarTruncar(dvICMS, 2, this.context);

			astrRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));

		} else {
			astrRetorno[3] = TextConcat.concat(new StringBuilder("ICMSModBC"), D_CERQUILHA, "");
			astrRetorno[4] = TextConcat.concat("ICMSvBC", D_CERQUILHA, "");
			astrRetorno[5] = TextConcat.concat("ICMSpRedBC", D_CERQUILHA, "");
			astrRetorno[6] = TextConcat.concat("ICMSpICMS", D_CERQUILHA, "");
			astrRetorno[7] = TextConcat.concat("ICMSvICMS", D_CERQUILHA, "");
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

				astrRetorno[8] = TextConcat.concat(new StringBuilder("ICMSModBCST"), D_CERQUILHA, pszModBCST);
				astrRetorno[9] = TextConcat.concat("ICMSpMVAST", D_CERQUILHA, pszpMVAST);
				astrRetorno[10] = TextConcat.concat("ICMSpRedBCST", D_CERQUILHA, pszpRedBCST);
				astrRetorno[11] = DecimalTagFormatter.format(dvBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCST", D_CERQUILHA));

				astrRetorno[12] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
				astrRetorno[13] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));
			} else {
				astrRetorno[8] = TextConcat.concat(new StringBuilder("ICMSModBCST"), D_CERQUILHA, "");
				astrRetorno[9] = TextConcat.concat("ICMSpMVAST", D_CERQUILHA, "");
				astrRetorno[10] = TextConcat.concat("ICMSpRedBCST", D_CERQUILHA, "");
				astrRetorno[11] = TextConcat.concat("ICMSvBCST", D_CERQUILHA, "");
				astrRetorno[12] = TextConcat.concat("ICMSpICMSST", D_CERQUILHA, "");
				astrRetorno[13] = TextConcat.concat("ICMSvICMSST", D_CERQUILHA, "");
				// Without ModBCST the FCP ST base below becomes 0.00.
				dvBCST = 0.00;
			}
		}

		astrRetorno[0] = astr_RegIcms[0];                                            // Tipo de Registro
		astrRetorno[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", astr_RegIcms);
		astrRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCST", astr_RegIcms)).toString();

		String pszvICMSDesonStr = Utils.procurarTagPersistencia("pszvICMSDeson", astr_RegIcms);
		String pszmotDesICMS = Utils.procurarTagPersistencia("pszmotDesICMS", astr_RegIcms);
		if (!fnTaVazio(pszvICMSDesonStr) && !fnTaVazio(pszmotDesICMS))
		{
			astrRetorno[14] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, pszvICMSDesonStr);
			astrRetorno[15] = TextConcat.concat("ICMSmotDesICMS", D_CERQUILHA, pszmotDesICMS);
		} else {
			astrRetorno[14] = TextConcat.concat("ICMSvICMSDeson", D_CERQUILHA, "");
			astrRetorno[15] = TextConcat.concat("ICMSmotDesICMS", D_CERQUILHA, "");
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
				astrRetorno[16] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCP", D_CERQUILHA));
				astrRetorno[17] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpFCP", D_CERQUILHA));
				astrRetorno[18] = DecimalTagFormatter.format(pszvFCP, this, "%.2f", StringBuilderFactory.create("ICMSvFCP", D_CERQUILHA));
			} else {
				astrRetorno[16] = TextConcat.concat("ICMSvBCFCP", D_CERQUILHA, "");
				astrRetorno[17] = TextConcat.concat("ICMSpFCP", D_CERQUILHA, "");
				astrRetorno[18] = TextConcat.concat("ICMSvFCP", D_CERQUILHA, "");
			}
			String pszpFCPST = Utils.procurarTagPersistencia("pszpFCPST", astr_RegIcms);
			if (!fnTaVazio(pszpFCPST))
			{
				dpICMS = Double.valueOf(pszpFCPST);
				// Unlike ICMS70, vFCP is not deducted from the FCP ST value here.
				pszvFCPST = Utils.arredondarTruncar(((dpICMS/100)*dvBCST), 2, this.context);

				astrRetorno[19] = DecimalTagFormatter.format(dvBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
				astrRetorno[20] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST", D_CERQUILHA));
				astrRetorno[21] = DecimalTagFormatter.format(pszvFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST", D_CERQUILHA));
			} else {
				astrRetorno[19] = TextConcat.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				astrRetorno[20] = TextConcat.concat("ICMSpFCPST", D_CERQUILHA, "");
				astrRetorno[21] = TextConcat.concat("ICMSvFCPST", D_CERQUILHA, "");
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

		astrRetorno[2] = StringBuilderFactory.create("ICMSCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCST", astr_RegIcms)).toString();
		astrRetorno[3] = StringBuilderFactory.create("ICMSModBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBC", astr_RegIcms)).toString();
		astrRetorno[4] = DecimalTagFormatter.format(dValorSubTotal, this, "%.2f", StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
		astrRetorno[5] = StringBuilderFactory.create("ICMSpRedBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBC", astr_RegIcms)).toString();
		astrRetorno[6] = DecimalTagFormatter.format(dpICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
		astrRetorno[7] = DecimalTagFormatter.format(dvICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));
		astrRetorno[8] = StringBuilderFactory.create("ICMSModBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszModBCST", astr_RegIcms)).toString();
		astrRetorno[9] = StringBuilderFactory.create("ICMSpMVAST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpMVAST", astr_RegIcms)).toString();
		astrRetorno[10] = StringBuilderFactory.create("ICMSpRedBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBCST", astr_RegIcms)).toString();

		// vBCST is echoed from the record as given, not computed, so it need not match the base
		// used for vICMSST.
		astrRetorno[11] = StringBuilderFactory.create("ICMSvBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszvBCST", astr_RegIcms)).toString();

		astrRetorno[12] = DecimalTagFormatter.format(dpICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
		astrRetorno[13] = DecimalTagFormatter.format(dvICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));

		// Percentual de RedutorBC (redução da base de cálculo) ou MVA (margem de valor adicionado) - pBCOp
		astrRetorno[14] = StringBuilderFactory.create("ICMSpBCOp", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpBCOp", astr_RegIcms)).toString();
		astrRetorno[15] = StringBuilderFactory.create("ICMSUFST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszUFST", astr_RegIcms)).toString();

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

		astrRetorno[2] = StringBuilderFactory.create("ICMSCSOSN", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCSOSN", astr_RegIcms)).toString();
		astrRetorno[3] = DecimalTagFormatter.format(pszpCredSN, this, "%.2f", StringBuilderFactory.create("ICMSpCredSN", D_CERQUILHA));

		// Valor do crédito do ICMS do Simples Nacional
		astrRetorno[4] = StringBuilderFactory.create("ICMSvCredICMSSN", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszvCredICMSSN", astr_RegIcms)).toString();

		return astrRetorno;
	}

	/*
	 * Builds the tag arrays for each Simples Nacional ICMS group. Each array starts with variaveis[0],
	 * followed by one tag-and-value string per field.
	 */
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
        tagsAdicionais[++indice] = DecimalTagFormatter.format(pICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
        tagsAdicionais[++indice] = DecimalTagFormatter.format(vICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));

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
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vlpFCPST, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST", D_CERQUILHA));

            }else{
                // The tag names are still emitted with empty values, so the array layout matches
                // the filled branch.
                tagsAdicionais[++indice] = TextConcat.concat("ICMSpCredSN" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvCredICMSSN" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvBCFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSpFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvFCPST" , D_CERQUILHA , "");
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
        tagsAdicionais[++indice] = DecimalTagFormatter.format(pICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
        tagsAdicionais[++indice] = DecimalTagFormatter.format(vICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));

        int versaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

        // tags adicionais da versão 400
        if(versaoNT >= 400){
            //validando se tem tage
            if(!fnTaVazio((strAux = procurarTagPersistencia("pszpFCPST", variaveis)))){
                double vlpFCPST = Double.valueOf(strAux);
                double vFCPST = Utils.arredondarTruncar(vlpFCPST / 100 * vBCST, 2, context);

                tagsAdicionais[++indice] = DecimalTagFormatter.format(vBCST, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vlpFCPST, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST", D_CERQUILHA));

            }else{
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvBCFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSpFCPST" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvFCPST" , D_CERQUILHA , "");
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
            tagsAdicionais[++indice] = TextConcat.concat("ICMSvBCSTRet" , D_CERQUILHA , strAux);
            tagsAdicionais[++indice] = "ICMSpST"  + D_CERQUILHA + procurarTagPersistencia("pszpST", variaveis);
            tagsAdicionais[++indice] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet", variaveis);
            tagsAdicionais[++indice] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSubstituto", variaveis);
        }else{
            tagsAdicionais[++indice] = TextConcat.concat("ICMSvBCSTRet" , D_CERQUILHA , "");
            tagsAdicionais[++indice] = TextConcat.concat("ICMSpST" , D_CERQUILHA , "");
            tagsAdicionais[++indice] = TextConcat.concat("ICMSvICMSSTRet" , D_CERQUILHA , "");
            tagsAdicionais[++indice] = TextConcat.concat("ICMSvICMSSubstituto" , D_CERQUILHA , "");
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

                tagsAdicionais[++indice] = DecimalTagFormatter.format(vBCSTRet, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPSTRet", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vlpFCPSTRet, this, "%.2f", StringBuilderFactory.create("ICMSpFCPSTRet", D_CERQUILHA));
                tagsAdicionais[++indice] = DecimalTagFormatter.format(vFCPSTRet, this, "%.2f", StringBuilderFactory.create("ICMSvFCPSTRet", D_CERQUILHA));

            }else{ //caso contrário preenche vazio
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvBCFCPSTRet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSpFCPSTRet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvFCPSTRet" , D_CERQUILHA , "");
            }

            //caso tenha a tag pszpRedBCEfet
            if(!fnTaVazio((strAux = procurarTagPersistencia("pszpRedBCEfet", variaveis)))){
                // The effective-ICMS values are copied as given. Only pszpRedBCEfet decides
                // whether the four tags are filled or left empty.
                tagsAdicionais[++indice] = TextConcat.concat("ICMSpRedBCEfet" , D_CERQUILHA , strAux);
                tagsAdicionais[++indice] = StringBuilderFactory.create("ICMSvBCEfet", D_CERQUILHA) + procurarTagPersistencia("pszvBCEfet", variaveis);
                tagsAdicionais[++indice] = StringBuilderFactory.create("ICMSpICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszpICMSEfet", variaveis);
                tagsAdicionais[++indice] = StringBuilderFactory.create("ICMSvICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSEfet", variaveis);
            }else{
                tagsAdicionais[++indice]  = TextConcat.concat("ICMSpRedBCEfet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvBCEfet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSpICMSEfet" , D_CERQUILHA , "");
                tagsAdicionais[++indice] = TextConcat.concat("ICMSvICMSEfet" , D_CERQUILHA , "");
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
            tagsAdicionais[3] = TextConcat.concat("ICMSModBC" , D_CERQUILHA , strBCICMS);
            tagsAdicionais[5] = StringBuilderFactory.create("ICMSpRedBC", D_CERQUILHA) + procurarTagPersistencia("pszpRedBC", variaveis);
            tagsAdicionais[4] = DecimalTagFormatter.format(vBC, this, "%.2f", StringBuilderFactory.create("ICMSvBC", D_CERQUILHA));
            tagsAdicionais[6] = DecimalTagFormatter.format(pICMS, this, "%.2f", StringBuilderFactory.create("ICMSpICMS", D_CERQUILHA));
            tagsAdicionais[7] = DecimalTagFormatter.format(vICMS, this, "%.2f", StringBuilderFactory.create("ICMSvICMS", D_CERQUILHA));

        }else{
            tagsAdicionais[3] = TextConcat.concat("ICMSModBC" , D_CERQUILHA , "");
            tagsAdicionais[5] = TextConcat.concat("ICMSpRedBC" , D_CERQUILHA , "");
            tagsAdicionais[4] = TextConcat.concat("ICMSvBC" , D_CERQUILHA , "");
            tagsAdicionais[6] = TextConcat.concat("ICMSpICMS" , D_CERQUILHA , "");
            tagsAdicionais[7] = TextConcat.concat("ICMSvICMS" , D_CERQUILHA , "");
        }

        //validando ModBCST
        if(!fnTaVazio((strBCST = procurarTagPersistencia("pszModBCST", variaveis)))){
            double pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", variaveis));
            double pICMSST_100 = pICMSST/100;
            // Here the ST tax is taken on vBC as it is, with no MVA applied. The same vBC is also
            // written to ICMSvBCST below.
            double vICMSST = Utils.arredondarTruncar(pICMSST_100 * vBC, 2, context);

            tagsAdicionais[8] = TextConcat.concat("ICMSModBCST" , D_CERQUILHA , strBCST);
            tagsAdicionais[9] = StringBuilderFactory.create("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", variaveis);
            tagsAdicionais[10] = StringBuilderFactory.create("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", variaveis);
            tagsAdicionais[11] = DecimalTagFormatter.format(vBC, this, "%.2f", StringBuilderFactory.create("ICMSvBCST", D_CERQUILHA));
            tagsAdicionais[12] = DecimalTagFormatter.format(pICMSST, this, "%.2f", StringBuilderFactory.create("ICMSpICMSST", D_CERQUILHA));
            tagsAdicionais[13] = DecimalTagFormatter.format(vICMSST, this, "%.2f", StringBuilderFactory.create("ICMSvICMSST", D_CERQUILHA));

        }else{
            tagsAdicionais[8] = TextConcat.concat("ICMSModBCST" , D_CERQUILHA , "");
            tagsAdicionais[9] = TextConcat.concat("ICMSpMVAST" , D_CERQUILHA , "");
            tagsAdicionais[10] = TextConcat.concat("ICMSpRedBCST" , D_CERQUILHA , "");
            tagsAdicionais[11] = TextConcat.concat("ICMSvBCST" , D_CERQUILHA , "");
            tagsAdicionais[12] = TextConcat.concat("ICMSpICMSST" , D_CERQUILHA , "");
            tagsAdicionais[13] = TextConcat.concat("ICMSvICMSST" , D_CERQUILHA , "");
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
            tagsAdicionais[14] = TextConcat.concat("ICMSpCredSN" , D_CERQUILHA , strBCICMS);
            tagsAdicionais[15] = TextConcat.concat("ICMSvCredICMSSN" , D_CERQUILHA , strBCST);
        }else{
            tagsAdicionais[14] = TextConcat.concat("ICMSpCredSN" , D_CERQUILHA , "");
            tagsAdicionais[15] = TextConcat.concat("ICMSvCredICMSSN" , D_CERQUILHA , "");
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

                tagsAdicionais[16] = DecimalTagFormatter.format(vBC, this, "%.2f", StringBuilderFactory.create("ICMSvBCFCPST", D_CERQUILHA));
                tagsAdicionais[17] = DecimalTagFormatter.format(vlpFCPST, this, "%.2f", StringBuilderFactory.create("ICMSpFCPST", D_CERQUILHA));
                tagsAdicionais[18] = DecimalTagFormatter.format(vFCPST, this, "%.2f", StringBuilderFactory.create("ICMSvFCPST", D_CERQUILHA));

            }else{
                tagsAdicionais[16] = TextConcat.concat("ICMSvBCFCPST" , D_CERQUILHA , "");
                tagsAdicionais[17] = TextConcat.concat("ICMSpFCPST" , D_CERQUILHA , "");
                tagsAdicionais[18] = TextConcat.concat("ICMSvFCPST" , D_CERQUILHA , "");
            }
        }

        return tagsAdicionais;
    }


	/// <summary>
	/// Classe estrutura, especifica da NFC-e
	/// </summary>
		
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
		

		dTotalProduto = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
		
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

		dTotalProduto = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
		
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
			dBC = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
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

	private String[] fnTratarPISOutr(String[] dados, String[] prod)
	{
		// Slot 0 copies dados[0], 1 holds CST, 2-5 hold base/rate or quantity/aliquot, and 6 holds
		// the value. Tags of the unused mode are still emitted with empty values, so all 7 slots
		// are always filled.
		String retorno[] = new String[7];

		retorno[0] = dados[0];
		double pis = 0, vPISAux = 0;
		double vPIS = 0;

		retorno[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", dados);

		if (!fnTaVazio(procurarTagPersistencia("pszpPIS", dados)))
		{
			String stringAux = procurarTagPersistencia("pszpPIS", dados);
			pis = Double.valueOf(stringAux) ;

			// An explicit pszvBC wins. Otherwise the base comes from the product's price,
			// quantity, vOutr and vDesc. Each of these must hold a number, since an empty string
			// makes Double.valueOf throw NumberFormatException.
			if (!fnTaVazio(procurarTagPersistencia("pszvBC", dados)))
			{
				stringAux = procurarTagPersistencia("pszvBC", dados);
				vPISAux = Double.valueOf(stringAux);
			}
			else
			{
				vPISAux = ItemTotalCalculator.calculate(Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", prod)),
						Double.valueOf(procurarTagPersistencia("pszQuantidade", prod)),
						Double.valueOf(procurarTagPersistencia("pszvOutr", prod)),
						Double.valueOf(procurarTagPersistencia("pszvDesc", prod)));
				vPISAux = arredondarTruncar(vPISAux, 2, context);
			}

			// A rate of 1 or more is read as a percentage, and below 1 as a fraction. For example,
			// 1.65 on a base of 200.00 gives 3.30, and so does 0.0165.
			if(pis >= 1)
			{
				vPIS = arredondarTruncar((pis/100) * vPISAux,2, context);
				retorno[2] = DecimalTagFormatter.format(vPISAux,this,"%.2f",StringBuilderFactory.create("PISvBC",D_CERQUILHA));
				retorno[3] = DecimalTagFormatter.format(pis,this,"%.4f",StringBuilderFactory.create("PISpPIS",D_CERQUILHA));
				retorno[4] = TextConcat.concat("PISqBCProd",D_CERQUILHA,"");
				retorno[5] = TextConcat.concat("PISvAliqProd",D_CERQUILHA,"");
			}
			else
			{
				vPIS = arredondarTruncar(pis * vPISAux,2, context);
				retorno[2] = DecimalTagFormatter.format(vPISAux,this,"%.2f",StringBuilderFactory.create("PISvBC",D_CERQUILHA));
				retorno[3] = DecimalTagFormatter.format(pis,this,"%.4f",StringBuilderFactory.create("PISpPIS",D_CERQUILHA));
				retorno[4] = TextConcat.concat("PISqBCProd",D_CERQUILHA,"");
				retorno[5] = TextConcat.concat("PISvAliqProd",D_CERQUILHA,"");
			}
		}
		else
		{
			// Without a rate, the value is quantity times pszvAliqProd. For example, 3 × 0.1234 =
			// 0.3702, reduced to two decimals by arredondarTruncar.
			vPIS = Double.valueOf(procurarTagPersistencia("pszQuantidade", prod)) * Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados));
			vPIS = arredondarTruncar(vPIS,2, context);

			retorno[2] = TextConcat.concat("PISvBC",D_CERQUILHA,"");
			retorno[3] = TextConcat.concat("PISpPIS",D_CERQUILHA,"");
			retorno[4] = TextConcat.concat("PISqBCProd",D_CERQUILHA,procurarTagPersistencia("pszQuantidade", prod));
			retorno[5] = TextConcat.concat("PISvAliqProd",D_CERQUILHA,procurarTagPersistencia("pszvAliqProd", dados));
		}

		retorno[6] = DecimalTagFormatter.format(vPIS,this,"%.2f",StringBuilderFactory.create("PISvPIS",D_CERQUILHA));

		return retorno;
	}

	private String[] fnTratarPISQtde(String[] dados, String[] prod)
	{
		// Always the quantity mode, with 5 slots and no base or rate tags.
		String retorno[] = new String[5];

		double vPIS = Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados)) * Double.valueOf(procurarTagPersistencia("pszQuantidade", prod));
		vPIS = arredondarTruncar(vPIS, 2, context);

		retorno[0] = dados[0];
		retorno[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", dados);
		retorno[2] = TextConcat.concat("PISqBCProd",D_CERQUILHA,procurarTagPersistencia("pszQuantidade", prod));
		retorno[3] = TextConcat.concat("PISvAliqProd",D_CERQUILHA,procurarTagPersistencia("pszvAliqProd", dados));
		retorno[4] = DecimalTagFormatter.format(vPIS,this,"%.2f",StringBuilderFactory.create("PISvPIS",D_CERQUILHA));

		return retorno;
	}

	private String[] fnTratarPISST(String[] dados, String[] prod)
	{

		String retorno[] = new String[6];
		double pis = 0;
		double vPISST = 0;

		double qtdItensICMS = Double.valueOf(procurarTagPersistencia("pszQuantidade", prod));

		retorno[0] = dados[0];

		if (!fnTaVazio(procurarTagPersistencia("pszpPIS", dados)))
		{
			String stringAux = procurarTagPersistencia("pszpPIS", dados);
			pis = Double.valueOf(stringAux);

			double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", prod));
			double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", prod));
			double vBCST = ItemTotalCalculator.calculate(precoUnitario,
					qtdItensICMS,
					Double.valueOf(procurarTagPersistencia("pszvOutr", prod)),
					desconto);
			vBCST = arredondarTruncar(vBCST, 2, context);

			// Same rate rule as fnTratarPISOutr: 1 or more is a percentage, below 1 a fraction.
			if(pis >= 1)
			{
				vPISST = arredondarTruncar((pis/100) * vBCST,2, context);

				retorno[1] = DecimalTagFormatter.format(vBCST,this,"%.2f",new StringBuilder("PISSTvBC").append(D_CERQUILHA));
				retorno[2] = DecimalTagFormatter.format(pis,this,"%.2f",StringBuilderFactory.create("PISSTpPIS",D_CERQUILHA));
				retorno[3] = TextConcat.concat("PISSTqBCProd",D_CERQUILHA,"");
				retorno[4] = TextConcat.concat("PISSTvAliqProd",D_CERQUILHA,"");
			}
			else
			{
				vPISST = arredondarTruncar((vBCST * pis),2, context);
				retorno[1] = DecimalTagFormatter.format(vBCST,this,"%.2f",new StringBuilder("PISSTvBC").append(D_CERQUILHA));
				retorno[2] = DecimalTagFormatter.format(pis,this,"%.2f",StringBuilderFactory.create("PISSTpPIS",D_CERQUILHA));
				retorno[3] = TextConcat.concat("PISSTqBCProd",D_CERQUILHA,"");
				retorno[4] = TextConcat.concat("PISSTvAliqProd",D_CERQUILHA,"");
			}
		}
		else
		{
			vPISST = qtdItensICMS * Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados));
			vPISST = arredondarTruncar(vPISST, 2, context);

			retorno[1] = TextConcat.concat(new StringBuilder("PISSTvBC"),D_CERQUILHA,"");
			retorno[2] = TextConcat.concat("PISSTpPIS",D_CERQUILHA,"");
			// In this mode quantity and aliquot are reformatted with four decimals instead of
			// copying the stored text.
			retorno[3] = DecimalTagFormatter.format(qtdItensICMS,this,"%.4f",StringBuilderFactory.create("PISSTqBCProd",D_CERQUILHA));
			retorno[4] = DecimalTagFormatter.format(Double.valueOf(procurarTagPersistencia("pszvAliqProd", dados)),this,"%.4f",StringBuilderFactory.create(
					"PISSTvAliqProd",D_CERQUILHA));
		}

		retorno[5] = DecimalTagFormatter.format(vPISST,this,"%.2f",new StringBuilder("PISSTvPIS").append(D_CERQUILHA));

		return retorno;
	}

	private String[] fnTratarTagLeiImposto(String ncm)
	{
		String[] retorno = new String[7];
		// Column names come from ColunasArquivo split on ';'. The lookups below expect columns
		// named ALIQNAC, ALIQIMP, ALIQEST and ALIQMUN.
		HashMap<String, String> retornoNcm = retInfoNcm(ncm, fnTratarTabelaNCM(), pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, context).split(";"));
		String vTriFed = retornoNcm.get("ALIQNAC");
		String vTriFedImp = retornoNcm.get("ALIQIMP");
		String vTriEst = retornoNcm.get("ALIQEST");
		String vTriMun = retornoNcm.get("ALIQMUN");

		// Values that fnTaVazio reports as blank are replaced by "", so every tag is still
		// emitted.
		vTriFed = (fnTaVazio(vTriFed)) ? "" : vTriFed ;
		vTriFedImp = (fnTaVazio(vTriFedImp)) ? "" : vTriFedImp ;
		vTriEst = (fnTaVazio(vTriEst)) ? "" : vTriEst ;
		vTriMun = (fnTaVazio(vTriMun)) ? "" : vTriMun ;

		retorno[0] = TextConcat.concat(new StringBuilder("pszNCM"),D_CERQUILHA,ncm);
		retorno[1] = TextConcat.concat("pszEx",D_CERQUILHA,"");
		retorno[2] = TextConcat.concat("pszTipo",D_CERQUILHA,"0");
		retorno[3] = TextConcat.concat("pszNacionalFed",D_CERQUILHA,vTriFed);
		retorno[4] = TextConcat.concat("pszImportadoFed",D_CERQUILHA,vTriFedImp);
		retorno[5] = TextConcat.concat("pszEstadual",D_CERQUILHA,vTriEst);
		retorno[6] = TextConcat.concat("pszMun",D_CERQUILHA,vTriMun);

		return retorno;
	}

	/**
	 * Atualiza um XML de acordo com tags direcionadas falhando com erro senão conseguir
	 * @param xml arquivo com o XML a atualizar
	 * @param tagsValores tags:hierarquia valor Tags inválidas são ignoradas
	 * @return xml atualizado
	 * @throws TelleviaException - Erro ao atualizar Tags no XML
	 */
	public String atualizarXML(String xml, String tagsValores)
	{
		XMLOutputter serializador = new XMLOutputter();
		SAXBuilder parser = new SAXBuilder();
		Namespace grupoDeclaracaoXMLDS = null;
		Document documentoXML = null;
		Element noPai = null,noAtual = null;
		String xmlConvertido = "";
		try
		{
			xmlConvertido = fnLerArquivoTexto(xml,context);//le arquivo txt
			documentoXML = parser.build(new StringReader(xmlConvertido));

			noAtual = documentoXML.getRootElement();
			grupoDeclaracaoXMLDS = noAtual.getNamespace();
			noAtual = noAtual.getChild("NFe", grupoDeclaracaoXMLDS);
			noPai = noAtual.getChild("infNFe", grupoDeclaracaoXMLDS);

			// Entries are "path=value" separated by ';', so a value cannot contain ';' but may
			// contain '='. Only the first '=' splits the entry. Paths are resolved below infNFe.
			// Only depths 2 to 4 are applied, and other depths are skipped silently.
			String []vetorFiltro = tagsValores.split(";");
			for(int i = 0; i < vetorFiltro.length; i++) {

				// An entry without '=' makes substring throw, which surfaces as
				// TelleviaException(-1).
				int indiceIgual = vetorFiltro[i].indexOf("=");

				HashMap<String, String> dadosTags = identificaTags(vetorFiltro[i].substring(0,indiceIgual));

				indiceIgual++;
				if (dadosTags.size() == 4) {

					Element noTag = noPai.getChild(dadosTags.get("0"), grupoDeclaracaoXMLDS);
					noTag = noTag.getChild(dadosTags.get("1"), grupoDeclaracaoXMLDS);
					noTag = noTag.getChild(dadosTags.get("2"), grupoDeclaracaoXMLDS);
					noTag = noTag.getChild(dadosTags.get("3"), grupoDeclaracaoXMLDS);

					noTag.setText(vetorFiltro[i].substring(indiceIgual));

				} else if (dadosTags.size() == 3) {

					Element noTag = noPai.getChild(dadosTags.get("0"), grupoDeclaracaoXMLDS);
					noTag = noTag.getChild(dadosTags.get("1"), grupoDeclaracaoXMLDS);
					noTag = noTag.getChild(dadosTags.get("2"), grupoDeclaracaoXMLDS);

					noTag.setText(vetorFiltro[i].substring(indiceIgual));

				} else if (dadosTags.size() == 2) {

					Element noTag = noPai.getChild(dadosTags.get("0"), grupoDeclaracaoXMLDS);
					noTag = noTag.getChild(dadosTags.get("1"), grupoDeclaracaoXMLDS);

					noTag.setText(vetorFiltro[i].substring(indiceIgual));
				}
			}

			/*
			 * Remove o protocolo e deixa somente a NFe.
			 */
			noAtual = documentoXML.getRootElement();
			grupoDeclaracaoXMLDS = noAtual.getNamespace();
			noPai = noAtual.getChild("NFe", grupoDeclaracaoXMLDS);

			//Remove o segundo filho da tag NFe
			Element e = noPai.getChildren().get(1);
			e.detach();

			// protNFe is looked up on the root, so the input is expected to wrap NFe and protNFe
			// in nfeProc.
			e = noAtual.getChild("protNFe", grupoDeclaracaoXMLDS);
			//Remove a informação do protocolo
			e.detach();

			xmlConvertido = serializador.outputString(documentoXML);

			// Cutting before "<NFe" drops the declaration and the opening nfeProc tag. Removing
			// the closing tag leaves a standalone NFe, which is then reparsed.
			xmlConvertido= xmlConvertido.substring(xmlConvertido.indexOf("<NFe"));

			xmlConvertido = xmlConvertido.replace("</nfeProc>", "");

			/* adiciona o namespace */
			String defaultns = "";
			Namespace namespaceNFe = Namespace.getNamespace(defaultns,"http://www.portalfiscal.inf.br/nfe");
			documentoXML = parser.build(new StringReader(xmlConvertido));
			noAtual = documentoXML.getRootElement();


			noAtual.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
			noAtual.setNamespace(namespaceNFe);

			noAtual = noAtual.getChild("infNFe", Namespace.NO_NAMESPACE);
			noAtual.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);

			// aplica o namespace nos elementos até o sexto nível abaixo da raiz
			Iterator<?> it = documentoXML.getRootElement().getChildren().iterator();
			while (it.hasNext())
			{
				Element nivel1 = (Element) it.next();
				nivel1.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
				nivel1.setNamespace(namespaceNFe);

				Iterator<?> it2 = nivel1.getChildren().iterator();
				while (it2.hasNext())
				{
					Element nivel2 = (Element) it2.next();
					nivel2.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
					nivel2.setNamespace(namespaceNFe);

					Iterator<?> it3 = nivel2.getChildren().iterator();
					while (it3.hasNext())
					{
						Element nivel3 = (Element) it3.next();
						nivel3.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
						nivel3.setNamespace(namespaceNFe);


						Iterator<?> it4 = nivel3.getChildren().iterator();
						while (it4.hasNext())
						{
							Element nivel4 = (Element) it4.next();
							nivel4.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
							nivel4.setNamespace(namespaceNFe);

							Iterator<?> it5 = nivel4.getChildren().iterator();
							while (it5.hasNext())
							{
								Element nivel5 = (Element) it5.next();
								nivel5.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
								nivel5.setNamespace(namespaceNFe);

								Iterator<?> it6 = nivel5.getChildren().iterator();
								while (it6.hasNext())
								{
									Element nivel6 = (Element) it6.next();
									nivel6.removeNamespaceDeclaration(grupoDeclaracaoXMLDS);
									nivel6.setNamespace(namespaceNFe);
								}
							}
						}
					}
				}
			}

			/*fim da adição do namespace*/
			xmlConvertido = serializador.outputString(documentoXML);

		}
		catch(Exception erro)
		{
			// Any failure, including a malformed entry, is rethrown with code -1 and the cause's
			// message.
			throw new TelleviaException(-1,erro.getMessage());
		}

		return xmlConvertido;
	}

	/**
	 * Splits a tag path of atualizarXML, such as "ide:nNF" (':', '/' or a backslash between tags),
	 * into its tag names keyed "0", "1", ... from the outermost tag.
	 */
	private HashMap<String, String> identificaTags(String caminho) {
		HashMap<String, String> tags = new HashMap<String, String>();
		for (String tag : caminho.trim().split("[:/\\\\]")) {
			if (!tag.trim().isEmpty())
				tags.put(String.valueOf(tags.size()), tag.trim());
		}
		return tags;
	}

	/**
	 * Consulta uma Nota Fiscal Eletrônica (NFe) no arquivo de Contingência (.ctg)
	 * @param numeroNFCe de uma NFCe no arquivo de contingência
	 * @param serieNFCe de uma NFCe no arquivo de contingência
	 * @param chaveNFCe de uma NFCe no arquivo de contingência
	 * @return uma String contendo a NFe no arquivo em caso de sucesso, ou null se ela não for encontrada
	 * @throws TelleviaException - Erro ao consultar contingência
	 */
	public String fnConsultarContingencia(String numeroNFCe, String serieNFCe, String chaveNFCe){

		try
		{
			String notaContingencia = null;
			String chaveNota;
			int serieNota;
			int numeroNota;
			Document documentoXML;
			ArrayList<String[]> listaNotas;
			SAXBuilder parser = new SAXBuilder();
			listaNotas = procuraDescripto(0, ".ctg");
			// Only the first entry returned by procuraDescripto is scanned. Each string in it is
			// one note, and CR/LF are stripped before parsing.
			for (String s : listaNotas.get(0)){
				notaContingencia = s.trim().replace("\r", "").replace("\n", "");

				documentoXML = parser.build(new StringReader(notaContingencia));
				Element elementoNota = documentoXML.getRootElement().getChildren().get(0);

				// busca o atributo Id sem namespace
				Attribute atributoId = null;
				if (elementoNota.hasAttributes())
				{
					atributoId = elementoNota.getAttribute("Id", Namespace.NO_NAMESPACE);
				}

				// Once the "NFe" prefix and the attribute's text wrapper are removed, the id is
				// the 44-digit access key. In that key, positions 22-24 hold the series (3 digits)
				// and 25-33 the number (9 digits).
				String id = atributoId.toString().replace("NFe","").replace("[Attribute: Id=\"","").replace("\"]","");//recebe chave da nota
				numeroNota = Integer.valueOf(id.substring(25,34));
				serieNota = Integer.valueOf(id.substring(22,25));
				chaveNota = id;

				// The key match is tried first. Number and series only count when both arguments
				// are non-empty, and they are compared as integers, so "001" matches series 1.
				if(chaveNota.equals(chaveNFCe)){
					return notaContingencia;
				}else if(!numeroNFCe.isEmpty() && !serieNFCe.isEmpty() && (numeroNota == Integer.parseInt(numeroNFCe)) && (serieNota == Integer.parseInt(serieNFCe))){
					return notaContingencia;
				}
			}
		}
		catch(Exception ex)
		{
			throw new TelleviaException(-1,ex.getMessage());
		}
		// No note matched the key, or the number and series.
		return null;
	}

	/**
	 * Gera a tag infNFeSupl com o QRCode a partir do XML da NFCe
	 * @param xml do cupom
	 *
	 * @return tag infNFeSupl com o QRCode
	 */
	public String fnGerarQRCodeNT(String xml){

		String vNF, tpAmb, urlQR = "", vICMS, dhEmi, chNFe, NFCNPJ, InscrCons4292, valDigVal;

		String qrCode = "";

		// vNF and vICMS are read inside the total group only.
		String infNFe = fnRetornarValorTagXML(xml, "total");

		chNFe = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
		tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context); // 1 = Produção , 2 = Homologação
		InscrCons4292 = pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
		urlQR = pesquisarValor("CONFIGURACAO\\Token", 1, context);

		vNF = fnRetornarValorTagXML(infNFe, "vNF");
		vICMS = fnRetornarValorTagXML(infNFe, "vICMS");

		// The emission time is sent hex-encoded: its bytes are read as one big-endian number and
		// printed with "%040x", giving at least 40 lowercase hex digits with zero padding on the
		// left. For example "AB" gives 36 zeros followed by "4142". getBytes uses the platform
		// default charset.
		dhEmi = String.format("%040x", new BigInteger(fnRetornarValorTagXML(xml, "dhEmi").getBytes()));

		String digVal = tratarDigValue(xml);
		// The raw digest value is stored in slot 7 before being hex-encoded like dhEmi.
		setInfoEstendida(7,digVal);
		valDigVal = String.format("%040x", new BigInteger(digVal.getBytes()));

		// cDest comes from CNPJ, then CPF, then idEstrangeiro, checked in that order on the raw
		// text. When none is found, the cDest parameter is left out of both the hashed text and
		// the URL.
		if (xml.contains("dest")){
			String dest = fnRetornarValorTagXML(xml, "dest");
			if (dest.contains("CNPJ"))
				NFCNPJ = fnRetornarValorTagXML(dest, "CNPJ");
			else if (dest.contains("CPF"))
				NFCNPJ = fnRetornarValorTagXML(dest, "CPF");
			else if (dest.contains("idEstrangeiro"))
				NFCNPJ = fnRetornarValorTagXML(dest, "idEstrangeiro");
			else
				NFCNPJ = "";
		} else
			NFCNPJ = "";

		// texto a ser assinado com o hash: parâmetros seguidos do token
		if (fnTaVazio(NFCNPJ))
			qrCode =  TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("chNFe=", chNFe, "&nVersao=100&tpAmb=", tpAmb, "&dhEmi="), dhEmi, "&vNF=", vNF, "&vICMS="), vICMS, "&digVal=", valDigVal,
					"&cIdToken="), InscrCons4292, urlQR);
		else
			qrCode =  TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat("chNFe=", chNFe, "&nVersao=100&tpAmb=", tpAmb, "&cDest="), NFCNPJ, "&dhEmi=", dhEmi, "&vNF="), vNF, "&vICMS=", vICMS, "&digVal="),
					valDigVal, "&cIdToken=", InscrCons4292, urlQR);


		String chaveHash = qrCode;

		try
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(qrCode.getBytes());
			byte[] b = sha1.digest();
			String result = "";

			// Each digest byte becomes two hex digits, padding with a leading zero where needed
			// (0x0A gives "0a", then "0A" after upper-casing). The 20 SHA-1 bytes therefore always
			// give 40 characters.
			for (int i = 0; i < b.length; i++) {

				int valor = b[i] & 0xff;
				String parteHex = Integer.toHexString(valor);
				if(parteHex.length() == 1) parteHex = "0" + parteHex;
				result += parteHex;
			}

			chaveHash = result;
			chaveHash = chaveHash.toUpperCase();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		String cUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

		String chave = "";

		// From here on urlQR holds the consultation URL rather than the token. Any tpAmb other
		// than "1" selects the homologation entries.
		if (tpAmb.equals("1")) {
			urlQR = pesquisarValor(TextConcat.concat("URLS\\", cUF, "\\Producao"), 1, context);
			chave = pesquisarValor(TextConcat.concat("URLS\\", cUF, "\\ChaveConsultaProducao"), 1, context);
		}
		else {
			urlQR = pesquisarValor(TextConcat.concat("URLS\\", cUF, "\\Homologacao"), 1, context);
			chave = pesquisarValor(TextConcat.concat("URLS\\", cUF, "\\ChaveConsultaHomologacao"), 1, context);
		}

		if (fnTaVazio(NFCNPJ))
			qrCode = TextConcat.concat(TextConcat.concat(TextConcat.concat(new StringBuilder().append(urlQR).append("?chNFe=").append(chNFe).append("&nVersao=100&tpAmb=").append(tpAmb), "&dhEmi=", dhEmi, "&vNF=", vNF), "&vICMS=", vICMS, "&digVal=", valDigVal), "&cIdToken=", InscrCons4292, "&cHashQRCode=", chaveHash);
		else
			qrCode = TextConcat.concat(TextConcat.concat(TextConcat.concat(TextConcat.concat(new StringBuilder().append(urlQR).append("?chNFe=").append(chNFe).append("&nVersao=100&tpAmb=").append(tpAmb), "&cDest=", NFCNPJ, "&dhEmi=", dhEmi), "&vNF=", vNF, "&vICMS=", vICMS), "&digVal=", valDigVal, "&cIdToken=", InscrCons4292), "&cHashQRCode=", chaveHash);

		// VersaoNT must parse as an integer, or NumberFormatException leaves this method. From 400
		// upward the urlChave element is added.
		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1,context));

		if(versao >= 400)
			qrCode = TextConcat.concat("<infNFeSupl><qrCode><![CDATA[", qrCode, "]]></qrCode><urlChave>", chave, "</urlChave></infNFeSupl>");
		else
			qrCode = TextConcat.concat("<infNFeSupl><qrCode><![CDATA[", qrCode, "]]></qrCode></infNFeSupl>");

		return qrCode;
	}

	/*
	 * Assembles the NFC-e documents (authorization XML, QR code block, cancellation event, offline
	 * contingency), reading its settings from the registry through pesquisarValor with mode 1.
	 */
    public String fnGerarQRCodeNT2(String xml) {
        String values = "";
        String idToken = "";
        String hashQRCode = "";
        String tpEmis = "";
        String tpAmbiente = "";
        String urlQrCode = "";
        String urlChave = "";
        String parametros = "";
        String schemeQRCode = null;
        String schemeChave = null;

        String UF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, this.context);
        tpAmbiente = fnRetornarValorTagXML(xml, "tpAmb");

        // Any tpAmb other than "1", including an empty or missing tag, selects the homologation
        // URLs.
        if (tpAmbiente.equals("1")) {
            schemeQRCode = TextConcat.concat("URLS\\", UF, "\\Producao");
            schemeChave = TextConcat.concat("URLS\\", UF, "\\ChaveConsultaProducao");
        } else {
            schemeQRCode = TextConcat.concat("URLS\\", UF, "\\Homologacao");
            schemeChave = TextConcat.concat("URLS\\", UF, "\\ChaveConsultaHomologacao");
        }

        urlQrCode = pesquisarValor(schemeQRCode, 1, this.context);
        urlChave = pesquisarValor(schemeChave, 1, this.context);

        String cid = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
        tpEmis = fnRetornarValorTagXML(xml, "tpEmis");
        parametros = TextConcat.concat(cid, "|2|", tpAmbiente);
        if (tpEmis.equals("9")) {
            // offline contingency: day of issue, total and digest value go into the QR parameters
            String diaEmissao = fnRetornarValorTagXML(xml, "dhEmi").substring(8, 10);
            String totalNota = fnRetornarValorTagXML(fnRetornarValorTagXML(xml, "total"), "vNF");
            String digVal = tratarDigValue(xml);
            setInfoEstendida(7, digVal);
            // Hex of the digest text's bytes, zero-padded on the left to at least 40 digits.
            values = String.format("%040x", new BigInteger(digVal.getBytes()));
            parametros = TextConcat.concat(new StringBuilder().append(parametros).append("|").append(diaEmissao).append("|").append(totalNota), "|", values);
        }

        idToken = pesquisarValor("CONFIGURACAO\\IdToken", 1, this.context);
        hashQRCode = pesquisarValor("CONFIGURACAO\\Token", 1, this.context);
        // parseInt drops leading zeros from the token id, so "000001" is sent as 1. A non-numeric
        // IdToken throws NumberFormatException.
        values = StringBuilderFactory.create(parametros, "|").append(Integer.parseInt(idToken)).toString();
        // The URL gets the parameters without the token. The token only feeds the hash below, so
        // it never appears in the URL.
        urlQrCode = TextConcat.concat(urlQrCode, "?p=", values);
        values = TextConcat.concat(values, hashQRCode);
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-1");

            algorithm.update(values.getBytes());

            byte[] messageDigest = algorithm.digest();

            values = "";

            for (int i = 0; i < messageDigest.length; i++) {
                // The & 0xFF turns a negative byte into 0-255. The padding keeps two digits per
                // byte, so 0x0A becomes "0A" and the SHA-1 result is always 40 uppercase
                // characters.
                hashQRCode = Integer.toHexString(messageDigest[i] & 0xFF);

                if (hashQRCode.length() == 1) {
                    hashQRCode = new StringBuilder().append("0").append(hashQRCode).toString();
                }

                values = new StringBuilder().append(values).append(hashQRCode.toUpperCase()).toString();
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar hash do QRCode");
        }
        hashQRCode = values;

        urlQrCode = TextConcat.concat(urlQrCode, "|", hashQRCode);
        RegAlterarValor(new StringBuilder().append("NFCE\\").append("urlQRCode").toString(), urlQrCode, 1, this.context);

        // From version 400 on, the consultation URL is added after the QR code. VersaoNT must be
        // numeric or parseInt throws.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {
            values = TextConcat.concat(
                    "<infNFeSupl><qrCode><![CDATA[",
                    urlQrCode,
                    "]]></qrCode><urlChave>",
                    urlChave,
                    "</urlChave></infNFeSupl>"
                    );
        } else {
            values = TextConcat.concat("<infNFeSupl><qrCode><![CDATA[", urlQrCode, "]]></qrCode></infNFeSupl>");
        }

        return values;
    }

    /**
     * Builds the cancellation event (type 110111, sequence 1), replaces XMl_Cancelamento.xml in
     * the configured file folder, and returns the same XML.
     */
    public String fnGerarXMLCancelamento(String psNumero, String psSerie, String psChave, String psProtocolo, String psJustificativa, boolean pbNFCe) {
        String psCnpj = "";
        String psTpAmb = "";
        String psFuso = "";
        String psDataHora = "";
        String psRetorno = "";
        String psLocal = "";
        int pnNumero = 0;
        int pnSerie = 0;

        StringBuffer psXML = new StringBuffer();

        psXML.append("<EnvioEvento>");

        psXML.append("<ModeloDocumento>NFCe</ModeloDocumento>");

        psXML.append("<Versao>1.00</Versao>");

        psXML.append("<Evento>");

        psXML.append("<NtfCnpjEmissor>");

        psCnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);

        psTpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);

        // Environment 3 is reported as 2 in the event.
        if (psTpAmb.equals("3")) {
            psTpAmb = "2";
        }

        // With a key, series and number come from fixed positions (22-24 and 25-33), so the key
        // must be at least 34 characters. Without a key, psSerie and psNumero must be numeric.
        // parseInt drops leading zeros either way.
        if (!fnTaVazio(psChave)) {
            pnSerie = Integer.parseInt(psChave.substring(22, 25));
            pnNumero = Integer.parseInt(psChave.substring(25, 34));
        } else {
            pnSerie = Integer.parseInt(psSerie);
            pnNumero = Integer.parseInt(psNumero);
        }

        GregorianCalendar agora = new GregorianCalendar();

        agora.setTimeZone(TimeZone.getDefault());

        // The offset is cut to whole hours: -10800000 ms gives -3, which the next lines turn into
        // "-03:00".
        psFuso = String.valueOf(agora.getTimeZone().getOffset(agora.getTimeInMillis()) / 3600000);

        psFuso = psFuso.replace("-", "-0");
        psFuso = psFuso.concat(":00");

        // the event time is set five seconds before the current time: 14:00:03 becomes 13:59:58,
        // and 00:00:03 becomes 23:59:58 of the day before
        psDataHora = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - 5000));

        psXML.append(psCnpj).append("</NtfCnpjEmissor>");
        psXML.append("<NtfNumero>").append(pnNumero).append("</NtfNumero><NtfSerie>").append(pnSerie).append("</NtfSerie><tpAmb>").append(psTpAmb).append("</tpAmb>");

        if (!fnTaVazio(psChave)) {
            XmlValueWriter.write(psXML, "<ChaAcesso>", psChave, "</ChaAcesso>");
        }

        XmlValueWriter.write(psXML, "<EveInf><EveDh>", psDataHora, "</EveDh><EveFusoHorario>", psFuso)
                .append("</EveFusoHorario><EveTp>110111</EveTp><EvenSeq>1</EvenSeq><Evedet><EveDesc>Cancelamento</EveDesc>");

        // An empty justification falls back to a fixed text, so EvexJust is always present.
        if (!fnTaVazio(psJustificativa)) {
            XmlValueWriter.write(psXML, "<EvexJust>", psJustificativa, "</EvexJust>");
        } else {
            psXML.append("<EvexJust>Cancelamento de NFCe</EvexJust>");
        }

        // The protocol is only written when pbNFCe is false.
        if ((!pbNFCe) && (!fnTaVazio(psProtocolo))) {
            XmlValueWriter.write(psXML, "<EvenProt>", psProtocolo, "</EvenProt>");
        }

        psXML.append("</Evedet></EveInf></Evento></EnvioEvento>");

        psRetorno = psXML.toString();

        psLocal = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, this.context);

        fnApagarLocalArquivo("XMl_Cancelamento.xml", this.context);
        fnGravarLocalArquivo(psRetorno, "XMl_Cancelamento", ".xml", psLocal, 1, this.context);

        return psRetorno;
    }

    /**
     * Operation 1 builds the normal authorization XML. Operation 2 rebuilds it as a contingency
     * document. Any other value yields an empty document. The result is always written to
     * EnvioWS.xml.
     */
    public String fnGerarXMLEnvio(int pnOperacao) {
        int fusoHorario = 0;
        int contador = 0;
        int nsaVensaoPerso = 0;
        String retorno = "";
        String psChave = "";
        String psChaveConst = "";
        String versaoNT = "";
        String psVersao = "";
        String psIde = "";
        String psCore = "";
        String versaoQR = "";
        String tpAmb = "";

        StringBuffer psXML = new StringBuffer();
        StringBuffer psXMlAux = new StringBuffer();

        if (pnOperacao == 1) {
            psXML.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

            psChave = montarChaveAcesso();

            // The last character of the access key is its check digit, stored as cDV.
            psChaveConst = psChave.substring(psChave.length() - 1, psChave.length());
            setInfoEstendida(3, psChave);

            psChave = new StringBuilder().append("NFe").append(psChave).toString();

            psVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

            // 15002 maps to layout 3.10 and 400 or above to 4.00. Any other numeric value is used
            // as written, and a non-numeric one throws.
            if (psVersao.equals("15002")) {
                psVersao = "3.10";
            } else if (Integer.parseInt(psVersao) >= 400) {
                psVersao = "4.00";
            }

            psXML.append(TextConcat.concat("<infNFe Id=\"", psChave, "\" versao=\"", psVersao, "\">"));

            fusoHorario = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000;

            retorno = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            retorno = retorno.replace(" ", "T");
            // "%+03d" gives the offset a sign and two digits: -3 yields "...T10:15:30-03:00", 0 "+00:00".
            retorno = new StringBuilder().append(retorno).append(String.format("%+03d", fusoHorario)).append(":00").toString();

            // versaoNT is reused as scratch for several registry values (cNF, serie, nNF, and
            // later the whole XML).
            versaoNT = pesquisarValor("IDE\\cNF", 1, this.context);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", retorno);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", psChaveConst);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", versaoNT);

            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", retorno);

            tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);

            psIde = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "");

            // The backslash makes the separator literal for the regex split. The limit of 2 drops
            // only the leading record field and keeps the rest intact.
            String ideTransmissor = psIde.split("\\" + D_PIPE, 2)[1];

            String serieContigencia = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, this.context);
            int tempNt = 0;

            if (serieContigencia.equals("S")) {
                versaoNT = pesquisarValor("IDE\\Serie", 1, this.context);

                tempNt = fnVerificarSeries("Serie", versaoNT);

                if (tempNt == 1) {
                    ideTransmissor = fnAlterarValorTagXML(ideTransmissor, "serie", versaoNT);
                    versaoNT = pesquisarValor("IDE\\nNF", 1, this.context);

                    ideTransmissor = fnAlterarValorTagXML(ideTransmissor, "nNF", versaoNT);
                }
            } else {
                versaoNT = pesquisarValor("IDE\\nNF", 1, this.context);

                ideTransmissor = fnAlterarValorTagXML(ideTransmissor, "nNF", versaoNT);
            }

            psXML.append(ideTransmissor);

            int itemAux = 1;

            for (int nItem = 1; nItem <= getContadorItens(); nItem++) {
                String psItem = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", new StringBuilder().append("").append(nItem).toString());

                // Empty item records are skipped. itemAux numbers the items that are written, so
                // nItem stays consecutive from 1 even with gaps.
                if (!fnTaVazio(psItem)) {
                    psItem = psItem.split("\\" + D_PIPE, 3)[2];

                    // In environments 2 and 3 only the first written item gets the homologation
                    // product text.
                    if ((itemAux == 1) && ((tpAmb.equals("2")) || (tpAmb.equals("3")))) {
                        psItem = fnAlterarValorTagXML(psItem, "xProd", "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
                    }

                    psXML.append(new StringBuilder().append("<det nItem=\"").append(itemAux).append("\">").toString()).append(psItem).append("</det>");

                    itemAux++;
                }

            }

            retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "");

            retorno = retorno.split("\\" + D_PIPE, 2)[1];

            psXML.append(retorno);

            retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");

            if (!fnTaVazio(retorno)) {
                retorno = retorno.split("\\" + D_PIPE, 2)[1];
            } else {
                // Without a transport record, a default block with modFrete 9 is written.
                retorno = "<transp><modFrete>9</modFrete></transp>";
            }

            psXML.append(retorno);

            // Layout 4.00 groups all payments in one pag element. Older layouts wrap each payment
            // in its own pag.
            if (psVersao.matches("4\\.?00")) {
                psXML.append("<pag>");

                for (int nPag = 1; nPag <= getContadorPagamento(); nPag++) {
                    retorno = new StringBuilder().append("").append(nPag).toString();

                    retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", retorno);

                    psXML.append(retorno.split("\\" + D_PIPE, 3)[2]);
                }

                psXML.append("</pag>");
            } else {
                for (int nPag = 1; nPag <= getContadorPagamento(); nPag++) {
                    retorno = new StringBuilder().append("").append(nPag).toString();

                    retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", retorno);

                    retorno = retorno.split("\\" + D_PIPE, 3)[2];

                    psXML.append("<pag>").append(retorno).append("</pag>");
                }
            }

            retorno = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "");

            retorno = retorno.split("\\" + D_PIPE, 2)[1];

            psXML.append(retorno);

            psXML.append("</infNFe></NFe>");

            psIde = psXML.toString();

            psIde = retirarAcentuacao(psIde);

            // A version setting of "0" skips the QR block. QR version "2" or "2.00" selects the
            // NT2 generator.
            if (!psVersao.equals("0")) {
                String infQR = null;

                versaoQR = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, this.context);

                if ((versaoQR.matches("2\\.00")) || (versaoQR.matches("2"))) {
                    infQR = fnGerarQRCodeNT2(psIde);
                } else {
                    infQR = fnGerarQRCodeNT(psIde);
                }

                psIde = psIde.replace("</NFe>", new StringBuilder().append(infQR).append("</NFe>").toString());
            }
        } else if (pnOperacao == 2) {
            // Reuses operation 1 output. That call also writes EnvioWS.xml and the extended info,
            // and both are overwritten below.
            psXMlAux.append(fnGerarXMLEnvio(1));

            fusoHorario = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000;

            retorno = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            retorno = retorno.replace(" ", "T");
            retorno = new StringBuilder().append(retorno).append(String.format("%+03d", fusoHorario)).append(":00").toString();

            String dhCont = "<dhCont>" + retorno + "</dhCont>";
            retorno = "<xJust>" + pesquisarValor("IDE\\xJust", 1, this.context) + "</xJust>";

            // dhCont and xJust are appended to the end of the ide contents.
            retorno = TextConcat.concat(fnRetornarValorTagXML(psXMlAux.toString(), "ide"), dhCont, retorno);

            String serieContingencia = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, this.context);
            int tempNt = 0;

            if (serieContingencia.equals("S")) {
                versaoNT = pesquisarValor("IDE\\ctgSerie", 1, this.context);

                tempNt = fnVerificarSeries("ctgSerie", versaoNT);

                if (tempNt == 1) {
                    retorno = fnAlterarValorTagXML(retorno, "serie", versaoNT);

                    psCore = pesquisarValor("IDE\\ctgNNF", 1, this.context);

                    retorno = fnAlterarValorTagXML(retorno, "nNF", psCore);
                }
            }

            versaoNT = psXMlAux.toString();

            versaoNT = fnAlterarValorTagXML(versaoNT, "ide", retorno);

            // tpEmis must be 9 before the QR generation below, because fnGerarQRCodeNT2 only adds
            // the contingency fields when it reads 9.
            versaoNT = fnAlterarValorTagXML(versaoNT, "tpEmis", "9");

            // Slot 3 holds the key set by the operation 1 call above, without the "NFe" prefix.
            psChave = getInfoEstendida(3);

            psChaveConst = psChave.substring(psChave.length() - 1, psChave.length());

            retorno = fnAlterarValorTagXML(versaoNT, "cDV", psChaveConst);

            psVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

            if (psVersao.equals("15002")) {
                psVersao = "3.10";
            } else if (Integer.parseInt(psVersao) >= 400) {
                psVersao = "4.00";
            }

            // Locates the end of the infNFe opening tag (for example `="4.00">`). The body up to
            // `</infNFe>` is then re-wrapped with the key's Id.
            nsaVensaoPerso = retorno.indexOf(new StringBuilder().append("=\"").append(psVersao).append("\">").toString());

            psIde = retorno.substring(new StringBuilder().append("=\"").append(psVersao).append("\">").toString().length() + nsaVensaoPerso, retorno.indexOf("</infNFe>"));

            psXML.append(TextConcat.concat("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"", new StringBuilder().append("NFe").append(psChave).toString(), "\" versao=\"", psVersao, "\">"));

            psXML.append(psIde);

            psXML.append("</infNFe></NFe>");

            psIde = psXML.toString();

            psIde = retirarAcentuacao(psIde);

            if (!psVersao.equals("0")) {
                String infQR = null;

                versaoQR = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, this.context);

                if ((versaoQR.matches("2\\.00")) || (versaoQR.matches("2"))) {
                    infQR = fnGerarQRCodeNT2(psIde);
                } else {
                    infQR = fnGerarQRCodeNT(psIde);
                }

                psIde = psIde.replace("</NFe>", new StringBuilder().append(infQR).append("</NFe>").toString());
            }
        } else {
            psIde = "";
        }

        // These slots always reflect the final XML, including the contingency series and number
        // when they were swapped in.
        String psVNF = fnRetornarValorTagXML(psIde, "vNF");

        String psNNF = fnRetornarValorTagXML(psIde, "nNF");

        String psSerie = fnRetornarValorTagXML(psIde, "serie");

        setInfoEstendida(1, psVNF);
        setInfoEstendida(2, psNNF);
        setInfoEstendida(5, psSerie);

        apagarArquivo("EnvioWS.xml", this.context);
        gerarArquivo(psIde, "EnvioWS.xml", this.context);

        return psIde;
    }

    /**
     * Switches to offline contingency (tpEmis 9), builds the contingency XML and saves the
     * optional PDF, .ctg and history copies. It can also advance the contingency number.
     */
    public String fnIniciarContingencia(boolean pbCompactar) {
        // tpEmis holds 1 and is only passed as the mode argument of the registry calls. The
        // emission type written is the string "9".
        int tpEmis = 1;
        int contador = 0;
        String psChave = new StringBuffer().append("").toString();
        String psCnpj = new StringBuffer().append("").toString();
        String psIde = new StringBuffer().append("").toString();
        String serieContigencia = new StringBuffer().append("").toString();

        // Written first, so everything built below runs with emission type 9 already in the
        // registry.
        RegAlterarValor("IDE\\tpEmis", "9", tpEmis, this.context);

        psCnpj = pesquisarValor("EMIT\\CNPJ", tpEmis, this.context);

        psChave = montarChaveAcesso();

        setInfoEstendida(3, psChave);

        psIde = fnGerarXMLEnvio(2);

        // serieContigencia is reused here for the SalvarXMLPDF flag. Only "1" produces the PDF.
        serieContigencia = pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", tpEmis, this.context);

        if (serieContigencia.equals("1")) {
            gerarPdf(psIde, TextConcat.concat(psChave, "_XML"), this.context);
        }

        if (pbCompactar) {
            fnCriptografarContOff(psIde, new StringBuilder().append(psChave).append(".ctg").toString(), psCnpj);
        }

        // The history copy is skipped when the generated XML is blank.
        if ((pesquisarValor("CONFIGURACAO\\HistoricoXML", tpEmis, this.context).trim().equals("1")) && (!psIde.trim().isEmpty())) {
            fnGravarLocalArquivo(psIde, psChave, ".xml", "", tpEmis, this.context);
        }

        if ((pesquisarValor("CONFIGURACAO\\SerieContingencia", tpEmis, this.context).equals("S")) && (pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", tpEmis, this.context).equals("1"))) {
            log(16, new StringBuilder().append("Numeracao Automatica [ ").append(1).append(" ]").toString());

            // The next contingency number is the issued nNF plus one: 41 gives 42. An empty or
            // non-numeric nNF throws NumberFormatException.
            contador = Integer.parseInt(fnRetornarValorTagXML(psIde, "nNF"));

            contador++;

            RegAlterarValor("IDE\\ctgNNF", TextConcat.concat("", contador), tpEmis, this.context);

            log(16, new StringBuilder().append("Numero da proxima nota contingencia [ ").append(contador).append(" ]").toString());
        }

        return psIde;
    }

	/*
	 * NFCe return handling. Every file read, configuration lookup and PDF generation goes through the
	 * context given to the constructor.
	 */
    public int fnPreencherInfoEstendida() {
        String textoArquivoRetorno = Utils.fnLerArquivoTexto("RetornoWS.xml", context);
        // The discard message is checked before the emptiness check and returns 1 without setting
        // any extended info.
        if (textoArquivoRetorno.contains("Solicitação de descarte de documento recebido"))
            return 1;
        if (fnTaVazio(textoArquivoRetorno))
            throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");

        String codigo = fnRetornarValorTagXML(textoArquivoRetorno, "SitCodigo");
        if (codigo.isEmpty())
            codigo = fnRetornarValorTagXML(textoArquivoRetorno, "cStat");
        if (codigo.equals("100")) {
            String numeroNota = fnRetornarValorTagXML(textoArquivoRetorno, "DocNumero");
            if (numeroNota.isEmpty())
                numeroNota = fnRetornarValorTagXML(textoArquivoRetorno, "nNF");
            setInfoEstendida(2, numeroNota);
            String chaveAcesso = fnRetornarValorTagXML(textoArquivoRetorno, "DocChaAcesso");
            if (chaveAcesso.isEmpty())
                chaveAcesso = fnRetornarValorTagXML(textoArquivoRetorno, "chNFe");
            setInfoEstendida(3, chaveAcesso);
            String protocoloAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "DocProtocolo");
            if (protocoloAutorizacao.isEmpty())
                protocoloAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "nProt");
            // The authorization protocol is also stored in configuration before being set as
            // extended info 4.
            Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", protocoloAutorizacao, 1, context);
            setInfoEstendida(4, protocoloAutorizacao);
            String serie = fnRetornarValorTagXML(textoArquivoRetorno, "DocSerie");
            if (serie.isEmpty())
                serie = fnRetornarValorTagXML(textoArquivoRetorno, "serie");
            setInfoEstendida(5, serie);
            String dataHoraAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "DocDhAut");
            if (dataHoraAutorizacao.isEmpty())
                dataHoraAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "dhRecbto");
            setInfoEstendida(6, dataHoraAutorizacao);
            String digestValue = fnRetornarValorTagXML(textoArquivoRetorno, "DocDigestValue");
            if (digestValue.isEmpty())
                digestValue = fnRetornarValorTagXML(textoArquivoRetorno, "digVal");
            setInfoEstendida(7, digestValue);
            String mensagem = fnRetornarValorTagXML(textoArquivoRetorno, "DscMsg");
            if (mensagem.isEmpty())
                mensagem = fnRetornarValorTagXML(textoArquivoRetorno, "digVal");
            setInfoEstendida(12, mensagem);

            String textoArquivoEnvio = Utils.fnLerArquivoTexto("EnvioWS.xml", context);
            if (fnTaVazio(textoArquivoEnvio))
                throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");

            // Narrowing to the total block makes vNF and vTotTrib come from the totals.
            textoArquivoEnvio = fnRetornarValorTagXML(textoArquivoEnvio, "total");
            String valorOriginalCFe = fnRetornarValorTagXML(textoArquivoEnvio, "vNF");
            setInfoEstendida(1, valorOriginalCFe);

            String vTotTrib = fnRetornarValorTagXML(textoArquivoEnvio, "vTotTrib");
            setInfoEstendida(9, vTotTrib);

        } else if (codigo.equals("101")) {
            // Code 101 clears every slot except 9, which receives DocProtocolo.
            setInfoEstendida(1, "");
            setInfoEstendida(2, "");
            setInfoEstendida(3, "");
            setInfoEstendida(4, "");
            setInfoEstendida(5, "");
            setInfoEstendida(6, "");
            setInfoEstendida(7, "");
            setInfoEstendida(8, "");
            setInfoEstendida(10, "");
            setInfoEstendida(11, "");
            setInfoEstendida(12, "");
            String vTotTrib = fnRetornarValorTagXML(textoArquivoRetorno, "DocProtocolo");
            setInfoEstendida(9, vTotTrib);
        } else {
            // Error text must hold "Codigo=...;Descricao=...;". 7 and 10 are the lengths of
            // "Codigo=" and "Descricao=", so "Codigo=539;Descricao=Duplicidade;" gives code "539"
            // and message "Duplicidade". If either marker is missing, nothing is thrown and the
            // method still returns 1.
            int iCod = textoArquivoRetorno.indexOf("Codigo=");
            int fCod = textoArquivoRetorno.indexOf(";");
            if (iCod != -1 && fCod != -1) {
                int codigoErro = fnTrataRetornoNFCe(textoArquivoRetorno.substring(iCod + 7, fCod));
                int iDescricao = textoArquivoRetorno.indexOf("Descricao=");
                int fDescricao = textoArquivoRetorno.indexOf(";", iDescricao);
                if (iDescricao != -1 && fDescricao != -1) {
                    String errorMessage = textoArquivoRetorno.substring(iDescricao + 10, fDescricao);
                    throw new TelleviaException(codigoErro, errorMessage);
                }
            }
        }

        // Runs for every path that reaches here, including code 101. When dados[2] is null, no PDF
        // is written.
        String salvarPDF = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context);
        if (salvarPDF.equals("1")) {
            String xmlNota = fnRetornarValorTagXML(textoArquivoRetorno, "DocXMLBase64");
            String[] dados = XmlBase64ParaUtf_Completo(xmlNota, context);
            if (dados[2] != null) {
                Utils.gerarPdf(dados[0], dados[2] + "_XML", context);
            }
        }
        return 1;
    }

    private String fnAtualizarCOFINSAliq(double vBC, String xmlNFCe) {
        // There is no emptiness check here, so a blank or non-numeric pCOFINS makes Double.valueOf
        // throw NumberFormatException.
        double pCofins = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"));
        // A rate above 1 is read as a percentage, otherwise as a fraction. With vBC 100, both 7.6
        // and 0.076 give 7.60, and a rate of exactly 1 gives 100.00.
        double vCOFINS = pCofins > 1 ? vBC * (pCofins / 100) : vBC * pCofins;
        vCOFINS = Utils.arredondarTruncar(vCOFINS, 2, this.context);
        String s_vBC = fnFormatarValor("%.2f", vBC);
        String s_vCofins = fnFormatarValor("%.2f", vCOFINS);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vCOFINS", s_vCofins);
        return xmlNFCe;
    }

    private String fnAtualizarCOFINSST(double vBC, String xmlNFCe) {
        // A blank pCOFINS returns "" rather than the input XML, so the caller receives an empty
        // document.
        if (!fnTaVazio(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"))) {
            double pCofins = 0;
            pCofins = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"));
            double vCOFINS = pCofins > 1 ? vBC * (pCofins / 100) : vBC * pCofins;
            vCOFINS = Utils.arredondarTruncar(vCOFINS, 2, this.context);
            String s_vBC = fnFormatarValor("%.2f", vBC);
            String s_vCofins = fnFormatarValor("%.2f", vCOFINS);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vCOFINS", s_vCofins);
            return xmlNFCe;
        } else
            return "";
    }

    private String fnAtualizarCOFINSOutr(double vBC, String xmlNFCe) {
        if (!fnTaVazio(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"))) {
            double pCofins = 0;
            pCofins = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"));
            double vCOFINS = pCofins > 1 ? vBC * (pCofins / 100) : vBC * pCofins;
            vCOFINS = Utils.arredondarTruncar(vCOFINS, 2, this.context);
            String s_vBC = fnFormatarValor("%.2f", vBC);
            String s_vCofins = fnFormatarValor("%.2f", vCOFINS);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vCOFINS", s_vCofins);
            return xmlNFCe;
        } else
            return "";
    }

    private String fnAtualizarICMS00(double vBC, String xmlNFCe) {
        double pICMS = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pICMS"));
        // pICMS is always taken as a percentage. vBC 50 with pICMS 18 gives 9.00.
        double vICMS = vBC * (pICMS / 100);
        vICMS = Utils.arredondarTruncar(vICMS, 2, this.context);
        String s_vBC = fnFormatarValor("%.2f", vBC);
        String s_vICMS = fnFormatarValor("%.2f", vICMS);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vICMS", s_vICMS);
        // vFCP is recalculated only when VersaoNT is 400 or higher. A non-numeric VersaoNT makes
        // parseInt throw. vBC 50 with pFCP 2 gives 1.00.
        if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {
            String pFCP = fnRetornarValorTagXML(xmlNFCe, "pFCP");
            if (!fnTaVazio(pFCP)) {
                double vFCP = vBC * (Double.valueOf(pFCP) / 100);
                vFCP = Utils.arredondarTruncar(vFCP, 2, this.context);
                String s_vFCP = fnFormatarValor("%.2f", vFCP);
                xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vFCP", s_vFCP);
            }
        }
        return xmlNFCe;
    }

    public int fnVerificarRetornoContingencia(int numeroArquivos, int tipoContingencia, String[] xmlContingencia, String[] ucArquivoRetorno, StringBuffer ucDescricao) {

        // Stays -1 when no file is accepted. Otherwise the last accepted file decides: 3 for 105
        // or 150, 1 for the other accepted codes.
        int indice = -1, erro, qtErros = 0;
        String cod = "";
        // At most one error per file, so numeroArquivos slots always suffice. xmlContingencia and
        // ucArquivoRetorno need at least numeroArquivos entries.
        String[] erros = new String[numeroArquivos];
        for (int i = 0; i < numeroArquivos; i++) {
            try {
                erro = verificaCodigo(tipoContingencia, xmlContingencia[i]);
                if (erro == 100 || erro == 101 || erro == 102 || erro == 105 || erro == 109 || erro == 150) {
                    // Accepted codes delete both the return file and its matching .ctgParam file.
                    Utils.fnApagarLocalArquivo(ucArquivoRetorno[i], context);
                    Utils.fnApagarLocalArquivo(ucArquivoRetorno[i].replace(".ctg", ".ctgParam"), context);
                    if (erro == 105 || erro == 150)
                      indice = 3;
                    else
                        indice = 1;
                } else {
                    // Any other code is recorded as an error for this file. Only TelleviaException
                    // is caught here; other exceptions propagate.
                    throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
                }
            } catch (TelleviaException de) {
                erros[qtErros] = ErrorMessageBuilder.build(de, new StringBuilder().append(ucArquivoRetorno[i]).append("-"));
                qtErros++;
            }
        }
        if (qtErros > 0) {

            for (int j = 0; j < qtErros; j++) {
              // Errors are joined with "|" and the result ends in a newline. ucDescricao is left
              // untouched when there are no errors.
              cod = TextConcat.concat(StringBuilderFactory.create(cod), erros[j], "|");
            }

            ucDescricao.append(cod);
            ucDescricao.append("\n");
        }
        return  indice;
    }

    public String geraLayoutTef(String arquivo, int numeroCopias) {
        String arquivocompleto = fnLerArquivoTexto(arquivo, context);
        String[] linhas = arquivocompleto.split("\n");
        StringBuffer arquivoSemComando = new StringBuffer();
        String nfceRetorno = "";
        for (int i = 0; i < linhas.length; i++) {
            // Only lines holding a double quote are kept, from the first quote on. The quotes
            // themselves are removed at the end.
            if (linhas[i].contains("\"")) {
                int index = linhas[i].indexOf("\"");
                arquivoSemComando.append(linhas[i].substring(index, linhas[i].length()));
            }
        }

        // numeroCopias of zero or less gives an empty result even after the fallback below.
        for (int i = 0; i < numeroCopias; i++) {
          nfceRetorno = StringBuilderFactory.create(nfceRetorno).append(arquivoSemComando).toString();
        }

        // no quoted lines found: repeat the whole file instead
        if (nfceRetorno.equals("")) {
            for (int i = 0; i < numeroCopias; i++) {
                nfceRetorno = TextConcat.concat(TextConcat.concat(nfceRetorno, arquivocompleto), "\n\n\n\n");
            }
        }
        // Lines were joined without "\n", so only lines that ended in "\r" get a line break back.
        // "X\"abc\"\r" becomes "abc\r\n", and lines without "\r" run together.
        nfceRetorno = nfceRetorno.replace("\r", "\r\n");
        nfceRetorno = nfceRetorno.replace("\"", "");
        return nfceRetorno;
    }

    public void retornaConfHora(String cf_pf, char[] paramout) {
        int a1[] = new int[5];
        int a2[] = new int[5];
        // Local time at minute precision, in the same field order as the parsed stamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String hora = sdf.format(new Date(System.currentTimeMillis()));
        String diferenca = "";
        try {
            SAXBuilder parser = new SAXBuilder();
            Element nodoCFe = parser.build(new StringReader(cf_pf)).getRootElement();
            List<Element> rootNodes = nodoCFe.getChildren();

            // Needs element 11 of nodoCFe.getChildren() to hold at least 19 characters, e.g.
            // yyyy-MM-ddTHH:mm:ss, which reduces to yyyyMMddHHmmss.
            String data = rootNodes.get(11).getText();
            data = data.substring(0, 19);
            data = data.replace("-", "");
            data = data.replace(":", "");
            data = data.replace(" ", "");
            data = data.replace("T", "");

            // Only the first 12 digits are used, so seconds are ignored.
            a1[0] = Integer.valueOf(data.substring(0, 4));
            a1[1] = Integer.valueOf(data.substring(4, 6));
            a1[2] = Integer.valueOf(data.substring(6, 8));
            a1[3] = Integer.valueOf(data.substring(8, 10));
            a1[4] = Integer.valueOf(data.substring(10, 12));

            a2[0] = Integer.valueOf(hora.substring(0, 4));
            a2[1] = Integer.valueOf(hora.substring(4, 6));
            a2[2] = Integer.valueOf(hora.substring(6, 8));
            a2[3] = Integer.valueOf(hora.substring(8, 10));
            a2[4] = Integer.valueOf(hora.substring(10, 12));

            // signed difference per field: year, month, day, hour, minute
            int tmp = 0;
            // Fields are subtracted one by one with no borrowing. Stamp 10:59 against now 11:01
            // gives "+0+0+0+1-58".
            for (int i = 0; i < 5; i++) {
                tmp = a2[i] - a1[i];
                if (tmp > 0)
                  diferenca = StringBuilderFactory.create(diferenca + "+").append(tmp).toString();
                else if (tmp < 0)
                  diferenca = StringBuilderFactory.create(diferenca).append(tmp).toString();
                else
                  diferenca = diferenca + "+0";
            }

            char[] retorno = diferenca.toCharArray();

            // paramout must be at least as long as the result. It is not terminated, and trailing
            // characters keep their old values.
            for (int i = 0; i < retorno.length; i++) {
                paramout[i] = retorno[i];

            }
        } catch (Exception ex) {
            // Every failure, including bad substrings or a short paramout, becomes code -2
            // carrying the original message.
            throw new TelleviaException(-2, ex.getMessage());
        }
    }

    public String separarCod(int separa, String cf_pf) {
        try {
            SAXBuilder parser = new SAXBuilder();
            Element root = parser.build(new StringReader(cf_pf)).getRootElement();
            String retorno = "";

            // Each case wraps the value in its own tag. Cases 4, 6 and 7 read from Resumo, and
            // case 5 has no branch and returns "".
            switch (separa) {
                case 1:
                    retorno = "<DocSitDescricao>";
                    retorno = retorno + root.getChildText("DocSitDescricao");
                    return retorno + "</DocSitDescricao>";
                case 2:
                    retorno = "<DocSitCodigo>";
                    retorno = retorno + root.getChildText("DocSitCodigo");
                    return retorno + "</DocSitCodigo>";
                case 3:
                    retorno = "<DocXML>";
                    retorno = retorno + root.getChildText("DocXML");
                    return retorno + "</DocXML>";
                case 4:
                    retorno = "<DocDataEmissao>";
                    Element data = root.getChild("Resumo", Namespace.NO_NAMESPACE);
                    String dataEmissao = data.getChildText("DocDataEmissao");
                    retorno = retorno + dataEmissao;
                    return retorno + "</DocDataEmissao>";
                case 6:
                    retorno = "<DocCNPJDestinatario>";
                    Element CNPJ = root.getChild("Resumo", Namespace.NO_NAMESPACE);
                    String docCNPJDestinatario = CNPJ.getChildText("DocCNPJDestinatario");
                    retorno = retorno + docCNPJDestinatario;
                    return retorno + "</DocCNPJDestinatario>";
                case 7:
                    retorno = "<DocVlrTotal>";
                    Element resumo1 = root.getChild("Resumo", Namespace.NO_NAMESPACE);
                    String totalCFe = resumo1.getChildText("DocVlrTotal");
                    retorno = retorno + totalCFe;
                    return retorno + "</DocVlrTotal>";
                case 8:
                    retorno = "<DocModelo>";
                    retorno = retorno + root.getChildText("DocModelo");
                    return retorno + "</DocModelo>";
                case 9:
                    retorno = "<DocNumero>";
                    retorno = retorno + root.getChildText("DocNumero");
                    return retorno + "</DocNumero>";
                case 10:
                    retorno = "<DocSerie>";
                    retorno = retorno + root.getChildText("DocSerie");
                    return retorno + "</DocSerie>";
                case 11:
                    retorno = "<DocChaAcesso>";
                    retorno = retorno + root.getChildText("DocChaAcesso");
                    return retorno + "</DocChaAcesso>";
                case 12:
                    retorno = "<dhRecbto>";
                    retorno = retorno + root.getChildText("dhRecbto");
                    return retorno + "</dhRecbto>";
                case 13:
                    retorno = "<DocProtocolo>";
                    retorno = retorno + root.getChildText("DocProtocolo");
                    return retorno + "</DocProtocolo>";
                case 14:
                    // writes the DANFE and XML files, then falls through to return an empty string
                    StringBuffer arquivoPDF = new StringBuffer();
                    // Uses infNF entries 0 (XML), 1 and 2 (file name base).
                    String[] infoNF = separarXmlRet64(cf_pf, this.context);
                    apagarArquivo("EnvioWSConsulta.xml", this.context);
                    gerarArquivo(infoNF[0], "EnvioWSConsulta.xml", this.context);
                    String scr = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", infoNF[1], arquivoPDF);
                    gerarPdf(arquivoPDF.toString(), infoNF[2] + "_DANFE", scr, 1, this.context);
                    gerarPdf(infoNF[0], infoNF[2] + "_XML", this.context);

                default:
                    return "";
            }
        } catch (Exception ucErro) {
            // Any failure, including a TelleviaException raised inside, is reported as -1 with a
            // generic message.
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }
    
    public String separarCodCont(int separa, String retornoContingencia) {
        try {
            SAXBuilder parser = new SAXBuilder();
            Element root = parser.build(new StringReader(retornoContingencia)).getRootElement();

            Element infNFe = root.getChild("infNFe", root.getNamespace());
            String retorno = "";

            switch (separa) {
                case 1:
                    retorno = "<DocChaAcesso>";
                    // Strips every "NFe" and the "[Attribute: Id=\"...\"]" wrapper, so a bare Id
                    // value and its wrapped text both reduce to the access key alone.
                    retorno = StringBuilderFactory.create(retorno).append(infNFe.getAttributeValue("Id").replace("NFe", "").replace("[Attribute: Id=\"", "").replace("\"]", "")).toString();
                    return retorno + "</DocChaAcesso>";
                case 2:
                    retorno = "<DocNumero>";
                    Element ide = infNFe.getChild("ide", root.getNamespace());
                    String nNFe = ide.getChildText("nNF", root.getNamespace());
                    retorno = retorno + nNFe;
                    return retorno + "</DocNumero>";
                case 3:
                    retorno = "<DocSerie>";
                    ide = infNFe.getChild("ide", root.getNamespace());
                    String serie = ide.getChildText("serie", root.getNamespace());
                    retorno = retorno + serie;
                    return retorno + "</DocSerie>";
                case 4:
                    retorno = "<DocDataEmissao>";
                    ide = infNFe.getChild("ide", root.getNamespace());
                    String dhEmi = ide.getChildText("dhEmi", root.getNamespace());
                    retorno = retorno + dhEmi;
                    return retorno + "</DocDataEmissao>";
                case 5:
                    // Only cases 5 and 6 test infNFe for null. In the others a null makes the call
                    // throw, which ends as -1.
                    if (infNFe != null) {
                        Element dest = infNFe.getChild("dest", root.getNamespace());
                        String cpf = dest.getChildText("CPF", root.getNamespace());
                        String cnpj = dest.getChildText("CNPJ", root.getNamespace());
                        String nNFe2 = dest.getChildText("idEstrangeiro", root.getNamespace());
                        // When several identifiers are present, DestID wins, then CNPJ over CPF.
                        // With none, "" is returned.
                        if (cpf != null)
                            retorno = "<DestCPF>" + cpf + "</DestCPF>";
                        if (cnpj != null)
                            retorno = "<DestCNPJ>" + cnpj + "</DestCNPJ>";
                        if (nNFe2 != null)
                            return "<DestID>" + nNFe2 + "</DestID>";
                        else
                            return retorno;
                    } else {
                        return retorno;
                    }
                case 6:
                    if (infNFe != null) {
                        Element destinatario = infNFe.getChild("dest", root.getNamespace());
                        String xNome = destinatario.getChildText("xNome", root.getNamespace());
                        if (xNome != null) {
                            retorno = "<DestxNome>";
                            retorno = StringBuilderFactory.create(retorno).append(xNome).toString();
                            return retorno + "</DestxNome>";
                        } else
                            return retorno;
                    } else {
                        return retorno;
                    }
                case 7:
                    retorno = "<DocVlrTotal>";
                    // vNF is read from the first child of the first total element.
                    Element total = infNFe.getChildren("total", root.getNamespace()).get(0);
                    List<Element> vlrTotalList = total.getChildren();
                    Element vlr = vlrTotalList.get(0);
                    String vNF = vlr.getChildText("vNF", root.getNamespace());
                    retorno = retorno + vNF;
                    return retorno + "</DocVlrTotal>";
                case 8:
                    retorno = "<LinkQRCode>";
                    // Reads the raw text, not the parsed tree.
                    String qrCode = fnRetornarValorTagXML(retornoContingencia, "qrCode");
                    retorno = StringBuilderFactory.create(retorno).append(qrCode).toString();
                    return retorno + "</LinkQRCode>";
                default:
                    return "";
            }
        } catch (Exception ucErro) {
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }

    public void separarInfoCont(String retornoContingenciaInfo, String retornoContingencia, int opcao, char[] quantTransRestantes, char[] reqResTransAtual, char[] totResTransAtual, char[] protocoloNota, char[] chaveNota, char[] codigoNota) {
        SAXBuilder parser = new SAXBuilder();
        // Runs outside the try, so its failures propagate. Failures after it are swallowed and can
        // leave the output arrays partly filled.
        new Op_XmlContingencia(this.context).sepraraInfoXML(retornoContingenciaInfo, quantTransRestantes, reqResTransAtual, totResTransAtual);
        try {
            Element nodoCFe;
            char[] resposta;
            // Options 1 and 2 parse the text as is and take the key from DocChaAcesso. Any other
            // option wraps it in <migrate> for a single enclosing element and takes the key from
            // configuration.
            if (opcao == 1 || opcao == 2) {
                nodoCFe = parser.build(new StringReader(retornoContingencia)).getRootElement();
                resposta = nodoCFe.getChildText("DocChaAcesso").toCharArray();

            } else {
                nodoCFe = parser.build(new StringReader("<migrate>" + retornoContingencia + "</migrate>")).getRootElement();
                String chaveSat = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
                chaveSat = chaveSat.trim();
                resposta = chaveSat.toCharArray();
            }

            Element nodoResumo = nodoCFe.getChild("Situacao", Namespace.NO_NAMESPACE);
            String codigo = nodoResumo.getChildText("SitCodigo");
            char[] protocolo = nodoCFe.getChildText("DocProtocolo").toCharArray();

            String s_codigo = String.valueOf(codigo.toCharArray());

            // The protocol is copied only for 100, 101, 102 and 150. Code and key are always
            // copied.
            if (s_codigo.equals("100") || s_codigo.equals("101") || s_codigo.equals("102") || s_codigo.equals("150"))
                Utils.fnCharToChar(protocolo, protocoloNota);

            Utils.fnCharToChar(codigo.toCharArray(), codigoNota);
            Utils.fnCharToChar(resposta, chaveNota);

        } catch (Exception ex) {
        }
    }

    public int verificaCodigo(int separa, String cf_pf) {

        try {
            SAXBuilder parser;
            String codigo = "";
            int resultadoFinal = -1;
            Element root;
            parser = new SAXBuilder();
            // Same option rule as separarInfoCont: 1 and 2 parse as is, anything else is wrapped
            // in <migrate>.
            if (separa == 1 || separa == 2) {
                root = parser.build(new StringReader(cf_pf)).getRootElement();

            } else {
                root = parser.build(new StringReader("<migrate>" + cf_pf + "</migrate>")).getRootElement();
            }
            Element situacao = root.getChild("Situacao", Namespace.NO_NAMESPACE);
            codigo = situacao.getChildText("SitCodigo");
            // A blank or non-numeric SitCodigo throws and is reported as -1.
            resultadoFinal = Integer.valueOf(codigo);

            return resultadoFinal;
        } catch (Exception ucErro) {
            throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
        }
    }

    public NFCe(Context context) {
        this.context = context;
    }

	/*
	 * Recomputes the tax tags of the XML fragment passed in parametros for a new base. Each value is
	 * brought to two decimals by arredondarTruncar and written back as "%.2f" text. Every method
	 * returns the edited fragment, and some return an empty string in the cases noted.
	 */
    /**
     * With an empty pMVAST the ST base stays 0, so vBCST is written as 0.00.
     */
    private String fnAtualizarICMS10(double dblBaseICMS, String parametros) {

        //calcula os novos valores
        double dblNovoValorICMS = arredondarTruncar((Double.valueOf(fnRetornarValorTagXML(parametros, "pICMS")) / 100) * dblBaseICMS, 2 , context);
        double dblNovoBaseST = 0;

        String strBaseST = fnRetornarValorTagXML(parametros,"pMVAST");

        if (!fnTaVazio(strBaseST)) {
            dblNovoBaseST = Double.valueOf(strBaseST)/100*dblBaseICMS + dblBaseICMS;
        }

        // vICMSST is pICMSST percent of the ST base minus the item's own ICMS.
        double dblValRetornado = Double.valueOf(fnRetornarValorTagXML(parametros,"pICMSST"))/100* dblNovoBaseST;
        dblValRetornado = dblValRetornado - dblNovoValorICMS;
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
            VL_BASE_CALCULO = Double.parseDouble(lvBCICMS);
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

            VL_UNITARIO  = Double.parseDouble(lVlrUnitario);
            QTDE_VENDIDA = Double.parseDouble(lQtdeVendida);
            VL_DESCONTO  = Double.parseDouble(lVlrDesconto);
            VL_OUTROS    = Double.parseDouble(lVlrOutros);

            double VL_TOTAL = ItemTotalCalculator.calculate(VL_UNITARIO, QTDE_VENDIDA, VL_OUTROS, VL_DESCONTO);

            VL_BASE_CALCULO = Utils.arredondarTruncar(VL_TOTAL, 2, this.context);
        }

        double VL_ALIQUOTA_ICMS = Double.parseDouble(
                procurarTagPersistencia("pICMS", pElementosICMS)
        );

        double VL_ICMS = 0;

        String lvICMS = procurarTagPersistencia("vICMS", pElementosICMS);

        if (!Utils.fnTaVazio(lvICMS))
        {
            VL_ICMS = Double.parseDouble(lvICMS);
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
            lVLBaseFCP = Double.parseDouble(lFCPAliq);

            String lFCPVal = procurarTagPersistencia("vFCP", pElementosICMS);

            if (!Utils.fnTaVazio(lFCPVal))
            {
                lVLICMSFCP = Double.parseDouble(lFCPVal);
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

        double INT_QTDE_UNI_ICMS = Double.parseDouble(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        );

        double DBL_ALIQ_FIXA = Double.parseDouble(
                procurarTagPersistencia("adRemICMS", pElementosICMS)
        );

        double vICMSMono = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMono", pElementosICMS)))
        {
            vICMSMono = Double.parseDouble(
                    procurarTagPersistencia("vICMSMono", pElementosICMS)
            );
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

        double INT_QTDE_UNI_ICMS = Double.parseDouble(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        );

        // ADREMICMS
        double DBL_ALIQ_FIXA = Double.parseDouble(
                procurarTagPersistencia("adRemICMS", pElementosICMS)
        );

        // ADREMICMSRETEN
        double DBL_ALIQ_FIXA_RETEN = Double.parseDouble(
                procurarTagPersistencia("adRemICMSReten", pElementosICMS)
        );

        double vICMSMono = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMono", pElementosICMS)))
        {
            vICMSMono = Double.parseDouble(
                    procurarTagPersistencia("vICMSMono", pElementosICMS)
            );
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
            DBL_VAL_FIXO_RETEN = Double.parseDouble(
                    procurarTagPersistencia("vICMSMonoReten", pElementosICMS)
            );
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
            VL_BASE_CALCULO = Double.parseDouble(lvBCICMS);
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

            VL_UNITARIO  = Double.parseDouble(lVlrUnitario);
            QTDE_VENDIDA = Double.parseDouble(lQtdeVendida);
            VL_DESCONTO  = Double.parseDouble(lVlrDesconto);
            VL_OUTROS    = Double.parseDouble(lVlrOutros);

            double VL_TOTAL = ItemTotalCalculator.calculate(VL_UNITARIO, QTDE_VENDIDA, VL_OUTROS, VL_DESCONTO);

            VL_BASE_CALCULO = Utils.arredondarTruncar(VL_TOTAL, 2, this.context);
        }

        double PER_REDUCAO_BASE_ICMS = Double.parseDouble(
                procurarTagPersistencia("pRedBC", pElementosICMS)
        );

        VL_BASE_CALCULO = VL_BASE_CALCULO - Utils.arredondarTruncar(VL_BASE_CALCULO * (PER_REDUCAO_BASE_ICMS/100), 2, this.context);

        double VL_BASE_CALCULO_RED = VL_BASE_CALCULO ;

        double VL_ALIQUOTA_ICMS = Double.parseDouble(
                procurarTagPersistencia("pICMS", pElementosICMS)
        );

        VL_ALIQUOTA_ICMS = Utils.arredondarTruncar( VL_ALIQUOTA_ICMS / (1 - (PER_REDUCAO_BASE_ICMS/100)), 2, this.context);

        double VL_ICMS = 0;

        String lvICMS = procurarTagPersistencia("vICMS", pElementosICMS);

        if (!Utils.fnTaVazio(lvICMS))
        {
            VL_ICMS = Double.parseDouble(lvICMS);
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
            lVLAliqFCP = Double.parseDouble(lFCPAliq);

            String lFCPBase = procurarTagPersistencia("vBCFCP", pElementosICMS);

            if (!Utils.fnTaVazio(lFCPBase))
            {
                // Apenas transfere o valor, não é feita nenhuma validação
                lVLBaseFCP = Double.parseDouble(lFCPBase);
            }
            else
            {
                lVLBaseFCP = VL_BASE_CALCULO_RED;
            }

            String lFCPVal = procurarTagPersistencia("vFCP", pElementosICMS);

            if (!Utils.fnTaVazio(lFCPVal))
            {
                // Apenas transfere o valor, não é feita nenhuma validação
                lVLICMSFCP = Double.parseDouble(lFCPVal);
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

        double INT_QTDE_UNI_ICMS = Double.parseDouble(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        );

        // ADREMICMSDIF
        double DBL_ALIQ_FIXA = Double.parseDouble(
                procurarTagPersistencia("adRemICMSDif", pElementosICMS)
        );

        // VICMSMONODIF
        double vICMSMonoDif = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMonoDif", pElementosICMS)))
        {
            vICMSMonoDif = Double.parseDouble(
                    procurarTagPersistencia("vICMSMonoDif", pElementosICMS)
            );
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

        double INT_QTDE_UNI_ICMS = Double.parseDouble(
                procurarTagPersistencia("pszQuantidade", pElementosItem)
        );

        // ADREMICMSRET
        double DBL_ALIQ_FIXA = Double.parseDouble(
                procurarTagPersistencia("adRemICMSRet", pElementosICMS)
        );

        // VICMSMONORET
        double vICMSMono = 0;

        if (!Utils.fnTaVazio(procurarTagPersistencia("vICMSMonoRet", pElementosICMS)))
        {
            vICMSMono = Double.parseDouble(
                    procurarTagPersistencia("vICMSMonoRet", pElementosICMS)
            );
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

	private String[] fnCalcularImpostoICMS90( String[] lstProd, String[] lstImposto ){
        
        // Slots whose tag group is absent stay null, so callers get a fixed-size array with gaps
        // rather than a compacted list.
        String[] conteudo = new String[13];
        double     iVBC = 0.0; 
             double   iPRedBC = 0.0;
             double   iPICMS = 0.0;
             double   iVICMS = 0.0;
             double   ivBCFCP = 0.0;
             double   iPFCP = 0.0;
             double   iVFCP = 0.0;
             
             
             // An explicit vBC tag wins. Otherwise the base is rebuilt from the product's price,
             // quantity, other charges and discount, all of which must then parse as numbers or
             // Double.valueOf throws.
             String vBC = procurarTagPersistencia("vBC",lstImposto);
         
             if(!fnTaVazio(vBC))
                 iVBC = Double.valueOf(vBC);
             else
             {                
                     double dpPrecoUnitario = Double.valueOf( procurarTagPersistencia("pszPrecoUnitario", lstProd));
                     double dpQuantidade    = Double.valueOf( procurarTagPersistencia("pszQuantidade", lstProd)   );
                     double dpvDesconto     = Double.valueOf( procurarTagPersistencia("pszvDesc", lstProd)   );
                     double dpvOutros       = Double.valueOf( procurarTagPersistencia("pszvOutr", lstProd)   );
                     iVBC = arredondarTruncar(ItemTotalCalculator.calculate( dpPrecoUnitario, dpQuantidade, dpvOutros, dpvDesconto ), 2, this.context);
             }

             // The reduction is applied to the base before the ICMS and FCP values are derived
             // from it. For example, vBC 100.00 with pRedBC 20 gives 100.00 - 20.00 = 80.00.
             // Moving this step after the vICMS calculation would tax the unreduced base.
             String pRedBC = procurarTagPersistencia("pRedBC",lstImposto);
             if(!fnTaVazio(pRedBC)) {
                 iPRedBC = Double.valueOf(pRedBC); 
             iVBC-=arredondarTruncar((iPRedBC/100)*iVBC, 2, this.context);
             }  
             
             // Without pICMS, both iPICMS and iVICMS stay 0.0 even if vICMS is present. A given
             // vICMS is only read when pICMS is set.
             String pICMS = procurarTagPersistencia("pICMS",lstImposto);
             if(!fnTaVazio(pICMS)) 
                     {
             iPICMS = Double.valueOf(pICMS);
             
             // A supplied vICMS overrides the computed one. Otherwise it is pICMS percent of the
             // reduced base, e.g. 18% of 80.00 = 14.40, taken to two decimals by
             // arredondarTruncar.
             String vICMS = procurarTagPersistencia("vICMS",lstImposto);
             if(!fnTaVazio(vICMS)) 
                 iVICMS = Double.valueOf(vICMS);
             else
                 iVICMS = arredondarTruncar((iPICMS/100)*iVBC, 2, this.context);
             
                     }
             
                     String pFCP =procurarTagPersistencia("pFCP",lstImposto);
             if(!fnTaVazio(pFCP)) {
                 iPFCP = Double.valueOf(pFCP); 
                 
                 // With no vBCFCP tag, the FCP base defaults to the already reduced ICMS base, not
                 // the original one.
                 ivBCFCP = !fnTaVazio(procurarTagPersistencia("vBCFCP",lstImposto)) ?  Double.valueOf(procurarTagPersistencia("vBCFCP",lstImposto)) : iVBC;
                 
                 String vFCP =procurarTagPersistencia("vFCP",lstImposto) ;
                 if(!fnTaVazio(vFCP)) 
                     iVFCP = Double.valueOf(vFCP);
                 else
                     iVFCP = arredondarTruncar((iPFCP/100)*ivBCFCP, 2, this.context);
                 
             }  
             
             conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMS90";
             conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
          conteudo[2] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",lstImposto);
          
          String modBC = procurarTagPersistencia("modBC",lstImposto);
         // The whole base/rate group is emitted only when modBC is present. The values computed
         // above are discarded otherwise, leaving slots 3-7 null.
         if(!fnTaVazio(modBC)) 
          {
              conteudo[3] = "ICMSModBC"+D_CERQUILHA+modBC;
              conteudo[4] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iVBC );
              // pRedBC is emitted only when nonzero, so an explicit "0" reduction leaves slot 5
              // null.
              if(iPRedBC != 0)
                 conteudo[5] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iPRedBC );
              conteudo[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iPICMS );
              conteudo[7]= "ICMSvICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iVICMS );
          }
          
         // The gate is the parsed rate, so a pFCP tag of "0" produces no FCP group even though the
         // tag was present.
         if(iPFCP != 0) {
             conteudo[8] = "ICMSvBCFCP"+D_CERQUILHA+fnFormatarValor( "%.2f", ivBCFCP );
             conteudo[9] = "ICMSpFCP"+D_CERQUILHA+fnFormatarValor( "%.2f", iPFCP );
             conteudo[10] = "ICMSvFCP"+D_CERQUILHA+fnFormatarValor( "%.2f", iVFCP );
         }
          
         String vICMSDeson = procurarTagPersistencia("vICMSDeson",lstImposto) ;
         if(!fnTaVazio(vICMSDeson)) {
             // vICMSDeson is copied as received, without the two-decimal formatting used for the
             // computed values.
             conteudo[11] = "ICMSvICMSDeson"+D_CERQUILHA+vICMSDeson;
         conteudo[12] = "ICMSmotDesICMS"+D_CERQUILHA+procurarTagPersistencia("motDesICMS",lstImposto);
         }
           
            return conteudo;
 }

 private String[] fnCalcularImpostoICMSSN102( String[] lstProd, String[] lstImposto ){

     int qtdAtributos =3;
        
        // Only origin and CSOSN are emitted; there is nothing to calculate for this group.
        String[] conteudo = new String[qtdAtributos];
             
             conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN102";
             conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
          conteudo[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",lstImposto);   
          
          return conteudo;
 }
 
 private String[] fnCalcularImpostoICMSSN500( String[] lstProd, String[] lstImposto ){

     int qtdAtributos = 14;
        
        // Slots 0-2 are always set. Each of the three optional groups below fills its own fixed
        // slots or leaves them null, independent of the others.
        String[] conteudo = new String[qtdAtributos];
        
        conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN500";
        conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
        conteudo[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",lstImposto);
        
        String vBCSTRet  = procurarTagPersistencia("vBCSTRet",lstImposto) ;
        if(!fnTaVazio(vBCSTRet)) {      
         conteudo[3]  = "ICMSvBCSTRet"+D_CERQUILHA+vBCSTRet;          
         conteudo[4]  = "ICMSpST"+D_CERQUILHA+procurarTagPersistencia("pST",lstImposto) ;         
         conteudo[5]  = "ICMSvICMSSubstituto"+D_CERQUILHA+procurarTagPersistencia("vICMSSubstituto",lstImposto);           
         conteudo[6]  = "ICMSvICMSSTRet"+D_CERQUILHA+procurarTagPersistencia("vICMSSTRet",lstImposto);
        }
        
        String vBCFCPSTRet  = procurarTagPersistencia("vBCFCPSTRet",lstImposto) ;
        if(!fnTaVazio(vBCFCPSTRet)) {
         conteudo[7]  = "ICMSvBCFCPSTRet"+D_CERQUILHA+vBCFCPSTRet;         
         conteudo[8]  = "ICMSpFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("pFCPSTRet",lstImposto);         
         conteudo[9]  = "ICMSvFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("vFCPSTRet",lstImposto);
        }
        
        String pRedBCEfet = procurarTagPersistencia("pRedBCEfet",lstImposto);
        if(!fnTaVazio(pRedBCEfet)) {
         conteudo[10] = "ICMSpRedBCEfet"+D_CERQUILHA+pRedBCEfet;         
         conteudo[11] = "ICMSvBCEfet"+D_CERQUILHA+procurarTagPersistencia("vBCEfet",lstImposto);
         conteudo[12] = "ICMSpICMSEfet"+D_CERQUILHA+procurarTagPersistencia("pICMSEfet",lstImposto);
         conteudo[13] = "ICMSvICMSEfet"+D_CERQUILHA+procurarTagPersistencia("vICMSEfet",lstImposto);
        }
        
        
        
        return conteudo;
       
}
 
private String[] fnCalcularImpostoICMSSN900( String[] lstProd, String[] lstImposto ){
        
        // Same base, reduction and ICMS rules as the ICMS90 builder, but with no FCP group and
        // with the simples credit in slots 8-9.
        String[] conteudo = new String[10];
        double     iVBC = 0.0; 
             double   iPRedBC = 0.0;
             double   iPICMS = 0.0;
             double   iVICMS = 0.0;
             
             
             String vBC = procurarTagPersistencia("vBC",lstImposto);
         
             if(!fnTaVazio(vBC))
                 iVBC = Double.valueOf(vBC);
             else
             {                
                     double dpPrecoUnitario = Double.valueOf( procurarTagPersistencia("pszPrecoUnitario", lstProd));
                     double dpQuantidade    = Double.valueOf( procurarTagPersistencia("pszQuantidade", lstProd)   );
                     double dpvDesconto     = Double.valueOf( procurarTagPersistencia("pszvDesc", lstProd)   );
                     double dpvOutros       = Double.valueOf( procurarTagPersistencia("pszvOutr", lstProd)   );
                     iVBC = arredondarTruncar(ItemTotalCalculator.calculate( dpPrecoUnitario, dpQuantidade, dpvOutros, dpvDesconto ), 2, this.context);
             }

             String pRedBC = procurarTagPersistencia("pRedBC",lstImposto);
             if(!fnTaVazio(pRedBC)) {
                 iPRedBC = Double.valueOf(pRedBC); 
             iVBC-=arredondarTruncar((iPRedBC/100)*iVBC, 2, this.context);
             }  
             
             String pICMS = procurarTagPersistencia("pICMS",lstImposto);
             if(!fnTaVazio(pICMS)) 
                     {
             iPICMS = Double.valueOf(pICMS);
             
             String vICMS = procurarTagPersistencia("vICMS",lstImposto);
             if(!fnTaVazio(vICMS)) 
                 iVICMS = Double.valueOf(vICMS);
             else
                 iVICMS = arredondarTruncar((iPICMS/100)*iVBC, 2, this.context);
             
                     }
             
             conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN900";
             conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
          conteudo[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",lstImposto);
          
          
          String modBC = procurarTagPersistencia("modBC",lstImposto);
         if(!fnTaVazio(modBC)) 
          {
              conteudo[3] = "ICMSModBC"+D_CERQUILHA+modBC;
              conteudo[4] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iVBC );
              if(iPRedBC != 0)
                 conteudo[5] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iPRedBC );
              conteudo[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iPICMS );
              conteudo[7]= "ICMSvICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iVICMS );
          }
          
          // The credit group depends only on pCredSN. vCredICMSSN is copied even if empty.
          String pCredSN = procurarTagPersistencia("pCredSN",lstImposto);
         if(!fnTaVazio(pCredSN)) {
              conteudo[8] = "ICMSpCredSN"+D_CERQUILHA+pCredSN;
              conteudo[9] = "ICMSvCredICMSSN"+D_CERQUILHA+procurarTagPersistencia("vCredICMSSN",lstImposto);
          }
              
           
            return conteudo;
 }

 private String[] fnCalcularImpostoISSQN( String[] lstProd, String[] lstImposto ){

    int qtdAtt = 17;
        
        String[] conteudo = new String[qtdAtt];
        double     ivBC = 0.0; 
        double   ipvAliq = 0.0;
        double   ipvISSQN = 0.0;      
         
        // The ISSQN tags carry a "psz" prefix, unlike the ICMS tags, which are looked up without
        // it.
        String veriTag = procurarTagPersistencia("pszvBC",lstImposto); 
        
            if(!fnTaVazio(veriTag))
                ivBC = Double.valueOf(veriTag);
            else
            {
                    double dpPrecoUnitario = Double.valueOf( procurarTagPersistencia("pszPrecoUnitario", lstProd));
                    double dpQuantidade    = Double.valueOf( procurarTagPersistencia("pszQuantidade", lstProd)   );
                    double dpvDesconto     = Double.valueOf( procurarTagPersistencia("pszvDesc", lstProd)   );
                    double dpvOutros       = Double.valueOf( procurarTagPersistencia("pszvOutr", lstProd)   );
                    ivBC = arredondarTruncar(ItemTotalCalculator.calculate( dpPrecoUnitario, dpQuantidade, dpvOutros, dpvDesconto ), 2, this.context);
            }
        
            veriTag = procurarTagPersistencia("pszvAliq",lstImposto);
            // Without pszvAliq, both the rate and the ISSQN value are written as 0 rather than
            // omitted. Slots 0-5, 11 and 16 are always filled.
            if(!fnTaVazio(veriTag))
            {
                ipvAliq = Double.valueOf(veriTag);
                // Example: base 200.00 at aliquot 5 gives 10.00.
                ipvISSQN = arredondarTruncar((ipvAliq/100)*ivBC, 2, this.context);
            }
        
        
        conteudo[0] = "pszImpostoISS"+D_CERQUILHA+"ISSQN";
        conteudo[1] = "ISSQNvBC"+D_CERQUILHA+fnFormatarValor( "%.2f", ivBC );
          // The aliquot is formatted to four decimals, while all money values use two.
          conteudo[2] = "ISSQNvAliq"+D_CERQUILHA+fnFormatarValor( "%.4f", ipvAliq );
          conteudo[3] = "ISSQNvISSQN"+D_CERQUILHA+fnFormatarValor( "%.2f", ipvISSQN );
          conteudo[4] = "ISSQNcMunFG"+D_CERQUILHA+procurarTagPersistencia("pszcMunFG",lstImposto);
          conteudo[5] = "ISSQNcListServ"+D_CERQUILHA+procurarTagPersistencia("pszcListServ",lstImposto);
        
        String pszvDeducao = procurarTagPersistencia("pszvDeducao",lstImposto);
        if( !fnTaVazio(pszvDeducao)) {
           // Optional monetary tags are re-formatted to two decimals, so they must be numeric or
           // Double.valueOf throws.
           conteudo[6] = "ISSQNvDeducao"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvDeducao ) );
        }
        
        String pszvOutro = procurarTagPersistencia("pszvOutro",lstImposto);
        if( !fnTaVazio(pszvOutro)) {
           conteudo[7] = "ISSQNvOutro"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvOutro ) );
        }
    
        String pszvDescIncond = procurarTagPersistencia("pszvDescIncond",lstImposto);
        if( !fnTaVazio(pszvDescIncond)) {
           conteudo[8] = "ISSQNvDescIncond"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvDescIncond ) );
        }
        
        String pszvDescCond = procurarTagPersistencia("pszvDescCond",lstImposto);
        if( !fnTaVazio(pszvDescCond)) {
           conteudo[9] = "ISSQNvDescCond"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvDescCond ) );
        }
        
        String pszvISSRet = procurarTagPersistencia("pszvISSRet",lstImposto);
        if( !fnTaVazio(pszvISSRet)) {
           conteudo[10] = "ISSQNvISSRet"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvISSRet ) );
        }
            
             conteudo[11] = "ISSQNindISS"+D_CERQUILHA+procurarTagPersistencia("pszindISS",lstImposto);
        
        String cServico = procurarTagPersistencia("pszcServico",lstImposto);
        if(!fnTaVazio(cServico)) {
                conteudo[12] = "ISSQNcServico"+D_CERQUILHA+cServico;
        }
        
        String cMun = procurarTagPersistencia("pszcMun",lstImposto);
        if(!fnTaVazio(cMun)) {
                conteudo[13] = "ISSQNcMun"+D_CERQUILHA+cMun;
        }
    
        String cPais = procurarTagPersistencia("pszcPais",lstImposto);
        if(!fnTaVazio(cPais)) {
                conteudo[14] = "ISSQNcPais"+D_CERQUILHA+cPais;
        }
        
        String nProcesso = procurarTagPersistencia("psznProcesso",lstImposto);
        if(!fnTaVazio(nProcesso)) {
                conteudo[15] = "ISSQNnProcesso"+D_CERQUILHA+nProcesso;
        }
        
            conteudo[16] = "ISSQNindIncentivo"+D_CERQUILHA+procurarTagPersistencia("pszindIncentivo",lstImposto);                       

        return conteudo;
    }
    
    private int fnCarregarCOFINS() {

		    String struTMP="";

		    String C050ALIQ = "IMPOSTO\\COFINS\\COFINSALIQ";

		    String C050QTDE = "IMPOSTO\\COFINS\\COFINSQTDE";

		    String C050NT = "IMPOSTO\\COFINS\\COFINSNT";

		    String C050OUTR = "IMPOSTO\\COFINS\\COFINSOUTR";

                    // The COFINS groups are tried in a fixed order: ALIQ, QTDE, NT, OUTR. The
                    // first one with a non-empty CST is used and the rest are ignored. If none has
                    // a CST, the method returns 0 without configuring anything.
                    if ( ! fnTaVazio( struTMP = pesquisarValor(C050ALIQ+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[2];

				    lst[0] = struTMP;

				    lst[1] = fnNormalizarDecimais( pesquisarValor(C050ALIQ+ "\\pCOFINS", 1, context) );

				    // The COFINS base is cleared in every branch before configuring. This way a
				    // base from a previous item cannot leak into this one.
				    setvBCCOFINS("");

				    return fnConfigCofinsAliq(lst);

			    }

			    else if ( ! fnTaVazio( struTMP = pesquisarValor(C050QTDE+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[2];

				    lst[0] = struTMP;

				    // The quantity-based rate is passed as stored, unlike the percentage rates,
				    // which go through fnNormalizarDecimais.
				    lst[1] = pesquisarValor(C050QTDE+ "\\vAliqProd", 1, context);

				    setvBCCOFINS("");

				    return fnConfigCofinsQtde(lst);
		    }

			    else if ( ! fnTaVazio( struTMP = pesquisarValor(C050NT+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[1];

				    lst[0] = struTMP;

				    setvBCCOFINS("");

				    return fnConfigCofinsNT(lst);

			    }

			    else if ( ! fnTaVazio( struTMP = pesquisarValor(C050OUTR+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[3];

				    lst[0] = struTMP;

				    lst[1] = fnNormalizarDecimais( pesquisarValor(C050OUTR+ "\\pCOFINS", 1, context) );

				    lst[2] = pesquisarValor(C050OUTR+ "\\vAliqProd", 1, context);

				    setvBCCOFINS("");

				    return fnConfigCofinsOutr(lst);

                } else {
                    return 0;
                }

		    }
	
    	private int fnCarregarCOFISST()
        {
            // Only one of the two entries is ever filled, and the other stays null. pCOFINS takes
            // precedence over vAliqProd.
            String[] sequencias = new String[2];

            String C500VALOR = "IMPOSTO\\COFINS\\COFINSST";

            String resposta = pesquisarValor(C500VALOR+"\\pCOFINS", 1, context);

            if( !fnTaVazio(resposta) )
            {
              sequencias[0] = fnNormalizarDecimais( resposta );

              return fnConfigCofinsst(sequencias);
            }
            else
            {
                resposta = pesquisarValor(C500VALOR+"\\vAliqProd", 1, context);

                if( !fnTaVazio(resposta) )
                {
                  sequencias[1] = resposta;

                  return fnConfigCofinsst(sequencias);
                }
            }
            // Returns 1 when neither rate is configured, unlike fnCarregarCOFINS, which returns 0
            // in the same situation.
            return 1;
        }
    	
    	private int fnCarregarCombustivel()
        {
    		String C700VALOR = "PROD\\COMB";
            String C700CIDE =   "PROD\\CIDE";
            String struTMP = "";
            String strQuantidade = "";
            									   
            String[] lst = new String[14];

            // The fuel group is loaded only when cProdANP is set. Otherwise the method returns 1
            // without calling fnConfCombustivel.
            if ( ! fnTaVazio( struTMP = pesquisarValor(C700VALOR+"\\cProdANP", 1, context) ) )
            {
                lst[0] = struTMP;
                // Slots 1 and 8-12 are always passed as empty strings.
                lst[1] = "";
                lst[2] = pesquisarValor(C700VALOR+"\\CODIF", 1, context);
                lst[3] = pesquisarValor(C700VALOR+"\\qTemp", 1, context);
                lst[4] = pesquisarValor(C700VALOR+"\\UFCons", 1, context);
                lst[5] = pesquisarValor(C700CIDE+"\\qBCProd", 1, context);
                lst[6] = pesquisarValor(C700CIDE+"\\vAliqProd", 1, context);
                lst[7] = pesquisarValor(C700CIDE+"\\vCIDE", 1, context);
                lst[8] = "";
                lst[9] = "";
                lst[10] = "";
                lst[11] = "";
                lst[12] = "";
                
                // lst[13] collects the optional fuel fields as "name=value;" pairs
                struTMP="";
            	// strQuantidade is reused as a scratch holder for each optional field. For
            	// example, descANP and pGLP present give "descANP=<value>;pGLP=<value>;". With
            	// none present, lst[13] is an empty string.
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\descANP", 1, context)))
            		struTMP += "descANP="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\pGLP", 1, context)))
            		struTMP += "pGLP="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\pGNn", 1, context)))
            		struTMP += "pGNn="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\pGNi", 1, context)))
            		struTMP += "pGNi="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\vPart", 1, context)))
            		struTMP += "vPart="+strQuantidade+";";
            		
            	lst[13] = struTMP;
            		
                return fnConfCombustivel(lst);
            }
            else
            {
                return 1;
            }
        }

	// Reads the ICMS tax settings from the stored configuration and passes them
	// to the matching fnConfigIcms method.
    /**
     * Faz a chama o método correspondente ao CST especificado nos dados de configuração
     *
     * @param vBC - Valor da BC do ICMS
     * @return Código de erro do método chamado, ou 1 se nenhum grupo de ICMS estiver configurado
     */
    private int fnCarregarICMS(String vBC) {
        // Stays 1 when no group below has a non-empty orig. Otherwise it takes whatever the chosen
        // fnConfigIcms method returns.
        int locRetorno = 1;
        // Reused for each group's orig lookup in turn. Only whether it is empty matters for
        // choosing the branch, after which it fills slot 0.
        String locICMS;

        // The NT version is read once and compared as an integer in every group that has
        // version-dependent fields. It must be a plain integer such as 400, because
        // Integer.parseInt throws NumberFormatException on an empty value or one like 4.00. Groups
        // 40, Part, ST, SN101 and SN102 never parse it, so they still run when the version is
        // blank.
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // Groups are tried in a fixed order: 00, 10, 20, 30, 40, 51, 60, 70, 90, Part, ST, then
        // the Simples Nacional groups 101, 102, 201, 202, 500 and 900. The first group whose orig
        // is not empty wins. If two groups have orig stored, the later one is ignored entirely, so
        // reordering these blocks changes which tax group is sent.
        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1, context);
        // Only orig decides whether this group is used. The other fields of the group are read and
        // passed on even if they are empty.
        if (!fnTaVazio(locICMS)) {
            // Slot positions are the contract with fnConfigIcms00: 0 orig, 1 CST, 2 modBC, 3 vBC,
            // 4 pFCP. Below version 400, slot 4 is passed as null.
            String[] locvICMS = new String[5];

            locvICMS[0] = locICMS; // orig
            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1, context); // CST
            locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1, context);  // modBC - Modalidade de recolhimento (vide tabela)
            // vBC comes from the caller unchanged and does not go through fnNormalizarDecimais. It
            // must already be in the decimal format the config method expects.
            locvICMS[3] = vBC;
            // With a stored version of 400, the test 400 >= 400 holds and pFCP is read. With 310
            // the read is skipped and slot 4 stays null.
            if (Integer.parseInt(strVersaoNT) >= 400) {
                locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context));  // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
            }
            // The stored vBC ICMS value is cleared before the config call in this group. Groups
            // 10, 30, 51, 70, Part, ST, SN101, SN201 and SN202 call their config method without
            // clearing it.
            setvBCICMS("");
            locRetorno = fnConfigIcms00(locvICMS);
        } else {
            // ICMS 10
            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1, context);
            if (!fnTaVazio(locICMS)) {
                // Eleven slots, with vBC at slot 3 as in ICMS00. Slots 0 to 8 are always filled.
                // Slots 9 (pFCP) and 10 (pFCPST) are filled only from version 400, so below it two
                // trailing nulls are passed.
                String[] locvICMS = new String[11];
                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                // The CST is passed as read. Only the config path of the group decides which
                // method runs, so the stored CST value is not checked against the group here.
                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1, context); // CST - Fixar em 10, se informar
                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                locvICMS[3] = vBC;
                // modBCST is a code and is passed raw. Only the percentage and value fields go
                // through fnNormalizarDecimais.
                locvICMS[4] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1, context)); // pRedBCST - Percentual da Redução de BC do ICMS ST
                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                if (Integer.parseInt(strVersaoNT) >= 400) {
                    locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                    locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                }
                // No setvBCICMS("") call comes before this config call, unlike the ICMS00 and
                // ICMS20 paths.
                locRetorno = fnConfigIcms10(locvICMS);
            } else {
                // ICMS 20
                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1, context);
                if (!fnTaVazio(locICMS)) {
                    // Here vBC sits at slot 4, after pRedBC at slot 3, not at slot 3 as in ICMS00
                    // and ICMS10. Each group keeps its own slot order, so fields cannot be copied
                    // between groups by index.
                    String[] locvICMS = new String[8];
                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1, context); // CST - Fixar em 20, se informar
                    locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                    locvICMS[4] = vBC;
                    locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1, context)); // vICMSDeson - Valor do ICMS desonerado
                    // motDesICMS is a reason code and is passed as read, without decimal
                    // normalization.
                    locvICMS[6] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1, context); // motDesICMS - O campo deve ser preenchido com: (0 =não informado), 1- Táxi, 2- Deficiente Físico, 3- Produtor Agropecuário, 4- Frotista/Locadora, 5- Diplomático/Consular, 6- Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio, 7- SUFRAMA, 9- Outros
                    // Below version 400, slot 7 stays null, so fnConfigIcms20 receives an
                    // eight-slot array with only seven values set.
                    if (Integer.parseInt(strVersaoNT) >= 400) {
                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                    }
                    setvBCICMS("");
                    locRetorno = fnConfigIcms20(locvICMS);
                } else {
                    // ICMS 30
                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1, context);
                    if (!fnTaVazio(locICMS)) {
                        // Ten slots and no vBC: the caller's vBC is not used in this group. Slot 9
                        // holds pFCPST, since this group has no plain pFCP, and is set only from
                        // version 400.
                        String[] locvICMS = new String[10];
                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1, context); // CST - Fixar em 30, se informar
                        locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido, 1- Lista Negativa (valor),2- Lista Positiva (valor), 3- Lista Neutra (valor), 4- Margem Valor Agregado (%), 5- Pauta (valor), 6- Valor da operação
                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                        locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1, context)); // pRedBCST - Percentual da Redução de BC do ICMS ST
                        locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                        locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                        // vICMSDeson - Valor do ICMS desonerado
                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1, context));
                        locvICMS[8] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1, context); // motDesICMS - O campo deve ser preenchido com: (0- não informado), 1- Táxi, 2- Deficiente Físico, 3- Produtor Agropecuário, 4- Frotista/Locadora, 5- Diplomático/Consular, 6- Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio, 7- SUFRAMA, 9- Outros
                        if (Integer.parseInt(strVersaoNT) >= 400) {
                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária vinculado ao Fundo de Combate à Pobreza
                        }
                        locRetorno = fnConfigIcms30(locvICMS);
                    } else {
                        // ICMS 40, 41, 50
                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1, context);
                        if (!fnTaVazio(locICMS)) {
                            // Four slots and no version check, so this path never parses the NT
                            // version. The stored CST chooses among 40, 41 and 50 within this
                            // single group.
                            String[] locvICMS = new String[4];
                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1, context); // CST: 40=Isenta, 41=Não tributada, 50=Suspensão
                            locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1, context)); // vICMSDeson - Valor do ICMS desonerado
                            locvICMS[3] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1, context); // motDesICMS - O campo deve ser preenchido com: (0- não informado), 1- Táxi, 2- Deficiente Físico, 3- Produtor Agropecuário, 4- Frotista/Locadora, 5- Diplomático/Consular, 6- Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio, 7- SUFRAMA, 9- Outros
                            setvBCICMS("");
                            locRetorno = fnConfigIcms40(locvICMS);
                        } else {
                            // ICMS 51
                            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1, context);
                            if (!fnTaVazio(locICMS)) {
                                // Nine slots, with vBC at slot 4. Only slot 8 (pFCP) depends on
                                // the version.
                                String[] locvICMS = new String[9];
                                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1, context); // CST 51=Diferimento
                                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1, context); // modBC Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%), 1- Pauta (Valor), 2- Preço Tabelado Máx. (valor), 3- Valor da operação
                                locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC 51
                                locvICMS[4] = vBC;
                                locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1, context)); // vICMSOp - Valor do ICMS da Operação
                                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1, context)); // pDif - Percentual do diferimento
                                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1, context)); // vICMSDif - Valor do ICMS da diferido
                                if (Integer.parseInt(strVersaoNT) >= 400) {
                                    locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                                }
                                // fnConfigIcms51 is called without clearing the stored vBC ICMS
                                // value first.
                                locRetorno = fnConfigIcms51(locvICMS);
                            } else {
                                // ICMS 60
                                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1, context);
                                if (!fnTaVazio(locICMS)) {
                                    // Eleven slots, but only four are always filled. Slots 4 to 10
                                    // (pFCPSTRet through vICMSEfet) are read only from version
                                    // 400, so below it seven nulls follow vICMSSTRet. The caller's
                                    // vBC is not used here.
                                    String[] locvICMS = new String[11];
                                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno, 3- Nacional - mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%, 4- Nacional - cuja produção tenha sido feita em conformidade com os processos produtivos básicos de que tratam as legislações citadas nos Ajustes, 5- Nacional - mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%, 6- Estrangeira - Importação direta, sem similar nacional, constante em lista de Resolução Camex e gás natural, 7- Estrangeira - Adquirida no mercado interno, sem similar nacional, constante lista CAMEX e gás natural
                                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1, context); // CST - Fixar em 60, se informar
                                    // vBCSTRet - Informar o valor do BC do ICMS ST cobrado anteriormente por ST
                                    locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1, context));
                                    // vICMSSTRet - Informar o valor do ICMS ST cobrado anteriormente por ST
                                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1, context));
                                    if (Integer.parseInt(strVersaoNT) >= 400) {
                                        locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context)); // pFCPSTRet - Percentual de ICMS relativo Fundo de Combate à Pobreza com Substituição Tributária cobrado anteriormente por ST
                                        locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context)); // pST - Percentual suportado pelo Sujeito Passivo
                                        locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context)); // vICMSSubstituto - Valor do ICMS próprio do Substituto
                                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context)); // pRedBCEfet - Percentual de redução da base de cálculo efetiva
                                        locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context)); // vBCEfet - Valor da base de cálculo efetiva
                                        locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context)); // pICMSEfet - Alíquota do ICMS efetiva
                                        locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context)); // vICMSEfet - Valor do ICMS efetivo
                                    }
                                    setvBCICMS("");
                                    locRetorno = fnConfigIcms60(locvICMS);
                                } else {
                                    // ICMS 70
                                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1, context);
                                    if (!fnTaVazio(locICMS)) {
                                        // Fourteen slots, with vBC at slot 4. Slots 12 and 13
                                        // depend on the version; the other twelve are always read.
                                        String[] locvICMS = new String[14];
                                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1, context); // CST - Fixar em 70, se informar
                                        locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                        locvICMS[4] = vBC;
                                        locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                        locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                        locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                        locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                        // vICMSDeson e motDesICMS - ICMS desonerado e motivo da desoneração
                                        locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1, context));
                                        // motDesICMS is a code and is not passed through
                                        // fnNormalizarDecimais, unlike vICMSDeson just above it.
                                        locvICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1, context);
                                        if (Integer.parseInt(strVersaoNT) >= 400) {
                                            locvICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                                            locvICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                        }
                                        // No setvBCICMS("") call comes before this config call.
                                        locRetorno = fnConfigIcms70(locvICMS);
                                    } else {
                                        // ICMS 90
                                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1, context);
                                        if (!fnTaVazio(locICMS)) {
                                            // Same fourteen-slot layout as ICMS70, so both config
                                            // methods receive the same field at the same index.
                                            // pFCP and pFCPST again take slots 12 and 13, only
                                            // from version 400.
                                            String[] locvICMS = new String[14];
                                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1, context); // CST - Fixar em 90, se informar
                                            locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                            locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                            locvICMS[4] = vBC;
                                            locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                            locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                            locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                            locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                            // vICMSDeson e motDesICMS - ICMS desonerado e motivo da desoneração
                                            locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1, context));
                                            locvICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1, context);
                                            if (Integer.parseInt(strVersaoNT) >= 400) {
                                                locvICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context)); // pFCP - Percentual de ICMS relativo ao Fundo de Combate à Pobreza (FCP)
                                                locvICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                            }
                                            setvBCICMS("");
                                            locRetorno = fnConfigIcms90(locvICMS);
                                        } else {
                                            // ICMS Part  10 e 90
                                            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1, context);
                                            if (!fnTaVazio(locICMS)) {
                                                // Twelve slots and no version-dependent field, so
                                                // this group runs even when the NT version is not
                                                // numeric. vBC is at slot 4.
                                                String[] locvICMS = new String[12];
                                                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1, context); // CST - 10 ou 90
                                                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                                locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                                locvICMS[4] = vBC;
                                                locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1, context)); // pBCOp - Percentual da BC operação própria
                                                // UFST is a state code and is passed raw, without
                                                // decimal normalization.
                                                locvICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1, context); // UFST - UF para qual é devido o ICMS ST
                                                locRetorno = fnConfigIcmsPart(locvICMS);
                                            } else {
                                                // ICMS ST
                                                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1, context);
                                                if (!fnTaVazio(locICMS)) {
                                                    // Six value slots, with no vBC and no version check.
                                                    String[] locvICMS = new String[6];
                                                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1, context); // CST - 60 Cobrado anteriormente por ST
                                                    locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1, context)); // vBCSTRet - Valor da BC do ICMS ST retido
                                                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1, context)); // vICMSSTRet - Valor do ICMS ST retido
                                                    locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1, context)); // vBCSTDest - Valor da BC do ICMS ST da UF destino
                                                    locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1, context)); // vICMSSTDest - Valor do ICMS ST da UF destino
                                                    locRetorno = fnConfigIcmsST(locvICMS);
                                                } else {
                                                    // Grupo de imposto do Simples Nacional
                                                    // ICMSSN101
                                                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1, context);
                                                    if (!fnTaVazio(locICMS)) {
                                                        // The Simples Nacional groups store CSOSN in slot 1
                                                        // instead of CST. Selection still depends only on
                                                        // orig being present.
                                                        String[] locvICMS = new String[4];
                                                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1, context); // CSOSN - 101 Tributada pelo Simples Nacional com permissão de crédito
                                                        locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1, context)); // pCredSN - Alíquota aplicável de cálculo do crédito (Simples Nacional)
                                                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1, context)); // vCredICMSSN - Valor crédito do ICMS que pode ser aproveitado nos termos do art. 23 da LC 123 (Simples Nacional)
                                                        locRetorno = fnConfigIcmsSN101(locvICMS);
                                                    } else {
                                                        // ICMSSN102 - Tributada pelo simples nacional sem permissão de crédito
                                                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1, context);
                                                        if (!fnTaVazio(locICMS)) {
                                                            // Only two slots, orig and CSOSN. The CSOSN value
                                                            // chooses among 102, 103, 300 and 400 within this
                                                            // group.
                                                            String[] locvICMS = new String[2];
                                                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1, context); // CSOSN - CSOSN = 102 Tributada pelo Simples Nacional sem permissão de crédito,  = 103 Isenção do ICMS no Simples Nacional para faixa de receita bruta,  = 300 Imune,  = 400 Não tributada pelo Simples Nacional,
                                                            setvBCICMS("");
                                                            locRetorno = fnConfigIcmsSN102(locvICMS);
                                                        } else {
                                                            // ICMSSN 201 - Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por Substituição Tributária
                                                            locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1, context);
                                                            if (!fnTaVazio(locICMS)) {
                                                                // Nine slots, no vBC and no vBCST. Slot 8 (pFCPST) is read only
                                                                // from version 400.
                                                                String[] locvICMS = new String[9];
                                                                locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1, context); // CSOSN - 201 Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por substituição tributária
                                                                locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                                locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                                locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                                locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                                locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1, context)); // pCredSN - Alíquota aplicável de cálculo do crédito (Simples Nacional)
                                                                locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1, context)); // vCredICMSSN - Valor crédito do ICMS que pode ser aproveitado nos termos do art. 23 da LC 123 (Simples Nacional)
                                                                if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                    locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                                                }
                                                                locRetorno = fnConfigIcmsSN201(locvICMS);
                                                            } else {
                                                                // ICMSSN 202
                                                                locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1, context);
                                                                if (!fnTaVazio(locICMS)) {
                                                                    // Eight slots and no vBC. Slot 7 (pFCPST) is read
                                                                    // only from version 400.
                                                                    String[] locvICMS = new String[8];
                                                                    locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                    locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1, context); // CSOSN - 202 Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por substituição tributária. 203 Isenção para faixa de receita bruta e com cobrança do ICMS por substituição tributária
                                                                    locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                                    locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                                    locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                                    locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                                    locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                                    if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                        locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                                                    }
                                                                    locRetorno = fnConfigIcmsSN202(locvICMS);
                                                                } else {
                                                                    // ICMSSN500 - grupo de tributação cobrado anteriormente por substituição tributária
                                                                    locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1, context);
                                                                    if (!fnTaVazio(locICMS)) {
                                                                        // Same eleven-slot layout as ICMS60, with CSOSN in
                                                                        // slot 1. Slots 4 to 10 are read only from version
                                                                        // 400.
                                                                        String[] locvICMS = new String[11];
                                                                        locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                        locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1, context); // CSOSN - 500 ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação
                                                                        // vBCSTRet Informar o valor do BC do ICMS ST cobrado anteriormente por ST
                                                                        locvICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1, context));
                                                                        // vICMSSTRet - Informar o valor do ICMS ST cobrado anteriormente por ST
                                                                        locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1, context));
                                                                        if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                            locvICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context)); // pFCPSTRet - Percentual de ICMS relativo Fundo de Combate à Pobreza com Substituição Tributária cobrado anteriormente por ST
                                                                            locvICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context)); // pST - Percentual suportado pelo Sujeito Passivo
                                                                            locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context)); // vICMSSubstituto - Valor do ICMS próprio do Substituto
                                                                            locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context)); // pRedBCEfet - Percentual de redução da base de cálculo efetiva
                                                                            locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context)); // vBCEfet - Valor da base de cálculo efetiva
                                                                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context)); // pICMSEfet - Alíquota do ICMS efetiva
                                                                            locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context)); // vICMSEfet - Valor do ICMS efetivo
                                                                        }
                                                                        setvBCICMS("");
                                                                        locRetorno = fnConfigIcmsSN500(locvICMS);
                                                                    } else {
                                                                        // ICMSSN900
                                                                        locICMS = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1, context);
                                                                        // This is the last group tried. If its orig is empty
                                                                        // too, no config method runs and locRetorno stays 1.
                                                                        if (!fnTaVazio(locICMS)) {
                                                                            // Thirteen slots, with vBC at slot 4. Only slot 12
                                                                            // (pFCPST) depends on the version.
                                                                            String[] locvICMS = new String[13];
                                                                            locvICMS[0] = locICMS;  // orig - Origem da mercadoria: 0- Nacional, 1- Estrangeira - Importação direta, 2- Estrangeira - Adquirida no mercado interno
                                                                            locvICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1, context); // CSOSN
                                                                            locvICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1, context); // modBC - Modalidade de determinação da BC do ICMS: 0- Margem Valor Agregado (%),1 - Pauta (Valor),2 - Preço Tabelado Máx. (valor), 3 - Valor da operação
                                                                            locvICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1, context)); // pRedBC - Percentual da Redução de BC
                                                                            locvICMS[4] = vBC;
                                                                            locvICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1, context); // modBCST - Modalidade de determinação da BC do ICMS ST: 0- Preço tabelado ou máximo sugerido,1 - Lista Negativa (valor),2 - Lista Positiva (valor), 3 - Lista Neutra (valor), 4 - Margem Valor Agregado (%), 5 - Pauta (valor), 6 - Valor da operação
                                                                            locvICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1, context)); // pMVAST - Percentual da Margem de Valor Adicionado do ICMS ST
                                                                            locvICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1, context)); // pRedBCST - Percentual da Reduçãode BC do ICMS ST
                                                                            locvICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1, context)); // vBCST - Valor da BC do ICMS ST
                                                                            locvICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1, context)); // pICMSST - Alíquota do imposto do ICMS ST
                                                                            locvICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1, context)); // pCredSN - Alíquota aplicável de cálculo do crédito (Simples Nacional)
                                                                            locvICMS[11] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1, context)); // vCredICMSSN - Valor crédito do ICMS que pode ser aproveitado nos termos do art. 23 da LC 123 (Simples Nacional)
                                                                            if (Integer.parseInt(strVersaoNT) >= 400) {
                                                                                locvICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context)); // pFCPST - Percentual de ICMS Substituição Tributária relativo ao Fundo de Combate à Pobreza (FCP), retido por substituição tributária
                                                                            }
                                                                            setvBCICMS("");
                                                                            locRetorno = fnConfigIcmsSN900(locvICMS);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the chosen config method's code, or 1 when no group had an orig.
        return locRetorno;
    }

    /**
     * Builds the 16 ISSQN fields in the fixed positions fnConfigIssqn reads. Only position 1 comes
     * from the caller, an amount already formatted with two decimals. The rest are read from
     * stored settings, with monetary values normalized.
     */
    private int fnCarregarISS(String vBCISSQN) {
        String valor;
        String[] impostoISSQN = new String[16];

        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1, context));
        impostoISSQN[0] = valor;
        valor = vBCISSQN;
        impostoISSQN[1] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1, context));
        impostoISSQN[2] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1, context);
        impostoISSQN[3] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1, context);
        impostoISSQN[4] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1, context));
        impostoISSQN[5] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1, context));
        impostoISSQN[6] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1, context));
        impostoISSQN[7] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1, context));
        impostoISSQN[8] = valor;
        valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1, context));
        impostoISSQN[9] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1, context);
        impostoISSQN[10] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1, context);
        impostoISSQN[11] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1, context);
        impostoISSQN[12] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1, context);
        impostoISSQN[13] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1, context);
        impostoISSQN[14] = valor;
        valor = pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1, context);
        impostoISSQN[15] = valor;

        // The ISS base is cleared before the group is applied.
        setvBCISSQN("");
        return fnConfigIssqn(impostoISSQN);
    }

    private int fnCarregarImpostos(String impostos) {
        impostos = fnTratarSeparadorDecimais(impostos);
        // The S test runs before the T test, so a code holding both letters takes the ISS path.
        // The marker letter and every "." are removed and the digits are read as hundredths:
        // "S5.00" becomes "500", then 5.00. A bare "S" leaves an empty string, which
        // Double.parseDouble rejects with NumberFormatException.
        if (impostos.contains("S")) {
            impostos = impostos.replace("S", "").replace(".", "");
            impostos = fnFormatarValor("%.2f",
                    Double.parseDouble(impostos) / 100);
            // The ISS group is loaded only if none is set yet, so a group configured earlier is
            // never overwritten here.
            if (getImpostoISS() == null) {
                fnCarregarISS(impostos);
            }

        } else if (impostos.contains("T")) {
            // Same digits-as-hundredths rule: "T18.00" gives 18.00, but "T18" gives 0.18.
            impostos = impostos.replace("T", "").replace(".", "");
            impostos = fnFormatarValor("%.2f",
                    Double.parseDouble(impostos) / 100);
            if (getImpostoICMS() == null) {
                fnCarregarICMS(impostos);
            }

        } else if (impostos.contains("I") || impostos.contains("F")) {
            if (getImpostoICMS() == null) {
                impostos = "0.00";
                fnCarregarICMS(impostos);
            }

        } else {
            // Any other code goes to fnCarregarICMS unchanged, still only if no ICMS group is set
            // yet.
            if (getImpostoICMS() == null) {
                fnCarregarICMS(impostos);
            }
        }
        // PIS, COFINS, their ST variants and fuel data load on every path, each only if not
        // already set. The results of these loads are not checked; this method always returns 1.
        if (getImpostoPIS() == null) {
            fnCarregarPIS();
        }
        if (getImpostoPISST() == null) {
            fnCarregarPISST();
        }
        if (getImpostoCOFINS() == null) {
            fnCarregarCOFINS();
        }
        if (getImpostoCOFINSST() == null) {
            fnCarregarCOFISST();
        }
        if (getCombustivel() == null) {
            fnCarregarCombustivel();
        }
        return 1;
    }

    /**
     * The PIS groups are tried in a fixed order: ALIQ, QTDE, NT, OUTR. The first one with a
     * non-empty CST wins and the rest are ignored. If no CST is set, nothing is configured and 1
     * is returned.
     */
    private int fnCarregarPIS() {
        String valor = pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1, context);
        String [] impostoPIS;
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[2];
            impostoPIS[0] = valor;
            valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\pPIS", 1, context));
            impostoPIS[1] = valor;

            setvBCPIS("");
            return fnConfigPisAliq(impostoPIS);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[2];
            impostoPIS[0] = valor;
            valor = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1, context);
            impostoPIS[1] = valor;

            setvBCPIS("");
            return fnConfigPisQtde(impostoPIS);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[1];
            impostoPIS[0] = valor;

            setvBCPIS("");
            return fnConfigPisNT(impostoPIS);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPIS = new String[3];
            impostoPIS[0] = valor;
            valor = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1, context));
            impostoPIS[1] = valor;
            valor = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1, context);
            impostoPIS[2] = valor;

            setvBCPIS("");
            return fnConfigPisOutr(impostoPIS);
        }
        return 1;
    }

    /**
     * pPIS takes precedence over vAliqProd, and only one of the two slots is filled. The other
     * stays null. If neither is set, nothing is configured.
     */
    private int fnCarregarPISST() {
        String[] impostoPISST = new String[2];
        String valor = pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPISST[0] = fnNormalizarDecimais(valor);
            return fnConfigPisst(impostoPISST);
        }
        valor = pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1, context);
        if (!fnTaVazio(valor)) {
            impostoPISST[1] = valor;
            return fnConfigPisst(impostoPISST);
        }
        return 1;
    }

    private int fnConfImpostoCOFINS(String tipoImposto, String info) {
        // A positive limit keeps empty fields, so "01;;7.60;" still yields four positional fields.
        // The last field keeps any further ";" unsplit. If a type gets fewer fields than it reads,
        // indexing throws ArrayIndexOutOfBoundsException.
        String[] config = info.split(";", 7);

        if (config == null) {
            throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
        }
        if (tipoImposto.equals("COFINSALIQ")) {
            return fnConfImpostoCOFINSAliq(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("COFINSQTDE")) {
            return fnConfImpostoCOFINSQtde(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("COFINSNT")) {
            return fnConfImpostoCOFINSNT(config[0]);

        } else if (tipoImposto.equals("COFINSOUTR")) {
            return fnConfImpostoCOFINSOutr(config[0], config[1], config[2], config[3], config[4],
                    config[5]);
        } else {
            throw new TelleviaException(-99, "Erro encontrado: " + tipoImposto + " invalido para configuracao");

        }
    }

    /**
     * Each slot of the array has a fixed meaning. Optional values that are empty leave their slot
     * null. Values are normalized before the format checks run.
     */
    private int fnConfImpostoCOFINSAliq(String CST, String vBC, String pCOFINS, String vCOFINS) {
        vBC = fnNormalizarDecimais(vBC);
        pCOFINS = fnNormalizarDecimais(pCOFINS);
        vCOFINS = fnNormalizarDecimais(vCOFINS);
        String[] impostoCOFINS = new String[5];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";

        if (fnTaVazio(CST) || fnTaVazio(pCOFINS)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");
        }
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;

        // The base is recorded even when empty, and before it is validated.
        setvBCCOFINS(vBC);
        if (!fnTaVazio(vBC)) {
            // Amounts allow up to 13 integer digits and exactly 2 decimals, such as "1234.50".
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }
            impostoCOFINS[2] = "pszvBC" + D_CERQUILHA + vBC;
        }

        // Rates allow 1 to 3 integer digits and 2 to 4 decimals, such as "7.60" or "100.0000".
        if (!pCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
        }
        impostoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + pCOFINS;

        if (!fnTaVazio(vCOFINS)) {
            if (!vCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
            }
            impostoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + vCOFINS;
        }

        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    private int fnConfImpostoCOFINSNT(String CST) {
        String[] impostoCOFINS = new String[2];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";
        if (fnTaVazio(CST)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");
        }
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;

        setvBCCOFINS("");
        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    /**
     * Two groups are optional and may both be present. The rate group (vBC, pCOFINS) applies only
     * when pCOFINS is given. The quantity group (qBCProd, vAliqProd) applies only when vAliqProd
     * is given.
     */
    private int fnConfImpostoCOFINSOutr(String CST, String vBC, String pCOFINS, String qBCProd,
                                        String vAliqProd, String vCOFINS) {

        vBC = fnNormalizarDecimais(vBC);
        pCOFINS = fnNormalizarDecimais(pCOFINS);
        qBCProd = fnNormalizarDecimais(qBCProd);
        vAliqProd = fnNormalizarDecimais(vAliqProd);
        vCOFINS = fnNormalizarDecimais(vCOFINS);

        String[] impostoCOFINS = new String[7];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";

        if (fnTaVazio(CST)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");
        }
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;
        // Without pCOFINS, vBC is ignored and the stored COFINS base is left unchanged.
        if (!(fnTaVazio(pCOFINS))) {
            setvBCCOFINS(vBC);
            if (!fnTaVazio(vBC)) {
                if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                impostoCOFINS[2] = "pszvBC" + D_CERQUILHA + vBC;
            }

            if (!pCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
            }
            impostoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + pCOFINS;
        }
        if (!fnTaVazio(vAliqProd)) {
            if (!fnTaVazio(qBCProd)) {
                // Zero decimals are accepted here, so "12." passes, as does "12.3456".
                if (!qBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                }
                impostoCOFINS[4] = "pszqBCProd" + D_CERQUILHA + qBCProd;
            }
            if (!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }
            impostoCOFINS[5] = "pszvAliqProd" + D_CERQUILHA + vAliqProd;
        }
        if (!fnTaVazio(vCOFINS)) {
            if (!vCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
            }
            impostoCOFINS[6] = "pszvCOFINS" + D_CERQUILHA + vCOFINS;
        }

        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    /**
     * vAliqProd is required, while qBCProd and vCOFINS are optional. The COFINS base is cleared
     * because this group has no vBC.
     */
    private int fnConfImpostoCOFINSQtde(String CST, String qBCProd, String vAliqProd, String vCOFINS) {
        qBCProd = fnNormalizarDecimais(qBCProd);
        vAliqProd = fnNormalizarDecimais(vAliqProd);
        vCOFINS = fnNormalizarDecimais(vCOFINS);
        String[] impostoCOFINS = new String[5];
        impostoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";
        if (fnTaVazio(CST) || fnTaVazio(vAliqProd)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");
        }

        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoCOFINS[1] = "pszCST" + D_CERQUILHA + CST;

        if (!fnTaVazio(qBCProd)) {
            if (!qBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
            }
            impostoCOFINS[2] = "pszqBCProd" + D_CERQUILHA + qBCProd;
        }

        if (!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
        }
        impostoCOFINS[3] = "pszvAliqProd" + D_CERQUILHA + vAliqProd;

        if (!fnTaVazio(vCOFINS)) {
            if (!vCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
            }
            impostoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + vCOFINS;
        }

        setvBCCOFINS("");
        setImpostoCOFINS(impostoCOFINS);

        return 1;
    }

    private int fnConfImpostoICMS(String tipoImposto, String info) {
        // A limit of 24 covers the widest layout, ICMS90, which uses 23 fields. Anything after the
        // 23rd ";" stays in the last element.
        String[] config = info.split(";", 24);

        if (config == null) {
            throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
        }
        int retorno;
        if (tipoImposto.equals("ICMS00")) {
            retorno = fnConfImpostoICMS00(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7]);

        } else if (tipoImposto.equals("ICMS02")) {
            retorno = fnConfImpostoICMS02(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("ICMS15")) {
            retorno = fnConfImpostoICMS15(config[0], config[1], config[2], config[3], config[4],
                    config[5]);
        }else if (tipoImposto.equals("ICMS20")) {
            retorno = fnConfImpostoICMS20(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11]);

        } else if (tipoImposto.equals("ICMS40")) {
            retorno = fnConfImpostoICMS40(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("ICMS53")) {
            retorno = fnConfImpostoICMS53(config[0], config[1], config[2], config[3]);

        } else if (tipoImposto.equals("ICMS60")) {
            retorno = fnConfImpostoICMS60(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12]);
        }else  if (tipoImposto.equals("ICMS61")) {
            retorno = fnConfImpostoICMS61(config[0], config[1], config[2], config[3], config[4]);
        } else  if (tipoImposto.equals("ICMSSN102")) {
            retorno = fnConfImpostoICMSSN102(config[0], config[1]);
        } else  if (tipoImposto.equals("ICMSSN500")) {
            retorno = fnConfImpostoICMSSN500(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12]);
        } else  if (tipoImposto.equals("ICMS90")) {
            retorno = fnConfImpostoICMS90(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12], config[13], config[14], config[15], config[16], config[17],
                    config[18], config[19], config[20], config[21], config[22]);
        } else  if (tipoImposto.equals("ICMSSN900")) {
            retorno = fnConfImpostoICMSSN900(config[0], config[1], config[2], config[3], config[4],
                    config[5], config[6], config[7], config[8], config[9], config[10], config[11],
                    config[12], config[13], config[14], config[15], config[16], config[17]);
        } else {
            throw new TelleviaException(-99, "Erro encontrado: " + tipoImposto + " invalido para configuracao");
        }

        // Configuring any ICMS group clears the ISS base. An unknown type throws before this
        // point, so the base is kept in that case.
        setvBCISSQN("");
        return retorno;
    }

    private int fnConfImpostoICMS00(String orig, String CST, String modBC, String vBC, String pICMS,
                                    String vICMS, String pFCP, String vFCP) {
        // The version is read before any validation. Integer.parseInt below throws
        // NumberFormatException if the stored value is empty or not numeric.
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        vBC = fnNormalizarDecimais(vBC);
        pICMS = fnNormalizarDecimais(pICMS);
        vICMS = fnNormalizarDecimais(vICMS);
        pFCP = fnNormalizarDecimais(pFCP);
        vFCP = fnNormalizarDecimais(vFCP);
        // Slot 0 is the "ConfImposto" header and slot 1 names the group. Slots 5, 7, 8 and 9 stay
        // null when their optional values are empty.
        String[] impostoICMS = new String[10];
        impostoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
        impostoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS00";
        if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(modBC) || fnTaVazio(pICMS)) {
            throw new TelleviaException(-99,
                    "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
        }
        if (!orig.matches("^[0-9]$")) {
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        }
        impostoICMS[2] = "orig" + D_CERQUILHA + orig;
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoICMS[3] = "CST" + D_CERQUILHA + CST;
        if (!modBC.matches("^[0-9]$")) {
            throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
        }
        impostoICMS[4] = "modBC" + D_CERQUILHA + modBC;
        // The ICMS base is recorded even when empty, and before it is validated.
        setvBCICMS(vBC);
        if (!fnTaVazio(vBC)) {
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }
            impostoICMS[5] = "vBC" + D_CERQUILHA + vBC;
        }
        if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
        }
        impostoICMS[6] = "pICMS" + D_CERQUILHA + pICMS;

        if (!fnTaVazio(vICMS)) {
            if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
            }
            impostoICMS[7] = "vICMS" + D_CERQUILHA + vICMS;
        }
        // FCP fields are emitted only for version 400 or later. Below that they are dropped
        // without any error, even if malformed.
        if (Integer.parseInt(versao) >= 400) {
            if (!fnTaVazio(pFCP)) {
                if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                }
                impostoICMS[8] = "pFCP" + D_CERQUILHA + pFCP;
            }

            if (!fnTaVazio(vFCP)) {
                if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                }
                impostoICMS[9] = "vFCP" + D_CERQUILHA + vFCP;
            }
        }

        setImpostoICMS(impostoICMS);

        return 1;
    }

    /**
     * Only slots 0 to 5 are used; the rest of the array stays null.
     */
    private int fnConfImpostoICMS02(String orig, String CST, String adRemICMSMono,
                                    String vICMSMono) {
        // The lookup result is not used.
        pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        adRemICMSMono = fnNormalizarDecimais(adRemICMSMono);
        vICMSMono = fnNormalizarDecimais(vICMSMono);
        String[] impostoICMS = new String[10];
        impostoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
        impostoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS02";

        if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMSMono)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS02 invalidos/nulos");
        }
        if (!orig.matches("^[0-9]$")) {
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        }
        impostoICMS[2] = "orig" + D_CERQUILHA + orig;
        if (!CST.matches("^[0-9]{2}$")) {
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }
        impostoICMS[3] = "CST" + D_CERQUILHA + CST;
        if (!adRemICMSMono.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        }
        // The value is validated with the rate pattern and stored under the "adRemICMS" key.
        impostoICMS[4] = "adRemICMS" + D_CERQUILHA + adRemICMSMono;
        if (!fnTaVazio(vICMSMono)) {
            if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
            }
            impostoICMS[5] = "vICMSMono" + D_CERQUILHA + vICMSMono;
        }

        setImpostoICMS(impostoICMS);

        return 1;
    }

	/*
	 * Builds the key/value arrays that configure one ICMS group per CST and hands them to
	 * setImpostoICMS. Invalid input throws TelleviaException with code -99.
	 */
    /**
     * Configures ICMS15. orig, cst, adRemICMS and adRemICMSReten are required; vICMSMono and
     * vICMSMonoReten are optional.
     */
    private int fnConfImpostoICMS15(String orig, String cst, String adRemICMS, String vICMSMono, String adRemICMSReten, String vICMSMonoReten) {

        String[] pszICMS;

        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        // Decimals are normalized before the empty and format checks, so validation sees the
        // normalized text.
        adRemICMS = fnNormalizarDecimais(adRemICMS);
        vICMSMono = fnNormalizarDecimais(vICMSMono);
        adRemICMSReten = fnNormalizarDecimais(adRemICMSReten);
        vICMSMonoReten = fnNormalizarDecimais(vICMSMonoReten);

        // Each entry is key + D_CERQUILHA + value, for example "orig" + D_CERQUILHA + "0". Slots
        // for omitted optional fields stay null.
        pszICMS = new String[10];

        // The first two entries are fixed. They switch tax configuration on and select the group
        // name.
        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS15";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(adRemICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS15 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // Rates need one to three integer digits and two to four decimals. "18.00" and "4.6500"
        // pass; "18" and "1000.00" fail.
        if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        else pszICMS[4] = "adRemICMS" + D_CERQUILHA + adRemICMS;

		{
			if (!Utils.fnTaVazio(vICMSMono)) {
				// Amounts need one to thirteen integer digits and exactly two decimals. "1234.56"
				// passes; "1234.5" fails.
				if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
				else pszICMS[5] = "vICMSMono" + D_CERQUILHA + vICMSMono;
			}
		}

        {
            // adRemICMSReten has no emptiness guard. An empty value fails the pattern and throws,
            // which makes it effectively required.
            if (!adRemICMSReten.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                throw new TelleviaException(-99, "Erro encontrado: adRemICMSReten invalido");
            else
                pszICMS[6] = "adRemICMSReten" + D_CERQUILHA + adRemICMSReten;

            if (!Utils.fnTaVazio(vICMSMonoReten))
            {
                if (!vICMSMonoReten.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMSMonoReten invalido");
                else pszICMS[7] = "vICMSMonoReten" + D_CERQUILHA + vICMSMonoReten;
            }
        }


        this.setImpostoICMS(pszICMS);

        return 1;
    }


    /**
     * Configures ICMS20. orig, cst, modBC, pRedBC and pICMS are required. vBC, vICMS, the FCP
     * values and desoneration are optional.
     */
    private int fnConfImpostoICMS20(String orig, String cst, String modBC, String pRedBC, String vBC, String pICMS, String vICMS,
                                    String vBCFCP, String pFCP, String vFCP, String vICMSDeson, String motDesICMS) {

        String[] pszICMS;
        String szVersaoNT;

        szVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        pRedBC = fnNormalizarDecimais(pRedBC);
        vBC = fnNormalizarDecimais(vBC);
        pICMS = fnNormalizarDecimais(pICMS);
        vICMS = fnNormalizarDecimais(vICMS);
        vBCFCP = fnNormalizarDecimais(vBCFCP);
        pFCP = fnNormalizarDecimais(pFCP);
        vFCP = fnNormalizarDecimais(vFCP);
        vICMSDeson = fnNormalizarDecimais(vICMSDeson);

        pszICMS = new String[14];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS20";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(modBC) || Utils.fnTaVazio(pRedBC) || Utils.fnTaVazio(pICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        if (!modBC.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
        else pszICMS[4] = "modBC" + D_CERQUILHA + modBC;

        if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
        else pszICMS[5] = "pRedBC" + D_CERQUILHA + pRedBC;


        // The base is stored before it is validated, so it stays set even if a later check throws.
        this.setvBCICMS(vBC);

        if (!Utils.fnTaVazio(vBC)) {
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            else pszICMS[6] = "vBC" + D_CERQUILHA + vBC;
        }


        if(!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
        else pszICMS[7] = "pICMS" + D_CERQUILHA + pICMS;

        if (!Utils.fnTaVazio(vICMS)) {
            if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
            else pszICMS[8] = "vICMS" + D_CERQUILHA + vICMS;
        }


        // FCP fields are emitted only for VersaoNT 400 or higher. Lower versions drop them without
        // error. parseInt throws NumberFormatException if the stored version is not numeric.
        if(Integer.parseInt(szVersaoNT) >= 400)
        {
            if (!Utils.fnTaVazio(vBCFCP)) {
                if (!vBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                else pszICMS[9] = "vBCFCP" + D_CERQUILHA + vBCFCP;
            }

            if (!Utils.fnTaVazio(pFCP)) {
                if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                else pszICMS[10] = "pFCP" + D_CERQUILHA + pFCP;
            }

            if (!Utils.fnTaVazio(vFCP)) {
                if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                else pszICMS[11] = "vFCP" + D_CERQUILHA + vFCP;
            }
        }

        // Desoneration is written only as a pair. If just one of vICMSDeson or motDesICMS is
        // filled, both are skipped silently.
        if (!Utils.fnTaVazio(vICMSDeson) && !Utils.fnTaVazio(motDesICMS)) {
            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
            else pszICMS[12] = "vICMSDeson" + D_CERQUILHA + vICMSDeson;

            // motDesICMS must be one or two digits.
            if (!motDesICMS.matches("^[0-9]{1,2}$"))
                throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
            else pszICMS[13] = "motDesICMS" + D_CERQUILHA + motDesICMS;
        }

        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Configures ICMS40. Only orig and cst are required, and no base or rate fields are emitted.
     */
    private int fnConfImpostoICMS40(String orig, String cst, String vICMSDeson, String motDesICMS) {

        String[] pszICMS;

        vICMSDeson = fnNormalizarDecimais(vICMSDeson);

        pszICMS = new String[6];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS40";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // Desoneration fields are considered only when HabilitarSAT is "0". With any other value
        // they are ignored.
        if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("0")
                && !Utils.fnTaVazio(vICMSDeson)
                && !Utils.fnTaVazio(motDesICMS)) {

            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
            else pszICMS[4] = "vICMSDeson" + D_CERQUILHA + vICMSDeson;

            if (!motDesICMS.matches("^[0-9]{1,2}$"))
                throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
            else pszICMS[5] = "motDesICMS" + D_CERQUILHA + motDesICMS;
        }

        // The stored base is reset to empty for this group, whereas ICMS20 stores vBC.
        this.setvBCICMS("");

        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Configures ICMS53. The values are written under "Dif"-suffixed keys, though the parameters
     * are named adRemICMS and vICMSMono.
     */
    private int fnConfImpostoICMS53(String orig, String cst, String adRemICMS, String vICMSMono) {

        String[] pszICMS;

        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        adRemICMS = fnNormalizarDecimais(adRemICMS);
        vICMSMono = fnNormalizarDecimais(vICMSMono);

        pszICMS = new String[10];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS53";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(adRemICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS53 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        else pszICMS[4] = "adRemICMSDif" + D_CERQUILHA + adRemICMS;

        if (!Utils.fnTaVazio(vICMSMono)) {
            if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSMonoDif invalido");
            else pszICMS[5] = "vICMSMonoDif" + D_CERQUILHA + vICMSMono;
        }


        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Configures ICMS60. Returns 1 when the group is set and -1 when HabilitarSAT is not "0".
     */
    private int fnConfImpostoICMS60(String orig, String cst, String vBCSTRet, String pST, String vICMSSTRet, String vBCFCPSTRet,
                                    String pFCPSTRet, String vFCPSTRet, String pRedBCEfet, String vBCEfet, String pICMSEfet,
                                    String vICMSEfet,String vICMSSubstituto) {

        String[] pszICMS;
        String szVersaoNT;

        szVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        vBCSTRet = fnNormalizarDecimais(vBCSTRet);
        pST = fnNormalizarDecimais(pST);
        vICMSSubstituto = fnNormalizarDecimais(vICMSSubstituto);
        vICMSSTRet = fnNormalizarDecimais(vICMSSTRet);
        vBCFCPSTRet = fnNormalizarDecimais(vBCFCPSTRet);
        pFCPSTRet = fnNormalizarDecimais(pFCPSTRet);
        vFCPSTRet = fnNormalizarDecimais(vFCPSTRet);
        pRedBCEfet = fnNormalizarDecimais(pRedBCEfet);
        vBCEfet = fnNormalizarDecimais(vBCEfet);
        pICMSEfet = fnNormalizarDecimais(pICMSEfet);
        vICMSEfet = fnNormalizarDecimais(vICMSEfet);

        pszICMS = new String[15];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS60";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // The whole ICMS60 group is built only when HabilitarSAT is "0". Any other value skips all
        // validation and never calls setImpostoICMS, and the method returns -1 instead of 1.
        if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("0"))
        {
            // If any one of these four values is non-empty, vBCSTRet and vICMSSTRet become
            // mandatory and are checked. An empty one then fails its pattern and throws.
            if (!Utils.fnTaVazio(vBCSTRet) || !Utils.fnTaVazio(pST) || !Utils.fnTaVazio(vICMSSubstituto) || !Utils.fnTaVazio(vICMSSTRet))
            {
                if (!vBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
                else pszICMS[4] = "vBCSTRet" + D_CERQUILHA + vBCSTRet;

                // pST is checked and written only when VersaoNT is 400 or more. Below that it is
                // ignored even if it is filled.
                if(Integer.parseInt(szVersaoNT) >= 400) {
                    if (!pST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                    else pszICMS[5] = "pST" + D_CERQUILHA + pST;
                }

                // vICMSSubstituto is optional even inside this group. A value that does not match
                // is silently left out instead of raising an error.
                if (vICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszICMS[6] = "vICMSSubstituto" + D_CERQUILHA + vICMSSubstituto;

                if (!vICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
                else pszICMS[7] = "vICMSSTRet" + D_CERQUILHA + vICMSSTRet;
            }
            if(Integer.parseInt(szVersaoNT) >= 400)
            {
                // These three FCP ST values go all-or-nothing. Filling one makes all three
                // mandatory.
                if (!Utils.fnTaVazio(vBCFCPSTRet) || !Utils.fnTaVazio(pFCPSTRet) || !Utils.fnTaVazio(vFCPSTRet)) {
                    if (!vBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                    else pszICMS[8] = "vBCFCPSTRet" + D_CERQUILHA + vBCFCPSTRet;

                    if (!pFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                    else pszICMS[9] = "pFCPSTRet" + D_CERQUILHA + pFCPSTRet;

                    if (!vFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                    else pszICMS[10] = "vFCPSTRet" + D_CERQUILHA + vFCPSTRet;
                }
                // The four "Efet" values are all-or-nothing too. One non-empty value makes the
                // other three required.
                if (!Utils.fnTaVazio(pRedBCEfet) || !Utils.fnTaVazio(vBCEfet) || !Utils.fnTaVazio(pICMSEfet) || !Utils.fnTaVazio(vICMSEfet)) {
                    if (!pRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                    else pszICMS[11] = "pRedBCEfet" + D_CERQUILHA + pRedBCEfet;

                    if (!vBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                    else pszICMS[12] = "vBCEfet" + D_CERQUILHA + vBCEfet;

                    if (!pICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                        throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                    else pszICMS[13] = "pICMSEfet" + D_CERQUILHA + pICMSEfet;

                    if (!vICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                    else pszICMS[14] = "vICMSEfet" + D_CERQUILHA + vICMSEfet;
                }
            }
            // The stored base is cleared before the group is applied.
            this.setvBCICMS("");

            this.setImpostoICMS(pszICMS);

            return 1;
        }

        return -1;
    }

    /**
     * Configures ICMS61. Values are written under "Ret"-suffixed keys.
     */
    private int fnConfImpostoICMS61(String orig, String cst, String qBCMonoRet, String adRemICMS, String vICMSMono) {

        String[] pszICMS;

        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        adRemICMS = fnNormalizarDecimais(adRemICMS);
        vICMSMono = fnNormalizarDecimais(vICMSMono);

        pszICMS = new String[10];

        pszICMS[0] =  "ConfImposto" + D_CERQUILHA + "1";
        pszICMS[1] =  "ImpostoICMS" + D_CERQUILHA + "ICMS61";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(cst) || Utils.fnTaVazio(adRemICMS))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS61 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else pszICMS[2] = "orig" + D_CERQUILHA + orig;

        if (!cst.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else pszICMS[3] = "CST" + D_CERQUILHA + cst;

        // qBCMonoRet is neither normalized nor pattern-checked. Any non-empty text is written as
        // given.
        if (!Utils.fnTaVazio(qBCMonoRet))
            pszICMS[4] = "qBCMonoRet" + D_CERQUILHA + qBCMonoRet;

        // The key written is adRemICMSRet, not the parameter name.
        if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
        else pszICMS[5] = "adRemICMSRet" + D_CERQUILHA + adRemICMS;

        if (!Utils.fnTaVazio(vICMSMono)) {
            if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSMonoRet invalido");
            else pszICMS[6] = "vICMSMonoRet" + D_CERQUILHA + vICMSMono;
        }


        this.setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Builds the ICMS90 tag array. orig and CST are mandatory; the calculation, FCP and exemption
     * groups are each emitted only under their own conditions.
     */
    private int fnConfImpostoICMS90(String orig, String CST, String modBC, String vBC, String pRedBC,
                                    String pICMS, String vICMS, String vBCFCP, String pFCP,
                                    String vFCP, String modBCST, String pMVAST, String pRedBCST,
                                    String vBCST, String pICMSST, String vICMSST, String vBCFCPST,
                                    String pFCPST, String vFCPST, String vICMSDeson, String motDesICMS,
                                    String vBCSTRet, String vICMSSTRet) {
        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);
        // Values are normalized before any emptiness or pattern check, so the checks below apply
        // to the normalized form.
        vBC = Utils.fnNormalizarDecimais(vBC);
        pRedBC = Utils.fnNormalizarDecimais(pRedBC);
        pICMS = Utils.fnNormalizarDecimais(pICMS);
        vICMS = Utils.fnNormalizarDecimais(vICMS);
        vBCFCP = Utils.fnNormalizarDecimais(vBCFCP);
        pFCP = Utils.fnNormalizarDecimais(pFCP);
        vFCP = Utils.fnNormalizarDecimais(vFCP);
        vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);

        // Each tag has a fixed slot; tags that are left out stay null.
        String pszICMS[] = new String[14];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMS90";

        // orig and CST are checked for emptiness before any pattern match.
        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CST))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else
            pszICMS[2] = "orig" + Utils.D_CERQUILHA + orig;

        if (!CST.matches("^[0-9]{2}$"))
            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        else
            pszICMS[3] = "CST" + Utils.D_CERQUILHA + CST;

        // modBC and pICMS must both be given. If either is empty, the whole group is skipped
        // silently, including any vBC, pRedBC or vICMS passed in, and the stored ICMS base is
        // cleared.
        if (!(Utils.fnTaVazio(modBC) || Utils.fnTaVazio(pICMS)))
        {
            if (!modBC.matches("^[0-9]$"))
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            else
                pszICMS[4] = "modBC" + Utils.D_CERQUILHA + modBC;

            // Records the ICMS base for this item, including an empty one when vBC was not given.
            setvBCICMS(vBC);
            if (!Utils.fnTaVazio(vBC))
            {
                // Money pattern: 1 to 13 integer digits, a dot and exactly 2 decimals. "1234.50"
                // passes; "1234.5" and "1,234.50" fail.
                if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                else
                    pszICMS[5] = "vBC" + Utils.D_CERQUILHA + vBC;
            }

            if (!Utils.fnTaVazio(pRedBC))
            {
                // Percentage pattern: 1 to 3 integer digits and 2 to 4 decimals. "18.00" and
                // "7.0000" pass; "18" and "1000.00" fail.
                if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
                else
                    pszICMS[6] = "pRedBC" + Utils.D_CERQUILHA + pRedBC;
            }

            if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            else
                pszICMS[7] = "pICMS" + Utils.D_CERQUILHA + pICMS;

            if (!Utils.fnTaVazio(vICMS))
            {
                if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                else
                    pszICMS[8] = "vICMS" + Utils.D_CERQUILHA + vICMS;
            }
        }else{
            setvBCICMS("");
        }

        // The configured NT version must parse as an integer, or parseInt throws
        // NumberFormatException. Below 400 every FCP input is ignored, even when given.
        if(Integer.parseInt(versaoNT) >= 400)
        {
            // pFCP drives the FCP group. vBCFCP and vFCP are emitted only alongside it.
            if(!Utils.fnTaVazio(pFCP))
            {
                if (!Utils.fnTaVazio(vBCFCP))
                {

                    if (!vBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                    else
                        pszICMS[9] = "vBCFCP" + Utils.D_CERQUILHA + vBCFCP;
                }

                if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                else
                    pszICMS[10] = "pFCP" + Utils.D_CERQUILHA + pFCP;

                if (!Utils.fnTaVazio(vFCP))
                {
                    if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    else
                        pszICMS[11] = "vFCP" + Utils.D_CERQUILHA + vFCP;
                }
            }
        }

        // Both values are needed. If only one is given, neither is emitted and no error is raised.
        if(!Utils.fnTaVazio(vICMSDeson) && (!Utils.fnTaVazio(motDesICMS)))
        {
            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
            else
                pszICMS[12] = "vICMSDeson" + Utils.D_CERQUILHA + vICMSDeson;

            if (!motDesICMS.matches("^[0-9]{1,2}$"))
                throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
            else
                pszICMS[13] = "motDesICMS" + Utils.D_CERQUILHA + motDesICMS;
        }

        // Skipped slots stay null, so the receiver gets a fixed-length array with gaps.
        setImpostoICMS(pszICMS);

        // Always returns 1; every failure is raised as a TelleviaException with code -99.
        return 1;
    }

    /**
     * Builds the ICMSSN102 tag array: orig plus a 3-digit CSOSN.
     */
    private int fnConfImpostoICMSSN102(String orig, String CSOSN) {

        String pszICMS[] = new String[4];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMSSN102";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CSOSN))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");

        // When fnValidarParametro(orig, 1, 1) rejects orig, no error is raised and slot 2 stays
        // null, so the array goes out without an orig tag.
        if (Utils.fnValidarParametro(orig, 1, 1)) {
            if (!orig.matches("^[0-9]$"))
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            else
                pszICMS[2] = "orig" + Utils.D_CERQUILHA + orig;
        }

        if (!CSOSN.matches("^[0-9]{3}$"))
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        else
            pszICMS[3] = "CSOSN" + Utils.D_CERQUILHA + CSOSN;

        // Simples Nacional 102 has no ICMS base, so any base stored by an earlier call is cleared.
        setvBCICMS("");

        setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Builds the ICMSSN500 tag array. Each optional group is validated as a whole once any of its
     * values is given.
     */
    private int fnConfImpostoICMSSN500(String orig, String CSOSN, String vBCSTRet, String pST,
                                       String vICMSSTRet, String vBCFCPSTRet, String pFCPSTRet,
                                       String vFCPSTRet, String pRedBCEfet, String vBCEfet,
                                       String pICMSEfet, String vICMSEfet, String vICMSSubstituto) {
        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);
        vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
        pST = Utils.fnNormalizarDecimais(pST);
        vICMSSubstituto = Utils.fnNormalizarDecimais(vICMSSubstituto);
        vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
        vBCFCPSTRet = Utils.fnNormalizarDecimais(vBCFCPSTRet);
        pFCPSTRet = Utils.fnNormalizarDecimais(pFCPSTRet);
        vFCPSTRet = Utils.fnNormalizarDecimais(vFCPSTRet);
        pRedBCEfet = Utils.fnNormalizarDecimais(pRedBCEfet);
        vBCEfet = Utils.fnNormalizarDecimais(vBCEfet);
        pICMSEfet = Utils.fnNormalizarDecimais(pICMSEfet);
        vICMSEfet = Utils.fnNormalizarDecimais(vICMSEfet);


        String pszICMS[] = new String[15];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMSSN500";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CSOSN))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else
            pszICMS[2] = "orig" + Utils.D_CERQUILHA + orig;

        if (!CSOSN.matches("^[0-9]{3}$"))
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        else
            pszICMS[3] = "CSOSN" + Utils.D_CERQUILHA + CSOSN;

        // The group is entered as soon as any one of the four values is given. vBCSTRet and
        // vICMSSTRet must then both match, and an empty string never matches, so giving only one
        // of them raises an error.
        if (!(Utils.fnTaVazio(vBCSTRet) && Utils.fnTaVazio(pST) && Utils.fnTaVazio(vICMSSubstituto) && Utils.fnTaVazio(vICMSSTRet)))
        {
            if (!vBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
            else
                pszICMS[4] = "vBCSTRet" + Utils.D_CERQUILHA + vBCSTRet;

            // pST is required and emitted only from NT 400 on. Below that it is neither checked
            // nor sent.
            if(Integer.parseInt(versaoNT) >= 400)
            {
                if (!pST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                else
                    pszICMS[5] = "pST" + Utils.D_CERQUILHA + pST;
            }
            // vICMSSubstituto is optional even inside this group. A value that does not match the
            // pattern is dropped silently instead of raising an error.
            if (vICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                pszICMS[6] = "vICMSSubstituto" + Utils.D_CERQUILHA + vICMSSubstituto;

            if (!vICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
            else
                pszICMS[7] = "vICMSSTRet" + Utils.D_CERQUILHA + vICMSSTRet;
        }
        // Below NT 400 both the FCP retention group and the effective-value group are skipped
        // entirely, whatever was passed.
        if(Integer.parseInt(versaoNT) >= 400)
        {
            // All or nothing: once any of the three is given, all three must match the patterns.
            if (!(Utils.fnTaVazio(vBCFCPSTRet) && Utils.fnTaVazio(pFCPSTRet) && Utils.fnTaVazio(vFCPSTRet)))
            {
                if (!vBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                else
                    pszICMS[8] = "vBCFCPSTRet" + Utils.D_CERQUILHA + vBCFCPSTRet;

                if (!pFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                else
                    pszICMS[9] = "pFCPSTRet" + Utils.D_CERQUILHA + pFCPSTRet;

                if (!vFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                else
                    pszICMS[10] = "vFCPSTRet" + Utils.D_CERQUILHA + vFCPSTRet;
            }
            // All or nothing: once any of the four is given, all four must match the patterns.
            if (!(Utils.fnTaVazio(pRedBCEfet) && Utils.fnTaVazio(vBCEfet) && Utils.fnTaVazio(pICMSEfet) && Utils.fnTaVazio(vICMSEfet)))
            {
                if (!pRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                else
                    pszICMS[11] = "pRedBCEfet" + Utils.D_CERQUILHA + pRedBCEfet;

                if (!vBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                else
                    pszICMS[12] = "vBCEfet" + Utils.D_CERQUILHA + vBCEfet;

                if (!pICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                else
                    pszICMS[13] = "pICMSEfet" + Utils.D_CERQUILHA + pICMSEfet;

                if (!vICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                else
                    pszICMS[14] = "vICMSEfet" + Utils.D_CERQUILHA + vICMSEfet;
            }
        }

        // Clears any ICMS base left from an earlier call.
        setvBCICMS("");

        setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Builds the ICMSSN900 tag array. Unlike ICMS90, no group here depends on the NT version.
     */
    private int fnConfImpostoICMSSN900(String orig, String CSOSN, String modBC, String vBC,
                                       String pRedBC, String pICMS, String vICMS, String modBCST,
                                       String pMVAST, String pRedBCST, String vBCST, String pICMSST,
                                       String vICMSST, String vBCFCPST, String pFCPST, String vFCPST,
                                       String pCredSN, String vCredICMSSN) {
        Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);
        vBC = Utils.fnNormalizarDecimais(vBC);
        pRedBC = Utils.fnNormalizarDecimais(pRedBC);
        pICMS = Utils.fnNormalizarDecimais(pICMS);
        vICMS = Utils.fnNormalizarDecimais(vICMS);
        pCredSN = Utils.fnNormalizarDecimais(pCredSN);
        vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);

        String pszICMS[] = new String[11];
        pszICMS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszICMS[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMSSN900";

        if (Utils.fnTaVazio(orig) || Utils.fnTaVazio(CSOSN))
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");

        if (!orig.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        else
            pszICMS[2] =  "orig" + Utils.D_CERQUILHA + orig;

        if (!CSOSN.matches("^[0-9]{3}$"))
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        else
            pszICMS[3] = "CSOSN" + Utils.D_CERQUILHA + CSOSN;

        if (!(Utils.fnTaVazio(modBC) || Utils.fnTaVazio(pICMS)))
        {
            if (!modBC.matches("^[0-9]$"))
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            else
                pszICMS[4] = "modBC" + Utils.D_CERQUILHA + modBC;

            setvBCICMS(vBC);

            if (!Utils.fnTaVazio(vBC) )
            {
                if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                else
                    pszICMS[5] = "vBC" + Utils.D_CERQUILHA + vBC;
            }
            if (!Utils.fnTaVazio(pRedBC))
            {
                if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
                else
                    pszICMS[6] = "pRedBC" + Utils.D_CERQUILHA + pRedBC;
            }

            if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            else
                pszICMS[7] = "pICMS" + Utils.D_CERQUILHA + pICMS;

            if (!Utils.fnTaVazio(vICMS))
            {
                // vICMS is only validated and emitted when fnValidarParametro(vICMS, 1, 16)
                // accepts it. Otherwise it is left out without an error.
                if (Utils.fnValidarParametro(vICMS,1,16)) {
                    if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                    else
                        pszICMS[8] = "vICMS" + Utils.D_CERQUILHA + vICMS;
                }
            }
        }else{
            setvBCICMS("");
        }

        // Both credit values are needed or both are skipped. They are checked only with
        // fnValidarParametro, not with the decimal patterns used for the other values.
        if (!(Utils.fnTaVazio(pCredSN) || Utils.fnTaVazio(vCredICMSSN)))
        {
                if (!Utils.fnValidarParametro(pCredSN, 1, 9))
                throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");
            else
                    pszICMS[9] = "pCredSN" + Utils.D_CERQUILHA + pCredSN;

            if (!Utils.fnValidarParametro(vCredICMSSN, 1, 16))
                throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");
            else
                pszICMS[10] = "vCredICMSSN" + Utils.D_CERQUILHA + vCredICMSSN;
        }

        setImpostoICMS(pszICMS);

        return 1;
    }

    /**
     * Splits a ";"-separated list into the 16 ISSQN fields in parameter order.
     */
    private int fnConfImpostoISSQN(String pszValores) {

        // With a limit of 17, at most 17 pieces are produced and trailing empty fields are kept,
        // so "a;;" yields {"a", "", ""}. At least 16 fields (15 separators) are needed, or
        // indexing throws ArrayIndexOutOfBoundsException.
        String pszIOF[] = pszValores.split(";", 17);
        int ret = fnConfImpostoISSQN(pszIOF[0], pszIOF[1], pszIOF[2], pszIOF[3], pszIOF[4], pszIOF[5], pszIOF[6], pszIOF[7],
                pszIOF[8], pszIOF[9], pszIOF[10], pszIOF[11], pszIOF[12], pszIOF[13], pszIOF[14], pszIOF[15]);

        // Runs only after the ISSQN setup returns, so an ISSQN item never carries an ICMS base. If
        // setup throws, the base is not cleared.
        setvBCICMS("");

        return ret;
    }

    /**
     * Builds the ISSQN tag array. vAliq, cMunFG, cListServ, indISS and indIncentivo are mandatory.
     * Keys here carry the psz prefix, unlike the ICMS arrays.
     */
    private int fnConfImpostoISSQN(String vBC, String vAliq, String vISSQN, String cMunFG,
                                   String cListServ, String vDeducao, String vOutro,
                                   String vDescIncond, String vDescCond, String vISSRet,
                                   String indISS, String cServico, String cMun, String cPais,
                                   String nProcesso, String indIncentivo) {
        vBC = Utils.fnNormalizarDecimais(vBC);
        vAliq = Utils.fnNormalizarDecimais(vAliq);
        vISSQN = Utils.fnNormalizarDecimais(vISSQN);
        vDeducao = Utils.fnNormalizarDecimais(vDeducao);
        vOutro = Utils.fnNormalizarDecimais(vOutro);
        vDescIncond = Utils.fnNormalizarDecimais(vDescIncond);
        vDescCond = Utils.fnNormalizarDecimais(vDescCond);
        vISSRet = Utils.fnNormalizarDecimais(vISSRet);

        // Each tag has a fixed slot; tags that are left out stay null.
        String pszISS[] = new String[18];
        pszISS[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
        pszISS[1] = "pszImpostoISS" + Utils.D_CERQUILHA + "ISSQN";

        if (Utils.fnTaVazio(vAliq) || Utils.fnTaVazio(cMunFG) || Utils.fnTaVazio(cListServ) || Utils.fnTaVazio(indISS) || Utils.fnTaVazio(indIncentivo)) //Tags obrigatorias
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");

        // The ISSQN base is stored even when vBC is empty.
        setvBCISSQN(vBC);

        if (!Utils.fnTaVazio(vBC))
        {
            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            else
                pszISS[2] = "pszvBC" + Utils.D_CERQUILHA + vBC;
        }

        if (!vAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");
        else
            pszISS[3] = "pszvAliq" + Utils.D_CERQUILHA + vAliq;

        if (!Utils.fnTaVazio(vISSQN))
        {
            if (!vISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
            else
                pszISS[4] = "pszvISSQN" + Utils.D_CERQUILHA + vISSQN;
        }

        // Exactly 7 digits, e.g. "1234567".
        if (!cMunFG.matches("^[0-9]{7}$"))
            throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");
        else
            pszISS[5] = "pszcMunFG" + Utils.D_CERQUILHA + cMunFG;

        // Any 5 characters, not only digits, so "14.01" passes.
        if (!cListServ.matches("^.{5}$"))
            throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");
        else
            pszISS[6] = "pszcListServ" + Utils.D_CERQUILHA + cListServ;

        if (!Utils.fnTaVazio(vDeducao))
        {
            if (!vDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
            else
                pszISS[7] = "pszvDeducao" + Utils.D_CERQUILHA + vDeducao;
        }

        if (!Utils.fnTaVazio(vOutro))
        {
            if (!vOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
            else
                pszISS[8] = "pszvOutro" + Utils.D_CERQUILHA + vOutro;
        }

        if (!Utils.fnTaVazio(vDescIncond))
        {
            if (!vDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
            else
                pszISS[9] = "pszvDescIncond" + Utils.D_CERQUILHA + vDescIncond;
        }

        if (!Utils.fnTaVazio(vDescCond))
        {
            if (!vDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
            else
                pszISS[10] = "pszvDescCond" + Utils.D_CERQUILHA + vDescCond;
        }

        if (!Utils.fnTaVazio(vISSRet))
        {
            if (!vISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
            else
                pszISS[11] = "pszvISSRet" + Utils.D_CERQUILHA + vISSRet;
        }

        if (!indISS.matches("^[0-9]{1,2}$"))
            throw new TelleviaException(-99, "Erro encontrado: indISS invalido");
        else
            pszISS[12] = "pszindISS" + Utils.D_CERQUILHA + indISS;

        if (!Utils.fnTaVazio(cServico))
        {
            if (!cServico.matches("^.{1,20}$"))
                throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
            else
                pszISS[13] = "pszcServico" + Utils.D_CERQUILHA + cServico;
        }

        if (!Utils.fnTaVazio(cMun))
        {
            if (!cMun.matches("^[0-9]{7}$"))
                throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
            else
                pszISS[14] = "pszcMun" + Utils.D_CERQUILHA + cMun;
        }

        if (!Utils.fnTaVazio(cPais))
        {
            if (!cPais.matches("^[0-9]{4}$"))
                throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
            else
                pszISS[15] = "pszcPais" + Utils.D_CERQUILHA + cPais;
        }

        if (!Utils.fnTaVazio(nProcesso))
        {
            if (!nProcesso.matches("^.{1,30}$"))
                throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
            else
                pszISS[16] = "psznProcesso" + Utils.D_CERQUILHA + nProcesso;
        }

        if (!indIncentivo.matches("^[0-9]$"))
            throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");
        else
            pszISS[17] = "pszindIncentivo" + Utils.D_CERQUILHA + indIncentivo;

        setImpostoISS(pszISS);

        return 1;
    }

    /**
     * Splits a ";"-separated list and dispatches on the PIS variant name.
     */
    private int fnConfImpostoPIS(String pszImposto, String pszValores) {
        int ret;

        // The limit of 7 keeps trailing empty fields. PISALIQ and PISQTDE need at least 4 fields
        // and PISOUTR at least 6, or indexing throws ArrayIndexOutOfBoundsException.
        String pszPIS[] = pszValores.split(";", 7);

        if (pszPIS == null)
            throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");

        // Names are matched exactly and are case-sensitive. Any other name raises an error.
        if (pszImposto.equals("PISALIQ"))
            ret = fnConfImpostoPISAliq(pszPIS[0],pszPIS[1],pszPIS[2], pszPIS[3]);
        else if (pszImposto.equals("PISQTDE"))
            ret = fnConfImpostoPISQtde(pszPIS[0],pszPIS[1],pszPIS[2], pszPIS[3]);
        else if (pszImposto.equals("PISNT"))
            ret = fnConfImpostoPISNT(pszPIS[0]);
        else if (pszImposto.equals("PISOUTR"))
            ret = fnConfImpostoPISOutr(pszPIS[0],pszPIS[1],pszPIS[2], pszPIS[3], pszPIS[4], pszPIS[5]);
        else
            throw new TelleviaException(-99, "Erro encontrado: " + pszImposto + " invalido para configuracao");

        return ret;
    }

    private void fnLimparParametrosSubstituicao() {

        this.strNNFSubstituicao = null;
        this.strSerieSubstituicao = null;
    }

    private void fnLimparPropriedadesVenda() {
        this.pszCOFINS = null;
        this.pszCOFINSST = null;
        this.pszICMS = null;
        this.pszISS = null;
        this.pszLeiImposto = null;
        this.pszPIS = null;
        this.pszPISST = null;
        this.pszCombustivel = null;
        this.pszRastro = null;
    }

    private void fnLimparvBC() {
        listICMSvBC.clear();
        listPISvBC.clear();
        listCOFINSvBC.clear();
        listISSQNvBC.clear();
    }

    // Maps the webservice status code to the library's return code
    public static int fnTrataRetornoNFCe(final String strCodRetorno) {

        int intCodRetorno = -1;
        int intRetCodAux;

        try {

            intRetCodAux = Integer.valueOf(strCodRetorno);

        } catch (Exception e) {

            throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
        }

        switch (intRetCodAux) {

            case 100:
            case 101:
            case 102:
            case 105:
            case 107:
            case 108:
            case 109:

            case 150:

                intCodRetorno = 1;
                break;

            case 27:
            case 28:
            case 29:
            case 30:

            case 205:

            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:

            case 307:

            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
            case 417:

            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:

                intCodRetorno = -14;
                break;

            case 243:

                intCodRetorno = -4;
                break;

            case 176:

                intCodRetorno = -13;
                break;

            case 204:

            case 539:

                intCodRetorno = -6;
                break;

            case 174:

                intCodRetorno = -10;
                break;

            case 173:

            case 203:

                intCodRetorno = -2;

                break;

            case 215:

                intCodRetorno = -3;
                break;

            case 607:

                intCodRetorno = -9;
                break;

            case 606:

                intCodRetorno = -8;
                break;
        }

        return intCodRetorno;
    }

    private String[] fnTratarCOFINSNT(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private String[] fnTratarCOFINSSN(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private String[] fnTratarImpostoCOFINS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoCOFINS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("COFINSAliq")) {

            pszResposta = fnTratarCOFINSAliq(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSQtde")) {

            pszResposta = fnTratarCOFINSQtde(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSNT")) {

            pszResposta = fnTratarCOFINSNT(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSOutr")) {

            pszResposta = fnTratarCOFINSOutr(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSSN")) {

            pszResposta = fnTratarCOFINSSN(pszRet, pszRetorno);
        }

        return pszResposta;
    }

    private String[] fnTratarImpostoICMS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoICMS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("ICMS00")) {

            pszResposta = fnTratarICMS00(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS10")) {

            pszResposta = fnTratarICMS10(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS20")) {

            pszResposta = fnTratarICMS20(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS30")) {

            pszResposta = fnTratarICMS30(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS40")) {

            pszResposta = fnTratarICMS40(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS51")) {

            pszResposta = fnTratarICMS51(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS60")) {

            pszResposta = fnTratarICMS60(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS70")) {

            pszResposta = fnTratarICMS70(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS90")) {

            pszResposta = fnTratarICMS90(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSPart")) {

            pszResposta = fnTratarICMSPart(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSST")) {

            pszResposta = fnTratarICMSST(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN101")) {

            pszResposta = fnTratarICMSSN101(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN102")) {

            pszResposta = fnTratarICMSSN102(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN201")) {

            pszResposta = fnTratarICMSSN201(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN202")) {

            pszResposta = fnTratarICMSSN202(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN500")) {

            pszResposta = fnTratarICMSSN500(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN900")) {

            pszResposta = fnTratarICMSSN900(pszRet, pszRetorno);
        }

        return pszResposta;

    }

    private String[] fnTratarImpostoISS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoISS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("ISSQN")) {

            pszResposta = fnTratarISSQN(pszRet, pszRetorno);
        }

        return pszResposta;
    }

    private String[] fnTratarImpostoPIS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoPIS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("PISAliq")) {

            pszResposta = fnTratarPISAliq(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISQtde")) {

            pszResposta = fnTratarPISQtde(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISNT")) {

            pszResposta = fnTratarPISNT(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISOutr")) {

            pszResposta = fnTratarPISOutr(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISSN")) {

            pszResposta = fnTratarPISSN(pszRet, pszRetorno);
        }

        return pszResposta;

    }

    private String[] fnTratarPISNT(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private String[] fnTratarPISSN(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private boolean fnVerificarListvBC(ArrayList listvBC, int intPosicao) {

        if (listvBC.isEmpty()) {

            return false;
        }

        if (intPosicao > (listvBC.size() - 1)) {

            return false;

        } else {

            return true;
        }
    }

    private double fnVerificarValorPago() {

        double dblValorPago = 0;

        int intContPag = getContadorPagamento();

        if (intContPag > 0) {

            for (int i = 1; i <= intContPag; i++) {

                dblValorPago += Double.parseDouble(objPersistenciaAuxiliar.fnRetornarValorPersistencia(
                        "05",
                        i + "",
                        "vPag"));
            }
        }

        return dblValorPago;
    }

    // Getters and Setters internos
    private String[] getCombustivel() {

        return pszCombustivel;
    }

    private String[] getImpostoCOFINS() {

        return pszCOFINS;

    }

    private String[] getImpostoCOFINSST() {

        return pszCOFINSST;

    }

    private String[] getImpostoICMS() {

        return pszICMS;

    }

    private String[] getImpostoISS() {

        return pszISS;
    }

    private String[] getImpostoPIS() {

        return pszPIS;
    }

    private String[] getImpostoPISST() {

        return pszPISST;
    }

    private String getInfoEstendida(int intPosicao) {

        return pszInfoEstendida[intPosicao];
    }

    private String[] getLeiImposto() {

        return pszLeiImposto;

    }

    private String getNNFSubstituicao() {

        return strNNFSubstituicao;
    }

    private String[] getRastro() {

        return pszRastro;
    }

    private String getSerieSubstituicao() {

        return strSerieSubstituicao;
    }

    private String getvBCCOFINS(int intItem) {

        if (fnVerificarListvBC(listCOFINSvBC, intItem)) {

            return listCOFINSvBC.get(intItem);

        } else {

            return null;
        }
    }

    private String getvBCICMS(int intItem) {

        if (fnVerificarListvBC(listICMSvBC, intItem)) {

            return listICMSvBC.get(intItem);

        } else {

            return null;
        }
    }

    private String getvBCISSQN(int intItem) {

        if (fnVerificarListvBC(listISSQNvBC, intItem)) {

            return listISSQNvBC.get(intItem);

        } else {

            return null;
        }
    }

    private String getvBCPIS(int intItem) {

        if (fnVerificarListvBC(listPISvBC, intItem)) {

            return listPISvBC.get(intItem);

        } else {

            return null;
        }
    }


    private int fnConfImpostoPISAliq(final String strCST, final String strValorBC, final String strAliquota, final String strValorLiquido) {

        String strValorBCAux = fnNormalizarDecimais(strValorBC);
        String strAliquotaAux = fnNormalizarDecimais(strAliquota);
        String strValorLiquidoAux = fnNormalizarDecimais(strValorLiquido);

        final String[] pszImposto = new String[5];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";

        if (fnTaVazio(strCST) || fnTaVazio(strAliquotaAux)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        setvBCPIS(strValorBCAux);

        if (!fnTaVazio(strValorBCAux)) {

            if (!strValorBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {

                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }

            pszImposto[2] = "pszvBC" + D_CERQUILHA + strValorBCAux;
        }

        if (!strAliquotaAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {

            throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
        }

        pszImposto[3] = "pszpPIS" + D_CERQUILHA + strAliquotaAux;

        if (!fnTaVazio(strValorLiquidoAux)) {

            if (!(strValorLiquidoAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))) {

                throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            } else {

                pszImposto[4] = "pszvPIS" + D_CERQUILHA + strValorLiquidoAux;
            }
        }

        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfImpostoPISNT(final String strCST) {

        final String[] pszImposto = new String[2];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";

        if (fnTaVazio(strCST)) {

            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        setvBCPIS("");
        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfImpostoPISOutr(final String strCST,
            final String strValorBC,
            final String strAliquota,
            final String strQuantidadeBC,
            final String strAliquotaValor,
            final String strValorLiquido) {

        String strValorBCAux = fnNormalizarDecimais(strValorBC);
        String strAliquotaAux = fnNormalizarDecimais(strAliquota);
        String strQuantidadeBCAux = fnNormalizarDecimais(strQuantidadeBC);
        String strAliquotaValorAux = fnNormalizarDecimais(strAliquotaValor);
        String strValorLiquidoAux = fnNormalizarDecimais(strValorLiquido);

        final String[] pszImposto = new String[7];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";

        if (fnTaVazio(strCST)) {

            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        if (!fnTaVazio(strAliquotaAux)) {

            setvBCPIS(strValorBCAux);

            if (!fnTaVazio(strValorBCAux)) {

                if (!strValorBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {

                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }

                pszImposto[2] = "pszvBC" + D_CERQUILHA + strValorBCAux;
            }

            if (!strAliquotaAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {

                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
            }

            pszImposto[3] = "pszpPIS" + D_CERQUILHA + strAliquotaAux;
        }

        if (!fnTaVazio(strAliquotaValorAux)) {

            if (!fnTaVazio(strQuantidadeBCAux)) {

                if (!strQuantidadeBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {

                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                }

                pszImposto[4] = "pszqBCProd" + D_CERQUILHA + strQuantidadeBCAux;
            }

            if (!strAliquotaValorAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {

                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }

            pszImposto[5] = "pszvAliqProd" + D_CERQUILHA + strAliquotaValorAux;
        }

        if (!fnTaVazio(strValorLiquidoAux)) {

            if (!(strValorLiquidoAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))) {

                throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            } else {

                pszImposto[6] = "pszvPIS" + D_CERQUILHA + strValorLiquidoAux;
            }
        }

        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfImpostoPISQtde(final String strCST, final String strQuantidadeBC,
            final String strAliquota,
            final String strValorLiquido) {

        String strQuantidadeBCAux = fnNormalizarDecimais(strQuantidadeBC);
        String strAliquotaAux = fnNormalizarDecimais(strAliquota);
        String strValorLiquidoAux = fnNormalizarDecimais(strValorLiquido);

        final String[] pszImposto = new String[5];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";

        if (fnTaVazio(strCST) || fnTaVazio(strAliquotaAux)) {

            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        if (!fnTaVazio(strQuantidadeBCAux)) {

            if (!strQuantidadeBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {

                throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
            }

            pszImposto[2] = "pszqBCProd" + D_CERQUILHA + strQuantidadeBCAux;

        }

        if (!strAliquotaAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {

            throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
        }

        pszImposto[3] = "pszvAliqProd" + D_CERQUILHA + strAliquotaAux;

        if (!fnTaVazio(strValorLiquidoAux)) {

            if (!(strValorLiquidoAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))) {

                throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            } else {

                pszImposto[4] = "pszvPIS" + D_CERQUILHA + strValorLiquidoAux;
            }
        }

        setvBCPIS("");
        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfRastro(final String strLote, final String strQuantidade,
            final String strFabricacao,
            final String strValidade,
            final String strAgregacao) {

        final String[] pszRastro = new String[6];

        pszRastro[0] = "ConfRastro" + D_CERQUILHA + "1";

        if (!fnValidarParametro(strLote, 1, 20)) {

            throw new TelleviaException(-99, "Erro encontrado: nLote invalido");
        }

        pszRastro[1] = "nLote" + D_CERQUILHA + strLote;

        if (!fnValidarParametro(strQuantidade, 1, 12)) {

            throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

        } else {

            String strCasasDecimais = null;

            if (strQuantidade.contains(".")) {

                strCasasDecimais = strQuantidade.split("\\.")[1];
            }


            if (strCasasDecimais != null) {

                if (strCasasDecimais.length() > 3) {

                    throw new TelleviaException(-99, "Erro encontrado: qLote invalido");
                }

            }

            pszRastro[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(strQuantidade));
        }

        if (!fnValidarParametro(strFabricacao, 10, 10)) {

            throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

        } else {

            if (!strFabricacao.contains("-")) {

                throw new TelleviaException(-99, "Erro encontrado: dFab invalido");
            }
        }

        pszRastro[3] = "dFab" + D_CERQUILHA + strFabricacao;

        if (!fnValidarParametro(strValidade, 10, 10)) {

            throw new TelleviaException(-99, "Erro encontrado: dVal invalido");

        } else {

            if (!strValidade.contains("-")) {

                throw new TelleviaException(-99, "Erro encontrado: dVal invalido");
            }
        }

        pszRastro[4] = "dVal" + D_CERQUILHA + strValidade;

        if (!fnTaVazio(strAgregacao)) {

            if (!fnValidarParametro(strAgregacao, 1, 20)) {

                throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");
            }

            pszRastro[5] = "cAgreg" + D_CERQUILHA + strAgregacao;
        }

        setRastro(pszRastro);

        return 1;
    }

    // Reverses the byte shift applied with the repeating key bytes and strips the XML header
    public static String fnDescriptografarContOff(final byte[] arrayBytes,
            final String strChave) {

        byte[] pszChaveBytes = strChave.getBytes();
        byte[] arrayBytesAuxiliar = new byte[(arrayBytes.length + 10)];
        int j = 0;

        for (int i = 0; i < arrayBytes.length; i++) {

            int intchave = arrayBytes[i];

            if (j == pszChaveBytes.length) {

                j = 0;
            }

            byte bytechaveAux = pszChaveBytes[j];
            j++;

            intchave -= 87;

            bytechaveAux -= 3;

            arrayBytesAuxiliar[i] = (byte) (intchave - bytechaveAux);
        }

        String strRetorno = null;

        try {

            strRetorno = new String(arrayBytesAuxiliar, "ISO-8859-1");

        } catch (Exception objEx) {

            objEx.getMessage();

        }

        strRetorno = strRetorno.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

        return strRetorno;
    }

    public static HashMap<String, String> retInfoNcm(final String strNCM,
            final String[][] pszInfoNCM,
            final String[] pszColunas) {

        HashMap<String, String> mapRetorno = new HashMap<>();

        int intColunaAux = Integer.valueOf(pszColunas[0]);

        for (int i = 1; i < pszInfoNCM.length; i++) {

            if (pszInfoNCM[i][intColunaAux].equals(strNCM)) {

                mapRetorno.put("ALIQNAC", pszInfoNCM[i][Integer.valueOf(pszColunas[1])]);

                mapRetorno.put("ALIQIMP", pszInfoNCM[i][Integer.valueOf(pszColunas[2])]);

                mapRetorno.put("ALIQEST", pszInfoNCM[i][Integer.valueOf(pszColunas[3])]);

                mapRetorno.put("ALIQMUN", pszInfoNCM[i][Integer.valueOf(pszColunas[4])]);

                break;
            }
        }

        return mapRetorno;
    }

    public static HashMap<String, String> retInfoNcm(final String[] pszInformacoes) {

        HashMap<String, String> mapRetorno = new HashMap<>();

        mapRetorno.put("ALIQNAC", procurarTagPersistencia("strNacionalFed", pszInformacoes));

        mapRetorno.put("ALIQIMP", procurarTagPersistencia("strImportadoFed", pszInformacoes));

        mapRetorno.put("ALIQEST", procurarTagPersistencia("strEstadual", pszInformacoes));

        mapRetorno.put("ALIQMUN", procurarTagPersistencia("strMun", pszInformacoes));

        return mapRetorno;
    }

    private void setCombistuvel(String[] pszCombustivel) {

        this.pszCombustivel = pszCombustivel;
    }

    private void setImpostoCOFINS(String[] pszCOFINS) {

        this.pszCOFINS = pszCOFINS;
    }

    private void setImpostoCOFINSST(String[] pszCOFINSST) {

        this.pszCOFINSST = pszCOFINSST;
    }

    private void setImpostoICMS(String[] pszICMS) {

        this.pszICMS = pszICMS;
    }

    private void setImpostoISS(String[] pszISS) {

        this.pszISS = pszISS;
    }

    private void setImpostoPIS(String[] pszPIS) {

        this.pszPIS = pszPIS;
    }

    private void setImpostoPISST(String[] pszPISST) {

        this.pszPISST = pszPISST;
    }

    // Position 12 may also be set to an empty value
    private void setInfoEstendida(int intPosicao, String strDado) {

        if (!fnTaVazio(strDado) || intPosicao == 12) {

            pszInfoEstendida[intPosicao] = strDado;
        }
    }

    private void setLeiImposto(String[] PszLeiImposto) {

        this.pszLeiImposto = PszLeiImposto;
    }
    
    private void setNNFSubstituicao(String mPszNNFSubstituicao){
    	this.strNNFSubstituicao = mPszNNFSubstituicao;
    }
    private void setRastro(String[] mPszRastro){
    	this.pszRastro = mPszRastro;
    }
    
    private void setSerieSubstituicao(String mPszSerieSubstituicao){
    	this.strSerieSubstituicao = mPszSerieSubstituicao;
    }
    
    private void setvBCCOFINS(String mPszvBCCOFINS){
    	this.listCOFINSvBC.add(mPszvBCCOFINS);
    }
    
    private void setvBCICMS(String mPszvBCICMS){
    	this.listICMSvBC.add(mPszvBCICMS);
    }
    
    private void setvBCISSQN(String mPszvBCISSQN){
    	this.listISSQNvBC.add(mPszvBCISSQN);
    }
    
    private void setvBCPIS(String mPszvBCPIS){
    	this.listPISvBC.add(mPszvBCPIS);	
    }
    
    public void GerarXmlAuxiliar(){
    	xmlAuxi.GerarXmlAuxiliar(context);
    }
    
    public int cancelarNFCe(String pszNumero, String pszSerie, String pszChave, String pszProtocolo, StringBuffer pszImpressao, String pszProcesso, boolean saveToFile){
    	String camposCancelamento[] = new String[]{pszNumero, pszSerie, pszChave, pszProtocolo};
		int auxN = 0;
    	int auxS = 0;
		
		for (int i = 0; i < camposCancelamento.length; i++) {
    		if (Utils.fnTaVazio(camposCancelamento[i]))
				auxN++;
			else
				auxS++;
    	}
		
		this.objlay = new Layout();	
		objlay.inicializaProcesso(pszProcesso, context);
    	
    	if (!saveToFile){
    		// Three or four filled fields use the caller's values, so one field, such as the
    		// protocol, may be empty. All four empty falls back to the last stored note. Any other
    		// mix is rejected with -99.
    		if ((auxS == 4) || (auxS == 3)){
    			objlay.fnGerarLayoutCancelamentoNFCe(pszImpressao, pszNumero, pszSerie, pszChave, pszProtocolo, false, context);
    		}else if (auxN == 4){
    			String numero = Utils.pesquisarValor("IDE\\nNF", 1, context);
    			String serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
    			String protocolo = Utils.pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, context);
    			String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
    			
    			objlay.fnGerarLayoutCancelamentoNFCe(pszImpressao, numero, serie, chave, protocolo, false, context);
    			
    			if (pszImpressao.length() == 0)
    				throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
    		
    		}else 
    			throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
    	}else {
    		// In file mode the protocol is always passed as empty, and two or three filled fields
    		// are accepted.
    		if ((auxS == 3) || (auxS == 2)){
    			objlay.fnGerarLayoutCancelamentoNFCe(pszImpressao, pszNumero, pszSerie, pszChave, "", true, context);
    		}
    		else if(auxN == 4){
    			String numero = Utils.pesquisarValor("IDE\\nNF", 1, context);
    			String serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
    			String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);

    			objlay.fnGerarLayoutCancelamentoNFCe(pszImpressao, numero, serie, chave, "", true, context);
    			
    			if (pszImpressao.length() == 0)
    				throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
    		}
    	}
		String salvarDanfePdf = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, context);
		if (salvarDanfePdf.equals("1")){
			//gerar pdf: 
			StringBuffer pszImpressaoPDF = new StringBuffer();
			
			String pszNomeArquivo = pesquisarValor("EMIT\\CNPJ", 1, context) + pszNumero + pszSerie + "_DANFE";
			
			objlay.fnGerarLayoutCancelamentoNFCePDF(pszImpressaoPDF, pszNumero, pszSerie, pszChave, pszProtocolo, saveToFile, context);
			
			Utils.gerarPdf(pszImpressaoPDF.toString(), pszNomeArquivo, "", 5, context);
		}
		
		// The cancellation layout replaces ultimaDanfe.bin, so a later reprint shows the
		// cancellation rather than the sale.
		apagarArquivo("ultimaDanfe.bin", context);
		gerarArquivo(String.valueOf(pszImpressao), "ultimaDanfe.bin", context);
		
		return 1;
    }
    
    /**
     * Codes come from pszListaInfo separated by '+'. A code 0 anywhere in the list returns every
     * code: 1 to 14 normally, or 1 to 8 when saveToFile selects the contingency return. The
     * trimmed concatenation is returned as chars.
     */
    public char[] consultaInfoRetorno(String pszUltimoRetorno, String pszListaInfo, boolean saveToFile){
		try{
			int ti = 1;
			int tf = 14;
			
			if (saveToFile){
				ti = 1;
				tf = 8;
			}
			
			String tempList[] = pszListaInfo.split("\\+");
			int lenList = tempList.length;
			
			// Wrapping the list in '+' lets the first and last codes match the same "+code+"
			// pattern as the middle ones.
			pszListaInfo = "+" + pszListaInfo + "+";
			StringBuilder stringBuilder = new StringBuilder();
			
			Pattern p = Pattern.compile("(.*?)\\+0\\+(.*?)");
			Matcher m = p.matcher(pszListaInfo);
			
			if(m.find()){
				for (int i=ti;i<=tf;i++){
					if (!saveToFile)
						stringBuilder.append(separarCod(i, pszUltimoRetorno));
					else 
						stringBuilder.append(separarCodCont(i, pszUltimoRetorno));
				}				
			}else{
				int contAux = 0;
				//Procura cada codigo dentro da lista, delimitado por '+'
				for (int i=0;i<lenList;i++){
					p = Pattern.compile("(.*?)\\+" + tempList[i] + "\\+(.*?)");
					m = p.matcher(pszListaInfo);
					
			        while (m.find()) {
			        	// When a code is found more than once, every copy is stripped from
			        	// pszListaInfo, so a later entry of the same code matches nothing and is
			        	// not appended twice.
			        	contAux++;
						
			        	//Caso exista + de 1 na lista, excluir o que for repetido
						if (contAux > 1)
							pszListaInfo = pszListaInfo.replace("+" + tempList[i] + "+", "+");
			        }
			        
			        //Verificar se encontrou pelo menos 1 resultado na lista
			        if (contAux != 0){
			        	// A non-numeric code makes Integer.valueOf throw NumberFormatException,
			        	// which the catch below does not turn into a TelleviaException.
			        	if (!saveToFile)
			        		stringBuilder.append(separarCod(Integer.valueOf(tempList[i]), pszUltimoRetorno));
			        	else 
			        		stringBuilder.append(separarCodCont(Integer.valueOf(tempList[i]), pszUltimoRetorno));
			        	contAux = 0;
			        }
				}
			}
			return stringBuilder.toString().trim().toCharArray();
		}
		catch(TelleviaException e){
			throw new TelleviaException(-1, e.getMessage());			
		}
	}
    
    public String consultaNFCe_ReImprimir(String pszNNF, String pszSerie, String pszChaveAcesso) {

		String toXML = "";
		
		Op_XmlConsulta objXMLConsulta = new Op_XmlConsulta();

		try {
			
			// The number and series must be given together or both left empty. All three empty
			// uses the stored access key.
			if ((!pszNNF.equals("")) && (pszSerie.equals("")) || (pszNNF.equals("")) && (!pszSerie.equals(""))){
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			}
			
			if ((pszNNF.equals("")) && (pszSerie.equals("")) && (pszChaveAcesso.equals("")))
				pszChaveAcesso= Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
		
			String CNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			
			String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente",1, context);	
			
			toXML = objXMLConsulta.preencherXmlConsultaNFCe("NFCe", pszNNF, pszNNF, pszSerie, pszChaveAcesso, "", "",  CNPJ,  tpAmb, context);
		} catch (TelleviaException e){
			// Every TelleviaException here is rethrown as -2, which drops its original code. The
			// same happens with -1 in consultaInfoRetorno.
			throw new TelleviaException(-2, e.getMessage());
		} 
		return toXML;
	}

	public String contingenciaCanc(String toXML) {
		Op_XmlCanc objCanc = new Op_XmlCanc();
                
        Document OpXML = objCanc.fnLerXmlCanc(toXML, context);	        
        
        XMLOutputter serializer = new XMLOutputter();
	
        // The state is set to 6 before the XML is checked, so it stays 6 even when the empty-XML
        // exception is thrown.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
	        
        String camposInfo[];	        
	    camposInfo = objCanc.separarInfo(OpXML);
	        
	    toXML = serializer.outputString(OpXML);
	  
        // Only a declaration followed by CRLF is removed. Any other line ending leaves it in
        // place.
        toXML = toXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

		if(toXML.isEmpty())
			throw new TelleviaException(-1,"Erro ao XML de cancelamento em contingencia");
        
        String NomeArquivo = camposInfo[2]+"_"+camposInfo[1]+camposInfo[0]+".ctgCanc";
        
        fnCriptografarContOff(toXML, NomeArquivo, camposInfo[2]);

      return toXML;
	}
	
	public int fnAbrirNFCePersistencia(String[] camposAbertura){
		
		if (fnVerificarEstadoNota(1) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
		
		fnZerarContadorItem();
		fnZerarContadorPagamento();
		
		objPersistenciaAuxiliar.fnApagaArquivoPersistencia(context);
		objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
		
		parametrosAdicionais.clear();
		
		String campos[] = {"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", 
				"pszcMun", "pszMunicipio", "pszUF", "pszCEP"};
		
		// The address is all or nothing. With pszLgr empty, fields 3 to 7 must be empty; with it
		// filled, they must all be filled. pszCEP is not part of this check.
		if (Utils.fnTaVazio(camposAbertura[2]))
			if ((!Utils.fnTaVazio(camposAbertura[3])) || (!Utils.fnTaVazio(camposAbertura[4])) || (!Utils.fnTaVazio(camposAbertura[5]))
					|| (!Utils.fnTaVazio(camposAbertura[6])) || (!Utils.fnTaVazio(camposAbertura[7])))				
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
		
		if (!Utils.fnTaVazio(camposAbertura[2]))
			if ((Utils.fnTaVazio(camposAbertura[3])) || (Utils.fnTaVazio(camposAbertura[4])) || (Utils.fnTaVazio(camposAbertura[5]))
					|| (Utils.fnTaVazio(camposAbertura[6])) || (Utils.fnTaVazio(camposAbertura[7])))				
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
		
		String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
		
		// In test environments 2 and 3, a given CPF forces the name to the fixed test-note text.
		if ((tpAmb.equals("2")) || (tpAmb.equals("3"))){
			if (!Utils.fnTaVazio(camposAbertura[0]))
				camposAbertura[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
		}
		
		// Limits run in the order of campos. For example, pszCPF takes 11 to 21 characters, while
		// pszcMun, pszUF and pszCEP must be exactly 7, 2 and 8.
		int maxCampos[] = {21, 60, 60, 60, 60, 7, 60, 2, 8};
		int minCampos[] = {11, 2, 2, 1, 1, 7, 2, 2, 8};
			
		if (fnValidarParametro(campos, camposAbertura, minCampos, maxCampos) != 1)
			throw new TelleviaException(fnValidarParametro(campos, camposAbertura, minCampos, maxCampos), "Erro ao validar parametros de abertura");
		
		//trata caracteres especias (rever isso aki)
		for (int i=0;i<camposAbertura.length-1;i++){
			// The last element, pszCEP, skips special-character handling. The caller's array is
			// modified in place.
			camposAbertura[i] = Utils.fnTratarCaracteresEspeciais(camposAbertura[i], 1);
		}
		
		String aux[] = new String[9];
			
		for (int i=0;i<9;i++)
			aux[i] = campos[i] + Utils.D_CERQUILHA + camposAbertura[i];
		

		int auxiliar = objPersistenciaAuxiliar.fnGerarPersistencia(aux, 1, context);

		// The state becomes 1 whatever fnGerarPersistencia returned.
		RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);

		return auxiliar;
	}
	
	public int fnAbrirNumSeriePersistencia(String[] camposAbertura) {
		
		if (fnVerificarEstadoNota(1) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
		
		fnZerarContadorItem();
		fnZerarContadorPagamento();
		
		String[] camposNovos = new String[9];
		
		objPersistenciaAuxiliar.fnApagaArquivoPersistencia(context);
		objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
		
		parametrosAdicionais.clear();
		
		int cont = 0;
		// Elements from index 2 onward are shifted into a 9-slot array. More than 11 inputs
		// overflow it, and fewer leave nulls.
		for (int i=2;i<camposAbertura.length;i++){
			
			camposNovos[cont] = camposAbertura[i];
			cont++;
		}
		
		//numero e serie sao obrigatorios
		if ((Utils.fnTaVazio(camposAbertura[0])) || (Utils.fnTaVazio(camposAbertura[1])))			
			throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			
			// nNF and Serie are stored before the opening, so they stay stored even if
			// fnAbrirNFCePersistencia throws.
			Utils.RegAlterarValor("IDE\\nNF", camposAbertura[0], 1, context);
			Utils.RegAlterarValor("IDE\\Serie", camposAbertura[1], 1, context);
			
			int auxiliar = fnAbrirNFCePersistencia(camposNovos);
			
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);
			
			return auxiliar;
	}
	
	public int fnAtualizarSerieNNF(String pszEntidade, String pszSerie, String pszXML){
		
		if (Utils.fnTaVazio(pszXML))
			throw new TelleviaException(-14, "Erro encontrado: Webservice sem retorno para consulta");
		
		String pszNNF = fnRetornarValorTagXML(pszXML, "DocNumero");
		String auxPszSerie = fnRetornarValorTagXML(pszXML, "DocSerie");
		
		if (Utils.fnTaVazio(auxPszSerie))
			auxPszSerie = pszSerie;
		
		if (!Utils.fnTaVazio(pszNNF)){
			// The next number is the returned DocNumero plus one, so "0041" becomes "42" and loses
			// its leading zeros.
			pszNNF = String.valueOf(Integer.valueOf(pszNNF) + 1);
		
			// Only "Serie" updates the regular numbering. Any other entity updates the contingency
			// keys. The result of the series write is returned.
			if (pszEntidade.equals("Serie")){
				Utils.RegAlterarValor("IDE\\nNF", pszNNF, 1, context);
				return Utils.RegAlterarValor("IDE\\Serie", auxPszSerie, 1, context);
			}
			else{
				Utils.RegAlterarValor("IDE\\ctgNNF", pszNNF, 1, context);
				return Utils.RegAlterarValor("IDE\\ctgSerie", auxPszSerie, 1, context);
			}
		}
		else
			throw new TelleviaException(-99, "Erro encontrado: Tag <DocNumero> nao encontrada no retorno do webservice [" + pszXML + "]");
	}
		
	public int fnAvisoErro(StringBuilder mPszListaDados, StringBuilder mPszListaValorDados){
		
		if ((Utils.fnTaVazio(retWS[9])) || (Utils.fnTaVazio(retWS[5]))){
			throw new TelleviaException(-1, "Erro ao retornar codigo e descricao");
		}
		
		// These append to the caller's builders without clearing them first.
		mPszListaDados.append(Utils.retWS[9]);
		mPszListaValorDados.append(Utils.retWS[5]);
		
		return 1;
	}
	
	public int fnCancelarDescAcresItemPersistencia(String pszNumItem, String mPszTipo){
		
		if (fnVerificarEstadoNota(64) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(64), "NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");		

		int auxiliar;
		String tag = "vOutro";
		
		// An empty item number means the last item added.
		if (Utils.fnTaVazio(pszNumItem))
			pszNumItem = getContadorItens2String();

		String valorVProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
		double dValorVProd = Utils.fnTaVazio(valorVProd) ? 0.0 : Double.valueOf(valorVProd);
		
		if (mPszTipo.equals("DESCONTO")){
			
			String desc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
			
			// Only an explicit zero counts as nothing to cancel. An empty stored value is still
			// overwritten with 0.00.
			if ((!Utils.fnTaVazio(desc)) && (Double.valueOf(desc) == 0.0))
				throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
			else
				auxiliar = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vDesc", "0.00");	
		}
		
		else if (mPszTipo.equals("ACRESCIMO")){
			String outro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, tag);

			if ((!Utils.fnTaVazio(outro)) && (Double.valueOf(outro) == 0.0))
				throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
			else
				auxiliar = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vOutro", "0.00");	
		}
		else
			auxiliar = -1;
		
		if (auxiliar == 1){
			//Recalcula os impostos
			auxiliar = fnAtualizarImpostos(pszNumItem, dValorVProd + 0.0 - 0.0);
			
			if (auxiliar == 1)
				auxiliar = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
		}
				
		return auxiliar;
	}
	
	public int fnCancelarItemNFCePersistencia(String pszNumItem){
		
		if (fnVerificarEstadoNota(62) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(62), "NFCe fora do estado necessario para cancelar itens");
			
		int auxiliar = objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("02", pszNumItem);
			
		// Persistence is rewritten only when the line was removed.
		if (auxiliar != 1)		
			return auxiliar;
		else
			return objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
	}
	
	public int fnCancelarItemParcialNFCePersistencia(String pszNumItem, String pszQuantidade){
			
		if (fnVerificarEstadoNota(63) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(63), "NFCe fora do estado necessario para cancelar itens parcialmente");
		
		
		if (Utils.fnTaVazio(pszNumItem))
			pszNumItem = getContadorItens2String();
		
		// Non-numeric input makes parseInt throw before this check.
		if (Integer.parseInt(pszNumItem) > getContadorItens())
			throw new TelleviaException(-11, "pszNumItem e maior que o total de itens");
			
		double dPszQuantidade = Double.valueOf(fnTratarSeparadorDecimais(pszQuantidade));
		
		if ((Utils.fnTaVazio(pszNumItem)) || (pszNumItem.equals("0")) || (pszNumItem.equals("00")) || (pszNumItem.equals("000")))
			pszNumItem = getContadorItens2String();
			
		String a = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "qCom");
		
		double dQuantidade = Double.valueOf(a);
		
		
		// Only part of the item may be cancelled. A quantity equal to or above qCom raises -31,
		// and fnCancelarItemNFCePersistencia must be used instead.
		if (dPszQuantidade >= dQuantidade)
			throw new TelleviaException(-31, "Quantidade informada maior ou igual a existente na persistencia");
			
		// This is the quantity left on the item. For example, qCom 3.0000 with 1 cancelled leaves
		// 2.0000, and vProd becomes 2 x 2.50 = 5.00 after rounding or truncating to 2 places.
		String qtdCancelada = fnFormatarValor("%.4f", dQuantidade - dPszQuantidade);
			
		String valorUn = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vUnCom");
		double dValorUn = 0.0;
		
		if (Utils.fnTaVazio(valorUn))
			valorUn = "0";
		
		dValorUn = Double.valueOf(valorUn);
		
		double dVProd = (dQuantidade - dPszQuantidade) * dValorUn;
		dVProd = Utils.arredondarTruncar(dVProd, 2, context);

		String vProd = fnFormatarValor("%.2f", dVProd);

		int auxiliar = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vProd", vProd);
		
		if (auxiliar == 1){
			
			// qCom and qTrib are written only after vProd succeeds, and their own results are not
			// checked.
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qCom", qtdCancelada);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qTrib", qtdCancelada);
			
			//Recalcula os impostos
			String valorDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
			double dValorDesc = Utils.fnTaVazio(valorDesc) ? 0.0 : Double.valueOf(valorDesc);
		
			String valorAcres = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
			double dValorAcres = Utils.fnTaVazio(valorAcres) ? 0.0 : Double.valueOf(valorAcres);

			// Taxes use the item net value. For example, 5.00 + vOutro 0.50 - vDesc 1.00 = 4.50.
			auxiliar = fnAtualizarImpostos(pszNumItem, dVProd + dValorAcres - dValorDesc);
			
			if (auxiliar == 1)
				auxiliar = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
		}
			
		return auxiliar;
	}

	/*
	 * Each fnConf* method follows the same steps: check note state 21, check required fields,
	 * normalize decimals, validate lengths, then pass a String[] to a setter. Entry 0 of that array is
	 * a header tag joined to a group name with D_CERQUILHA, and each later entry is a field name
	 * joined to its value.
	 */
    public int fnConfCombustivel(String[] configs) {

        // The exception carries the code returned by a second call to fnVerificarEstadoNota, not
        // the value that was tested.
        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar Combustivel");
        } else if (Utils.fnTaVazio(configs[0]) || Utils.fnTaVazio(configs[4])) {
            throw new TelleviaException(-123, "Parametro obrigatorio nao preenchido");
        }

        // parseInt throws NumberFormatException if the stored VersaoNT value is not an integer.
        final int versaoNt = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        if (versaoNt >= 400) {
            // From NT version 400, the descANP metaparameter inside the last field (pszUsoFuturo)
            // is required. It is read before the decimal-separator pass below.
            if (Utils.fnTaVazio(fnRetornarMetaparametro(configs[13], "descANP"))) {
                throw new TelleviaException(-122, "Parametro obrigatorio nao preenchido");
            }
        }

        // This rewrites the caller's array in place.
        for (int i = 0; i < configs.length; i++) {
            configs[i] = fnTratarSeparadorDecimais(configs[i]);
        }

        final String[] CAMPOS = new String[]{"pszcProdANP", "pszpMixGN", "pszCODIF", "pszqTemp", "pszUFCons", "pszqBCProd", "pszvAliqProd",
                "pszvCIDE", "psznBico", "psznBomba", "psznTanque", "pszvEncInicial", "pszvEncFinal", "pszUsoFuturo"};
        // These arrays run parallel to CAMPOS. The ANP code must be exactly 9 characters and the
        // UF exactly 2, while pszUsoFuturo may be empty.
        final int[] TAMANHO_MAX = new int[]{9, 6, 21, 17, 2, 17, 16, 16, 3, 3, 3, 15, 15, 600};
        final int[] TAMANHO_MIN = new int[]{9, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 0};

        if (fnValidarParametro(CAMPOS, configs, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(fnValidarParametro(CAMPOS, configs, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de confi" +
                    "guracao de Combustivel");
        }

        // 15 = 1 header + 14 fields. Any configs entries past index 13 are ignored.
        String[] combustivel = new String[15];

        for (int i = 0; i < 15; i++) {
            if (i == 0) {
                combustivel[i] = "pszImpostoCombustivel" + D_CERQUILHA + "ConfCombustivel";
                continue;
            }
            combustivel[i] = CAMPOS[i - 1] + D_CERQUILHA + configs[i - 1];
        }

        setCombistuvel(combustivel);

        return 1;
    }

    /**
     * Dispatch goes by substring in the order ICMS, ISSQN, PIS, COFINS, so any name containing
     * "ICMS" goes to the ICMS branch. Upper-casing makes the match case-insensitive. A state
     * failure here always throws -100.
     */
    public int fnConfImposto(String imposto, String mod) {

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de impostos");
        }
        // mod must not be null. Commas become dots, e.g. "1,50" -> "1.50".
        mod = mod.replaceAll(",", ".");
        int retorno;
        imposto = imposto.toUpperCase();
        if (imposto.contains("ICMS")) {
            retorno = fnConfImpostoICMS(imposto, mod);
        }else if (imposto.contains("ISSQN")) {
            retorno = fnConfImpostoISSQN(mod);
        }else if (imposto.contains("PIS")) {
            retorno = fnConfImpostoPIS(imposto, mod);
        }else if (imposto.contains("COFINS")) {
            retorno = fnConfImpostoCOFINS(imposto, mod);
        }else {
            throw new TelleviaException(-99, "Erro encontrado: " + imposto + " invalido para configuracao de imposto");
        }

        return retorno;
    }

    public int fnConfLeiImposto(String[] config) {

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar Lei do Imposto");
        }

        // pszTipo must be 0 or 1, and indices 4 to 6 must lie within 0 to 99. These parse the raw
        // strings before the separator pass below, so text Double.valueOf cannot read throws
        // NumberFormatException rather than TelleviaException.
        if (((Double.valueOf(config[2]) != 0.00 && Double.valueOf(config[2]) != 1.00) || Double.valueOf(config[4]) > 99.00 ||
                Double.valueOf(config[4]) < 0.00 || Double.valueOf(config[5]) > 99.00 || Double.valueOf(config[5]) < 0.00 ||
                Double.valueOf(config[6]) > 99.00 || Double.valueOf(config[6]) < 0.00)) {
            throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
        }

        // pszEx is optional, and its 0 to 99 range is checked only when it is filled.
        if (!Utils.fnTaVazio(config[1])) {
            if (Double.valueOf(config[1]) > 99.00 || Double.valueOf(config[1]) < 0.00) {
                throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
            }
        }

        for (int i = 0; i < config.length; i++) {
            config[i] = fnTratarSeparadorDecimais(config[i]);
        }

        final String[] CAMPOS = new String[]{"pszNCM", "pszEx", "pszTipo", "pszNacionalFed", "pszImportadoFed", "pszEstadual", "pszMun"};
        // The rate fields take 4 or 5 characters, e.g. "4.50" or "12.34". The NCM may be empty,
        // and pszTipo is exactly 1 character.
        final int[] TAMANHO_MAX = new int[]{8, 99, 1, 5, 5, 5, 5};
        final int[] TAMANHO_MIN = new int[]{0, 0, 1, 4, 4, 4, 4};

        if (fnValidarParametro(CAMPOS, config, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(fnValidarParametro(CAMPOS, config, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de configu"
                    + "racao da Lei do Imposto");
        }

        // 8 = 1 header + 7 fields.
        String[] leiImposto = new String[8];
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                leiImposto[i] = "pszImpostoLei" + D_CERQUILHA + "LeiImposto";
                continue;
            }
            leiImposto[i] = CAMPOS[i - 1] + D_CERQUILHA + config[i - 1];
        }

        setLeiImposto(leiImposto);
        return 1;
    }

    /*************************************** Rastro ***************************************/

    public int fnConfRastro(String config) {
        // Below NT 400 this returns 1 before the state or parameter checks, so nothing is
        // configured.
        final int versao_nt = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        if (versao_nt < 400) {
            return 1; //padrao
        }

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");
        }

        if (Utils.fnTaVazio(config)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");
        }

        // campos separados por ';'
        String[] campos = config.replaceAll(",", ".").split(";", 6);
        // Delegates to the five-argument overload.
        return fnConfRastro(campos[0], campos[1], campos[2], campos[3], campos[4]);
    }

    /****************************************** COFINS ******************************************/

    public int fnConfigCofinsAliq(String[] campos) {

        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // Both the CST and the COFINS rate are required.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSAliq");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszCST", "pszpCOFINS"};
        final int[] TAMANHO_MAX = new int[]{2, 8};
        // The CST is always exactly 2 characters.
        final int[] TAMANHO_MIN = new int[]{2, 1};

        if (fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de COF" +
                    "INSAliq");
        }

        // 3 = 1 header + 2 fields.
        String[] cofinsAliq = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                cofinsAliq[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";
            } else {
                cofinsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofinsAliq);
        return 1;
    }

    public int fnConfigCofinsNT(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // No decimal pass is done here, because the only field is the CST.
        if (Utils.fnTaVazio(campos[0])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSNT");
        }

        final String[] CAMPOS = new String[]{"pszCST"};
        final int[] TAMANHO_MAX = new int[]{2};
        final int[] TAMANHO_MIN = new int[]{2};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de COFINSNT");
        }
        String[] cofins = new String[2];
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);

        return 1;
    }

    public int fnConfigCofinsOutr(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // The CST is required. pCOFINS and vAliqProd must not both be filled, though both may be
        // empty (minimum length 0). campos needs at least 3 entries.
        if (Utils.fnTaVazio(campos[0]) || (!Utils.fnTaVazio(campos[1])  && !Utils.fnTaVazio(campos[2]))) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSOutr");
        }
        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszCST", "pszpCOFINS", "pszvAliqProd"};
        final int[] TAMANHO_MAX = new int[]{2, 6, 14};
        final int[] TAMANHO_MIN = new int[]{2, 0, 0};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de " +
                    "COFINSOutr");
        }
        // 4 = 1 header + 3 fields.
        String[] cofins = new String[4];
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);

        return 1;
    }

    public int fnConfigCofinsQtde(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // Both the CST and the per-quantity value are required.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSQtde");
        }
        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszCST", "pszvAliqProd"};
        final int[] TAMANHO_MAX = new int[]{2, 14};
        final int[] TAMANHO_MIN = new int[]{2, 1};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de" +
                    " COFINSQtde");
        }
        String[] cofins = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);

        return 1;
    }

    public int fnConfigCofinssn(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // Same shape as COFINSNT: only a 2-character CST, with no decimal pass.
        if (Utils.fnTaVazio(campos[0])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados a invalido para COFINSSN");
        }

        final String[] CAMPOS = new String[]{"pszCST"};
        final int[] TAMANHO_MAX = new int[]{2};
        final int[] TAMANHO_MIN = new int[]{2};
        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de " +
                    "COFINSSN");
        }
        String[] cofins = new String[2];
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSSN";
            } else {
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoCOFINS(cofins);
        return 1;
    }

    public int fnConfigCofinsst(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // At least one of pCOFINS or vAliqProd must be filled. There is no CST for this group.
        if (Utils.fnTaVazio(campos[0]) && Utils.fnTaVazio(campos[1])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSST");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszpCOFINS", "pszvAliqProd"};
        final int[] TAMANHO_MAX = new int[]{8, 16};
        final int[] TAMANHO_MIN = new int[]{1, 1};

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de COFINSST");
        }

        // This uses its own header tag and setter (setImpostoCOFINSST), separate from the other
        // COFINS groups.
        String[] cofins = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                cofins[i] = "pszImpostoCOFINSST" + D_CERQUILHA + "COFINSST";
            } else {
                // A null value is written as an empty string so the entry never contains "null".
                cofins[i] = CAMPOS[i - 1] + D_CERQUILHA + ((campos[i - 1] == null) ? "" : campos[i - 1]);
            }
        }

        this.setImpostoCOFINSST(cofins);
        return 1;
    }

    /****************************************** ICMS ******************************************/

    public int fnConfigIcms00(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // Origin, CST, base mode and rate are required. pFCP may be empty.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1]) || Utils.fnTaVazio(campos[2]) || Utils.fnTaVazio(campos[3])) {
            throw new TelleviaException(-99, "Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        final String[] CAMPOS = new String[]{"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszpFCP"};
        final int[] TAMANHO_MAX = new int[]{1, 2, 1, 8, 8};
        final int[] TAMANHO_MIN = new int[]{1, 2, 1, 1, 0};

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de ICMS00");
        }

        // 6 = 1 header + 5 fields.
        String[] icmsAliq = new String[6];
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                icmsAliq[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS00";
            } else {
                icmsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoICMS(icmsAliq);

        return 1;
    }

    public int fnConfigIcms10(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        // Indices 0 to 4, 7 and 8 are required. campos must hold at least 11 entries for the loop
        // below.
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1]) || Utils.fnTaVazio(campos[2]) || Utils.fnTaVazio(campos[3]) || Utils.fnTaVazio(campos[4]) || Utils.fnTaVazio(campos[7]) || Utils.fnTaVazio(campos[8])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS10");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        String[] CAMPOS = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpFCP", "pszpFCPST" };

        int[] TAMANHO_MAX = new int[] { 1, 2, 1, 8, 1, 8, 8, 16, 8, 8, 8 };
        int[] TAMANHO_MIN = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de ICMS10");
        }
        // 12 = 1 header + 11 fields.
        String[] icmsAliq = new String[12];
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                icmsAliq[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS10";
            } else {
                icmsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoICMS(icmsAliq);

        return 1;
    }

    public int fnConfigIcms20(String[] campos) {
        if (this.fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(this.fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }
        // This pairing rule runs before the required-field check, so its message takes precedence:
        // a filled vICMSDeson needs motDesICMS. campos must hold at least 8 entries.
        if ((!Utils.fnTaVazio(campos[5]) && (Utils.fnTaVazio(campos[6])))) {
            throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
        }
        if (Utils.fnTaVazio(campos[0]) || Utils.fnTaVazio(campos[1]) || Utils.fnTaVazio(campos[2]) || Utils.fnTaVazio(campos[3]) || Utils
                .fnTaVazio(campos[4])) {
            throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS20");
        }

        for (int i = 0; i < campos.length; i++) {
            campos[i] = fnTratarSeparadorDecimais(campos[i]);
        }

        // "psz" + "pFCP" concatenates to the field name "pszpFCP".
        String[] CAMPOS = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSDeson", "pszmotDesICMS", "psz" +
                "pFCP" };
        int[] TAMANHO_MAX = new int[] { 1, 2, 1, 8, 8, 16, 2, 8 };
        int[] TAMANHO_MIN = new int[] { 1, 2, 1, 1, 1, 1, 1, 0 };

        if (this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX) != 1) {
            throw new TelleviaException(this.fnValidarParametro(CAMPOS, campos, TAMANHO_MIN, TAMANHO_MAX), "Erro ao validar parametros de ICM" +
                    "S20");
        }

        // 9 = 1 header + 8 fields.
        String[] icmsAliq = new String[9];
        for (int i = 0; i < 9; i++) {
            if (i == 0) {
                icmsAliq[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS20";
            } else {
                icmsAliq[i] = CAMPOS[i - 1] + D_CERQUILHA + campos[i - 1];
            }
        }

        this.setImpostoICMS(icmsAliq);

        return 1;
    }

	/*
	 * ICMS tax configuration: each method checks the parameters for one ICMS situation,
	 * validates them, and passes them on to the tax setup.
	 */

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
			data = pszData[i];

			if( j == btKey.length )
				j = 0;

			key = btKey[ j++ ];

			data += 87;
			data = ( data + key ) - 3;

			pszCrypt[i] = (byte) data;
		}

		gerarArquivoBytes( data2, pszPathFileToReceiveCrypt, this.context );
	}

	/*
	 * Builds the NFC-e closing, e-mail, payment reversal, cancellation, query, discard and
	 * number-voiding requests. Settings and note state are read and written through the Utils registry
	 * helpers using this.context.
	 */
    public int fnEncerrarNFCeConfigMsgPersistencia(String[] vetValores) {

        // The note must be in the state accepted by fnVerificarEstadoNota(5), meaning the check
        // returns 1. Any other result is thrown as the error code.
        if (fnVerificarEstadoNota(5) != 1) {
            int erro = fnVerificarEstadoNota(5);

            throw new TelleviaException(erro, "NFCe fora do estado necessario para encerrar");
        }

        // Extrai o NNF e a serie de substituicao informados apos "SUBSTITUIR="
        if (vetValores[0].contains("SUBSTITUIR=")) {
            // Everything from "SUBSTITUIR=" to the end of the text is taken as the option. For
            // "Obrigado;SUBSTITUIR=123;1" the option is "123;1", giving NNF "123" and series "1".
            // The text left behind is "Obrigado", because every ';' is also stripped from it.
            int iPosOpcao = vetValores[0].indexOf("SUBSTITUIR=");
            if (iPosOpcao != -1) {
                String strOpcao = vetValores[0].substring(iPosOpcao);

                if (!fnTaVazio(strOpcao)) {
                    vetValores[0] = vetValores[0].replace(strOpcao, "").replace(";", "");

                    strOpcao = strOpcao.replace("SUBSTITUIR=", "");

                    setNNFSubstituicao(strOpcao.split("\\;")[0]);
                    // Index [1] requires a ';' after the NNF. "SUBSTITUIR=123" alone throws
                    // ArrayIndexOutOfBoundsException.
                    setSerieSubstituicao(strOpcao.split("\\;")[1]);
                }
            }
        }

        // When MSGCONT is present, it replaces the additional info entirely. Substitution numbers
        // already extracted above are kept.
        if (this.parametrosAdicionais.containsKey("MSGCONT")){
            vetValores[0] = this.parametrosAdicionais.get("MSGCONT");
        }

        /**
         * 1.0 Vetores de testes da função EncerrarNFCe
         */
        String[] vetCampos = new String[] {"pszInfoAdic", "pszInfoFisco"};

        /**
         * 1.1.0 Vetor de tamanho de caracteres aceita pela função EncerrarNFCe
         */
        int[] vetTamanhoMaximoCampos = new int[] {2000, 5000};
        int[] vetTamanhoMinimoCampos = new int[] {0, 0};

        //Valida entradas
        if (fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos) != 1) {
            int erro = fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos);
            throw new TelleviaException(erro, "Erro ao validar parametros do encerramento");
        }

        // Every element except the last is treated. With the two expected values, only pszInfoAdic
        // passes through fnTratarCaracteresEspeciais.
        for (int i = 0; i < vetValores.length - 1; i++)
            vetValores[i] = fnTratarCaracteresEspeciais(vetValores[i], 1);

        // Indexes 0 and 1 are filled unconditionally, so vetValores must hold at least two
        // entries.
        String[] vetValor = new String[vetValores.length];

        vetValor[0] = vetCampos[0] + D_CERQUILHA + vetValores[0];
        vetValor[1] = vetCampos[1] + D_CERQUILHA + vetValores[1];

        int iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(vetValor, 6, this.context);

        //Atualiza Estado da Nota
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, this.context);

        return iRetorno;
    }

    public int fnEncerrarNFCePersistencia(String strInfoAdic) {

        if (fnVerificarEstadoNota(5) != 1) {
            int erro = fnVerificarEstadoNota(5);

            throw new TelleviaException(erro, "NFCe fora do estado necessario para encerrar");
        }

        // Extrai o NNF e a serie de substituicao informados apos "SUBSTITUIR="
        if (strInfoAdic.contains("SUBSTITUIR=")) {
            int iPosOpcao = strInfoAdic.indexOf("SUBSTITUIR=");
            if (iPosOpcao != -1) {
                String strOpcao = strInfoAdic.substring(iPosOpcao);

                if (!fnTaVazio(strOpcao)) {
                    strInfoAdic = strInfoAdic.replace(strOpcao, "").replace(";", "");

                    strOpcao = strOpcao.replace("SUBSTITUIR=", "");

                    setNNFSubstituicao(strOpcao.split("\\;")[0]);
                    setSerieSubstituicao(strOpcao.split("\\;")[1]);
                }
            }
        }

        // MSGCONT, when present, wins over strInfoAdic, even after the substitution suffix was
        // removed.
        String[] vetValores = new String[] {this.parametrosAdicionais.containsKey("MSGCONT")
                ? this.parametrosAdicionais.get("MSGCONT") : strInfoAdic};

        String[] vetCampos = new String[] {"pszInfoAdic"};

        int[] vetTamanhoMaximoCampos = new int[] {5000};
        int[] vetTamanhoMinimoCampos = new int[] {0};

        //Valida entradas
        if (fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos) != 1) {
            int erro = fnValidarParametro(vetCampos, vetValores, vetTamanhoMinimoCampos, vetTamanhoMaximoCampos);
            throw new TelleviaException(erro, "Erro ao validar parametros do encerramento");
        }

        vetValores[0] = fnTratarCaracteresEspeciais(vetValores[0], 1);

        String[] vetValor = new String[] {vetCampos[0] + D_CERQUILHA + vetValores[0]};

        int iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(vetValor, 6, this.context);

        //Atualiza Estado da Nota
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, this.context);

        return iRetorno;
    }

    public int fnEnviarEmail(String strEmail) {

        int iRetorno;
        char caBuffer[] = new char[30];
        String email = strEmail;
        String usuario;
        String senha;
        String servidor;
        String porta;
        String tipoEmis;
        String urlQrcode;
        String numNota;
        String serie;
        String dataHoraEmi;
        String valor;
        String nomeEmit;

        // The address must be 6 to 200 characters long. Nothing else about its format is checked
        // here.
        if (email.length() > 200 || email.length() < 6) {
            throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");
        }

        servidor = pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1, this.context);
        usuario = pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1, this.context);
        senha = pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1, this.context);
        porta = pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1, this.context);
        tipoEmis = pesquisarValor("IDE\\tpEmis", 1, this.context);
        urlQrcode = pesquisarValor("NFCE\\urlQRCode", 1, this.context);
        numNota = pesquisarValor("IDE\\nNF", 1, this.context);
        serie = pesquisarValor("IDE\\Serie", 1, this.context);
        nomeEmit = pesquisarValor("EMIT\\xNome", 1, this.context);
        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);

        dataHoraEmi = "";
        // The emission date/time is only looked up when TipoAmbiente is not "3". Otherwise the
        // line shows an empty value.
        if (!tpAmb.equals("3")) {
            caBuffer = new char[30];
            fnRetornarInfoEstendida("6", caBuffer);
            dataHoraEmi = String.valueOf(caBuffer).trim();
        }

        //Guarda o valor total da nota
        caBuffer = new char[30];
        // Only this lookup's result decides whether the mail is sent and what is returned. The
        // date lookup's result is ignored.
        iRetorno = fnRetornarInfoEstendida("1", caBuffer);
        valor = String.valueOf(caBuffer).trim();

        // Sem configuracao de e-mail completa, usa o servidor padrao
        if (servidor.equals("") || usuario.equals("") || senha.equals("") || porta.equals("")) {
            servidor = "smtp.mailserver.example";
            usuario = "notas@mailserver.example";
            senha = "SMTP_PASSWORD_PLACEHOLDER";
            porta = "587";
        }

        String assunto = "Uma NFC-e foi emitida com o seu email! \r\n" +
                "Estabelecimento emissor: " + nomeEmit + "\r\n" +
                "Data/Hora emissao: " + dataHoraEmi + "\r\n" +
                "Tipo de emissao: " + tipoEmis + "\r\n" +
                "Numero da nota: " + numNota + "\r\n" +
                "Serie: " + serie + "\r\n" +
                "Valor: " + valor + "\r\n" +
                "Link QrCode: " + urlQrcode;

        // The returned code is the total-value lookup result, not the outcome of sendEmail.
        if (iRetorno == 1) {
            sendEmail(email, assunto, servidor, usuario, senha, porta);
        }

        return iRetorno;
    }

    /**
     * Sends the NFC-e notice by SMTP with the account's login (STARTTLS when the server offers
     * it). The first line of texto is the subject and the whole text the body. A failure to send
     * is thrown as TelleviaException -1.
     */
    private void sendEmail(String destinatario, String texto, String servidor, String usuario, String senha, String porta) {
        Properties propriedades = new Properties();
        propriedades.put("mail.smtp.host", servidor);
        propriedades.put("mail.smtp.port", porta);
        propriedades.put("mail.smtp.auth", "true");
        propriedades.put("mail.smtp.starttls.enable", "true");
        propriedades.put("mail.smtp.connectiontimeout", "15000");
        propriedades.put("mail.smtp.timeout", "15000");
        try {
            MimeMessage mensagem = new MimeMessage(Session.getInstance(propriedades));
            mensagem.setFrom(new InternetAddress(usuario));
            mensagem.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
            mensagem.setSubject(texto.split("\r\n")[0].trim(), "UTF-8");
            mensagem.setText(texto, "UTF-8");
            Transport.send(mensagem, usuario, senha);
        } catch (MessagingException e) {
            throw new TelleviaException(-1, "Erro ao enviar email: " + e.getMessage());
        }
    }

    public int fnEstornarPagamentoNFCePersistencia(String strFormasEstorno,
                                  String strFormasNovo, String strValorEstorno) {

        /**
         * 1.0 Declarações de auxiliares
         */
        int iRetorno = -1;
        int iIndiceOld = -1;
        int iIndiceNew = -1;
        int iCont = 1;
        String strOld = "";
        String strNew = "";
        String strTrocoOld = "";

        // If strFormasNovo contains ';', it must not start with ';', must not contain ";;", must
        // end with ';' and must contain "99". Text without ';' skips all of these checks.
        if (strFormasNovo.startsWith(";") || strFormasNovo.contains(";;")
                || strFormasNovo.contains(";") && !strFormasNovo.endsWith(";")
                || strFormasNovo.contains(";") && !strFormasNovo.contains("99")) {
            throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
        }

        /**
         * 1.1 Verifica se não tem separador decimal, se não tiver acrescenta.
         */
        strValorEstorno = fnTratarSeparadorDecimais(strValorEstorno);

        /**
         * 1.2 Obtém os códigos das formas de pagamento.
         */
        iIndiceOld = indicesPagamento(strFormasEstorno);
        iIndiceNew = indicesPagamento(strFormasNovo);

        // Codes are compared as two-digit strings. For example, index 3 becomes "03" to match
        // stored tPag values.
        strOld = fnFormatarValor("%02d", iIndiceOld);
        strNew = fnFormatarValor("%02d", iIndiceNew);

        /**
         * 1.4 Obtém o troco da última NFCe.
         */
        strTrocoOld = pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, this.context);

        // An empty TrocoUltimaNFCe counts as no change. A non-numeric value throws
        // NumberFormatException before any payment is touched.
        double dTrocoOld = fnTaVazio(strTrocoOld) ? 0 : Double.parseDouble(strTrocoOld);
        double dValorEstorno = Double.parseDouble(strValorEstorno);

        // Every payment line whose tPag equals the old code is converted, not just the first
        // match.
        while (iCont <= getContadorPagamento()) {

            String tPagAtual = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", iCont + "", "tPag");
            if (tPagAtual.equals(strOld)) {

                String xPagTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", iCont + "", "vPag");
                double dValorAtual = Double.parseDouble(xPagTemp);

                // For code 99, the text after the first ';' becomes the xPag description.
                // "99;Vale;" splits into ["99","Vale"] because trailing empty strings are dropped.
                if (strNew.equals("99") && strFormasNovo.split(";").length > 1) {
                    String[] vetor  = strFormasNovo.split(";");
                    if (tPagAtual.equals("99")) {
                        // This result is not assigned, so it does not affect iRetorno.
                        objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", iCont + "", "xPag", vetor[1]);
                    } else {
                        // Regrava a linha do pagamento com a tag xPag inserida antes de vPag
                        String xell = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", iCont + "");
                        // The third field of the stored line holds the payment's tag XML.
                        String vtag = xell.split("\\" + D_PIPE)[2];
                        String tagnova = "<xPag>" + vetor[1] + "</xPag>";
                        // Keys are rebuilt with a three-digit counter. For example, iCont 4 gives
                        // "004".
                        String scont = fnFormatarValor("%03d", iCont);
                        String key = "05" + D_PIPE + scont;
                        String value = vtag;
                        value = fnAlterarValorTagXML(value, "tPag", strNew);
                        // The stored XML must contain <vPag>. Without it, indexOf returns -1 and
                        // substring throws.
                        String comeco = value.substring(0,value.indexOf("<vPag>"));
                        String fim = value.substring(value.indexOf("<vPag>"));
                        value = comeco + tagnova + fim;
                        value = key + D_PIPE + value;
                        // The old line is removed before the rebuilt one is written, so the key
                        // appears only once.
                        objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("05", scont);
                        iRetorno = objPersistenciaAuxiliar.fnGravarPersistencia(key, value, this.context);
                    }
                }
                else {
                    iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", iCont + "", "tPag", strNew);
                    if (tPagAtual.equals("99")) {
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("05", iCont + "", "xPag");
                    }
                }
            }
            iCont += 1;
        }

        // iRetorno starts at -1 and is set only by the assigned calls. If no line carries the old
        // code, the method throws.
        if (iRetorno != 1) {
            throw new TelleviaException(iRetorno, "Erro ao estornar meio pagamento");
        }

        return objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
    }

    public String fnGerarCancelamento(String strNNF, String strSerie,
                                      String strChCFe, String strProtcFe, String strMotivo) {

        // A note still in states 1 to 4 is cancelled just by moving to state 6. This is reported
        // as a TelleviaException with code 1, not as a return value.
        if (fnVerificarEstadoNota() >= 1 &&
                fnVerificarEstadoNota() <= 4) {

            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, this.context);
            throw new TelleviaException(1, "Cancelamento realizado com sucesso");
        }

        String strNNFCancelar = "";
        String strSerieCancelar = "";
        String strChaveCancelar = "";
        String strProtCancelar = "";

        // The reason is treated before the emptiness check, so the check sees the treated text.
        strMotivo = (fnTratarCaracteresEspeciais(strMotivo, 1));

        // With all five arguments empty, the last stored note is cancelled. The NNF used is the
        // stored nNF minus one, so a stored 101 cancels 100. A non-numeric nNF throws
        // NumberFormatException.
        if (fnTaVazio(strNNF) && fnTaVazio(strSerie) && fnTaVazio(strChCFe) && fnTaVazio(strProtcFe) && fnTaVazio(strMotivo)) {
            if (fnVerificarEstadoNota() == 6) {
                //Estado da nota invalido para utilizar o metodo
                throw new TelleviaException(-100, "Estado da NFCe inv\u00e1lido para utilizar o m\u00e9todo");
            }

            strNNFCancelar = String.valueOf(Integer.valueOf(pesquisarValor("IDE\\nNF", 1, this.context)) - 1);
            strSerieCancelar = pesquisarValor("IDE\\Serie", 1, this.context);
            strChaveCancelar = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
            strProtCancelar = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, this.context);
        } else {
            // Any one of NNF, series or key is enough to continue. The protocol may be empty.
            if (fnTaVazio(strNNF) && fnTaVazio(strSerie) && fnTaVazio(strChCFe)) {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }
            strNNFCancelar = strNNF;
            strSerieCancelar = strSerie;
            strChaveCancelar = strChCFe;
            strProtCancelar = strProtcFe;
        }

        return fnGerarXMLCancelamento(strNNFCancelar, strSerieCancelar, strChaveCancelar, strProtCancelar, strMotivo, false);
    }

    public String fnGerarCancelamentoContingencia(String strNNF, String strSerie, String strChCFe, String strMotivo) {

        // This is the same open-note shortcut as fnGerarCancelamento. Contingency XML is built
        // with an empty protocol and the flag true.
        if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {

            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, this.context);
            throw new TelleviaException(1, "Encerramento realizado com sucesso");
        }

        String strNNFCancelar = "";
        String strSerieCancelar = "";
        String strChaveCancelar = "";

        String strXML = "";
        strMotivo = (fnTratarCaracteresEspeciais(strMotivo, 1));

        // With all three arguments empty, the last stored note is used, with nNF minus one as
        // above.
        if (fnTaVazio(strNNF) && fnTaVazio(strSerie) && fnTaVazio(strChCFe)) {
            strNNFCancelar = String.valueOf(Integer.valueOf(pesquisarValor("IDE\\nNF", 1, this.context)) - 1);
            strSerieCancelar = pesquisarValor("IDE\\Serie", 1, this.context);
            strChaveCancelar = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);

            strXML = fnGerarXMLCancelamento(strNNFCancelar, strSerieCancelar, strChaveCancelar, "", strMotivo, true);
        } else {
            strXML = fnGerarXMLCancelamento(strNNF, strSerie, strChCFe, "", strMotivo, true);
            strNNFCancelar = strNNF;
            strSerieCancelar = strSerie;
            strChaveCancelar = strChCFe;
        }


        // The file name is "Canc" followed by the ChaAcesso tag value of the generated XML.
        if (pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, this.context).trim().equals("1") && strXML != null) {
            fnGravarLocalArquivo(strXML, "Canc" + fnRetornarValorTagXML(strXML, "ChaAcesso"), ".xml", "", 1, this.context);
        }

        if (pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, this.context).equals("1")) {
            String cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1, this.context);
            gerarPdf(strXML, cnpjEmit + strNNFCancelar + strSerieCancelar + "_XML", this.context);
        }

        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String imagem = pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);

        // The buffer is only passed to cancelarNFCe, so the returned text is whatever that call
        // leaves in it.
        StringBuffer sCriptografado = new StringBuffer();
        // The name is built as CNPJ, "_", series, then NNF. For example, series "1" and NNF "100"
        // give cnpj_1100.ctgCanc.
        fnCriptografarContOff(strXML, cnpj + "_" + strSerieCancelar + strNNFCancelar + ".ctgCanc", cnpj);
        /**
         * 2.0 Cancelar nota
         */
        cancelarNFCe(strNNFCancelar, strSerieCancelar, strChaveCancelar, "", sCriptografado, imagem, true);

        return sCriptografado.toString();
    }

    public String fnGerarConsulta (String opcao, String initDate, String endDate, String serie, String accessKey, int paginacao) {
        // Gera o XML de Consulta das NFCes.
        String xmlGerado;

        Op_XmlConsulta objConsulta = new Op_XmlConsulta();

        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        String typeConsultation = "NFCe";

        // The option match is case-sensitive. Any value other than DATA, CHAVE or NUM falls
        // through to the generic query.
        if (opcao.equals("DATA")) {
            if (initDate.trim().isEmpty() || endDate.trim().isEmpty()) {
                throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");
            }

            // Dates arrive as ddMMyyyy and become yyyy-MM-ddT00:00:01 and yyyy-MM-ddT23:59:59.
            // Inputs shorter than eight characters throw StringIndexOutOfBoundsException.
            initDate = initDate.substring(4,8) + "-" + initDate.substring(2,4) + "-" + initDate.substring(0,2) + "T00:00:01";
            endDate = endDate.substring(4,8) + "-" + endDate.substring(2,4) + "-" + endDate.substring(0,2) + "T23:59:59";

            xmlGerado = objConsulta.preencherXmlConsultaNFCe(typeConsultation, "0", "0", "0",
                    "", initDate, endDate, cnpj, tpAmb, this.context);
        } else if (opcao.equals("CHAVE")) {
            if (accessKey.trim().isEmpty()) {
                throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");
            }

            xmlGerado = objConsulta.preencherXmlConsultaNFCe (typeConsultation, "0", "0", "0",
                    accessKey, "", "", cnpj, tpAmb, this.context);
        } else if (opcao.equals("NUM")) {
            if (initDate.trim().isEmpty() || endDate.trim().isEmpty() || serie.trim().isEmpty()) {
                throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");
            }

            // For NUM, initDate and endDate carry the first and last note numbers, not dates.
            xmlGerado = objConsulta.preencherXmlConsultaNFCe (typeConsultation, initDate, endDate, serie,
                    "", "", "", cnpj, tpAmb, this.context);
        } else {
            xmlGerado = objConsulta.preencherXmlConsultaNFCe (typeConsultation, "0", "0", "",
                    "", "", "", cnpj, tpAmb, this.context);
        }

        return xmlGerado;
    }

    public String fnGerarDescarte(String strNNF, String strSerie) {

        String strCFeXml = "";
        StringBuffer stringBuffer = new StringBuffer();

        String vetorTags = "<DescartarDocumento><ModeloDocumento>NFCe</ModeloDocumento><tpAmb>";

        if (fnTaVazio(strNNF) || fnTaVazio(strSerie)) {
            throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");
        }

        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);

        stringBuffer.append(vetorTags).append(tpAmb).append("</tpAmb>")
                .append("<CNPJ_emit>").append(cnpj).append("</CNPJ_emit>")
                .append("<Numero>").append(strNNF).append("</Numero>")
                .append("<Serie>").append(strSerie).append("</Serie>")
                .append("</DescartarDocumento>");

        strCFeXml = stringBuffer.toString();

        // The old file is deleted before writing, so EnvioWS.xml holds only this request.
        apagarArquivo("EnvioWS.xml", this.context);
        gerarArquivo(strCFeXml, "EnvioWS.xml", this.context);

        return strCFeXml;
    }

    public String fnGerarDescarteSubstituicao(String strNNF, String strSerie) {

        String strCFeXml = "";
        StringBuffer stringBuffer = new StringBuffer();
        String vetorTags = "<DescartarDocumento><ModeloDocumento>NFCe</ModeloDocumento><tpAmb>";
        String tpAmb;
        String cnpj;
        String NNF = "";
        String NOVONNF = "";
        String serie = "";
        String novoSerie = "";

        if (fnTaVazio(strNNF) || fnTaVazio(strSerie)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios nao informados [NNF ou Serie]");
        }

        tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        // Both arguments use the form "original;substitute", for example "100;101" and "1;2". A
        // missing ';' throws ArrayIndexOutOfBoundsException.
        NNF = strNNF.split("\\;")[0];
        NOVONNF = strNNF.split("\\;")[1];
        serie = strSerie.split("\\;")[0];
        novoSerie = strSerie.split("\\;")[1];

        if (fnTaVazio(NOVONNF) || fnTaVazio(novoSerie)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios de substituicao nao informados [NNF ou Serie]");
        }

        // NNF values must be 1 to 9 digits and series values 1 to 3 digits.
        if (! NNF.matches("^[0-9]{1,9}$") || ! NOVONNF.matches("^[0-9]{1,9}$")) {
            throw new TelleviaException(-99, "Erro encontrado: Valor de NNF [" + NNF + "] ou NNF substituita ["+ NOVONNF + "] invalido");
        }
        if (! serie.matches("^[0-9]{1,3}$") || ! novoSerie.matches("^[0-9]{1,3}$")) {
            throw new TelleviaException(-99, "Erro encontrado: Valor de Serie [" +serie + "] ou Serie substituta ["+ novoSerie +  "] invalido");
        }

        stringBuffer.append(vetorTags).append(tpAmb).append("</tpAmb>")
                .append("<CNPJ_emit>").append(cnpj).append("</CNPJ_emit>")
                .append("<Numero>").append(NNF).append("</Numero>")
                .append("<Serie>").append(serie).append("</Serie>")
                .append("<NumeroSubstituta>").append(NOVONNF).append("</NumeroSubstituta>")
                .append("<SerieSubstituta>").append(novoSerie).append("</SerieSubstituta>")
                .append("</DescartarDocumento>");

        strCFeXml = stringBuffer.toString();

        apagarArquivo("EnvioWS.xml", this.context);
        gerarArquivo(strCFeXml, "EnvioWS.xml", this.context);

        return strCFeXml;

    }

    public String fnGerarInutilizacao(String strNumInicial, String strNumFinal, String strSerie, String strMotivo) {
        String strCFeXml = "";
        StringBuffer stringBuffer = new StringBuffer();
        String vetorTags = "<Inutilizacao><ModeloDocumento>NFCe</ModeloDocumento><Versao>";

        if (fnTaVazio(strNumInicial) || fnTaVazio(strNumFinal) || fnTaVazio(strSerie) || fnTaVazio(strMotivo)) {

            throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");
        }

        // The version defaults to 4.00 and becomes 3.10 only when VersaoNT is exactly "15002".
        String versao = "4.00";
        String versaoNota = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

        String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        strMotivo = fnTratarCaracteresEspeciais(strMotivo, 1);

        if (versaoNota.equals("15002")) {
            versao = "3.10";
        }

        stringBuffer.append(vetorTags).append(versao).append("</Versao>")
                .append("<CnpjEmissor>").append(cnpj).append("</CnpjEmissor>")
                .append("<tpAmb>").append(tpAmb).append("</tpAmb>")
                .append("<NumeroInicial>").append(strNumInicial).append("</NumeroInicial>")
                .append("<NumeroFinal>").append(strNumFinal).append("</NumeroFinal>")
                .append("<Serie>").append(strSerie).append("</Serie>")
                .append("<Justificativa>").append(strMotivo).append("</Justificativa>")
                .append("</Inutilizacao>");

        strCFeXml = stringBuffer.toString();

        // The file is deleted first, so only the latest voiding request remains in
        // XML_Inutilizacao.xml.
        apagarArquivo("XML_Inutilizacao.xml", this.context);
        gerarArquivo(strCFeXml, "XML_Inutilizacao.xml", this.context);

        return strCFeXml;
    }


	/*
	 * Every public fn returns 1 on success and throws TelleviaException when a rule is broken. Data is
	 * saved through objPersistenciaAuxiliar.
	 */
	public int fnIdentificarConsumidorNFCePersistencia (String[] vetParam) {
		
		// The address fields pszLgr, pszNro, pszBairro, pszcMun, pszMunicipio and pszUF (indices 2
		// to 7) must be all filled or all empty. A filled pszLgr with any of the others empty, or
		// an empty pszLgr with any of them filled, throws -99. pszCEP and pszEmail are outside
		// this rule.
		if (((fnTaVazio(vetParam[2]) == true) &&
				((fnTaVazio(vetParam[3]) == false) ||
						(fnTaVazio(vetParam[4]) == false) ||
						(fnTaVazio(vetParam[5]) == false) ||
						(fnTaVazio(vetParam[6]) == false) ||
						(fnTaVazio(vetParam[7]) == false))) ||
			(fnTaVazio(vetParam[2]) == false) &&
			((fnTaVazio(vetParam[3]) == true)  ||
					(fnTaVazio(vetParam[4]) == true) ||
					(fnTaVazio(vetParam[5]) == true) ||
					(fnTaVazio(vetParam[6]) == true) ||
					(fnTaVazio(vetParam[7]) == true)))
									
			throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
		
		String strTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente",1, context);
		// When TipoAmbiente is "2" or "3" and a CPF is given, the caller's name is replaced by the
		// fixed homologation text. This happens before validation, so the fixed text is what gets
		// length-checked. At 58 characters it fits the 60 allowed for pszNome.
		if((strTipoAmbiente.equals("2")) || 
		   (strTipoAmbiente.equals("3")))
		{
			if( fnTaVazio(vetParam[0]) == false)
				vetParam[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
		}

		// These three arrays are parallel by index: field name, maximum length, minimum length. A
		// minimum of 0 makes pszEmail optional, and pszcMun and pszCEP have fixed lengths of 7 and
		// 8. vetParam needs at least 10 entries.
		String []vetParamCampo = {"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro",
								  "pszcMun", "pszMunicipio", "pszUF", "pszCEP", "pszEmail"};
		int []vetParamTam = {21, 60, 60, 60, 60, 7, 60, 2, 8, 60};
		int []vetMinParam = {11, 2 , 2 , 1, 1, 7, 2, 2, 8, 0};
		
		// fnValidarParametro returns 1 on success; any other value becomes the exception code.
		if (fnValidarParametro(vetParamCampo, vetParam, vetMinParam, vetParamTam) != 1)
		throw new TelleviaException(fnValidarParametro(vetParamCampo, vetParam, vetMinParam, vetParamTam), "Erro ao validar parametros de abertura");
		
		// Special characters are treated after validation, so the lengths checked are those of the
		// raw input. The loop stops one short of the end, so the last entry keeps its value as
		// given.
		for (int i = 0; i < vetParam.length - 1; i++) {
			vetParam[i] = fnTratarCaracteresEspeciais(vetParam[i], 1);
		}
		
		// Each stored entry is the field name and its value joined by D_CERQUILHA.
		String []vetConteudo = new String[10];
		for (int i = 0; i < 10; i++) {
			vetConteudo[i] = vetParamCampo[i] + D_CERQUILHA;
			vetConteudo[i] += vetParam[i];
		}
		// The record is stored as group 1 and committed only if generation returned 1; otherwise
		// the generation code is returned.
		int intResult = objPersistenciaAuxiliar.fnGerarPersistencia(vetConteudo, 1, context);
		if (intResult == 1) 
			intResult = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);		
		
		return intResult;

	}	

	public int fnIdentificarTranspNFCePersistencia(String []vetParam)
	{
		int intRet;
		
		// Transport can only be identified while the note state is below 5.
		if (fnVerificarEstadoNota() >= 5)
			throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");
		
		String []vetParamCampos = {"pszCPF_CNPJ", "pszNome", "pszIE", "pszEndereco", "pszMunicipio", "pszUF"};
		int []vetParamTam = {14, 60, 14, 60, 60, 2};
		int []vetMinParam = {11, 2 , 2 , 1, 1, 2};
		
		// The IE/UF check comes before indPres and length validation, so a missing UF is reported
		// first.
		if ((fnTaVazio(vetParam[2]) == false)&&
			(fnTaVazio(vetParam[5]) == true))
		{
			intRet = -99;
			throw new TelleviaException(intRet, "Campo UF e obrigatorio quando informado IE");
		}
		
		// Transport identification requires IDE\indPres to be "4".
		if (!pesquisarValor("IDE\\indPres", 1, context).equals("4"))
			throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");
				
		if(fnValidarParametro(vetParamCampos, vetParam, vetMinParam, vetParamTam) != 1)
			throw new TelleviaException(fnValidarParametro(vetParamCampos, vetParam, vetMinParam, vetParamTam), "Erro ao validar parametros de identificacao de transportadora");
		
		for (int i = 0; i < vetParam.length - 1; i++) {
			vetParam[i] = fnTratarCaracteresEspeciais(vetParam[i], 1);
		}
		
		String []vetConteudo = new String[6];
		
		for (int i = 0; i < 6; i++) {
			vetConteudo[i] = vetParamCampos[i] + D_CERQUILHA;
			vetConteudo[i] += vetParam[i];
		}
		
		// Transport data is stored as group 4.
		return objPersistenciaAuxiliar.fnGerarPersistencia(vetConteudo, 4, context);
		
	}
	
	public int fnLancarDescAcresItemNFCePersistencia(String pszIndiceItem, String pszAcresDesc,String pszValor)
	{		
		double dblImpostos = 0, dblDesconto, dblAcrescimo = 0, dblItemTotal = 0;
		int intRet = -1;
		String str_verifica_campo = "";
		
		// Discounts and surcharges need note state 65.
		if (fnVerificarEstadoNota(65) != 1)
			throw new TelleviaException(fnVerificarEstadoNota(65), "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
		
		// The decimal separator is normalized before Double.valueOf parses the value.
		pszValor = fnTratarSeparadorDecimais(pszValor);
		str_verifica_campo = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszIndiceItem, "vProd");
		// dblImpostos holds the item's vProd. Empty stored values count as 0.
		dblImpostos = (fnTaVazio(str_verifica_campo) == false ? Double.valueOf(str_verifica_campo) : 0);
		str_verifica_campo = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszIndiceItem, "vDesc");
		dblDesconto = (fnTaVazio(str_verifica_campo) == false ? Double.valueOf(str_verifica_campo) : 0);
		str_verifica_campo = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszIndiceItem, "vOutro");
		dblAcrescimo = (fnTaVazio(str_verifica_campo) == false ? Double.valueOf(str_verifica_campo) : 0);
		
		// A code containing "$" takes pszValor as an absolute amount, and "%" takes it as a
		// percentage of vProd. For example, "D%" with "10" on a vProd of 50.00 gives 5.00. Any
		// other code yields 0.
		if (pszAcresDesc.contains("$"))
			dblItemTotal = Double.valueOf(pszValor);
		else if (pszAcresDesc.contains("%"))
			dblItemTotal =Double.valueOf(pszValor) /100 * dblImpostos;
		else
			dblItemTotal = 0;
		
		// The amount must be strictly below vProd. A "D$" of 50 on a 50.00 item throws -35, and so
		// does a zero amount on an item whose vProd is 0.
		if (dblItemTotal >= dblImpostos)
			throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");
		
		// "D" is tested before "A", so a code containing both is treated as a discount. Each item
		// accepts one discount and one surcharge; a second one throws -20.
		if (pszAcresDesc.contains("D") == true) {
			
			if (dblDesconto > 0 )
				throw new TelleviaException(-20, "Item ja possui desconto");
			
			// Amounts are rounded or truncated to 2 decimals before being stored.
			dblDesconto = arredondarTruncar(dblItemTotal, 2, context);
			
			str_verifica_campo = fnFormatarValor("%.2f", dblDesconto);
			intRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", 
										pszIndiceItem, "vDesc", str_verifica_campo);
										
		}
		else if (pszAcresDesc.contains("A") == true) {
			if (dblAcrescimo > 0)
				throw new TelleviaException(-20, "Item ja possui acrescimo");
			
			dblAcrescimo = arredondarTruncar(dblItemTotal, 2, context);
									
			str_verifica_campo = fnFormatarValor("%.2f", dblAcrescimo);
			intRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",
							pszIndiceItem, "vOutro", str_verifica_campo);
		}
		// If the code has neither "D" nor "A", intRet stays -1 and nothing is written.
		if( intRet == 1){
			// The new item total is vProd + vOutro - vDesc, combining the value just set with the
			// one already stored. For example, vProd 50.00, stored vOutro 0 and a new vDesc of
			// 5.00 give 45.00.
			intRet  = fnAtualizarImpostos(pszIndiceItem, dblImpostos + dblAcrescimo - dblDesconto);
			if (intRet == 1) {
				intRet = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
			}
		}
			
		return intRet;
	}
	
	public int fnLerXmlVenda(String strXmlVenda)
	{
		// Selling from XML needs note state 2.
		if (fnVerificarEstadoNota(2) != 1) 
			throw new TelleviaException(fnVerificarEstadoNota(2), "NFCe fora do estado necessario para vender");
		
		int intRetorno = -1;
		int intIndice;
		Element elements, impostos;
		Namespace ns;
		String strVDesc, strValorDesc, strAliquota;
		
		try{
			SAXBuilder objXMLVenda = new SAXBuilder();
			// o XML do item traz os dados do produto e, a partir de <imposto>, os grupos de impostos
			String[] split = strXmlVenda.split("<imposto>");
			
			Document docXMLVenda = objXMLVenda.build(new StringReader(split[0]));
			// split drops the delimiter, so "<imposto>" is put back to give the tax part a root
			// element. Input without "<imposto>" makes split[1] throw, and the method returns -1.
			Document docXMLImp = objXMLVenda.build(new StringReader("<imposto>"+split[1]));
			elements = docXMLVenda.getRootElement();
			impostos = docXMLImp.getRootElement();
			// The product root's namespace is used for the product lookups below.
			ns = elements.getNamespace();
			
			// Without vDesc or vOutro, the sale goes out as a discount "D$" of "0". When both are
			// present, vDesc wins and vOutro is ignored.
			strVDesc = "D$";
			strValorDesc = "0";
			strAliquota = "0";
			if (elements.getChild("vDesc") != null)
				strValorDesc = elements.getChildText("vDesc");
			else if (elements.getChild("vOutro") != null) {
				strVDesc = "A$";
				strValorDesc = elements.getChildText("vOutro");
			}
			intIndice = 0;
		}catch(Exception e)
		{
			return intRetorno;
		}
		
		try {
			for (; intIndice < impostos.getChildren().size(); intIndice++) {
				// cada grupo (ICMS, PIS, COFINS, ISSQN) tem como primeiro filho o elemento da sua modalidade
				Element imposto = (Element) ((AbstractList) ((Element) ((AbstractList) impostos.getChildren()).get(intIndice)).getChildren()).get(0);
				// Group names not listed below are skipped and leave intRetorno unchanged.
				String strGrupo = String.valueOf(imposto.getName());
				String strFcpSt = "";
				
				// strAliquota keeps the value of the last group that sets it. Because groups are
				// read in document order, a later PIS/COFINS/ISSQN group overrides the ICMS rate
				// passed to the sale.
				if (strGrupo.equals("ICMS00")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					intRetorno = fnConfigIcms00(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), strAliquota, strFcp});
				} else if (strGrupo.equals("ICMS10")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					// pFCPST is optional and is passed as "" when absent.
					if (imposto.getChildText("pFCPST") != null)
						strFcpSt = imposto.getChildText("pFCPST");
					intRetorno = fnConfigIcms10(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), strAliquota, imposto.getChildText("modBCST"),
							imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"), imposto.getChildText("vBCST"),
							imposto.getChildText("pICMSST"), strFcp, strFcpSt});
				} else if (strGrupo.equals("ICMS20")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					intRetorno = fnConfigIcms20(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBC"), strAliquota,
							imposto.getChildText("vICMSDeson"), imposto.getChildText("motDesICMS"), strFcp});
				} else if (strGrupo.equals("ICMS30")) {
					String strFcp = imposto.getChildText("pFCPST") != null ? imposto.getChildText("pFCPST") : "";
					intRetorno = fnConfigIcms30(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), imposto.getChildText("vICMSDeson"),
							imposto.getChildText("motDesICMS"), strFcp});
				} else if (strGrupo.equals("ICMS40")) {
					intRetorno = fnConfigIcms40(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("vICMSDeson"), imposto.getChildText("motDesICMS")});
				} else if (strGrupo.equals("ICMS51")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					intRetorno = fnConfigIcms51(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBCST"), strAliquota,
							imposto.getChildText("vICMSOp"), imposto.getChildText("pDif"), imposto.getChildText("vICMSDif"),
							imposto.getChildText("motDesICMS"), strFcp});
				} else if (strGrupo.equals("ICMS60")) {
					String strFcp = imposto.getChildText("pFCPSTRet") != null ? imposto.getChildText("pFCPSTRet") : "";
					intRetorno = fnConfigIcms60(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("vBCSTRet"), imposto.getChildText("vICMSSTRet"), strFcp,
							Objects.toString(imposto.getChildText("pST"), ""), Objects.toString(imposto.getChildText("vICMSSubstituto"), ""),
							Objects.toString(imposto.getChildText("pRedBCEfet"), ""), Objects.toString(imposto.getChildText("vBCEfet"), ""),
							Objects.toString(imposto.getChildText("pICMSEfet"), ""), Objects.toString(imposto.getChildText("vICMSEfet"), "")});
				} else if (strGrupo.equals("ICMS70")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					if (imposto.getChildText("pFCPST") != null)
						strFcpSt = imposto.getChildText("pFCPST");
					intRetorno = fnConfigIcms70(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBC"), strAliquota,
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), imposto.getChildText("vICMSDeson"),
							imposto.getChildText("motDesICMS"), strFcp, strFcpSt});
				} else if (strGrupo.equals("ICMS90")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					if (imposto.getChildText("pFCPST") != null)
						strFcpSt = imposto.getChildText("pFCPST");
					intRetorno = fnConfigIcms90(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBC"), strAliquota,
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), imposto.getChildText("vICMSDeson"),
							imposto.getChildText("motDesICMS"), strFcp, strFcpSt});
				} else if (strGrupo.equals("ICMSPart")) {
					strAliquota = imposto.getChildText("pICMS");
					intRetorno = fnConfigIcmsPart(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBC"), strAliquota,
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), imposto.getChildText("pBCOp"),
							imposto.getChildText("UFST")});
				} else if (strGrupo.equals("ICMSST")) {
					intRetorno = fnConfigIcmsST(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("vBCSTRet"),
							imposto.getChildText("vICMSSTRet"), imposto.getChildText("vBCSTDest"),
							imposto.getChildText("vICMSSTDest")});
				} else if (strGrupo.equals("ICMSSN101")) {
					intRetorno = fnConfigIcmsSN101(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("pCredSN"), imposto.getChildText("vCredICMSSN")});
				} else if (strGrupo.equals("ICMSSN102")) {
					intRetorno = fnConfigIcmsSN102(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN")});
				} else if (strGrupo.equals("ICMSSN201")) {
					strAliquota = Objects.toString(imposto.getChildText("pICMS"), strAliquota);
					String strFcp = imposto.getChildText("pFCPST") != null ? imposto.getChildText("pFCPST") : "";
					intRetorno = fnConfigIcmsSN201(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("pICMSST"), imposto.getChildText("pCredSN"),
							imposto.getChildText("vCredICMSSN"), strFcp});
				} else if (strGrupo.equals("ICMSSN202")) {
					strAliquota = Objects.toString(imposto.getChildText("pICMS"), strAliquota);
					String strFcp = imposto.getChildText("pFCPST") != null ? imposto.getChildText("pFCPST") : "";
					intRetorno = fnConfigIcmsSN202(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), strFcp});
				} else if (strGrupo.equals("ICMSSN500")) {
					String strFcp = imposto.getChildText("pFCPSTRet") != null ? imposto.getChildText("pFCPSTRet") : "";
					if (imposto.getChildText("pST") != null)
						strFcpSt = imposto.getChildText("pST");
					intRetorno = fnConfigIcmsSN500(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("vBCSTRet"), imposto.getChildText("vICMSSTRet"), strFcp, strFcpSt,
							Objects.toString(imposto.getChildText("vICMSSubstituto"), ""),
							Objects.toString(imposto.getChildText("pRedBCEfet"), ""), Objects.toString(imposto.getChildText("vBCEfet"), ""),
							Objects.toString(imposto.getChildText("pICMSEfet"), ""), Objects.toString(imposto.getChildText("vICMSEfet"), "")});
				} else if (strGrupo.equals("ICMSSN900")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCPST") != null ? imposto.getChildText("pFCPST") : "";
					intRetorno = fnConfigIcmsSN900(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBC"), strAliquota,
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), imposto.getChildText("pCredSN"),
							imposto.getChildText("vCredICMSSN"), strFcp});
				} else if (strGrupo.equals("PISALIQ")) {
					intRetorno = fnConfigPisAliq(new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"),
							imposto.getChildText("pPIS"), imposto.getChildText("vPIS")});
				} else if (strGrupo.equals("PISNT")) {
					fnConfigPisNT(new String[]{imposto.getChildText("CST")});
				} else if (strGrupo.equals("PISOutr")) {
					strAliquota = imposto.getChildText("vAliqProd");
					intRetorno = fnConfigPisOutr(new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"),
							imposto.getChildText("pPIS"), imposto.getChildText("qBCProd"), strAliquota,
							imposto.getChildText("vPIS")});
				} else if (strGrupo.equals("PISQtde")) {
					strAliquota = imposto.getChildText("vAliqProd");
					intRetorno = fnConfigPisQtde(new String[]{imposto.getChildText("CST"), imposto.getChildText("qBCProd"),
							strAliquota, imposto.getChildText("vPIS")});
				} else if (strGrupo.equals("PISST")) {
					strAliquota = imposto.getChildText("vAliqProd");
					intRetorno = fnConfigPisst(new String[]{imposto.getChildText("vBC"), imposto.getChildText("pPIS"),
							imposto.getChildText("qBCProd"), strAliquota, imposto.getChildText("vPIS")});
				} else if (strGrupo.equals("COFINSAliq")) {
					strAliquota = imposto.getChildText("pCOFINS");
					intRetorno = fnConfigCofinsAliq(new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"),
							strAliquota, imposto.getChildText("vCOFINS")});
				} else if (strGrupo.equals("COFINSNT")) {
					intRetorno = fnConfigCofinsNT(new String[]{imposto.getChildText("CST")});
				} else if (strGrupo.equals("COFINSOutr")) {
					strAliquota = imposto.getChildText("pCOFINS");
					intRetorno = fnConfigCofinsOutr(new String[]{imposto.getChildText("CST"), imposto.getChildText("vBC"),
							strAliquota, imposto.getChildText("qBCProd"), imposto.getChildText("vAliqProd"),
							imposto.getChildText("vCOFINS")});
				} else if (strGrupo.equals("COFINSQtde")) {
					strAliquota = imposto.getChildText("vAliqProd");
					intRetorno = fnConfigCofinsQtde(new String[]{imposto.getChildText("CST"), imposto.getChildText("qBCProd"),
							strAliquota, imposto.getChildText("vCOFINS")});
				} else if (strGrupo.equals("COFINSST")) {
					strAliquota = imposto.getChildText("vAliqProd");
					intRetorno = fnConfigCofinsst(new String[]{imposto.getChildText("vBC"), imposto.getChildText("pPIS"),
							imposto.getChildText("qBCProd"), strAliquota, imposto.getChildText("vPIS")});
				} else if (strGrupo.equals("ISSQN")) {
					strAliquota = imposto.getChildText("vAliqProd");
					intRetorno = fnConfigIssqn(new String[]{imposto.getChildText("vBC"), strAliquota,
							imposto.getChildText("vISSQN"), imposto.getChildText("cMunFG"), imposto.getChildText("cListServ"),
							imposto.getChildText("vDeducao"), imposto.getChildText("vOutro"),
							imposto.getChildText("vDescIncond"), imposto.getChildText("vDescCond"),
							imposto.getChildText("vISSRet"), imposto.getChildText("indISS"), imposto.getChildText("cServico"),
							imposto.getChildText("cMun"), imposto.getChildText("cPais"), imposto.getChildText("nProcesso"),
							imposto.getChildText("indIncentivo")});
				}
			}
			
			// tags opcionais do produto repassadas na venda no formato TAG=valor;
			String strCodCEST = elements.getChildText("CEST", ns);
			String strTagsAdicionais;
			if (strCodCEST == null)
				strTagsAdicionais = "";
			else {
				// CEST must be exactly 7 characters, cEAN and cEANTrib at most 14, and cBarra and
				// cBarraTrib at most 30. The result looks like "CEST=<7 chars>;cEAN=<code>;".
				if (strCodCEST.length() != 7)
					throw new TelleviaException(-120, "TAG invalida encontrada");
				strTagsAdicionais = "CEST=" + strCodCEST + ";";
			}
			
			String strEanCom = elements.getChildText("cEAN", ns);
			if (strEanCom != null) {
				if (strEanCom.length() > 14)
					throw new TelleviaException(-120, "TAG invalida encontrada");
				strTagsAdicionais += "cEAN=" + strEanCom + ";";
			}
			
			String strBarraCom = elements.getChildText("cBarra", ns);
			if (strBarraCom != null) {
				if (strBarraCom.length() > 30)
					throw new TelleviaException(-120, "TAG invalida encontrada");
				strTagsAdicionais += "cBarra=" + strBarraCom + ";";
			}
			
			String strEanTrib = elements.getChildText("cEANTrib", ns);
			if (strEanTrib != null) {
				if (strEanTrib.length() > 14)
					throw new TelleviaException(-120, "TAG invalida encontrada");
				strTagsAdicionais += "cEANTrib=" + strEanTrib + ";";
			}
			
			String strBarraTrib = elements.getChildText("cBarraTrib", ns);
			if (strBarraTrib != null) {
				if (strBarraTrib.length() > 30)
					throw new TelleviaException(-120, "TAG invalida encontrada");
				strTagsAdicionais += "cBarraTrib=" + strBarraTrib + ";";
			}
			
			// The sale runs only when the last tax-group call returned 1.
			if (intRetorno == 1) {
				intRetorno = fnVenderCompletoNFCePersistencia(strAliquota, elements.getChildText("qCom", ns),
						elements.getChildText("vUnCom", ns), strVDesc, strValorDesc, elements.getChildText("cProd", ns),
						elements.getChildText("NCM", ns), elements.getChildText("CFOP"), elements.getChildText("uCom", ns),
						elements.getChildText("xProd", ns), strTagsAdicionais);
			}
		}catch(Exception e)
		{
			intRetorno = -1;
		}

		return intRetorno;
	}

    public int fnPagarCartaoNFCePersistencia(String[] parametros) {
        int codRetorno = 1;

        if (fnVerificarEstadoNota(4) != 1) {

            codRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(codRetorno, "NFCe fora do estado necessario para pagar com cartao");
        }

        String sTipoCartao = parametros[0],
               sTroco;

        double dValorPago;


        // A card type holding ';' must not start with it, must not contain ";;", must end with it
        // and must contain "99". Any other form is rejected before conversion.
        if (sTipoCartao.startsWith(";") || sTipoCartao.contains(";;") || (sTipoCartao.contains(";") && !sTipoCartao.endsWith(";")) || (sTipoCartao.contains(";") && !sTipoCartao.contains("99")))
            throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");

        // Names go through indicesPagamento. Numeric codes are padded to two digits, so "3"
        // becomes "03".
        if (!sTipoCartao.matches("[0-9]*"))
            parametros[0] = fnFormatarValor("%02d", indicesPagamento(sTipoCartao));
        else
            parametros[0] = fnFormatarValor("%02d", Integer.valueOf(sTipoCartao));

        if (fnTaVazio(parametros[0]) || fnTaVazio(parametros[1]))
            throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");

        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // An empty integration type is accepted only while VersaoNT is below 400. A non-empty one
        // must be exactly "1" or "2".
        if (fnTaVazio(parametros[2])){

            if(Integer.parseInt(versaoNT) >= 400)
                throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");

        }else if (!parametros[2].equals("1") && !parametros[2].equals("2"))
            throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de 'Tipo de Integracao' fora da especificacao.");

        // The brand code is checked only for integration type "1", and only when it is given.
        if (parametros[2].equals("1")) {
            if (!fnTaVazio(parametros[4])){

                //Codigo de bandeira com um digito recebe zero a esquerda
                if(parametros[4].length() < 2)
                    parametros[4] = fnFormatarValor("%02d", Integer.valueOf(parametros[4]));

                String bandeiras[] = {"01", "02", "03", "04", "99"};
                int i = 0;

                for (; i < 5; i++) {
                    if (parametros[4].equals(bandeiras[i]))
                        break;
                }

                // i reaches 5 only when no entry in bandeiras matched.
                if (i == 5)
                    throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor da tag 'tBand' fora da especificacao.");

            }
        }

        String sParametros[] = {"pszTipoCartao", "pszValorPgto", "pszTipoIntegracao", "pszCNPJCred", "pszCodBandeira", "pszAutorizacao"};
        // Sizes line up by index with sParametros. The CNPJ must have exactly 14 characters.
        int iTamMax[] = {20, 16, 1, 14, 2, 20};//TAMANHOS DOS PARAMETROS
        int iTamMin[] = {1, 1, 1, 14, 1, 1};

        if (fnValidarParametro(sParametros, parametros, iTamMin, iTamMax) != 1) {
            codRetorno = fnValidarParametro(sParametros, parametros, iTamMin, iTamMax);
            throw new TelleviaException(codRetorno, "Erro ao validar parametros do pagamento com cartao");
        }

        // The decimal separator is handled after validation, so the length limits apply to the
        // text as the caller passed it.
        for (int i = 0; i < parametros.length; i++)
            parametros[i] = fnTratarSeparadorDecimais(parametros[i]);

        double dValorPgto = Double.valueOf(parametros[1]);
        // The running amount is what was already paid plus this payment.
        dValorPago = fnVerificarValorPago() + dValorPgto;

        double dTotal = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

        // Rounding to two places happens before the comparison, so the total and the paid amount
        // are compared at cent precision.
        dValorPago = arredondarTruncar(dValorPago, 2, this.context);

        double dTroco;

        // Example: total 50.00, 30.00 already paid, 25.00 now gives dValorPago 55.00 and change
        // 5.00. With VersaoNT below 400 this payment is then recorded as 20.00, otherwise as
        // 25.00.
        if (dValorPago >= dTotal) {

            dTroco = dValorPago - dTotal;
            sTroco = fnFormatarValor("%.2f", dTroco);

            RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, this.context);

            double dValorSemTroco = Double.valueOf(parametros[1]) - dTroco;

            //Antes da NT 4.00 o valor do pagamento e gravado sem o troco
            if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) < 400)
                dValorPgto = dValorSemTroco;

            // State 4 is set only once the paid amount covers the total.
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, this.context);

            // Info 1 holds "-" and info 2 the change when the note is fully paid. Otherwise they
            // hold "+" and the amount still owed.
            setInfoEstendida(1, "-");
            setInfoEstendida(2, sTroco);

        } else {
            // Example: total 50.00 with 30.00 paid leaves "+" and "20.00".
            double dTotalFalta = dTotal - dValorPago;
            sTroco = fnFormatarValor("%.2f", dTotalFalta);

            setInfoEstendida(1, "+");
            setInfoEstendida(2, sTroco);

            // Change is cleared here so the stored record gets an empty pszTroco.
            sTroco = "";
            dTroco = 0.0d;
        }

        parametros[1] = fnFormatarValor("%.2f", dValorPgto);

        // The layout is the six named parameters, then pszTroco, then pszDescricao.
        String sBufferPersistencia[] = new String[8];

        for (int i = 0; i < 6; i++) {
            sBufferPersistencia[i] = sParametros[i] + D_CERQUILHA + parametros[i];
        }

        // pszTroco is also left empty on an exact payment, where the change is 0.
        if (!fnTaVazio(sTroco) && (dTroco > 0))
            sBufferPersistencia[6] = "pszTroco" + D_CERQUILHA + sTroco;
        else
            sBufferPersistencia[6] = "pszTroco" + D_CERQUILHA;

        // The description keeps the card type exactly as the caller passed it, before it was
        // turned into a two-digit code.
        sBufferPersistencia[7] = "pszDescricao" + D_CERQUILHA + sTipoCartao;

        // This uses the same record type 5 as fnPagarNFCePersistencia.
        int iRetornoPersistencia = objPersistenciaAuxiliar.fnGerarPersistencia(sBufferPersistencia, 5, this.context);

        return iRetornoPersistencia;
    }

    public int fnPagarNFCePersistencia(String[] parametros) {

        int codRetorno = 1;

        if (fnVerificarEstadoNota(4) != 1) {

            codRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(codRetorno, "NFCe fora do estado necessario para pagar");
        }


        String sFormaPgto = parametros[0],
               sTroco;

        double dValorPago;

        String sParametros[] = {"pszFormaPgto", "pszValor"};
        int iTamMax[] = {60, 15};//TAMANHOS DOS PARAMETROS
        int iTamMin[] = {1, 1};

        // Every parameter must be non-empty. There is no optional field here.
        for (String parametro : parametros) {
            if (fnTaVazio(parametro))
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
        }

        // This is the same ';' format rule as for card payments, without the "99" requirement.
        if (sFormaPgto.startsWith(";") || sFormaPgto.contains(";;") || (sFormaPgto.contains(";") && !sFormaPgto.endsWith(";")))
            throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");

        if (fnValidarParametro(sParametros, parametros, iTamMin, iTamMax) != 1) {
            codRetorno = fnValidarParametro(sParametros, parametros, iTamMin, iTamMax);
            throw new TelleviaException(codRetorno, "Erro ao validar parametros do pagamento");
        }

        for (int i = 0; i < parametros.length; i++)
            parametros[i] = fnTratarSeparadorDecimais(parametros[i]);

        // Values longer than two characters are treated as names and mapped to a code. Shorter
        // values are kept as given.
        if (parametros[0].length() > 2)
            parametros[0] = fnFormatarValor("%02d", indicesPagamento(parametros[0]));

        double dValorPgto = Double.valueOf(parametros[1]);
        dValorPago = fnVerificarValorPago() + dValorPgto;

        double dTotal = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

        dValorPago = arredondarTruncar(dValorPago, 2, this.context);

        double dTroco;

        if (dValorPago >= dTotal) {

            dTroco = dValorPago - dTotal;
            sTroco = fnFormatarValor("%.2f", dTroco);

            RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, this.context);

            double dValorSemTroco = Double.valueOf(parametros[1]) - dTroco;

            //Antes da NT 4.00 o valor do pagamento e gravado sem o troco
            if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) < 400)
                dValorPgto = dValorSemTroco;

            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, this.context);

            setInfoEstendida(1, "-");
            setInfoEstendida(2, sTroco);

        } else {
            double dTotalFalta = dTotal - dValorPago;
            sTroco = fnFormatarValor("%.2f", dTotalFalta);

            setInfoEstendida(1, "+");
            setInfoEstendida(2, sTroco);

            sTroco = "";
            dTroco = 0.0d;
        }

        parametros[1] = fnFormatarValor("%.2f", dValorPgto);

        // The layout is form of payment, value, pszTroco, then pszDescricao holding the raw form
        // text.
        String sBufferPersistencia[] = new String[4];

        sBufferPersistencia[0] = sParametros[0] + D_CERQUILHA + parametros[0];
        sBufferPersistencia[1] = sParametros[1] + D_CERQUILHA + parametros[1];

        if (!fnTaVazio(sTroco) && (dTroco > 0))
            sBufferPersistencia[2] = "pszTroco" + D_CERQUILHA + sTroco;
        else
            sBufferPersistencia[2] = "pszTroco" + D_CERQUILHA;

        sBufferPersistencia[3] = "pszDescricao" + D_CERQUILHA + sFormaPgto;

        int iRetornoPersistencia = objPersistenciaAuxiliar.fnGerarPersistencia(sBufferPersistencia, 5, this.context);

        return iRetornoPersistencia;
    }

    public int fnMensagemPromocional(String sMensagemFiscal, String sMensagemPromocional) {

        try {
            // Both texts empty is rejected. A text over 5000 characters is not stored, yet the
            // call still returns 1.
            if(sMensagemFiscal.equals("") && sMensagemPromocional.equals(""))
                throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");

            if (!sMensagemFiscal.equals("") && sMensagemFiscal.length() >= 1 && sMensagemFiscal.length() <= 5000) {
                parametrosAdicionais.put("MSGCONT", sMensagemFiscal);
            }

            if (!sMensagemPromocional.equals("") && sMensagemPromocional.length() >= 1 && sMensagemPromocional.length() <= 5000) {
                parametrosAdicionais.put("MSGPROMO", sMensagemPromocional);
            }

            return 1;

        }catch (TelleviaException ex){
            // Validation errors are passed on with code -100 and the same message.
            throw new TelleviaException(-100, ex.getMessage());
        }
    }

    public String fnRetornarDescarteSubstituicao() {

        ArrayList arrayReferencia = new ArrayList<>();
        String[] retornoArquivo = lerArquivosMesmaExt(".tmp", arrayReferencia, this.context);
        String XMLSubstituicao = "";
        String sCNPJ = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String pszNFNumero = getNNFSubstituicao();
        String pszSerie = getSerieSubstituicao();

        // A stored number and series take precedence. Failing that, the first .tmp file is
        // decrypted with the emitter CNPJ; with neither, the result is "".
        if(!fnTaVazio(pszNFNumero) && !fnTaVazio(pszSerie))
            XMLSubstituicao = "<SubstituirDocumento>"+
                                "<CNPJ_emit>" + sCNPJ + "</CNPJ_emit>"+
                                "<nNF>" + pszNFNumero + "</nNF>"+
                                "<serie>" + pszSerie + "</serie>"+
                              "</SubstituirDocumento>";
        else
            if (arrayReferencia.size() > 0)
                XMLSubstituicao = fnDescriptografarContOff((byte[]) arrayReferencia.get(0), sCNPJ).trim();
            else
                XMLSubstituicao = "";

        // The .tmp file is deleted after being read, so the same content is not found again
        // through it.
        if(!fnTaVazio(retornoArquivo[0])) {
            fnApagarLocalArquivo(retornoArquivo[0], context);
        }

        fnLimparParametrosSubstituicao();

        return XMLSubstituicao;
    }

    public int fnRetornarEstadoNFCe() {

        try{
            String resposta = pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, this.context);
            return Integer.valueOf(resposta);

        }catch (TelleviaException e){
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }
    }

    public int fnRetornarInfoEstendida(String aIndice, char[] ret) {

        int retorno = 1;

        if (fnTaVazio(aIndice)) {
            throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
        }

        try {
            // Only indices 1 to 12 are accepted. Non-numeric text gets the same -99 error.
            if ((Integer.parseInt(aIndice) < 1) || (Integer.parseInt(aIndice) > 12)) {
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }
        } catch (NumberFormatException nfe) {
            throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");

        } catch (TelleviaException da) {
            throw da;
        }

        int iIndice = Integer.valueOf(aIndice);
        String infoEstendida = getInfoEstendida(iIndice);

        // Index 12 is always refreshed. The other indices are filled only when nothing is stored
        // yet.
        if (infoEstendida == null || iIndice == 12)
            fnPreencherInfoEstendida();

        infoEstendida = getInfoEstendida(iIndice);

        if (!fnTaVazio(infoEstendida)) {
            fnStringToChar(infoEstendida, ret);
        } else {
            // Index 12 may be empty and then writes an empty string. Any other empty index is an
            // error.
            if (iIndice == 12) {
                fnStringToChar("", ret);
            } else {
                throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
            }
        }

        return retorno;
    }

    public String fnRetornarInformacao(String sXmlInfo, String sIndice) {

        String sXml = "";
        // A non-numeric index throws NumberFormatException instead of the -11 error below.
        int iIndice = Integer.valueOf(sIndice);

        if (iIndice == 1)
            sXml = "<DocSitDescricao>" + fnRetornarValorTagXML(sXmlInfo, "DocSitDescricao") + "</DocSitDescricao>";
        else if (iIndice == 2)
            sXml = "<DocSitCodigo>" + fnRetornarValorTagXML(sXmlInfo, "DocSitCodigo") + "</DocSitCodigo>";
        else if (iIndice == 3)
            sXml = "<DocXMLLink>" + fnRetornarValorTagXML(sXmlInfo, "DocXMLLink") + "</DocXMLLink>";
        else if (iIndice == 4)
            sXml = "<DocDataEmissao>" + fnRetornarValorTagXML(sXmlInfo, "DocDataEmissao") + "</DocDataEmissao>";
        else if (iIndice == 5)
            sXml = "<DocCNPJDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocCNPJDestinatario") + "</DocCNPJDestinatario>";
        else if (iIndice == 6)
            sXml = "<DocNomeDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocNomeDestinatario") + "</DocNomeDestinatario>";
        else if (iIndice == 7)
            sXml = "<DocVlrTotal>" + fnRetornarValorTagXML(sXmlInfo, "DocVlrTotal") + "</DocVlrTotal>";
        else if (iIndice == 8)
            sXml = "<DocModelo>" + fnRetornarValorTagXML(sXmlInfo, "DocModelo") + "</DocModelo>";
        else if (iIndice == 9)
            sXml = "<DocNumero>" + fnRetornarValorTagXML(sXmlInfo, "DocNumero") + "</DocNumero>";
        else if (iIndice == 10)
            sXml = "<DocSerie>" + fnRetornarValorTagXML(sXmlInfo, "DocSerie") + "</DocSerie>";
        else if (iIndice == 11)
            sXml = "<DocChaAcesso>" + fnRetornarValorTagXML(sXmlInfo, "DocChaAcesso") + "</DocChaAcesso>";
        else if (iIndice == 12) {
            sXml = "<dhRecbto>" + fnRetornarValorTagXML(sXmlInfo, "dhRecbto") + "</dhRecbto>";
        } else if (iIndice == 13) {

            // Index 13 returns indices 1 to 12 together, in the same order.
            sXml = "<DocSitDescricao>" + fnRetornarValorTagXML(sXmlInfo, "DocSitDescricao") + "</DocSitDescricao>" +
                    "<DocSitCodigo>" + fnRetornarValorTagXML(sXmlInfo, "DocSitCodigo") + "</DocSitCodigo>" +
                    "<DocXMLLink>" + fnRetornarValorTagXML(sXmlInfo, "DocXMLLink") + "</DocXMLLink>" +
                    "<DocDataEmissao>" + fnRetornarValorTagXML(sXmlInfo, "DocDataEmissao") + "</DocDataEmissao>" +
                    "<DocCNPJDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocCNPJDestinatario") + "</DocCNPJDestinatario>" +
                    "<DocNomeDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocNomeDestinatario") + "</DocNomeDestinatario>" +
                    "<DocVlrTotal>" + fnRetornarValorTagXML(sXmlInfo, "DocVlrTotal") + "</DocVlrTotal>" +
                    "<DocModelo>" + fnRetornarValorTagXML(sXmlInfo, "DocModelo") + "</DocModelo>" +
                    "<DocNumero>" + fnRetornarValorTagXML(sXmlInfo, "DocNumero") + "</DocNumero>" +
                    "<DocSerie>" + fnRetornarValorTagXML(sXmlInfo, "DocSerie") + "</DocSerie>" +
                    "<DocChaAcesso>" + fnRetornarValorTagXML(sXmlInfo, "DocChaAcesso") + "</DocChaAcesso>" +
                    "<dhRecbto>" + fnRetornarValorTagXML(sXmlInfo, "dhRecbto") + "</dhRecbto>";
        } else if (iIndice == 14) {

            // Indices 14 and 15 write files and return an empty string.
            String[] expEnvWS = separarXmlRet64(sXmlInfo, this.context);
            gerarPdf(expEnvWS[0], expEnvWS[2] + "_XML", context);

        } else if (iIndice == 15) {

            StringBuffer bufferCarregarImagem = new StringBuffer();
            String[] expEnvWS = separarXmlRet64(sXmlInfo, this.context);


            //Deleta o EnvioWS
            apagarArquivo("EnvioWSConsulta.xml", this.context);

            //Cria novamente o EnvioWS
            gerarArquivo(expEnvWS[0].trim(), "EnvioWSConsulta.xml", this.context);

            // gerarArquivoFormatadoPDF_Nfce fills bufferCarregarImagem, which is only read after
            // this call.
            String xmlPath = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", expEnvWS[1].trim(), bufferCarregarImagem);

            gerarPdf(bufferCarregarImagem.toString(), expEnvWS[2].trim() + "_DANFE", xmlPath, 1, this.context);

        } else if (iIndice == 16) {
            sXml = "<DocProtocolo>" + fnRetornarValorTagXML(sXmlInfo, "DocProtocolo") + "</DocProtocolo>";

        } else if (iIndice == 17) {

            String[] expEnvWS = separarXmlRet64(sXmlInfo, this.context);
            String qrCodePath = expEnvWS[2];

            // When expEnvWS[4] is "101", expEnvWS[3] is appended after three blank lines.
            String conteudo = expEnvWS[4].equals("101") ? expEnvWS[0] + "\n\n\n" + expEnvWS[3] : expEnvWS[0];

            // The result is the content and the QR code path joined by D_PIPE.
            return conteudo + D_PIPE + qrCodePath;

        } else
            throw new TelleviaException(-11, "Erro ao procurar indice e/ou indice inexistente");

        return sXml;
    }

    public int fnSeparaInformacaoCancelamento(String sXmlCancelamento, String sXmlDocFiscal, int iIndiceCancelamento, char[] cnpj, char[] numeroSerie, char[] numeroCFe, char[] chaveAcesso, char[] numeroProtocolo, char[] codigoSituacao) {

        // The index is only checked to be 1 or 2. It does not change what is extracted.
        if (!(iIndiceCancelamento == 1 || iIndiceCancelamento == 2))
            throw new TelleviaException(-1, "Erro ao efetuar leitura do XML de cancelamento");

        String sDocCnpjEmitente = fnRetornarValorTagXML(sXmlCancelamento, "NtfCnpjEmissor");
        String sDocChaveAcesso = fnRetornarValorTagXML(sXmlCancelamento, "ChaAcesso");

        String sDocFiscalNumeroSerie = fnRetornarValorTagXML(sXmlDocFiscal, "DocNumero");
        String sDocFiscalNumeroCFe = fnRetornarValorTagXML(sXmlDocFiscal, "DocSerie");

        String sDocFiscalNumeroProtocolo = fnRetornarValorTagXML(sXmlDocFiscal, "DocProtocolo");
        String sDocFiscalCodSituacao = fnRetornarValorTagXML(sXmlDocFiscal, "SitCodigo");

        fnStringToChar(sDocCnpjEmitente, cnpj);
        fnStringToChar(sDocChaveAcesso, chaveAcesso);
        // numeroSerie receives DocSerie and numeroCFe receives DocNumero, whatever the local names
        // say.
        fnStringToChar(sDocFiscalNumeroCFe, numeroSerie);
        fnStringToChar(sDocFiscalNumeroSerie, numeroCFe);
        fnStringToChar(sDocFiscalNumeroProtocolo, numeroProtocolo);
        fnStringToChar(sDocFiscalCodSituacao, codigoSituacao);

        return 1;
    }

    public int fnSepararInfoContingenciaUnit(String buffer, char[] CNPJ, char[] numeroSerie, char[] NumInicial, char[] modelo, char[] tipoEmissao, char[] situacao) {

        // The CNPJ comes from configuration, not from the buffer.
        String sDocCNPJ = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String sDocNumeroSerie = fnRetornarValorTagXML(buffer, "DocSerie");
        String sDocModelo = fnRetornarValorTagXML(buffer, "DocNumero");
        String sDocNumeroProtocolo = fnRetornarValorTagXML(buffer, "DocProtocolo");
        String sNumInicial = fnRetornarValorTagXML(buffer, "DocChaAcesso");
        String sTipoEmissao = fnRetornarValorTagXML(buffer, "SitCodigo");

        // Each output is written only when its tag is non-empty. Otherwise the caller's array
        // keeps its previous content.
        if (!fnTaVazio(sDocCNPJ))
            fnStringToChar(sDocCNPJ, CNPJ);

        if (!fnTaVazio(sDocNumeroSerie))
            fnStringToChar(sDocNumeroSerie, numeroSerie);

        if (!fnTaVazio(sDocModelo))
            fnStringToChar(sDocModelo, NumInicial);

        if (!fnTaVazio(sDocNumeroProtocolo))
            fnStringToChar(sDocNumeroProtocolo, modelo);

        if (!fnTaVazio(sNumInicial))
            fnStringToChar(sNumInicial, tipoEmissao);

        if (!fnTaVazio(sTipoEmissao))
            fnStringToChar(sTipoEmissao, situacao);

        return 1;
    }

    public int fnStatusImpressora(String sBlucoImp, String modeloECF) {

        // Escolhe o fabricante pelo modelo informado; modelo desconhecido resulta em null
        HashMap<String, String> status = (modeloECF.equals("TELLEVIA") ? new Tellevia(context)
                : !modeloECF.equals("DATEC250") && !modeloECF.equals("DATEC350")
                ? modeloECF.equals("DARUMADR2100") ? new Tellevia_2100(context) : null
                : new Datec_350(context))
                .identificaStatus(sBlucoImp);

        // Return values: 1 means operational, -49 means low paper and is set only when
        // operational, -51 means no paper and wins in every case, and 0 covers everything else.
        int retorno = 0;

        if (status.get("IMP").equals("OPERACIONAL"))
            retorno = 1;

        if ((status.get("PAPEL") != null) && (status.get("PAPEL").equals("POUCO")) && retorno == 1)
            retorno = -49;

        if ((status.get("PAPEL") != null) && (status.get("PAPEL").equals("SEM")))
            retorno = -51;

        return retorno;
    }

    //-------------------------TOTALIZAR---------------------------------//

    public int fnTotalizarNFCePersistencia(String[] pszNumParcelas) {
        // Totals the NFC-e from the items in PersistenciaAuxiliar block "02". pszNumParcelas[0] is
        // the discount/surcharge type and pszNumParcelas[1] its value, so at least two entries are
        // read. It spreads a positive value over the items, recalculates their taxes, writes the
        // totals and sets EstadoCFe to 3. It returns the result of fnGerarPersistencia, or of the
        // SAT routine when SAT is enabled.
        int retorno;

        // The note must be in the state checked here; on failure the check runs again to obtain
        // the error code to throw.
        if (fnVerificarEstadoNota(3) != 1)
            throw new TelleviaException(fnVerificarEstadoNota(3), "NFCe fora do estado necessario para totalizar");

        if (getTotalItens() < 1)
            throw new TelleviaException(-133, "Nao ha itens a serem totalizados");

        // This is the caller's array, not a copy. The separator normalization below changes the
        // caller's strings, and the SAT path receives them already normalized.
        String[] param = pszNumParcelas;

        // An empty entry in any position is rejected, not only in the two positions used.
        for (String i : param)
            if (fnTaVazio(i))
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

        for (int i = 0; i < param.length; i++) {
            param[i] = fnTratarSeparadorDecimais(param[i]);
        }

        // Double.valueOf throws NumberFormatException for a non-numeric value, so this parse also
        // acts as a format check. It runs after the separator is normalized.
        if (Double.valueOf(param[1]) < 0)
            throw new TelleviaException(-99, "Parametro com valor negativo");

        String[] nomeParam = {
                "pszTipoDescAcresc",
                "pszValorDescAcresc"
        };

        int[] tamanhoParam = {
                2,
                15
        };

        int[] tipoParam = {
                2,
                1
        };

        // On failure the validation runs a second time only to obtain the code for the exception.
        if (fnValidarParametro(nomeParam, param, tipoParam, tamanhoParam) != 1) {
            throw new TelleviaException(fnValidarParametro(nomeParam, param, tipoParam, tamanhoParam), "Erro ao validar parametros da totalizacao");
        }

        // SAT totalization takes over only after the shared checks, and before any item in the
        // persistence is changed.
        if(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))
            return fnTotalizarSATPersistencia(pszNumParcelas);

        int numItens = getContadorItens();
        int item;
        double ValorTotal = 0, Desconto = 0, Acrescimo = 0;

        // Net value of the note: the sum of vProd + vOutro - vDesc per item, where a missing field
        // counts as 0. Example: 100 + 0 - 10 and 50 + 5 - 0 give 145.
        for (item = 1; item <= numItens; item++) {
            String tempVal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
            double ValorProd = (fnTaVazio(tempVal) ? 0 : Double.valueOf(tempVal));

            tempVal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
            Desconto = (fnTaVazio(tempVal) ? 0 : Double.valueOf(tempVal));

            tempVal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
            Acrescimo = (fnTaVazio(tempVal) ? 0 : Double.valueOf(tempVal));

            ValorTotal += ValorProd + Acrescimo - Desconto;
        }

        double ValorPassado = Double.valueOf(param[1]);
        // Sign of the value. Only a positive value distributes anything; zero skips straight to
        // the cleanup and totals.
        int TDA = ValorPassado > 0 ? 1 : ValorPassado == 0 ? 0 : -1;

        if (TDA > 0) {
            // Without "%" the value is an amount and is turned into a percentage of the net total.
            // Example: 10.00 on a total of 200.00 becomes 5%.
            if (!param[0].trim().contains("%"))
                ValorPassado = ValorPassado * 100.0 / ValorTotal;
            // Percentages above 100 are rejected before any item is touched.
            if (ValorPassado > 100.0) {
                throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
            }

            // ValorRestante is the amount still to be spread. Example: 5% of 200.00 gives 10.00.
            double Porcentagem = ValorPassado / 100.0, ValorRestante = ValorTotal * Porcentagem;

            ValorRestante = arredondarTruncar(ValorRestante, 2, context);

            double maiorParcela = 0.0;
            // 0 means no item has received a share yet; item numbers start at 1.
            int indiceMaiorParcela = 0;

            // Each item gets its net value times the percentage, rounded to 2 places. The shares
            // are capped at what remains, so their sum never exceeds ValorRestante.
            for (item = 1; item <= numItens; item++) {
                String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                double ValorProd = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                Desconto = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                Acrescimo = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

                double ValorParcela = ValorProd + Acrescimo - Desconto;
                ValorParcela = ValorParcela * Porcentagem;

                ValorParcela = arredondarTruncar(ValorParcela, 2, context);
                // Once less than a cent remains, later items get nothing.
                if (ValorRestante < 0.01)
                    break;
                if (ValorParcela > ValorRestante)
                    ValorParcela = arredondarTruncar(ValorRestante, 2, context);

                // "A" is tested before "D", so a type containing both acts as a surcharge. With
                // neither letter, no item changes and the compensation below writes nothing.
                if (param[0].trim().contains("A")) {
                    ValorRestante -= ValorParcela;
                    temp = fnFormatarValor("%.2f", Acrescimo + ValorParcela);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item + "", "vOutro", temp);
                } else if (param[0].trim().contains("D")) {
                    ValorRestante -= ValorParcela;
                    Desconto += ValorParcela;
                    temp = fnFormatarValor("%.2f", Desconto);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item + "", "vDesc", temp);
                }

                // Strict comparison: among equal shares, the first item keeps the role of
                // absorbing the rounding leftover.
                if (ValorParcela > maiorParcela) {
                    maiorParcela = ValorParcela;
                    indiceMaiorParcela = item;
                }
            }

            // The rounding leftover goes to a single item. Example: three items of 10.00 with 1.00
            // to spread get 0.33 each, and the remaining 0.01 lands on item 1.
            if (ValorRestante > 0.0) {

                int itemCompensador = indiceMaiorParcela;
                // Only used when no item received a positive share.
                if (itemCompensador < 1) {
                    // fallback: primeiro item com vProd > restante
                    for (int x = 1; x <= numItens; x++) {
                        String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", x + "", "vProd");
                        double vProd = fnTaVazio(temp) ? 0.0 : Double.valueOf(temp);
                        if (vProd > ValorRestante) { itemCompensador = x; break; }
                    }
                }

                String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", itemCompensador + "", "vProd");
                double ValorProdCompensador = fnTaVazio(temp) ? 0 : Double.valueOf(temp);

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", itemCompensador + "", "vDesc");
                double DescontoCompensador = fnTaVazio(temp) ? 0 : Double.valueOf(temp);

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", itemCompensador + "", "vOutro");
                double AcrescimoCompensador = fnTaVazio(temp) ? 0 : Double.valueOf(temp);

                // The leftover is added to the compensating item's vDesc (discount) or vOutro
                // (surcharge), so the item shares add up to the whole value.
                if (param[0].trim().contains("D")) {
                    DescontoCompensador += ValorRestante;
                    temp = fnFormatarValor("%.2f", DescontoCompensador);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", itemCompensador + "", "vDesc", temp);
                } else if (param[0].trim().contains("A")) {
                    AcrescimoCompensador += ValorRestante;
                    temp = fnFormatarValor("%.2f", AcrescimoCompensador);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", itemCompensador + "", "vOutro", temp);
                }
            }

        }

        // vDesc and vOutro fields equal to zero are removed, whether or not a value was
        // distributed.
        for (item = 1; item <= numItens; item++) {
            String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
            Desconto = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

            temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
            Acrescimo = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

            if (Desconto == 0)
                objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", item + "", "vDesc");

            if (Acrescimo == 0)
                objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", item + "", "vOutro");
        }

        //Recalcula os impostos de cada item com o valor liquido (vProd + vOutro - vDesc)
        if (TDA > 0) {
            // Taxes are recalculated on the net item value only when a discount or surcharge was
            // applied. A failure throws before fnAtualizarPersistencia is called below. A
            // cancelled item has no line left and is skipped.
            for (item = 1; item <= numItens; item++) {
                if (fnTaVazio(objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", item + ""))) continue;
                String sStrV = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                double vProd = fnTaVazio(sStrV) ? 0 : Double.valueOf(sStrV);

                sStrV = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                double vDesc = fnTaVazio(sStrV) ? 0 : Double.valueOf(sStrV);

                sStrV = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                double vOutro = fnTaVazio(sStrV) ? 0 : Double.valueOf(sStrV);

                vProd = vProd + vOutro - vDesc;

                int retorno2 = fnAtualizarImpostos(item + "", vProd);

                if (retorno2 != 1) {
                    throw new TelleviaException(-133,
                            "Erro ao atualizar impostos do item " + (item));
                }
            }
        }

        //Remove os campos leiImposto dos itens
        for (int nIdx = 1; nIdx <= numItens; nIdx++) {
            // The leiImposto fields are removed from every item before the update is saved.
            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", nIdx + "", "leiImpostoFederal");
            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", nIdx + "", "leiImpostoEstadual");
            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", nIdx + "", "leiImpostoMunicipal");
        }

        //Fazer o UPDATE de todas as atualizações realizadas na persistência
        objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

        double vProdTotal = 0, vDescTotal = 0, vDesonTotal = 0, vSTTotal = 0,
                vFreteTotal = 0, vICMSTotal = 0;
        double vProdItem, vOutro, vBCIss = 0, vPISIss = 0, vCOFINSIss = 0;
        String dCompet = "";

        double vNFTotal, vTotTribTotal = 0, vPISTotal = 0, vCOFINSTotal = 0, vBCTotal = 0, vBCSTTotal = 0, vISSTotal = 0, vServTotal = 0, vSegTotal = 0, vIITotal = 0,
                vIPITotal = 0, qBCMonoRetTotal = 0,
                vDeducaoTotal = 0, vOutroTotal = 0, vDescIncondTotal = 0, vDescCondTotal = 0, vISSRetTotal = 0, vFCPTotal = 0, vFCPSTTotal = 0, vFCPSTRetTotal = 0,
                vIPIDevolTotal = 0, vDescIssqn = 0, vOutroIssqn = 0, vICMSMonoTotal = 0, vICMSMonoRetenTotal = 0, vICMSMonoRetTotal = 0;
        String CampoEnvio = Utils.D_CERQUILHA;
        String vFCPInfoEstendida;

        // Integer.parseInt throws if VersaoNT is not numeric. Versions 400 and above enable the
        // FCP, IPIDevol and monophase totals.
        String nVP = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // An item line containing "ICMS" is counted as goods even if it also contains "ISSQN".
        // Only lines without "ICMS" are tested for "ISSQN".
        for (item = 1; item <= numItens; item++) {
            String cBenef = "";
            String sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", item + "");

            if (sStrImpostoIcms.contains("ICMS")) {

                sStrImpostoIcms = fnRetornarValorTagXML(sStrImpostoIcms, "ICMS");

                // Items whose ICMS group is in this list add nothing to vBC. The others add their
                // own vBC, or their net value when vBC is empty.
                if (!sStrImpostoIcms.contains("ICMS30") &&
                        !sStrImpostoIcms.contains("ICMS40") &&
                        !sStrImpostoIcms.contains("ICMS60") &&
                        !sStrImpostoIcms.contains("ICMSSN102") &&
                        !sStrImpostoIcms.contains("ICMS02") &&
                        !sStrImpostoIcms.contains("ICMS15") &&
                        !sStrImpostoIcms.contains("ICMS53") &&
                        !sStrImpostoIcms.contains("ICMS61") &&
                        !sStrImpostoIcms.contains("ICMSSN500")) {

                    cBenef = sStrImpostoIcms;

                    sStrImpostoIcms = fnRetornarValorTagXML(cBenef, "vBC");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vBCTotal += Double.valueOf(sStrImpostoIcms);
                    else {
                        sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                        vProdItem = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                        sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                        Desconto = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                        sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                        vOutro = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                        vBCTotal += vProdItem + vOutro - Desconto;
                    }
                }

                //Impostos ICMS especiais
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSMono");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSMonoTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSMonoReten");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSMonoRetenTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "qBCMonoRet");
                if (!fnTaVazio(sStrImpostoIcms))
                    qBCMonoRetTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSMonoRet");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSMonoRetTotal += Double.valueOf(sStrImpostoIcms);

                //Recalcular totais
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSDeson");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDesonTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vBCST");
                if (!fnTaVazio(sStrImpostoIcms))
                    vBCSTTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSST");
                if (!fnTaVazio(sStrImpostoIcms))
                    vSTTotal += Double.valueOf(sStrImpostoIcms);

                // vProd is summed only for ICMS items; ISSQN items go to vServTotal instead.
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                if (!fnTaVazio(sStrImpostoIcms))
                    vProdTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFrete");
                if (!fnTaVazio(sStrImpostoIcms))
                    vFreteTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDescTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vPIS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vPISTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vCOFINS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vCOFINSTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                if (!fnTaVazio(sStrImpostoIcms))
                    vOutroTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vTotTrib");
                if (!fnTaVazio(sStrImpostoIcms))
                    vTotTribTotal += Double.valueOf(sStrImpostoIcms);

                //Verifica Versao para outros impostos
                if (Integer.parseInt(nVP) >= 400) {
                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFCP");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vFCPTotal += Double.valueOf(sStrImpostoIcms);

                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFCPST");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vFCPSTTotal += Double.valueOf(sStrImpostoIcms);

                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFCPSTRet");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vFCPSTRetTotal += Double.valueOf(sStrImpostoIcms);

                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vIPIDevol");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vIPIDevolTotal += Double.valueOf(sStrImpostoIcms);
                }
            } else if (sStrImpostoIcms.contains("ISSQN")) {

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                if (!fnTaVazio(sStrImpostoIcms))
                    vServTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                vProdItem = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                Desconto = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                vOutro = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                // getvBCISSQN takes a zero-based index, while the persistence keys start at 1.
                sStrImpostoIcms = getvBCISSQN(item - 1);
                if (!fnTaVazio(sStrImpostoIcms))
                    vBCIss += Double.valueOf(sStrImpostoIcms);
                else
                    vBCIss += vProdItem + vOutro - Desconto;

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vISSQN");
                if (!fnTaVazio(sStrImpostoIcms))
                    vISSTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vPIS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vPISIss += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vCOFINS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vCOFINSIss += Double.valueOf(sStrImpostoIcms);

                // Each ISSQN item sets dCompet to the current date. Without ISSQN items, dCompet
                // stays an empty string.
                SimpleDateFormat formatadata = new SimpleDateFormat("yyyy-MM-dd");
                dCompet = formatadata.format(new Date(System.currentTimeMillis()));

                //Outras TAGS ISSQN
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDeducao");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDeducaoTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                if (!fnTaVazio(sStrImpostoIcms))
                    Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDescIncond");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDescIncondTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDescCond");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDescCondTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vISSRet");
                if (!fnTaVazio(sStrImpostoIcms))
                    vISSRetTotal += Double.valueOf(sStrImpostoIcms);

                // Discounts and surcharges on ISSQN items are kept apart. They are added to the
                // ICMSTot vDesc and vOutro fields and enter vNF separately.
                vDescIssqn += Desconto;
                vOutroIssqn += vOutro;
            }
        }

        // Example: vProd 100, vDesc 10, vServ 50 and vDescIssqn 5 give a vNF of 135.
        vNFTotal = vProdTotal - vDescTotal - vDesonTotal
                + vSTTotal + vFCPSTTotal + vFreteTotal
                + vSegTotal + vOutroTotal
                + vIITotal + vIPITotal
                + vServTotal
                - vDescIssqn + vOutroIssqn
                + vICMSMonoRetenTotal;

        // Slots 28 to 35 are filled only when VersaoNT is 400 or above; otherwise they stay null.
        String[] info = new String[36];

        info[0] = "ICMSTotvBC" + CampoEnvio + fnFormatarValor("%.2f", vBCTotal);
        info[1] = "ICMSTotvICMS" + CampoEnvio + fnFormatarValor("%.2f", vICMSTotal);
        info[2] = "ICMSTotvICMSDeson" + CampoEnvio + fnFormatarValor("%.2f", vDesonTotal);
        info[3] = "ICMSTotvBCST" + CampoEnvio + fnFormatarValor("%.2f", vBCSTTotal);
        info[4] = "ICMSTotvST" + CampoEnvio + fnFormatarValor("%.2f", vSTTotal);
        info[5] = "ICMSTotvProd" + CampoEnvio + fnFormatarValor("%.2f", vProdTotal);
        info[6] = "ICMSTotvFrete" + CampoEnvio + fnFormatarValor("%.2f", vFreteTotal);
        info[7] = "ICMSTotvSeg" + CampoEnvio + fnFormatarValor("%.2f", vSegTotal);
        info[8] = "ICMSTotvDesc" + CampoEnvio + fnFormatarValor("%.2f", vDescTotal + vDescIssqn);
        info[9] = "ICMSTotvII" + CampoEnvio + fnFormatarValor("%.2f", vIITotal);
        info[10] = "ICMSTotvIPI" + CampoEnvio + fnFormatarValor("%.2f", vIPITotal);
        info[11] = "ICMSTotvPIS" + CampoEnvio + fnFormatarValor("%.2f", vPISTotal);
        info[12] = "ICMSTotvCOFINS" + CampoEnvio + fnFormatarValor("%.2f", vCOFINSTotal);
        info[13] = "ICMSTotvOutro" + CampoEnvio + fnFormatarValor("%.2f", vOutroTotal + vOutroIssqn);
        info[14] = "ICMSTotvNF" + CampoEnvio + fnFormatarValor("%.2f", vNFTotal);
        info[15] = "ICMSTotvTotTrib" + CampoEnvio + fnFormatarValor("%.2f", vTotTribTotal);

        info[16] = "ISSQNTotvServ" + CampoEnvio + fnFormatarValor("%.2f", vServTotal);
        info[17] = "ISSQNTotvBC" + CampoEnvio + fnFormatarValor("%.2f", vBCIss);
        info[18] = "ISSQNTotvISS" + CampoEnvio + fnFormatarValor("%.2f", vISSTotal);
        info[19] = "ISSQNTotvPIS" + CampoEnvio + fnFormatarValor("%.2f", vPISIss);
        info[20] = "ISSQNTotvCOFINS" + CampoEnvio + fnFormatarValor("%.2f", vCOFINSIss);
        info[21] = "ISSQNTotdCompet" + CampoEnvio + dCompet;

        //Outras TAGS OPCIONAIS ISSQN
        info[22] = "ISSQNTotvDeducao" + CampoEnvio + fnFormatarValor("%.2f", vDeducaoTotal);
        // ISSQN surcharges appear in ICMSTotvOutro, and this field is always written as zero.
        info[23] = "ISSQNTotvOutro" + CampoEnvio + fnFormatarValor("%.2f", 0.00);
        info[24] = "ISSQNTotvDescIncond" + CampoEnvio + fnFormatarValor("%.2f", vDescIncondTotal);
        info[25] = "ISSQNTotvDescCond" + CampoEnvio + fnFormatarValor("%.2f", vDescCondTotal);
        info[26] = "ISSQNTotvISSRet" + CampoEnvio + fnFormatarValor("%.2f", vISSRetTotal);
        info[27] = "ISSQNTotcRegTrib" + CampoEnvio + fnFormatarValor("%.2f", 0.00);

        //VERIFICAR VP para novas tags
        if (Integer.parseInt(nVP) >= 400) {
            info[28] = "ICMSTotvFCP" + CampoEnvio + fnFormatarValor("%.2f", vFCPTotal);
            info[29] = "ICMSTotvFCPST" + CampoEnvio + fnFormatarValor("%.2f", vFCPSTTotal);
            info[30] = "ICMSTotvFCPSTRet" + CampoEnvio + fnFormatarValor("%.2f", vFCPSTRetTotal);
            info[31] = "ICMSTotvIPIDevol" + CampoEnvio + fnFormatarValor("%.2f", vIPIDevolTotal);
            info[32] = "ICMSTotvICMSMono" + CampoEnvio + fnFormatarValor("%.2f", vICMSMonoTotal);
            info[33] = "ICMSTotvICMSMonoReten" + CampoEnvio + fnFormatarValor("%.2f", vICMSMonoRetenTotal);
            info[34] = "ICMSTotvICMSMonoRet" + CampoEnvio + fnFormatarValor("%.2f", vICMSMonoRetTotal);
            info[35] = "ICMSTotqBCMonoRet" + CampoEnvio + fnFormatarValor("%.2f", qBCMonoRetTotal);
        }

        // The totals are written only after the item changes above have been saved.
        retorno = objPersistenciaAuxiliar.fnGerarPersistencia(info, 3, context);

        // Extended info slot 8 holds vBC;vICMS;vPIS;vCOFINS in this order, separated by ";".
        vFCPInfoEstendida = fnFormatarValor("%.2f", vBCTotal) + ";";
        vFCPInfoEstendida += fnFormatarValor("%.2f", vICMSTotal) + ";";
        vFCPInfoEstendida += fnFormatarValor("%.2f", vPISTotal) + ";";
        vFCPInfoEstendida += fnFormatarValor("%.2f", vCOFINSTotal);

        setInfoEstendida(8, vFCPInfoEstendida);

        vFCPInfoEstendida = fnFormatarValor("%.2f", vNFTotal);

        // Slot 1 holds vNF.
        setInfoEstendida(1, vFCPInfoEstendida);

        vFCPInfoEstendida = fnFormatarValor("%.2f", vTotTribTotal);

        // Slot 9 holds vTotTrib.
        setInfoEstendida(9, vFCPInfoEstendida);

        // Runs only after the loop that read getvBCISSQN.
        fnLimparvBC();

        // Reached only when every step above succeeded. Any exception leaves EstadoCFe unchanged.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);

        return retorno;
    }

    //
    // TAG: fnTotalizarSATPersistencia<br></br>
    // DESCRIC: Totaliza a venda utilizando as informac da persistencia<br></br>
    // PARAMETROS:<br></br>
    // sMensagem[0] - (D)Desconto ou acrescimo; com % indica percentual<br></br>
    // sMensagem[1] - Valor ou Percentual<br></br>
    //
    public int fnTotalizarSATPersistencia(String[] sMensagem) {
        // Normalises the caller's array in place before any value is parsed.
        for (int iCont = 0; iCont < sMensagem.length; iCont++) {
            sMensagem[iCont] = fnTratarSeparadorDecimais(sMensagem[iCont]);
        }

        int iCont;
        String sRetorno = "";
        double dValorTotal = 0;
        double dValorProduto = 0;
        double dValorDesconto = 0;
        double dValorAcrescimo = 0;
        int iTotalItens = getContadorItens();
        double dValorTotalFinal = 0;
        double dValorImpostoTotal = 0;

        // Primeiro laco para Arrendodar cada item antes de somar
        for (iCont = 1; iCont <= iTotalItens; iCont++) {
            // Adiciona vProd
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vProd");
            dValorProduto = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorProduto = Double.valueOf(sRetorno);
            }

            // Subtrai vDesc
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
            dValorDesconto = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorDesconto = Double.valueOf(sRetorno);
            }

            // Adiciona vOutro
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
            dValorAcrescimo = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorAcrescimo = Double.valueOf(sRetorno);
            }

            // Each item is truncated to 2 places before it is added, so the base total is the sum
            // of the per-item values. It is not a truncation of the raw sum.
            dValorTotalFinal += arredondarTruncar(dValorProduto + dValorAcrescimo - dValorDesconto, 2, context);
        }

        for (iCont = 1; iCont <= iTotalItens; iCont++) {
        	// Subtrai vDesc
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
            dValorDesconto = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorDesconto = Double.valueOf(sRetorno);
            }
            
            // An empty or zero vDesc/vOutro tag is removed, so items without an adjustment carry
            // no such tag. The first loop has already read these values, so removing them does not
            // change dValorTotalFinal.
            if (dValorDesconto == 0) {
            	objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", iCont + "", "vDesc");
            }
            
            // Adiciona vOutro
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
            dValorAcrescimo = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorAcrescimo = Double.valueOf(sRetorno);
            }
            
            if (dValorAcrescimo == 0) {
            	objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", iCont + "", "vOutro");
            }
        }

        // sMensagem must have at least two entries. A non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        double dPercentual = Double.valueOf(sMensagem[1]);
        double totalDesconto = 0;
        double totalAcrescimo = 0;
        double dValorTotalNota = 0;

        // A zero or negative value skips the split entirely, and the total discount and surcharge
        // stay 0.00.
        if (dPercentual > 0) {
        	if (!sMensagem[0].contains("%")) {
        		// Converts an absolute value into a percentage of the total, so 5.00 on a 50.00
        		// sale becomes 10. A zero total gives Infinity here, which the next check then
        		// rejects.
        		dPercentual = (dPercentual * 100 / dValorTotalFinal);
        	}
            
            // Applies to both discount and surcharge, and to percentage and absolute input alike,
            // after the conversion above.
            if (dPercentual > 100) {
                throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor " +
                		"total");
            }

            // Any type text containing "D" means a discount, and anything else means a surcharge.
            if (sMensagem[0].contains("D")) {
                totalDesconto = arredondarTruncar((dPercentual / 100) * dValorTotalFinal, 2, context);
            } else {
                totalAcrescimo = arredondarTruncar((dPercentual / 100) * dValorTotalFinal, 2, context);
            }
            dValorTotalNota = dValorTotalFinal - totalDesconto + totalAcrescimo;

            // Segundo laco para realizar a quebra de proporcionalidade entre
            // os itens.
            for (iCont = 1; iCont <= iTotalItens; iCont++) {
                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vProd");
                dValorProduto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorProduto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
                dValorDesconto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorDesconto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
                dValorAcrescimo = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorAcrescimo = Double.valueOf(sRetorno);
                }

                // O valor total do item deve ser arredondado antes de subtrair
                // o desconto ou somar o outros
                dValorTotal = dValorProduto - dValorDesconto + dValorAcrescimo;
                dValorTotal = arredondarTruncar(dValorTotal, 2, context);

                double dPercentualRateio = dPercentual;

                if (sMensagem[0].contains("D")) {
                    // Each item gets the same percentage of its own rounded total, and each share
                    // is truncated on its own. With 10% on an item of 12.35, the share is 1.23 and
                    // the item becomes 11.12.
                    dValorDesconto = dPercentualRateio / 100 * dValorTotal;
                    dValorDesconto = arredondarTruncar(dValorDesconto, 2, context);
                    dValorTotal -= dValorDesconto;
                } else {
                    dValorAcrescimo = dPercentualRateio / 100 * dValorTotal;
                    dValorAcrescimo = arredondarTruncar(dValorAcrescimo, 2, context);
                    dValorTotal += dValorAcrescimo;
                }

                // dValorTotalFinal now holds this item's total; the note total is dValorTotalNota
                dValorTotalFinal = dValorTotal;

                // Setar a TAG de desconto/acrescimo rateado
                if (fnAtualizarImpostos(iCont + "", dValorTotalFinal) != 1) {
                    throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + iCont);
                }

                // This is read after fnAtualizarImpostos, so the tax sum uses whatever value that
                // call left for the item.
                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vTotTrib");
                if (!fnTaVazio(sRetorno)) {
                    dValorImpostoTotal += arredondarTruncar(Double.valueOf(sRetorno), 2, context);
                }
            }
        } else {
            // Sem desconto. Apenas soma
            for (iCont = 1; iCont <= iTotalItens; iCont++) {
                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vProd");
                dValorProduto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorProduto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
                dValorDesconto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorDesconto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
                dValorAcrescimo = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorAcrescimo = Double.valueOf(sRetorno);
                }

                // O valor total do item deve ser arredondado antes de subtrair
                // o desconto ou somar o outros
                dValorTotal = dValorProduto - dValorDesconto + dValorAcrescimo;
                dValorTotal = arredondarTruncar(dValorTotal, 2, context);

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vTotTrib");
                if (!fnTaVazio(sRetorno)) {
                    dValorImpostoTotal += arredondarTruncar(Double.valueOf(sRetorno), 2, context);
                }

                dValorTotalNota += dValorTotal;
            }
        }

        objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

        // Each entry is a tag name and its value joined by D_CERQUILHA. Only the discount,
        // surcharge, note total and tax total are computed here.
        String sGerarPersistencia[] = new String[28];
        sGerarPersistencia[0]  = "ICMSTotvBC"         + D_CERQUILHA + "0.00";
        sGerarPersistencia[1]  = "ICMSTotvICMS"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[2]  = "ICMSTotvICMSDeson"  + D_CERQUILHA + "0.00";
        sGerarPersistencia[3]  = "ICMSTotvBCST"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[4]  = "ICMSTotvST"         + D_CERQUILHA + "0.00";
        sGerarPersistencia[5]  = "ICMSTotvProd"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[6]  = "ICMSTotvFrete"      + D_CERQUILHA + "0.00";
        sGerarPersistencia[7]  = "ICMSTotvSeg"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[8]  = "ICMSTotvDesc"       + D_CERQUILHA + fnFormatarValor("%.2f", totalDesconto);
        sGerarPersistencia[9]  = "ICMSTotvII"         + D_CERQUILHA + "0.00";
        sGerarPersistencia[10] = "ICMSTotvIPI"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[11] = "ICMSTotvPIS"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[12] = "ICMSTotvCOFINS"     + D_CERQUILHA + "0.00";
        sGerarPersistencia[13] = "ICMSTotvOutro"      + D_CERQUILHA + fnFormatarValor("%.2f", totalAcrescimo);
        sGerarPersistencia[14] = "ICMSTotvNF"         + D_CERQUILHA + fnFormatarValor("%.2f", dValorTotalNota);
        sGerarPersistencia[15] = "ICMSTotvTotTrib"    + D_CERQUILHA + fnFormatarValor("%.2f", dValorImpostoTotal);
        sGerarPersistencia[16] = "ISSQNTotvServ"      + D_CERQUILHA + "0.00";
        sGerarPersistencia[17] = "ISSQNTotvBC"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[18] = "ISSQNTotvISS"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[19] = "ISSQNTotvPIS"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[20] = "ISSQNTotvCOFINS"    + D_CERQUILHA + "0.00";
        sGerarPersistencia[21] = "ISSQNTotdCompet"    + D_CERQUILHA + "0.00";
        sGerarPersistencia[22] = "ISSQNTotvDeducao"   + D_CERQUILHA + "0.00";
        sGerarPersistencia[23] = "ISSQNTotvOutro"     + D_CERQUILHA + "0.00";
        sGerarPersistencia[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + "0.00";
        sGerarPersistencia[25] = "ISSQNTotvDescCond"  + D_CERQUILHA + "0.00";
        sGerarPersistencia[26] = "ISSQNTotvISSRet"    + D_CERQUILHA + "0.00";
        sGerarPersistencia[27] = "ISSQNTotcRegTrib"   + D_CERQUILHA + "0.00";

        int iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(sGerarPersistencia, 3, context);
        setInfoEstendida(8, fnFormatarValor("%.2f", dValorTotalNota) + ";0.00;0.00;0.00;");
        // Registra informac adicional
        setInfoEstendida(1, fnFormatarValor("%.2f", dValorTotalNota));
        setInfoEstendida(9, fnFormatarValor("%.2f", dValorImpostoTotal));

        // Altera estado da venda para apos a totalizac da venda
        Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
        
        return iRetorno;
    }
    
    //
    // TAG: fnTratarTabelaNCM<br></br>
    // DESCRIC: Trata o arquivo de tabela de ncm considerando que contenha
    //12 colunas<br></br>
    // PARAMETROS:<br></br>
    // Nenhum<br></br>
    //
    public String[][] fnTratarTabelaNCM() {
        String sRetorno = Utils.fnLerArquivoIBPTAX(Utils.pesquisarValor(
        		"NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1, context), context);
    
        // Divide a string em vetores
        String[] saNCM = sRetorno.split("\r\n");
        // There is one row per line, including the header line. Row 0 is never filled and keeps
        // nulls.
        String[][] saFinalNCM = new String[saNCM.length][12];

        // An empty file gives a single empty line, so the result is a 1x12 array of nulls.
        if (fnTaVazio(saNCM[0])) {
            return saFinalNCM;
        }

        for (int iCont = 1; iCont < saNCM.length; iCont++) {
            String saTmp = saNCM[iCont];

            // A column is text up to its ';'. Once no ';' is left, indexOf gives -1, the position
            // becomes 0, and every remaining column in the row is "". Text after the twelfth ';'
            // is ignored.
            for (int iCont2 = 0; iCont2 < 12; iCont2++) {
                int iPosicao = saTmp.indexOf(";");
                iPosicao++;
    
                if (iPosicao > saTmp.length()) {
                    iPosicao--;
                }
    
                saFinalNCM[iCont][iCont2] = saTmp.substring(0, iPosicao);
                saFinalNCM[iCont][iCont2] = saFinalNCM[iCont][iCont2].replace(";", "");

                saTmp = saTmp.substring(iPosicao);
            }
        }
        
        return saFinalNCM;
    }
    
    //
    // TAG: fnUrlQrCode<br></br>
    // DESCRIC: Metodo especifico, NFC-E<br></br>
    // OBSERVAC: Retorna a URL do QRCode configurada<br></br>
    // PARAMETROS:<br></br>
    // sInform - recebe a URL do QRCode<br></br>
    //
    public int fnUrlQrCode(char[] sInform) {
        int iRetorno = 0;
        iRetorno = retornarValorTag("NFCE\\urlQRCode", sInform, 1, context);

        // Any code other than 1 throws, so a normal return is always 1.
        if (iRetorno != 1) {
            throw new TelleviaException(iRetorno, "Erro ao retornar URL do QRCODE");
        }

        return iRetorno;
    }// Fim fnUrlQrCode

    //
    // TAG: fnValidarParamentrosImpressao<br></br>
    // DESCRIC: Tratar e validar os parametros de impress<br></br>
    // PARAMETROS:<br></br>
    // Parametros do NFCe<br></br>
    //
    public String fnValidarParamentrosImpressao(String idTrasacao, String caminhoArquivo,
    String informacDoLayout, int iCodigoQRCode, String sTipoContribuinte, int iTipoNF, 
    String sParametrosAdicionais) {

        // The digit checks count the decimal text, so -9 and 99 both pass the length test. iTipoNF
        // is then range-checked separately. iCodigoQRCode gets no further check.
        if (informacDoLayout.length() > 500 || sParametrosAdicionais.length() > 500 ||
                String.valueOf(iTipoNF).length() > 2 || String.valueOf(iCodigoQRCode).length() > 2 || 
                	idTrasacao.trim().equals("")) {
            throw new TelleviaException("Erro no preenchimento dos parametros.");
        }
        
        // Verifica o tipo da NF
        if (!(iTipoNF >= 1 && iTipoNF <= 5)) {
            throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
        }

        // Preenche os parametros adicionais
        if (!sParametrosAdicionais.trim().equals("")) {
            String[] sTmp = sParametrosAdicionais.split("\\;");
    
            for (int iCont = 0; iCont < sTmp.length; iCont++) {
                // Keys match by case-insensitive substring in this order, so an entry containing
                // both VALORPGTO and TROCO is stored as VALORPGTO. The value is the text between
                // the first and second '='. An entry with no '=' throws
                // ArrayIndexOutOfBoundsException.
                if (sTmp[iCont].toUpperCase().contains("VALORPGTO")) {
                    parametrosAdicionais.put("VALORPGTO", sTmp[iCont].split("\\=")[1]);
                } else if (sTmp[iCont].toUpperCase().contains("TROCO")) {
                    parametrosAdicionais.put("TROCO", sTmp[iCont].split("\\=")[1]);
                    
                    // The change amount is also written to the configuration, so it outlives this
                    // call.
                    Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTmp[iCont].split("\\=")[1], 1, context);
                } else if (sTmp[iCont].toUpperCase().contains("TXTLIVRE")) {
                    parametrosAdicionais.put("TXTLIVRE", sTmp[iCont].split("\\=")[1]);
                } else if (sTmp[iCont].toUpperCase().contains("QTDLINHAS")) {
                    parametrosAdicionais.put("QTDLINHAS", sTmp[iCont].split("\\=")[1]);
                } else if (sTmp[iCont].toUpperCase().contains("LEIIMP")) {
                    parametrosAdicionais.put("LEIIMP", sTmp[iCont].split("\\=")[1]);
                }
            }
        }

        // Verificac se o caminho do XML deve ser o retornado do metodo
        //Transmitir
        if (caminhoArquivo.trim().contains("><") || caminhoArquivo.trim().equals("") || 
        		caminhoArquivo.trim().equals("OFFLINE")) {
            return caminhoArquivo;
        } else {
            return fnVerificarPathArquivoXML(caminhoArquivo, 1, context);
        }
    } // Fim fnValidarParamentrosImpressao

    //
    // TAG: fnValidarParametro<br></br>
    // DESCRIC: Verificar dados do parametro<br></br>
    // OBSERVAC: Metodo unico, verificar tamanho do parametro definido por
    //cada parametro<br></br>
    // PARAMETROS:<br></br>
    // iaTamMin - minimo de caracteres<br></br>
    // iaTamMax - maximo de caracteres<br></br>
    //
    public int fnValidarParametro(String[] sNomes, String[] sData, int[] iaTamMin, int[] iaTamMax) {
        String sMascara = "";
        int iRetorno = -99;

        // sData, iaTamMin and iaTamMax are indexed by the position in sNomes, so they must be at
        // least as long.
        for (int iCont = 0; iCont < sNomes.length; iCont++) {
            if (!fnTaVazio(sNomes[iCont])) {
                // Empty data is accepted without a length check.
                if (!fnTaVazio(sData[iCont])) {
                    // The range counts characters, so min 1 and max 3 accept "abc" and reject
                    // "abcd". '.' does not match line terminators, so data containing a newline
                    // fails.
                    sMascara = ".{" + iaTamMin[iCont] + "," + iaTamMax[iCont] + "}";
    
                    if (!sData[iCont].matches(sMascara)) {
                        throw new TelleviaException(-99, "Parametro fora da especificacao: " + sNomes[iCont]);
                    }
                }
                // The result is 1 if at least one name is non-empty. If every name is empty, the
                // method returns -99 without throwing.
                iRetorno = 1;
            }
        }

        return iRetorno;
    } // Fim fnValidarParametro

    public int fnVenderCompletoNFCePersistencia(String acPszCargaTributaria,
                                                String acPszQuantidade,
                                                String acPszPrecoUnitario,
                                                String acPszTipoDescAcresc,
                                                String acPszValorDescAcresc,
                                                String acPszCodigoItem,
                                                String acPszNCM,
                                                String acPszCFOP,
                                                String acPszUnidadeMedida,
                                                String acPszDescricaoItem,
                                                String acMetaParametros) {

        String lsCargaTributaria = acPszCargaTributaria;

        // Check code 2 passes only in states 1 and 2 and returns -132 otherwise. The second call
        // only fetches that code for the exception.
        if (!(fnVerificarEstadoNota(2) == 1)) {
            int liRetorno = fnVerificarEstadoNota(2);
            throw  new TelleviaException(liRetorno, "NFCe fora do estado necessario para vender");
        }

        int liRet = fnCarregarImpostos(acPszCargaTributaria);
        if(liRet != 1)
            throw new TelleviaException(liRet,"Erro encontrado: Erro ao verificar impostos configurados");

        if (acPszCargaTributaria.contains("S") || acPszCargaTributaria.contains("T")) {
            // A load prefixed with S or T is read as having two implied decimals: the letters and
            // any dot are dropped, then the number is divided by 100, so "T1800" and "T18.00" both
            // become "18.00".
            lsCargaTributaria = fnFormatarValor("%.2f",Double.parseDouble(acPszCargaTributaria.replace("S", "").replace("T", "").replace(".", "")) / 100);
        }

        if (lsCargaTributaria.contains("I") || lsCargaTributaria.contains("F"))
            lsCargaTributaria = "0.00";

        // Each of these values comes from the metaparameters first and falls back to the persisted
        // PROD setting. xPed, nItemPed, vFrete, uTrib, qTrib and vUnTrib have no fallback.
        String lsEAN = fnRetornarMetaparametro(acMetaParametros, "cEAN");

        if (fnTaVazio(lsEAN))
            lsEAN = pesquisarValor("PROD\\cEAN", 1, context);

        String lsBarra = fnRetornarMetaparametro(acMetaParametros, "cBarra");

        if (fnTaVazio(lsBarra))
            lsBarra = pesquisarValor("PROD\\cBarra", 1, context);

        String lsEANTrib = fnRetornarMetaparametro(acMetaParametros, "cEANTrib");

        if (fnTaVazio(lsEANTrib))
            lsEANTrib = pesquisarValor("PROD\\cEANTrib", 1, context);

        String lsBarraTrib = fnRetornarMetaparametro(acMetaParametros, "cBarraTrib");

        if (fnTaVazio(lsBarraTrib))
            lsBarraTrib = pesquisarValor("PROD\\cBarraTrib", 1, context);

        String lsxPed = fnRetornarMetaparametro(acMetaParametros, "xPed");

        String lsnItemPed = fnRetornarMetaparametro(acMetaParametros, "nItemPed");

        String lsCEST = fnRetornarMetaparametro(acMetaParametros, "CEST");

        if (fnTaVazio(lsCEST))
            lsCEST = pesquisarValor("PROD\\CEST", 1, context);

        String lsCFOP = acPszCFOP;

        if (fnTaVazio(acPszCFOP))
            lsCFOP = pesquisarValor("PROD\\CFOP", 1, context);

        if (fnTaVazio(acPszNCM))
            acPszNCM = pesquisarValor("PROD\\NCM", 1, context);

        String lsFrete = fnRetornarMetaparametro(acMetaParametros, "vFrete");

        String liIndTot = fnRetornarMetaparametro(acMetaParametros, "indEscala");

        if (fnTaVazio(liIndTot))
            liIndTot = pesquisarValor("PROD\\indEscala", 1, context);

        String lsCNPJFab = fnRetornarMetaparametro(acMetaParametros, "CNPJFab");

        if (fnTaVazio(lsCNPJFab))
            lsCNPJFab = pesquisarValor("PROD\\CNPJFab", 1, context);

        String cBenef = fnRetornarMetaparametro(acMetaParametros, "cBenef");

        if (fnTaVazio(cBenef))
            cBenef = pesquisarValor("PROD\\cBenef", 1, context);

        String lsuTrib = fnRetornarMetaparametro(acMetaParametros, "uTrib");

        String lsqTrib = fnRetornarMetaparametro(acMetaParametros, "qTrib");

        String lsvUnTrib = fnRetornarMetaparametro(acMetaParametros, "vUnTrib");

        // mat, matParam, matTamanho and matTipo are index-aligned. Slot 11 starts as an empty
        // placeholder with size 0 and type 0, and later carries vProd.
        String[] mat = {"pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem", "pszNCM", "pszCFOP", "pszUnidadeMedida", "pszDescricaoItem", "pszCEST", ""};

        String[] matParam = {lsCargaTributaria, acPszQuantidade, acPszPrecoUnitario, acPszTipoDescAcresc, acPszValorDescAcresc, acPszCodigoItem, acPszNCM, lsCFOP, acPszUnidadeMedida, acPszDescricaoItem, lsCEST, ""};

        for (int j = 0; j < 12; j++) {
            matParam[j] = fnTratarSeparadorDecimais(matParam[j]);
        }

        int[] matTamanho = {5, 15, 15, 2, 15, 60, 8, 4, 6, 120, 500, 0};

        int[] matTipo = {1, 1, 1, 2, 1, 1, 2, 4, 1, 1, 1, 0};

        // Only slots 0 to 9 are mandatory. CEST (slot 10) may stay empty.
        if (fnTaVazio(matParam[0]) || fnTaVazio(matParam[1]) || fnTaVazio(matParam[2]) || fnTaVazio(matParam[3]) ||
                fnTaVazio(matParam[4]) || fnTaVazio(matParam[5]) || fnTaVazio(matParam[6]) || fnTaVazio(matParam[7]) ||
                fnTaVazio(matParam[8]) || fnTaVazio(matParam[9]))
            throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

        // Double.valueOf runs before fnValidarParametro, so a non-numeric load, quantity, price or
        // value fails here with NumberFormatException rather than a TelleviaException.
        if ((Double.valueOf(matParam[0]) < 0 || Double.valueOf(matParam[1]) < 0 || Double.valueOf(matParam[2]) < 0 || Double.valueOf(matParam[4]) < 0))
            throw new TelleviaException(-99, "Parametro com valor negativo");

        // The description is treated before validation, so its 120-character limit applies to the
        // treated text.
        matParam[9] = fnTratarCaracteresEspeciais(matParam[9], 1);

        if (fnValidarParametro(mat, matParam, matTipo, matTamanho) != 1) {
            int liRetorno = fnValidarParametro(mat, matParam, matTipo, matTamanho);
            throw new TelleviaException(liRetorno, "Erro ao validar parametros da venda");

        }

        // vProd is the unit price times the quantity, cut to 2 decimals by arredondarTruncar; for
        // example, 2.50 × 3 gives 7.50.
        double ldVProd = arredondarTruncar((Double.valueOf(matParam[2]) * Double.valueOf(matParam[1])), 2, context);

        double ldVDescAcres = 0;

        // The type string combines a mode and a direction. "$" takes the value as an amount and
        // "%" as a percentage of vProd; "D" makes it a discount and "A" a surcharge. For example,
        // "D%" with 10 on a vProd of 7.50 gives vDesc 0.75 and vOutro 0.00. A string with neither
        // D nor A leaves both at zero.
        if (matParam[3].contains("$")) {
            ldVDescAcres = Double.valueOf(matParam[4]);
        } else if (matParam[3].contains("%")) {
            ldVDescAcres = (Double.valueOf(matParam[4]) / 100) * ldVProd;
        }

        double ldVDesc = 0;
        double ldvOutro = 0;
        if (matParam[3].contains("D")) {
            ldVDesc = arredondarTruncar(ldVDescAcres, 2, context);
        } else if (matParam[3].contains("A")) {
            ldvOutro = arredondarTruncar(ldVDescAcres, 2, context);
        }

        // From here slots 3, 4 and 11 change meaning. The discount type and value give way to
        // vDesc, vOutr and vProd, and the names in mat are renamed to match. The total computed
        // after persisting relies on this layout.
        matParam[3] = fnFormatarValor("%.2f",ldVDesc);
        mat[3] = "pszvDesc";

        matParam[4] = fnFormatarValor("%.2f",ldvOutro);
        mat[4] = "pszvOutr";

        matParam[11] = fnFormatarValor("%.2f",ldVProd);
        mat[11] = "pszvProd";

        ArrayList<String> lstParam = new ArrayList<>();

        for (int lInt = 0; lInt < 12; lInt++)
            lstParam.add(mat[lInt] + D_CERQUILHA + matParam[lInt]);

        // This snapshot holds only the 12 base entries. The tax handlers below receive it, not the
        // entries appended to lstParam afterwards.
        String[] impostos = lstParam.toArray(new String[lstParam.size()]);


        String[] lsLeiImposto = getLeiImposto();
        String[] lsCombustivel = getCombustivel();
        String[] lsImpostoICMS = getImpostoICMS();
        String[] lsImpostoISS = getImpostoISS();
        String[] lsImpostoPIS = getImpostoPIS();
        String[] lsImpostoPISST = getImpostoPISST();
        String[] lsImpostoCOFINS = getImpostoCOFINS();
        String[] lsImpostoCOFINSST = getImpostoCOFINSST();
        String[] lsRastro = getRastro();

        String lsHabilitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);

        // A tax-law array that is already set takes precedence. Otherwise, the law tags are
        // derived from the NCM only when Habilitar is 1 to 4.
        if(lsLeiImposto != null){
            String MonitorLei[] = fnTratarImpostoLei(lsLeiImposto, impostos);
            for (int lInt = 0; lInt < MonitorLei.length; lInt++) {
                if (!fnTaVazio(MonitorLei[lInt])) {
                    lstParam.add(MonitorLei[lInt]);
                }
            }
        }else{
           if(lsHabilitar.equals("1") || lsHabilitar.equals("2") || lsHabilitar.equals("3") || lsHabilitar.equals("4")){
               String MonitorLei[] = fnTratarImpostoLei(fnTratarTagLeiImposto(acPszNCM), impostos);
               for (int lInt = 0; lInt < MonitorLei.length; lInt++) {
                   if (!fnTaVazio(MonitorLei[lInt])) {
                       lstParam.add(MonitorLei[lInt]);
                   }
               }
           }
        }

        if (lsCombustivel != null){
            String MonitorComb[] = fnTratarImpostoCombustivel(lsCombustivel, impostos);

            for(int lInt = 0; lInt < MonitorComb.length; lInt++)
                    if(!fnTaVazio(MonitorComb[lInt]))
                        lstParam.add(MonitorComb[lInt]);

        }

        if (lsRastro != null) {
            for (int lInt = 0; lInt < lsRastro.length; lInt++)
                if (!fnTaVazio(lsRastro[lInt]))
                    lstParam.add(lsRastro[lInt]);
        }

        String MonitorICMS[];

        // ICMS wins over ISSQN when both are set, and a sale with neither is refused. When
        // ConfImposto is "1" the tax is computed from the item values; otherwise the configured
        // values are used.
        if(lsImpostoICMS != null){

            if(procurarTagPersistencia("ConfImposto", lsImpostoICMS).equals("1")) {
                MonitorICMS = fnCalcularImpostoICMS(impostos, lsImpostoICMS);
            }else{
                MonitorICMS = fnTratarImpostoICMS(lsImpostoICMS, impostos);
            }

            for(int lInt = 0; lInt < MonitorICMS.length; lInt++)
                if(!fnTaVazio(MonitorICMS[lInt]))
                    lstParam.add(MonitorICMS[lInt]);

        }else if(lsImpostoISS != null){

            if(procurarTagPersistencia("ConfImposto", lsImpostoISS).equals("1")) {
                MonitorICMS = fnCalcularImpostoISSQN(impostos, lsImpostoISS);
            }else{
                MonitorICMS = fnTratarImpostoISS(lsImpostoISS, impostos);
            }

            for (int lInt = 0; lInt < MonitorICMS.length; lInt++)
                if (!fnTaVazio(MonitorICMS[lInt]))
                    lstParam.add(MonitorICMS[lInt]);

        } else {
            throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
        }

       if(lsImpostoPIS != null){

            String MonitorPIS[] = fnTratarImpostoPIS(lsImpostoPIS, impostos);
            for (int lInt = 0; lInt < MonitorPIS.length; lInt++)
                if (!fnTaVazio(MonitorPIS[lInt]))
                    lstParam.add(MonitorPIS[lInt]);

        }

        if (lsImpostoPISST != null){

            String MonitorICMS_ST[] = fnTratarPISST(lsImpostoPISST, impostos);
            for(int lInt = 0; lInt < MonitorICMS_ST.length; lInt++)
                if(!fnTaVazio(MonitorICMS_ST[lInt]))
                    lstParam.add(MonitorICMS_ST[lInt]);

        }

        if (lsImpostoCOFINS != null){

            String MonitorCOFINS[] = fnTratarImpostoCOFINS(lsImpostoCOFINS, impostos);
            for(int lInt = 0; lInt < MonitorCOFINS.length; lInt++)
                if(!fnTaVazio(MonitorCOFINS[lInt]))
                    lstParam.add(MonitorCOFINS[lInt]);

        }

        if (lsImpostoCOFINSST != null){

            String lsMonitorCOFINSST[] = fnTratarCOFINSST(lsImpostoCOFINSST, impostos);

            for(int lInt = 0; lInt < lsMonitorCOFINSST.length; lInt++)
                if(!fnTaVazio(lsMonitorCOFINSST[lInt]))
                    lstParam.add(lsMonitorCOFINSST[lInt]);

        }

        for(int lInt = 0; lInt < 11; lInt++)
            matParam[lInt] = fnTratarCaracteresEspeciais(matParam[lInt], 1);

        // Optional tags are appended only when non-empty, after the tax entries.
        if(!fnTaVazio(lsEAN))
            lstParam.add("pszcEAN" + D_CERQUILHA + lsEAN);

        if(!fnTaVazio(lsBarra))
            lstParam.add("pszcBarra" + D_CERQUILHA + lsBarra);

        if(!fnTaVazio(lsEANTrib))
            lstParam.add("pszcEANTrib" + D_CERQUILHA + lsEANTrib);

        if(!fnTaVazio(lsBarraTrib))
            lstParam.add("pszcBarraTrib" + D_CERQUILHA + lsBarraTrib);

        if(!fnTaVazio(lsxPed))
            lstParam.add("pszxPed" + D_CERQUILHA + lsxPed);

        if(!fnTaVazio(lsnItemPed))
            lstParam.add("psznItemPed" + D_CERQUILHA + lsnItemPed);

        if(!fnTaVazio(lsFrete))
            lstParam.add("pszvFrete" + D_CERQUILHA + lsFrete);

        if(!fnTaVazio(liIndTot))
            lstParam.add("pszindEscala" + D_CERQUILHA + liIndTot);

        if(!fnTaVazio(lsCNPJFab))
            lstParam.add("pszCNPJFab" + D_CERQUILHA +  lsCNPJFab);

        if(!fnTaVazio(cBenef))
            lstParam.add("pszcBenef" + D_CERQUILHA + cBenef);

        if(!fnTaVazio(lsuTrib))
            lstParam.add("pszuTrib" + D_CERQUILHA +  lsuTrib);

        if(!fnTaVazio(lsqTrib))
            lstParam.add("pszqTrib" + D_CERQUILHA + lsqTrib);

        if(!fnTaVazio(lsvUnTrib))
            lstParam.add("pszvUnTrib" + D_CERQUILHA +  lsvUnTrib);

        String[] lstParamFinal = lstParam.toArray(new String[lstParam.size()]);

        liRet = objPersistenciaAuxiliar.fnGerarPersistencia(lstParamFinal, 2, context);

        fnLimparPropriedadesVenda();

        // The item total is vProd plus surcharge minus discount, for example 7.50 + 0.00 − 0.75 =
        // 6.75.
        double ldVTotal = Double.valueOf(matParam[11]) + Double.valueOf(matParam[4]) - Double.valueOf(matParam[3]);

        setInfoEstendida(1, getContadorItens2String());
        setInfoEstendida(2, acPszTipoDescAcresc);
        setInfoEstendida(3, fnFormatarValor("%.2f",ldVTotal));

        // After every item the state is set to 2, which check code 2 accepts, so further items can
        // be sold.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2",1, context);

        return liRet;
    }

    public int fnVerificarEstadoNota(){

        // Throws NumberFormatException if the stored state is empty or not numeric.
        return Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe",1, context));

    }

    /**
     * Maps a check code to the states it allows. It returns 1 when the current state fits, a
     * negative code per check otherwise, 0 for check 6 outside states 1 to 5, and -1 for an
     * unknown check.
     */
    public int fnVerificarEstadoNota(int acParam) {

        int liEstadoCupom = fnVerificarEstadoNota();

        switch (acParam) {
            case 21: {

                if (liEstadoCupom == 1 || liEstadoCupom == 2)
                    return 1;
                else
                    return -100;

            }
            case 62:
            case 63:
            case 64:
            case 65: {

                if (liEstadoCupom == 2)
                    return 1;
                else
                    return -100;

            }
            case 1: {

                if (liEstadoCupom == 0 || liEstadoCupom == 5 || liEstadoCupom == 6)
                    return 1;
                else
                    return -130;

            }
            case 2: {

                if (liEstadoCupom == 1 || liEstadoCupom == 2)
                    return 1;
                else
                    return -132;

            }
            case 3: {

                if (liEstadoCupom == 2)
                    return 1;
                else
                    return -133;

            }
            case 4: {

                if (liEstadoCupom == 3)
                    return 1;
                else
                    return -134;

            }
            case 5: {

                if (liEstadoCupom == 4)
                    return 1;
                else
                    return -135;

            }
            case 6://Verificação de venda em andamento
            {

                if (liEstadoCupom >= 1 && liEstadoCupom <= 5)
                    return 1;
                else
                    return 0;

            }
            default: {

                return -1;

            }
        }
    }

    /**
     * Only the listed return codes are accepted. For those, the contingency file and its companion
     * parameter file are deleted; any other code throws before anything is deleted. Codes 105 and
     * 150 return 3 and the others return 1.
     */
    public int fnVerificarRetornoContingencia(String acMetodo, String acRetorno, String acXMLContingencia, int aiModeloNota){

        int liRetorno = verificaCodigo (aiModeloNota, acRetorno);

        if(liRetorno == 100 || liRetorno == 101 || liRetorno == 102 || liRetorno == 105 || liRetorno == 109 || liRetorno == 150){

            fnApagarLocalArquivo(acXMLContingencia, context);

            // The companion name replaces ".ctg" with ".ctgParam", for example "a.ctg" becomes
            // "a.ctgParam".
            fnApagarLocalArquivo(acXMLContingencia.replace(".ctg", ".ctgParam"), context);
        }else{
            throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
        }

        if(liRetorno == 105 || liRetorno == 150)
            liRetorno = 3;
        else
            liRetorno = 1;

        return liRetorno;
    }

    /**
     * RangeCtg has the form "start;end", for example "900;999". A regular series must lie outside
     * it (950 gives -124) and a contingency series inside it (1 gives -125). Non-numeric parts
     * throw NumberFormatException.
     */
    public int fnVerificarSeries(String acTipoSerie, String acNumeroSerieContingencia) {

        if(fnTaVazio(acNumeroSerieContingencia))
            throw new TelleviaException(-99, "Erro encontrado: Numero serie/serie contingencia invalido/nulo");

        String lsRangeCTG = pesquisarValor("NFCE\\RangeCtg",1, context);

        if(fnTaVazio(lsRangeCTG) || !lsRangeCTG.contains(";"))
            throw new TelleviaException(-99, "Erro encontrado: Tag RangeCtg com valor " + lsRangeCTG + " invalido/nulo");

        int liSerie = Integer.valueOf(acNumeroSerieContingencia);
        int liInicioRange = Integer.valueOf(lsRangeCTG.split("\\;")[0]);
        int liFinalRange = Integer.valueOf(lsRangeCTG.split("\\;")[1]);

        if(liInicioRange > liFinalRange)
            throw new TelleviaException(-99, "Erro encontrado: RangeCtg com valor inicial [" + liInicioRange + "] maior que valor final [" + liFinalRange + "]");

        if(acTipoSerie.equals("Serie")){

            if(liSerie >= liInicioRange && liSerie <= liFinalRange)
                throw new TelleviaException(-124, "Erro encontrado: Numero " + acNumeroSerieContingencia + " invalido para serie [Deve ser cofigurado fora do Range de " + liInicioRange + " a " + liFinalRange + "]");
        }else{

            if(liSerie < liInicioRange || liSerie > liFinalRange)
                throw new TelleviaException(-125, "Erro encontrado: Numero " + acNumeroSerieContingencia + " invalido para serie de contingencia [Range de " + liInicioRange + " a " + liFinalRange + "]");

        }

            return 1;
    }

    /**
     * Cancels using the data read from the input XML. The protocol is taken from nProt in the sale
     * response, or from DocProtocolo when nProt is missing. The access key falls back to
     * DocChaAcesso.
     */
    public int gerarArquivoFormatadoCancNFCe(String acEntrada, String acSaida, StringBuffer acRetorno, String acPszMotivo, boolean abSemProtocolo){

        Op_XmlCanc xmlCanc = new Op_XmlCanc();

        String cancNfceSeparado[] = xmlCanc.separarInfo(xmlCanc.fnLerXmlCanc(acEntrada,this.context));
        String lsProtocolo = null;

        if (acSaida != null) {

            // Line breaks are removed first, so a tag split across lines is still found.
            acSaida = acSaida.replace("\r\n", "").trim();

            int liStartProtocolo = acSaida.indexOf("<nProt>");
            int liEndProtocolo = acSaida.indexOf("</nProt>");

            if (liStartProtocolo == -1 || liEndProtocolo == -1) {
                lsProtocolo = "0";
            } else {
                // The substring starts at the opening tag, which is then stripped;
                // "<nProt>123</nProt>" gives "123".
                lsProtocolo = acSaida.substring(liStartProtocolo, liEndProtocolo).replace("<nProt>", "");
            }

            if (lsProtocolo.equals("0")) {

                fnPreencherInfoEstendida();

                lsProtocolo = Utils.fnRetornarValorTagXML(acSaida, "DocProtocolo");
            }

        }

        if (cancNfceSeparado[3] == null && acSaida!= null)
            cancNfceSeparado[3] = Utils.fnRetornarValorTagXML(acSaida, "DocChaAcesso");

        int liRetorno;

        if(!abSemProtocolo){
            liRetorno = cancelarNFCe(cancNfceSeparado[0], cancNfceSeparado[1], cancNfceSeparado[3], lsProtocolo, acRetorno, acPszMotivo, abSemProtocolo);
        }else {
            // Without a protocol, an empty one is passed whatever the response held.
            liRetorno = cancelarNFCe(cancNfceSeparado[0], cancNfceSeparado[1], cancNfceSeparado[3], "", acRetorno, acPszMotivo, abSemProtocolo);
        }

        // The response buffer is written to ultimaDanfe.bin whatever liRetorno is.
        Utils.apagarArquivo("ultimaDanfe.bin", this.context);
        Utils.gerarArquivo(String.valueOf(acRetorno), "ultimaDanfe.bin", this.context);

        return liRetorno;
    }

    public String gerarArquivoFormatadoPDF_Nfce(String acXmlEnvioVenda, String acXmlRetornoVenda, StringBuffer acDanfePDF){
            objlay = new Layout();

            int liInicializado = objlay.inicializaProcesso("TELLEVIA", acXmlEnvioVenda,"", acXmlRetornoVenda, context);

            String retorno = objlay.xmlVendaSemFormatacao(acDanfePDF, 1, liInicializado, parametrosAdicionais, context);

            // An empty layout result is reported as error -1.
            if(retorno.isEmpty()){
               throw new TelleviaException(-1, "Erro ao gerar PDF");
            }
            return retorno;
    }

	/**
	 * Gera um arquivo de DANFE formatado com quebras de línhas da NFCe e,
	 * se configurado, tambem o PDF da DANFE.
	 */

	public void gerarArquivoFormatado_Nfce(String operacao, String XMl,
										   StringBuffer mensagemRetorno, String modelo, String modelo2, int tipo) {

		objlay = new Layout();
		// Inicialização do layout.
		objlay.inicializaProcesso(modelo, operacao, "", XMl, context);

		// Index 7 of retIde must be numeric, or Integer.valueOf throws NumberFormatException. The
		// value 9 selects the two-pass layout below.
		int inicio = Integer.valueOf(objlay.retIde.get(7));

		// With 9, the layout is written twice, first with false and then with true, split by a
		// dashed line that trataLayoutNonus later cuts on.
		if (inicio == 9) {
			objlay.fnGerarLayoutNFCe(mensagemRetorno, parametrosAdicionais, tipo, false,
					context);
			mensagemRetorno
					.append("\n------------------------------------------------\n");
			objlay.fnGerarLayoutNFCe(mensagemRetorno, parametrosAdicionais, tipo, true, context);
		} else {
			objlay.fnGerarLayoutNFCe(mensagemRetorno, parametrosAdicionais, tipo, false, context);
		}

		// armazena a ultima Danfe no Arquivo.
		apagarArquivo("ultimaDanfe.bin", context);
		gerarArquivo(String.valueOf(mensagemRetorno), "ultimaDanfe.bin", context);

		String configPdf = Utils.pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, context);
		if (configPdf.equals("1")) {

			StringBuffer danfePDF = new StringBuffer();

			// The key stored by montarChaveAcesso names the PDF, as in "<chave>_DANFE".
			String chaveAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
			String urlQRcode = pesquisarValor("NFCE\\urlQRCode", 1, context);

			if (inicio == 9) {
				objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, tipo, false, context);
				objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, tipo, true, context);
			} else {
				objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, tipo, false, context);
			}

			String arquivo = chaveAcesso + "_" + "DANFE";

			Utils.gerarPdf(danfePDF.toString(), arquivo, urlQRcode, inicio, context);
		}

		// Limpa os parametros adicionais apos a impressao.
		parametrosAdicionais = new HashMap<String, String>();
	}


	/**
	 * Cria a String do QR Code para compor o XML.
	 *
	 * @return String contendo o valor do QR Code
	 * @throws TelleviaException
	 */
	public String gerarQRCodeNFCe(String chaveAcesso, String pTipoChavePIX,
                                  String pChavePix, String versaoQRCode) {
		objlay = new Layout();
		// The QR Code is built only when retWS[9] holds one of these codes. Any other value throws
		// instead.
		if (retWS[9]
				.equals("100")
				|| retWS[9]
				.equals("101")
				|| retWS[9]
				.equals("102")
				|| retWS[9]
				.equals("105")
				|| retWS[9]
				.equals("109")
				|| retWS[9]
				.equals("150")) {

			int inicio = objlay.inicializaProcesso(versaoQRCode, chaveAcesso, pTipoChavePIX, pChavePix, context);

			return objlay.gerarQRCodeXMl(inicio, context);

		} else {
			throw new TelleviaException(-1, "Erro ao gerar QRCODE");
		}
	}

	@Override
	public void log(int priority, String msg) {
		TelleviaLogger.getReference().log(priority, originLog, msg);
	}

	public String montarChaveAcesso() {
		String chaveAcesso = xmlAuxi.gerarChaveAcesso(context);
		RegAlterarValor("NFCE\\ChaveAcesso", chaveAcesso, 1,
				context);
		// The key goes both to the register and to retWS[2], so both reads see the same value.
		retWS[2] = chaveAcesso;
		return chaveAcesso;
	}

	/**
	 * Returns the decrypted texts at index 0 and the file names at index 1. It throws when no file
	 * is found.
	 */
	public ArrayList<String []> procuraDescripto(int quantidade, String operacao) {

		ArrayList conteudo = new ArrayList();
		ArrayList<String[]> retorno = new ArrayList<String[]> ();
		String [] nomesArquivos = Utils.lerArquivosMesmaExt(operacao, conteudo, context);
		if (nomesArquivos[0] == null) {
			throw new TelleviaException(0, "Nao existem notas em contingencia");
		}
		String CNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

		// A quantidade of 0, or one larger than the files found, means all files.
		if (quantidade == 0 || quantidade > conteudo.size()) {
			quantidade = conteudo.size();
		}
		String [] conteudoDescript = new String[quantidade];
		for(int x=0; x<quantidade;x++){
			String texto = fnDescriptografarContOff((byte[])conteudo.get(x), CNPJ);
			conteudoDescript[x]=texto;
		}
		retorno.add (conteudoDescript);
		retorno.add (nomesArquivos);
		return retorno;
	}

	/**
	 * Only the first file found is decrypted, and it is returned together with its name.
	 */
	public String[] procuraDescripto(String operacao) {
		ArrayList conteudo = new ArrayList();
		String[] conteudoDescriptografado = new String[2];
		String [] nomesArquivos = Utils.lerArquivosMesmaExt(operacao, conteudo, context);
		if (nomesArquivos[0] == null) {
			throw new TelleviaException(0, "Nao existem notas em contingencia");
		}

		String CNPJ = pesquisarValor("EMIT\\CNPJ", 1, context);
		String camposDescriprografados = fnDescriptografarContOff(
				(byte[]) conteudo.get(0), CNPJ);
		conteudoDescriptografado [0]=camposDescriprografados;
		conteudoDescriptografado [1] = nomesArquivos[0];

		return conteudoDescriptografado;
	}

	public String statusImp(String modelo) {
		Utils comando =null;

		if (modelo.equals ("TELLEVIA")){
			comando = new Tellevia(context);
		}else if(modelo.equals ("DATEC250")||modelo.equals ("DATEC350")){
			comando = new Datec_350(context);
		}else if(modelo.equals ("DARUMADR2100")){
			comando = new Tellevia_2100 (context);
		}else if(modelo.equals ("DRM380")){
			comando = new Tellevia_2100(context);
		}else if (modelo.equals("EPSON")){
			comando = new EPSON(context);
		}else if (modelo.equals("Q4")){
			comando = new Q4(context);
		}else if (modelo.equals("TECTOY")){
			comando = new TECTOY_250(context);
		}else if (modelo.equals("TECTOY_80")){
			comando = new TECTOY_380(context);
		}else if (modelo.equals("M10")){
			comando = new M10(context);
		}

		return comando.status;
	}

	public String [] trataLayoutNonus(String modelo){
		String [] modelos = new String[4];
		int posicao = 0;
		// The cut point is the end of the first "QR Code" text (index plus its 7 characters). If
		// the text is absent, indexOf gives -1 and the cut falls at 6 characters.
		modelos[0] = modelo.substring(0, modelo.indexOf("QR Code")+7);
		int posicao2 = modelo.indexOf("--------------------------");

		if(posicao2 != -1){
			// segunda via apos o separador
			posicao = posicao2+27;
			String subString = modelo.substring(posicao);
			int posicaoQr= subString.indexOf("QR Code")+7;
			modelos[2] = subString.substring(0, posicaoQr);
			modelos[3] = subString.substring(posicaoQr);
		}else{
			// Without a separator there is no second copy, and modelos[2] and modelos[3] stay
			// null.
			posicao =modelo.length();
		}

		// This holds everything from the first QR Code up to the second copy, with any separators
		// removed.
		modelos[1]= modelo.substring(modelos[0].length() , posicao);
		modelos[1]=modelos[1].replace("--------------------------","");
		return modelos ;
	}

	public void verificarMaquinStatus(String status) {
		xmlAuxi.lerXmlAuxiliar(context);
		xmlAuxi.maquinaStatus(status);
	}

}
