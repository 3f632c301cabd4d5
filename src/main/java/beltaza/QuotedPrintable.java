/*
 * Encodes a string in quoted-printable form in which every character becomes =XX escapes,
 * printable ones included. Also checks whether strings hold only printable ASCII. Printable ASCII
 * and the four whitespace controls give one escape each. Any other char, or a surrogate pair, is
 * encoded as UTF-8 and gives one escape per byte.
 */
package beltaza;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QuotedPrintable {
	
	public static String encodeQuotedPrintable(String srcString) {
		return encodeQuotedPrintableWithFlag(srcString, false);
	}

	public static String encodeQuotedPrintableWithFlag(String srcString, boolean isQuickPrintable) {
		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(srcString)) {
			return "";
		}

		char[] c = srcString.toCharArray();
		StringBuffer buf = new StringBuffer();
		byte[] b = null;
		String hexString = null;
		for (int i = 0; i < c.length; i++) {
			if (c[i] >= 33 && c[i] <= 126) {// 可打印ASCII字符，范围是33-126
				// Chars 33..126 are 0x21..0x7E, so toHexString always yields exactly two digits,
				// and lowercase hex letters are raised to uppercase; e.g. 'z' (122) gives "7a" and
				// then "=7A".
				hexString = String.valueOf(Integer.toHexString((int) c[i]));
				buf.append("="
						+ (hexString.charAt(0) >= 'a' && hexString.charAt(0) <= 'z' ? (char) (hexString
								.charAt(0) - 'a' + 'A') : hexString.charAt(0))
						+ (hexString.charAt(1) >= 'a' && hexString.charAt(1) <= 'z' ? (char) (hexString
								.charAt(1) - 'a' + 'A') : hexString.charAt(1)));
			} else if (c[i] == ' ') {// 空格
				buf.append("=20");
			} else if (c[i] == '\t') {// 制表符
				buf.append("=09");
			} else if (c[i] == '\n') {// 换行
				buf.append("=0A");
			} else if (c[i] == '\r') {// 回车
				buf.append("=0D");
			} else {// 中文字符
				b = null;
				// n is the number of chars consumed: 2 when a high surrogate is followed by a low
				// one, so the full code point gets its four-byte UTF-8 form, otherwise 1.
				int n = Character.isHighSurrogate(c[i]) && i + 1 < c.length
						&& Character.isLowSurrogate(c[i + 1]) ? 2 : 1;
				try {
					b = new String(c, i, n).getBytes("utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// Steps past the second half of a pair; the loop's i++ adds the final step.
				i += n - 1;
				// A UTF-8 form may be one to four bytes, and its bytes above 0x7F are negative as
				// Java bytes.
				if (b != null) {
					for (int j = 0;	j < b.length; j++) {
						// Setting the upper bits gives eight hex digits for any byte, e.g. 0xE4 gives
						// "ffffffe4", and chars 6 and 7 are its last two. So '中' becomes
						// "=E4=B8=AD".
						hexString = String.valueOf(Integer.toHexString(b[j] | 0xFFFFFF00));
						buf.append("="
								+ (hexString.charAt(6) >= 'a' && hexString.charAt(6) <= 'z' ? (char) (hexString
										.charAt(6) - 'a' + 'A') : hexString.charAt(6))
								+ (hexString.charAt(7) >= 'a' && hexString.charAt(7) <= 'z' ? (char) (hexString
										.charAt(7) - 'a' + 'A') : hexString.charAt(7)));
					}
				}
			}
		}
		return QuotedPrintable.identity(buf.toString());
	}

	private static String identity(String String) {
		return String;
	}

	public static boolean areAllPrintableAscii(String... strlist) {
		// A null varargs array counts as all printable.
		if (strlist == null) {
			return true;
		} else {
			List<String> collection = Arrays.asList(strlist);
			boolean isPrintableAscii = isCollectionPrintableAscii(collection);
			return isPrintableAscii;
		}
	}

	public static boolean isCollectionPrintableAscii(Collection<String> strlist) {
		if (strlist != null) {
			for (String s : strlist) {
				// Null and empty entries are skipped, so they never make the result false.
				if (TextUtils.isEmpty(s)) {
					continue;
				}

				int lenth = s.length();
				// Walks by code point, so a supplementary character is tested once as its full
				// value, which is always above 0x7E.
				for (int i = 0; i < lenth; i = s.offsetByCodePoints(i, 1)) {
					int cp = s.codePointAt(i);
					// printable ASCII range is 0x20..0x7e
					if (0x20 > cp || cp > 0x7e) {
						return false;
					}
				}
			}
		}
		// A null collection also gives true.
		return true;
	}
}
