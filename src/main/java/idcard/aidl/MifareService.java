/*
 * Defines the card operations a remote service offers, plus a client proxy that turns each call
 * into one Binder transaction. Every proxy method obtains a request parcel and a reply parcel,
 * writes the descriptor token and its arguments, and sends a fixed transaction code. It then
 * rethrows any exception the service placed in the reply and reads an int status first. Array
 * parameters act as output buffers: the request carries only each array's length, or -1 for null,
 * and after the status the reply's arrays are copied into the caller's arrays in the same order.
 * Both parcels are recycled in a finally block whether the call succeeds or throws.
 */
package idcard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MifareService extends IInterface {

	int getCPUCardState(byte[] state) throws RemoteException;

	int rfhalt() throws RemoteException;

	int rfCard(byte[] buffer1, byte[] buffer2) throws RemoteException;

	int rfAuthEntication(int block, byte[] key) throws RemoteException;

	int rfRead(int block, byte[] buffer) throws RemoteException;

	int rfWrite(int block, byte[] buffer) throws RemoteException;

	int rfReadVal(int block, int[] values) throws RemoteException;

	int rfInitVal(int block, int value) throws RemoteException;

	int rfIncrement(int block, int value) throws RemoteException;

	int rfDecrement(int block, int value) throws RemoteException;

	int readNAN(int index, byte[] buffer1, byte[] buffer2, byte[] buffer3) throws RemoteException;

	int readSBInfo(byte[] buffer1, byte[] buffer2) throws RemoteException;

	int getEMID(byte[] buffer1, byte[] buffer2) throws RemoteException;

	int beep(int duration) throws RemoteException;

	static abstract class MiFareCardStub extends Binder implements MifareService {

		/**
		 * Holds the binder obtained from the service and exposes it through asBinder. Every method
		 * below marshals onto this binder, so the transaction codes and field order here must
		 * match what the service reads.
		 */
		public static final class MiFareCardProxy implements MifareService {
			public final IBinder remote;

			public MiFareCardProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final int getCPUCardState(byte[] state) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					// Only the length is sent, not the contents. The service uses it to size the
					// data it returns, and -1 marks a null buffer.
					if (state == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(state.length);
					}
					this.remote.transact(4, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					// Parcel.readByteArray copies into the existing array and throws a
					// RuntimeException if the returned length differs from state.length, so the
					// caller's array size must match what the service sends back.
					reply.readByteArray(state);
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfhalt() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					// Code 3 identifies rfhalt on the service side. No arguments follow the token,
					// and only the status comes back.
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfCard(byte[] buffer1, byte[] buffer2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					if (buffer1 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer1.length);
					}
					if (buffer2 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer2.length);
					}
					this.remote.transact(5, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					// The two arrays are read in the same order their lengths were written,
					// buffer1 then buffer2; swapping these lines would fill the wrong arrays.
					reply.readByteArray(buffer1);
					reply.readByteArray(buffer2);
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfAuthEntication(int block, byte[] key)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					// A constant 1 is written before the block number, so the request layout is
					// token, 1, block, key, and the service reads the fields in this order.
					data.writeInt(1);
					data.writeInt(block);
					// Unlike the output buffers, the key is sent with its contents, and
					// writeByteArray writes -1 for a null key. Nothing is read back into it.
					data.writeByteArray(key);
					this.remote.transact(6, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfRead(int block, byte[] buffer)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(block);
					if (buffer == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer.length);
					}
					this.remote.transact(7, data, reply, 0);
					reply.readException();
					// The block parameter is reused to hold the service's status code, so the
					// value returned is that status, not the block number.
					block = reply.readInt();
					reply.readByteArray(buffer);
					return block;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfWrite(int block, byte[] buffer)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(block);
					// The buffer is input only: its bytes go to the service and the reply carries
					// just the status, so the caller's array is left unchanged.
					data.writeByteArray(buffer);
					this.remote.transact(8, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfReadVal(int block, int[] values)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(block);
					if (values == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(values.length);
					}
					this.remote.transact(9, data, reply, 0);
					reply.readException();
					block = reply.readInt();
					// readIntArray follows the same rule as readByteArray: values must have the
					// length the service returns, or a RuntimeException is thrown.
					reply.readIntArray(values);
					return block;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfInitVal(int block, int value)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(block);
					data.writeInt(value);
					// Init, increment and decrement share one layout, block then value as two
					// ints, and differ only in codes 10, 11 and 12. Each returns just the status.
					this.remote.transact(10, data, reply, 0);
					reply.readException();
					block = reply.readInt();
					return block;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfIncrement(int block, int value)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(block);
					data.writeInt(value);
					this.remote.transact(11, data, reply, 0);
					reply.readException();
					block = reply.readInt();
					return block;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int rfDecrement(int block, int value)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(block);
					data.writeInt(value);
					this.remote.transact(12, data, reply, 0);
					reply.readException();
					block = reply.readInt();
					return block;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int readNAN(int index, byte[] buffer1, byte[] buffer2, byte[] buffer3) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					// For example, index 2 with buffers of length 16, 4 and null sends 2, 16, 4,
					// -1 after the token.
					data.writeInt(index);
					if (buffer1 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer1.length);
					}
					if (buffer2 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer2.length);
					}
					if (buffer3 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer3.length);
					}
					this.remote.transact(13, data, reply, 0);
					reply.readException();
					// index now holds the status, and the three arrays are then filled in argument
					// order.
					index = reply.readInt();
					reply.readByteArray(buffer1);
					reply.readByteArray(buffer2);
					reply.readByteArray(buffer3);
					return index;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int readSBInfo(byte[] buffer1, byte[] buffer2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					if (buffer1 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer1.length);
					}
					if (buffer2 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer2.length);
					}
					this.remote.transact(14, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					reply.readByteArray(buffer1);
					reply.readByteArray(buffer2);
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getEMID(byte[] buffer1, byte[] buffer2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					if (buffer1 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer1.length);
					}
					if (buffer2 == null) {
						data.writeInt(-1);
					} else {
						data.writeInt(buffer2.length);
					}
					// Same two-buffer layout as rfCard and readSBInfo; only the transaction code
					// differs.
					this.remote.transact(15, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					reply.readByteArray(buffer1);
					reply.readByteArray(buffer2);
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int beep(int duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sunmi.idcardservice.MiFareCardAidl");
					data.writeInt(duration);
					this.remote.transact(16, data, reply, 0);
					reply.readException();
					// duration is overwritten with the status from the reply, and that status is
					// what the caller receives.
					duration = reply.readInt();
					return duration;
				} finally {
					// Recycling returns both parcels to Parcel's pool, so they must not be touched
					// afterwards; this is why the status is read into a local before the finally
					// runs.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
