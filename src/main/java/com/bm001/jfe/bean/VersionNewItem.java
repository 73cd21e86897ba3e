/*
 * Serializable holder for an update check result: a force-update flag paired with a LastestVersion
 * object, each stored and read through plain getters and setters.
 */
package com.bm001.jfe.bean;

import java.io.Serializable;

public class VersionNewItem implements Serializable {
    /**
     * Defaults to false until setNeedforceUpdate is called.
     */
    private boolean needforceUpdate;//是否强更

    private LastestVersion lastestVersion;

    public boolean isNeedforceUpdate() {
        return needforceUpdate;
    }

    public void setNeedforceUpdate(boolean needforceUpdate) {
        this.needforceUpdate = needforceUpdate;
    }

    public LastestVersion getLastestVersion() {
        return lastestVersion;
    }

    public void setLastestVersion(LastestVersion lastestVersion) {
        this.lastestVersion = lastestVersion;
    }
}
