package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the host's shareprefs service: one call(method, interface, args) entry, as in
 * IHuanjiWrapper.
 */
public interface ISharePrefWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    abstract class Stub extends BundleCallBinder.Stub implements ISharePrefWrapper {
        static final String DESCRIPTOR = "com.qihoo360.appstore.export.shareprefs.ISharePrefWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static ISharePrefWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISharePrefWrapper) {
                return (ISharePrefWrapper) local;
            }
            return new Proxy(binder);
        }

        static class Proxy extends BundleCallBinder.Proxy implements ISharePrefWrapper {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
