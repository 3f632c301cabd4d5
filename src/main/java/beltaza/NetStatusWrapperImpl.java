/*
 * Routes ChannelBridge operations to the host's INetStatusWrapper binder service through a map of
 * remote calls keyed by remote method name. Each operation looks up its NetStatusRemoteCall, calls
 * it with the caller's Bundle and logs the reply when debug logging is on; receive and send also
 * return the reply. Each NetStatusRemoteCall caches its binder interface, and a failed call clears
 * that cache so the next call looks the binder up again.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps ChannelBridge operations to methods of the host's INetStatusWrapper service. The log text
 * names the remote method each operation actually calls.
 */
public class NetStatusWrapperImpl implements ChannelBridge {

    /**
     * Filled once in the constructor and only read afterwards, so a lookup misses only if a key
     * below is renamed.
     */
    private final Map<String, RemoteCallBase> methodHandlers = new HashMap<>();

    class NetStatusRemoteCall extends RemoteCallBase {
        public NetStatusRemoteCall(String pluginName, String processName, String interfaceName, String methodName) {
            super(pluginName, processName, interfaceName, methodName);
        }

        @Override
        public Bundle call(Bundle bundle) {
            // Any failure, including having no binder yet, yields null rather than an exception.
            try {
                // When no binder is found, getRemoteService returns null, the cast lets it
                // through, and calling on it throws NullPointerException, which the catch turns
                // into a null result.
                return ((INetStatusWrapper) getRemoteService()).call(this.methodName, this.interfaceName, bundle);
            } catch (Exception e) {
                // Dropping the cached interface after any failure means a dead binder is not
                // reused; the next call repeats the lookup.
                this.remoteService = null;
                return null;
            }
        }

        // Binds lazily to the host's service and caches the interface.
        public IInterface getRemoteService() {
            // Cached only after a binder is found, so a failed lookup is retried on the next call.
            if (this.remoteService == null) {
                IBinder queryBinder = ServiceLocator.getInstance().queryBinder(this.pluginName, this.binderName);
                if (queryBinder != null) {
                    this.remoteService = INetStatusWrapper.Stub.asInterface(queryBinder);
                }
            }
            return this.remoteService;
        }
    }

    /**
     * Each key is the same string as the last constructor argument; rename both together.
     */
    public NetStatusWrapperImpl() {
        this.methodHandlers.put("METHOD_GET_NET_TYPE", new NetStatusRemoteCall("com.qihoo360.xtransfer", "main", "INetStatusWrapper", "METHOD_GET_NET_TYPE"));
        this.methodHandlers.put("METHOD_GET_NET_STAT_TYPE", new NetStatusRemoteCall("com.qihoo360.xtransfer", "main", "INetStatusWrapper", "METHOD_GET_NET_STAT_TYPE"));
        this.methodHandlers.put("METHOD_GET_NETWORK_INFO", new NetStatusRemoteCall("com.qihoo360.xtransfer", "main", "INetStatusWrapper", "METHOD_GET_NETWORK_INFO"));
        this.methodHandlers.put("METHOD_ADD_NET_STATUS_LISTENER", new NetStatusRemoteCall("com.qihoo360.xtransfer", "main", "INetStatusWrapper", "METHOD_ADD_NET_STATUS_LISTENER"));
        this.methodHandlers.put("METHOD_REMOVE_NET_STATUS_LISTENER", new NetStatusRemoteCall("com.qihoo360.xtransfer", "main", "INetStatusWrapper", "METHOD_REMOVE_NET_STATUS_LISTENER"));
    }

    /**
     * The reply reaches only the debug log, so the caller cannot tell whether the listener was
     * registered.
     */
    @Override
    public void connect(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_ADD_NET_STATUS_LISTENER");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "NetStatusWrapperImpl addNetStatusListener bundleResult:" + bundleResult);
        }
    }

    @Override
    public void disconnect(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_REMOVE_NET_STATUS_LISTENER");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "NetStatusWrapperImpl removeNetStatusListener bundleResult:" + bundleResult);
        }
    }

    /**
     * Returns an empty Bundle if no handler is mapped, null if the remote call fails, or the
     * host's reply. For example, before the host publishes its service, the lookup finds no
     * binder, the call throws, and receive returns null.
     */
    @Override
    public Bundle receive(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_GET_NET_STAT_TYPE");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "NetStatusWrapperImpl getNetStatType bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    /**
     * Follows the same empty, null or reply rules as receive, but calls METHOD_GET_NET_TYPE.
     */
    @Override
    public Bundle send(Bundle inputArgs) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase r = this.methodHandlers.get("METHOD_GET_NET_TYPE");
        if (r != null) {
            bundleResult = r.call(inputArgs);
        }
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "NetStatusWrapperImpl getNetType bundleResult:" + bundleResult);
        }
        return bundleResult;
    }
}
