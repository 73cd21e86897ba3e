// Stand-in for AMap location SDK's AMapLocationClient (com.amap.api:location): fixes come from
// the device's LocationManager and are delivered on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final LocationManager lm;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LocationListener updates = this::deliver;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Once mode: the newest last known fix of GPS, network or passive, else the first update,
     * else after the option's timeout an error. Continuous mode: every update until stopLocation.
     * No enabled provider: an error at once.
     */
    public void startLocation() {
        stopLocation();
        List<String> providers = lm.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            main.post(() -> deliver(null));
            return;
        }
        if (option.onceLocation) {
            Location last = null;
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            final Location fix = last;
            if (fix != null) {
                main.post(() -> deliver(fix));
                return;
            }
            main.postDelayed(() -> deliver(null), option.httpTimeOut);
        }
        for (String p : providers) {
            lm.requestLocationUpdates(p, option.interval, 0, updates, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        lm.removeUpdates(updates);
        main.removeCallbacksAndMessages(null);
    }

    private void deliver(Location fix) {
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(fix, option.needAddress));
        }
    }
}
