/*
 * Describes the settings file as data and turns that description into a JDOM element tree. Each
 * GRUPOS row gives a backslash-separated path under the RAIZ root, an Objetos code and the group's
 * tags. montarXml walks the rows in order, creates or reuses the path elements, fetches the holder
 * for the code through Objetos.getInstance, and writes one leaf per tag. Leaf text comes either
 * from PADROES or from the holder's pesquisarTag, so a row's tag names must be ones that holder
 * accepts, or those leaves come out empty. Each call builds a new tree and shares no element with
 * earlier calls.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;

import org.jdom2.Element;

/**
 * Layout of the NFC-e settings file: each group's path under the root, the Objetos code of the
 * holder that keeps its values, and its tags. montarXml builds the file's tree from it.
 */
public class ElementosXmlAuxiliar {

	/**
	 * This is the name of the single root element that every group path hangs from. It is not part
	 * of any path string or PADROES key.
	 */
	public static final String RAIZ = "DARUMAMOBILE";

	/**
	 * Each row is {path, Integer code, space-separated tags}, and "\\" in the source is one
	 * backslash in the string. Row order is document order. Rows that share a prefix, such as the
	 * IMPOSTO\\ICMS ones, reuse the parents created by the first of them. If a child row came
	 * before its parent's row, the parent's own tags would be written after that child element. A
	 * tag can repeat across rows, as CNPJ does under EMIT, infIntermed and infRespTec, because
	 * each leaf sits under its own path.
	 */
	public static final Object[][] GRUPOS = {
		{"CONFIGURACAO", 1, "EstadoCFe TipoAmbiente Emissor EnderecoServidor EmpCK EmpPK EmpCO IdToken Token CodImpressaoSEFAZ VersaoQRCode SerieContingencia NumeracaoAutomatica AvisoContingencia CancInutilizaAutomatico AjustarValorFPgto HabilitarSAT ImpressaoCompleta Impressora LayoutImpressao QrcodeBMP LocalLogo LocalArquivos HistoricoXML SalvarDanfePDF SalvarXMLPDF TrocoUltimaNFCe ValidadeServ"},
		{"CONFIGURACAO\\NT", 75, "VersaoNT"},
		{"CONFIGURACAO\\EMAIL", 45, "ServidorSMTP Porta Conta Senha"},
		{"NFCE", 2, "ChaveAcesso ProtocoloAutorizacao urlQRCode MsgLeiDoImposto NaoReenvioCont EmissaoOffLine RangeCtg"},
		{"NFCE\\LEIDOIMPOSTO", 73, "Habilitar ColunasArquivo LocalArquivoNCM"},
		{"NFCE\\MSGPROMOCIONAL", 3, "Imprimir Titulo QtdLinhas"},
		{"NFCE\\PROCREF", 82, "NProc IndProc tpAto"},
		{"IDE", 4, "cUF cNF nNF natOP indPag Mod Serie tpNF idDest cMunFG tpImp tpEmis finNfe indFinal indPres verProc indIntermed xJust ctgSerie ctgNNF"},
		{"EMIT", 5, "CNPJ xNome IE IM CRT"},
		{"EMIT\\ENDEREMIT", 6, "xLgr Nro xBairro cMun xMun UF CEP"},
		{"PROD", 7, "cEAN cBarra cEANTrib cBarraTrib NCM CEST indEscala CNPJFab cBenef CFOP indTot"},
		{"PROD\\MED", 8, "cProdANVISA xMotivoIsencao vPMC"},
		{"PROD\\COMB", 9, "cProdANP descANP pGLP pGNn pGNi vPart CODIF qTemp UFCons"},
		{"PROD\\CIDE", 10, "qBCProd vAliqProd vCIDE"},
		{"IMPOSTO\\ICMS\\ICMS00", 38, "orig CST modBC vBC pICMS vICMS pFCP vFCP"},
		{"IMPOSTO\\ICMS\\ICMS10", 37, "orig CST modBC vBC pICMS vICMS vBCFCP pFCP vFCP modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST"},
		{"IMPOSTO\\ICMS\\ICMS20", 36, "orig CST modBC pRedBC vBC pICMS vICMS vBCFCP pFCP vFCP vICMSDeson motDesICMS"},
		{"IMPOSTO\\ICMS\\ICMS30", 35, "orig CST modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST vICMSDeson motDesICMS"},
		{"IMPOSTO\\ICMS\\ICMS40", 34, "orig CST vICMSDeson motDesICMS"},
		{"IMPOSTO\\ICMS\\ICMS51", 33, "orig CST modBC pRedBC vBC pICMS vICMSOp pDif vICMSDif vICMS vBCFCP pFCP vFCP"},
		{"IMPOSTO\\ICMS\\ICMS60", 32, "orig CST vBCSTRet pST vICMSSubstituto vICMSSTRet vBCFCPSTRet pFCPSTRet vFCPSTRet pRedBCEfet vBCEfet pICMSEfet vICMSEfet"},
		{"IMPOSTO\\ICMS\\ICMS70", 31, "orig CST modBC pRedBC vBC pICMS vICMS vBCFCP pFCP vFCP modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST vICMSDeson motDesICMS"},
		{"IMPOSTO\\ICMS\\ICMS90", 30, "orig CST modBC pRedBC vBC pICMS vICMS vBCFCP pFCP vFCP modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST vICMSDeson motDesICMS"},
		{"IMPOSTO\\ICMS\\ICMSPart", 29, "orig CST modBC vBC pRedBC pICMS vICMS modBCST pMVAST pRedBCST vBCST pICMSST vICMSST pBCOp UFST"},
		{"IMPOSTO\\ICMS\\ICMSST", 28, "orig CST vBCSTRet pST vICMSSubstituto vICMSSTRet vBCFCPSTRet pFCPSTRet vFCPSTRet pRedBCEfet vBCEfet pICMSEfet vICMSEfet vBCSTDest vICMSSTDest"},
		{"IMPOSTO\\ICMS\\ICMSSN101", 27, "orig CSOSN pCredSN vCredICMSSN"},
		{"IMPOSTO\\ICMS\\ICMSSN102", 26, "orig CSOSN"},
		{"IMPOSTO\\ICMS\\ICMSSN201", 25, "orig CSOSN modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST pCredSN vCredICMSSN"},
		{"IMPOSTO\\ICMS\\ICMSSN202", 24, "orig CSOSN modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST"},
		{"IMPOSTO\\ICMS\\ICMSSN500", 23, "orig CSOSN vBCSTRet pST vICMSSubstituto vICMSSTRet vBCFCPSTRet pFCPSTRet vFCPSTRet pRedBCEfet vBCEfet pICMSEfet vICMSEfet"},
		{"IMPOSTO\\ICMS\\ICMSSN900", 22, "orig CSOSN modBC vBC pRedBC pICMS vICMS modBCST pMVAST pRedBCST vBCST pICMSST vICMSST vBCFCPST pFCPST vFCPST pCredSN vCredICMSSN"},
		{"IMPOSTO\\PIS\\PISALIQ", 20, "CST vBC pPIS vPIS"},
		{"IMPOSTO\\PIS\\PISQTDE", 19, "CST qBCProd vAliqProd vPIS"},
		{"IMPOSTO\\PIS\\PISNT", 18, "CST"},
		{"IMPOSTO\\PIS\\PISOUTR", 21, "CST vBC pPIS qBCProd vAliqProd vPIS"},
		{"IMPOSTO\\PIS\\PISSN", 76, "CST"},
		{"IMPOSTO\\PIS\\PISST", 17, "vBC pPIS qBCProd vAliqProd vPIS"},
		{"IMPOSTO\\COFINS\\COFINSALIQ", 16, "CST vBC pCOFINS vCOFINS"},
		{"IMPOSTO\\COFINS\\COFINSQTDE", 15, "CST vCOFINS qBCProd vAliqProd"},
		{"IMPOSTO\\COFINS\\COFINSNT", 14, "CST"},
		{"IMPOSTO\\COFINS\\COFINSOUTR", 13, "CST vBC pCOFINS vCOFINS qBCProd vAliqProd"},
		{"IMPOSTO\\COFINS\\COFINSSN", 77, "CST"},
		{"IMPOSTO\\COFINS\\COFINSST", 12, "vBC pCOFINS qBCProd vAliqProd vCOFINS"},
		{"IMPOSTO\\ISSQN", 11, "vBC vAliq vISSQN cMunFG cListServ vDeducao vOutro vDescIncond vDescCond vISSRet indISS cServico cMun cPais nProcesso indIncentivo"},
		{"TRANSP", 80, "modFrete"},
		{"AVISOSERV", 81, "email dias"},
		{"infIntermed", 79, "CNPJ idCadIntTran"},
		{"infRespTec", 78, "CNPJ xContato email Fone idCSRT CSRT"},
		{"URLS\\AC", 46, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\AL", 47, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\AP", 48, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\AM", 49, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\BA", 50, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\CE", 51, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\DF", 52, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\ES", 53, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\GO", 54, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\MA", 55, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\MT", 56, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\MS", 57, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\MG", 58, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\PR", 59, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\PB", 60, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\PA", 61, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\PE", 62, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\PI", 63, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\RJ", 64, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\RN", 65, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\RS", 66, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\RO", 67, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\RR", 68, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\SC", 69, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\SE", 70, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\SP", 71, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"},
		{"URLS\\TO", 72, "Homologacao Producao ChaveConsultaHomologacao ChaveConsultaProducao"}
	};

	/**
	 * Values a fresh file starts with; every other tag starts empty. The numeric ones are parsed
	 * by their readers, so they cannot start empty.
	 */
	static final String[][] PADROES = {
		{"CONFIGURACAO\\EstadoCFe", "0"}, {"CONFIGURACAO\\TipoAmbiente", "2"}, {"CONFIGURACAO\\HabilitarSAT", "0"},
		{"CONFIGURACAO\\SerieContingencia", "N"}, {"CONFIGURACAO\\ImpressaoCompleta", "1"}, {"CONFIGURACAO\\HistoricoXML", "0"},
		{"CONFIGURACAO\\TrocoUltimaNFCe", "0.00"}, {"CONFIGURACAO\\NT\\VersaoNT", "400"},
		{"NFCE\\NaoReenvioCont", "0"}, {"NFCE\\EmissaoOffLine", "0"}, {"NFCE\\MSGPROMOCIONAL\\QtdLinhas", "0"},
		{"NFCE\\LEIDOIMPOSTO\\Habilitar", "0"},
		{"IDE\\Mod", "65"}, {"IDE\\Serie", "1"}, {"IDE\\nNF", "1"}, {"IDE\\tpEmis", "1"}, {"IDE\\tpImp", "4"},
		{"IDE\\tpNF", "1"}, {"IDE\\idDest", "1"}, {"IDE\\finNfe", "1"}, {"IDE\\indFinal", "1"}, {"IDE\\indPres", "1"},
		{"IDE\\indPag", "0"}, {"TRANSP\\modFrete", "9"}
	};

	/**
	 * Builds the whole tree. With padrao the leaves hold the PADROES values, otherwise what each
	 * holder keeps; a tag its holder cannot read back (never set) is written empty.
	 */
	public Element montarXml(boolean padrao) {
		// A new root is created on every call, so trees from separate calls are independent and
		// can be changed or attached elsewhere.
		Element raiz = new Element(RAIZ);
		for (Object[] grupo : GRUPOS) {
			String caminho = (String) grupo[0];
			Element elemento = raiz;
			// split takes a regex, and "\\\\" is the regex for one literal backslash. So
			// "IMPOSTO\\ICMS\\ICMS00" yields IMPOSTO, ICMS and ICMS00, while a path with no
			// backslash, such as "IDE", yields only itself.
			for (String nome : caminho.split("\\\\")) {
				// getChild returns the first existing child with that name. The second ICMS row
				// therefore finds IMPOSTO and ICMS already present and only adds ICMS10 beside
				// ICMS00; without this reuse, every row would start a duplicate IMPOSTO branch.
				Element filho = elemento.getChild(nome);
				if (filho == null) {
					filho = new Element(nome);
					elemento.addContent(filho);
				}
				// When the loop ends, elemento is the deepest element of the path, and the group's
				// leaves are attached there.
				elemento = filho;
			}
			// Both the lookup and the cast are outside the try below. A failure here, such as a
			// ClassCastException when the object is not a Tags, ends the whole build and no
			// partial tree is returned.
			Tags holder = (Tags) Objetos.getInstance((Integer) grupo[1]);
			// Tags are split on a single space and written in list order, so the row text sets the
			// order of the leaves.
			for (String tag : ((String) grupo[2]).split(" ")) {
				// valor stays empty when padrao is set and no PADROES key matches, for example
				// IDE\\cUF.
				String valor = "";
				if (padrao) {
					// This is a linear scan over every entry, with the key joining path and tag
					// with one backslash. For caminho "IDE" and tag "Mod" it looks for "IDE\\Mod"
					// and picks up "65". The loop has no break, so if a key were listed twice the
					// later value would win.
					for (String[] p : PADROES) {
						if (p[0].equals(caminho + "\\" + tag)) valor = p[1];
					}
				} else {
					try {
						// new String copies the returned chars back into text. Example: a holder
						// storing "abc" for the tag yields the leaf text abc.
						valor = new String(holder.pesquisarTag(tag));
					} catch (RuntimeException e) {
						valor = "";
					}
				}
				// setText returns the element itself, so the leaf is created, filled and attached
				// in one step.
				elemento.addContent(new Element(tag).setText(valor));
			}
		}
		// The root is not attached to any Document, so a caller can wrap it in one or add it under
		// another element.
		return raiz;
	}
}
