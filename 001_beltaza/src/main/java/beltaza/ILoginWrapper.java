package beltaza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the host's login service: one call(method, interface, args) entry, as in
 * IHuanjiWrapper.
 */
public interface ILoginWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements ILoginWrapper {
        public Stub() {
            this.attachInterface(this, "com.qihoo360.appstore.export.login.ILoginWrapper");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static ILoginWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.qihoo360.appstore.export.login.ILoginWrapper");
            if (local instanceof ILoginWrapper) {
                return (ILoginWrapper) local;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    in.enforceInterface("com.qihoo360.appstore.export.login.ILoginWrapper");
                    String method = in.readString();
                    String interfaceName = in.readString();
                    Bundle args = in.readInt() != 0 ? Bundle.CREATOR.createFromParcel(in) : null;
                    Bundle result = call(method, interfaceName, args);
                    out.writeNoException();
                    if (result != null) {
                        out.writeInt(1);
                        result.writeToParcel(out, 1);
                    } else {
                        out.writeInt(0);
                    }
                    return true;
                case 1598968902:
                    // interface descriptor query
                    out.writeString("com.qihoo360.appstore.export.login.ILoginWrapper");
                    return true;
                default:
                    return super.onTransact(code, in, out, flags);
            }
        }

        static class Proxy implements ILoginWrapper {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle call(String method, String interfaceName, Bundle args) throws RemoteException {
                Parcel out = Parcel.obtain();
                Parcel in = Parcel.obtain();
                try {
                    // Same layout as onTransact reads: token, two strings, presence flag, Bundle.
                    out.writeInterfaceToken("com.qihoo360.appstore.export.login.ILoginWrapper");
                    out.writeString(method);
                    out.writeString(interfaceName);
                    if (args != null) {
                        out.writeInt(1);
                        args.writeToParcel(out, 0);
                    } else {
                        out.writeInt(0);
                    }
                    this.remote.transact(1, out, in, 0);
                    in.readException();
                    return in.readInt() != 0 ? Bundle.CREATOR.createFromParcel(in) : null;
                } finally {
                    in.recycle();
                    out.recycle();
                }
            }
        }
    }
}
