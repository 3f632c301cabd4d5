/*
 * Serializable state of a share circle, holding its name, its bearer type as one of the
 * SHARECIRCLE_TYPE constants, and counts of allowed and accepted clients. The constructor sets
 * both counts to 0, so isFull reports true until maxClients is raised above acceptedClients.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.dao;

import java.io.Serializable;

public class ShareCircleInfo implements Serializable {

    private static final long serialVersionUID = -1325741244145005017L;

    public static final int SHARECIRCLE_TYPE_AP = 16;
    public static final int SHARECIRCLE_TYPE_P2P = 17;
    public static final int SHARECIRCLE_TYPE_WIFI = 18;

    /**
     * 分享圈名称
     */
    public String shareCircleName;
    /**
     * 分享圈类型，使用SHARECIRCLE_TYPE_x表示承载方式
     */
    public int sharecircleType = SHARECIRCLE_TYPE_AP;
    /**
     * 分享圈允许最大的接入数
     */
    public int maxClients;
    /**
     * 分享圈已接入数
     */
    public int acceptedClients;

    public ShareCircleInfo(String shareCircleName, int sharecircleType) {
        this.shareCircleName = shareCircleName;
        this.sharecircleType = sharecircleType;
        this.acceptedClients = 0;
        this.maxClients = 0;
    }

    public boolean isFull() {
        // Full when acceptedClients >= maxClients; for example, max 4 with 4 accepted is full,
        // while max 4 with 3 accepted is not.
        return !(acceptedClients < maxClients);
    }

    public void updateSharecircleName(String newName) {
        this.shareCircleName = newName;
    }

}
