/*
 * Turns PageTracker calls into named install requests to a service in another process. The
 * constructor builds one InstallServiceCall per remote method name, all aimed at the same package,
 * process "main" and wrapper "IInstallWrapper". Each tracker method looks up its entry, calls it
 * with the caller's Bundle and logs the reply when debug logging is on. Only measure returns the
 * reply. Each InstallServiceCall caches its binder proxy, drops it after any exception and logs
 * that exception.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class InstallWrapperImpl implements PageTracker {

    /**
     * Filled only in the constructor, so each lookup below finds its entry.
     */
    private final Map<String, RemoteCallBase> handlers = new HashMap<>();

    public InstallWrapperImpl() {
        // Every entry caches its own proxy, so a failure clears only the proxy of the method that
        // failed.
        handlers.put("METHOD_NAME_INSTALL",
                new InstallServiceCall("com.qihoo360.xtransfer", "main", "IInstallWrapper", "METHOD_NAME_INSTALL"));

        handlers.put("METHOD_NAME_INSTALL_FILE",
                new InstallServiceCall("com.qihoo360.xtransfer", "main", "IInstallWrapper", "METHOD_NAME_INSTALL_FILE"));

        handlers.put("METHOD_NAME_IS_INSTALLING",
                new InstallServiceCall("com.qihoo360.xtransfer", "main", "IInstallWrapper", "METHOD_NAME_IS_INSTALLING"));

        handlers.put("METHOD_NAME_UNINSTALL",
                new InstallServiceCall("com.qihoo360.xtransfer", "main", "IInstallWrapper", "METHOD_NAME_UNINSTALL"));

        handlers.put("METHOD_NAME_ADD_LISTENER",
                new InstallServiceCall("com.qihoo360.xtransfer", "main", "IInstallWrapper", "METHOD_NAME_ADD_LISTENER"));

        handlers.put("METHOD_NAME_REMOVE_LISTENER",
                new InstallServiceCall("com.qihoo360.xtransfer", "main", "IInstallWrapper", "METHOD_NAME_REMOVE_LISTENER"));
    }

    @Override
    public void enter(Bundle bundle) {
        // enter sends the install request. The reply, null if the call failed, is only logged.
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_NAME_INSTALL");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallWrapperImpl install bundleResult:" + bundleResult);
        }
    }

    @Override
    public void leave(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // leave sends the install-file request.
        RemoteCallBase handler = handlers.get("METHOD_NAME_INSTALL_FILE");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallWrapperImpl installFile bundleResult:" + bundleResult);
        }
    }

    @Override
    public Bundle measure(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // measure sends the is-installing query and returns the reply; that is null, not the empty
        // fallback, when the remote call fails.
        RemoteCallBase handler = handlers.get("METHOD_NAME_IS_INSTALLING");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallWrapperImpl isInstalling bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public void pause(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // pause adds a listener on the remote side, and resume removes one, using whatever the
        // caller put in the Bundle.
        RemoteCallBase handler = handlers.get("METHOD_NAME_ADD_LISTENER");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallWrapperImpl addListener bundleResult:" + bundleResult);
        }
    }

    @Override
    public void resume(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_NAME_REMOVE_LISTENER");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "InstallWrapperImpl removeListener bundleResult:" + bundleResult);
        }
    }

    /**
     * Inherits proxy and the package, process, wrapper and call names from RemoteCallBase, and
     * adds the binding typed to InstallWrapper.
     */
    class InstallServiceCall extends RemoteCallBase {
        public InstallServiceCall(String packageName, String processName, String wrapperName,
                                  String callName) {
            super(packageName, processName, wrapperName, callName);
        }

        // Binds the remote install wrapper lazily on first use.
        public IInterface getProxy() {
            // The proxy is kept once a binder is found, until a call on it fails. A null binder
            // leaves it unset, so the next call looks again.
            if (proxy == null) {
                IBinder binder = ServiceLocator.getInstance().queryBinder(packageName, processName);
                if (binder != null) {
                    // asInterface wraps the raw binder in a typed InstallWrapper proxy.
                    proxy = InstallWrapper.Stub.asInterface(binder);
                }
            }
            return proxy;
        }

        @Override
        public Bundle call(Bundle bundle) {
            // Stays null on failure: with no binder the cast gives null and the call throws into
            // the catch.
            Bundle bundleResult = null;
            try {
                InstallWrapper installService = (InstallWrapper) getProxy();
                bundleResult = installService.call(callName, wrapperName, bundle);
            } catch (Exception e) {
                // Clearing the proxy makes the next call look up the binder again. The exception
                // is logged here, unlike in the other wrappers, where it is dropped silently.
                proxy = null;
                if (DebugLog.isEnabled()) {
                    Log.d("SECSTORE_I", "InstallWrapperImpl call " + callName + " failed", e);
                }
            }
            return bundleResult;
        }
    }

}
