/*
 * Provides both ends of a Binder interface whose one call sends two strings and an optional Bundle
 * and gets back an optional Bundle. Stub.asInterface gives a caller the in-process implementation
 * when queryLocalInterface finds one, or else a Proxy that packs the arguments into a Parcel and
 * transacts with code 1. The service subclasses Stub, whose onTransact reads the same fields in
 * the same order, calls invoke, then writes a no-exception header and the result. The descriptor
 * string and field order must stay in step on both sides.
 */
package beltaza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHuanjiWrapper extends IInterface {
    Bundle invoke(String num, String idx, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IHuanjiWrapper {
        public Stub() {
        }

        /**
         * Returns null for a null binder, and wraps any binder that does not yield an
         * IHuanjiWrapper locally in a new Proxy.
         */
        public static IHuanjiWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.qihoo360.appstore.export.huanji.IHuanjiWrapper");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IHuanjiWrapper)) {
                return new Proxy(binder);
            }
            return (IHuanjiWrapper) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int key, Parcel in, Parcel out, int i) throws RemoteException {
            switch (key) {
                case 1:
                    in.enforceInterface("com.qihoo360.appstore.export.huanji.IHuanjiWrapper");
                    String num = in.readString();
                    String idx = in.readString();
                    // The int read here is the presence flag Proxy writes before the Bundle;
                    // without it every later field would be read from the wrong offset.
                    Bundle data = in.readInt() != 0 ? Bundle.CREATOR.createFromParcel(in) : null;
                    Bundle _result = invoke(num, idx, data);
                    out.writeNoException();
                    if (_result != null) {
                        out.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, telling the Bundle it is
                        // written as a result.
                        _result.writeToParcel(out, 1);
                    } else {
                        out.writeInt(0);
                    }
                    return true;
                // 1598968902 is IBinder.INTERFACE_TRANSACTION; answering with the descriptor lets
                // the other end confirm which interface it reached.
                case 1598968902:
                    // interface descriptor query
                    out.writeString("com.qihoo360.appstore.export.huanji.IHuanjiWrapper");
                    return true;
                default:
                    // Codes not handled above go to Binder's default handling.
                    return super.onTransact(key, in, out, i);
            }
        }

        static class Proxy implements IHuanjiWrapper {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle invoke(String to, String key, Bundle data) throws RemoteException {
                Parcel out = Parcel.obtain();
                Parcel in = Parcel.obtain();
                Bundle _result;
                try {
                    out.writeInterfaceToken("com.qihoo360.appstore.export.huanji.IHuanjiWrapper");
                    out.writeString(to);
                    out.writeString(key);
                    if (data != null) {
                        out.writeInt(1);
                        data.writeToParcel(out, 0);
                    } else {
                        out.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that waits for the reply; code 1 selects
                    // the only handled case.
                    this.remote.transact(1, out, in, 0);
                    in.readException();
                    // A zero presence int means the service's invoke returned null.
                    if (in.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(in);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Recycling in finally returns both parcels to the pool whether the call
                    // succeeds or throws.
                    in.recycle();
                    out.recycle();

                }
            }
        }
    }

}
