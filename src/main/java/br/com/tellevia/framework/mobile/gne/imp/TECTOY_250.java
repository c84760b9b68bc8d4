package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Printer code "TECTOY": the TecToy 58 mm ESC/POS printer, with the layout of the 58 mm ESC/POS
 * format (32 columns, 42 condensed).
 */
public class TECTOY_250 extends Datec_250 {

	public TECTOY_250(Context context) {
		super(context);
	}
}
