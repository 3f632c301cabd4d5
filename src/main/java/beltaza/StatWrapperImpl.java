/*
 * Turns each statistics or startup call into a Bundle of KEY_ARGS_* or KEY_PLUGIN_NAME entries,
 * looks up the proxy stored under a fixed method key, and hands the Bundle to that proxy's invoke.
 * StatRemote resolves the IStatWrapper interface through ServiceLocator on first use, keeps it in
 * mService, and drops it after any exception, so calls need no set-up order and a later call can
 * rebind. Each read has a fallback of an empty string or false, used when the proxy is missing or
 * invoke returns null. Write-style methods discard the response.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards statistics and startup-string requests to the remote IStatWrapper service. Method names
 * here differ from the operations they send; the proxy key in each method is what is actually
 * called.
 */
public class StatWrapperImpl implements ConfigAccessor {

	/**
	 * Filled only by the constructor and only read afterwards. The key each method looks up must
	 * match a key put here, or that method sends nothing and returns its fallback.
	 */
	private final Map<String, RemoteCallBase> proxies = new HashMap<String, RemoteCallBase>();

	/**
	 * Every entry is a separate StatRemote with the same plugin, package and interface names. The
	 * only difference is the method string passed to the remote call.
	 */
	public StatWrapperImpl() {
		proxies.put(
				"METHOD_ON_EVENT",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_ON_EVENT"));
		proxies.put(
				"METHOD_ON_STATUS_EVENT",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_ON_STATUS_EVENT"));
		proxies.put(
				"METHOD_ON_ENTER",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_ON_ENTER"));
		proxies.put(
				"METHOD_ON_LEAVE",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_ON_LEAVE"));
		proxies.put(
				"METHOD_GET_PAGEID",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_GET_PAGEID"));
		proxies.put(
				"METHOD_GET_PRE_PAGEID",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_GET_PRE_PAGEID"));
		proxies.put(
				"METHOD_STAT_DJ_DOWNLOAD_CLICK",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_STAT_DJ_DOWNLOAD_CLICK"));
		proxies.put(
				"METHOD_STAT_DJ_PV",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_STAT_DJ_PV"));
		proxies.put(
				"METHOD_STAT_MV_AD",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_STAT_MV_AD"));
		proxies.put(
				"METHOD_ON_RESUME",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_ON_RESUME"));
		proxies.put(
				"METHOD_ON_PAUSE",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_ON_PAUSE"));
		proxies.put(
				"METHOD_GET_M2",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_GET_M2"));
		proxies.put(
				"METHOD_GET_STARTUP",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_GET_STARTUP"));
		proxies.put(
				"METHOD_GET_STARTUP_STRING",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_GET_STARTUP_STRING"));
		proxies.put(
				"METHOD_SET_STARTUP_STRING",
				new StatRemote("com.qihoo360.xtransfer",
						"main",
						"IStatWrapper",
						"METHOD_SET_STARTUP_STRING"));
	}

	@Override
	public void report(String eventId, Bundle args, int accumulate) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl onEvent eventId:" + eventId + " acc:"+ accumulate);
    	}
		// eventId, the nested args bundle and accumulate are sent unchanged. A null args is stored
		// as a null KEY_ARGS_BUNDLE entry and is not replaced with an empty bundle.
		Bundle params = new Bundle();
		params.putString("KEY_ARGS_ID", eventId);
		params.putBundle("KEY_ARGS_BUNDLE", args);
		params.putInt("KEY_ARGS_ACC", accumulate);
		RemoteCallBase c = proxies
				.get("METHOD_ON_EVENT");
		if (c != null) {
			// The returned Bundle is ignored, so a failed report cannot be detected by the caller.
			c.invoke(params);
		}
	}

	/**
	 * Sends pageId under KEY_ARGS_PAGEID to METHOD_ON_ENTER.
	 */
	@Override
	public void setUserId(String pageId) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl onEnter pageId:" + pageId);
    	}
		Bundle params = new Bundle();
		params.putString("KEY_ARGS_PAGEID", pageId);
		RemoteCallBase c = proxies
				.get("METHOD_ON_ENTER");
		if (c != null) {
			c.invoke(params);
		}
	}

	/**
	 * Sends pageId and refer to METHOD_ON_LEAVE.
	 */
	@Override
	public void putValue(String pageId, String refer) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl onLeave pageId:" + pageId + " pageRefer:" + refer);
    	}
		Bundle params = new Bundle();
		params.putString("KEY_ARGS_PAGEID", pageId);
		params.putString("KEY_ARGS_REFER", refer);
		RemoteCallBase c = proxies
				.get("METHOD_ON_LEAVE");
		if (c != null) {
			c.invoke(params);
		}
	}

	/**
	 * Queries METHOD_GET_PAGEID. Returns an empty string when there is no proxy, the call fails or
	 * the key is absent.
	 */
	@Override
	public String getUserId() {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl getPageId");
    	}
		String result = "";
		// The query carries no arguments, but an empty Bundle is still built and passed, so the
		// remote call never receives null args from this method.
		Bundle params = new Bundle();
		RemoteCallBase c = proxies
				.get("METHOD_GET_PAGEID");
		if (c != null) {
			Bundle response = c.invoke(params);
			if (response != null) {
				result = response.getString("KEY_RETURN_RESULT", "");
			}
		}
		return result;
	}

	/**
	 * Same contract as getUserId, but queries METHOD_GET_PRE_PAGEID.
	 */
	@Override
	public String getToken() {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl getPrePage");
    	}
		String result = "";
		Bundle params = new Bundle();
		RemoteCallBase c = proxies
				.get("METHOD_GET_PRE_PAGEID");
		if (c != null) {
			Bundle response = c.invoke(params);
			if (response != null) {
				result = response.getString("KEY_RETURN_RESULT", "");
			}
		}
		return result;
	}

	/**
	 * The caller's bundle itself is the argument set here, not wrapped under KEY_ARGS_BUNDLE as in
	 * applyExtras.
	 */
	@Override
	public void applyConfig(Bundle param) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl requestDjDownloadClickStat");
    	}
		// param is not copied or wrapped, so the keys the caller put in it are the top-level
		// arguments of the remote call. A null param is passed through as null.
		RemoteCallBase c = proxies
				.get("METHOD_STAT_DJ_DOWNLOAD_CLICK");
		if (c != null) {
			c.invoke(param);
		}
	}

	@Override
	public void applyExtras(Bundle param) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl requestDjPagePvStat");
    	}
		Bundle params = new Bundle();
		// Unlike applyConfig, the caller's bundle is nested one level down, so the remote side
		// reads it from KEY_ARGS_BUNDLE.
		params.putBundle("KEY_ARGS_BUNDLE", param);
		RemoteCallBase c = proxies
				.get("METHOD_STAT_DJ_PV");
		if (c != null) {
			c.invoke(params);
		}
	}

	/**
	 * Asks METHOD_GET_STARTUP_STRING about one fixed plugin name. True only when a response
	 * arrives without KEY_RETURN_RESULT; false when there is no proxy or the call fails.
	 */
	@Override
	public boolean isEnabled() {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl isNeedStartupCompat");
    	}
		boolean result = false;
		Bundle params = new Bundle();
		// This is the same request getValue sends for this name. getValue cannot be used for the
		// check, because it returns "" both when the key is absent and when the call fails.
		params.putString("KEY_PLUGIN_NAME",
				"com.qihoo360.mobilesafe.homepage");
		RemoteCallBase c = proxies
				.get("METHOD_GET_STARTUP_STRING");
		if (c != null) {
			Bundle response = c.invoke(params);
			if (response != null) {
				// Traced cases: response {} gives true; response {KEY_RETURN_RESULT: "abc"} gives
				// false; a null response never reaches this line and leaves false. Only the
				// presence of the key counts. Its value is not read.
				result = response != null
						&& !response
								.containsKey("KEY_RETURN_RESULT");
			}
		}
		return result;
	}

	/**
	 * An empty result cannot be told apart from a failed call.
	 */
	@Override
	public String getValue(String pluginName) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl getStartup pluginName:" + pluginName);
    	}
		String result = "";
		Bundle params = new Bundle();
		// Any plugin name is accepted, including null, which is sent as a null string entry.
		params.putString("KEY_PLUGIN_NAME", pluginName);
		RemoteCallBase c = proxies
				.get("METHOD_GET_STARTUP_STRING");
		if (c != null) {
			Bundle response = c.invoke(params);
			if (response != null) {
				result = response.getString("KEY_RETURN_RESULT", "");
			}
		}
		return result;
	}

	/**
	 * Stores value for pluginName through METHOD_SET_STARTUP_STRING. Returns the string the remote
	 * sends back, or an empty string on failure.
	 */
	@Override
	public String getValueOrDefault(String pluginName, String value) {
		if(DebugLog.isEnabled()) {
    		Log.d("SECSTORE_I", "StatWrapperImpl setStartup pluginName:" + pluginName + " startup:" + value);
    	}
		String result = "";
		Bundle params = new Bundle();
		params.putString("KEY_PLUGIN_NAME", pluginName);
		// pluginName and value go under separate keys. The remote side alone decides what string
		// comes back in KEY_RETURN_RESULT.
		params.putString("KEY_STARTUP", value);
		RemoteCallBase c = proxies
				.get("METHOD_SET_STARTUP_STRING");
		if (c != null) {
			Bundle response = c.invoke(params);
			if (response != null) {
				// A response without the key and a failed call both yield "", so callers cannot
				// tell a stored empty result from a failure.
				result = response.getString("KEY_RETURN_RESULT", "");
			}
		}
		return result;
	}

	class StatRemote extends RemoteCallBase {
		public StatRemote(String pluginName, String packageName,
				String interfaceName, String method) {
			super(pluginName, packageName, interfaceName, method);
		}

		/**
		 * Returns null, not an exception, when ServiceLocator has no binder. The lookup is
		 * repeated on every call until a binder is found.
		 */
		public IInterface getService() {
			if (mService == null) {
				IBinder binder = ServiceLocator.getInstance().queryBinder(
						mPluginName, mPackageName);
				if (binder != null) {
					mService = IStatWrapper.Stub
							.asInterface(binder);
				}
			}
			return mService;
		}

		@Override
		public Bundle invoke(Bundle args) {
			Bundle result = null;
			try {
				// With no binder the cast value is null and the call throws; it is caught and null
				// is returned.
				result = ((IStatWrapper) getService()).call(mMethod,
						mInterfaceName, args);
			} catch (Exception e) {
				// Clearing the cached interface makes the next getService query ServiceLocator
				// again, so a binder that threw is not reused. The exception itself is dropped,
				// and only the null result reaches the caller.
				mService = null;
			}
			return result;
		}
	}
}
