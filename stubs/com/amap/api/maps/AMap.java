// Stand-in for AMap 3D map SDK's AMap (com.amap.api:3dmap): the controller of a placeholder
// MapView; my-location reports the device location (0,0 when there is no fix).
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle style = new MyLocationStyle();
    private AMapLocationClient client;
    private OnMyLocationChangeListener myLocationListener;
    OnMapTouchListener touchListener;

    AMap(Context context) {
        this.context = context;
    }

    /**
     * The returned settings take no calls, unlike the SDK's UiSettings, which has switches such as
     * zoom controls and compass.
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
    }

    /**
     * This only starts or stops fix delivery to the listener; unlike the SDK, it draws no location
     * marker on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (client != null) {
            client.stopLocation();
            client = null;
        }
        if (enabled) {
            client = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(style.getMyLocationType() <= 1);
            client.setLocationOption(option);
            client.setLocationListener(fix -> {
                if (myLocationListener != null) {
                    myLocationListener.onMyLocationChange(fix);
                }
            });
            client.startLocation();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** The placeholder map draws no tiles, so there is no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
