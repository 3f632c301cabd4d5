package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the host's plug-in service: one callWithCallback(method, interface, args,
 * callback) entry, as in IHuanjiWrapper; the callback binder may be null.
 */
public interface IPluginWrapper extends IInterface {
    Bundle callWithCallback(String method, String interfaceName, Bundle args, IBinder callback)
            throws RemoteException;

    abstract class Stub {
        static final String DESCRIPTOR = "com.qihoo360.appstore.export.plugin.IPluginWrapper";

        /**
         * Null in gives null out. A local implementation is used directly; anything else gets a
         * Proxy.
         */
        public static IPluginWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginWrapper) {
                return (IPluginWrapper) local;
            }
            return new Proxy(binder);
        }

        static class Proxy extends BundleCallBinder.Proxy implements IPluginWrapper {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }
        }
    }
}
