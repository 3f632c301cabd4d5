/*
 * EventReporter.sendRequest attaches a fresh instance of this callback to each GET or POST task it
 * queues, so no result reaches the code that sent the report.
 */
package com.ak.sdk.core.report;

import com.ak.base.LogUtil;
import com.ak.http.ResponseCallback;

/**
 * Outcomes are only logged. A cancel is a no-op.
 */
final class ReportCallback implements ResponseCallback {
    @Override
    public void onCancel() {

    }

    @Override
    public void onResponse(int code, byte[] response) {
        // The response bytes are ignored, and only the state code is logged.
        LogUtil.info("Success: stateCode:" + code);
    }

    @Override
    public void onStateError(int code) {
        LogUtil.info("Failed: stateCode:" + code);
    }

    @Override
    public void onFailure(String msg) {
        LogUtil.info("Request Exception: errMsg:" + msg);
    }
}
