package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the host's download service: one call(method, interface, args) entry, as in
 * IHuanjiWrapper.
 */
public interface DownloadWrapper extends IInterface {
    Bundle call(String method, String interfaceName, Bundle args) throws RemoteException;

    abstract class Stub extends BundleCallBinder.Stub implements DownloadWrapper {
        static final String DESCRIPTOR = "com.qihoo360.appstore.export.download.IDownloadWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static DownloadWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadWrapper) {
                return (DownloadWrapper) local;
            }
            return new Proxy(binder);
        }

        static class Proxy extends BundleCallBinder.Proxy implements DownloadWrapper {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
