package beltaza;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Auto install and where this install came from. The source values (from, channel, ad spaces)
 * are the host's, asked once through CacheProviderHolder; without a host they keep the caller's
 * defaults. Installer-window events that the host's accessibility service passes on through
 * onResult go to each AccessibilityListener while auto install is on.
 */
public class AppInstallHelper implements ResultCallback2 {

    public interface AccessibilityListener {
        void onAccessibilityEvent(AccessibilityEvent event);

        void onAccessibilityEvent2(AccessibilityEvent event, AccessibilityNodeInfo rootNode);
    }

    private final List<AccessibilityListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean autoInstallEnabled;
    private Bundle sourceInfo;

    private AppInstallHelper() {
    }

    public static AppInstallHelper getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final AppInstallHelper instance = new AppInstallHelper();
    }

    public void addListener(AccessibilityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccessibilityListener listener) {
        listeners.remove(listener);
    }

    public void setAutoInstallEnabled(boolean enabled) {
        autoInstallEnabled = enabled;
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_ARGS_AUTOINSTALL_ENABLE", enabled);
        CacheProviderHolder.getCacheSize(bundle);
    }

    public boolean hasFromSource() {
        return !TextUtils.isEmpty(getSourceInfo().getString("KEY_ARGS_FROM"));
    }

    public String getFrom(String defValue) {
        return getSourceInfo().getString("KEY_ARGS_FROM", defValue);
    }

    public String getChannel(String defValue) {
        return getSourceInfo().getString("KEY_ARGS_CHANNEL", defValue);
    }

    public String getAdSpaceId1(String defValue) {
        return getSourceInfo().getString("KEY_ARGS_ADSPACE_ID1", defValue);
    }

    public String getAdSpaceId2(String defValue) {
        return getSourceInfo().getString("KEY_ARGS_ADSPACE_ID2", defValue);
    }

    /**
     * An installer-window event: KEY_ARGS_ACCESSIBILITY_EVENT.
     */
    @Override
    public void onResult(Bundle bundle) {
        if (bundle == null || !autoInstallEnabled) {
            return;
        }
        bundle.setClassLoader(AccessibilityEvent.class.getClassLoader());
        AccessibilityEvent event = bundle.getParcelable("KEY_ARGS_ACCESSIBILITY_EVENT");
        if (event != null) {
            for (AccessibilityListener listener : listeners) {
                listener.onAccessibilityEvent(event);
            }
        }
    }

    private synchronized Bundle getSourceInfo() {
        if (sourceInfo == null) {
            sourceInfo = CacheProviderHolder.getCache(new Bundle());
        }
        return sourceInfo;
    }
}
