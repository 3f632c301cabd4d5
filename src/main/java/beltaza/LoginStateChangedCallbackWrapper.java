package beltaza;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback binder that this plug-in hands to the host's login service, as in
 * IHuanjiCallbackWrapper: the host calls call(method, interface, args) on it.
 */
public interface LoginStateChangedCallbackWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    /**
     * Receiving side only. An implementation is handed to another process as a binder and answers
     * its code-1 calls.
     */
    abstract class Stub extends BundleCallBinder.Stub implements LoginStateChangedCallbackWrapper {

        public Stub() {
            super("com.qihoo360.appstore.export.login.ILoginStateChangedCallbackWrapper");
        }
    }
}
