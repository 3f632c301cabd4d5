package beltaza;

import java.util.List;

/**
 * What the user picked on the old phone: the lists each picker shows, the chosen items of each
 * category and the settings items (ringtone, wallpaper, Wi-Fi).
 */
public class AppSettings {
    public static final int MODE_NONE = 0;
    public static final int MODE_ALL = 1;
    public static final int MODE_BACKUP = 2;
    /** Wi-Fi is sent when its mode or state is this value. */
    public static final int WIFI_MODE_SELECTED = MODE_ALL;

    /** Mirrors the wallpaper choice for the send list. */
    public static boolean wallpaperEnabled;

    private static AppSettings instance;

    public List<SelectableItem> imageList;
    public List<SelectableItem> videoList;
    public List<SelectableItem> audioList;
    public List<SelectableItem> documentList;
    public List<SelectableItem> appList;
    public List<SelectableItem> ringtoneList;

    public List apkItems;
    public List audioItems;
    public List videoItems;

    public boolean allSelected;
    public boolean allAppsSelected;
    public boolean allAudioSelected;
    public boolean imageAllSelected;
    public boolean videoAllSelected;
    public boolean documentAllSelected;
    public boolean ringtoneAllSelected;

    public boolean ringtoneEnabled;
    public boolean ringtoneSelected;
    public boolean ringtoneEmpty = true;
    public boolean wallpaperSelected;
    public boolean wallpaperEmpty = true;
    public int wifiMode = MODE_NONE;
    /** Wi-Fi state once the Wi-Fi list turned out not empty. */
    public int wifiLoadedState = WIFI_MODE_SELECTED;
    public int wifiState = MODE_NONE;
    /** True while the settings items are still loading. */
    public boolean otherPending = true;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Drops the lists the pickers loaded, so that they load again.
     */
    public void clearCache() {
        imageList = null;
        videoList = null;
        audioList = null;
        documentList = null;
        appList = null;
        ringtoneList = null;
    }

    /**
     * Forgets the whole choice: lists, chosen items and flags.
     */
    public void clear() {
        clearCache();
        apkItems = null;
        audioItems = null;
        videoItems = null;
        allSelected = false;
        allAppsSelected = false;
        allAudioSelected = false;
        imageAllSelected = false;
        videoAllSelected = false;
        documentAllSelected = false;
        ringtoneAllSelected = false;
        ringtoneEnabled = false;
        ringtoneSelected = false;
        ringtoneEmpty = true;
        wallpaperEnabled = false;
        wallpaperSelected = false;
        wallpaperEmpty = true;
        wifiMode = MODE_NONE;
        wifiState = MODE_NONE;
        otherPending = true;
    }
}
