/*
 * Builds and parses share-circle SSIDs and derives an 8-character key code from the app info in
 * GlobalData. An SSID is the truncated appKey prefix, then the circle name, then phoneType;
 * parseSsid reverses this by matching the prefix and reading the last character as the type.
 */
package beltaza;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;

import java.io.UnsupportedEncodingException;

public final class SsidUtil {

	public static class SsidInfo {

		public String shareCircleName;
		public int shareCircleType;
	}

	public static String makeSsid(String shareCircleName) {
		return StringTruncator.truncateToBytes(GlobalData.currentAppInfo.appKey, 6) + shareCircleName + GlobalData.currentAppInfo.phoneType;
	}

	public static SsidInfo parseSsid(String ssid) {
		// Double quotes are stripped so that a quoted SSID still matches the prefix.
		if (!TextUtils.isEmpty(ssid))
			ssid = ssid.replace("\"", "");
		SsidInfo ssidInfo = null;
		try {
			String appKeyStr = StringTruncator.truncateToBytes(GlobalData.currentAppInfo.appKey, 6);
			// The length must exceed the prefix length plus 2. With prefix "abcdef", "abcdefXY1"
			// yields name "XY" and type 1; anything else returns null.
			if (ssid != null && ssid.length() > appKeyStr.length() + 2
					&& appKeyStr.equals(ssid.substring(0, appKeyStr.length()))) {
				ssidInfo = new SsidInfo();
				ssidInfo.shareCircleName = ssid.substring(appKeyStr.length(), ssid.length() - 1);
				// A non-digit last character throws here after ssidInfo is already assigned, so
				// the returned object keeps the name and has shareCircleType 0.
				ssidInfo.shareCircleType = Integer.valueOf(ssid.substring(ssid.length() - 1, ssid.length()));
				SDKLog.info("ssid - " + ssid + ";  ssidInfo.shareCircleName - " + ssidInfo.shareCircleName);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ssidInfo;
	}

	/**
	 * compute share circle password
	 * 由 MD5(phoneType+name+version) 及其前8位生成共享密钥，再取密钥哈希值的绝对值加 100000000 后的前8位
	 */
	public static String computeKeyCode(String phoneType) {
		SDKLog.info("appid: " + GlobalData.currentAppInfo.phoneType + " --- name: " + GlobalData.currentAppInfo.name + " --- version: " + GlobalData.currentAppInfo.version);
		String keyCode = "";
		StringBuilder builder = new StringBuilder();
		builder.append(phoneType);
		builder.append(GlobalData.currentAppInfo.name);
		builder.append(GlobalData.currentAppInfo.version);
		try {
			String md5Value = CommonUtils.md5Hex(builder.toString().getBytes("UTF-8"));
			SDKLog.debug("md5Value: " + md5Value);
			String subStringValue = md5Value.substring(0, 8);
			SDKLog.debug("subStringValue: " + subStringValue);
			String key = SharedKeyUtil.encode(SharedKeyUtil.generate(subStringValue, md5Value, builder.toString()));
			SDKLog.debug("Generated shared key");
			int hashCode = key.hashCode();
			if (hashCode < 0) {
				hashCode = 0 - hashCode;
			}
			// Adding 100000000 gives at least 9 digits before the cut to 8: hashCode 5 gives
			// "100000005", which becomes "10000000".
			keyCode = String.valueOf(hashCode + 100000000).substring(0, 8);
		} catch (UnsupportedEncodingException e) {
			SDKLog.info(Log.getStackTraceString(e));
		}
		return keyCode;
	}

}
