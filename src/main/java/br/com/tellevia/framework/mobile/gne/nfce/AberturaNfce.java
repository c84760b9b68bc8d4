/*
 * Starts the persisted record of a sale. gerarPersistencia builds code "00", Utils.D_ASTERISCO,
 * the CPF/CNPJ argument and CRLF, writes that to Persistencia.txt, sets the in-memory flag and
 * returns the text. verificaMaquina checks the machine against status list "0,5,6" and rethrows
 * any failure with a prefixed message.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
* Persistencia e verificar maquina
*
*/
class AberturaNfce extends Persistencia {
	
	public AberturaNfce() { }
	
	@Override
	public String gerarPersistencia( String pszCpfCNPJ, Context ctx ) {
		String CODIGO = "00";
		
		// Assigning rather than appending drops any earlier text in the shared buffer.
		Utils.textoPersistencia = CODIGO;
		Utils.textoPersistencia += Utils.D_ASTERISCO;
		Utils.textoPersistencia += pszCpfCNPJ;
		Utils.textoPersistencia += "\r\n";
		
		Utils.gerarArquivo(Utils.textoPersistencia, "Persistencia.txt", ctx);
		
		persistenciaMemoria_flag = true;
		
		return Utils.textoPersistencia;
	}
	
	@Override
	public void verificaMaquina( Context ctx ) throws TelleviaException {
		
		try {
			Utils.verificarMaquinStatus("0,5,6", 1, ctx);
		} catch (TelleviaException e) {
			throw new TelleviaException("CF-e nao em estado de abertura." + e.getMessage());
		}
	}
}
