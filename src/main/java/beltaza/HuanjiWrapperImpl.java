/*
 * Sends two named requests to a remote IHuanjiWrapper service and returns a non-null Bundle in
 * every case. request and respond each pick a HuanjiServiceCall from a map built in the
 * constructor. Unlike the other wrappers, this one swaps the null reply of a failed call for an
 * empty Bundle.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HuanjiWrapperImpl implements RequestHandler {

    private final Map<String, RemoteCallBase> handlers = new HashMap<>();

    public HuanjiWrapperImpl() {
        handlers.put("METHOD_QUERY_FIRMSDK_INFO",
                new HuanjiServiceCall("com.qihoo360.xtransfer", "main", "IHuanjiWrapper", "METHOD_QUERY_FIRMSDK_INFO"));

        handlers.put("METHOD_SET_AUTOINSTALL_ENABLE",
                new HuanjiServiceCall("com.qihoo360.xtransfer", "main", "IHuanjiWrapper", "METHOD_SET_AUTOINSTALL_ENABLE"));
    }

    @Override
    public Bundle request(Bundle bundle) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "HuanjiWrapperImpl queryFirmSdkInfo");
        }
        RemoteCallBase handler = handlers.get("METHOD_QUERY_FIRMSDK_INFO");
        if (handler != null) {
            Bundle bundle1 = handler.call(bundle);
            // A null reply means the remote call threw. Callers get an empty Bundle instead, so
            // they cannot tell a failure from an empty answer.
            if(bundle1 != null) {
                return bundle1;
            }
        }
        return new Bundle();
    }

    @Override
    public Bundle respond(Bundle bundle) {
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "HuanjiWrapperImpl queryFirmSdkInfo");
        }
        // respond sends the auto-install setting request with the same fallback: the reply, or an
        // empty Bundle when the call fails.
        RemoteCallBase handler = handlers.get("METHOD_SET_AUTOINSTALL_ENABLE");
        if (handler != null) {
            Bundle bundle1 = handler.call(bundle);
            if(bundle1 != null) {
                return bundle1;
            }
        }
        return new Bundle();
    }

    class HuanjiServiceCall extends RemoteCallBase {

        public HuanjiServiceCall(String packageName, String processName, String wrapperName,
                                 String callName) {
            super(packageName, processName, wrapperName, callName);
        }

        // Binds the remote huanji wrapper lazily on first use.
        public IInterface getProxy() {
            // Only a non-null binder is cached; without one proxy stays null and the next call
            // asks again.
            if (proxy == null) {
                IBinder binder = ServiceLocator.getInstance().queryBinder(packageName, processName);
                if (binder != null) {
                    proxy = IHuanjiWrapper.Stub.asInterface(binder);
                }
            }
            return proxy;
        }

        @Override
        public Bundle call(Bundle bundle) {
            Bundle bundleResult = null;
            try {
                IHuanjiWrapper huanjiService = (IHuanjiWrapper) getProxy();
                // IHuanjiWrapper's entry point is invoke rather than call, with arguments in the
                // same order.
                bundleResult = huanjiService.invoke(callName, wrapperName, bundle);
            } catch (Exception e) {
                // Clearing the proxy makes the next call ask ServiceLocator for a fresh binder.
                proxy = null;
            }
            return bundleResult;
        }
    }
}
