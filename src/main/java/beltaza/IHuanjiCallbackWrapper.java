/*
 * Receives calls over Binder for an interface whose single method takes two strings and an
 * optional Bundle and returns an optional Bundle. Its Stub registers itself under the descriptor
 * in the constructor, so a caller in the same process gets this object back from
 * queryLocalInterface. Remote callers reach onTransact, which unpacks transaction 1 and passes it
 * to the subclass's invoke.
 */
package beltaza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHuanjiCallbackWrapper extends IInterface {

    Bundle invoke(String key, String idx, Bundle data) throws RemoteException;


    abstract class Stub extends Binder implements IHuanjiCallbackWrapper {


        public Stub() {
            this.attachInterface(this, "com.qihoo360.appstore.export.huanji.IHuanjiCallbackWrapper");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int key, Parcel in, Parcel out, int flags) throws RemoteException {
            switch(key) {
                case 1:
                    in.enforceInterface("com.qihoo360.appstore.export.huanji.IHuanjiCallbackWrapper");
                    String num = in.readString();
                    String idx = in.readString();
                    // The int read first is the presence flag; a 0 means the caller passed null,
                    // and reading a Bundle without it would misalign the parcel.
                    Bundle d = in.readInt() != 0 ? Bundle.CREATOR.createFromParcel(in) : null;
                    Bundle data = this.invoke(num, idx, d);
                    // The reply header is written before the result, matching the order the caller
                    // reads it back.
                    out.writeNoException();
                    if (data != null) {
                        out.writeInt(1);
                        data.writeToParcel(out, 1);
                    } else {
                        out.writeInt(0);
                    }
                    return true;
                case 1598968902:
                    // interface descriptor query
                    out.writeString("com.qihoo360.appstore.export.huanji.IHuanjiCallbackWrapper");
                    return true;
                default:
                    // Codes other than 1 and the descriptor query fall through to Binder's default
                    // handling.
                    return super.onTransact(key, in, out, flags);
            }
        }

    }
}
