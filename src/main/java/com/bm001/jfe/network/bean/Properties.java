/*
 * Serializable set of per-route flags plus an optional remote URL, carried inside Router.
 */
package com.bm001.jfe.network.bean;

import java.io.Serializable;

public class Properties implements Serializable {
    /**
     * The Boolean flags start false, but their setters accept null. CacheManager.saveRouter
     * unboxes getSplit() directly, and RouterDownloadTask.preload does the same with
     * getPriority(), so a null value there throws NullPointerException.
     */
    private Boolean isSplit = false;
    private Boolean isPriority = false;
    private Boolean isUseRemoteUrl = false;

    private String remoteUrl;

    private Boolean isWholeWebView = false;

    public Boolean getSplit() {
        return isSplit;
    }

    public void setSplit(Boolean split) {
        isSplit = split;
    }

    public Boolean getUseRemoteUrl() {
        return isUseRemoteUrl;
    }

    public void setUseRemoteUrl(Boolean useRemoteUrl) {
        isUseRemoteUrl = useRemoteUrl;
    }

    public Boolean getPriority() {
        return isPriority;
    }

    public void setPriority(Boolean priority) {
        isPriority = priority;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public Boolean getWholeWebView() {
        return isWholeWebView;
    }

    public void setWholeWebView(Boolean wholeWebView) {
        isWholeWebView = wholeWebView;
    }
}
