/*
 * Stand-in for the Sunmi scanner service (package com.sunmi.scanner, bound by intent): the scanner.
 * Records the calls; on startScan it reads the code placed in front of it (codigoNaJanela) and
 * broadcasts it as the service does (com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED, extra "data");
 * getScannerModel answers its model id.
 */
package standin.tectoy;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scanner.IScanInterface;

public class ServicoScanner extends IScanInterface.Stub {
	public static final String PACOTE = "com.sunmi.scanner";
	public static final String ACAO = "com.sunmi.scanner.IScanInterface";
	public static final String CODIGO_LIDO = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";

	private final Context ctx;
	public final int modelo;
	public final List<String> chamadas = Collections.synchronizedList(new ArrayList<String>());
	/** The code in front of the reader (null: nothing to read). */
	public volatile String codigoNaJanela;
	private volatile boolean lendo;

	public ServicoScanner(Context ctx, int modelo) {
		this.ctx = ctx;
		this.modelo = modelo;
	}

	@Override
	public void startScan() {
		chamadas.add("startScan");
		lendo = true;
		String codigo = codigoNaJanela;
		if (codigo != null)
			ctx.sendBroadcast(new Intent(CODIGO_LIDO).putExtra("data", codigo));
	}

	@Override
	public void stopScan() {
		chamadas.add("stopScan");
		lendo = false;
	}

	@Override
	public int getScannerModel() {
		chamadas.add("getScannerModel");
		return modelo;
	}

	public boolean lendo() {
		return lendo;
	}
}
