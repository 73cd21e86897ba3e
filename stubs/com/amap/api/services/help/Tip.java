// Stand-in for AMap search SDK's Tip (com.amap.api:search): one input tip, made from a POI.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class Tip {
    private final PoiItem poi;

    Tip(PoiItem poi) {
        this.poi = poi;
    }

    public String getPoiID() {
        return poi.getPoiId();
    }

    public LatLonPoint getPoint() {
        return poi.getLatLonPoint();
    }

    public String getDistrict() {
        return poi.getProvinceName() + poi.getCityName() + poi.getAdName();
    }

    public String getAddress() {
        return poi.getSnippet();
    }

    public String getName() {
        return poi.getTitle();
    }
}
