// Stand-in for AMap search SDK's RegeocodeQuery (com.amap.api:search): the point to look up.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    /** The nearest POI answers whatever the radius; only AMap coordinates exist here. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
