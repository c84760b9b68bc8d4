package scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the scanner service: start and stop a scan, and ask the scanner model.
 */
public interface IScanInterface extends IInterface {

	String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";

	void startScan() throws RemoteException;

	void stopScan() throws RemoteException;

	int getScannerModel() throws RemoteException;

	/**
	 * Service side: a local object is found through queryLocalInterface(DESCRIPTOR).
	 */
	abstract class Stub extends Binder implements IScanInterface {
		public static final int TRANSACTION_startScan = 1;
		public static final int TRANSACTION_stopScan = 2;
		public static final int TRANSACTION_getScannerModel = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client side of the binder: each call writes the interface token and transacts with its
		 * own code.
		 */
		public static final class Proxy implements IScanInterface {
			private final IBinder remote;

			public Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private int call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return code == TRANSACTION_getScannerModel ? reply.readInt() : 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startScan() throws RemoteException {
				call(TRANSACTION_startScan);
			}

			@Override
			public void stopScan() throws RemoteException {
				call(TRANSACTION_stopScan);
			}

			@Override
			public int getScannerModel() throws RemoteException {
				return call(TRANSACTION_getScannerModel);
			}
		}
	}
}
