package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the host's login service: one call(method, interface, args) entry, as in
 * IHuanjiWrapper.
 */
public interface ILoginWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    abstract class Stub extends BundleCallBinder.Stub implements ILoginWrapper {
        static final String DESCRIPTOR = "com.qihoo360.appstore.export.login.ILoginWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static ILoginWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILoginWrapper) {
                return (ILoginWrapper) local;
            }
            return new Proxy(binder);
        }

        static class Proxy extends BundleCallBinder.Proxy implements ILoginWrapper {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
