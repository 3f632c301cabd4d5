package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the host's appupdate service: one call(method, interface, args) entry, as in
 * IHuanjiWrapper.
 */
public interface AppUpdateWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    abstract class AppUpdateWrapperStub extends BundleCallBinder.Stub implements AppUpdateWrapper {
        static final String DESCRIPTOR = "com.qihoo360.appstore.export.appupdate.IAppUpdateWrapper";

        public AppUpdateWrapperStub() {
            super(DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static AppUpdateWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AppUpdateWrapper) {
                return (AppUpdateWrapper) local;
            }
            return new Proxy(binder);
        }

        static class Proxy extends BundleCallBinder.Proxy implements AppUpdateWrapper {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
