/*
 * Holds an ICMS20 tax configuration in memory. gerarPersistencia builds "I@M@P",
 * Utils.D_CERQUILHA, the tag, Utils.D_PIPE and the argument, copies it to Utils.textoPersistencia
 * and Utils.pszImpostoICMS, raises bImpostoICMS and resets erro. verificaMaquina requires status
 * list "1,2,3" and sets -100 on failure.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class ConfiguraICMS20 extends Persistencia {
	
	public ConfiguraICMS20() { }
	
	@Override
	public String gerarPersistencia( String pszAliquota, Context ctx ) {		
		String textoPersistencia = "I@M@P" + Utils.D_CERQUILHA + "ICMS20" + Utils.D_PIPE + pszAliquota;
		
		Utils.textoPersistencia = textoPersistencia;
		
		// The ICMS slot is single and shared, so the last configuration call wins.
		Utils.pszImpostoICMS = textoPersistencia;
		Utils.bImpostoICMS = true;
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
