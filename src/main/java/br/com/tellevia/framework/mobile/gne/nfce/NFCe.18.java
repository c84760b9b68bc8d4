package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import xmldoc.XmlDocument;
import xmlwriter.XmlSerializer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NFCe extends Utils{

	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
	Layout objlay;
    
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    private Context context;
    
    //variaveis pra calcular totais de impostos da NFCe
	ArrayList<String> listICMSvBC = new ArrayList<String>();
	ArrayList<String> listPISvBC = new ArrayList<String>();
	ArrayList<String> listCOFINSvBC = new ArrayList<String>();
	ArrayList<String> listISSQNvBC = new ArrayList<String>();
	
    private HashMap<String,String> parametrosAdicionais = new HashMap<String, String>();
    
    private String strNNFSubstituicao = null;
    private String strSerieSubstituicao = null;
    private String[] pszRastro;
    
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
                
        XmlDocument OpXML = objCanc.fnLerXmlCanc(toXML, context);	        
        
        XmlSerializer serializer = new XmlSerializer();
	
        // The state is set to 6 before the XML is checked, so it stays 6 even when the empty-XML
        // exception is thrown.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
	        
        String camposInfo[];	        
	    camposInfo = objCanc.separarInfo(OpXML);
	        
	    toXML = serializer.serialize(OpXML);
	  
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
		
		objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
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
		
		objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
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

}
