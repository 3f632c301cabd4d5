/*
 * Turns DataProvider calls into named requests to a host service in another process and returns
 * the replies. Each method looks up one HostServiceCall by remote method name, calls it with the
 * caller's Bundle, logs the reply when debug logging is on and returns it. Each HostServiceCall
 * binds lazily, caches its proxy and discards it after any exception, so the next call binds
 * again.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HostWrapperImpl implements DataProvider {

    private final Map<String, RemoteCallBase> handlers = new HashMap<>();

    /**
     * All entries share the package, process "main" and wrapper "IHostWrapper"; they differ only
     * in the method name sent across.
     */
    public HostWrapperImpl() {
        handlers.put("METHOD_GET_CLIENT_INFO",
                new HostServiceCall("com.qihoo360.xtransfer", "main", "IHostWrapper", "METHOD_GET_CLIENT_INFO"));

        handlers.put("METHOD_IS_MAIN_ACTIVITY_EXIST",
                new HostServiceCall("com.qihoo360.xtransfer", "main", "IHostWrapper", "METHOD_IS_MAIN_ACTIVITY_EXIST"));

        handlers.put("METHOD_GET_REALTIME_INFO",
                new HostServiceCall("com.qihoo360.xtransfer", "main", "IHostWrapper", "METHOD_GET_REALTIME_INFO"));

        handlers.put("METHOD_GET_HOST_URL",
                new HostServiceCall("com.qihoo360.xtransfer", "main", "IHostWrapper", "METHOD_GET_HOST_URL"));

        handlers.put("METHOD_GET_INIT_DRAWEE_VIEW_ATTRS",
                new HostServiceCall("com.qihoo360.xtransfer", "main", "IHostWrapper", "METHOD_GET_INIT_DRAWEE_VIEW_ATTRS"));
    }

    @Override
    public Bundle read(Bundle bundle) {
        // read sends the client info query. The empty Bundle only covers a missing key; a failed
        // remote call returns null instead.
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_GET_CLIENT_INFO");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if(DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "HostWrapperImpl getClientInfo bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle write(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // write sends the main-activity-exists query and returns the reply.
        RemoteCallBase handler = handlers.get("METHOD_IS_MAIN_ACTIVITY_EXIST");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if(DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "HostWrapperImpl isMainActivityExist bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle remove(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // remove sends the realtime info query and returns the reply, or null on failure.
        RemoteCallBase handler = handlers.get("METHOD_GET_REALTIME_INFO");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if(DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "HostWrapperImpl getRealtimeInfo bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle lookup(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // lookup sends the host URL query.
        RemoteCallBase handler = handlers.get("METHOD_GET_HOST_URL");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if(DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "HostWrapperImpl getHostUrl bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    /**
     * Binds and fails in the same way as the call classes in the other wrappers, but typed to
     * HostWrapper.
     */
    class HostServiceCall extends RemoteCallBase {

        public HostServiceCall(String packageName, String processName, String wrapperName,
                               String callName) {
            super(packageName, processName, wrapperName, callName);
        }

        // Binds the remote host wrapper lazily on first use.
        public IInterface getProxy() {
            if (proxy == null) {
                // A null binder leaves proxy unset, so the next call looks it up again.
                IBinder binder = ServiceLocator.getInstance().queryBinder(packageName, processName);
                if (binder != null) {
                    proxy = HostWrapper.Stub.asInterface(binder);
                }
            }
            return proxy;
        }

        @Override
        public Bundle call(Bundle bundle) {
            // A null result signals a failed call: with no binder the cast gives null and the call
            // throws into the catch.
            Bundle bundleResult = null;
            try {
                HostWrapper hostService = (HostWrapper) getProxy();
                bundleResult = hostService.call(callName, wrapperName, bundle);
            } catch (Exception e) {
                // Clearing the proxy forces a fresh lookup through ServiceLocator on the next
                // call.
                proxy = null;
            }
            return bundleResult;
        }
    }
}
