/*
 * Describes an HTTP share circle that carries a file and an SSID, and passes its type unchanged to
 * the superclass.
 */
package com.qihoo360.transfer.sdk.core.chainton.wifi.dao;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.ShareCircleInfo;

import java.io.File;

public class HttpShareInfo extends ShareCircleInfo {

    private static final long serialVersionUID = -2950523052909200050L;
    public File file;

    public String SSID;

    public HttpShareInfo(String shareCircleName, int type) {
        super(shareCircleName, type);
    }
}
