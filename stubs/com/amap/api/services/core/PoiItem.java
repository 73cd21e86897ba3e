// Stand-in for AMap search SDK's PoiItem (com.amap.api:search): one row of PoiTable.
package com.amap.api.services.core;

/**
 * Only PoiTable fills these fields; the SDK class has a public constructor and setters.
 */
public class PoiItem {
    String id, title, type, snippet, province, city, adName;
    LatLonPoint point, enter, exit;

    public String getPoiId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return type;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return province;
    }

    public String getCityName() {
        return city;
    }

    public String getAdName() {
        return adName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public LatLonPoint getEnter() {
        return enter;
    }

    public LatLonPoint getExit() {
        return exit;
    }
}
