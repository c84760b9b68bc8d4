/*
 * Holds a fuel configuration in memory. gerarPersistencia builds "CONF", Utils.D_CERQUILHA,
 * "COMB", Utils.D_PIPE and the configuration, stores it in Utils.textoPersistencia and
 * Utils.pszConfiguracaoCombustivel, raises bConfiguracaoCombistivel and clears erro. Unlike the
 * tax configurations, verificaMaquina accepts only status list "1,2".
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class ConfiguraCombustivel extends Persistencia {
	public ConfiguraCombustivel() { }
	
	@Override
	public String gerarPersistencia( String cfg, Context ctx ) {
		String textoPersistencia = "CONF" + Utils.D_CERQUILHA + "COMB" + Utils.D_PIPE + cfg;
		
		Utils.textoPersistencia = textoPersistencia;
		
		// One shared field, so a second call replaces the first configuration.
		Utils.pszConfiguracaoCombustivel = textoPersistencia;
		Utils.bConfiguracaoCombistivel = true;
		Utils.erro = 0;
		
		persistenciaMemoria_flag = true;
		
		return textoPersistencia;
	}

	@Override
	public void verificaMaquina( Context ctx ) throws TelleviaException {
		try {
			Utils.verificarMaquinStatus("1,2", 1, ctx);
		} catch (TelleviaException e) {
			Utils.erro = -100;
			throw new TelleviaException("CF-e nao em estado de abertura/venda." + e.getMessage());
		}
	}
}
