package com.ak.sdk.core.report;

import com.ak.base.LogUtil;
import com.ak.http.ResponseCallback;

/**
 * Outcomes are only logged. Completion is a no-op.
 */
final class ReportCallback implements ResponseCallback {
    @Override
    public void onComplete() {

    }

    @Override
    public void onSuccess(int code, byte[] response) {
        LogUtil.info("Success: stateCode:" + code);
    }

    @Override
    public void onFailed(int code) {
        LogUtil.info("Failed: stateCode:" + code);
    }

    @Override
    public void onException(String msg) {
        LogUtil.info("Request Exception: errMsg:" + msg);
    }
}
