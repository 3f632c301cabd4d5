package beltaza;

import android.os.Environment;

import java.io.File;

/**
 * Build switches and the names of the folders the app keeps on storage. Received and exported
 * data sit under one folder in the storage root: root/Transfer/{Picture,Books,Settings,...}.
 */
public class DebugFlags {
    public static final boolean DEBUG = false;
    public static final boolean ENABLED = DEBUG;
    public static final boolean enabled = DEBUG;
    public static final boolean debugEnabled = DEBUG;
    public static boolean debugMode = DEBUG;
    /** Set at start when the install channel asks for the test servers. */
    public static boolean testServer = false;

    public static final String CHARSET = "UTF-8";
    public static final String charsetName = CHARSET;

    /** The data folder's name; the sender and the receiver compare path parts against it. */
    public static final String rootDirName = "Transfer";
    public static final String dataDirName = rootDirName;
    public static final String transferDirName = rootDirName;
    public static final String storageDir = rootDirName;
    public static final String receiveFolder = rootDirName;
    public static final String exportDirName = rootDirName + File.separator + "Export";
    public static final String logDirName = rootDirName;
    /** Absolute path of the data folder on external storage. */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + rootDirName;
}
