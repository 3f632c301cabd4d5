package com.ak.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ak.base.AppContext;

public final class TelephonyInfo {

    /**
     * The SIM operator's MCC+MNC, or "" without a SIM.
     */
    public static String getOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }
}
