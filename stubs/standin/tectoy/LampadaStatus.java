/*
 * Stand-in for the K2 / K2 Mini status-lamp service (package com.sunmi.statuslampmanager, bound by
 * intent): the lamp. Records every call in order and keeps what the lamp shows (the colours set since
 * it was last turned off, or the blink running).
 */
package standin.tectoy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import statuslamp.StateLamp;

public class LampadaStatus extends StateLamp.Stub {
	public static final String PACOTE = "com.sunmi.statuslampmanager";
	public static final String ACAO = "com.sunmi.statuslamp.service";

	public final List<String> chamadas = Collections.synchronizedList(new ArrayList<String>());
	/** Colours lit since the last turnOff (a blink counts as lit), one entry per colour call. */
	public final List<String> acesas = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void setColor(String cor) {
		chamadas.add("setColor(" + cor + ")");
		acesas.add(cor);
	}

	@Override
	public void blink(int ligadoMs, int desligadoMs, String cor) {
		chamadas.add("blink(" + ligadoMs + "," + desligadoMs + "," + cor + ")");
		acesas.add("piscando " + ligadoMs + "/" + desligadoMs + " " + cor);
	}

	@Override
	public void turnOff() {
		chamadas.add("turnOff()");
		acesas.clear();
	}
}
