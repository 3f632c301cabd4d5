/*
 * Parses /proc/mounts into records of six fields each. One use is to find the vfat volume whose
 * device also backs /mnt/secure/asec. It also reads Android system properties by calling
 * android.os.SystemProperties.get through reflection. Every member is static and no state is kept
 * between calls.
 */
package beltaza;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MountUtils {

    public static int mountCount = 0;

    /**
     * One /proc/mounts line, with its whitespace-separated fields in their original order;
     * toString labels the last two fields "unkown1" and "unkown2".
     */
    public static class MountEntry {
        public String device;
        public String mountPoint;
        public String fileSystem;
        public String flags;
        public String extra1;
        public String extra2;

        @Override
        public String toString() {
            StringBuilder ret = new StringBuilder();
            ret.append("MountItem[" + "device:").append(device).append(",");
            ret.append("mountPoint:").append(mountPoint).append(",");
            ret.append("fileSystem:").append(fileSystem).append(",");

            ret.append("flags:").append(flags).append(",");
            ret.append("unkown1:").append(extra1).append(",");
            ret.append("unkown2:").append(extra2).append(",");
            ret.append("]");
            return ret.toString();
        }
    }

    /**
     * [读取挂载信息] <BR>
     */
    public static List<MountEntry> readMountTable() {
        List<MountEntry> l = null;
        BufferedReader reader = null;
        try {
            l = new ArrayList<MountEntry>();
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                if ("".equals(line) || line.length() <= 0) continue;
                if (line.startsWith("#")) continue;
                StringTokenizer tok = new StringTokenizer(line);
                int count = tok.countTokens();
                if (count == 6) {
                    MountEntry item = new MountEntry();
                    item.device = tok.nextToken();
                    item.mountPoint = tok.nextToken();
                    item.fileSystem = tok.nextToken();
                    item.flags = tok.nextToken();
                    item.extra1 = tok.nextToken();
                    item.extra2 = tok.nextToken();
                    l.add(item);
                }
            }
        } catch (IOException x) {
            x.printStackTrace();
            l = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return l;
    }

    /**
     * Makes two passes over the mount table. The first finds the device mounted as vfat at
     * /mnt/secure/asec. The second returns the first other vfat mount point of that same device.
     * For example, if /dev/x is mounted at /mnt/secure/asec and at /mnt/sdcard, the result is
     * /mnt/sdcard. Returns null when there is no such pair.
     */
    public static String findAsecVolumePath() {
        String device = null;
        List<MountEntry> l = readMountTable();
        for (MountEntry m : l) {
            if ("/mnt/secure/asec".equalsIgnoreCase(m.mountPoint) && "vfat".equalsIgnoreCase(m.fileSystem)) {
                device = m.device;
                break;
            }
        }

        if (null != device) {
            for (MountEntry m : l) {
                if (device.equalsIgnoreCase(m.device) && "vfat".equalsIgnoreCase(m.fileSystem)
                        && !"/mnt/secure/asec".equalsIgnoreCase(m.mountPoint)) {
                    return m.mountPoint;
                }
            }
        }
        return null;
    }

    /**
     * Null or empty ro.build.uiversion yields false; otherwise the result is true when the value
     * contains "360UI" anywhere.
     */
    public static boolean is360UI() {
        String property = (String) getSystemProperty("ro.build.uiversion");
        return !TextUtils.isEmpty(property) && property.indexOf("360UI") >= 0;
    }

    /**
     * The varargs go straight to SystemProperties.get(String), so exactly one String key is
     * expected. Any Throwable, such as a wrong argument count, is logged and null is returned.
     */
    public static Object getSystemProperty(Object... parameter) {
        Object ret = null;
        try {
            Class<?> SP = Class.forName("android.os.SystemProperties");
            Method get = SP.getMethod("get", String.class);
            ret = get.invoke(null, parameter);
        } catch (Throwable t) {
            TransferLog.debug("SettingReader", " (Throwable): " + t);// NOI18N
        }
        return ret;
    }
}
