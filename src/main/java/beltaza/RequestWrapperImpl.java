/*
 * Sends asynchronous request operations across a Binder to a remote IRequestWrapper service,
 * selected by method-name string. The constructor maps four names to RequestRemoteCall handlers;
 * asyncRequest, asyncForceCacheRequest and release each log the input when debug logging is on,
 * then send it through one handler. Results of the remote calls are not returned, so a failure
 * shows only as the cached interface being cleared.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RequestWrapperImpl implements AsyncRequestWrapper {

    /**
     * Filled once in the constructor and only read afterwards; each key equals the method name its
     * handler sends.
     */
    private final Map<String, RemoteCallBase> methodHandlers = new HashMap<>();

    class RequestRemoteCall extends RemoteCallBase {
        public RequestRemoteCall(String pluginName, String processName, String interfaceName, String methodName) {
            super(pluginName, processName, interfaceName, methodName);
        }

        @Override
        public Bundle call(Bundle bundle) {
            try {
                // A null interface, when no binder was found, raises a NullPointerException here
                // that is handled like a remote failure.
                return ((IRequestWrapper) getRemoteService()).call(this.methodName, this.interfaceName, bundle);
            } catch (Exception e) {
                // Dropping the cached interface makes the next call ask ServiceLocator for a new
                // binder.
                this.remoteService = null;
                return null;
            }
        }

        // Binds lazily to the host's service and caches the interface.
        public IInterface getRemoteService() {
            if (this.remoteService == null) {
                IBinder queryBinder = ServiceLocator.getInstance().queryBinder(this.pluginName, this.binderName);
                if (queryBinder != null) {
                    this.remoteService = IRequestWrapper.Stub.asInterface(queryBinder);
                }
            }
            return this.remoteService;
        }
    }

    public RequestWrapperImpl() {
        this.methodHandlers.put("METHOD_ASYNC_REQUEST", new RequestRemoteCall("com.qihoo360.xtransfer", "main", "IRequestWrapper", "METHOD_ASYNC_REQUEST"));
        this.methodHandlers.put("METHOD_ASYNC_FORCE_CACHE_REQUEST", new RequestRemoteCall("com.qihoo360.xtransfer", "main", "IRequestWrapper", "METHOD_ASYNC_FORCE_CACHE_REQUEST"));
        this.methodHandlers.put("METHOD_CANCEL", new RequestRemoteCall("com.qihoo360.xtransfer", "main", "IRequestWrapper", "METHOD_CANCEL"));
        this.methodHandlers.put("METHOD_CANCEL_ALL", new RequestRemoteCall("com.qihoo360.xtransfer", "main", "IRequestWrapper", "METHOD_CANCEL_ALL"));
    }

    @Override
    public void asyncRequest(Bundle bundle) {
        // Logging runs before the call, so the request Bundle is logged even if no handler exists
        // or the call fails.
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "RequestWrapperImpl asyncRequest bundle:" + bundle);
        }
        RemoteCallBase r = this.methodHandlers.get("METHOD_ASYNC_REQUEST");
        if (r != null) {
            r.call(bundle);
        }
    }

    @Override
    public void asyncForceCacheRequest(Bundle bundle) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "RequestWrapperImpl asyncForceCacheRequest bundle:" + bundle);
        }
        RemoteCallBase r = this.methodHandlers.get("METHOD_ASYNC_FORCE_CACHE_REQUEST");
        if (r != null) {
            r.call(bundle);
        }
    }

    @Override
    public void release(Bundle bundle) {
        if (DebugLog.isDebug()) {
            Log.d("SECSTORE_I", "RequestWrapperImpl cancelAll bundle:" + bundle);
        }
        // release() maps to METHOD_CANCEL_ALL; as with the other two methods, a missing handler
        // leaves only the debug log behind.
        RemoteCallBase r = this.methodHandlers.get("METHOD_CANCEL_ALL");
        if (r != null) {
            r.call(bundle);
        }
    }
}
