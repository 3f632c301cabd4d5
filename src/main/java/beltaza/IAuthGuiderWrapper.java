/*
 * Defines a Binder interface whose one call sends two strings and an optional Bundle and gets back
 * an optional Bundle. A client turns a service IBinder into this interface with Stub.asInterface.
 * That returns the local object when the binder lives in the same process and otherwise wraps it
 * in Proxy, whose invoke packs the arguments and sends transaction code 1. On the service side
 * Stub.onTransact unpacks the same layout and calls the subclass's invoke, so the write order in
 * Proxy and the read order in onTransact must stay identical.
 */
package beltaza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthGuiderWrapper extends IInterface {

    Bundle invoke(String className, String action, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements IAuthGuiderWrapper {
        /**
         * Returns null for a null binder. A local match skips marshalling, while any other binder,
         * including one for a different interface type, gets a Proxy.
         */
        public static IAuthGuiderWrapper asInterface(IBinder ib) {
            if (ib == null) {
                return null;
            }
            IInterface iInterface = ib.queryLocalInterface("com.qihoo360.appstore.export.authguider.IAuthGuiderWrapper");
            return (iInterface == null || !(iInterface instanceof IAuthGuiderWrapper)) ? new IAuthGuiderWrapper.Stub.Proxy(ib) : (IAuthGuiderWrapper) iInterface;
        }

        static class Proxy implements IAuthGuiderWrapper {
            private IBinder mRemote;

            Proxy(IBinder ib) {
                this.mRemote = ib;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Bundle invoke(String className, String action, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.appstore.export.authguider.IAuthGuiderWrapper");
                    data.writeString(className);
                    data.writeString(action);
                    // A leading int of 1 or 0 tells the receiver whether a Bundle follows, so a
                    // null extra arrives as null rather than as an empty Bundle.
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 must match the case in onTransact, and flags 0 makes the call block
                    // until the reply is filled.
                    this.mRemote.transact(1, data, reply, 0);
                    // Turns an error the service wrote into the reply header back into a local
                    // exception; it must run before the result is read because that header comes
                    // first.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            boolean z;
            String str;
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.qihoo360.appstore.export.authguider.IAuthGuiderWrapper");
                    String readString = parcel.readString();
                    str = parcel.readString();
                    Bundle bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                    Bundle result = invoke(readString, str, bundle);
                    parcel2.writeNoException();
                    if (result != null) {
                        parcel2.writeInt(1);
                        // Flag 1 marks the Bundle as a return value rather than an argument.
                        result.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    z = true;
                    break;
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, so the caller can check which
                // interface this binder serves.
                case 1598968902:
                    // interface descriptor query
                    parcel2.writeString("com.qihoo360.appstore.export.authguider.IAuthGuiderWrapper");
                    z = true;
                    break;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
            return z;
        }
    }
}
