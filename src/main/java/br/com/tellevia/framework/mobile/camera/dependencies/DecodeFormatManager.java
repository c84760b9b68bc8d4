package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Le da Intent (extra SCAN_FORMATS, nomes separados por virgula) os formatos aceitos na leitura.
 */
public final class DecodeFormatManager {

	private DecodeFormatManager() {
	}

	/**
	 * Devolve null quando nenhum formato foi informado: todos sao aceitos.
	 */
	public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formatos = intent.getStringExtra("SCAN_FORMATS");
		if (formatos == null || formatos.trim().isEmpty()) {
			return null;
		}
		Vector<BarcodeFormat> lista = new Vector<BarcodeFormat>();
		for (String nome : formatos.split(",")) {
			lista.add(BarcodeFormat.valueOf(nome.trim()));
		}
		return lista;
	}
}
