/*
 * Asks the host's IPluginWrapper service, found through Factory.query, for a list of plugin
 * package names and returns it, caching the service interface in a static field shared by every
 * instance.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;

import com.qihoo360.i.Factory;

import java.util.ArrayList;

public class PluginPackageFetcher implements ItemListProvider {

    /**
     * Shared by all instances. It is set only when a binder is found, so a failed lookup is
     * retried on the next getItems.
     */
    private static IPluginWrapper pluginWrapper;

    @Override
    public ArrayList<String> getItems() {
        // Stays null when no service is found, the call throws, the reply is null, or the reply
        // lacks the key.
        ArrayList<String> packages = null;
        IPluginWrapper pluginService = getPluginService();
        if (pluginService != null) {
            Bundle inputArgs = new Bundle();
            try {
                // The input Bundle is empty and no callback is passed; any Throwable from the call
                // is swallowed.
                Bundle bundleResult = pluginService.callWithCallback("METHOD_GET_PLUGIN_PKGS", "com.qihoo360.xtransfer", inputArgs, null);
                if (bundleResult != null) {
                    packages = bundleResult.getStringArrayList("KEY_ARGS_PLUGIN_PKGS");
                }
            } catch (Throwable th) {
            }
        }
        return packages;
    }

    private static IPluginWrapper getPluginService() {
        if (pluginWrapper == null) {
            IBinder binder = Factory.query("main", "IPluginWrapper");
            if (binder != null) {
                try {
                    pluginWrapper = IPluginWrapper.Stub.asInterface(binder);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        return pluginWrapper;
    }
}
