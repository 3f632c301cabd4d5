package beltaza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder that this plug-in hands to the host's install service, as in
 * IHuanjiCallbackWrapper: the host calls call(method, interface, args) on it.
 */
public interface InstallCallbackWrapper extends IInterface {

    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    /**
     * Receiving side only. An implementation is handed to another process as a binder and answers
     * its code-1 calls.
     */
    abstract class Stub extends Binder implements InstallCallbackWrapper {

        public Stub() {
            this.attachInterface(this, "com.qihoo360.appstore.export.install.IInstallCallbackWrapper");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    in.enforceInterface("com.qihoo360.appstore.export.install.IInstallCallbackWrapper");
                    String method = in.readString();
                    String interfaceName = in.readString();
                    Bundle args = in.readInt() != 0 ? Bundle.CREATOR.createFromParcel(in) : null;
                    Bundle result = this.call(method, interfaceName, args);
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
                    out.writeString("com.qihoo360.appstore.export.install.IInstallCallbackWrapper");
                    return true;
                default:
                    return super.onTransact(code, in, out, flags);
            }
        }
    }
}
