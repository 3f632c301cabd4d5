package com.ak.firm.res;

import org.json.JSONObject;

/**
 * Gets a built request, {url, body}, or the reason none was built.
 */
public interface RequestDataListener {
    void onRequestMakeFailed(int errorCode, String errorMsg);

    void onRequestMakeSuccess(JSONObject response);
}
