package beltaza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder sides that the host's call(method, interface, args) services and their callbacks
 * share: transaction 1 carries two strings and an optional Bundle and answers an optional
 * Bundle, as in IHuanjiWrapper. Each wrapper interface gives its descriptor.
 */
public class BundleCallBinder {

    /**
     * Receiving side: an implementation is handed to another process as a binder and answers its
     * code-1 calls.
     */
    public abstract static class Stub extends Binder implements IInterface {
        private final String descriptor;

        protected Stub(String descriptor) {
            this.descriptor = descriptor;
            this.attachInterface(this, descriptor);
        }

        public abstract Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    in.enforceInterface(descriptor);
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
                    out.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, in, out, flags);
            }
        }
    }

    /**
     * Calling side: writes what Stub.onTransact reads into the remote binder.
     */
    public static class Proxy implements IInterface {
        private final IBinder remote;
        private final String descriptor;

        protected Proxy(IBinder remote, String descriptor) {
            this.remote = remote;
            this.descriptor = descriptor;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public Bundle call(String method, String interfaceName, Bundle args) throws RemoteException {
            return call(method, interfaceName, args, false, null);
        }

        /** As call, with a callback binder (may be null) written after the Bundle. */
        public Bundle callWithCallback(String method, String interfaceName, Bundle args, IBinder callback) throws RemoteException {
            return call(method, interfaceName, args, true, callback);
        }

        private Bundle call(String method, String interfaceName, Bundle args, boolean withCallback, IBinder callback) throws RemoteException {
            Parcel out = Parcel.obtain();
            Parcel in = Parcel.obtain();
            try {
                // Same layout as onTransact reads: token, two strings, presence flag, Bundle.
                out.writeInterfaceToken(descriptor);
                out.writeString(method);
                out.writeString(interfaceName);
                if (args != null) {
                    out.writeInt(1);
                    args.writeToParcel(out, 0);
                } else {
                    out.writeInt(0);
                }
                if (withCallback) {
                    out.writeStrongBinder(callback);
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
