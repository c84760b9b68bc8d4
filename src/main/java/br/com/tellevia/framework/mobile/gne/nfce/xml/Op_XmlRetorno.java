/*
 * Reads NFC-e XML and the service reply after authorization, and spreads their values into string
 * lists and into the retWS array inherited from Utils. armazenarDigestValueEChave and
 * preencherInfoRetWS write retWS by index: 0 digest, 1 protocol, 2 access key, 3 date, 4 XML link,
 * 5 situation, 6 and 7 message code and text. The static method writes retWS, so retWS is static
 * and shared by every instance. lerXMlVendaTellevia rebuilds the per-section lists of one sale.
 * verificarLink needs those lists filled first, and its type 3 returns the link stored by the
 * fallback path of preencherInfoRetWS.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends Utils for retWS and for the parsing and configuration helpers called below.
 */
public class Op_XmlRetorno extends Utils {


	/**
	 * Each list holds one XML section's child texts in a fixed read order, and callers read them
	 * by position; lerXMlVendaTellevia replaces every list on each call.
	 */
	protected ArrayList<String> 				retEmit 			= new ArrayList<String>();
	protected ArrayList<String> 				retEnderEmit 		= new ArrayList<String>();
	protected ArrayList<String> 				retEnderDest 		= new ArrayList<String>();
	protected ArrayList<String> 				retDest 			= new ArrayList<String>();
	protected ArrayList<String> 				retDet 				= new ArrayList<String>();
	protected ArrayList<String> 				retImp 				= new ArrayList<String>();
	protected ArrayList<String> 				retPag 				= new ArrayList<String>();
	protected ArrayList<String> 				retTroco 			= new ArrayList<String>();
	public    ArrayList<String> 				retIde 				= new ArrayList<String>();
	protected ArrayList<String> 				retInfoAdic 		= new ArrayList<String>();

	protected ArrayList<String> 				retInfNFeSupl 		= new ArrayList<String>();

	// ArrayList de ArrayList para permitir venda com mais de um produto
	protected ArrayList<ArrayList<String>> 		listaPag 			= new ArrayList<ArrayList<String>>();
	/**
	 * Each entry of listaVendas is one det's list, in the retDet order, and each entry of listaPag
	 * is one [tPag, vPag] pair.
	 */
	protected ArrayList<ArrayList<String>> 		listaVendas 		= new ArrayList<ArrayList<String>>();

	/**
	 * Holds the infNFe versao attribute from the last read; it is reset to null first and picks
	 * the payment layout.
	 */
	protected String 							strVersaoLayout		= null;

	/**
	 * Parses a note from a file or from XML text, then stores its digest in retWS[0] and its
	 * access key in retWS[2]. Any failure, including a missing infNFe, becomes a TelleviaException
	 * carrying the cause's message.
	 */
	public static void armazenarDigestValueEChave(String strXML, String diretorio, Context context) {

		SAXBuilder parser = new SAXBuilder();
		try{
			Document xmlDoc;
			// An empty diretorio means strXML is a file name. Otherwise diretorio itself holds the
			// XML text. A null diretorio throws and is rethrown as TelleviaException.
			if(diretorio.equals("")) {
				try {
					// The external SD card path is tried first. If that build throws for any
					// reason, a second location is tried, and a failure there leaves through the
					// outer catch.
					xmlDoc = parser.build(new File ("/storage/extSdCard",strXML));
				}catch(Exception e) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						// From API 30 the fallback is the IT4R folder inside the app's external
						// files directory; before that it is the external storage root.
						xmlDoc = parser.build(new File(context.getExternalFilesDir(null).getPath()+"//IT4R", strXML));
					} else {
						xmlDoc = parser.build(new File(Environment.getExternalStorageDirectory(), strXML));
					}
				}

				// The parsed file is written back out as text, so fnPegarDigValueDoXML below
				// always receives XML text, whichever source was used.
				diretorio = new XMLOutputter().outputString(xmlDoc);

			} else {
				StringReader sr = new StringReader(diretorio);
				xmlDoc = parser.build(sr);
			}
			Element nodifNFe=xmlDoc.getRootElement();
			Namespace ns = nodifNFe.getNamespace();
			// A root with an NFe child is descended into; otherwise the root itself is treated as
			// NFe. Child lookups use the root's namespace, so a child in another namespace is not
			// found.
			nodifNFe = nodifNFe.getChild("NFe",ns);
			if (nodifNFe == null ){
				nodifNFe = xmlDoc.getRootElement();
			}
			Element infNFe = nodifNFe.getChild("infNFe", ns);
			retWS[0] = fnPegarDigValueDoXML(diretorio);
			// replace strips every "NFe" occurrence, so an Id of "NFe123" stores "123".
			retWS[2] = infNFe.getAttributeValue("Id").toString().replace("NFe", "");
		}catch (Exception e) {
			throw new TelleviaException(e.getMessage());
		}
	}

	/**
	 * Fills the per-section lists for one sale. An empty diretorio means strXML is a file name,
	 * tried in the same order as armazenarDigestValueEChave; otherwise diretorio holds the XML
	 * text. Any failure, such as a missing required tag, becomes TelleviaException code -52 and
	 * can leave the lists partly filled.
	 */
	public void lerXMlVendaTellevia(String strXML, String diretorio, Context context) {
		// Fresh lists on every call mean values never pile up across reads, and lists handed out
		// earlier keep the previous sale.
		retIde 				= new ArrayList<String>();
		retEmit 			= new ArrayList<String>();
		retEnderEmit 		= new ArrayList<String>();
		retDest 			= new ArrayList<String>();
		retEnderDest 		= new ArrayList<String>();
		retDet				= new ArrayList<String>();
		listaVendas 		= new ArrayList<ArrayList<String>>();
		retImp 				= new ArrayList<String>();
		retPag 				= new ArrayList<String>();
		retTroco 			= new ArrayList<String>();
		listaPag			= new ArrayList<ArrayList<String>>();
		retInfoAdic 		= new ArrayList<String>();
		retInfNFeSupl 		= new ArrayList<String>();

		// Cleared before parsing so a failed read does not leave the previous sale's version
		// behind.
		setVersaoLayout(null);

		try{
			SAXBuilder parser = new SAXBuilder();
			Document document;
			if(diretorio.isEmpty()) {

				try{
					document 		= parser.build( new File("/storage/extSdCard", strXML));
				}catch(Exception e)
				{

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						document 		= parser.build(new File(context.getExternalFilesDir(null).getPath()+"//IT4R", strXML));
					} else {
						document 		= parser.build(new File(Environment.getExternalStorageDirectory(), strXML));
					}

				}

			}
			else { 
				StringReader reader = new StringReader(diretorio);
				document 	= parser.build(reader);
			}

			Element xmlRoot 	= document.getRootElement();
			Namespace ns 	= xmlRoot.getNamespace();


			Element nfe 			= xmlRoot.getChild("NFe", ns);
			// Ou o XML está no formato por procResNFe ou no formato por NFe
			if (nfe == null ){
				nfe = document.getRootElement();
			}

			Element auxTag = null;
			List<Element> auxLista;

			// Obtendo a versão do layout
			setVersaoLayout(nfe.getChild("infNFe", ns).getAttributeValue("versao"));

			// Tag Emit
			auxLista = nfe.getChildren("infNFe", ns);
			// Only the first infNFe and the first emit are read. get(0) on a missing tag throws
			// and ends in -52.
			auxLista = auxLista.get(0).getChildren("emit", ns);
			auxTag =  auxLista.get(0);
			// retEmit order is CNPJ, xNome, IE, IM. xNome is skipped when absent, which shifts
			// later positions down by one, while a missing CNPJ, IE or IM adds null.
			retEmit.add(auxTag.getChildText("CNPJ", ns));
			if( auxTag.getChildText("xNome", ns) != null){
				retEmit.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xNome", ns), 0));
			}
			retEmit.add(auxTag.getChildText("IE", ns));
			retEmit.add(auxTag.getChildText("IM", ns));

			// Tag enderEmit
			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("emit", ns);
			auxLista = auxLista.get(0).getChildren("enderEmit", ns);
			auxTag =  auxLista.get(0);
			if( auxTag.getChildText("xLgr", ns) != null){
				retEnderEmit.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xLgr", ns), 0));
			}
			retEnderEmit.add(auxTag.getChildText("nro", ns));

			if( auxTag.getChildText("xBairro", ns) != null){
				retEnderEmit.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xBairro", ns), 0));
			}
			if( auxTag.getChildText("xMun", ns) != null){
				retEnderEmit.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xMun", ns), 0));
			}
			retEnderEmit.add(auxTag.getChildText("UF", ns));

			// Tag det
			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("det", ns);

			// Each det adds cProd, xProd when present, qCom, uCom, vUnCom and infAdProd. The list
			// is stored in listaVendas and then replaced, so two det elements give two separate
			// entries.
			for ( Object detObj : auxLista) {
				Element det = (Element) detObj;

				auxTag = det.getChild("prod", ns);
				retDet.add(auxTag.getChildText("cProd", ns));
				if ( auxTag.getChildText("xProd", ns) != null ) {
					retDet.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xProd", ns), 0));
				}
				retDet.add(auxTag.getChildText("qCom", ns));
				retDet.add(auxTag.getChildText("uCom", ns));
				retDet.add(auxTag.getChildText("vUnCom", ns));
				retDet.add(det.getChildText("infAdProd", ns));
				// Add Produto em uma lista
				listaVendas.add(retDet);
				retDet = new ArrayList<String>();
			}

			// Tag Imp
			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("total", ns);
			auxLista = auxLista.get(0).getChildren("ICMSTot", ns);
			auxTag =  auxLista.get(0);
			// retImp order is vDesc, vOutro, vProd, vNF, vICMS, vTotTrib, then vServ only when
			// ISSQNtot exists, giving six or seven entries.
			retImp.add(auxTag.getChildText("vDesc", ns));
			retImp.add(auxTag.getChildText("vOutro", ns));
			retImp.add(auxTag.getChildText("vProd", ns));
			retImp.add(auxTag.getChildText("vNF", ns));
			retImp.add(auxTag.getChildText("vICMS", ns));  
			retImp.add(auxTag.getChildText("vTotTrib", ns));

			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("total", ns);
			auxLista = auxLista.get(0).getChildren("ISSQNtot", ns);
			if (!auxLista.isEmpty()) {
				auxTag = auxLista.get(0);
				retImp.add(auxTag.getChildText("vServ", ns));
			}

			// Tag Pag
			if (getVersaoLayout().matches("4\\.?00")) {
				auxLista = nfe.getChildren("infNFe", ns);
				auxTag =  auxLista.get(0);
				auxTag = auxTag.getChildren("pag", ns).get(0);
				auxLista = auxTag.getChildren("detPag", ns);
			} else {
				auxTag =  nfe.getChildren("infNFe", ns).get(0);	
				auxLista = auxTag.getChildren("pag", ns);
			}		

			// Each payment element adds its own fresh [tPag, vPag] pair to listaPag.
			for ( Object pagObj : auxLista) {
				Element pag = (Element) pagObj;
				retPag.add(pag.getChildText("tPag", ns));
				retPag.add(pag.getChildText("vPag", ns));
				listaPag.add(retPag);
				retPag = new ArrayList<String>();
			}

			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("pag", ns);
			// vTroco is gathered from every pag element, and a pag without it sets retTroco to
			// null, so callers must check retTroco for null.
			for ( Object pagObj : auxLista) {
				Element pag = (Element) pagObj;
				if ( pag.getChildText("vTroco", ns) != null) {
					retTroco.add(pag.getChildText("vTroco", ns));
				} else {
					retTroco = null;
				}
			}

			// Tag Ide
			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("ide", ns);
			// Each ide appends eleven values in this fixed order. Callers read them by position,
			// so inserting or removing one shifts every later index.
			for ( Object ideObj : auxLista) {
				Element ide = (Element) ideObj;
				retIde.add(ide.getChildText("cNF", ns));
				retIde.add(ide.getChildText("nNF", ns));
				retIde.add(ide.getChildText("dhEmi", ns));
				retIde.add(ide.getChildText("tpAmb", ns));
				retIde.add(ide.getChildText("cUF", ns));
				retIde.add(ide.getChildText("mod", ns));
				retIde.add(ide.getChildText("serie", ns));
				retIde.add(ide.getChildText("tpEmis", ns));
				retIde.add(ide.getChildText("cDV", ns));
				retIde.add(ide.getChildText("cDV", ns));
				retIde.add(ide.getChildText("tpAmb", ns));
			}

			// Tag Infoadic
			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("infAdic", ns);

			// infCpl is optional, so retInfoAdic stays empty when no infAdic carries it.
			for ( Object infoAdicObj : auxLista) {
				Element infoAdic = (Element) infoAdicObj;
				if ( infoAdic.getChildText("infCpl", ns) != null) {
					retInfoAdic.add(fnTratarCaracteresEspeciais(infoAdic.getChildText("infCpl", ns), 0));
				}
			}


			// Tag dest
			auxLista = nfe.getChildren("infNFe", ns);
			auxLista = auxLista.get(0).getChildren("dest", ns);

			// CPF, CNPJ and idEstrangeiro are always added, as null when absent, so the first
			// three positions are fixed; xNome is added only when present.
			for ( Object destObj : auxLista) {
				Element dest = (Element) destObj;
				retDest.add(dest.getChildText("CPF", ns));
				retDest.add(dest.getChildText("CNPJ", ns));
				retDest.add(dest.getChildText("idEstrangeiro", ns));
				if( dest.getChildText("xNome", ns) != null) {
					retDest.add(fnTratarCaracteresEspeciais(dest.getChildText("xNome", ns), 0));
				}
			}


			//TAG enderDest
			if ( auxLista.size() > 0 ) {
				auxLista = nfe.getChildren("infNFe", ns);
				auxLista = auxLista.get(0).getChildren("dest", ns);

				auxLista = auxLista.get(0).getChildren("enderDest", ns);
				if ( auxLista.size() > 0) {
					auxTag =  auxLista.get(0);

					// retEnderDest follows the retEnderEmit order with CEP added at the end; a
					// skipped optional name shifts later positions.
					if( auxTag.getChildText("xLgr", ns) != null) {
						retEnderDest.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xLgr", ns), 0));
					}

					retEnderDest.add(auxTag.getChildText("nro", ns));

					if( auxTag.getChildText("xBairro", ns) != null) {
						retEnderDest.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xBairro", ns), 0));
					}

					if( auxTag.getChildText("xMun", ns) != null) {
						retEnderDest.add( fnTratarCaracteresEspeciais(auxTag.getChildText("xMun", ns), 0));
					}

					retEnderDest.add(auxTag.getChildText("UF", ns));
					retEnderDest.add(auxTag.getChildText("CEP", ns));
				}
			}

			//  Tag infNFeSupl + qrCode
			auxTag =  nfe.getChild("infNFeSupl", ns);
			// qrCode is looked up first with Namespace.NO_NAMESPACE and then through the document's namespace. A
			// missing infNFeSupl throws and becomes -52.
			if (auxTag.getChild("qrCode", Namespace.NO_NAMESPACE ) != null) {
				retInfNFeSupl.add(auxTag.getChild("qrCode", Namespace.NO_NAMESPACE).getText());
			} else {
				auxLista = nfe.getChildren("infNFeSupl", ns);
				auxTag =  auxLista.get(0);
				auxLista = auxTag.getChildren("qrCode", ns);
				auxTag =  auxLista.get(0);
				if (auxTag != null ) {
					retInfNFeSupl.add(auxTag.getText());
				}
			}

		}catch (Exception e) {
			// The original cause is dropped; only code -52 and a fixed message reach the caller.
			throw new TelleviaException(-52, "Erro ao ler XML de retorno");
		}  
	}


	/**
	 * Reads a service reply into retWS and returns a number: 1 or 2 from the download link host,
	 * the configured TipoAmbiente when the host is neither, the tpAmb value, 3 when the fallback
	 * parse ran, and 0 when none of those nodes appear.
	 */
	public int preencherInfoRetWS(String docRet, Context context) {
		String aux = docRet;
		int retorno=0;
		try {
			// When the reply embeds a Documento element, only that element is kept; 12 is the
			// length of "</Documento>". For "ab<Documento>x</Documento>cd", pos1 is 2 and pos2 is
			// 14 + 12 = 26, which keeps "<Documento>x</Documento>".
			if (docRet.trim().contains("<Documento>")) {
				int pos1 = docRet.indexOf("<Documento>");
				int pos2 = docRet.indexOf("</Documento>");
				pos2 = pos2 + 12;
				if (pos1 != -1 && pos2 != -1) {
					aux = docRet.substring(pos1, pos2);
				}
			}

			try{

				Element xmlRetorno;
				SAXBuilder parser = new SAXBuilder();
				Document doc = parser.build(new StringReader(aux));
				xmlRetorno = doc.getRootElement();
				Namespace ns = xmlRetorno.getNamespace();


				// A Documento root has its own children scanned. Any other root is taken to
				// protNFe, unless it already is one, and then to infProt. A missing level throws
				// and sends control to the fallback below.
				if (!(xmlRetorno.getName().toString().equals("Documento"))) {

					if(!(xmlRetorno.getName().toString().equals("protNFe"))) {
						xmlRetorno = xmlRetorno.getChild("protNFe", ns);
					} 

					xmlRetorno = xmlRetorno.getChild("infProt", ns);

				} 

				List auxLista = xmlRetorno.getChildren();
				// Node names from both reply formats map to the same retWS slots, so either format
				// fills the same indices; a later matching node overwrites an earlier one.
				for ( Object nodeObj :  auxLista) {
					Element node = (Element) nodeObj;

					if (node.getName().equals("DocDigestValue") || node.getName().equals("digVal")) {
						retWS[0] = node.getText();
					}	else if (node.getName().equals("DocProtocolo") || node.getName().equals("nProt")) {
						retWS[1] = node.getText();
					} else if (node.getName().equals("DocChaAcesso") || node.getName().equals("chNFe")) {
						retWS[2] = node.getText();
					} else if (node.getName().equals("DocDhAut") || node.getName().equals("dhRecbto") || node.getName().equals("Resumo")) {
						retWS[3] = node.getText();
						if (retWS[3] == "") {
							retWS[3] = node.getChildText("DocDataEmissao");
						}
					} else if (node.getName().equals("Situacao") || node.getName().equals("xMotivo") ||  node.getName().equals("DocSitDescricao")) {
						// For situation nodes the SitDescricao child is preferred, and the node's
						// own text is the alternative.
						String aux2 = node.getChildText("SitDescricao");
						if(aux2 == null || aux2 == "") {
							aux2 = node.getText();
						}
						retWS[5] = aux2;
					} else if (node.getName().equals("DocXMLDownload")) {
						// The download link decides the return value: the production host gives 1,
						// the homologation host gives 2, and any other link gives the stored
						// CONFIGURACAO\TipoAmbiente value parsed as an integer.
						String validarLink = node.getText();
						if(validarLink.contains("https://app.invoicy.com.br")) {
							retorno = 1;
						}
						else if (validarLink.contains("https://homolog.invoicy.com.br")) {
							retorno = 2;
						} else {
							retorno = Integer.valueOf(pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
						}
					} else if (node.getName().equals("tpAmb")){
						retorno = Integer.valueOf(node.getText());
					} else if (node.getName().equals("MensagemSefaz")) {
						retWS[6] = node.getChildText("CodMsg");
						retWS[7] =node.getChildText("DscMsg");
					}
				}
			} catch (Exception e) {

				Element xmlRetorno;
				SAXBuilder parser = new SAXBuilder();
				// A synthetic migrate root lets a reply with several top-level elements parse; if
				// this also fails, the outer catch reports -1.
				Document doc = parser.build(new StringReader("<migrate>"+aux+"</migrate>"));
				xmlRetorno = doc.getRootElement();

				final char[] protocolo = new char[100];	
				retornarValorTag("NFCE\\ChaveAcesso", protocolo, 1, context);
				retWS[2] = String.valueOf(protocolo ).trim();

				List auxLista = xmlRetorno.getChildren();
				for ( Object nodeObj :  auxLista) {		
					Element node = (Element) nodeObj;
					if (node.getName().equals("DocProtocolo")) {
						retWS[1] = node.getText();
					} else if (node.getName().equals("LinkXML")) {
						// LinkXML is read only on this path; verificarLink returns it for type 3.
						retWS[4] = node.getText();
					} else if (node.getName().equals("Situacao") ) {
						retWS[5] = node.getChildText("SitDescricao");
					} else if (node.getName().equals("MensagemSefaz")) {
						retWS[6] = node.getChildText("CodMsg");
						retWS[7] =node.getChildText("DscMsg");
					}
				}
				retorno = 3;

			}

			// Only the listed situation phrases count as success, and an empty situation also
			// passes. Any other situation is thrown with its own text and reported by the outer
			// catch as -1.
			if(!retWS[5].equals(""))
				if (!retWS[5].contains("Documento pendente") &&
						!retWS[5].contains("Servico em Operacao") &&
						!retWS[5].contains("Autorizado o uso da NF-e") &&
						!retWS[5].contains("Autorizado o uso da NFC-e") &&
						!retWS[5].contains("Cancelamento de NF-e homologado") &&
						!retWS[5].contains("Cancelamento de NFC-e homologado") ) {
					throw new TelleviaException(-1,retWS[5]);
				}
		} catch (Exception e) {
			// Every failure, including the TelleviaException thrown just above, leaves here as code
			// -1 carrying the original message.
			throw new TelleviaException(-1,e.getMessage());
		}

		return retorno;

	}


	/**
	 * Takes the 56 characters after "digVal=", which is 7 characters long, hence x+7. A key found
	 * at index 10 gives substring(17, 73).
	 */
	private static String fnPegarDigValueDoXML(String diretorio) {

		String resultado = fnRetornarValorTagXML(diretorio, "qrCode");  
		int x = resultado.indexOf("digVal=");
		// A QR code without "digVal=" (version 2) gives the note's own digest instead.
		if (x == -1) {
			return tratarDigValue(diretorio);
		}
		return resultado.substring(x+7, x+63);
	}	

	public String getVersaoLayout() {
		return strVersaoLayout;
	}


	public void setVersaoLayout(String versaoLayout) {
		this.strVersaoLayout = versaoLayout;
	}

	/**
	 * Returns a string chosen by the type and the emitter's UF: 3 gives retWS[4], 1 uses the Prod
	 * getters, and any other value uses the Homo getters.
	 */
	public String verificarLink(int tipoAmbiente) {
		if (tipoAmbiente == 3) {
			return retWS[4];
		}

		String uf;
		// Index 4 is UF only when xLgr, xBairro and xMun were all present in lerXMlVendaTellevia.
		// Otherwise the list is shorter and this index points elsewhere or throws. Call
		// lerXMlVendaTellevia first.
		uf = retEnderEmit.get(4);

		// The UF string selects an object from Objetos.getInstance, indices 46 to 72 in the order
		// of the chain, and casts it to the matching class.
		if ( tipoAmbiente == 1 ) {
			if (uf.equals("AC")) { return ((AC)Objetos.getInstance(46)).getProdAC();
			} else if (uf.equals("AL")) { return ((AL)Objetos.getInstance(47)).getProdAL();
			} else if (uf.equals("AP")) { return ((AP)Objetos.getInstance(48)).getProdAP();
			} else if (uf.equals("AM")) { return ((AM)Objetos.getInstance(49)).getProdAM();
			} else if (uf.equals("BA")) { return ((BA)Objetos.getInstance(50)).getProdBA();
			} else if (uf.equals("CE")) { return ((CE)Objetos.getInstance(51)).getProdCE();
			} else if (uf.equals("DF")) { return ((DF)Objetos.getInstance(52)).getProdDF();
			} else if (uf.equals("ES")) { return ((ES)Objetos.getInstance(53)).getProdES();
			} else if (uf.equals("GO")) { return ((GO)Objetos.getInstance(54)).getProdGO();
			} else if (uf.equals("MA")) { return ((MA)Objetos.getInstance(55)).getProdMA();
			} else if (uf.equals("MT")) { return ((MT)Objetos.getInstance(56)).getProdMT();
			} else if (uf.equals("MS")) { return ((MS)Objetos.getInstance(57)).getProdMS(); 
			} else if (uf.equals("MG")) {  return ((MG)Objetos.getInstance(58)).getProdMG();
			} else if (uf.equals("PR")) {  return ((PR)Objetos.getInstance(59)).getProdPR();     
			} else if (uf.equals("PB")) { return ((PB)Objetos.getInstance(60)).getProdPB();
			} else if (uf.equals("PA")) { return ((PA)Objetos.getInstance(61)).getProdPA();  
			} else if (uf.equals("PE")) { return ((PE)Objetos.getInstance(62)).getProdPE(); 
			} else if (uf.equals("PI")) { return ((PI)Objetos.getInstance(63)).getProdPI();   
			} else if (uf.equals("RJ")) {  return ((RJ)Objetos.getInstance(64)).getProdRJ();  
			} else if (uf.equals("RN"))  { return ((RN)Objetos.getInstance(65)).getProdRN(); 
			} else if (uf.equals("RS")) { return ((RS)Objetos.getInstance(66)).getProdRS();   
			} else if (uf.equals("RO")) { return ((RO)Objetos.getInstance(67)).getProdRO();    
			} else if (uf.equals("RR")) {  return ((RR)Objetos.getInstance(68)).getProdRR();     
			} else if (uf.equals("SC")) { return ((SC)Objetos.getInstance(69)).getProdSC();   
			} else if (uf.equals("SE")) { return ((SE)Objetos.getInstance(70)).getProdSE();  
			} else if (uf.equals("SP")) { return ((SP)Objetos.getInstance(71)).getProdSP();  
			} else if (uf.equals("TO")) { return ((TO)Objetos.getInstance(72)).getProdTO();
			}
		} else {
			if (uf.equals("AC")) { return ((AC)Objetos.getInstance(46)).getHomoAC();
			} else if (uf.equals("AL")) { return ((AL)Objetos.getInstance(47)).getHomoAL();
			} else if (uf.equals("AP")) { return ((AP)Objetos.getInstance(48)).getHomoAP();
			} else if (uf.equals("AM")) { return ((AM)Objetos.getInstance(49)).getHomoAM();
			} else if (uf.equals("BA")) { return ((BA)Objetos.getInstance(50)).getHomoBA();
			} else if (uf.equals("CE")) { return ((CE)Objetos.getInstance(51)).getHomoCE();
			} else if (uf.equals("DF")) { return ((DF)Objetos.getInstance(52)).getHomoDF();
			} else if (uf.equals("ES")) { return ((ES)Objetos.getInstance(53)).getHomoES();
			} else if (uf.equals("GO")) { return ((GO)Objetos.getInstance(54)).getHomoGO();
			} else if (uf.equals("MA")) { return ((MA)Objetos.getInstance(55)).getHomoMA();
			} else if (uf.equals("MT")) { return ((MT)Objetos.getInstance(56)).getHomoMT();
			} else if (uf.equals("MS")) { return ((MS)Objetos.getInstance(57)).getHomoMS(); 
			} else if (uf.equals("MG")) {  return ((MG)Objetos.getInstance(58)).getHomoMG();
			} else if (uf.equals("PR")) {  return ((PR)Objetos.getInstance(59)).getHomoPR();     
			} else if (uf.equals("PB")) { return ((PB)Objetos.getInstance(60)).getHomoPB();
			} else if (uf.equals("PA")) { return ((PA)Objetos.getInstance(61)).getHomoPA();  
			} else if (uf.equals("PE")) { return ((PE)Objetos.getInstance(62)).getHomoPE(); 
			} else if (uf.equals("PI")) { return ((PI)Objetos.getInstance(63)).getHomoPI();   
			} else if (uf.equals("RJ")) {  return ((RJ)Objetos.getInstance(64)).getHomoRJ();  
			} else if (uf.equals("RN"))  { return ((RN)Objetos.getInstance(65)).getHomoRN(); 
			} else if (uf.equals("RS")) { return ((RS)Objetos.getInstance(66)).getHomoRS();   
			} else if (uf.equals("RO")) { return ((RO)Objetos.getInstance(67)).getHomoRO();    
			} else if (uf.equals("RR")) {  return ((RR)Objetos.getInstance(68)).getHomoRR();     
			} else if (uf.equals("SC")) { return ((SC)Objetos.getInstance(69)).getHomoSC();   
			} else if (uf.equals("SE")) { return ((SE)Objetos.getInstance(70)).getHomoSE();  
			} else if (uf.equals("SP")) { return ((SP)Objetos.getInstance(71)).getHomoSP();  
			} else if (uf.equals("TO")) { return ((TO)Objetos.getInstance(72)).getHomoTO();
			}
		}
		// Reached when the UF matches none of the listed codes.
		return null;
	}		

}
