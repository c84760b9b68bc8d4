/*
 * Defines an abstract base for SAT access: subclasses supply communication, data sending,
 * cancelling the last sale and status and error reporting. The shared methods here read stored
 * configuration values with pesquisarValor and pass them to a single web service instance.
 * numeroSessao saves a random session number to configuration, while verificarWs and
 * enviarDadosEmissao turn a web service result of -8 into a TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.util.Random;

public abstract class Interface_Sat extends Utils
{	
	public Interface_Sat()
	{
	}
	
	/**
	 * Web service instance fetched once per object and used by both web service calls below.
	 */
	private final ITServiceWs WS_IT = ITServiceWs.getInstancia();

	// Generates a random session number and stores it in the configuration
	public int numeroSessao(Context context)
	{
		log(16, "numeroSessao()");
		Random gerador = new Random();
		// The bound is exclusive, so the number ranges from 0 to 999998 and may have fewer than
		// six digits, such as 42.
		int num = gerador.nextInt(999999);
		String s = String.valueOf(num);
		RegAlterarValor("CONFIGURACAO\\numeroSessao",s,2,context);
		log(16, "numeroSessao("+num+")");
		return num;		
	}

	//===========================================================================
	// Public Methods
	//===========================================================================
	public abstract boolean abreComunicacao(Context context);
	
	public abstract String cancelaUltimaVenda(String pDados);
	
	public abstract String enviaDados(String pEntrada, int tipoXml);
	
	public abstract String getCodAvisoErro();
	
	public abstract String getMsgAvisoErro();
	
	public void verificarWs(Context context)
	{
		String cnpj = pesquisarValor("EMIT\\CNPJ",2,context);
		String Impressora = pesquisarValor("CONFIGURACAO\\Impressora",2,context);
		String marcaSAT = pesquisarValor("CONFIGURACAO\\marcaSAT",2,context);	

		// Only -8 raises an exception; any other return code is ignored.
		if(WS_IT.verificarWs(cnpj, marcaSAT, Impressora, context) == -8)
			throw new TelleviaException(-8, "Usuário não Autorizado");
	}
	
	public void enviarDadosEmissao(String cupomVendaXml, String numeroSerie, Context context)
	{
		String EmpPK = pesquisarValor("CONFIGURACAO\\EmpPK",1,context);
		String Impressora = pesquisarValor("CONFIGURACAO\\Impressora",2,context);
		String marcaSAT = pesquisarValor("CONFIGURACAO\\marcaSAT",2,context);	
		String emailServ = pesquisarValor("AVISOSERV\\email",1,context);
		String diasAviso = pesquisarValor("AVISOSERV\\dias",1,context);
		// Sends the sale XML with configured company, printer and notice settings plus the
		// framework version; the sixth argument is always empty.
		int retorno = WS_IT.enviarDadosEmissao(cupomVendaXml, numeroSerie, 
					EmpPK, Impressora, marcaSAT, "",  TelleviaMobile.retornaVersao(), emailServ,
					diasAviso,context);
		
		if(retorno == -8)
			throw new TelleviaException(retorno, "Usuário não Autorizado");
	}	
	
	public abstract int ConsultarStatusOperacional();
	
	public abstract String ConsultarStatusOperacionalStr();
}
