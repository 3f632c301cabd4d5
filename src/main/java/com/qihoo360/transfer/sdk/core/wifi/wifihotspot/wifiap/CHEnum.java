/*
 * Result codes for hotspot operations; each enum constant carries the numeric value that callers
 * compare against.
 */
package com.qihoo360.transfer.sdk.core.wifi.wifihotspot.wifiap;

public class CHEnum {
	public static enum WifiAPResult{
		ResultCodeOK(200),
		ResultCodeError(400),
		ResultCodeClosed(500);

		private final int value;
		private WifiAPResult(int Value) {
			this.value = Value;
		}

		public int GetValue() {
			return value;
		};
	};
}
