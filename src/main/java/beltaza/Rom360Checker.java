/*
 * Reports whether the system property "ro.build.uiversion" contains "360". The property is read
 * once, and the answer is cached in two volatile flags; a read that throws counts as false and is
 * cached as well.
 */
package beltaza;

import android.text.TextUtils;

/**
 * 检测当前手机是否为360Rom
 * 使用方法: 调用is360Rom
 */
public class Rom360Checker {
	private static volatile boolean initialized = false;
	private static volatile boolean rom360 = false;

	public static boolean is360Rom() {
		if(initialized){
			return rom360;
		}else{
			try {
				String uiVersion = SystemPropertyUtil.INSTANCE
						.get("ro.build.uiversion");
				rom360 = !TextUtils.isEmpty(uiVersion)
						&& uiVersion.contains("360");
				
				initialized = true;
			} catch (Exception e) {
				rom360 = false;
			}
			initialized = true;
			return rom360;
		}
		
	}
}
