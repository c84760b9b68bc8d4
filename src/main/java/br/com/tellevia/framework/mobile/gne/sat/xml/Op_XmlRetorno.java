/*
 * Parses a SAT CF-e XML document with JDOM2 into string maps and lists, then passes selected
 * values on. lerXMLCancelamentoTellevia and lerXMLVendaTellevia each locate the file, walk infCFe
 * and fill the shared ret* maps; the sale reader also fills listaDetArray, listaPagArray and
 * vTroco. fnPreencherInfoEstendida reads only retIde, retTotal and retDest, so it has something to
 * write only after one of the readers has run on the same instance. Both readers turn any
 * exception into TelleviaException -52, and values already put before the failure stay in the
 * maps.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Op_XmlRetorno extends Utils {
	/**
	 * Keys from ide plus chave, which is the infCFe Id with CFe removed; a missing child element
	 * is stored as a null value, not skipped.
	 */
	protected HashMap<String, String> retIde = new HashMap<String, String>();
	/**
	 * Holds the emitter and its enderEmit address; free-text names go through
	 * fnTratarCaracteresEspeciais with mode 0, while codes such as CNPJ, nro and CEP are stored
	 * raw.
	 */
	protected HashMap<String, String> retEmit = new HashMap<String, String>();
	protected HashMap<String, String> retDest = new HashMap<String, String>();
	/**
	 * Filled only by the sale reader, and only when infCFe has an entrega element; otherwise it
	 * keeps what it held, which is empty on a new instance.
	 */
	protected HashMap<String, String>  retEntrega = new HashMap<String, String>();
	protected HashMap<String, String> retTotal = new HashMap<String, String>();
	protected HashMap<String, String> retMsg = new HashMap<String, String>(); //infCpl
	protected HashMap<String, String> retSignature = new HashMap<String, String>();
	
	/**
	 * One map per det/prod item, in document order. Nothing in this class clears these lists, so a
	 * second sale read on the same instance appends after the first read's entries.
	 */
	public ArrayList<HashMap<String, String>> listaDetArray = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> listaPagArray = new ArrayList<HashMap<String, String>>();
	
	
	/**
	 * Set from pgto/vTroco by the sale reader, and null when pgto has no vTroco; the cancellation
	 * reader leaves it as empty text.
	 */
	public String vTroco = "";
	public String[] infoEstendida = null;
	public Op_XmlRetorno() {
		
	}
	
	/**
	 * Reads the fields a cancellation needs. Any failure, including a missing required element,
	 * ends in TelleviaException -52.
	 */
	public void lerXMLCancelamentoTellevia(String pszXMLACancelar, Context context) {
		
		Document xmlDocument;
		
		
		try {
			
			SAXBuilder oParser = new SAXBuilder();
			
			// A value with no "/" is taken as a bare file name and looked up in the configured
			// LocalArquivos directory. "./" or an empty setting means the folder
			// the SAT files are written to (Utils.fnPastaArquivos: external storage before API 30).
			if (!pszXMLACancelar.contains("/")) {
				String pszDiretorioXMLACancelar = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context); // Recupera e armazena o diretorio onde o XML esta.
				File oArquivo = null;
				if(!Utils.fnTaVazio(pszDiretorioXMLACancelar)){
					if(pszDiretorioXMLACancelar.equals("./")){
						pszDiretorioXMLACancelar = Utils.fnPastaArquivos(context).toString();
					}
					
					
					// If parsing in the configured directory fails for any reason, it is retried
					// once in that folder. A second failure reaches the outer catch as -52.
					try{
						oArquivo = new File(pszDiretorioXMLACancelar, pszXMLACancelar);
						xmlDocument = oParser.build(oArquivo);
					}catch(Exception e){
						oArquivo = new File(Utils.fnPastaArquivos(context), pszXMLACancelar);
						xmlDocument = oParser.build(oArquivo);
					}
				} else {
					oArquivo = new File(Utils.fnPastaArquivos(context), pszXMLACancelar);
					xmlDocument = oParser.build(oArquivo);
				}
			} else {
				// A value containing "/" is opened as given, with a relative path resolved against
				// the process working directory, and there is no configured-directory lookup or
				// retry.
				xmlDocument = oParser.build(new File(pszXMLACancelar));
			}

			xmlDocument.getRootElement();
			Element xml = xmlDocument.getRootElement();
			// Children are matched with no namespace; if the document's elements carry a default
			// namespace, these lookups return null and the resulting NullPointerException ends as
			// -52.
			Namespace xmnlns = Namespace.NO_NAMESPACE;
			
			String sChave = "";
			
			// ide, emit, enderEmit, dest and total are dereferenced without a null check, so each
			// is required; leaving any one out raises a NullPointerException that the catch turns
			// into -52.
			Element infCFe = xml.getChild("infCFe", xmnlns);
			String sTag = "";
			
			Element ide = infCFe.getChild("ide", xmnlns);
			
			retIde.put("nserieSAT", ide.getChildText("nserieSAT"));
			retIde.put("nCFe", ide.getChildText("nCFe"));
			retIde.put("dEmi", ide.getChildText("dEmi"));
			retIde.put("hEmi", ide.getChildText("hEmi"));
			retIde.put("CNPJ", ide.getChildText("CNPJ"));
			retIde.put("assinaturaQRCODE", ide.getChildText("assinaturaQRCODE"));

			// A missing Id attribute gives null here and so -52. replace drops every occurrence of
			// CFe, not just the prefix: an Id of CFe followed by digits leaves only the digits.
			sChave = infCFe.getAttributeValue("Id").replace("CFe", "");
			retIde.put("chave", sChave);
			
			Element emit = infCFe.getChild("emit", xmnlns);

			retEmit.put("CNPJ", emit.getChildText("CNPJ"));
			
			if((sTag = emit.getChildText("xNome")) != null){
				retEmit.put("xNome", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			// Unlike the sale reader, this method stores IE and IM as empty text when they are
			// absent, so afterwards retEmit holds "" rather than null for both.
			if((sTag = emit.getChildText("IE")) != null){
				retEmit.put("IE", sTag);
			}else{
				retEmit.put("IE", "");
			}
			
			if((sTag = emit.getChildText("IM")) != null){
				retEmit.put("IM", sTag);
			}else{
				retEmit.put("IM", "");
			}
			
			
			//Responsavel por verificar os valores referentes ao endereço do emitente conforme o XML
			
			Element endEmit = emit.getChild("enderEmit", xmnlns);
			
			if((sTag = emit.getChildText("xFant")) != null){
				retEmit.put("xFant", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			
			if((sTag = endEmit.getChildText("xLgr")) != null){
				retEmit.put("xLgr", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			retEmit.put("nro", endEmit.getChildText("nro"));
			
			if((sTag = endEmit.getChildText("xBairro")) != null){
				retEmit.put("xBairro", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			if((sTag = endEmit.getChildText("xMun")) != null){
				retEmit.put("xMun", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			retEmit.put("CEP", endEmit.getChildText("CEP"));
			
			
			Element dest = infCFe.getChild("dest", xmnlns);
			
			// Presence is checked with getChild first, so a dest without CPF or CNPJ leaves that
			// key out of retDest instead of storing null; fnPreencherInfoEstendida then adds
			// nothing to the QR text for it.
			if(dest.getChild("CPF", xmnlns) != null){
				retDest.put("CPF", dest.getChildText("CPF"));
			}
			if(dest.getChild("CNPJ", xmnlns) != null){
				retDest.put("CNPJ", dest.getChildText("CNPJ"));
			}

			if((sTag = dest.getChildText("xNome")) != null){
				retDest.put("xNome", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			Element total = infCFe.getChild("total", xmnlns);
				
			retTotal.put("vCFe", total.getChildText("vCFe"));
			
		} catch (Exception e) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}
	
	/**
	 * Reads a sale CF-e: the cancellation fields plus tpAmb, the optional entrega address, each
	 * det item, the ICMSTot and DescAcrEntr totals, each MP payment, vTroco and infCpl. It looks
	 * up the file in the same order as lerXMLCancelamentoTellevia. ide, emit, enderEmit, dest,
	 * total, ICMSTot, pgto and the Id attribute are required; entrega, DescAcrEntr and infAdic may
	 * be absent. Any failure ends in TelleviaException -52.
	 */
	public void lerXMLVendaTellevia(String pszXMLAEnviar, Context context) {
		
		try {
			
			SAXBuilder oParser = new SAXBuilder();
				
			Document xmlDocument;
			if (!pszXMLAEnviar.contains("/")) {
				
				
				String pszDiretorioXMLAEnviar = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context); // Recupera e armazena o diretorio onde o XML esta.
				File oArquivo = null;
				if(!Utils.fnTaVazio(pszDiretorioXMLAEnviar)){
					if(pszDiretorioXMLAEnviar.equals("./")){
						pszDiretorioXMLAEnviar = Utils.fnPastaArquivos(context).toString();
					}
					
					try{
						oArquivo = new File(pszDiretorioXMLAEnviar, pszXMLAEnviar);
						xmlDocument = oParser.build(oArquivo);
					}catch(Exception e){
						oArquivo = new File(Utils.fnPastaArquivos(context), pszXMLAEnviar);
						xmlDocument = oParser.build(oArquivo);
					}
				} else {
					oArquivo = new File(Utils.fnPastaArquivos(context), pszXMLAEnviar);
					xmlDocument = oParser.build(oArquivo);
				}
			} else {
				xmlDocument = oParser.build(new File(pszXMLAEnviar));
			}
			
			xmlDocument.getRootElement();
			Element xml = xmlDocument.getRootElement();
			
			Namespace xmnlns = Namespace.NO_NAMESPACE;
			
			String sChave = "";
			
			Element infCFe = xml.getChild("infCFe", xmnlns);
			
			String sTag = "";
			
			//pega a identificação
			
			Element ide = infCFe.getChild("ide", xmnlns);
			
			retIde.put("nserieSAT", ide.getChildText("nserieSAT"));
			retIde.put("dEmi", ide.getChildText("dEmi"));
			retIde.put("hEmi", ide.getChildText("hEmi"));
			retIde.put("tpAmb", ide.getChildText("tpAmb"));
			retIde.put("nCFe", ide.getChildText("nCFe"));
			retIde.put("assinaturaQRCODE", ide.getChildText("assinaturaQRCODE"));

			sChave = infCFe.getAttributeValue("Id").replace("CFe", "");
			retIde.put("chave", sChave);
			
			//pega o emitente
			Element emit = infCFe.getChild("emit", xmnlns);

			retEmit.put("CNPJ", emit.getChildText("CNPJ"));
			
			if((sTag = emit.getChildText("xNome")) != null){
				retEmit.put("xNome", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			if((sTag = emit.getChildText("xFant")) != null){
				retEmit.put("xFant", fnTratarCaracteresEspeciais(sTag, 0));
			}
				
			//Responsavel por verificar os valores referentes ao endereço do emitente conforme o XML
			Element endEmit = emit.getChild("enderEmit", xmnlns);
			
			if((sTag = endEmit.getChildText("xLgr")) != null){
				retEmit.put("xLgr", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			retEmit.put("nro", endEmit.getChildText("nro"));
			
			if((sTag = endEmit.getChildText("xBairro")) != null){
				retEmit.put("xBairro", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			if((sTag = endEmit.getChildText("xMun")) != null){
				retEmit.put("xMun", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			retEmit.put("CEP", endEmit.getChildText("CEP"));
			
			// IE is stored as found, so a missing IE becomes a null value, while IM falls back to
			// empty text.
			retEmit.put("IE", emit.getChildText("IE"));
			
			if((sTag = emit.getChildText("IM")) != null){
				retEmit.put("IM", sTag);
			}else{
				retEmit.put("IM", "");
			}
			
			// preenche o array com os dados do destinatário
			Element dest = infCFe.getChild("dest", xmnlns);
			
			if(dest.getChild("CPF", xmnlns) != null){
				retDest.put("CPF", dest.getChildText("CPF"));
			}
			if(dest.getChild("CNPJ", xmnlns) != null){
				retDest.put("CNPJ", dest.getChildText("CNPJ"));
			}

			if((sTag = dest.getChildText("xNome")) != null){
				retDest.put("xNome", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
			// entrega
			Element entrega = null;
			
			if((entrega = infCFe.getChild("entrega", xmnlns)) != null){
			
				if((sTag = entrega.getChildText("xLgr")) != null){
					retEntrega.put("xLgr", fnTratarCaracteresEspeciais(sTag, 0));
				}
				
				retEntrega.put("nro", entrega.getChildText("nro"));
				
				if((sTag = entrega.getChildText("xBairro")) != null){
					retEntrega.put("xBairro", fnTratarCaracteresEspeciais(sTag, 0));
				}
				
				if((sTag = entrega.getChildText("xMun")) != null){
					retEntrega.put("xMun", fnTratarCaracteresEspeciais(sTag, 0));
				}
				
				retEntrega.put("UF", entrega.getChildText("UF"));
			}
			
			
			
			Element det = null;
			HashMap<String, String> retDet;
			
			// getChildren returns each direct det child in document order; prod is required in
			// each item, and its missing child texts are stored as null values.
			Iterator<Element> children = infCFe.getChildren("det", xmnlns).iterator();
			
			while (children.hasNext()){
				det = children.next();
				
				if (det.getName().equals("det")){
					Element prod = det.getChild("prod", Namespace.NO_NAMESPACE);
					retDet = new HashMap<String, String>();
					
					retDet.put("cProd", prod.getChildText("cProd"));
					
					if(prod.getChildText("xProd") != null){
						retDet.put("xProd", fnTratarCaracteresEspeciais(prod.getChildText("xProd"), 0));
					}
					
					retDet.put("uCom", prod.getChildText("uCom"));
					retDet.put("qCom", prod.getChildText("qCom"));
					retDet.put("vUnCom", prod.getChildText("vUnCom"));
					retDet.put("vProd", prod.getChildText("vProd"));
					retDet.put("vDesc", prod.getChildText("vDesc"));
					retDet.put("vRatDesc", prod.getChildText("vRatDesc"));
					retDet.put("vRatAcr", prod.getChildText("vRatAcr"));
					retDet.put("vOutro", prod.getChildText("vOutro"));
					
					listaDetArray.add(retDet);
				}
			}
			
			
			// preenche o array com os dados do total
			Element total = infCFe.getChild("total", Namespace.NO_NAMESPACE);
			
			Element ICMSTot = null;
			
			ICMSTot = total.getChild("ICMSTot", Namespace.NO_NAMESPACE); 
			
			retTotal.put("vProd", ICMSTot.getChildText("vProd"));
			
			Element DescAcrEntr = null;
			
			DescAcrEntr = total.getChild("DescAcrEntr", Namespace.NO_NAMESPACE);
			
			// Subtotal discount and surcharge are put only when present, so an absent key, not a
			// null value, means there was no adjustment.
			if(DescAcrEntr != null){
				if(DescAcrEntr.getChildText("vDescSubtot") != null){
					retTotal.put("vDescSubtot", DescAcrEntr.getChildText("vDescSubtot"));
				}

				if(DescAcrEntr.getChildText("vAcresSubtot") != null){
					retTotal.put("vAcresSubtot", DescAcrEntr.getChildText("vAcresSubtot"));
				}
			}
			
			retTotal.put("vCFeLei12741", total.getChildText("vCFeLei12741"));
			retTotal.put("vCFe", total.getChildText("vCFe"));
			
			
			Element pgto = infCFe.getChild("pgto", Namespace.NO_NAMESPACE);
			HashMap<String, String> retPag;
			
			// The pgto variable is reused as the loop element, so after the loop it refers to the
			// last MP rather than to pgto.
			children = pgto.getChildren("MP", xmnlns).iterator();
			
			while (children.hasNext()){
				pgto = children.next();
				
				if (pgto.getName().equals("MP")){
					retPag = new HashMap<String, String>();
					
					retPag.put("cMP", pgto.getChildText("cMP"));
					retPag.put("vMP", pgto.getChildText("vMP"));
					
					listaPagArray.add(retPag);
				}
			}
			

			// vTroco is read through a fresh pgto lookup because the local pgto now holds the last
			// MP element.
			vTroco = infCFe.getChild("pgto", xmnlns).getChildText("vTroco");

			//<infAdic/>
			Element infAdic = infCFe.getChild("infAdic", xmnlns);
			
			// infAdic is optional; infCpl is stored only when both it and infAdic exist.
			if(infAdic != null && (sTag = infAdic.getChildText("infCpl")) != null){
				retMsg.put("infCpl", fnTratarCaracteresEspeciais(sTag, 0));
			}
			
		} catch (Exception e) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}
	
	/**
	 * Hands the values read earlier to RegAlterarValor under IDENTIFICACAO_CFE and PROD keys. Each
	 * write is guarded by a null check, so a field missing from the document is skipped rather
	 * than written, and the method returns 1 in every case.
	 */
	public int fnPreencherInfoEstendida(Context context){
		

		if(retIde.get("nCFe") != null){
			RegAlterarValor("IDENTIFICACAO_CFE\\nNF",retIde.get("nCFe"),2, context);
		}
		
		
		
		if(retIde.get("nserieSAT") != null){
			RegAlterarValor("IDENTIFICACAO_CFE\\nSerie",retIde.get("nserieSAT"),2, context);
		}

		if((retIde.get("dEmi") != null) && (retIde.get("hEmi") != null)){
			// Date and time are joined with no separator: dEmi D and hEmi H give DH.
			RegAlterarValor("IDENTIFICACAO_CFE\\DataHoraEmissao",retIde.get("dEmi")+retIde.get("hEmi"),2, context);
		}
		
		if(retTotal.get("vCFe")!= null){
			RegAlterarValor("IDENTIFICACAO_CFE\\vTotalCfe",retTotal.get("vCFe"),2, context);
		}
		
		//infQRCODE
		String sURLQRCODE = "";
		
		// The QR text is built only when chave exists; dEmi, hEmi, vCFe and assinaturaQRCODE are
		// then concatenated unchecked, and a missing one appears as the text null. With chave K,
		// dEmi D, hEmi H, vCFe V, CPF C and signature S the result is CFeK|DH|V|C|S. With no CPF
		// or CNPJ it is CFeK|DH|V||S, and when both are present they are joined with no separator.
		if(retIde.get("chave")!= null){

			sURLQRCODE += "CFe" + retIde.get("chave") + "|" + retIde.get("dEmi") + retIde.get("hEmi") + "|" + retTotal.get("vCFe") + "|";
		
			if (retDest.get("CPF") != null) {
				sURLQRCODE += retDest.get("CPF");
			} 
			if (retDest.get("CNPJ") != null) {
				sURLQRCODE += retDest.get("CNPJ");
			} 
			sURLQRCODE += "|" + retIde.get("assinaturaQRCODE");

			   
			RegAlterarValor("PROD\\urlQRCode", sURLQRCODE ,2, context);
		}
		
		return 1;
	}
	
	

}
