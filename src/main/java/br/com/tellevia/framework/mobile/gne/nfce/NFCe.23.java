package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmlbuilder.XmlDocumentBuilder;
import xmldom.XmlDocument;
import xmldom.XmlElement;
import xmldom.XmlNamespace;
import xmldom.XmlNodeContainer;

import java.io.StringReader;
import java.util.AbstractList;

/**
 * Every public fn returns 1 on success and throws TelleviaException when a rule is broken. Data is
 * saved through objPersistenciaAuxiliar.
 */
public class NFCe extends Utils{
	
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	private Context context;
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
		XmlElement elements, impostos;
		XmlNamespace ns;
		String strVDesc, strValorDesc, strAliquota;
		
		try{
			XmlDocumentBuilder objXMLVenda = new XmlDocumentBuilder();
			// o XML do item traz os dados do produto e, a partir de <imposto>, os grupos de impostos
			String[] split = strXmlVenda.split("<imposto>");
			
			XmlDocument docXMLVenda = objXMLVenda.build(new StringReader(split[0]));
			// split drops the delimiter, so "<imposto>" is put back to give the tax part a root
			// element. Input without "<imposto>" makes split[1] throw, and the method returns -1.
			XmlDocument docXMLImp = objXMLVenda.build(new StringReader("<imposto>"+split[1]));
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
			for (; intIndice < ((XmlNodeContainer) impostos.getContent()).size(); intIndice++) {
				// cada grupo (ICMS, PIS, COFINS, ISSQN) tem como primeiro filho o elemento da sua modalidade
				XmlElement imposto = (XmlElement) ((AbstractList) ((XmlElement) ((AbstractList) impostos.getChildren()).get(intIndice)).getChildren()).get(0);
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
					String strFcp = imposto.getChildText("pICMS") != null ? imposto.getChildText("pFCP") : "";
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
							imposto.getChildText("vBCSTRet"), imposto.getChildText("vICMSSTRet"), strFcp});
				} else if (strGrupo.equals("ICMS70")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCP") != null ? imposto.getChildText("pFCP") : "";
					if (imposto.getChildText("pFCPST") != null)
						strFcpSt = imposto.getChildText("pFCPST");
					intRetorno = fnConfigIcms70(new String[]{imposto.getChildText("orig"), imposto.getChildText("CST"),
							imposto.getChildText("modBC"), imposto.getChildText("pRedBC"), strAliquota,
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("vBCST"), imposto.getChildText("pICMSST"), imposto.getChildText("vICMSDeson"),
							imposto.getChildText("pszmotDesICMS"), strFcp, strFcpSt});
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
							imposto.getChildText("vBCSTRet"), imposto.getChildText("vBCSTRet"),
							imposto.getChildText("vICMSSTRet"), imposto.getChildText("vBCSTDest"),
							imposto.getChildText("vICMSSTDest")});
				} else if (strGrupo.equals("ICMSSN101")) {
					intRetorno = fnConfigIcmsSN101(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("pCredSN"), imposto.getChildText("vCredICMSSN")});
				} else if (strGrupo.equals("ICMSSN102")) {
					intRetorno = fnConfigIcmsSN102(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN")});
				} else if (strGrupo.equals("ICMSSN201")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCPST") != null ? imposto.getChildText("pFCPST") : "";
					intRetorno = fnConfigIcmsSN201(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("pICMSST"), imposto.getChildText("pCredSN"),
							imposto.getChildText("vCredICMSSN"), strFcp});
				} else if (strGrupo.equals("ICMSSN202")) {
					strAliquota = imposto.getChildText("pICMS");
					String strFcp = imposto.getChildText("pFCPST") != null ? imposto.getChildText("pFCPST") : "";
					intRetorno = fnConfigIcmsSN202(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("modBCST"), imposto.getChildText("pMVAST"), imposto.getChildText("pRedBCST"),
							imposto.getChildText("pICMSST"), strFcp});
				} else if (strGrupo.equals("ICMSSN500")) {
					String strFcp = imposto.getChildText("pFCPSTRet") != null ? imposto.getChildText("pFCPSTRet") : "";
					if (imposto.getChildText("pST") != null)
						strFcpSt = imposto.getChildText("pST");
					intRetorno = fnConfigIcmsSN500(new String[]{imposto.getChildText("orig"), imposto.getChildText("CSOSN"),
							imposto.getChildText("vBCSTRet"), imposto.getChildText("vICMSSTRet"), strFcp, strFcpSt});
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
		}

		return intRetorno;
	}
	
}
