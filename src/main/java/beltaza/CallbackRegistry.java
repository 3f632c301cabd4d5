/*
 * Maps string keys to ResultCallbacks held by weak references, so registering does not keep a
 * callback alive. dispatchResult calls the callback for a key only while it is still reachable.
 */
package beltaza;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
	private static final Map<String, WeakReference<ResultCallback>> callbacks =
			new HashMap<String, WeakReference<ResultCallback>>();
	public static void registerCallback(String key, ResultCallback callback) {
		if(TextUtils.isEmpty(key)) return;
		// The first registration for a key wins; later ones are ignored until unregisterCallback
		// removes it.
		if(callbacks.containsKey(key)) return;
		callbacks.put(key, new WeakReference<ResultCallback>(callback));
	}
	public static void dispatchResult(String key, int errno, Object result) {
		if(TextUtils.isEmpty(key)) return;
		WeakReference<ResultCallback> callbackRef = callbacks.get(key);
		if(callbackRef!=null && callbackRef.get()!=null) {
			callbackRef.get().onResult(errno, result);
		}
	}
	public static void unregisterCallback(String key) {
		if(TextUtils.isEmpty(key)) return;
		if(!callbacks.containsKey(key)) return;
		callbacks.remove(key);
	}
}
