package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the host's start service: one call(method, interface, args) entry, as in
 * IHuanjiWrapper.
 */
public interface IStartWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    abstract class Stub extends BundleCallBinder.Stub implements IStartWrapper {
        static final String DESCRIPTOR = "com.qihoo360.appstore.export.start.IStartWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static IStartWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStartWrapper) {
                return (IStartWrapper) local;
            }
            return new Proxy(binder);
        }

        static class Proxy extends BundleCallBinder.Proxy implements IStartWrapper {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
