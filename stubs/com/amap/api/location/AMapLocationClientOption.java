// Stand-in for AMap location SDK's AMapLocationClientOption (com.amap.api:location).
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation;
    long interval = 2000;
    boolean needAddress = true;
    long httpTimeOut = 30000;

    /** Every mode reads the device's LocationManager here. */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** Once mode delivers the newest known fix, or else the first update, either way. */
    public void setOnceLocationLatest(boolean latest) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** How long once mode waits for a first update before it reports failure. */
    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public enum AMapLocationMode {
        Battery_Saving
    }
}
