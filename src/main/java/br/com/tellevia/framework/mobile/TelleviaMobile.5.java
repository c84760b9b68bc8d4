package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;

import java.util.Map;
import n1.i_2;
import n1.j_2;
import n1.k_2;
import o1.b_2;

/**
 * Each document type (NFCe, NFSe, SAT) is built lazily on first use and tracked by its iniciado
 * flag. Every public method follows one rule: if TRATAEXCECAO is "FALSE", a TelleviaException
 * becomes a return code; otherwise it is logged and rethrown.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	private Map<String, String> mpConstFramework;
	private NFCe nf;
	private NFSe ns;
	private Sat sat;
	private boolean iniciadoNFCe = false; 
	private boolean iniciadoNFSe = false;
	private boolean iniciadoSAT = false;
	private Context context;
	public static SatNativo satNativo;
	
	
	private int wsVerificaStatusNFCe(String[] pszDocumento, String pszChaveEmpresa, String pszIdPDV, String pszChavePDV, String pszVlTotal, String pszPlataforma, int iQtdeXml, String[] pszServidor, int produto, boolean bPersistirXML, boolean bThrowException)
	{
		try {
			log(1, "Verificacao de Status Web Service");
			String szMD5 = "";
			String szXMLInfo = "";
			int iRetorno;
			String[] hostWS = new String[]{"",
								 		   "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
								 		   "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
								 		   "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"};		
						
			// The MD5 covers only the first document, with every CRLF removed, and it is computed
			// before the parameters below are checked.
			szMD5 = nf.gerarMD5(pszChavePDV, pszDocumento[0].replaceAll("\r\n", ""));
			
			szXMLInfo = nf.gerarXmlInfo(getContext(), 6, 12, 3, 1,context);
			
			if(pszChaveEmpresa == null || pszChaveEmpresa.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");
			
			if(pszIdPDV == null || pszIdPDV.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Identificacao de PDV esta vazio ou invalido.");
			
			if(pszPlataforma == null || pszPlataforma.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Versao do GNE esta vazio ou invalido.");
				
			if(iQtdeXml <= 0)
				throw new TelleviaWebServiceException("O parametro de Quantidade de Documentos esta invalido.");
			
			b_2 transport = null;
			
			// A non-empty EnderecoServidor setting overrides hostWS. Otherwise produto indexes
			// hostWS directly, so it must be 1 to 3, and 0 selects the empty entry.
			String pszEndereco = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);
			if(!pszEndereco.equals(""))
				transport = new b_2(pszEndereco, getTimeout());
			else 
				transport = new b_2(hostWS[produto], getTimeout());

			i_2 xmlExe = new i_2("InvoiCy", "Execute");
			i_2 xmlPar = new i_2("InvoiCy", "InvoiCy");
			
			//Cria a tag Informacoes
			i_2 xmlInfo = new i_2("InvoiCy", "Informacoes");
			xmlInfo.a("Texto", szXMLInfo);
			
			//Cria a tag Cabecalho
			i_2 xmlCab = new i_2("InvoiCy", "Cabecalho");
			xmlCab.a("EmpPK", pszChaveEmpresa);
			xmlCab.a("EmpCK", szMD5);
			xmlCab.a("EmpCO", pszIdPDV);
			
			xmlPar.a("Cabecalho", xmlCab);
			xmlPar.a("Informacoes", xmlInfo);
			
			//Adiciona a tag Dados
			i_2 xmlDados = new i_2("InvoiCy", "Dados");
			
			// iQtdeXml must not exceed pszDocumento.length. Each entry is rewritten in the
			// caller's array: accents are removed and the text is cut at the first "\r", so
			// "abc\r\ndef" becomes "abc".
			for(int j = 0; j < iQtdeXml; j++)
			{
				i_2 xmlDadosItem = new i_2("InvoiCy", "DadosItem");
				pszDocumento[j] = Utils.retirarAcentuacao(pszDocumento[j]);
				int index = pszDocumento[j].indexOf("\r");
				
				String pszTempXML = index == -1 ? pszDocumento[j] : pszDocumento[j].substring(0, index); 
				
				pszDocumento[j] = pszTempXML; 
				xmlDadosItem.a("Documento", pszDocumento[j]);
				// Every item gets the same pszVlTotal.
				xmlDadosItem.a("Parametros", pszVlTotal);
				xmlDados.a("DadosItem", xmlDadosItem);
			}
			
			//Adiciona a tag Execute
			xmlPar.a("Dados", xmlDados);
			// The root tag name depends on produto: only 3 uses "Recepcaows".
			xmlExe.a(produto == 3 ? "Recepcaows" : "Invoicyrecepcao", xmlPar);
    		
    		//Faz os procedimentos de troca de mensagens
    		k_2 ce = new k_2();
            ce.b = xmlExe;
            ce.l = true;		            
            
            log(1, "Inicia verificacao");
            transport.a("InvoiCy/Execute", ce);
            
            Object xmlEntrada = ce.a();
            // A reply that is not an i_2 is not inspected and ends in the success return of 0.
            if (xmlEntrada != null)
            {
            	if(xmlEntrada instanceof i_2)
            	{
	            	//Cria o objeto MENSAGEM de retorno        			            	        			            	
            		i_2 mensagem = (i_2)((i_2)((i_2)xmlEntrada).a("Mensagem")).a("MensagemItem");
            		j_2 codigoRetornoWS = (j_2)mensagem.a("Codigo");
            		
            		//Pega o codigo de retorno
					if(!codigoRetornoWS.toString().equals("999"))
					{		            		
						if(bThrowException)
						{		            				            				            		
		            		j_2 descricao = (j_2)mensagem.a("Descricao");
		            		throw new TelleviaException(descricao.toString());
						}
						
						iRetorno = Integer.parseInt(codigoRetornoWS.toString());
						
						return iRetorno;
					}	            			            	
            	}
            }
            else
            	throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
		}
		catch(TelleviaWebServiceException erro)
		{
			// Validation failures become a generic "ERRO!" unless TRATAEXCECAO is "FALSE", in
			// which case -1 is returned.
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{	
				log(1, "Erro webservice");	
				throw new TelleviaException("ERRO!");
			}
			return -1;
		}
		catch (Exception e) {
			
			// Any exception whose text contains "500" is reported as success (0), before
			// fnVerificarExceptionWS sees it or TRATAEXCECAO is checked.
			if(e.toString().contains("500"))
			{
				return 0;
			}
			fnVerificarExceptionWS(e, bThrowException);
			// When TRATAEXCECAO is not "FALSE" and fnVerificarExceptionWS returns, execution
			// continues to the success return of 0.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return -1;
			}
		}
		log(1, "Verificacao de Status feita com sucesso");
		return 0;
	}
	
	public int ImprimeCodBarras(String tipo, String codigoBarras, String altura, String largura) {
		log(1, "ImprimeCodBarras(" + tipo + ", " + codigoBarras + ", " + altura + ", " + largura + ")");
		try
		{
			int retornoComando = enviarComando(Utils.ImprimeCodBarras(tipo, codigoBarras, altura, largura));
			if (retornoComando == -1) {
				throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
			}
			else if(tipo.equals("QRCODE") || largura.contains("H"))
			{
				log(16, "ImprimeCodBarras(" + retornoComando + ")");
				return retornoComando;
			}
			else
			{
				// Other barcodes must answer within 6 chars containing ":E00". The reply code then
				// replaces the send result.
				char[] resposta = new char[6];
				retornoComando = respostaComando(resposta);
				if (!String.valueOf(resposta).contains(":E00")) {
					throw new TelleviaException(-1, "Erro encontrado: Resposta do comando incompleta");
				} else {
					log(16, "ImprimeCodBarras(" + retornoComando + ")");
					return retornoComando;
				}
			}
		}
		catch(TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, (new StringBuilder("ImprimeCodBarras(")).append(Utils.logTrace(ex)).append(")").toString());
				return ex.getCode();	
			}
			else
			{
				log(16, (new StringBuilder("ImprimeCodBarras(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
				
		}		
	}
	
	public int RegAlterarValor_NFCe(String pszTag, String pszValor)
	{
		log(1, "RegAlterarValor_NFCe(" + pszTag + ", " + pszValor + ")");
		try 
			{					
			if (!iniciadoNFCe) 
			{
				construtorNFCe();
			}
			
			int codigoRetorno = 0;
			// The series check runs only when SerieContingencia is "S", and only for the two
			// series tags. A -1 from it skips the write and is returned.
			boolean serieContingencia = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S");
			if(serieContingencia)
			{
				if(pszTag.equals("IDE\\ctgSerie"))
				{
					codigoRetorno = nf.fnVerificarSeries("ctgSerie", pszValor);
				}
				if(pszTag.equals("IDE\\Serie")){
					codigoRetorno = nf.fnVerificarSeries("Serie", pszValor);
				}
			}
			if(codigoRetorno != -1)
			{
				// The auxiliary XML is generated before any value is written.
				nf.GerarXmlAuxiliar();
				codigoRetorno = Utils.RegAlterarValor(pszTag, pszValor, 1, context);
			}
			log(16,"RegAlterarValor_NFCe(" + codigoRetorno + ", Tag: " + pszTag + " | Valor: " + pszValor + ")");
			return codigoRetorno;
		}
		catch(TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_NFCe(" + Utils.logTrace(ex) + ")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegAlterarValor_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
				
		}		
	}

	public int RegAlterarValor_NFSe(String pszTag, String pszValor) 
	{
		log(1, "RegAlterarValor_NFSe(" + pszTag + ", " + pszValor + ")");
		// On a handled exception the result is codigoRetorno, which stays -1 if the failure came
		// before Utils.RegAlterarValor returned, not ex.getCode().
		int codigoRetorno = -1;
		try 
		{	
			if (!iniciadoNFSe) 
			{
				construtorNFSe();
			}
			ns.GerarXmlAuxiliar();
			codigoRetorno = Utils.RegAlterarValor(pszTag, pszValor, 0, context);
			log(16,"RegAlterarValor_NFSe(" + codigoRetorno + ", Tag: " + pszTag + " | Valor: " + pszValor + ")");
			return codigoRetorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_NFSe(" + Utils.erro + ")");
			}
			else
			{
				log(16, (new StringBuilder("RegAlterarValor_NFSe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
		return codigoRetorno;
	}

	public int RegAlterarValor_SAT(String szCampo, String szValor) 
	{
		log(1, "RegAlterarValor_SAT(" + szCampo + ", " + szValor + ")");
		// The native SAT path bypasses the lazily built Sat object. construtorSatNativo is called
		// on every use, because this path has no iniciado flag.
		if(mpConstFramework.get("SATNATIVO").equals("TRUE"))
		{			
			try {				
				construtorSatNativo();				
								
				// Null arguments are passed on as empty strings. Success always returns 1,
				// whatever the native side stored.
				satNativo.RegAlterarValor_SAT(szCampo == null ? "" : szCampo, szValor == null ? "" : szValor);				
				log(16,"RegAlterarValor_SAT(1, Tag: " + szCampo + " | Valor: " + szValor + ")");				
				return 1;
			} 
			catch (TelleviaCheckedException ex)
			{						
				log(16, "RegAlterarValor_SAT(" + ex.getCode() + ": " + ex.getMessage() + ")");				
				// Checked native errors are rethrown unchecked with the same code and message
				// unless TRATAEXCECAO is "FALSE".
				if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					throw new TelleviaException(ex.getCode(), ex.getMessage());
				else
					return ex.getCode();
			}
		}
				
		
		
		try 
		{	
			if (!iniciadoSAT) 
			{
				construtorSAT();
			}
			sat.GerarXmlAuxiliar();
			int retorno = Utils.RegAlterarValor(szCampo, szValor, 2, context);
			log(16,"RegAlterarValor_SAT(" + retorno + ", Tag: " + szCampo + " | Valor: " + szValor + ")");
			return retorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_SAT("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegAlterarValor_SAT(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int RegPersistirXML_NFCe() {
		log(1, "RegPersistirXML_NFCe()");
		try 
		{
			log(16,"RegPersistirXML_NFCe(0)");
			return Utils.RegPersistirXML(context);			
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, (new StringBuilder("RegPersistirXML_NFCe(")).append(Utils.logTrace(ex)).append(")").toString());
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegPersistirXML_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int RegRetornarValor_NFSe(String pszTag, char[] pszValor) {
		log(1, "RegRetornarValor_NFSe(" + pszTag + ", )");
		// As in RegAlterarValor_NFSe, a handled exception returns -1 rather than the exception
		// code.
		int codigoRetorno = -1;
		try 
		{	
			if (!iniciadoNFSe) 
			{
				construtorNFSe();
			}
			ns.GerarXmlAuxiliar();
			// pszValor is filled in place, so it must be large enough for the stored value.
			codigoRetorno = Utils.retornarValorTag(pszTag, pszValor, 0, context);
			log(16,"RegRetornarValor_NFSe(" + codigoRetorno + ", Tag: " + pszTag + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
			return codigoRetorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegRetornarValor_NFSe(" + Utils.erro + ")");
				return codigoRetorno;
			}
			else
			{
				log(16, (new StringBuilder("RegRetornarValor_NFSe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int RegRetornarValor_SAT(String szCampo, char[] szValor) 
	{
		log(1, "RegRetornarValor_SAT(" + szCampo + ", )");
		
		if(mpConstFramework.get("SATNATIVO").equals("TRUE"))
		{			
			try {								
				construtorSatNativo();								
				// The native result is copied into the caller's szValor buffer, so it must be
				// large enough for it.
				String result = satNativo.RegRetornarValor_SAT(szCampo == null ? "" : szCampo);
				Utils.fnStringToChar(result, szValor);
				log(16,"RegRetornarValor_SAT(1, Tag: " + szCampo + " | Valor: " + result + ")");				
				return 1;
			} 
			catch (TelleviaCheckedException ex)
			{
				log(16, "RegRetornarValor_SAT(" + ex.getCode() + ": " + ex.getMessage() + ")");
				
				if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
					throw new TelleviaException(ex.getCode(), ex.getMessage());
				else
					return ex.getCode();
			}
		}
		
		
		
		
		try 
		{	
			
			if (!iniciadoSAT) 
			{
				construtorSAT();
			}
			sat.GerarXmlAuxiliar();
			int retorno = Utils.retornarValorTag(szCampo, szValor, 2, context);
			log(16, "RegRetornarValor_SAT(" + retorno + ", Tag: " + szCampo + " | Retorno: " + Utils.fnCharToString(szValor) + ")");
			return retorno;
		} 
		catch (TelleviaException ex)
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegRetornarValor_SAT("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("RegRetornarValor_SAT(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}
	
	public int aCFAbrirNumSerie_NFCe(String Nnf, String Serie, String CpfCnpj, String IeRg, String Nome, String Logradouro, String Nro, String Complemento, String Bairro, String Municipio, String Uf) {
		log(1, "aCFAbrirNumSerie_NFCe(" + Nnf + ", " + Serie + ", " + CpfCnpj + ", " + IeRg + ", " + Nome + ", " + Logradouro + ", " + Nro + ", " + Complemento + ", " + Bairro + ", " + Municipio + ", " + Uf + ")");
		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();
			// The order of this array is the order fnAbrirNumSeriePersistencia reads the fields
			// in.
			String[] xmlDados = new String[]{Nnf, Serie, CpfCnpj, IeRg, Nome, Logradouro, Nro, Complemento, Bairro, Municipio, Uf};
			int retorno = nf.fnAbrirNumSeriePersistencia(xmlDados);
			log(16,"aCFAbrirNumSerie_NFCe(" + retorno + ", Nnf: " + Nnf + " | Serie " + Serie + ")");
			return retorno;
		} catch (TelleviaException ex) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "aCFAbrirNumSerie_NFCe("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("aCFAbrirNumSerie_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}

	public int aCFAbrir_NFCe(String CpfCnpj, String IeRg, String Nome, String Logradouro, String Nro, String Complemento, String Bairro, String Municipio, String Uf) {
		log(1, "aCFAbrir_NFCe(" + CpfCnpj + ", " + IeRg + ", " + Nome + ", " + Logradouro + ", " + Nro + ", " + Complemento + ", " + Bairro + ", " + Municipio + ", " + Uf + ")");
		// Static tax text and the 10-slot retWS buffer are reset before the NFCe object is built,
		// so they are cleared even if opening then fails.
		Utils.pszValorImpostoMemoria = "";
		Utils.retWS = new String[10];

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();

			// The order of this array is the order fnAbrirNFCePersistencia reads the fields in.
			String[] xmlDados = new String[]{CpfCnpj, IeRg, Nome, Logradouro, Nro, Complemento, Bairro, Municipio, Uf};

			int retorno = nf.fnAbrirNFCePersistencia(xmlDados);
			log(16,"aCFAbrir_NFCe(" + retorno + ")");
			return retorno;
		} catch (TelleviaException ex) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "aCFAbrir_NFCe("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("aCFAbrir_NFCe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}
	
	public int aCFAbrir_NFSe(String CnpjPrestador, String CodigoVerificadorPrestador, String RazaoSocialPrestador, String CpfCnpjTomador, String RazaoSocialTomador, String Logradouro, String Nro, String Complemento, String Bairro, String Municipio, String Uf, String Email) {		
		log(1, "aCFAbrir_NFSe(" + CnpjPrestador + ", " + CodigoVerificadorPrestador + ", " + CpfCnpjTomador + ", " + RazaoSocialTomador + ", " + Logradouro + ", " + Nro + ", " + Complemento + ", " + Bairro + ", " + Municipio + ", " + Uf + ", " + Email + ")");		
				
		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}
			ns.GerarXmlAuxiliar();

			// The order of this array is the order abrirNFSePersistencia reads the fields in.
			// RazaoSocialPrestador is included here but left out of the entry log.
			String[] xmlDados = new String[]{CnpjPrestador, CodigoVerificadorPrestador, RazaoSocialPrestador, CpfCnpjTomador, RazaoSocialTomador, Logradouro, Nro, Complemento, Bairro, Municipio, Uf, Email};

			int retorno = ns.abrirNFSePersistencia(xmlDados);
			log(16, "aCFAbrir_NFSe(" + retorno + ")");
			return retorno;
		} catch (TelleviaException ex) {			
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "aCFAbrir_NFSe("+Utils.logTrace(ex)+")");
				return ex.getCode();
			}
			else
			{
				log(16, (new StringBuilder("aCFAbrir_NFSe(")).append(Utils.logEx(ex)).append(")").toString());
				throw ex;
			}
		}
	}
}
