/*
 * Collects the installed packages from several sources and keeps the largest result, removing
 * names listed by PackageNameProviderHolder after each source. getInstalledPackages starts from
 * PackageManager and adds launcher-visible apps that are not already present. It takes the shell
 * "pm list packages" result if that list is longer. While the list has fewer than 5 entries, it
 * tries launcher intent resolution, then holders of selected permissions, then LauncherHelper, in
 * that order. The sources defined in this class catch their own failures and return a null, empty
 * or partial list instead of throwing.
 */
package beltaza;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstalledPackageFinder {
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static InstalledPackageFinder instance;

    public static InstalledPackageFinder getInstance() {
        if (instance == null) {
            instance = new InstalledPackageFinder();
        }
        return instance;
    }


    /**
     * The flags are passed to every getPackageInfo lookup, so all sources yield PackageInfo
     * objects with the same level of detail.
     */
    public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {

        List<PackageInfo> packages = getPackagesByManager(pm, flags);
        filterBlacklisted(packages);

        Log.d("QHPackageManager", "fixedGetInstalledPackages() xxx  A: getInstalledPackages");

        List<PackageInfo> localLauncherPackages = getPackagesByLauncher(pm, flags);
        filterBlacklisted(localLauncherPackages);

        // Merging appends launcher entries to the PackageManager list itself, keyed by package
        // name, so apps that the manager left out but the launcher shows are kept.
        packages = mergePackageInfos(packages, localLauncherPackages);

        List<PackageInfo> shellPackages = getPackagesByShell(pm, flags);
        filterBlacklisted(shellPackages);

        Log.d("QHPackageManager", "fixedGetInstalledPackages() xxx  B ");

        // The shell list replaces the merged one only when it is strictly longer: 40 merged
        // entries against 120 shell entries picks the shell list, and on a tie the merged list
        // stays.
        if(packages == null || packages.size() < shellPackages.size()) {
            packages = shellPackages;
        }

        // Fall back to further lookups while the result still looks too small.
        if(packages.size() < 5) {
            // A fallback list is taken only if it is longer than the current one, so a source that
            // finds fewer entries never shrinks the result.
            List<PackageInfo> infos = getPackagesByLaunchIntent(pm, flags);
            filterBlacklisted(infos);
            if (null != infos) {
                if (infos.size() > packages.size()) {
                    packages = infos;
                }

                Log.d("QHPackageManager", "getInstalledPackageByQueryActivities " + packages.size() + " " + shellPackages.size());
            } else {
                Log.d("QHPackageManager", "getInstalledPackageByQueryActivities " + shellPackages.size());
            }
        }

        Log.d("QHPackageManager", "fixedGetInstalledPackages step C " + packages.size() + " " + packages.size());

        if(packages.size() < 5) {
            List<PackageInfo> infos = getPackagesByPermissions(pm, flags);
            filterBlacklisted(infos);
            if (null != infos) {
                if (infos.size() > packages.size()) {
                    packages = infos;
                }

                Log.d("QHPackageManager", "getInstalledPackageByHoldingPermissions " + packages.size() + " " + shellPackages.size());
            } else {
                Log.d("QHPackageManager", "getInstalledPackageByHoldingPermissions " + shellPackages.size());
            }
        }

        Log.d("QHPackageManager", "fixedGetInstalledPackages step D " + packages.size() + " " + packages.size());

        if(packages.size() < 5) {
            // This step replaces the list outright without comparing sizes, so whatever
            // LauncherHelper returns, including null, becomes the result.
            packages = LauncherHelper.getInstalledPackagesByLauncher(pm, flags);
            filterBlacklisted(packages);
            if (null != packages) {
                Log.d("QHPackageManager", "getInstalledPackageByLauncher " + packages.size() + " " + shellPackages.size());
            } else {
                Log.d("QHPackageManager", "getInstalledPackageByLauncher " + shellPackages.size());
            }
        }

        Log.d("QHPackageManager", "fixedGetInstalledPackages step E ");

        if (null != packages) {
            Log.d("QHPackageManager", "fixedGetInstalledPackages step E " + packages.size());
        }

        filterBlacklisted(packages);

        return packages;
    }


    /**
     * Appends each extra entry whose package name is not already a key. It mutates and returns
     * source, or a new list when source is null. Source entries with empty names are kept but not
     * indexed, and duplicates within extra are not collapsed. Example: source {a,b} and extra
     * {b,c} give {a,b,c}.
     */
    private List<PackageInfo> mergePackageInfos(List<PackageInfo> source, List<PackageInfo> extra) {
        List<PackageInfo> list = source;
        if (list == null) {
            list = new ArrayList<>();
        }
        if (extra == null) {
            extra = new ArrayList<>();
        }

        Map<String, PackageInfo> infoMap = new HashMap<>();
        for (PackageInfo info : list) {
            if(TextUtils.isEmpty(info.packageName)) {
                continue;
            }
            infoMap.put(info.packageName, info);
        }

        for (PackageInfo info : extra) {
            if(infoMap.containsKey(info.packageName)) {
                continue;
            }
            list.add(info);
        }

        if (list == null) {
            list = Collections.emptyList();
        }

        return list;
    }

    /**
     * Needs API 21 for LauncherApps; on older systems or on any failure it returns an empty list,
     * never null. It lists launcher activities only for the current user, via myUserHandle.
     */
    @TargetApi(21)
    private List<PackageInfo> getPackagesByLauncher(PackageManager pm, int flags) {
        if(Build.VERSION.SDK_INT < 21) {
            return Collections.emptyList();
        }

        List<PackageInfo> packages = null;
        try {
            LauncherApps launcherApps = (LauncherApps)AppContext.getContext().getSystemService(Context.LAUNCHER_APPS_SERVICE);
            List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(null, android.os.Process.myUserHandle());
            if (activityInfos != null) {
                packages = new ArrayList<PackageInfo>();
                Set<String> pkgSet = new HashSet<>();
                for (LauncherActivityInfo info: activityInfos) {
                    if(info == null || info.getApplicationInfo() == null) {
                        continue;
                    }
                    String pkgName = info.getApplicationInfo().packageName;

                    if (TextUtils.isEmpty(pkgName) || pkgSet.contains(pkgName)) {
                        continue;
                    }

                    PackageInfo pkgInfo = getPackageInfoSafe(pm, pkgName, flags);
                    if(pkgInfo != null) {
                        packages.add(pkgInfo);
                    }
                    // The name is recorded even when getPackageInfo failed, so an app with several
                    // launcher activities is looked up only once.
                    pkgSet.add(pkgName);
                }
                pkgSet.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            packages = null;
        }

        if(packages == null) {
            packages = Collections.emptyList();
        }

        return packages;
    }

    /**
     * Returns null rather than an empty list if PackageManager throws; mergePackageInfos accepts
     * that null as an empty source.
     */
    private List<PackageInfo> getPackagesByManager(PackageManager pm, int flags) {
        List<PackageInfo> packages = null;

        try {
            packages = pm.getInstalledPackages(flags);
            Log.d("QHPackageManager", "fixedGetInstalledPackages() xxx ");
            filterBlacklisted(packages);
            if (null != packages) {
                Log.d("QHPackageManager", "fixedGetInstalledPackages xxx " + packages.size());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return packages;
    }

    /**
     * Runs the pm command and reads its output to the end. Each line, such as
     * "package:com.example.app", yields the text after the first colon, or the whole line if it
     * has no colon. Names that PackageManager cannot resolve are skipped, and on an error the
     * packages read so far are returned.
     */
    private List<PackageInfo> getPackagesByShell(PackageManager pm, int flags) {
        Process process = null;
        BufferedReader reader = null;
        List<PackageInfo> results = new ArrayList<PackageInfo>();

        try {
            process = Runtime.getRuntime().exec("pm list packages");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                String pkgName = line.substring(line.indexOf(':') + 1);
                PackageInfo pkgInfo = getPackageInfoSafe(pm, pkgName, flags);
                if (pkgInfo != null) {
                    results.add(pkgInfo);
                }
            }
        } catch (IOException e) {
            Log.d("QHPackageManager", "getInstalledPackagesByShell IOException", e);
        } catch (Throwable t) {
            Log.d("QHPackageManager", "getInstalledPackagesByShell Throwable ", t);
        } finally {
            Log.d("QHPackageManager", "getInstalledPackagesByShell finally ");
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            // Destroying the process ends the child even when reading stopped early.
            if (process != null) {
                process.destroy();
            }
        }

        Log.d("QHPackageManager", "getInstalledPackagesByShell end ");

        return results;
    }

    /**
     * Resolves every MAIN/LAUNCHER activity and turns each distinct package into a PackageInfo
     * using the caller's flags; any failure returns the packages gathered so far.
     */
    private static List<PackageInfo> getPackagesByLaunchIntent(PackageManager pm, int flags) {
        List<PackageInfo> packages = new ArrayList<>();

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

            if (null != resolveInfos) {
                Set<String> pkgSet = new HashSet<>();
                for (ResolveInfo info : resolveInfos) {
                    if (info== null || info.activityInfo == null || info.activityInfo.applicationInfo == null) {
                        continue;
                    }

                    String pkgName = info.activityInfo.applicationInfo.packageName;

                    if (TextUtils.isEmpty(pkgName) || pkgSet.contains(pkgName)) {
                        continue;
                    }

                    PackageInfo pkgInfo = getPackageInfoSafe(pm, pkgName, flags);
                    if (pkgInfo != null) {
                        packages.add(pkgInfo);
                    }
                    pkgSet.add(pkgName);
                }

                pkgSet.clear();
            }
        } catch(Throwable t) {
        }

        return packages;
    }

    /**
     * Before API 18 the query is skipped and the result is an empty list. The query returns
     * packages holding any of the three permissions, with metadata only, so each distinct name is
     * looked up again with the caller's flags.
     */
    @TargetApi(18)
    private static List<PackageInfo> getPackagesByPermissions(PackageManager pm, int flags) {
        List<PackageInfo> packages = new ArrayList<>();

        List<PackageInfo> storagePackages = null;

        try {
            if (Build.VERSION.SDK_INT >= 18) {
                storagePackages = pm.getPackagesHoldingPermissions(new String[]{
                        "android.permission.INTERNET",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"
                }, PackageManager.GET_META_DATA);
            }

            if (null != storagePackages) {
                Set<String> pkgSet = new HashSet<>();
                for (PackageInfo info : storagePackages) {
                    if(info == null) {
                        continue;
                    }
                    String pkgName = info.packageName;

                    if (TextUtils.isEmpty(pkgName) || pkgSet.contains(pkgName)) {
                        continue;
                    }

                    PackageInfo pkgInfo = getPackageInfoSafe(pm, pkgName, flags);
                    if (pkgInfo != null) {
                        packages.add(pkgInfo);
                    }
                    pkgSet.add(pkgName);
                }

                pkgSet.clear();
            }
        } catch(Throwable t) {
        }

        return packages;
    }

    /**
     * Removes in place every entry whose name appears in the list from PackageNameProviderHolder.
     * Null or empty input and an empty name list leave the list untouched, and any throwable is
     * ignored. Matches are collected first and removed after the loop, because removing inside the
     * for-each would throw ConcurrentModificationException.
     */
    private void filterBlacklisted(List<PackageInfo> packages) {
        try {
            if (null != packages && packages.size() > 0) {
                List<String> pkgNames = PackageNameProviderHolder.getPackageNames();
                if (pkgNames != null && pkgNames.size() > 0) {
                    List<PackageInfo> deletes = new ArrayList<>();
                    for (PackageInfo info : packages) {
                        if (null != info && pkgNames.contains(info.packageName)) {
                            DebugLog.log("QHPackageManager", "filterPackageInfos delete() " + info.packageName);
                            deletes.add(info);
                        }
                    }
                    DebugLog.log("QHPackageManager", "filterPackageInfos deletes " + deletes.size());
                    packages.removeAll(deletes);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null when the package is not found or the call throws any other RuntimeException, so
     * callers need only a null check.
     */
    private static PackageInfo getPackageInfoSafe(PackageManager pm, String packageName, int flags) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (RuntimeException ignored) {
        }
        return pkgInfo;
    }
}
