/*
 * Exposes one remote operation through Invoker.execute, using METHOD_GET_LOG_INFO out of the five
 * names registered against the remote ILoginWrapper service. execute() passes a ValueProvider to
 * ThreadUtils.getValueOnUiThread, and its get() looks up that handler and sends the caller's
 * Bundle across the Binder. Handlers cache the remote interface on first use and clear it after
 * any failure.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginWrapperImpl implements Invoker {

    private final Map<String, RemoteCallBase> methodHandlers = new HashMap<>();

    class LoginRemoteCall extends RemoteCallBase {
        public LoginRemoteCall(String pluginName, String processName, String interfaceName, String methodName) {
            super(pluginName, processName, interfaceName, methodName);
        }

        @Override
        public Bundle call(Bundle bundle) {
            // Any exception, including the NullPointerException raised when no binder could be
            // found, clears the cached interface so the next call queries ServiceLocator again,
            // and the caller receives null.
            try {
                return ((ILoginWrapper) getRemoteService()).call(this.methodName, this.interfaceName, bundle);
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
                    this.remoteService = ILoginWrapper.Stub.asInterface(queryBinder);
                }
            }
            return this.remoteService;
        }
    }

    public LoginWrapperImpl() {
        // Each key equals the method name its handler sends, so a lookup by name reaches the
        // matching remote method.
        this.methodHandlers.put("METHOD_DO_LOGIN", new LoginRemoteCall("com.qihoo360.xtransfer", "main", "ILoginWrapper", "METHOD_DO_LOGIN"));
        this.methodHandlers.put("METHOD_DO_LOOUT", new LoginRemoteCall("com.qihoo360.xtransfer", "main", "ILoginWrapper", "METHOD_DO_LOOUT"));
        this.methodHandlers.put("METHOD_GET_LOG_INFO", new LoginRemoteCall("com.qihoo360.xtransfer", "main", "ILoginWrapper", "METHOD_GET_LOG_INFO"));
        this.methodHandlers.put("METHOD_ADD_LISTENER", new LoginRemoteCall("com.qihoo360.xtransfer", "main", "ILoginWrapper", "METHOD_ADD_LISTENER"));
        this.methodHandlers.put("METHOD_REMOVE_LISTENER", new LoginRemoteCall("com.qihoo360.xtransfer", "main", "ILoginWrapper", "METHOD_REMOVE_LISTENER"));
    }

    @Override
    public Bundle execute(final Bundle args) {
        // args is final so the anonymous provider can read it; the cast relies on get() returning
        // a Bundle or null, which getLogInfo does.
        return (Bundle) ThreadUtils.getValueOnUiThread(new ThreadUtils.ValueProvider() {
            @Override
            public Object get() {
                return getLogInfo();
            }

            public Bundle getLogInfo() {
                // Stays an empty Bundle if no handler is registered; after a failed remote call it
                // becomes null.
                Bundle bundleResult = new Bundle();
                RemoteCallBase r = LoginWrapperImpl.this.methodHandlers.get("METHOD_GET_LOG_INFO");
                if (r != null) {
                    bundleResult = r.call(args);
                }
                if (DebugLog.isDebug()) {
                    Log.d("SECSTORE_I", "LoginWrapperImpl getLogInfo bundleResult:" + bundleResult);
                }
                return bundleResult;
            }
        });
    }
}
