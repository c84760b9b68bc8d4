package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Printer code "Q4": an 80 mm ESC/POS printer, handled by the framework like EPSON (48 columns,
 * 64 condensed, QR and barcode commands with the EPSON layout, gerarCodBarras for the SAT key).
 */
public class Q4 extends EPSON {

	public Q4(Context context) {
		super(context);
	}
}
