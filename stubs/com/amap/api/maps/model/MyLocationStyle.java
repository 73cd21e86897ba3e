// Stand-in for AMap 3D map SDK's MyLocationStyle (com.amap.api:3dmap).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int type = 4;

    /** 0 (show) and 1 (locate) locate once; higher types keep following the device. */
    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
