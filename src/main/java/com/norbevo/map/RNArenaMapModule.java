/*
 * Exposes location, POI search and a map picker to React Native JavaScript. Each bridge method
 * checks its arguments, calls the shared MapLocation singleton, and settles its Promise from the
 * callback that MapLocation later calls with a result or null. MapLocation keeps only one location
 * callback and one POI callback, so when calls overlap, results reach the newest call's callback.
 * The map picker only launches ShowMapViewActivity and stores the promise on the module.
 */
package com.norbevo.map;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.services.core.LatLonPoint;
import com.norbevo.map.bean.ResponseBeanGetLocation;
import com.norbevo.map.callback.LocationCallback;
import com.norbevo.map.callback.PoiSearchCallback;
import com.norbevo.map.locate.ShowMapViewActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import org.json.JSONObject;

public class RNArenaMapModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    /**
     * Same object for every module instance and for any other caller of MapLocation.getInstance.
     */
    private final MapLocation mapLocation;
    /**
     * Points to the most recently constructed module.
     */
    public static RNArenaMapModule shareInstance;
    /**
     * Promise from the latest showLocationSelectMapview call; each call replaces it.
     */
    public Promise promise;

    public RNArenaMapModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        mapLocation = MapLocation.getInstance(this.reactContext);
        shareInstance = this;
    }

    @Override
    public String getName() {
        // JavaScript reaches the methods marked @ReactMethod under this name.
        return "RNArenaMap";
    }


    /**
     * 高德地图获取当前位置
     *
     * @param promise
     */
    @ReactMethod
    public void getLocation(final Promise promise) {

        // The location client is started from the UI thread of the current Activity; without one
        // the promise is rejected.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("定位失败,请检查呢定位权限和网络设置", "定位失败,请检查呢定位权限和网络设置");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Two one-shot requests are made in a row. The second call replaces the stored
                // callback, so fixes delivered after it reach only the second callback, which is
                // the one that settles the promise.
                mapLocation.getLocation(new LocationCallback() {
                    @Override
                    public void executeCallback(ResponseBeanGetLocation responseBeanGetLocation) {
                    }
                }, false);

                mapLocation.getLocation(new LocationCallback() {
                    @Override
                    public void executeCallback(ResponseBeanGetLocation responseBeanGetLocation) {
                        // Null means locationChanged saw a non-zero error code. The map carries
                        // six of the bean's fields and leaves out accuracy, road and provider.
                        if (responseBeanGetLocation != null) {
                            WritableMap locationDict = new WritableNativeMap();
                            locationDict.putDouble("latitude", responseBeanGetLocation.getLatitude());
                            locationDict.putDouble("longitude", responseBeanGetLocation.getLongitude());
                            locationDict.putString("address", responseBeanGetLocation.getAddress());
                            locationDict.putString("province", responseBeanGetLocation.getProvince());
                            locationDict.putString("city", responseBeanGetLocation.getCity());
                            locationDict.putString("district", responseBeanGetLocation.getDistrict());

                            promise.resolve(locationDict);
                        } else {
                            promise.reject("定位失败,请检查呢定位权限和网络设置", "定位失败,请检查呢定位权限和网络设置");
                        }
                    }
                }, false);
            }
        });


    }

    /**
     * 高德地图POI搜索从关键字搜索
     *
     * @param result
     */
    @ReactMethod
    public void poiKeywordsSearch(ReadableMap result, final Promise promise) {
        try {
            String keywords = "";
            String cityCode = "";
            // keywords is required; city is optional, defaults to the empty string, and is passed
            // as the search city with no bound.
            if (!result.hasKey("keywords")) {
                promise.reject("缺少搜索关键字", "缺少搜索关键字");
                return;
            } else {
                keywords = result.getString("keywords");
            }
            if (result.hasKey("city")) {
                cityCode = result.getString("city");
            }
            // The callback's list, which searchLocation sets to null on failure, goes to the
            // converter as it is, and the promise is resolved with the result.
            mapLocation.searchLocation(keywords, cityCode, null, new PoiSearchCallback() {
                @Override
                public void executeCallback(List<ResponseBeanGetLocation> responsePoiResults) {
                    WritableArray resultDict = ReactCommon.convertListToWritableArray(responsePoiResults);
                    promise.resolve(resultDict);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown before the asynchronous search is sent end up here, for
            // example when a key holds a value of the wrong type.
            promise.reject("搜索失败", "搜索失败");
        }

    }

    @ReactMethod
    public void poiLocationSearch(ReadableMap result, final Promise promise) {
        try {
            String keywords = "";
            // keyword is optional and empty by default; latitude and longitude must both be
            // present.
            if (result.hasKey("keyword")) {
                keywords = result.getString("keyword");
            }

            Double latitude = 0.0;
            Double longitude = 0.0;
            if (result.hasKey("latitude") && result.hasKey("longitude")) {
                latitude = result.getDouble("latitude");
                longitude = result.getDouble("longitude");
            } else {
                promise.reject("缺少搜索位置信息", "缺少搜索位置信息");
                return;
            }

            // An empty city with this point makes searchLocation search within a 100000 m circle
            // around it, without any city filter.
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            mapLocation.searchLocation(keywords, "", latLonPoint, new PoiSearchCallback() {
                @Override
                public void executeCallback(List<ResponseBeanGetLocation> responsePoiResults) {
                    WritableArray resultDict = ReactCommon.convertListToWritableArray(responsePoiResults);
                    promise.resolve(resultDict);
                }
            });
        } catch (Exception e) {
            promise.reject("搜索失败", "搜索失败");
        }

    }


    /**
     * 打开地图
     *
     * @param result
     * @param promise
     */
    @ReactMethod
    public void showLocationSelectMapview(ReadableMap result, Promise promise) {
        // The promise is kept on the module; this method settles it only when there is no activity
        // or the launch throws.
        this.promise = promise;
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("打开地图页面错误", "打开地图页面错误");
            return;
        }
        try {
            Intent intent = new Intent(getCurrentActivity(), ShowMapViewActivity.class);
            // Coordinates are forwarded only when both keys exist. They are read through a JSON
            // conversion and passed as string extras, so 32.05 becomes "32.05".
            if (result != null && result.hasKey("latitude") && result.hasKey("longitude")) {
                JSONObject params = ReactCommon.convertReadableToJsonObject(result);
                if (params != null) {
                    String latitude = params.get("latitude").toString();
                    String longitude = params.get("longitude").toString();
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                }
            }

            // The request code marks results coming back from the map screen.
            currentActivity.startActivityForResult(intent, ShowMapViewActivity.MAPVIEW_FOR_RESULT);
        } catch (Exception e) {
            promise.reject("打开地图页面错误", "打开地图页面错误");
        }
    }
}
