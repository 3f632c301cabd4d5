/*
 * Forwards typed preference reads, writes and key removal to a remote service reached through a
 * binder. The constructor fills a map from method name to a SharePrefRemote proxy that carries one
 * remote method string. Each public method packs the key, the value or default, the rpc flag and
 * the file name into a Bundle under fixed KEY_ARGS_ keys, looks up its proxy and calls invoke.
 * Getters read KEY_RETURN_RESULT from the reply and keep the caller's default when there is no
 * proxy or no reply. Every proxy shares the lazy binder lookup and reset-on-failure handling in
 * SharePrefRemote.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SharePrefWrapperImpl implements PrefStore {

    /**
     * Keyed by the same METHOD_ string each proxy sends as its remote method name; if a lookup
     * finds no entry, the calling method skips the remote call without any error.
     */
    private final Map<String, RemoteCallBase> proxies = new HashMap<String, RemoteCallBase>();

    /**
     * Every entry targets the same plugin, the "main" package and the ISharePrefWrapper interface
     * name; only the method string differs between entries.
     */
    public SharePrefWrapperImpl() {
        proxies.put("METHOD_GET_BOOLEAN", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_GET_BOOLEAN"));
        proxies.put("METHOD_SET_BOOLEAN", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_SET_BOOLEAN"));
        proxies.put("METHOD_GET_STRING", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_GET_STRING"));
        proxies.put("METHOD_SET_STRING", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_SET_STRING"));
        proxies.put("METHOD_GET_INT", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_GET_INT"));
        proxies.put("METHOD_SET_INT", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_SET_INT"));
        proxies.put("METHOD_GET_LONG", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_GET_LONG"));
        proxies.put("METHOD_SET_LONG", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_SET_LONG"));
        proxies.put("METHOD_REMOVE_KEY", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_REMOVE_KEY"));
        proxies.put("METHOD_GET_ALL", new SharePrefRemote("com.qihoo360.xtransfer",
                "main", "ISharePrefWrapper", "METHOD_GET_ALL"));
    }

    /**
     * The result starts as defValue, so a missing proxy or a null reply returns the caller's
     * default; defValue is also sent in the request.
     */
    @Override
    public boolean getBoolean(String key, boolean defValue, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl getBoolean");
    	}
        boolean result = defValue;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putBoolean("KEY_ARGS_DEF_VALUE", defValue);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_GET_BOOLEAN");
        if (c != null) {
            Bundle response = c.invoke(bundle);
            if (response != null) {
                // A reply that lacks this key yields false rather than defValue, because
                // Bundle.getBoolean falls back to false for an absent key.
                result = response.getBoolean("KEY_RETURN_RESULT");
            }
        }
        return result;
    }

    /**
     * The reply is dropped and invoke swallows exceptions, so the caller gets no signal whether
     * the write reached the remote side.
     */
    @Override
    public void setBoolean(String key, boolean value, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl setBoolean");
    	}
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putBoolean("KEY_ARGS_VALUE", value);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_SET_BOOLEAN");
        if (c != null) {
            c.invoke(bundle);
        }
    }

    @Override
    public String getString(String key, String defValue, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl getString");
    	}
        String result = defValue;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putString("KEY_ARGS_DEF_VALUE", defValue);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_GET_STRING");
        if (c != null) {
            Bundle response = c.invoke(bundle);
            if (response != null) {
                // An absent key in a non-null reply gives null here, not defValue.
                result = response.getString("KEY_RETURN_RESULT");
            }
        }
        return result;
    }

    @Override
    public void setString(String key, String value, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl setString");
    	}
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putString("KEY_ARGS_VALUE", value);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_SET_STRING");
        if (c != null) {
            c.invoke(bundle);
        }
    }

    /**
     * Example: getInt("k", 5, ...) returns 5 when the proxy is missing or the reply is null, but 0
     * when a reply arrives without KEY_RETURN_RESULT, since Bundle.getInt defaults to 0.
     */
    @Override
    public int getInt(String key, int defValue, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl getInt");
    	}
        int result = defValue;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putInt("KEY_ARGS_DEF_VALUE", defValue);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_GET_INT");
        if (c != null) {
            Bundle response = c.invoke(bundle);
            if (response != null) {
                result = response.getInt("KEY_RETURN_RESULT");
            }
        }
        return result;
    }

    /**
     * Same request layout as setBoolean, with the value stored as an int under KEY_ARGS_VALUE; the
     * reply is ignored.
     */
    @Override
    public void setInt(String key, int value, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl setInt");
    	}
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putInt("KEY_ARGS_VALUE", value);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_SET_INT");
        if (c != null) {
            c.invoke(bundle);
        }
    }

    /**
     * Falls back the same way as getInt: defValue on no reply, 0L on a reply missing the result
     * key.
     */
    @Override
    public long getLong(String key, long defValue, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl getLong");
    	}
        long result = defValue;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putLong("KEY_ARGS_DEF_VALUE", defValue);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_GET_LONG");
        if (c != null) {
            Bundle response = c.invoke(bundle);
            if (response != null) {
                result = response.getLong("KEY_RETURN_RESULT");
            }
        }
        return result;
    }

    @Override
    public void setLong(String key, long value, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl setLong");
    	}
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putLong("KEY_ARGS_VALUE", value);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_SET_LONG");
        if (c != null) {
            c.invoke(bundle);
        }
    }

    /**
     * Sends only the key, rpc flag and file name; no value or default field is included.
     */
    @Override
    public void removeKey(String key, boolean rpc, String fileName) {
    	if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "SharePrefWrapperImpl removeKey");
    	}
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARGS_KEY", key);
        bundle.putBoolean("KEY_ARGS_IS_RPC", rpc);
        bundle.putString("KEY_ARGS_FILE_NAME", fileName);
        RemoteCallBase c = proxies.get("METHOD_REMOVE_KEY");
        if (c != null) {
            c.invoke(bundle);
        }
    }

    /**
     * Binds one remote method name to the preference service; mService, mPluginName, mPackageName,
     * mInterfaceName and mMethod are fields inherited from RemoteCallBase.
     */
    class SharePrefRemote extends RemoteCallBase {
        public SharePrefRemote(String pluginName, String packageName,
                String interfaceName, String method) {
            super(pluginName, packageName, interfaceName, method);
        }

        /**
         * Queries the binder only while nothing is cached, then reuses the wrapped interface on
         * later calls; if the locator returns no binder, mService stays null and null is returned.
         */
        public IInterface getService() {
            if (mService == null) {
                IBinder binder = ServiceLocator.getInstance().queryBinder(mPluginName, mPackageName);
                if (binder != null) {
                    mService = ISharePrefWrapper.Stub.asInterface(binder);
                }
            }
            return mService;
        }

        /**
         * Any exception, including the one raised when getService returned null and the call is
         * made on it, clears the cached service so the next invoke looks the binder up again; the
         * caller then receives null.
         */
        @Override
        public Bundle invoke(Bundle args) {
            Bundle result = null;
            try {
                result = ((ISharePrefWrapper) getService()).call(mMethod, mInterfaceName, args);
            }catch(Exception e) {
                mService = null;
            }
            return result;
        }
    }
}
