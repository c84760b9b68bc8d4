/*
 * Stand-in for Zebra's DataWedge (the scanner-profile service reached by broadcast
 * com.symbol.datawedge.api.ACTION): keeps the profiles it is told to create and, for each, its app
 * list and plugin settings (a later SET_CONFIG replaces them), and records each command in order.
 */
package standin.tectoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DataWedge extends BroadcastReceiver {
	public static final String ACAO = "com.symbol.datawedge.api.ACTION";

	public final List<String> comandos = Collections.synchronizedList(new ArrayList<String>());
	/** Profile name to its settings: "APP_LIST" (package/activities) and one entry per plugin. */
	public final Map<String, Map<String, String>> perfis = Collections.synchronizedMap(new TreeMap<String, Map<String, String>>());

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		String criar = extras.getString("com.symbol.datawedge.api.CREATE_PROFILE");
		if (criar != null) {
			comandos.add("CREATE_PROFILE " + criar);
			perfis.putIfAbsent(criar, new TreeMap<String, String>());
		}
		Bundle config = extras.getBundle("com.symbol.datawedge.api.SET_CONFIG");
		if (config == null)
			return;
		String nome = config.getString("PROFILE_NAME");
		comandos.add("SET_CONFIG " + nome);
		Map<String, String> perfil = perfis.get(nome);
		if (perfil == null && "CREATE_IF_NOT_EXIST".equals(config.getString("CONFIG_MODE")))
			perfis.put(nome, perfil = new TreeMap<String, String>());
		if (perfil == null)
			return;
		Parcelable[] apps = config.getParcelableArray("APP_LIST");
		if (apps != null) {
			List<String> lista = new ArrayList<String>();
			for (Parcelable p : apps)
				lista.add(((Bundle) p).getString("PACKAGE_NAME") + "/" + String.join(",", ((Bundle) p).getStringArray("ACTIVITY_LIST")));
			perfil.put("APP_LIST", String.join(";", lista));
		}
		Bundle plugin = config.getBundle("PLUGIN_CONFIG");
		if (plugin != null) {
			StringBuilder s = new StringBuilder();
			Bundle params = plugin.getBundle("PARAM_LIST");
			if (params != null)
				for (String k : new TreeSet<String>(params.keySet()))
					s.append(s.length() > 0 ? " " : "").append(k).append('=').append(params.get(k));
			perfil.put(plugin.getString("PLUGIN_NAME"), s.toString());
		}
	}
}
