/*
 * Serializable holder for the newest build's version code, package download address and remark,
 * readable only through getters.
 */
package com.bm001.jfe.bean;

import java.io.Serializable;

/**
 * 最新版本信息
 */
public class LastestVersion implements Serializable {
    private int versionCode;
    private String apkUrl;
    private String remark;

    public int getVersionCode() {
        return versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getRemark() {
        return remark;
    }
}
