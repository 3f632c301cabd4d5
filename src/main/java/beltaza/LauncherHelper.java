/*
 * Finds the home-screen launcher, picks a content provider from its package, and reads that
 * provider's favorites table to list the packages that have home-screen shortcuts.
 * getInstalledPackagesByLauncher calls getShortcutPackageNames, which builds a URI from
 * getLauncherAuthority. That in turn uses getLauncherProvider, which combines
 * queryLauncherProviders with getLauncherPackageName. The provider and authority are held in
 * static fields, so later calls reuse the first successful lookup.
 */
package beltaza;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LauncherHelper {
	private final static String TAG = "LauncherHelper";
	/**
	 * Home intent with both HOME and DEFAULT categories. It is used to list home activities and as
	 * the category set that preferred filters must match.
	 */
	private static final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	static {
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
	}
	/**
	 * Filled on the first getLauncherAuthority call and never reset. Because a fallback is always
	 * chosen, it is non-null after that call.
	 */
	private static String authority = null;
	/**
	 * Only a non-null result acts as a cache; a null result makes the next call query the package
	 * manager again.
	 */
	static ProviderInfo provider = null;

	/**
	 * Returns null for a null context, for a resolver failure, or when no launcher is chosen as
	 * default.
	 */
	static public String getDefaultLauncherPackage(final Context context){
		String launcherPackageName = null;
		if(context != null){
			Intent sIntent = new Intent(Intent.ACTION_MAIN);
			sIntent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = null;
			try {
				resolveInfo = context
						.getPackageManager()
						.resolveActivity(sIntent,0);
			} catch (RuntimeException e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			}
			if(resolveInfo != null && resolveInfo.activityInfo != null){
				// With several launchers and no default, resolveActivity returns the system
				// chooser from package "android", which is treated here as no launcher.
				if(resolveInfo.activityInfo.packageName.equals("android")){
					DebugLog.i(TAG,"有多个桌面程序存在，且未指定默认项");
				}else{
					DebugLog.i(TAG,"launcher:" + resolveInfo.activityInfo.packageName);
					launcherPackageName = resolveInfo.activityInfo.packageName;
				}
			}
			else{
				DebugLog.i(TAG,"是否安装了桌面");
			}
		}
		return launcherPackageName;
	}


	/**
	 * 根据Preferred的写法，即有默认，又又设置默认选择
	 * @param context
	 * @return
	 */
	private static String resolvePreferredLauncher(Context context){
		// Reads the user's preferred-activity settings and returns the package of the last entry
		// registered for the home intent, or null when none matches.
		String packagename = null;
		List<ComponentName> prefActList = new ArrayList<ComponentName>();
		// All the activities that handle this intent have to be passed to this method.  
		// We need to grab the DEFAULT Home activity now.
		List<IntentFilter> intentList = new ArrayList<IntentFilter>();
		PackageManager packageManager = context.getPackageManager();
		// Fills the two lists in parallel, so the filter at index i belongs to the component at
		// index i in prefActList.
		packageManager.getPreferredActivities(intentList, prefActList, null);
		ComponentName defaultHome = null;
		for (int i = 0; i < intentList.size(); i++) {  
			IntentFilter aIntentFilter = intentList.get(i);  
			// matchCategories returns null only when the filter contains every category of
			// homeIntent (HOME and DEFAULT). A later match overwrites an earlier one.
			if (aIntentFilter.hasAction(Intent.ACTION_MAIN) && aIntentFilter.matchCategories(homeIntent.getCategories()) == null) {  
				defaultHome = prefActList.get(i);
			}
		}
		if (defaultHome != null && !TextUtils.isEmpty(defaultHome.getPackageName())) {
			packagename = defaultHome.getPackageName();
		}
		return packagename;
	}

	/**
	 * Tries the resolved default home activity first and falls back to the preferred-activity
	 * settings only when that gives null or an empty name.
	 */
	public static String getLauncherPackageName(Context context) {
		String launcherName = getDefaultLauncherPackage(context);
		if (TextUtils.isEmpty(launcherName)) {
			launcherName = resolvePreferredLauncher(context);
		} 
		return launcherName;
	}

	/**
	 * Returns the cached provider when one exists; otherwise it chooses among the launcher
	 * providers and caches the choice.
	 */
	public static ProviderInfo getLauncherProvider(Context context) {
		if (provider != null) {
			return provider;
		}

		Map<PackageInfo, ProviderInfo> providersMap = queryLauncherProviders(context);
		if (providersMap == null || (providersMap != null && providersMap.isEmpty())) {
			provider = null;
			return provider;
		}

		//just only one may need not consider
		List<ProviderInfo> listOfProviderInfo = new ArrayList<ProviderInfo>();
		listOfProviderInfo.addAll(providersMap.values());
		// A single candidate is returned without any permission check.
		if (providersMap.size() == 1) {
			provider = listOfProviderInfo.get(0);
			return provider;
		}

		// With several candidates, the first pass accepts only the default launcher's provider,
		// and only if both its read and write permission names are set and granted to this app.
		String defaultLauncher = getLauncherPackageName(context);
        String mPkgName = context.getPackageName();
        PackageManager mPm = context.getPackageManager();

        // 优先查询默认桌面提供的
        for (PackageInfo pkgInfo : providersMap.keySet()) {
        	ProviderInfo info = providersMap.get(pkgInfo);
        	if (info == null) {
        		continue;
        	}
        	if (!TextUtils.isEmpty(defaultLauncher) && TextUtils.equals(defaultLauncher, info.packageName)) {
        		if (!TextUtils.isEmpty(info.readPermission)
        				&& !TextUtils.isEmpty(info.writePermission)) {
        			int readPermission = checkPermissionSafe(mPm, info.readPermission, mPkgName);
        			int writePermission = checkPermissionSafe(mPm, info.writePermission, mPkgName);
        			if (writePermission == PackageManager.PERMISSION_GRANTED &&
        					readPermission == PackageManager.PERMISSION_GRANTED) {
        				provider = info;
        				return provider;
        			}
        		}
            }
        }

        // 优先查询系统的权限
        for (PackageInfo pkgInfo : providersMap.keySet()) {
            ProviderInfo info = providersMap.get(pkgInfo);
            if (info == null) {
                continue;
            }
            if (((pkgInfo.applicationInfo.flags | ApplicationInfo.FLAG_SYSTEM) != 0x00)
                    && ((pkgInfo.applicationInfo.flags | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0x00)) {
                continue;
            }
        	// The same rule applies in every pass: a provider lacking either permission name, or
        	// lacking either grant, is never chosen here.
        	if (!TextUtils.isEmpty(info.readPermission)
        			&& !TextUtils.isEmpty(info.writePermission)) {
        		int readPermission = checkPermissionSafe(mPm, info.readPermission, mPkgName);
        		int writePermission = checkPermissionSafe(mPm, info.writePermission, mPkgName);
        		if (writePermission == PackageManager.PERMISSION_GRANTED &&
        				readPermission == PackageManager.PERMISSION_GRANTED) {
        			provider = info;
        			return provider;
        		}
        	}
        }

        //遍历一下，查看是否有一个满足的，有就返回
        for (PackageInfo pkgInfo : providersMap.keySet()) {
        	ProviderInfo info = providersMap.get(pkgInfo);
        	if (info == null) {
        		continue;
        	}
        	// The last pass accepts any candidate whose read and write permissions are both
        	// granted to this app.
        	if (!TextUtils.isEmpty(info.readPermission)
        			&& !TextUtils.isEmpty(info.writePermission)) {
        		int readPermission = checkPermissionSafe(mPm, info.readPermission, mPkgName);
        		int writePermission = checkPermissionSafe(mPm, info.writePermission, mPkgName);
        		if (writePermission == PackageManager.PERMISSION_GRANTED &&
        				readPermission == PackageManager.PERMISSION_GRANTED) {
        			provider = info;
        			return provider;
        		}
        	}
        }

        // If no pass finds a provider, null is returned, so the next call runs the whole search
        // again.
        provider = null;
        return provider;
	}

	/**
	 * Treats a NullPointerException from checkPermission as PERMISSION_DENIED, so a failed check
	 * counts as not granted instead of propagating.
	 */
	private static int checkPermissionSafe(PackageManager pm, String permission, String packageName) {
		int result = PackageManager.PERMISSION_DENIED;
		try {
			result = pm.checkPermission(permission, packageName);
		} catch (NullPointerException e) {
			//the check failed, so we just deny this permission
			if (DebugLog.isEnabled()) {
				DebugLog.d(TAG, "fixedCheckPermission", e);
			}
		}

		return result;
	}

	/**
	 * Builds a map from launcher package to a single provider from that package. If the home query
	 * throws, the map is returned empty.
	 */
	private static Map<PackageInfo, ProviderInfo> queryLauncherProviders(Context context) {
		Map<PackageInfo, ProviderInfo> hashMap = new HashMap<PackageInfo, ProviderInfo>();
		PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> launcherHomeInfo = null;
        try {
        	// MATCH_DEFAULT_ONLY keeps only the home activities that declare the DEFAULT category.
        	launcherHomeInfo = packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException e) {
        	return hashMap;
        }
        
        String defaultLauncher = getLauncherPackageName(context);
        outer:
        for (ResolveInfo resolveInfo : launcherHomeInfo) {
            String launcherPkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            // When no default launcher is known, every home activity's package is examined;
            // otherwise only the default's package is.
            if (TextUtils.isEmpty(defaultLauncher) || defaultLauncher.equals(launcherPkgName)) {
                try {
                    PackageInfo launcherPkgInfo = packageManager.getPackageInfo(launcherPkgName, PackageManager.GET_PROVIDERS);
                    ProviderInfo[] providers = (launcherPkgInfo != null ? launcherPkgInfo.providers : null);
                    if (providers != null && providers.length > 0) {
                        int count = providers.length;
                        for (int i=0; i<count; i++) {
                            ProviderInfo prov = providers[i];
                            // A provider whose authority contains "settings", such as
                            // "com.android.launcher3.settings", is added and ends the scan of all
                            // launchers at once.
                            if (prov != null && !TextUtils.isEmpty(prov.authority) && prov.authority.contains("settings")) {
                                hashMap.put(launcherPkgInfo, prov);
                                break outer;
                            }
                        }
                        // The first-provider fallback applies only while the map is still empty,
                        // so at most one launcher without a "settings" provider gets an entry.
                        if (hashMap.size() == 0) {
                           hashMap.put(launcherPkgInfo, providers[0]);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return hashMap;
	}

	public static String getLauncherAuthority(Context context) {
		if (authority == null) {
			ProviderInfo provider = getLauncherProvider(context);
			authority = (provider != null ? provider.authority : null);

			// When no provider is found or its authority is empty, the stock launcher authority
			// for the running SDK level is used: launcher below Froyo, launcher2 up to KitKat, and
			// launcher3 from KitKat on.
			if (TextUtils.isEmpty(authority)) {
				final int sdkVersion = Build.VERSION.SDK_INT;
				if (sdkVersion < Build.VERSION_CODES.FROYO) {
					authority = "com.android.launcher.settings";
				} else if (sdkVersion < Build.VERSION_CODES.KITKAT) { // 2.2 - 4.3
					authority = "com.android.launcher2.settings";
				} else { // 4.4 or newer
					authority = "com.android.launcher3.settings";
				}
			}
		}

		return authority;
	}

	private static Uri buildFavoritesUri(Context context, boolean nofity) {
		Uri uri = Uri.parse("content://" + getLauncherAuthority(context) + "/favorites?notify=" + nofity);
		return uri;
	}

	/**
	 * Returns an empty set for a null context.
	 */
	public static HashSet<String> getShortcutPackageNames(Context context) {
		HashSet<String> result = new HashSet<String>();
		if (context != null) {
			Cursor c = null;
			try {
				ContentResolver cr = context.getContentResolver();
				Uri uri = buildFavoritesUri(context, true);
				DebugLog.d(TAG, "uri:" + uri.toString());
				// Only the "intent" column of each favorites row is read.
				c = cr.query(uri,
						new String[] {"intent"}, null, null, null);
				if (c != null) {
					final int intentIndex = c.getColumnIndex("intent");
					// Rows are added as they are read; the catch below stops the scan on any
					// Throwable, and the names collected so far are still returned.
					while (c.moveToNext()) {
						String intentStr = c.getString(intentIndex);
						if (!TextUtils.isEmpty(intentStr)) {
							// The package name is taken as the text before the first "/" of the
							// component, after "component=" when present. For example,
							// "a.b.c/.Main" gives "a.b.c". A value with no "/", or one
							// starting with "/", is skipped.
							int comp_index = intentStr.indexOf("component=");
							String compStr = comp_index >= 0 ? intentStr.substring(comp_index + "component=".length()) : intentStr;
							int start_index = compStr.indexOf("/");
							if (DebugLog.isEnabled()) {
								DebugLog.d(TAG, "getAllShortcutPackageName() intentStr: " + intentStr);
							}
							if (start_index > 0) {
								String packageName = compStr.substring(0, start_index);
								if (!TextUtils.isEmpty(packageName)) {
									result.add(packageName);
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			} finally {
				// Closing happens in finally so the cursor is released even after a failed query
				// or scan; a failure while closing is only printed.
				if (c != null) {
					try {
						c.close();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static List<PackageInfo> getInstalledPackagesByLauncher(PackageManager pm, int flags) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		// Uses the application-wide context from AppContext rather than any caller-supplied one.
		HashSet<String> pkgNames = getShortcutPackageNames(AppContext.getContext());
		// Follows HashSet iteration order, so the output order is unspecified.
		for (String pkgName : pkgNames) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(pkgName, flags);
				if (packageInfo != null) {
					list.add(packageInfo);
					if (DebugLog.isEnabled()) {
						DebugLog.d(TAG, "getInstalledPackageByLauncher() PackageName: " + pkgName );
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A package listed by a shortcut but not installed is skipped, so the list can be
				// shorter than the set of names.
				e.printStackTrace();
			}
		}

		return list;
	}

}
