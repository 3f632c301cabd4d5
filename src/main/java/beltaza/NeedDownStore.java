/*
 * Keeps a static in-memory map from package names to string values and persists it as a JSON
 * object in needdown.dat under the app's files directory. save writes the map, or deletes the file
 * when the map is empty; load clears the map and refills it from that file. removeAndSave changes
 * memory and disk together, while remove only changes memory, so a later save is needed to persist
 * it. Every method synchronizes on the class, but the map field is public and can be reached
 * without that lock.
 */
package beltaza;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NeedDownStore {
    public static CacheMap<String, String> needDownMap =
            new CacheMap<String, String>();

    public static synchronized void save() {
        try {
            // An empty map deletes the file instead of writing "{}", so a later load finds no file
            // and leaves the map empty.
            if (needDownMap.size() > 0) {
                JSONObject obj = new JSONObject();
                for (String key : needDownMap.keySet()) {
                    String value = needDownMap.get(key);
                    // Entries with null or empty values are not written, so they do not survive a
                    // save and load round trip.
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    obj.put(key, value);
                }
                String stringNeedDown = obj.toString();
                FileUtils2.writeStringToFile(stringNeedDown,
                        new File(AppContext.getContext().getFilesDir()
                                .getAbsolutePath() + "//needdown.dat"));
            } else {
                deleteFile();
            }
        } catch (Exception e) {
            // On failure the error is only logged, and the previous file contents remain.
            TransferLog.logInfo("CommonTag", "[save][Exception]" + e);
        }
    }

    public static synchronized List<String> getAllPkgNames() {
        List<String> list = new ArrayList<String>();
        try {
            if (needDownMap.size() > 0) {
                for (String key : needDownMap.keySet()) {
                    // Skips null or empty keys.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    list.add(key);
                }
            }
        } catch (Exception e) {
            TransferLog.logInfo("CommonTag", "[getAllPkgName][Exception]"
                    + e);
        }
        return list;
    }

    private static synchronized void deleteFile() {
        File file = new File(AppContext.getContext().getFilesDir()
                .getAbsolutePath() + "//needdown.dat");
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static synchronized List<PkgInfo> getPkgInfos() {
        List<PkgInfo> listPkg = new ArrayList<PkgInfo>();
        // Returns an empty list when the map is null or has no entries.
        if (needDownMap != null && needDownMap.size() > 0) {
            try {
                for (String key : needDownMap.keySet()) {
                    PkgInfo pkgInfo = new PkgInfo();
                    pkgInfo.packageName = key;
                    pkgInfo.value = needDownMap.get(key);
                    // A PkgInfo is built for every key, but only kept when its name is non-empty.
                    if (!TextUtils.isEmpty(pkgInfo.packageName)) {
                        listPkg.add(pkgInfo);
                    }
                }
            } catch (Exception e) {
                TransferLog.logInfo("CommonTag",
                        "[getListPackageName][Exception]" + e);
            }
        }
        return listPkg;
    }

    /**
     * Returns true only when the key was present. For example, with a map holding just "a",
     * removeAndSave("a") empties the map, save deletes the file, and the call returns true.
     */
    public static synchronized boolean removeAndSave(String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && needDownMap != null
                && needDownMap.size() > 0 && needDownMap.containsKey(pkgName)) {
            needDownMap.remove(pkgName);
            save();
            return true;
        }
        return false;
    }

    /**
     * In-memory only; the file still holds the entry until save runs.
     */
    public static synchronized void remove(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)
                && needDownMap.containsKey(pkgName)) {
            needDownMap.remove(pkgName);
        }
    }

    public static synchronized void load() {
        if (null == needDownMap) {
            TransferLog.logInfo("CommonTag", "[load][Map is null]");
            needDownMap = new CacheMap<String, String>();
        }
        // Clearing first means a missing or malformed file leaves the map empty, because every
        // exception below is swallowed.
        needDownMap.clear();
        String jsonFile = AppContext.getContext().getFilesDir()
                .getAbsolutePath() + "//needdown.dat";
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(jsonFile);
            bis = new BufferedInputStream(fis);
            reader = new BufferedReader(new InputStreamReader(bis));
            StringBuffer sb = new StringBuffer();
            // Reads one char at a time while the reader reports that input is ready.
            while (reader.ready()) {
                sb.append((char) reader.read());
            }
            String strNeedDown = sb.toString();
            if (strNeedDown != null) {
                strNeedDown.trim();
            }
            // Content that is not a JSON object throws here, and the map stays cleared.
            JSONObject objNeedDown = new JSONObject(strNeedDown);
            Iterator<String> it = objNeedDown.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = objNeedDown.getString(key);
                // Each key from the file is put into the freshly cleared map.
                needDownMap.put(key, value);
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
