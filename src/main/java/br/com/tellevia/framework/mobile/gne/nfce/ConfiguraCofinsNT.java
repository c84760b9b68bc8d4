/*
 * Holds a COFINSNT tax configuration in memory. It builds "I@M@P", Utils.D_CERQUILHA, the tag,
 * Utils.D_PIPE and the parameters, then stores the text in Utils.textoPersistencia and
 * Utils.pszImpostoCOFINS, sets bImpostoCOFINS and zeroes erro. verificaMaquina requires status
 * list "1,2,3"; on failure it sets -100 and rethrows.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class ConfiguraCofinsNT extends Persistencia {
	
	public ConfiguraCofinsNT() { }
	
	@Override
	public String gerarPersistencia( String parametros, Context ctx ) {		
		String textoPersistencia = "I@M@P" + Utils.D_CERQUILHA + "COFINSNT" + Utils.D_PIPE + parametros;
		
		Utils.textoPersistencia = textoPersistencia;
		
		// The COFINS slot is shared with the other COFINS variants, so the last call made wins.
		Utils.pszImpostoCOFINS = textoPersistencia;
		Utils.bImpostoCOFINS = true;
		Utils.erro = 0;
		
		persistenciaMemoria_flag = true;
		
		return textoPersistencia;
	}

	@Override
	public void verificaMaquina( Context ctx ) throws TelleviaException {
		try {
			Utils.verificarMaquinStatus("1,2,3", 1, ctx);
		} catch (TelleviaException e) {
			Utils.erro = -100;
			throw new TelleviaException("CF-e nao em estado de abertura/venda/totalizacao." + e.getMessage());
		}
	}
}
