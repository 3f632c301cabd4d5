/*
 * Runs the app's one-time start-up sequence. init2 stores the context, picks an OEM ad
 * configuration, sets up logging and computes a persistent device id. It then starts stats, the
 * pending-install list and the transfer tasks, fills both firm SDK configs, and hands the ad
 * module its mode and an image loader. The steps share static state (DebugFlags, FirmConf1,
 * FirmConf2, OemConfigManager), so their order matters. release resets the same transfer counters
 * that initTransferTasks resets at start.
 */
package beltaza;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ak.juhe.sdk.FirmConf1;
import com.ak.juhe.sdk.FirmConf2;
import com.ak.juhe.sdk.FirmSDKManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class AppInitializer {

    /**
     * Cached for the process by getDeviceId; stays null until getDeviceId first runs.
     */
    public static UUID deviceUuid;
    /**
     * String form of deviceUuid, filled by initDeviceId during init2.
     */
    public static String deviceId = null;

    /**
     * initAds must run before initFirmSdk, because initFirmSdk reads
     * OemConfigManager.getUserIdKey() from the config chosen there. initAdPlacement runs after
     * initFirmSdk, so the DebugFlags.testServer it passes on already includes any switch that
     * initFirmSdk made.
     */
    public static void init2(Context context) {

        AppContext.setContext(context);
        logVersion();
        initAds(context);
        TransferSettings.getInstance().setContext(context);
        initLog(context);
        initDeviceId(context);
        initStats(context);
        initUnused(context);
        initNeedInstall(context);
        initTransferTasks(context);
        DownloadManager.getInstance();
        initFirmSdk(context);
        initAdPlacement(context);
    }

    private static void logVersion() {
        Log.d("Huanji", "VersionCode=" + DeviceInfo2.getVersionCode() + ", VersionName=" + DeviceInfo2.getVersionName());
        Log.d("Huanji", "AppEnv.bTestServer=" + DebugFlags.testServer);
    }

    /**
     * Three-way choice: a domestic install gets the primary config when the install helper reports
     * a from-source and the secondary config otherwise; any other install gets the default config.
     */
    private static void initAds(Context context) {
        if (AppContext.isDomestic()) {
            if (AppInstallHelper.getInstance().hasFromSource()) {
                OemConfigManager.setOemConfig(new OemConfigPrimary());
            } else {
                OemConfigManager.setOemConfig(new OemConfigSecondary());
            }
        } else {
            OemConfigManager.setOemConfig(new OemConfigDefault());
        }
    }

    /**
     * Passes the debug and test-server flags to the ad module, and registers an image loader that
     * forwards both full images and thumbnails to ImageHelper.
     */
    private static void initAdPlacement(Context context) {
        ModuleConfig.setMode(context, DebugFlags.debugMode, DebugFlags.testServer);
        ModuleConfig.registerListener(new ImageLoader() {

            @Override
            public void loadImage(ImageView view, String url) {
                ImageHelper.loadImage(view, url);
            }

            @Override
            public void loadThumbnail(ImageView view, String url) {
                ImageHelper.loadThumbnail(view, url);
            }
        });
    }

    /**
     * Fills the From, Ch and AdSpaceId fields of both firm SDK configs, then initializes the SDK.
     * Each lookup receives the field's current value as its fallback argument.
     */
    private static void initFirmSdk(Context context) {
        FirmSDKManager.DEBUG = DebugFlags.testServer;
        // In test mode From is forced to "test"; the channel and ad space ids are still looked up
        // as in a release run.
        if (FirmSDKManager.DEBUG) {
            //debug参数
            FirmConf1.From = "test";
            FirmConf1.Ch = AppInstallHelper.getInstance().getChannel(FirmConf1.Ch);
            FirmConf1.AdSpaceId = AppInstallHelper.getInstance().getAdSpaceId1(FirmConf1.AdSpaceId);

            FirmConf2.From = "test";
            FirmConf2.Ch = AppInstallHelper.getInstance().getChannel(FirmConf2.Ch);
            FirmConf2.AdSpaceId = AppInstallHelper.getInstance().getAdSpaceId2(FirmConf2.AdSpaceId);
        } else {
            //正式参数
            FirmConf1.From = AppInstallHelper.getInstance().getFrom(FirmConf1.From);
            FirmConf1.Ch = AppInstallHelper.getInstance().getChannel(FirmConf1.Ch);
            FirmConf1.AdSpaceId = AppInstallHelper.getInstance().getAdSpaceId1(FirmConf1.AdSpaceId);

            FirmConf2.From = AppInstallHelper.getInstance().getFrom(FirmConf2.From);
            FirmConf2.Ch = AppInstallHelper.getInstance().getChannel(FirmConf2.Ch);
            FirmConf2.AdSpaceId = AppInstallHelper.getInstance().getAdSpaceId2(FirmConf2.AdSpaceId);

            // A release run whose install source yields "test" for either config is switched to
            // test mode here. This changes DebugFlags.testServer for initAdPlacement and for any
            // later reader.
            if ("test".equals(FirmConf1.From) || "test".equals(FirmConf2.From)) {
                DebugFlags.testServer = true;
                FirmSDKManager.DEBUG = true;
            }
        }

        Log.d("Huanji", "FirmSDKManager.DEBUG=" + FirmSDKManager.DEBUG);
        Log.d("Huanji", "FirmConf1.From=" + FirmConf1.From);
        Log.d("Huanji", "FirmConf1.Ch=" + FirmConf1.Ch);
        Log.d("Huanji", "FirmConf1.AdSpaceId=" + FirmConf1.AdSpaceId);
        Log.d("Huanji", "FirmConf2.AdSpaceId=" + FirmConf2.AdSpaceId);
        // init comes before setChannel. The channel is the user id key of the OEM config set in
        // initAds.
        FirmSDKManager.getInstance().init(context);
        FirmSDKManager.getInstance().setChannel(OemConfigManager.getUserIdKey());

        AppInstallTracker.getInstance().registerListeners();
    }

    public static void initReserved(Context context) {



    }

    private static void initDeviceId(Context context) {

        deviceId = getDeviceId(context);
    }

    public static void initStats(Context context) {

        StatsManager.init(context);
    }

    private static void initUnused(Context context) {


    }

    /**
     * Starts loading the stored tasks and zeroes the send and recover counters, the same reset
     * that release performs.
     */
    private static void initTransferTasks(Context context) {
        DownloadManager.getInstance();
        TaskManager.getInstance().startLoading();
        SendDataCenter.getInstance().resetState();
        RecoverStore.getInstance().resetTotals();
    }

    /**
     * The home screen is closing: the transfer state of this session is dropped, so the next
     * start begins as initTransferTasks left it.
     */
    public static void release(Context context) {
        SendDataCenter.getInstance().resetState();
        RecoverStore.getInstance().resetTotals();
    }

    /**
     * The factory hands back its single shared manager, so the list loaded here is the one later
     * callers get. startLoad returns at once if a load is already running or done.
     */
    private static void initNeedInstall(Context context) {
        NeedInstallManagerApi need = (NeedInstallManagerApi) ComponentFactory.getInstance(context).get(NeedInstallManagerApi.class);
        if(need != null) {
            need.startLoad();
        }
    }

    /**
     * Builds a composite logger that writes both to a file and to the Android log. The directory
     * is the storage root plus DebugFlags.logDirName plus "Log". External storage is used only
     * when it is mounted; otherwise the app's files directory is used. Append is turned off on
     * external storage and on for internal storage, and the file is capped at 5 MB.
     */
    private static void initLog(Context context) {

        CompositeLogger logger = new CompositeLogger();

        // name starts empty, so the check below always assigns the fixed log name.
        String name = "";
        boolean bAppend = true;

        if (TextUtils.isEmpty(name)) {
            name = "360TransferLog";
        }

        boolean bExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String logRootDir = null;
        if (bExternal) {
            logRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + DebugFlags.logDirName + File.separator + "Log";
        } else {
            logRootDir = context.getFilesDir().getAbsolutePath() + File.separator + DebugFlags.logDirName + File.separator + "Log";
        }

        File logDir = new File(logRootDir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        String logDirectory = logRootDir;

        FileLogger logFile = new FileLogger(logDirectory, name);
        if (bExternal == true)
            logFile.setAppend(false);
        else
            logFile.setAppend(bAppend);

        // 5 * 1024 * 1024 = 5,242,880 bytes. With minSize 0 the clamp below never changes it.
        long minSize = 0;
        long maxSize = 5 * 1024 * 1024;

        if (maxSize < minSize) {
            maxSize = minSize;
        }

        logFile.setMaxSize(maxSize);

        logger.addLogger(logFile);

        AndroidLogger androidLogger = new AndroidLogger(name);
        androidLogger.setLevel(0);
        logger.addLogger(androidLogger);

        TransferLog.setLogger(logger, 2);
        TransferLog.logWarn("Common_Log", "log init success,log directory = " + logDirectory);

    }

    /**
     * Resolves a stable id in three tiers. First it uses a UUID saved earlier under my_device_id
     * in device_id.xml. Otherwise it builds a name-based UUID from ANDROID_ID. If ANDROID_ID
     * equals the single excluded value, it uses the telephony device id instead, or a random UUID
     * when that is null. A newly computed UUID is saved, so later runs return the same value.
     */
    public static String getDeviceId(Context context)
    {
        if(null == deviceUuid)
        {
            final String id = SharedPrefsHelper.getSharedString("my_device_id", null, "device_id.xml");
            if (id != null) {
                // Use the ids previously computed and stored in the prefs file
                deviceUuid = UUID.fromString(id);

            } else {

                final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // Use the Android ID unless it's broken, in which case fallback on deviceId,
                // unless it's not available, then fallback on a random number which we store
                // to a prefs file
                try {
                    if (!"9774d56d682e549c".equals(androidId)) {
                        deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        final String deviceId = TelephonyUtils.readDeviceId();
                        deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    // "utf8" is an alias of UTF-8, which every Java platform must support.
                    throw new RuntimeException(e);
                }

                // Write the value out to the prefs file
                SharedPrefsHelper.putSharedString("my_device_id", deviceUuid.toString(), "device_id.xml");

            }
        }
        // Canonical 36-character UUID text, whichever tier produced it.
        return deviceUuid.toString();
    }

}
