/*
 * Stand-in for the K2's ID card service (package com.sunmi.idcardservice, bound by intent): answers
 * its one binder transaction (getMiFareCard, code 4) with the binder of its MiFare reader
 * (LeitorMifare), as a remote service does, so the client goes through IDCardService's proxy.
 */
package standin.tectoy;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class ServicoIdCard extends Binder {
	public static final String PACOTE = "com.sunmi.idcardservice";
	public static final String ACAO = "com.sunmi.idcard";
	private static final String DESCRITOR = "com.sunmi.idcardservice.IDCardServiceAidl";

	public final LeitorMifare leitor = new LeitorMifare();

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != 4)
			return super.onTransact(code, data, reply, flags);
		data.enforceInterface(DESCRITOR);
		reply.writeNoException();
		reply.writeStrongBinder(leitor);
		return true;
	}
}
