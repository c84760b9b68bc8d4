package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Printer code "TECTOY_80": the TecToy 80 mm ESC/POS printer, with the layout of the 80 mm
 * ESC/POS formats (48 columns, 64 condensed).
 */
public class TECTOY_380 extends EPSON {

	public TECTOY_380(Context context) {
		super(context);
	}
}
