/*
 * Forwards requests to start an activity class, open a URL or launch a plugin to a remote service
 * reached through a binder. The constructor registers three StartRemote proxies keyed by method
 * name. Each public method builds a params Bundle with its target string and the caller's bundle
 * nested under KEY_ARGS_BUNDLE, then invokes the matching proxy and ignores the reply. notifyEvent
 * first replaces ParcelableWrapper values in the bundle with the parcelables they wrap.
 * StartRemote uses the same lazy lookup and reset-on-error handling as the preference proxy.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StartWrapperImpl implements EventDispatcher {

	/**
	 * Map keys match the method string each proxy sends; a missing entry means the request is
	 * silently not sent.
	 */
	private final Map<String, RemoteCallBase> proxies = new HashMap<String, RemoteCallBase>();

	public StartWrapperImpl() {
		proxies.put(
				"METHOD_START_ACTIVITY",
				new StartRemote("com.qihoo360.xtransfer",
						"main",
						"IStartWrapper",
						"METHOD_START_ACTIVITY"));
		proxies.put(
				"METHOD_START_WEBVIEW",
				new StartRemote("com.qihoo360.xtransfer",
						"main",
						"IStartWrapper",
						"METHOD_START_WEBVIEW"));
		proxies.put(
				"METHOD_START_PLUGIN",
				new StartRemote("com.qihoo360.xtransfer",
						"main",
						"IStartWrapper",
						"METHOD_START_PLUGIN"));
	}

	/**
	 * The caller's bundle is changed in place before it is nested, so the caller afterwards sees
	 * unwrapped parcelables; a null bundle is nested as null.
	 */
	@Override
	public void notifyEvent(String className, Bundle bundle) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StartWrapperImpl startActivity calssName:" + className);
    	}
		resolveParcelables(bundle);
		Bundle params = new Bundle();
		params.putString("KEY_ARGS_CLASS_NAME", className);
		params.putBundle("KEY_ARGS_BUNDLE", bundle);
		RemoteCallBase c = proxies
				.get("METHOD_START_ACTIVITY");
		if (c != null) {
			c.invoke(params);
		}
	}

	/**
	 * Unlike notifyEvent, the bundle is nested exactly as given, with no ParcelableWrapper
	 * conversion.
	 */
	@Override
	public void postEvent(String url, Bundle bundle) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StartWrapperImpl startWebViewActivity url:" + url);
    	}
		Bundle params = new Bundle();
		params.putString("KEY_ARGS_URL", url);
		params.putBundle("KEY_ARGS_BUNDLE", bundle);
		RemoteCallBase c = proxies
				.get("METHOD_START_WEBVIEW");
		if (c != null) {
			c.invoke(params);
		}
	}

	@Override
	public void notifyEventWithTarget(String pluginName, String className,
			Bundle bundle) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StartWrapperImpl startPlugin pluginName:" + pluginName + " className:" + className);
    	}
		// A non-empty className is written into the bundle under key_plugin_class_name, creating a
		// bundle when none was passed; this also changes the caller's bundle. With a null or empty
		// className, a null bundle stays null.
		if (!TextUtils.isEmpty(className)) {
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putString("key_plugin_class_name", className);
		}
		Bundle params = new Bundle();
		params.putString("KEY_ARGS_LAUNCH_PLUGIN_NAME",
				pluginName);
		params.putBundle("KEY_ARGS_BUNDLE", bundle);
		RemoteCallBase c = proxies
				.get("METHOD_START_PLUGIN");
		if (c != null) {
			c.invoke(params);
		}
	}

	// Replaces wrapped values in the bundle with the parcelables they carry.
	private static void resolveParcelables(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		// Replacements are gathered in a separate bundle and written back after the scan, so the
		// bundle is never written to while its key set is being iterated. Example: with key a
		// holding a ParcelableWrapper and key b holding a String, a ends up holding
		// wrapper.unwrap() and b is left unchanged.
		Bundle convertBundle = new Bundle();

		Set<String> keys = bundle.keySet();
		for (String k : keys) {
			Object v = bundle.get(k);
			if (v != null && v instanceof ParcelableWrapper) {
				ParcelableWrapper wrapper = (ParcelableWrapper) v;
				convertBundle.putParcelable(k, wrapper.unwrap());
			}
		}
		// Writing back over an existing key replaces the wrapper value; keys whose values were not
		// wrappers are untouched.
		keys = convertBundle.keySet();
		for (String k : keys) {
			Parcelable p = convertBundle.getParcelable(k);
			bundle.putParcelable(k, p);
		}
	}

	/**
	 * Same lazy binder lookup as the preference proxy, but the binder is wrapped as IStartWrapper.
	 */
	class StartRemote extends RemoteCallBase {
		public StartRemote(String pluginName, String packageName,
				String interfaceName, String method) {
			super(pluginName, packageName, interfaceName, method);
		}

		public IInterface getService() {
			if (mService == null) {
				IBinder binder = ServiceLocator.getInstance().queryBinder(
						mPluginName, mPackageName);
				if (binder != null) {
					mService = IStartWrapper.Stub
							.asInterface(binder);
				}
			}
			return mService;
		}

		@Override
		public Bundle invoke(Bundle args) {
			Bundle result = null;
			try {
				result = ((IStartWrapper) getService()).call(mMethod,
						mInterfaceName, args);
			} catch (Exception e) {
				// Clearing the cache makes the next invoke query the binder again; the public
				// start methods ignore the null result.
				mService = null;
			}
			return result;
		}
	}
}
