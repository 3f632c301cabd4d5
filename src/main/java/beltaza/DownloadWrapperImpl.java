/*
 * Forwards SessionListener calls to a download service in another process, each as a named Bundle
 * request. The constructor builds one DownloadServiceCall per remote method name, all aimed at the
 * same package, process "main" and wrapper name "IDownloadWrapper". Each listener method picks one
 * entry by key, calls it with the caller's Bundle and logs the reply when debug logging is on.
 * Each DownloadServiceCall fetches and caches its own binder proxy, so the connection is made on
 * the first call and looked up again after a failure.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DownloadWrapperImpl implements SessionListener {

    /**
     * Keyed by remote method name. It is filled only in the constructor and read afterward, so
     * every lookup below finds its entry.
     */
    private final Map<String, RemoteCallBase> handlers = new HashMap<>();

    public DownloadWrapperImpl() {
        // Each entry keeps its own cached proxy. A failure on one method drops only that entry's
        // proxy; the others keep theirs until they fail too.
        handlers.put("METHOD_START_DOWNLOAD",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_START_DOWNLOAD"));

        handlers.put("METHOD_PAUSE_DOWNLOAD",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_PAUSE_DOWNLOAD"));

        handlers.put("METHOD_CANCEL_DOWNLOAD",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_CANCEL_DOWNLOAD"));

        handlers.put("METHOD_OPEN_APP",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_OPEN_APP"));

        handlers.put("METHOD_GET_DOWNLOAD_INFO",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_GET_DOWNLOAD_INFO"));

        handlers.put("METHOD_GET_DOWNLOADS",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_GET_DOWNLOADS"));

        handlers.put("METHOD_ADD_LISTENER",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_ADD_LISTENER"));

        handlers.put("METHOD_REMOVE_LISTENER",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_REMOVE_LISTENER"));
        handlers.put("METHOD_REFRESH_DOWNLOAD",
                new DownloadServiceCall("com.qihoo360.xtransfer", "main", "IDownloadWrapper", "METHOD_REFRESH_DOWNLOAD"));

    }

    @Override
    public void onStart(Bundle bundle) {
        // The empty Bundle is only the fallback for a missing key. A failed remote call replaces
        // it with null, and the result here is only logged, not returned.
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_START_DOWNLOAD");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl startDownload bundleResult:" + bundleResult);
        }
    }

    @Override
    public void onStop(Bundle bundle) {
        // onStop sends the remote pause request.
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_PAUSE_DOWNLOAD");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl pauseDownload bundleResult:" + bundleResult);
        }
    }

    @Override
    public void onPause(Bundle bundle) {
        // onPause sends the remote cancel request.
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_CANCEL_DOWNLOAD");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl cancelDownload bundleResult:" + bundleResult);
        }
    }

    @Override
    public Bundle getSession(Bundle bundle) {
        // getSession sends the open-app request and returns the reply, which is null rather than
        // an empty Bundle when the remote call fails.
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_OPEN_APP");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl openApp bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public Bundle getStatus(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // getStatus sends the download info request and returns null on a failed call, just as
        // getSession does.
        RemoteCallBase handler = handlers.get("METHOD_GET_DOWNLOAD_INFO");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl getDownloadInfo bundleResult:" + bundleResult);
        }
        return bundleResult;
    }

    @Override
    public void onResume(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // onResume and onDestroy add and remove a listener on the remote side, using whatever the
        // caller put in the Bundle.
        RemoteCallBase handler = handlers.get("METHOD_ADD_LISTENER");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl addListener bundleResult:" + bundleResult);
        }
    }

    @Override
    public void onDestroy(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        RemoteCallBase handler = handlers.get("METHOD_REMOVE_LISTENER");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl removeListener bundleResult:" + bundleResult);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle bundleResult = new Bundle();
        // onCreate sends the remote refresh request.
        RemoteCallBase handler = handlers.get("METHOD_REFRESH_DOWNLOAD");
        if (handler != null) {
            bundleResult = handler.call(bundle);
        }
        if (DebugLog.isEnabled()) {
            Log.d("SECSTORE_I", "DownloadWrapperImpl refreshDownload bundleResult:" + bundleResult);
        }
    }

    /**
     * proxy, packageName, processName, wrapperName and callName are inherited from RemoteCallBase;
     * this class only supplies the DownloadWrapper binding and the call.
     */
    class DownloadServiceCall extends RemoteCallBase {
        public DownloadServiceCall(String packageName, String processName, String wrapperName,
                                   String callName) {
            super(packageName, processName, wrapperName, callName);
        }

        // Binds the remote download wrapper lazily on first use.
        public IInterface getProxy() {
            if (proxy == null) {
                // ServiceLocator is asked for the binder of the package and process. A null result
                // leaves proxy unset, so the next call asks again.
                IBinder binder = ServiceLocator.getInstance().queryBinder(packageName, processName);
                if (binder != null) {
                    // asInterface turns the raw binder into a typed DownloadWrapper proxy.
                    proxy = DownloadWrapper.Stub.asInterface(binder);
                }
            }
            return proxy;
        }

        @Override
        public Bundle call(Bundle bundle) {
            // Null is the failure result. When no binder was found, the cast yields null and the
            // call throws; that exception and any remote error both end in the catch below.
            Bundle bundleResult = null;
            try {
                DownloadWrapper downloadService = (DownloadWrapper) getProxy();
                // callName is the same string as the map key, so onStart sends
                // "METHOD_START_DOWNLOAD".
                bundleResult = downloadService.call(callName, wrapperName, bundle);
            } catch (Exception e) {
                // Dropping the cached proxy makes getProxy ask ServiceLocator again on the next
                // call, so a binder that has stopped working is not reused.
                proxy = null;
            }
            return bundleResult;
        }
    }
}
