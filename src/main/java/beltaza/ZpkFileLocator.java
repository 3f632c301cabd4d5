/*
 * Builds names for data archive files from a tag and a type code, and returns a .zpk file of that
 * name in a given directory, creating it empty if needed.
 */
package beltaza;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class ZpkFileLocator {
    private Context context;
    private ArrayList<Object> pendingItems = new ArrayList<Object>();

    public ZpkFileLocator(Context ctx) {
        this.context = ctx;
    }

    /**
     * Type codes 0 to 3 select the data, sdcard, backup or external prefix; any other code returns
     * null.
     */
    public String buildFileName(String tag, int type) {
        String name = null;
        switch (type) {
        case 0:
            name = "app-data-" + tag;
            break;
        case 1:
            name = "app-sdcard-" + tag;
            break;
        case 2:
            name = "app-backup-" + tag;
            break;
        case 3:
            name = "app-external-" + tag;
            break;
        }

        return name;
    }

    public File getZpkFile(String tag, int type, String dirPath) {
        String fileName = buildFileName(tag, type);
        // An unknown type returns null here instead of a file, so callers must check for it.
        if (fileName == null) {
            return null;
        }

        File zpkFile = null;
        File zpkDir = new File(dirPath);
        // For example, tag "abc" with type 2 gives "app-backup-abc.zpk" inside dirPath.
        zpkFile = new File(zpkDir, fileName + ".zpk");
        if (!zpkFile.exists()) {
            // Creation errors are ignored, and the directory is not created first, so the returned
            // file may still not exist.
            try {
                zpkFile.createNewFile();
            } catch (Exception e) {
            }
        }

        return zpkFile;
    }
}
