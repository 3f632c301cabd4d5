/*
 * Forwards six local-app operations across a Binder to a remote LocalAppWrapper service, each
 * operation picked by a method-name string. The constructor fills a map from method name to a
 * LocalAppRemoteCall handler. Each ModuleRouter method looks up one fixed name, passes the
 * caller's Bundle to that handler and logs the result when debug logging is on. Handlers reach the
 * remote side through a cached IInterface that is looked up on first use and cleared after any
 * failure, so the next call looks it up again.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocalAppWrapperImpl implements ModuleRouter {

    /**
     * Each key equals the method name its handler sends; the map is filled once in the constructor
     * and only read afterwards.
     */
    private final Map<String, RemoteCallBase> methodHandlers = new HashMap<>();

    /**
     * One instance per remote method, carrying the method and interface names that the shared
     * remote call entry point uses to tell operations apart.
     */
    class LocalAppRemoteCall extends RemoteCallBase {
        public LocalAppRemoteCall(String pluginName, String processName, String interfaceName, String methodName) {
            super(pluginName, processName, interfaceName, methodName);
        }

        @Override
        public Bundle call(Bundle bundle) {
            // If no binder was found, getRemoteService returns null and this call throws a
            // NullPointerException; like any remote failure it clears the cached interface, so the
            // next call queries ServiceLocator again, and null is returned.
            try {
                return ((LocalAppWrapper) getRemoteService()).call(this.methodName, this.interfaceName, bundle);
            } catch (Exception e) {
                this.remoteService = null;
                return null;
            }
        }

        // Binds lazily to the host's service and caches the interface.
        public IInterface getRemoteService() {
            if (this.remoteService == null) {
                IBinder queryBinder = ServiceLocator.getInstance().queryBinder(this.pluginName, this.binderName);
                if (queryBinder != null) {
                    this.remoteService = LocalAppWrapper.Stub.asInterface(queryBinder);
                }
            }
            return this.remoteService;
        }
    }

    /**
     * All six handlers name the same plugin, process and interface and differ only in method name.
     */
    public LocalAppWrapperImpl() {
        this.methodHandlers.put("METHOD_GET_LOCAL_APP", new LocalAppRemoteCall("com.qihoo360.xtransfer", "main", "ILocalAppWrapper", "METHOD_GET_LOCAL_APP"));
        this.methodHandlers.put("METHOD_GET_INSTALL_STATE", new LocalAppRemoteCall("com.qihoo360.xtransfer", "main", "ILocalAppWrapper", "METHOD_GET_INSTALL_STATE"));
        this.methodHandlers.put("METHOD_IS_APP_CAN_UPDATE", new LocalAppRemoteCall("com.qihoo360.xtransfer", "main", "ILocalAppWrapper", "METHOD_IS_APP_CAN_UPDATE"));
        this.methodHandlers.put("METHOD_GET_INSTALLED_APP", new LocalAppRemoteCall("com.qihoo360.xtransfer", "main", "ILocalAppWrapper", "METHOD_GET_INSTALLED_APP"));
        this.methodHandlers.put("METHOD_ADD_APP_CHANGE_LISTENER", new LocalAppRemoteCall("com.qihoo360.xtransfer", "main", "ILocalAppWrapper", "METHOD_ADD_APP_CHANGE_LISTENER"));
        this.methodHandlers.put("METHOD_REMOVE_APP_CHANGE_LISTENER", new LocalAppRemoteCall("com.qihoo360.xtransfer", "main", "ILocalAppWrapper", "METHOD_REMOVE_APP_CHANGE_LISTENER"));
    }

    @Override
    public void close(Bundle inputArgs) {
        // close() sends METHOD_ADD_APP_CHANGE_LISTENER; its result only reaches the debug log,
        // since the method returns nothing.
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_ADD_APP_CHANGE_LISTENER");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LocalAppWrapperImpl addAppChangeListener bundleResult:" + bundleResult);
        }
    }

    @Override
    public Bundle create(Bundle inputArgs) {
        // Shared result rule for the routing methods that return a value: an empty Bundle when no
        // handler is registered, otherwise the remote result, which is null after a failure.
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_IS_APP_CAN_UPDATE");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LocalAppWrapperImpl isAppCanUpdate bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle find(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_GET_INSTALLED_APP");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LocalAppWrapperImpl getInstalledApp bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle open(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_GET_LOCAL_APP");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LocalAppWrapperImpl getLocalApp bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public void release(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        // release() sends METHOD_REMOVE_APP_CHANGE_LISTENER, the counterpart of the name close()
        // sends, and also returns nothing.
        RemoteCallBase r = this.methodHandlers.get("METHOD_REMOVE_APP_CHANGE_LISTENER");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LocalAppWrapperImpl removeAppChangeListener bundleResult:" + bundleResult);
        }
    }

    @Override
    public Bundle resolve(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_GET_INSTALL_STATE");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "LocalAppWrapperImpl getInstallState bundleResult:" + bundleResult);
        }
        return bundleResult;
    }
}
