/*
 * Fetches the card-operation interface from a remote service over Binder. The proxy sends a
 * request that carries only the descriptor token and rethrows any exception the service placed in
 * the reply. It then reads back a binder. A null binder yields null, a binder whose local
 * interface is already a MifareService is used directly, and any other binder is wrapped in a
 * MiFareCardProxy.
 */
package idcard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDCardService extends IInterface {

	public MifareService getMiFareCard() throws RemoteException;

	public static abstract class IDCardServiceStub extends Binder implements IDCardService {

		public static final class IDCardServiceProxy implements IDCardService {
			public final IBinder remote;

			public IDCardServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final MifareService getMiFareCard() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel2 = Parcel.obtain();

				MifareService ret = null;
				
				try {
					parcel.writeInterfaceToken("com.sunmi.idcardservice.IDCardServiceAidl");
					// Code 4 has to match the service's code for this call, and flags 0 make the
					// call block until the reply arrives.
					remote.transact(4, parcel, parcel2, 0);
					parcel2.readException();
					IBinder binder = parcel2.readStrongBinder();
					if (binder == null) {
						ret = null;
					}else{
						IInterface localInterface = binder.queryLocalInterface("com.sunmi.idcardservice.MiFareCardAidl");
						if ((localInterface != null) && (localInterface instanceof MifareService)) {
							ret = (MifareService) localInterface;
						}else{
							ret = new MifareService.MiFareCardStub.MiFareCardProxy(binder);
						}
					}

					return ret;
				}
				finally {
					parcel2.recycle();
					parcel.recycle();
				}
			}
		}
	}

}
