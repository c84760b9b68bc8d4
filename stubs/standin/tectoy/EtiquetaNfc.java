/*
 * Stand-in for an NFC tag holding NDEF data (NFC Forum type 2): the android.nfc.Tag handed to the app
 * in a tag-discovered intent, with the tag service behind it (INfcTag) answering connect, the NDEF
 * read and write, and the timeout reset and reconnect done on close. It keeps the NDEF message written to it and
 * records the calls.
 */
package standin.tectoy;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EtiquetaNfc implements InvocationHandler {
	public final byte[] id;
	public final List<String> chamadas = Collections.synchronizedList(new ArrayList<String>());
	public volatile NdefMessage mensagem;

	public EtiquetaNfc(byte[] id) {
		this.id = id.clone();
	}

	/** The tag as the NFC service hands it over. */
	public Tag tag() {
		Bundle ndef = new Bundle();
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		INfcTag servico = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, this);
		return new Tag(id, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 1L, servico);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String nome = method.getName();
		switch (nome) {
			case "isTagUpToDate":
			case "isNdef":
			case "isPresent":
				return true;
			case "connect":
			case "reconnect":
				chamadas.add(nome);
				return 0;
			case "ndefWrite":
				mensagem = (NdefMessage) args[1];
				chamadas.add("ndefWrite");
				return 0;
			case "ndefRead":
				chamadas.add("ndefRead");
				return mensagem;
			case "resetTimeouts":
				chamadas.add(nome);
				return null;
			case "asBinder":
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "EtiquetaNfc";
			default:
				throw new UnsupportedOperationException(nome);
		}
	}
}
