/*
 * Shared helpers for the request builders: null-tolerant wrappers that hand a built request or an
 * error to a RequestCallback, limits on list size and keyword length, and a check of the three
 * required id fields.
 */
package com.ak.firm.core.request;

import android.text.TextUtils;

public class BaseRequestBuilder {

    public static final int MAX_ITEM_COUNT = 10;

    public static final int MAX_WORD_LENGTH = 50;

    public static void callbackSuccess(RequestCallback listener, String requestUrl, String params) {
        if (listener != null) {
            listener.onRequestReady(requestUrl, params);
        }
    }

    public static void callbackError(RequestCallback listener, String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Checks adspaceid, then from, then ch, and reports only the first empty one. For example,
     * with from and ch both empty the single error is from is empty. Returns true only when all
     * three have text.
     */
    public static boolean validateParams(String adspaceid, String from, String ch, RequestCallback listener) {
        boolean returnValue = false;
        if (TextUtils.isEmpty(adspaceid)) {
            callbackError(listener, "adspaceid is empty");
        } else if (TextUtils.isEmpty(from)) {
            callbackError(listener, "from is empty");
        } else if (TextUtils.isEmpty(ch)) {
            callbackError(listener, "ch is empty");
        } else {
            returnValue = true;
        }
        return returnValue;
    }
}
