/*
 * Wraps the AMap location, POI search, reverse-geocode and input-tip services behind one
 * process-wide instance built on the application context. A location request configures and starts
 * the shared client, and each fix passes through locationChanged. There it becomes a
 * ResponseBeanGetLocation for the most recently registered LocationCallback, and the client stops
 * after a one-shot fix. POI searches share one PoiSearch, one current query and one
 * PoiSearchCallback, so a newer search replaces the older one's callback and query before
 * onPoiSearched converts the results. Location fixes and reverse-geocode results both overwrite
 * the cached city name.
 */
package com.norbevo.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norbevo.map.bean.ResponseBeanGetLocation;
import com.norbevo.map.callback.LocationCallback;
import com.norbevo.map.callback.PoiSearchCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图定位封装
 */
public class MapLocation implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    /**
     * Created lazily in getInstance and reused by every later caller, whatever Context they pass.
     */
    private static MapLocation instance;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Last successful fix; it is only assigned when the error code is 0, so a failed fix leaves
     * the previous one in place.
     */
    public AMapLocation aMapLocation;

    /**
     * Only one location callback is held; each getLocation call replaces it, and every later fix,
     * including continuous updates, goes to the newest one.
     */
    LocationCallback locationCallback;              // 位置回调
    PoiSearchCallback poiSearchCallback;            // poi搜索回调
    /**
     * Selects one-shot or 2000 ms periodic updates in initLocationParam, and decides whether
     * locationChanged stops the client after a successful fix.
     */
    private boolean isContinue; // 是否持续定位

    /**
     * Forwards every fix to locationChanged; it is registered on the client again on each location
     * request.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            locationChanged(aMapLocation);
        }
    };

    /**
     * Query of the latest search; onPoiSearched compares incoming results against it, so once it
     * is replaced, responses for older queries no longer match.
     */
    private PoiSearch.Query query;
    /**
     * Built on the first search with this instance as listener; later searches only give it a new
     * query and bound.
     */
    private PoiSearch poiSearch;
    private PoiResult poiResult;    // poi返回的结果
    private List<PoiItem> poiItems; // poi数据

    private Context context;

    /**
     * Private, so an instance can only come from getInstance.
     */
    private MapLocation(Context context) {
        this.context = context;
        mLocationClient = new AMapLocationClient(context);
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check inside the
     * lock stops two threads from both constructing it. The application context is stored so the
     * singleton does not hold on to the caller's Activity.
     */
    public static MapLocation getInstance(Context context) {
        if (instance == null) {
            synchronized (MapLocation.class) {
                if (instance == null) {
                    instance = new MapLocation(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Callback and mode are stored before initLocationParam starts the client, because
     * locationChanged reads both when fixes arrive.
     */
    public void getLocation(LocationCallback locationCallback, boolean isContinue) {
        this.locationCallback = locationCallback;
        this.isContinue = isContinue;
        initLocationParam();

    }

    /**
     * A fresh option object is built on every call, so no setting carries over; for example, a
     * one-shot request after a continuous one sets onceLocation to true again.
     */
    private void initLocationParam() {
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        // Continuous mode repeats fixes every 2000 ms until stopLocation is called; one-shot mode
        // asks for a single fix, preferring the latest one.
        if (isContinue) {
            mLocationOption.setOnceLocation(false);
            mLocationOption.setInterval(2000);

        } else {
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
        }
        // Address data is requested because locationChanged copies address, province, city,
        // district and road into the response.
        mLocationOption.setNeedAddress(true);
        // 设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();//启动定位
    }

    /**
     * poi搜索 分页
     *
     * @param keyword          关键字
     * @param currentCity      当前城市
     * @param lastLocation     最后位置
     * @param poiSearchCallback
     */
    public void searchLocationByPage(String keyword, String currentCity, LatLonPoint lastLocation, PoiSearchCallback poiSearchCallback, int cur_page) {
        // Replaces the shared callback, so a search still pending from an earlier call reports to
        // this callback instead.
        this.poiSearchCallback = poiSearchCallback;

        // A null keyword becomes the empty string; the pipe-separated category list and the city
        // are the same in both branches. Page size 20 and page number cur_page + 1 follow, so
        // cur_page 0 requests page 1 and cur_page 2 requests page 3.
        if (keyword != null) {
            query = new PoiSearch.Query(keyword,
                    "餐饮服务|商务住宅|生活服务|公司企业|购物服务|道路附属设施|地名地址信息|医疗保健服务|政府机构及社会团体|住宿服务|风景名胜|公共设施|交通设施服务|金融保险服务|科教文化服务|摩托车服务|汽车服务|汽车维修|汽车销售|事件活动|室内设施|体育休闲服务|通行设施",
                    currentCity);
        } else {
            query = new PoiSearch.Query("",
                    "餐饮服务|商务住宅|生活服务|公司企业|购物服务|道路附属设施|地名地址信息|医疗保健服务|政府机构及社会团体|住宿服务|风景名胜|公共设施|交通设施服务|金融保险服务|科教文化服务|摩托车服务|汽车服务|汽车维修|汽车销售|事件活动|室内设施|体育休闲服务|通行设施",
                    currentCity);
        }
        //设置每页最多返回多少条poiitem
        query.setPageSize(20);
        //设置查询页码
        query.setPageNum(cur_page + 1);

        // The PoiSearch is created once and reused; later calls swap its query in place, and the
        // listener stays this instance.
        if (poiSearch == null) {
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
        } else {
            poiSearch.setQuery(query);
        }
        // With a point, results are limited to a 100000 m circle around it; without one the bound
        // is cleared, so a circle from an earlier search does not persist.
        if (lastLocation != null) {
            // 设置搜索区域为以lastLocation为圆心，其周围100000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(lastLocation, 100000, true));
        } else {
            poiSearch.setBound(null);
        }
        // Returns at once; results arrive later in onPoiSearched.
        poiSearch.searchPOIAsyn();//异步搜索
    }

    /**
     * poi搜索
     *
     * @param keyword          关键字
     * @param currentCity      当前城市
     * @param lastLocation     最后位置
     * @param poiSearchCallback
     */
    public void searchLocation(String keyword, String currentCity, LatLonPoint lastLocation, PoiSearchCallback poiSearchCallback) {
        // Follows the same flow as searchLocationByPage, but with 40 items per page and the page
        // number fixed at 0, where searchLocationByPage sends cur_page + 1.
        this.poiSearchCallback = poiSearchCallback;
        if (keyword != null) {
            query = new PoiSearch.Query(keyword,
                    "餐饮服务|商务住宅|生活服务|公司企业|购物服务|道路附属设施|地名地址信息|医疗保健服务|政府机构及社会团体|住宿服务|风景名胜|公共设施|交通设施服务|金融保险服务|科教文化服务|摩托车服务|汽车服务|汽车维修|汽车销售|事件活动|室内设施|体育休闲服务|通行设施",
                    currentCity);
        } else {
            query = new PoiSearch.Query("",
                    "餐饮服务|商务住宅|生活服务|公司企业|购物服务|道路附属设施|地名地址信息|医疗保健服务|政府机构及社会团体|住宿服务|风景名胜|公共设施|交通设施服务|金融保险服务|科教文化服务|摩托车服务|汽车服务|汽车维修|汽车销售|事件活动|室内设施|体育休闲服务|通行设施",
                    currentCity);
        }
        //设置每页最多返回多少条poiitem
        query.setPageSize(40);

        //设置查第一页
        query.setPageNum(0);

        if (poiSearch == null) {
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
        } else {
            poiSearch.setQuery(query);
        }
        if (lastLocation != null) {
            // 设置搜索区域为以lastLocation为圆心，其周围100000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(lastLocation, 100000, true));
        } else {
            // Clearing the bound here matters because the PoiSearch is shared with
            // searchLocationByPage.
            poiSearch.setBound(null);
        }
        poiSearch.searchPOIAsyn();//异步搜索
    }

    /**
     * 根据输入关键字搜索
     *
     * @param keyWords 关键字
     */
    public void searchByInput(String keyWords) {
        // Delegates with an empty city string.
        searchByInput(keyWords, "");
    }

    /**
     * 根据输入关键字搜索
     *
     * @param keyWords 关键字
     * @param city      指定城市
     */
    public void searchByInput(String keyWords, String city) {
        // A new Inputtips object is made per call, and its results go to onGetInputtips on this
        // instance.
        InputtipsQuery inputquery = new InputtipsQuery(keyWords, city);
        inputquery.setCityLimit(true);//限制在当前城市(true:限制;false:不限制)
        Inputtips inputTips = new Inputtips(context, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Null fixes are ignored. Error code 0 is the only success case: it caches the fix and city,
     * converts the fix, and stops the client for one-shot requests. Any other code sends null to
     * the callback and logs the code and message, and the client keeps running.
     */
    private void locationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
//            判断定位的结果
            if (aMapLocation.getErrorCode() == 0) {
                this.aMapLocation = aMapLocation;

                //解析定位结果
                myCity = aMapLocation.getCity();
                //获取当前定位地址
                ResponseBeanGetLocation responseBeanGetLocation = new ResponseBeanGetLocation();
                responseBeanGetLocation.setLongitude(aMapLocation.getLongitude());      //经度
                responseBeanGetLocation.setLatitude(aMapLocation.getLatitude());        //纬度
                responseBeanGetLocation.setAccuracy(aMapLocation.getAccuracy());        //精度
                responseBeanGetLocation.setAddress(aMapLocation.getAddress());          //地址
                responseBeanGetLocation.setProvince(aMapLocation.getProvince());        //省
                responseBeanGetLocation.setCity(aMapLocation.getCity());                //市
                responseBeanGetLocation.setDistrict(aMapLocation.getDistrict());        //区
                responseBeanGetLocation.setRoad(aMapLocation.getRoad());                //街道
                // Network and operator types are always sent as empty strings.
                responseBeanGetLocation.setNetType("");                 //网络类型
                responseBeanGetLocation.setOperatorType("");            //运营商类型
                responseBeanGetLocation.setErrorMessage(aMapLocation.getErrorInfo());   //错误信息
                responseBeanGetLocation.setErrorCode(aMapLocation.getErrorCode());      //错误码
                responseBeanGetLocation.setProvider(aMapLocation.getProvider());        //地址信息提供者

                if (locationCallback != null) {
                    locationCallback.executeCallback(responseBeanGetLocation);
                }

                // 单次定位，关闭定位
                if (!isContinue) {
                    // Continuous requests keep running here until stopLocation is called.
                    mLocationClient.stopLocation();
                }
            } else {
                if (locationCallback != null) {
                    locationCallback.executeCallback(null);
                }

                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }

    }

    /**
     * Ends updates started in continuous mode; one-shot requests are already stopped by
     * locationChanged after a successful fix.
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * POI搜索结果回调
     *
     * @param poiResult 结果
     * @param code      code
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // Success needs code 1000, a non-null result, and a query equal to the current one.
        // Anything else, including a late response for a query that has since been replaced, sends
        // null to the current callback.
        if (code == 1000 && poiResult != null && poiResult.getQuery() != null
                && poiResult.getQuery().equals(query)) {// 是否是同一条搜索的结果
            this.poiResult = poiResult;
            poiItems = this.poiResult.getPois();// 取得poiitem数据
            this.poiResult.getSearchSuggestionCitys();

            if (poiItems != null && poiItems.size() > 0) {
                PoiItem mOverlay = poiItems.get(0);

            } else {
                Log.i("ContentValues", "onPoiSearched: 展示找不到视图2  " + query.getQueryString());
            }

            //将数据结果转换后返回给RN
            List<ResponseBeanGetLocation> responsePoiResults = new ArrayList<ResponseBeanGetLocation>();
            // Each PoiItem becomes a ResponseBeanGetLocation holding its coordinates, its snippet
            // as address, its province and city, its area name as district, and its title. A null
            // or empty item list gives an empty list, not null.
            for (int i = 0; poiItems != null && i < poiItems.size(); i++) {
                PoiItem item = poiItems.get(i);

                ResponseBeanGetLocation mResponsePoiResult = new ResponseBeanGetLocation();
                mResponsePoiResult.setLongitude(item.getLatLonPoint().getLongitude());
                mResponsePoiResult.setLatitude(item.getLatLonPoint().getLatitude());
                mResponsePoiResult.setAddress(item.getSnippet());
                mResponsePoiResult.setProvince(item.getProvinceName());
                mResponsePoiResult.setCity(item.getCityName());
                mResponsePoiResult.setDistrict(item.getAdName());
                mResponsePoiResult.setTitle(item.getTitle());
                responsePoiResults.add(mResponsePoiResult);

            }
            if (poiSearchCallback != null) {
                poiSearchCallback.executeCallback(responsePoiResults);
            }
        } else if (poiSearchCallback != null) {
            poiSearchCallback.executeCallback(null);
        }
    }

    /**
     * Holds the GeocodeSearch from the latest geocoderSearch call; each call replaces it.
     */
    GeocodeSearch geocoderSearch;

    /**
     * 判断某个坐标属于哪个城市
     *
     * @param point
     */
    public void geocoderSearch(LatLonPoint point) {
        // The outcome only updates myCity in onRegeocodeSearched; no callback receives it.
        geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);
        //位置,范围,坐标系
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Cached city name, starting from a fixed default; each successful location fix and each
     * successful reverse-geocode result overwrites it.
     */
    private String myCity = "南京市";

    /**
     * 逆地理编码查询回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 1000 with an address changes myCity; any other result leaves the previous
        // value.
        if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
            RegeocodeAddress mRegeocodeAddress = regeocodeResult.getRegeocodeAddress();
            myCity = mRegeocodeAddress.getCity();
        }


    }

    /**
     * 获取自动提示条
     *
     * @param tips
     * @param rCode
     */
    @Override
    public void onGetInputtips(List<Tip> tips, int rCode) {
        // Tips without a POI ID or a point are skipped.
        if (tips != null && tips.size() > 0) {
            for (Tip data : tips) {
                if (data.getPoiID() == null) {
                    continue;
                }
                if (data.getPoint() == null) {
                    continue;
                }
                String address = data.getDistrict() + ":" + data.getAddress() + ":" + data.getName();

            }

        }
    }
}
