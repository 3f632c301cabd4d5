package beltaza;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Fixed names and places the scanners look at.
 */
public class StorageConstants {
    private static final File EXTERNAL = Environment.getExternalStorageDirectory();

    /** Parts of the names of the app's own export files, lower case; they are never sent as documents. */
    public static final Set<String> exportFileNameSet = new HashSet<String>(Arrays.asList(
            "contactexport", "calllogexport", "mmssmsexport"));

    /** Where removable SD cards are mounted on common devices. */
    public static final File[] sdCardDirs = new File[]{
            new File("/storage/sdcard1"), new File("/storage/extSdCard"), new File("/storage/ext_sd"),
            new File("/mnt/sdcard2"), new File("/mnt/external_sd"), new File("/mnt/extSdCard")};

    /** Folders searched for videos beside the media store. */
    public static final File[] videoDirs = new File[]{
            new File(EXTERNAL, Environment.DIRECTORY_DCIM), new File(EXTERNAL, Environment.DIRECTORY_MOVIES),
            new File(EXTERNAL, "Video"), new File(EXTERNAL, Environment.DIRECTORY_DOWNLOADS)};

    public static final Set<String> videoExtensionSet = new HashSet<String>(Arrays.asList(
            "mp4", "3gp", "3gpp", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "rm", "m4v", "ts", "webm", "mpg", "mpeg"));
}
