/*
 * Describes an access-point share circle. Each constructor call passes 16 to the superclass as its
 * type and keeps the type argument as secretType. The factory also sets maxClients to 3. SSID and
 * shareKey come from shareCircleName only when genSSIDAndShareKey runs, so call it again after a
 * rename.
 */
package com.qihoo360.transfer.sdk.core.chainton.wifi.dao;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.ShareCircleInfo;

import beltaza.SsidUtil;

public class ApShareCircleInfo extends ShareCircleInfo {

    private static final long serialVersionUID = -1870277710658071956L;
    public String SSID;
    public String BSSID;
    public String shareKey;
    /**
     * The constructor always overwrites this default of 19.
     */
    public int secretType = 19;

    public ApShareCircleInfo(String shareCircleName, int type) {
        super(shareCircleName, 16);
        secretType = type;
    }

    public static ApShareCircleInfo createApShareCircleInfo(String shareCircleName, int secretType,
                                                            int bandType) {
        ApShareCircleInfo sc = new ApShareCircleInfo(shareCircleName, secretType);
        sc.maxClients = 3;
        sc.sharecircleType = 16;
        return sc;
    }

    public void genSSIDAndShareKey() {
        this.SSID = SsidUtil.makeSsid(shareCircleName);
        this.shareKey = SsidUtil.computeKeyCode(shareCircleName);
    }

    /**
     * 修改分享圈名称
     */
    @Override
    public void updateSharecircleName(String newName) {
        // This leaves SSID and shareKey derived from the old name.
        this.shareCircleName = newName;
    }
}
