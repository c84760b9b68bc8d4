package br.com.tellevia.framework.mobile.camera.dependencies.config;

import java.io.Serializable;

/**
 * Opcoes da leitura de codigos de barras pela camera.
 */
public class ZXingLibConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Copia o texto lido para a area de transferencia. */
	public boolean copyToClipboard = false;
	/** Toca um beep ao ler um codigo. */
	public boolean playBeepOnDecoded = true;
	/** Vibra ao ler um codigo. */
	public boolean vibrateOnDecoded = false;
	/** Le codigos claros sobre fundo escuro (imagem invertida). */
	public boolean reverseImage = false;
	/** Liga a luz (flash) da camera durante a leitura. */
	public boolean useFrontLight = false;
	/** Usa a camera frontal em vez da traseira. */
	public boolean useFrontCam = false;
}
