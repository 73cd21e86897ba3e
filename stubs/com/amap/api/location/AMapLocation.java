// Stand-in for AMap location SDK's AMapLocation (com.amap.api:location): a device fix with the
// address of its nearest PoiTable row, or an error when there is no fix.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiTable;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String province, city, district, address, road;

    AMapLocation(Location fix, boolean needAddress) {
        super(fix == null ? new Location("lbs") : fix);
        if (fix == null) {
            errorCode = 13;
            errorInfo = "定位失败：设备没有可用的位置";
        } else if (needAddress) {
            // The address fields come from the nearest PoiTable row however far off it is, where
            // the AMap SDK reverse-geocodes online.
            PoiItem p = PoiTable.nearest(new LatLonPoint(getLatitude(), getLongitude()));
            province = p.getProvinceName();
            city = p.getCityName();
            district = p.getAdName();
            address = p.getSnippet();
            road = address.replaceAll("\\d+号$", "");
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getRoad() {
        return road;
    }
}
