package br.com.tellevia.framework.mobile.camera.dependencies;

import android.os.Handler;

/**
 * Quem recebe os resultados da thread de decode: devolve o handler da captura.
 */
public interface ISendHandler {
	Handler getHandler();
}
