/*
 * Decides whether a package counts as protected: either a reflected system service reports it in a
 * safe space, or it is listed in a sandbox namespace. isPackageSafe is the entry point. It
 * requires a passing device check, then asks isInSafeSpaceCached and, only if that is false,
 * isPkgInSandbox. Sandbox handles, the sandboxed package list, per-package answers, the
 * safety-space user id and the package manager binder are kept in static fields after the first
 * lookup. Every system call is reflective, so on devices lacking those classes most lookups end as
 * false or null.
 */
package beltaza;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SafetyUtils {
    private static String TAG = "SafetyFieldUtils";

    public static int STATE_NONE = 0;
    public static int STATE_LOW = 1;
    public static int STATE_MEDIUM = 2;
    public static int STATE_HIGH = 3;
    public static int STATE_MAX = 4;
    private static Object sSandboxManager = null;
    private static Method sGetPackagesForNs = null;
    private static Object sNsVirus = null;
    private static List<String> sInSandboxPkgs = null;
    /**
     * Stays null until some call passes cache true. Once created, it also serves later calls that
     * pass cache false.
     */
    private static HashMap<String, Boolean> sResultCache = null;

    /**
     * Also holds -1 when the user list was read but no "safety_space" user was found, so that miss
     * is cached as well.
     */
    private static Integer sCachedUserHandle = null;

    private static String RISK_PROVIDER_URI = "content://com.qiku.riskinsight.provider.ExternalProvider";

    private static Method sUserMethod = null;
    private static Object sPackageManagerService = null;
    private static Method sGetPackageInfoMethod = null;
    private static String SAFE_PACKAGE_NAME = "com.qihoo360.mobilesafe";

    /**
     * Once set true by a failed or null provider query, isPackageInRiskList skips the provider for
     * the rest of the process.
     */
    static boolean sUseFallback = false;



    private static boolean isInSafeSpaceCached(Context context, String pkgName, boolean cache) {
        boolean result = false;
        if (cache && sResultCache == null) {
            sResultCache = new HashMap<String, Boolean>();
        }
        // A cache hit skips every lookup, even for an answer computed on an earlier call.
        if (sResultCache != null && sResultCache.containsKey(pkgName)) {
            result = sResultCache.get(pkgName);
        } else {
            Throwable err = null;
            boolean isInSafeSpace = false;
            try {
                // The reflected isPackageInSafeSpace service is the first choice; its answer, true
                // or false, is cached and returned unchanged.
                isInSafeSpace = isPackageInApsSafeSpace(pkgName);
            } catch (Exception e) {
                err = e;
            }
            if (err == null) {
                if (sResultCache != null) {
                    sResultCache.put(pkgName, isInSafeSpace);
                }
                result = isInSafeSpace;
            } else {
                // This fallback runs when the service call throws. The package counts as in the
                // safe space if getPackageInfoAsUser finds it for the safety-space user, but only
                // when the normal package manager does not report it installed and enabled.
                isInSafeSpace = (getPackageInfoAsUser(context, pkgName) != null);

                boolean isEnabled = false;
                PackageManager pm = context.getPackageManager();
                PackageInfo pi;
                try {
                    pi = pm.getPackageInfo(pkgName, 0);
                    if ((pi != null) && pi.applicationInfo.enabled) {
                        isEnabled = true;
                    }
                } catch (PackageManager.NameNotFoundException | RuntimeException ignore) {

                }

                // Example: a package enabled for the current user yields false even if the
                // safety-space lookup found it. A package missing or disabled here yields the
                // safety-space lookup's result.
                if (!isEnabled) {
                    if (sResultCache != null) {
                        sResultCache.put(pkgName, isInSafeSpace);
                    }
                    result = isInSafeSpace;
                } else {
                    result = false;
                    if (sResultCache != null) {
                        sResultCache.put(pkgName, result);
                    }
                }
            }
        }
        return result;
    }

    public static boolean isPackageSafe(String pkgName, boolean cache) {
        // Short-circuit: when the device check fails, neither lookup runs and false is returned.
        return Rom360Checker.is360Rom() && (isInSafeSpaceCached(AppContext.getContext(), pkgName, cache) || isPkgInSandbox(pkgName));
    }

    private static void initSandbox() {
        // Double-checked initialization on the TAG string's monitor. If getDefault yields null,
        // sSandboxManager stays null and the setup is retried on the next call.
        if (sSandboxManager == null) {
            synchronized (TAG) {
                if (sSandboxManager == null) {
                    try {
                        // invokeStatic swallows its own failures and returns null. The catch below
                        // covers later failures, such as getStaticIntField's RuntimeException when
                        // the NS_VIRUS constant is missing.
                        sSandboxManager = ReflectUtils2.invokeStatic("com.qiku.android.sandbox.SandboxManager", "getDefault", null);
                        if (sSandboxManager != null) {
                            sGetPackagesForNs = ReflectUtils2.getMethodOrNull(sSandboxManager.getClass(), "getPackagesForNs", new Class[] {
                                    int.class
                            });
                            // The int is autoboxed to an Integer, and getPkgsInSandbox requires it
                            // to be non-null before invoking.
                            sNsVirus = ReflectUtils2.getStaticIntField("com.qiku.android.sandbox.SandboxManager", "NS_VIRUS");
                        }
                    } catch (Throwable e) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.logError(TAG, "initSandbox", e);
                        }
                    }
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, "initSandbox.sSandboxManager = " + sSandboxManager + ", sGetPackagesForNs = " + sGetPackagesForNs + ", NS_VIRUS = " + sNsVirus);
                    }
                }
            }
        }
    }

    private static boolean isPkgInSandbox(String pkgName) {
        boolean result = false;
        // The list is fetched once. A null result leaves it null, so the next call tries again. A
        // non-null list is kept for the process lifetime, so later sandbox changes are not seen.
        if (sInSandboxPkgs == null) {
            synchronized (TAG) {
                if (sInSandboxPkgs == null) {
                    String[] pkgs = getPkgsInSandbox();
                    if (pkgs != null) {
                        sInSandboxPkgs = Arrays.asList(pkgs);
                    }
                }
            }
        }
        if (sInSandboxPkgs != null) {
            result = sInSandboxPkgs.contains(pkgName);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "isPkgInSandbox.result = " + result + ", pkgName = " + pkgName + ", sInSandboxPkgs = " + sInSandboxPkgs);
        }
        return result;
    }

    public static String[] getPkgsInSandbox() {
        initSandbox();
        String[] result = null;
        // All three reflective pieces must be present; otherwise null is returned without a call.
        if ((sSandboxManager != null) && (sGetPackagesForNs != null) && (sNsVirus != null)) {
            try {
                // Any failure, including a result that is not a String array, leaves null and is
                // logged only in debug.
                result = (String[]) sGetPackagesForNs.invoke(sSandboxManager, sNsVirus);
            } catch (Throwable e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logError(TAG, "getPkgsInSandbox", e);
                }
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "getPkgsInSandbox.result = " + Arrays.toString(result) + ", sSandboxManager = " + sSandboxManager + ", sGetPackagesForNs = "
                    + sGetPackagesForNs + ", NS_VIRUS = " + sNsVirus);
        }
        return result;
    }

    public static boolean isPackageInRiskList(Context context, String pkgName) {
        boolean isInRiskList = false;
        if (context != null) {
            // The fallback path reuses the safe-space service call as the risk check, and any
            // failure there gives false.
            if (sUseFallback) {
                try {
                    isInRiskList = isPackageInApsSafeSpace(pkgName);
                } catch (Exception e) {

                }
            } else {
                Cursor c = null;
                try {
                    // Queries the provider for rows with level_id equal to 1 and scans their
                    // pkg_name column for an exact match.
                    c = context.getContentResolver().query(
                            Uri.parse("content://com.qiku.riskinsight/app"),
                            null,
                            "level_id = ?",
                            new String[] {String.valueOf(1)},
                            null);
                    if (c != null) {
                        // On an empty cursor, moveToFirst leaves it after the last row, so the
                        // loop never runs and the result stays false.
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            String pkg = c.getString(c.getColumnIndex("pkg_name"));
                            // With at least one row, a null pkgName throws here. The catch below
                            // treats that like a provider failure and switches to the fallback.
                            if (pkgName.equals(pkg)) {
                                isInRiskList = true;
                                break;
                            }
                            c.moveToNext();
                        }
                    } else {
                        // A null cursor means no provider answered, so the fallback is switched on
                        // for all later calls too.
                        sUseFallback = true;
                        try {
                            isInRiskList = isPackageInApsSafeSpace(pkgName);
                        } catch (Exception ise) {
                        }
                    }
                } catch (Exception e) {
                    try {
                        sUseFallback = true;
                        isInRiskList = isPackageInApsSafeSpace(pkgName);
                    } catch (Exception ise) {
                    }
                } finally {
                    // The cursor is closed on every path, including the early break.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return isInRiskList;
    }

    /**
     * Throws whatever the reflective lookup raises, such as ClassNotFoundException when the
     * manager class is absent, and callers treat any exception as an unavailable service. A null
     * or empty name returns false without touching the service.
     */
    public static boolean isPackageInApsSafeSpace(String pkgName) throws Exception {
        boolean result = false;
        if (!TextUtils.isEmpty(pkgName)) {
            Class apsClz = Class.forName("com.qiku.android.content.aps.ApsManager");
            Method getDefaultMethod = apsClz.getMethod("getDefault");
            Object obj = getDefaultMethod.invoke(null);

            Method method = obj.getClass().getMethod("isPackageInSafeSpace", new Class[] { String.class });
            result = (boolean) method.invoke(obj, pkgName);
        }
        return result;
    }

    /**
     * Calls UserManager.getUsers by reflection and returns null on any failure, so the caller must
     * check before casting to List.
     */
    private static Object getUserList(UserManager um) {
        Object userList = null;
        try {
            Method method = um.getClass().getMethod("getUsers");
            userList = method.invoke(um);
        } catch (Exception e) {
        }
        return userList;
    }

    public static PackageInfo getPackageInfoAsUser(Context context, String pkgName) {
        PackageInfo pkgInfo = null;
        // Runs only for non-null arguments and only when the package is in the risk list;
        // otherwise null is returned.
        if (pkgName != null && context != null && isPackageInRiskList(context, pkgName)) {
            // Binder lookup and method resolution happen once. getPackageInfo is resolved with
            // (String, int, int) arguments, the last being the user id.
            if (sGetPackageInfoMethod == null) {
                sPackageManagerService = ReflectUtils2.asInterface("android.content.pm.IPackageManager$Stub", ((ServiceManagerCompat.Fetcher) null).getService("package"));
                try {
                    sGetPackageInfoMethod = sPackageManagerService.getClass().getMethod("getPackageInfo", String.class, int.class, int.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sGetPackageInfoMethod != null && sPackageManagerService != null) {
                try {
                    // Passes flags 0 and the id from getSafetySpaceUserId. With id -1 the call is
                    // still made, and any exception becomes null.
                    pkgInfo = (PackageInfo) sGetPackageInfoMethod.invoke(sPackageManagerService, pkgName, 0, getSafetySpaceUserId(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    pkgInfo = null;
                }
            }
        }
        return pkgInfo;
    }

    public static int getSafetySpaceUserId(Context context) {
        int userId = -1;
        if (sCachedUserHandle != null) {
            userId = sCachedUserHandle;
        } else {
            UserManager um = null;
            Object list = null;
            try {
                um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                list = getUserList(um);
            } catch (Exception e) {

            }
            // Scans the user list for the first entry whose name field is "safety_space", then
            // converts its serialNumber to a user handle through UserManager.getUserHandle.
            if ((um != null) && (list != null)) {
                String name;
                for (Object userInfo : (List<?>) list) {
                    if (userInfo == null) {
                        continue;
                    }
                    // getDeclaredFieldValue looks only at the entry's own class and may return
                    // null, which is skipped. getDeclaredIntField throws if its field is absent,
                    // and that exception leaves this method.
                    name = (String) ReflectUtils2.getDeclaredFieldValue(userInfo, "name");
                    if ((name != null) && "safety_space".equals(name)) {
                        int serialNum = ReflectUtils2.getDeclaredIntField(userInfo, "serialNumber");
                        try {
                            Method method = um.getClass().getMethod("getUserHandle", new Class[] { int.class });
                            userId = (int) method.invoke(um, serialNum);
                        } catch (Exception e) {}
                        break;
                    }
                }
                // Cached only when the user list was readable; otherwise -1 is returned uncached
                // and the next call tries again.
                sCachedUserHandle = Integer.valueOf(userId);
            }
        }
        return userId;
    }
}
