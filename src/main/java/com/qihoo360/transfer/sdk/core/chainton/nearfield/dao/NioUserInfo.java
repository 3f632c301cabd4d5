/*
 * Serializable record of a peer found over NIO, holding its id, account, nickname, avatar index,
 * address, listen port and version. copyOf makes a field-by-field copy. equals compares only
 * uni_id, account, nickName and headImageIndex, so ip, listenPort and version never decide
 * identity. hashCode uses only uni_id, which equal objects share.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.dao;

import java.io.Serializable;
import java.util.Objects;

/**
 * NIO通信使用，用于扫描对方的IP，端口，适用用户名
 */
public class NioUserInfo implements Serializable {

    private static final long serialVersionUID = -3785090917168325357L;
    /**
     * 用户唯一标识
     */
    public long uni_id;
    /**
     * 用户帐号
     */
    public String account;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 头像索引
     */
    public int headImageIndex;
    /**
     * IP地址
     */
    public String ip;
    /**
     * 端口号
     */
    public int listenPort;
    /**
     * 版本
     */
    public String version;

    /**
     * 获取一个自身拷贝
     */
    public NioUserInfo copyOf() {
        // Strings are immutable, so sharing the references still leaves the copy independent of
        // later field changes on this object.
        NioUserInfo userInfo = new NioUserInfo();
        userInfo.uni_id = this.uni_id;
        userInfo.account = this.account;
        userInfo.nickName = this.nickName;
        userInfo.headImageIndex = this.headImageIndex;
        userInfo.ip = this.ip;
        userInfo.listenPort = this.listenPort;
        userInfo.version = this.version;
        return userInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NioUserInfo)) {
            return false;
        }
        NioUserInfo userInfo = (NioUserInfo) o;
        if ((userInfo != null) && (userInfo.uni_id == this.uni_id) &&
                Objects.equals(userInfo.account, this.account) &&
                Objects.equals(userInfo.nickName, this.nickName) &&
                (userInfo.headImageIndex == this.headImageIndex)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits, so ids 1 and 4294967297 both hash to 1; equal
        // objects share uni_id and so share a hash.
        return (int) this.uni_id;
    }
}
