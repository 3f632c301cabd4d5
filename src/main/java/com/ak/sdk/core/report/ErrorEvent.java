/*
 * Carries an error code, a message and an optional cause. send turns them into a JSON body and
 * posts it to SdkConstants.errorUrl() through EventReporter.sendRequest under the tag
 * "FirmErrlog". A typical call chains EventReporter.createEvent(code,
 * message).setCause(ex).send().
 */
package com.ak.sdk.core.report;

import android.util.Log;

import com.ak.base.LogUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.NetworkInfo;
import com.ak.device.ScreenInfo;
import com.ak.device.TelephonyInfo;
import com.ak.sdk.core.config.SdkConstants;
import com.ak.sdk.core.config.SdkInfo;
import com.ak.sdk.core.params.AppInfo;
import com.ak.sdk.core.params.ReportPayload;

import java.net.UnknownHostException;

import org.json.JSONException;

public final class ErrorEvent {
    private int code;
    private String message;
    private Throwable cause;

    public ErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns this so the call can be chained before send.
     */
    public final ErrorEvent setCause(Throwable ex) {
        this.cause = ex;
        return this;
    }

    public final void send() {
        if (cause != null) {
            // An UnknownHostException cause drops the report entirely, because send returns before
            // building anything.
            if (cause instanceof UnknownHostException)
                return;
            try {
                // The stack trace is appended after a newline. With a null message the
                // concatenation produces text starting with "null", so "emsg" is then not "empty".
                message = message + "\n" + Log.getStackTraceString(cause);
            } catch (Throwable e) {
                // ignore
            }
        }
        // A 2500-character message is cut to 1999 characters, because substring's end index is
        // exclusive.
        if (message != null && message.length() > 2000)
            message = message.substring(0, 1999);
        try {
            // These are the same fields as ReportPayload's device set, written by hand, plus
            // ecode, emsg and channelid. The body is POSTed to errorUrl().
            ReportPayload reportParams = new ReportPayload();
            reportParams.put("m2id", DeviceInfo.getUniqueId());
            reportParams.put("fp", SdkInfo.getFingerPrint());
            reportParams.put("model", DeviceInfo.getModel());
            reportParams.put("sh", ScreenInfo.getScreenHeight());
            reportParams.put("sw", ScreenInfo.getScreenWidth());
            reportParams.put("dip", ScreenInfo.getDip());
            reportParams.put("sdkv", SdkInfo.getCoreVersion());
            reportParams.put("sdkcorev", SdkInfo.CORE_VERSION);
            reportParams.put("appv", AppInfo.getVersionName());
            reportParams.put("appname", AppInfo.getAppName());
            reportParams.put("apppkg", AppInfo.getPackageName());
            reportParams.put("st", String.valueOf(System.currentTimeMillis()));
            reportParams.put("os", 1);
            reportParams.put("osv", DeviceInfo.getSystemVersion());
            reportParams.put("net", NetworkInfo.getNetworkType());
            reportParams.put("carrier", TelephonyInfo.getOperator());
            reportParams.put("ecode", String.valueOf(code));
            reportParams.put("emsg", message == null ? "empty" : message);
            reportParams.put("channelid", 8);
            LogUtil.debug(message);
            // The request runs on TaskExecutor, so send returns before the upload finishes. Only
            // JSONException is caught, so an exception from a device getter propagates to the
            // caller.
            EventReporter.sendRequest(SdkConstants.errorUrl(), reportParams.toString(), System.currentTimeMillis(), true, "FirmErrlog");
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }
}
