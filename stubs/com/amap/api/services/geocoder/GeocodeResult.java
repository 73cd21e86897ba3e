// Stand-in for AMap search SDK's GeocodeResult (com.amap.api:search): forward geocoding is never run here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
