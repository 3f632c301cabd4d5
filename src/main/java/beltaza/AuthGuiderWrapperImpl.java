/*
 * Forwards Bundle requests to a service over Binder. The constructor maps nine method keys to
 * binder calls that share one target package, class and interface name and differ only in the
 * method name they send. The four BundleHandler methods each pick one fixed key, invoke it and log
 * the result when debug logging is on. The service proxy is resolved lazily and cleared after a
 * failed call.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthGuiderWrapperImpl implements BundleHandler {

    /**
     * Keyed by method name; entries are added only in the constructor and never changed afterwards
     * in this class.
     */
    private final Map<String, RemoteCallBase> handlers = new HashMap<>();

    class AuthGuiderBinder extends RemoteCallBase {

        public AuthGuiderBinder(String packageName, String className, String interfaceName, String methodName){
            super(packageName,className,interfaceName,methodName);
        }

        /**
         * Looks the binder up only while no proxy is cached, so a missing service is retried on
         * every call until it is found.
         */
        public IInterface getService() {
            if (service == null) {
                IBinder iBinder = ServiceLocator.getInstance().queryBinder(packageName, className);
                if (iBinder != null) {
                    service = IAuthGuiderWrapper.Stub.asInterface(iBinder);
                }
            }
            return service;
        }

        @Override
        public Bundle invoke(Bundle bundle) {
            Bundle result = null;
            try {
                // A null proxy makes this call throw NullPointerException, which the catch turns
                // into a null result like any other failure.
                result = ((IAuthGuiderWrapper)getService()).invoke(methodName, interfaceName, bundle);
            } catch (Exception e) {
                // Dropping the cached proxy makes the next call query ServiceLocator again instead
                // of reusing this proxy.
                service = null;
            }
            return result;
        }

    }

    /**
     * Each binder sends its own key as the method name along with the same interface name; the
     * keys must match the ones the four request methods look up.
     */
    public AuthGuiderWrapperImpl() {
        handlers.put("METHOD_JUMPTO_PERMISSION_GUID", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_JUMPTO_PERMISSION_GUID"));
        handlers.put("METHOD_DESTORY_PERMISSION", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_DESTORY_PERMISSION"));
        handlers.put("METHOD_CHECK_PERMISSION", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_CHECK_PERMISSION"));
        handlers.put("METHOD_IS_PERMISSION_ADAPTED", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_IS_PERMISSION_ADAPTED"));
        handlers.put("METHOD_IS_CANSHOWGUIDE", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_IS_CANSHOWGUIDE"));
        handlers.put("METHOD_QUERY_AUTHSTATUS", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_QUERY_AUTHSTATUS"));
        handlers.put("METHOD_CHECK_SHOWGUIDEDIALOG", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_CHECK_SHOWGUIDEDIALOG"));
        handlers.put("METHOD_AUTHGUIDER_STAT", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_AUTHGUIDER_STAT"));
        handlers.put("METHOD_AUTHGUIDER_STAET_SETTING", new AuthGuiderBinder("com.qihoo360.xtransfer", "main", "IAuthGuiderWrapper","METHOD_AUTHGUIDER_STAET_SETTING"));
    }

    /**
     * The remote result is only logged, never returned to the caller.
     */
    @Override
    public void dispatch(Bundle bundle) {

        // The empty Bundle is returned only when no handler is registered under the key; otherwise
        // it is replaced by invoke's result, which is null after a failed call.
        Bundle bundleResult = new Bundle();

        RemoteCallBase remoteCallBase = handlers.get("METHOD_JUMPTO_PERMISSION_GUID");

        if (remoteCallBase != null) {
            bundleResult = remoteCallBase.invoke(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderWrapperImpl jumptoPermissionGuid bundleResult:" + bundleResult);
        }
    }

    @Override
    public Bundle fetch(Bundle bundle) {

        Bundle bundleResult = new Bundle();

        // Same flow as dispatch, but the result is returned: null when the remote call failed.
        RemoteCallBase remoteCallBase = handlers.get("METHOD_IS_CANSHOWGUIDE");

        if (remoteCallBase != null) {
            bundleResult = remoteCallBase.invoke(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderWrapperImpl isCanshowguide bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle update(Bundle bundle) {

        Bundle bundleResult = new Bundle();

        RemoteCallBase remoteCallBase = handlers.get("METHOD_QUERY_AUTHSTATUS");

        if (remoteCallBase != null) {
            bundleResult = remoteCallBase.invoke(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderWrapperImpl queryAuthstatus bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle query(Bundle bundle) {

        Bundle bundleResult = new Bundle();

        // Callers of query, fetch and update must handle a null result.
        RemoteCallBase remoteCallBase = handlers.get("METHOD_IS_PERMISSION_ADAPTED");

        if (remoteCallBase != null) {
            bundleResult = remoteCallBase.invoke(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "AuthGuiderWrapperImpl isPermissionAdapted bundleResult:" + bundleResult);
        }

        return bundleResult;
    }

}
