/*
 * Keeps the list of apps waiting to be installed, keyed by package name, and persists it as a JSON
 * array in needinstall.dat in the app's files directory. startLoad reads that file on a worker
 * thread, refreshes install and data state, and drops items whose APK file is missing or empty.
 * Package add, remove and replace broadcasts run the same refresh through startUpdate. Listeners
 * from UniqueList get onLoaded or onUpdated from the worker's onFinished. save must be called
 * explicitly to write changes.
 */
package beltaza;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeedInstallManager extends UniqueList<NeedInstallListener>
implements NeedInstallManagerApi {

    private Context context = null;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean updating = false;
    /**
     * Map from package name to item; both the worker refreshes and the public accessors read and
     * change it.
     */
    private OrderedMap<String, NeedInstallItem> itemsByPackage = null;
    private PackageReceiver store = null;

    public NeedInstallManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        itemsByPackage = new OrderedMap<String, NeedInstallItem>();
        store = new PackageReceiver(this.context);
        // An app installed or removed changes the install state of the list.
        store.addUnique(new PackageReceiver.PackageListener() {
            public void onPackageAdded(String data) {
                startUpdate();
            }

            public void onPackageRemoved(String data) {
                startUpdate();
            }

            public void onPackageReplaced(String data) {
                startUpdate();
            }
        });
    }

    @Override
    public void addUnique(NeedInstallListener item) {
        super.addUnique(item);
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Runs at most once per instance. loading is set once the worker has been started, and loaded
     * is set after the listeners are notified, so repeat calls return early.
     */
    @Override
    public void startLoad() {
        if(loading || loaded) {
            return;
        }

        new WorkerThread().start(new WorkerCallback() {

            @Override
            public void doWork() {
                // The file must be read before the refresh, so that install state is computed for
                // the loaded items.
                loadFromFile();
                refreshInstallState();
            }

            @Override
            public void onMessage(int what, Object obj) {

            }

            @Override
            public void onFinished() {
                for(NeedInstallListener l : items) {
                    if (l == null) {
                        continue;
                    }
                    l.onLoaded(NeedInstallManager.this);
                }
                // loaded is set only after every listener has been called, so isLoaded is still
                // false during the callbacks.
                loaded = true;
            }
        });

        loading = true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Coalesces updates: while a refresh is running, further calls, such as a burst of package
     * broadcasts, are dropped. updating is cleared in onFinished after the listeners get
     * onUpdated.
     */
    @Override
    public void startUpdate() {
        if(updating) {
            return;
        }
        updating = true;

        // The factory returns a new worker thread on each call.
        Startable t = (Startable) ComponentFactory.getInstance(context).get(Startable.class);
        if(t == null) {
            return;
        }
        t.start(new WorkerCallback() {

            @Override
            public void doWork() {
                refreshInstallState();
            }

            @Override
            public void onMessage(int what, Object obj) {

            }

            @Override
            public void onFinished() {
                for(NeedInstallListener l : items) {
                    if (l == null) {
                        continue;
                    }
                    l.onUpdated(NeedInstallManager.this);
                }
                updating = false;
            }
        });
    }

    /**
     * Serializes each non-null item with toJson into one array and writes it to needinstall.dat.
     * Errors are swallowed and not reported to the caller.
     */
    @Override
    public void save() {
        try {
            JSONArray arr = new JSONArray();
            Set<String> keys = itemsByPackage.keySet();
            for(String key : keys) {
                NeedInstallItem item = itemsByPackage.get(key);
                if (item == null) {
                    continue;
                }
                JSONObject json = item.toJson();
                arr.put(json);
            }
            String text = arr.toString();

            // Same path string as loadFromFile, so a saved list is what the next load reads.
            FileUtils2.writeStringToFile(text, new File(context.getFilesDir().getAbsolutePath() + "//needinstall.dat"));
        } catch (Exception e) {

        }

    }

    /**
     * Returns a new list of the keys, so callers can change it without touching the map.
     */
    @Override
    public List<String> getPackageNames() {

        ArrayList<String> arr = new ArrayList<String>();
        Set<String> keys = itemsByPackage.keySet();
        for(String key : keys) {

            arr.add(key);
        }

        return arr;
    }

    @Override
    public NeedInstallItemApi getItem(String packageName) {
        return itemsByPackage.get(packageName);
    }

    @Override
    public AppInfo2 getAppInfo(String packageName) {
        NeedInstallItem item = itemsByPackage.get(packageName);
        return item == null ? null : item.getAppInfo();
    }

    /**
     * A null app info is ignored. Otherwise a new item with default flags is built for the
     * package.
     */
    @Override
    public void addApp(AppInfo2 appInfo) {
        if(appInfo == null) {
            return;
        }

        NeedInstallItem item = new NeedInstallItem(this.context);
        item.setAppInfo(appInfo);
        TransferLog.logInfo("[ERROR_CODE]", "[name_put]" + appInfo.label);
        itemsByPackage.put(appInfo.packageName, item);

    }

    @Override
    public void removeApp(String packageName) {

        itemsByPackage.remove(packageName);
    }

    /**
     * Order matters: install state and data flags are set first, then items whose APK file is
     * missing or empty are removed. The keys are copied into removeKeys first, so removals do not
     * happen while the key set is being iterated.
     */
    private void refreshInstallState() {
        markInstalled();
        updateInfo();
        Set<String> keys = itemsByPackage.keySet();
        ArrayList<String> removeKeys = new ArrayList<String>();
        for(String key : keys) {
            removeKeys.add(key);
        }
        try {
            for(String key : removeKeys) {
                NeedInstallItemApi item = itemsByPackage.get(key);
                if (item == null) {
                    continue;
                }
                File ipaFile = new File(item.getApkPath());
                if (!ipaFile.exists() || ipaFile.length() <= 0) {
                    itemsByPackage.remove(key);
                }
            }
        }catch(Exception e){}

    }

    /**
     * For each item, has-data comes from whether RecoverHelper holds a tar for the package, and
     * restored comes from isTarMissing.
     */
    private void updateInfo() {
        Set<String> keys = itemsByPackage.keySet();
        try {
            for(String key : keys) {
                NeedInstallItem item = itemsByPackage.get(key);
                if (item == null) {
                    continue;
                }
                item.setHasData(RecoverHelper.getInstance(context.getApplicationContext()).hasTar(key));
                item.setRestored(RecoverHelper.getInstance(context.getApplicationContext()).isTarMissing(key));
            }
        }catch(Exception e){}

    }

    /**
     * Sets installed to true only when an installed app with the same package has the same
     * versionCode. Nothing here sets it back to false.
     */
    private void markInstalled() {
        try {
            List<AppInfo2> apps = AppInfoReader.getInstance().getInstalledApps(this.context, 3, false, true);
            for(AppInfo2 app : apps) {
                if(app == null) {
                    continue;
                }
                NeedInstallItem item = itemsByPackage.get(app.packageName);
                if(item == null || item.getAppInfo() == null) {
                    continue;
                }
                if(app.versionCode == item.getAppInfo().versionCode) {
                    item.setInstalled(true);
                }
            }
        } catch (Exception ex) {
            TransferLog.logInfo("NeedInstallAppMgr", "[checkInstalled][Exception]" + ex);
        }

    }

    /**
     * Clears the map before reading, so a missing or unreadable file leaves an empty list. Each
     * array entry becomes an item keyed by its package name.
     */
    private void loadFromFile() {
        if (context == null) {
            return;
        }
        itemsByPackage.clear();

        String saveFullPath = context.getFilesDir().getAbsolutePath() + "//needinstall.dat";

        FileInputStream in = null;
        BufferedInputStream bufInput = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(saveFullPath);
            bufInput = new BufferedInputStream(in);
            reader = new BufferedReader(new InputStreamReader(bufInput));
            StringBuffer buffer = new StringBuffer();
            // Reads one char at a time for as long as the reader reports data ready.
            while (reader.ready()) {
                buffer.append((char) reader.read());
            }

            String text = buffer.toString();

            if (text != null) {
                text.trim();
            }
            // A parse failure ends the load in the catch; any items added before it are kept.
            JSONArray arr = new JSONArray(text);
            int size = arr.length();
            for(int i=0;i<size;i++) {
                JSONObject json = arr.getJSONObject(i);
                NeedInstallItem item = new NeedInstallItem(context);
                item.fromJson(json);
                itemsByPackage.put(item.getPackageName(), item);
            }

        } catch(Exception e) {
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

    }

}
