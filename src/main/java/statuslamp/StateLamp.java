/*
 * Client and service halves of a binder interface for a status lamp. The proxy builds each request
 * by writing the interface token, then the arguments in declared order, and transacts with the
 * method's code. The service side must read them back in the same order, under the same codes and
 * descriptor.
 */
package statuslamp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the status-lamp service: set a colour, blink it, turn it off.
 */
public interface StateLamp extends IInterface {

	/**
	 * Written as the interface token of every request, and used to find a local object in the same
	 * process.
	 */
	String DESCRIPTOR = "com.sunmi.statuslampmanager.IStateLamp";

	void setColor(String cor) throws RemoteException;

	void blink(int ligadoMs, int desligadoMs, String cor) throws RemoteException;

	void turnOff() throws RemoteException;

	/**
	 * Service side: a local object is found through queryLocalInterface(DESCRIPTOR).
	 */
	abstract class Stub extends Binder implements StateLamp {
		/**
		 * Transaction codes shared with the service; renumbering them would call a different
		 * method there.
		 */
		public static final int TRANSACTION_setColor = 1;
		public static final int TRANSACTION_blink = 2;
		public static final int TRANSACTION_turnOff = 3;

		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client side of the binder: token, arguments in order, then the call's own code.
		 */
		public static final class Proxy implements StateLamp {
			private final IBinder remote;

			public Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Recycles the data parcel too, so callers hand it over and must not use it
			 * afterwards.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					// Rethrows an exception the service wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private Parcel inicio() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void setColor(String cor) throws RemoteException {
				Parcel data = inicio();
				data.writeString(cor);
				call(TRANSACTION_setColor, data);
			}

			@Override
			public void blink(int ligadoMs, int desligadoMs, String cor) throws RemoteException {
				Parcel data = inicio();
				// Order matters: on time, off time, then colour, as the service reads them.
				data.writeInt(ligadoMs);
				data.writeInt(desligadoMs);
				data.writeString(cor);
				call(TRANSACTION_blink, data);
			}

			@Override
			public void turnOff() throws RemoteException {
				// turnOff carries only the token.
				call(TRANSACTION_turnOff, inicio());
			}
		}
	}
}
