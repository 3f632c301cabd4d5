/*
 * Static helpers shared across the app: debug logging that is silenced unless DebugFlags.DEBUG is
 * on, MD5 hashing to hex, lenient number parsing, dotted-version checks, device naming from model
 * strings and system properties, VPN detection, a single reusable notification, and size
 * formatting. No fields are kept, so each method stands alone and any state lives in AppContext,
 * system properties or files on disk. The device-name path runs getDeviceName → resolveDeviceName
 * → mapModelToName. The three version checks all funnel into isVersionNewer.
 */
package beltaza;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo360.transfer.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Logs at level 2, which logLevel routes to the warn channel.
     */
    public static void log(String tag, String ms) {
        if(DebugFlags.DEBUG) {
            logLevel(tag, ms, 2);
        }
    }

    /**
     * Level 0 goes to info and 1 to debug; any other value, negative ones included, falls to warn.
     */
    public static void logLevel(String tag, String ms, int level) {
        if(!DebugFlags.DEBUG) {
            return;
        }
        switch (level) {
            case 0:
                TransferLog.logInfo(tag, ms);
                break;
            case 1:
                TransferLog.logDebug(tag, ms);
                break;
            default:
                TransferLog.logWarn(tag, ms);
                break;
        }
    }

    /**
     * Only the throwable's toString is appended, so no stack trace is logged, and it goes to the
     * info channel.
     */
    public static void logError(String tag, String ms, Throwable e) {
        if(DebugFlags.DEBUG) {
            TransferLog.logInfo(tag, "[Catched] " + ms + " " + e);
        }
    }

    public static String toHex(byte[] data) {
        if ( data == null ) {
            return null;
        }

        StringBuilder hex = null;
        final String alphabet = "0123456789abcdef";
        hex = new StringBuilder(data.length * 2);
        // Masking with 0xF after the shift keeps signed bytes right: byte 0xA5 (-91) >> 4 is -6,
        // and -6 & 0xF is 10, giving 'a'; then -91 & 0xF is 5, so the pair is "a5".
        for(int i = 0; i < data.length; ++i) {
            hex.append(alphabet.charAt((data[i] >> 4) & 0xF));
            hex.append(alphabet.charAt((data[i]) & 0xF));
        }

        return hex.toString();
    }

    /**
     * Returns the 16-byte digest, or null when the MD5 algorithm is unavailable; toHex then passes
     * that null through.
     */
    public static byte[] md5(byte[] source){
        MessageDigest md5Digester = null;
        try {
            md5Digester = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if(md5Digester != null) {
            md5Digester.update(source);
            byte[] md5Digest = md5Digester.digest();

            return md5Digest;
        }
        return null;
    }

    public static String md5Hex(byte[] source) {
        return toHex(md5(source));
    }

    /**
     * Uses the platform default charset for the bytes, so the same text can hash differently under
     * another default encoding.
     */
    public static String md5HexOf(String str) {
        byte[] buffer = str.getBytes();
        return md5Hex(buffer);
    }

    /**
     * Returns -1 for null, empty or unparsable input; unlike parseIntSafe, it does not trim, so "
     * 5" yields -1.
     */
    public static long parseLongSafe(String s) {
        long l = -1;
        try {
            if(!TextUtils.isEmpty(s)) {
                l = Long.parseLong(s);
            }
        } catch (Exception ex) {

        }
        return l;
    }

    /**
     * Trims before parsing, so " 42 " gives 42; null, empty or bad text gives -1, the same as the
     * text "-1".
     */
    public static int parseIntSafe(String s) {
        int i = -1;
        try {
            if(!TextUtils.isEmpty(s)) {
                i = Integer.parseInt(s.trim());
            }
        } catch (Exception ex) {

        }
        return i;
    }

    public static long parseLongTrimmed(String s) {
        long l = -1;
        try {
            if(!TextUtils.isEmpty(s)) {
                l = Long.parseLong(s.trim());
            }
        } catch (Exception ex) {

        }
        return l;
    }

    /**
     * Builds a "cache" folder as a sibling of the app's files directory, under their common
     * parent.
     */
    public static File getCacheDir(Context context) {
        File dir = context.getFilesDir();
        File root = dir.getParentFile();
        File cache_dir = new File(root, "cache");
        // A plain file with that name would block mkdirs, so it is removed first.
        if(cache_dir.exists() && cache_dir.isFile()) {
            cache_dir.delete();
        }
        if(!cache_dir.exists()) {
            cache_dir.mkdirs();
        }
        CommonUtils.log("360Trans", "cachedir=" + cache_dir.getPath());
        return cache_dir;
    }

    public static boolean isSdkAbove10() {
        // True only from API 11 on, since GINGERBREAD_MR1 is API 10.
        return Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static long getBlockSize() {
        return 1024 * 256;
    }

    /**
     * Integer division truncates before scaling: 600000 / 262144 is 2, giving 2000; anything under
     * 262144 gives 0.
     */
    public static long blocksToUnits(long blocks) {
        return (blocks / getBlockSize()) * 1000;
    }

    public static boolean isQikuDevice() {
        return "QiKU".equals(Build.MANUFACTURER) || "360".equals(Build.MANUFACTURER);
    }

    /**
     * True on a phone with more than one SIM slot, whose ROM keeps a ringtone per slot.
     */
    public static boolean isDualSimRom() {
        TelephonyManager manager = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as a single-SIM phone.
        return manager != null && manager.getPhoneCount() > 1;
    }

    public static String getDeviceName(String uuid) {
        Context context = AppContext.get().getApplicationContext();
        String phoneName = CommonUtils.resolveDeviceName(context, uuid);
        return phoneName;
    }

    /**
     * The second argument is treated as a model string and matched against known codes.
     */
    public static String resolveDeviceName(Context context, String _uuid) {
        String model = _uuid;
        String phoneName = null;

        String derivative = SystemProperties.get("ro.product.name.derivative", "");
        // This system property, when it names the 8692 with A03, wins over whatever model string
        // was passed in.
        if(derivative != null && derivative.length() > 0 && derivative.contains("8692") && derivative.toLowerCase().contains("a03")) {
            TransferLog.logInfo("Utils", "phoneName 8692_A03");
            phoneName = AppContext.get().getString(R.string.uac_bind_qiku_8692_a03);
        } else {
            phoneName = mapModelToName(AppContext.get(), model);
        }

        return phoneName;
    }

    /**
     * Checks run top to bottom and the first match wins, so order matters: "8692-A01" hits the A01
     * branch before the generic 8692 one, and "8692-I02" hits its own branch because it lacks
     * "a01". A model that matches no code is returned as it is.
     */
    private static String mapModelToName(Context context, String model) {
        String phoneName = null;

        if (model.contains("1705")) {
            phoneName = context.getString(R.string.devicename_qiku_1705_a01);
        } else if (model.contains("1607")) {
            phoneName = context.getString(R.string.devicename_qiku_1607_a01);
        } else if (model.contains("1701") && model.toLowerCase().contains("m01")) {
            phoneName = context.getString(R.string.devicename_qiku_1701_m01);
        } else if (model.contains("1605") && (model.toLowerCase().contains("a01") || model.toLowerCase().contains("a02"))) {
            phoneName = context.getString(R.string.devicename_qiku_1605_a01);
        } else if (model.contains("1603") && model.toLowerCase().contains("a02")) {
            phoneName = context.getString(R.string.devicename_qiku_1603_a02);
        } else if (model.contains("1603") && model.toLowerCase().contains("a03")) {
            phoneName = context.getString(R.string.devicename_qiku_1603_a03);
        } else if (model.contains("1515")) {
            String phoneNamePrefix = context.getString(R.string.devicename_qiku_prefix);
            String phoneNameSuffix = SystemProperties.get("ro.qiku.product.devicename", "");
            // The property value is used unless it is empty or just repeats the model code; a
            // value containing "360" stands alone, and any other value gets the prefix.
            if(!TextUtils.isEmpty(phoneNameSuffix) && !phoneNameSuffix.contains("1515")) {
                if(!phoneNameSuffix.contains("360")) {
                    phoneName = phoneNamePrefix + " " + phoneNameSuffix;
                } else {
                    phoneName = phoneNameSuffix;
                }
            } else {
                phoneName = phoneNamePrefix + " Q5";
            }
        } else if (model.contains("1509")) {
            String phoneNamePrefix = context.getString(R.string.devicename_qiku_prefix);
            String phoneNameSuffix = SystemProperties.get("ro.qiku.product.devicename", "");
            if(!TextUtils.isEmpty(phoneNameSuffix) && !phoneNameSuffix.contains("1509")) {
                if(!phoneNameSuffix.contains("360")) {
                    phoneName = phoneNamePrefix + " " + phoneNameSuffix;
                } else {
                    phoneName = phoneNameSuffix;
                }
            } else {
                phoneName = phoneNamePrefix + " Q5 Plus";
            }
        } else if (model.contains("1501")) {
            phoneName = context.getString(R.string.devicename_qiku_1501);
        } else if (model.contains("1503")) {
            phoneName = context.getString(R.string.devicename_qiku_1503);
        } else if (model.contains("1505")) {
            // A 1505 model with neither suffix leaves the name null, so the model is returned by
            // the fallback below.
            if (model.toLowerCase().contains("a01")) {
                phoneName = context.getString(R.string.devicename_qiku_1505_a01);
            } else if (model.toLowerCase().contains("a02")) {
                phoneName = context.getString(R.string.devicename_qiku_1505_a02);
            }
        } else if (model.contains("8676")) {
            phoneName = context.getString(R.string.uac_bind_qiku_8676);
        } else if (model.contains("8681")) {
            phoneName = context.getString(R.string.uac_bind_qiku_8681);
        } else if (model.contains("8692") && model.toLowerCase().contains("a01")) {
            phoneName = context.getString(R.string.uac_bind_qiku_8692_a01);
        } else if (model.toLowerCase().contains("8692-i02")) {
            phoneName = context.getString(R.string.uac_bind_qiku_8692_I02);
        } else if (model.toLowerCase().contains("8681-i02")) {
            phoneName = context.getString(R.string.uac_bind_qiku_8681_I02);
        } else if (model.contains("8692") && !model.toLowerCase().contains("a01")) {
            phoneName = context.getString(R.string.uac_bind_qiku_8692);
        } else {
            phoneName = model;
        }

        // An empty string resource also falls back to the raw model.
        if(!TextUtils.isEmpty(phoneName)) {
            return phoneName;
        }
        return model;
    }

    /**
     * 探测墙纸插件版本
     * @param outVersion  比较的版本号
     * @return 版本高于配置版本或为空时返回 true
     */
    public static boolean isWallpaperVersionOk(String outVersion) {
        boolean result = false;
        try {
            // An absent version counts as acceptable here, while isSpeederVersionOk treats it as
            // not acceptable.
            if(outVersion == null || outVersion.length() == 0) {
                result = true;
            } else {
                String configurationVersion = "2.12.1.27";//墙纸包版本配置
                result = isVersionNewer(outVersion, configurationVersion);
            }
        } catch (Exception e) {
            TransferLog.logInfo("isWallpaperEnableVersion","[Exception]" + e);
        }
        return result;
    }

    public static boolean isSpeederVersionOk(String outVersion) {
        boolean result = false;
        try {
            if(outVersion == null || outVersion.length() == 0) {
                result = false;
            } else {
                String configurationVersion = "2.17.3.17";
                result = isVersionNewer(outVersion, configurationVersion);
            }
        } catch (Exception e) {
            TransferLog.logInfo("isSpeederEnableVersion","[Exception]" + e);
        }
        return result;
    }

    public static boolean isFlashVersionOk(String outVersion) {
        boolean result = false;
        try {
            // Empty also passes here; a parse failure is logged and yields false.
            if(outVersion == null || outVersion.length() == 0) {
                result = true;
            } else {
                String configurationVersion = "2.12.4.21";
                result = isVersionNewer(outVersion, configurationVersion);
                TransferLog.logInfo("FlashAppVersion", "outVersion:" + outVersion + "   result=" + result);
            }
        } catch (Exception e) {
            TransferLog.logInfo("isFlashAppVersion","[Exception]" + e);
        }
        return result;
    }

    private static boolean isVersionNewer(String outVersion, String configurationVersion) {
        if("2.10--".equals(outVersion)) {
            outVersion = "2.10";
        }
        if("2.10--".equals(configurationVersion)) {
            configurationVersion = "2.10";
        }
        String externalVersionArray[] = outVersion.split("\\.");
        String configurationVersionArray[] = configurationVersion.split("\\.");
        // The shorter part count bounds the loop, so extra trailing parts on either side are never
        // read.
        int minLength = externalVersionArray.length>configurationVersionArray.length?configurationVersionArray.length:externalVersionArray.length;
        for (int i=0;i<minLength;++i) {
            int versionByte1 = Integer.parseInt(externalVersionArray[i]);
            int versionByte2 = Integer.parseInt(configurationVersionArray[i]);
            if(versionByte1 > versionByte2) {
                return true;
            } else if(versionByte1 < versionByte2) {
                return false;
            }
        }
        return false;
    }

    public static List<TextItem> loadPicList() {
        List<TextItem> list;
        String jsonStr = "";
        try {
            File file = new File(SdCardUtils.getExternalRootPath() + "gallery3D/云相册/JsonPath/"+"Json360.txt");

            if(file.exists()) {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file),"UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while((line = bufReader.readLine()) != null) {
                    // Lines are joined with no separator, so the JSON must not depend on line
                    // breaks.
                    jsonStr += line;
                }
            } else {
                return new ArrayList<TextItem>();
            }

            // Merges back-to-back arrays into one: "[{…}][{…}]" becomes "[{…},{…}]".
            jsonStr = jsonStr.replace("][", ",");
            if (TextUtils.isEmpty(jsonStr)) {
                return new ArrayList<TextItem>();
            } else {
                list = new ArrayList<TextItem>();
                JSONArray array = new JSONArray(jsonStr);

                if (DebugFlags.DEBUG) {
                    TransferLog.logWarn("[Send]", "[Pic JSON] ->" + jsonStr);
                }

                // Each element must be an object with "name" and "path"; if any element fails, the
                // exception handler returns an empty list and drops every item already read.
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    TextItem item = new TextItem();
                    item.text = obj.getString("name");
                    item.label = obj.getString("path");
                    item.selected = isMergeItem(obj);
                    list.add(item);
                }
            }
        } catch (Exception e) {
            TransferLog.logInfo("[Send]", "[Pic JSON] [Exception]->" + e);
            list = new ArrayList<TextItem>();
        }
        return list;
    }

    /**
     * Only the exact string "1" marks an item merged; any other value, or a missing key (getString
     * throws), gives false.
     */
    private static boolean isMergeItem(JSONObject obj) {
        try {
            return obj.getString("merge") == null ? false : "1".equals(obj.getString("merge"));
        }
        catch (Exception e) {
            // no "merge" key: not merged
        }
        return false;
    }


    // an active "tun0" or "ppp0" interface means a VPN is in use
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Down interfaces and ones with no addresses are skipped, so a configured but
                    // idle tunnel does not count.
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())){
                        return true;
                    }
                }
            }
        } catch (Throwable ex) {
            TransferLog.logInfo("isVpnUsed","[isVpnUsed][error]: " + ex);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void createChannel(String ch, String name, String desc) {
    }

    /**
     * Posts the app's notification (id 10101, the one clearNotification removes); a null title
     * shows the app name, and a given intent opens on a tap.
     */
    public static void addNotification(String title, String content, Intent intent) {
        Context context = AppContext.get();
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(content)
                .setAutoCancel(true);
        if (intent != null) {
            // The pending intent is created immutable, with request code 0.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager ws = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the fixed id replaces any notification already posted by this method instead of
        // stacking a new one.
        ws.notify(10101, builder.build());
    }

    /**
     * Errors are logged and swallowed, so callers can clear even when nothing was posted.
     */
    public static void clearNotification() {
        try {
            Context context = AppContext.get();
            NotificationManager ws = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ws.cancel(10101);
        } catch (Exception e) {
            TransferLog.logInfo("360Trans", "[clearNotification][Exception]" + e);
        }
    }

    /**
     * True only when MountUtils.is360UI() holds and mapping Build.MODEL yields a non-empty name
     * that differs from the raw model.
     */
    public static boolean hasRenamedDevice() {
        boolean hasRenamedDevice = false;
        if(MountUtils.is360UI()) {
            String model = Build.MODEL;
            if(!TextUtils.isEmpty(model)) {
                String devName = getDeviceName(model);
                if(!TextUtils.isEmpty(devName)) {
                    if(!devName.equals(model)) {
                        hasRenamedDevice = true;
                    }
                }
            }
        }
        return hasRenamedDevice;
    }

    public static String formatSize(long size) {
        if (size < 1024 * 1024) {
            return new DecimalFormat("0.0").format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return new DecimalFormat("0.0").format((size / 1024f) / 1024f) + "M";
        } else {
            return new DecimalFormat("0.0").format(((size / 1024f) / 1024f) / 1024f) + "G";
        }
    }

}
