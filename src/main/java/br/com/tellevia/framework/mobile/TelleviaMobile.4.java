package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.util.Base64;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.webservice.ElginNFCeServiceWs;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.util.Map;

import org.json.JSONObject;

import codec.Base64Decoder;
import soap.SoapEnvelope;
import soap.XmlNode;
import soap.XmlValue;
import transport.SoapTransport;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener{

	private Context context;
	private NFCe nf;
	private NFSe ns;
	private boolean contingenciaOffline = false;
	private Map<String, String> mpConstFramework;
	private AComunicacao comm;
	
/************************************************************
	//############### ENVIO DE DOCUMENTOS FISCAIS #############
	*************************************************************/
	
	private int wsEnviarCupomNFCeElgin(String[] pszXmls, String pszChaveEmpresa, String pszIdentificacaoPDV,
			String pszVersao, String pszGne, String pszDirDll, int pnQtdeMsg, String[] pszRetornos, int pnAmbiente,
			boolean pbUsarCtg, boolean pbTrataExcecao) {

		// Sends pnQtdeMsg NFC-e documents and stores the decoded authorized XML in pszRetornos[0]
		// and RetornoWS.xml. Returns 1 on success, otherwise an error code or an exception
		// depending on TRATAEXCECAO.
		int retorno = -1;
		ITServiceWs itService = ITServiceWs.getInstancia();
		ElginNFCeServiceWs elginService = ElginNFCeServiceWs.getInstancia();
		String cnpjEmitente = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
		String marcaSat = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
		String emailAviso = Utils.pesquisarValor("AVISOSERV\\email", 1, context);
		String diasAviso = Utils.pesquisarValor("AVISOSERV\\dias", 1, context);
		
		try {
			retorno = itService.verificarWs(cnpjEmitente, marcaSat, impressora, context);
			// -8 is the "user not authorized" answer from the check service.
			if (retorno == -8) {
				throw new TelleviaException(retorno, "Usuário não Autorizado");
			}
		} catch (TelleviaException de) {
			// With TRATAEXCECAO set to "FALSE" the code is returned; any other value rethrows.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");
				return retorno;
			}
			else
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");
				throw de;
			}
		}

		try {	
			// Bloco destinado à execução do procedimento de teste dos
			// parâmetros de entrada
			log(1, "Iniciando conexao ao webservice Elgin");
			if (pszChaveEmpresa == null || pszChaveEmpresa.trim().equals("")) {
				throw new TelleviaException(-99,
						"O parametro de Chave da Empresa esta vazia ou invalida");
			}
			if (pszIdentificacaoPDV == null || pszIdentificacaoPDV.trim().equals("")) {
				throw new TelleviaException(-99,
						"O parametro de Identificacao de PDV esta vazio ou invalido");
			}
			if (pszDirDll == null || pszDirDll.trim().equals("")) {
				throw new TelleviaException(-99,
						"O parametro de Versao do GNE esta vazio ou invalido");
			}
			if (pnQtdeMsg <= 0) {
				throw new TelleviaException(-99,
						"O parametro de Quantidade de Documentos esta invalido");
			}
			if (getContext() == null) {
				retorno = -14;
				// Marking the document as a query makes the catch block skip the contingency
				// report and fnVerificarExceptionWS, so the caller gets -14 unchanged.
				pszXmls[0] = "<Consulta></Consulta>";
				throw new TelleviaException(-14,"Erro encontrado: Nao existe Context setado para conexao com webservice");
			}

			nf.gerarXmlInfo(getContext(), 6, 12,
					3, 1, this.context);

			String[] arrStrEndereco = { "", "",
					"https://homolog.nfce.staging.veraciti.com.br/api/v1",
					"https://homolog.nfce.staging.veraciti.com.br/api/v1" };

			
			// Bloco de envio do XML
			String tokenWS = "";
			// Puxa o endereço do WS,caso nao tiver criado, ou esteja vazio
			// vai utilizar o padrao por default setado na variável acima
			String endPoint = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);

			if (endPoint.equals("")) {
				// pnAmbiente indexes the table above. 0 and 1 give an empty endpoint, and values
				// outside 0..3 throw inside the try.
				endPoint = arrStrEndereco[pnAmbiente];	
			}
			
			log(1, "Endpoint de envio [ " + endPoint + " ]");

			// Caso a comunicação seja via BLUETOOTH ela deve ser interrompida
			// para conectar-se ao web services. Ao final desta, deve ser
			// restabelecida
			boolean bReconectarBt = false;
			String pszTipoComunicacao = comm.getPszTipoComunicacao();
			// The Bluetooth link is closed for the web service call and reopened after all
			// documents are sent. A failed reopen is ignored.
			if (pszTipoComunicacao != null && pszTipoComunicacao.equals("BLUETOOTH") && comm.isConnected()) 
			{
				comm.fechar();
				bReconectarBt = true;
			}

			String empkel = Utils.pesquisarValor("CONFIGURACAO\\EmpPK", 1, this.context) + ":"	+ Utils.pesquisarValor("CONFIGURACAO\\EmpCK", 1, this.context);
			String encoded = Base64.encodeToString(empkel.getBytes(), Base64.NO_CLOSE);
			// Android Base64 without NO_WRAP breaks the output every 76 characters, so only the
			// first two lines are joined here. The "EmpPK:EmpCK" pair must encode to between 77
			// and 152 characters. For example, 60 bytes give 80 characters, split as 76 + 4.
			String[] credential = encoded.split("\n");
			String wsServiceUrl = endPoint + "/auth2_token/token";
			String nfceBasicCredential = credential[0] + credential[1];
			
			tokenWS = elginService.generateToken(wsServiceUrl, nfceBasicCredential);
			/** SERVICE WS FOR SEND NFCE */
			String response = "";
			// pszXmls must hold at least pnQtdeMsg entries. Each document is cut at its first
			// carriage return, and only the last response is kept for parsing below.
			for (int i = 0; i < pnQtdeMsg; i++) {
				pszXmls[i] = Utils.retirarAcentuacao(pszXmls[i]);
				int pos = pszXmls[i].indexOf("\r");
				if (pos != -1)
					pszXmls[i] = pszXmls[i].substring(0, pos);
				log(16, "Enviando XML ao webservice");
				response = elginService.sendDocument(endPoint, tokenWS, pszXmls[i]);
			}

			if (bReconectarBt) 
			{
				try {
					comm.iniciar();
				} catch (TelleviaException e) { /* falha na reconexao e ignorada */}
			}

			JSONObject jsonObj_response = new JSONObject(response);
			String response_xml_aux = "";
			// The service answers with either "xml" or "response_xml". The second key is tried
			// only when the first is absent.
			try {
				response_xml_aux = jsonObj_response.getString("xml");
			} catch (Exception e) {
				response_xml_aux = jsonObj_response.getString("response_xml");
			}
			
			boolean responseConting1 = false;
			try 
			{
				// A missing contingency flag is read as false.
				responseConting1 = jsonObj_response.getBoolean("issued_in_contingency");
			} catch (Exception e) {}
			

			log(16, "Envio realizado com sucesso");
			if (response != "") {

				if (response_xml_aux != null) {
					log(16, "Retorno do webservice [ " + response + " ]");

					Utils.retWS[9] = responseConting1 ? "109"	: "100";
					Utils.retWS[5] = "Sucesso";

					if (responseConting1)
					{
						retorno = fnIniciarContingencia(109, "");
					}

					String xml;
					try {
						byte[] base64_decoder = Base64Decoder.decode(jsonObj_response.getString("xml"));
						xml = new String(base64_decoder);
					} catch (Exception e) {
						try {
							byte[] base64_decoder = Base64Decoder.decode(jsonObj_response.getString("response_xml"));
							xml = new String(base64_decoder);
						} catch (Exception e2) {
							throw new TelleviaException(-1, "NFCe não autorizada. " + response_xml_aux);
						}
					}

					// Faz Saneamento / Tratamento do código informado pelo
					// Webservice, para dessa forma tomar a ação correta
					// com base nas respostas do WebService
					String codigo_status;
					String motivo;
					// Voiding responses carry codigo_status/motivo. Others carry
					// sefaz_status_code/status, and event responses nest them under
					// informacao_evento.
					if (pszXmls[0].contains("<Inutilizacao>")) {
						codigo_status = jsonObj_response
						.getString("codigo_status");
						motivo = jsonObj_response.getString("motivo");
					} else {
						try {
							codigo_status = jsonObj_response
							.getString("sefaz_status_code");
							motivo = jsonObj_response.getString("status");
						} catch (Exception e) {
							codigo_status = jsonObj_response.getJSONObject("informacao_evento").getString("codigo_status");
							jsonObj_response = jsonObj_response.getJSONObject("informacao_evento");
							motivo = jsonObj_response.getString("motivo");
						}
					}

					// Gives "06.12.03", matching the 6, 12, 3 passed to gerarXmlInfo.
					String retornoDia = String.format("%02d.%02d.%02d", 6, 12, 3);

					retorno = itService.enviarDadosEmissao(
							pszXmls[0], xml, pszChaveEmpresa,
							impressora, marcaSat, "",
							retornoDia,
							emailAviso, diasAviso, context);

					if (retorno != -8) {
					
						// Status 105 and 501 are both treated as a failed send.
						if (codigo_status.equals("105")) {
							// Set to a query so the catch block does not report this rejected
							// document as a contingency emission.
							pszXmls[0] = "<Consulta></Consulta>";
							throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigo_status + ", " + motivo);
						} else {
							if (codigo_status.equals("501")) 	{
								pszXmls[0] = "<Consulta></Consulta>";
								throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigo_status + ", " + motivo);
							}
							else {
								// After an authorized send, a tpEmis of 9 is written back as 1 and
								// the offline contingency flag is cleared.
								if (Utils.pesquisarValor("IDE\\tpEmis", 1, this.context).equals("9")) {
									contingenciaOffline = false;
									Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, this.context);
								}

								pszRetornos[0] = xml;
								log(16, "Gravando resposta do webservice");
								Utils.apagarArquivo("RetornoWS.xml", this.context);
								Utils.gerarArquivo(pszRetornos[0].trim(), "RetornoWS.xml", this.context);

								log(16, "Finalizando conexao com webservice");
								this.contingenciaOffline = false;
							}
						}
					}
					else
					{
						throw new TelleviaException(retorno, "Usuário não Autorizado");
					}

					log(16, "wsEnviarCupomNFCe(1)");
					return 1;
										
				} else {
					log(16, "Erro ao obter resposta do webservice");
					throw new NullPointerException();
				}
			} else {
				throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
			}

		} catch (Exception e) {
			String errorMsg = "";

			// Contingency data is reported only for real emissions, never for queries or events.
			if (!pszXmls[0].contains("<Consulta>") && !pszXmls[0].contains("</Consulta>") && 
				!pszXmls[0].contains("<EnvioEvento>")	&&	!pszXmls[0].contains("</EnvioEvento>")) {
				itService.enviarDadosEmissaoCtg(pszXmls[0],
					pszChaveEmpresa, impressora, marcaSat, "",
					String.format("%02d.%02d.%02d", 6, 12, 3), emailAviso, diasAviso, context);
				retorno = fnVerificarExceptionWS(e, pbTrataExcecao);
			}
	
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");	
				return retorno;
			}
			else
			{
				log(16, "wsEnviarCupomNFCe(" + retorno + ")");				
				errorMsg = "Erro de comunicacao com o webservice: " + e.getMessage();
				throw new TelleviaException(retorno, errorMsg);
			}
		}
	}
	
	/**
	 * Sends one NFS-e through SOAP and fills pszRetornos with each returned document. Returns 1 on
	 * success.
	 */
	private int wsEnviarCupomNFSe(String pszXml, String pszChaveEmpresa, String parCo, String pszSenha,
			String[] pszRetornos, String pszParametros, boolean pbUsarCtg, boolean pbTrataExcecao) {

		int retorno = -1;

		try {
			log(1, "Inicia Web services!");
			String md5Val = ns.gerarMD5(pszSenha,
					pszXml.replaceAll("\r\n", ""));			
			String xmlInfo = ns.gerarXmlInfo(context, 6, 12, 3, 0, this.context);

			if (pszChaveEmpresa == null || pszChaveEmpresa.trim().equals("")) {
				throw new TelleviaWebServiceException(
						"O parametro de Chave da Empresa esta vazia ou invalida.");
			}
			
			// Endereços de acesso ao webservice
			String[] arrStrEndereco = { "",
					"https://app.invoicy.com.br/arecepcao.aspx?wsdl",
					"https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
					"https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" };

			// tpAmb indexes the endpoint table. 0 gives an empty address, so only 1..3 reach a
			// server.
			int pos_ambiente = Integer.valueOf(Utils.pesquisarValor("NFSe\\tpAmb",0, context));

			SoapTransport ht = new SoapTransport(arrStrEndereco[pos_ambiente], getTimeout());
			String namespace = "InvoiCy";				
			XmlNode requestNode, Invoicyrecepcao, infoElement ,cabecalho, dados, dadosItem;

			requestNode = new XmlNode(namespace, "Execute");
			Invoicyrecepcao = new XmlNode(namespace, "InvoiCy");
			infoElement = new XmlNode(namespace, "Informacoes");
			infoElement.put("Texto", xmlInfo);
			cabecalho = new XmlNode(namespace, "Cabecalho");
			cabecalho.put("EmpPK", pszChaveEmpresa);			
			cabecalho.put("EmpCK", md5Val);
			cabecalho.put("EmpCO", parCo);
			Invoicyrecepcao.put("Cabecalho", cabecalho);
			Invoicyrecepcao.put("Informacoes", infoElement);
			dados = new XmlNode(namespace, "Dados");
			dadosItem = new XmlNode(namespace, "DadosItem");
			dadosItem.put("Documento", pszXml);
			dadosItem.put("Parametros", pszParametros);				
			dados.put("DadosItem", dadosItem);
			Invoicyrecepcao.put("Dados", dados);
			requestNode.put("Invoicyrecepcao", Invoicyrecepcao);

			SoapEnvelope soapEnvelope = new SoapEnvelope();			
			soapEnvelope.body = requestNode;
			soapEnvelope.expectsResponse = true;
			
			log(1,"Inicia envio ");
			ht.call("InvoiCy/Execute", soapEnvelope);
			Object myresult = soapEnvelope.getResponse();
			// The response is saved before the null check, so a null result is written as the text
			// "null".
			int retorno2 = Utils.fnGravarLocalArquivo(String.valueOf(myresult), "RetornoWSNS", ".txt",
					"", 0, this.context);
			
			if(retorno2==-1){
				throw new TelleviaException(-52, "Erro ao gerar arquivo de retorno do envio da NFSe");
			}
			
			log(1, "NFSe enviada com sucesso");

			if (myresult == null) 
			{
				throw new TelleviaException(-1,
						"Erro ao pegar a resposta. Resposta NULA.");
			} else {
				if (myresult instanceof XmlNode) 
				{
					requestNode = (XmlNode) myresult;
					Invoicyrecepcao = (XmlNode) requestNode.get("Mensagem");
					XmlNode mensagemItem = (XmlNode) Invoicyrecepcao.get("MensagemItem");
					XmlValue codigo = (XmlValue) mensagemItem.get("Codigo");
					XmlNode documentos = (XmlNode) mensagemItem.get("Documentos");
					int tamanhoLista = documentos.children.size();
					XmlValue xmlResposta = null;				

					// pszRetornos needs one slot per returned document. An empty list leaves
					// xmlResposta null and ends in the catch block.
					for (int i = 0; i < tamanhoLista; i++) {
						dados = (XmlNode) documentos.get(i);
						xmlResposta = ((XmlValue) dados.get("Documento"));
						log(1, "Pegando resposta webService");
						pszRetornos[i] = xmlResposta.toString();
					}

					setTipoEnvio(null);
					// Slot 0 ends up holding the last document returned.
					pszRetornos[0] = xmlResposta.toString();
					log(16, "Web Service Executado com sucesso!");
					
					retorno = 1;

				} else {
					retorno = -1; //Resposta não conexa a lib
					log(1, "Erro ao pegar resposta");
					throw new TelleviaException(
							retorno,
							"Erro ao pegar a resposta. (" + myresult.toString() + ")");
				}
			}
		} catch (Exception e) {
			String errorMsg = "";
			
			// Every failure, whatever its cause, is either returned as retorno (-1 unless already
			// set) or rethrown as a generic "Contingencia" exception.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return retorno;	
			}
			else
			{
				errorMsg = "Contingencia";
				throw new TelleviaComunicacaoException(errorMsg);
			}
		}
		return retorno;
	}
}
