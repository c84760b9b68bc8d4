/*
 * Runs SAT fiscal commands over one of two transports picked when the object is built: a
 * concentrator client that is sent an XML document built by FiscalDocument, or a USB port that is
 * sent a command string built by SatCommands. Each method logs its request, sends it, reads the
 * reply, and returns what logResponse gives back for that reply. On failure the port, when
 * present, is closed, the error is logged and the same exception is rethrown to the caller.
 */
package fiscal;

import android.content.Context;

import tellevia.sat.mobile.ConcentratorClient;
import tellevia.sat.mobile.FiscalDocument;
import tellevia.sat.mobile.SatCommands;
import tellevia.sat.mobile.SatLog;
import tellevia.sat.mobile.UsbTransport;
import br.com.tellevia.framework.mobile.TextConcat;

public final class FiscalCommands 
{	
	
	/**
	 * Builder and log exist in both modes; the other three fields are set only by the branch the
	 * constructor takes and stay null otherwise.
	 */
	public final SatCommands _builder; 
	public final SatLog _log; 
	public ConcentratorClient _concentratorClient; 
	public UsbTransport _port;
	public FiscalDocument _encoder;
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// Construtores
	////////////////////////////////////////////////////////////////////////////////////////////
	public FiscalCommands(boolean useConcentrator, Context context) throws Exception
	{
		this._builder = new SatCommands(); 
		this._log = new SatLog(); 
		
		// Exactly one transport is created: with the concentrator, _concentratorClient and
		// _encoder are set and _port stays null; otherwise only _port is set. The sending methods
		// test _concentratorClient for null to choose the path.
		if (useConcentrator)
		{
			this._concentratorClient = new ConcentratorClient(); 
			this._encoder = new FiscalDocument(); 
		}
		else
		{
			this._port = new UsbTransport(context);
		}
	}



	/**
	 * Consulta o status operacional do SAT pela porta USB.
	 */
	public final String queryOperationalStatus(int sessionNumber, String activationCode) throws Exception
	{
		// The request is logged before any I/O, so it is recorded even when connecting then fails.
		this._log.logRequest("ConsultarStatusOperacional", 1, new String[] { TextConcat.concat("", sessionNumber), activationCode }); 		
		
		StringBuffer receiveBuffer = new StringBuffer(); 
		
		String serialResponse = ""; 
		
		try
		{
			// Connects lazily and reuses an existing device across calls. This method always goes
			// through _port, so it needs an instance built with useConcentrator false.
			if (this._port.device == null)
			{
				this._port.connect();
			}			
			
			String command = this._builder.queryOperationalStatus(sessionNumber, activationCode); 
			
			this._port.write(command);
			
			// The read limit differs per command: 3000 here, 4000 for a sale and 2000 for a
			// cancellation.
			this._port.read(receiveBuffer, 3000);
			
			// descarta os 3 primeiros caracteres da resposta
			serialResponse = receiveBuffer.toString().substring(3); 			
		}
		catch(Exception e)
		{
			// A reply shorter than three characters makes substring throw, which also lands here
			// and closes the port.
			this._port.close();
			this._log.logMessage(2, "Erro ao enviar e receber comando: " + e.getMessage());  
			
			throw e; 
		}	

		return this._log.logResponse(1, "ConsultarStatusOperacional", serialResponse); 
	}
	
	/*
	* Envia os dados da venda ao SAT, pelo concentrador quando houver,
	* senão pela porta USB.
	*/
	public final String sendSaleData(int sessionNumber, String activationCode, String saleData) throws Exception
	{
		this._log.logRequest("EnviarDadosVenda", 1, new String[] { TextConcat.concat("", sessionNumber), activationCode, saleData }); 		
		
		StringBuffer receiveBuffer = new StringBuffer(); 
		
		String serialResponse = ""; 
		
		try
		{
			if (this._concentratorClient != null)
			{
				String xml = this._encoder.build(Integer.toString(sessionNumber), "VENDA", activationCode, "", saleData);
				
				// The concentrator's reply is used as is, without dropping the three leading
				// characters that the USB path discards.
				serialResponse = this._concentratorClient.send(xml);
			}
			else
			{
				if (this._port.device == null)
				{
					this._port.connect();
				}			
				
				String command = this._builder.sendSaleData(sessionNumber, activationCode, saleData); 
				
				this._port.write(command);
				
				this._port.read(receiveBuffer, 4000);
				
				// descarta os 3 primeiros caracteres da resposta
				serialResponse = receiveBuffer.toString().substring(3);
			}		
		}
		catch(Exception e)
		{
			// _port is null in concentrator mode, so this check keeps close from throwing inside
			// the handler and replacing the original exception.
			if (this._port != null)
			{
				this._port.close();
			}
			this._log.logMessage(2, "Erro ao enviar e receber comando: " + e.getMessage());  
			
			throw e; 
		}	

		// The caller receives logResponse's result for the reply, not serialResponse directly.
		return this._log.logResponse(1, "EnviarDadosVenda", serialResponse); 
	}
	
	/**
	 * Cancela a última venda, pelo concentrador quando houver, senão pela
	 * porta USB.
	 */
	public final String cancelLastSale(int sessionNumber, String activationCode, String accessKey, String cancelData) throws Exception
	{
		this._log.logRequest("CancelarUltimaVenda", 1, new String[] { TextConcat.concat("", sessionNumber), activationCode, accessKey, cancelData }); 		
		
		StringBuffer receiveBuffer = new StringBuffer(); 
		
		String serialResponse = ""; 
		
		try
		{
			if (this._concentratorClient != null)
			{
				// For a cancel, the access key takes the slot left empty for a sale.
				String xml = this._encoder.build(Integer.toString(sessionNumber), "CANCELAMENTO", activationCode, accessKey, cancelData);
				
				serialResponse = this._concentratorClient.send(xml);
			}
			else
			{
				if (this._port.device == null)
				{
					this._port.connect();
				}				
				
				String command = this._builder.cancelLastSale(sessionNumber, activationCode, accessKey, cancelData); 
				
				this._port.write(command);
				
				this._port.read(receiveBuffer, 2000);
				
				// descarta os 3 primeiros caracteres da resposta
				serialResponse = receiveBuffer.toString().substring(3);
			}
		}
		catch(Exception e)
		{
			if (this._port != null)
			{
				this._port.close();
			}
			this._log.logMessage(2, "Erro ao enviar e receber comando: " + e.getMessage());  
			
			throw e; 
		}	

		return this._log.logResponse(1, "CancelarUltimaVenda", serialResponse); 
	}	
}
