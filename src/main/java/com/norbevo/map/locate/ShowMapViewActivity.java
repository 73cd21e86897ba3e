/*
 * Lets the user pick a place on an AMap map. Once both location permissions are granted, it shows
 * the current position, reverse-geocodes each fix with non-zero coordinates and then lists places
 * of the given categories around it. Each change to the search box starts a new nearby search
 * around currentLatLon, and the shared query field lets onPoiSearched keep only the response to
 * the latest request. The result list, the not-found panel, poiItems and currentLatLon are shared
 * by the location, search, text and touch callbacks. Tapping a row resolves the promise held by
 * RNArenaMapModule.shareInstance with that place's details and closes the screen.
 */
package com.norbevo.map.locate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norbevo.map.MapLocation;
import com.norbevo.map.R;
import com.norbevo.map.RNArenaMapModule;
import com.norbevo.map.bean.ResponseBeanGetLocation;
import com.norbevo.map.callback.LocationCallback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

/**
 * The activity is its own listener for location, geocode, search, text, map touch, scroll and list
 * click events, so all handlers share the fields below.
 */
public class ShowMapViewActivity extends Activity implements AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener, TextWatcher, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final int MAPVIEW_FOR_RESULT = 1006;
    public static final String MAPVIEW_SEARCH_RESULT = "mapViewSearchResult";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQ_CODE = 0x6E;

    private MyLocationStyle myLocationStyle;

    private MapView mMapView = null;
    private Context mContext;
    private PoiResult poiResult; // poi返回的结果
    /**
     * onPoiSearched compares each response's query with this by equals, so only the response to
     * the latest request is used.
     */
    private PoiSearch.Query query; // 最近一次的搜索条件
    private String myCity = "南京市";//默认城市
    /**
     * Search center: null until a fix with non-zero coordinates arrives, then moved to the first
     * hit of each accepted search. While null, typing starts no search.
     */
    private LatLonPoint currentLatLon;

    private TextView backBtn; //返回按钮
    private TextView cityText; // 城市名称
    private EditText editText; //搜索关键词
    private Drawable searchDra; //搜索图标
    private Drawable clearDra;  //清除图标
    private ListView listview; // 结果选项列表
    private BaseAdapter poiAdapter;
    /**
     * Replaced by each accepted search result and read by the adapter, which shows an empty list
     * while it is null.
     */
    private List<PoiItem> poiItems;// poi数据
    private LinearLayout notFound;  //未找到
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private AMap aMap;
    /**
     * Replaced with a new instance on every reverse geocode.
     */
    GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selected);
        mContext = this;
        //显示地图
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        // Only the map and its settings are prepared here; views, listeners and locating wait for
        // the permission check, which may finish later in onRequestPermissionsResult.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        }
        //开启地址定位
        requestLocationPermissions();


    }

    /**
     * 设置定位
     */
    private void initLocationSetting() {
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1);//定位一次，且将视角移动到地图中心点。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Fixes arrive in onMyLocationChange and touches in onTouch; both use views that are bound
        // further down in this method.
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(this);

        // 显示定位的城市
        cityText = findViewById(R.id.text_city);
        editText = findViewById(R.id.edit_text);
        backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 开始定位
        MapLocation.getInstance(this).getLocation(new LocationCallback() {
            @Override
            public void executeCallback(ResponseBeanGetLocation locationBean) {
                // This lookup only fills myCity and the city label; a null bean leaves both as
                // they were.
                if (locationBean == null) return;
                myCity = locationBean.getCity();
                cityText.setText(locationBean.getCity());
            }
        }, false);
        // 输入框
        Drawable[] drawables = editText.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the search icon
        // and index 2 the clear icon; the next call keeps only the search icon until text is
        // entered.
        searchDra = drawables[0];
        clearDra = drawables[2];
        editText.setCompoundDrawables(searchDra, null, null, null);
        editText.addTextChangedListener(this);

        notFound = findViewById(R.id.not_found);

        // listview
        listview = findViewById(R.id.lv_poi_result);
        listview.setOnScrollListener(this);
        // The adapter reads poiItems on every call, so calling notifyDataSetChanged after the
        // field is replaced is enough to refresh the list.
        poiAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return poiItems == null ? 0 : poiItems.size();
            }

            @Override
            public Object getItem(int position) {
                return poiItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so each call sets both texts again and always hides the
                // my_locarion view for this list.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.location_cell, null);
                }
                TextView titleText = convertView.findViewById(R.id.title);
                TextView addressText = convertView.findViewById(R.id.address);
                TextView myLocarion = convertView.findViewById(R.id.my_locarion);
                myLocarion.setVisibility(View.GONE);
                PoiItem item = poiItems.get(position);
                String title = item.getTitle();
                String text = item.getSnippet();
                titleText.setText(title);
                addressText.setText(text );
                return convertView;
            }
        };
        listview.setAdapter(poiAdapter);
        listview.setOnItemClickListener(this);
    }


    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        Log.i("ContentValues", "onMyLocationChange: 定位到位置" + location.getLongitude() + "," + location.getLatitude());
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        // A zero latitude or longitude counts as a failed fix. The camera moves to a fixed point,
        // currentLatLon stays null, and keyword search stays disabled.
        if (longitude == 0 || latitude == 0) {
            Toast.makeText(getApplication(), "定位失败，请检查定位设置", Toast.LENGTH_SHORT).show();
            //移动到默认位置
            LatLng latLng = new LatLng(32.040000,118.780000);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        } else {
            // 定位成功回调信息，设置相关消息
            currentLatLon = new LatLonPoint(latitude, longitude);
            // The reverse geocode callback, not this method, starts the first nearby search.
            geocoderSearch(currentLatLon);
        }


    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // A map touch hides the keyboard and both result panels; poiItems is kept and shown again
        // by the next accepted search.
        dismissKeyboard(true);
        notFound.setVisibility(View.INVISIBLE);
        listview.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){//当TOUCH滑动的时候，隐藏软键盘
            dismissKeyboard(true);
        }
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition goes through the adapter's getItem, so position indexes poiItems
        // directly.
        PoiItem item = (PoiItem) adapterView.getItemAtPosition(position);
        String name = item.getTitle();
        String address = item.getSnippet();
        double latitude = item.getLatLonPoint().getLatitude();
        double longitude = item.getLatLonPoint().getLongitude();
        String province = item.getProvinceName();
        String city = item.getCityName();
        String district = item.getAdName();
        // The payload holds name, address, latitude, longitude, province, city and district, the
        // last taken from getAdName.
        WritableMap payload = new WritableNativeMap();
        payload.putString("name", name);
        payload.putString("address", address);
        payload.putDouble("latitude", latitude);
        payload.putDouble("longitude", longitude);
        payload.putString("province", province);
        payload.putString("city", city);
        payload.putString("district", district);
        // shareInstance and its promise must be set before a row is tapped; the promise is
        // resolved with the payload and the screen closes.
        RNArenaMapModule.shareInstance.promise.resolve(payload);
        finish();
    }

    /**
     * 逆地理编码
     * 经纬度坐标转换成地址描述
     *
     * @param latLonPoint 经纬度
     */
    private void geocoderSearch(LatLonPoint latLonPoint) {
        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        geocoderSearch = new GeocodeSearch(this);
        //设置逆地理编码监听事件
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Each call builds a new GeocodeSearch with this activity as listener; the query uses a
        // range of 200 around the point and AMAP coordinates, and the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        //异步查询城市
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 逆地理编码回调
     * 用于查询状态返回时使用
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int resultCode) {
        // 逆地理编码查询回调函数，result-查询结果，resultCode-查询返回码（1000为成功返回）
        // 这里仅仅拿其中的城市；查询失败时保留原城市
        if (resultCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
            // The nearby search below runs whether or not this update happens.
            myCity = result.getRegeocodeAddress().getCity();
        }
        //搜索周边热点
        if (currentLatLon != null) {
            // Only the city is taken from the geocode result. The nearby search starts only if a
            // fix has set currentLatLon.
            searchBoundLocation(currentLatLon,"");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 热词搜索
     */
    private void searchLocation(String content, String city) {
        // 搜索条件
        query = new PoiSearch.Query(content, "餐饮服务|商务住宅|生活服务|公司企业|购物服务|道路附属设施|地名地址信息|医疗保健服务|政府机构及社会团体|住宿服务|风景名胜|公共设施|交通设施服务|金融保险服务|科教文化服务|摩托车服务|汽车服务|汽车维修|汽车销售|事件活动|室内设施|体育休闲服务|通行设施", city);
        // 设置每页最多返回多少条poiitem
        query.setPageSize(40);
        // 设置查第一页
        query.setPageNum(0);
        // Unlike the nearby search, this one is limited by city rather than a bound; it also
        // replaces query, so onPoiSearched accepts only its response.
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 周边搜索
     *
     * @param centerPoint 中心位置
     * @param content      查询内容
     */
    private void searchBoundLocation(LatLonPoint centerPoint, String content) {

        //query  这是查询的关键词
        //ct  这是查询的Poi分类，分类之间用符号"|"分割
        //cy  这是查询的城市
        query = new PoiSearch.Query(content, "餐饮服务|商务住宅|生活服务|公司企业|购物服务|道路附属设施|地名地址信息|医疗保健服务|政府机构及社会团体|住宿服务|风景名胜|公共设施|交通设施服务|金融保险服务|科教文化服务|摩托车服务|汽车服务|汽车维修|汽车销售|事件活动|室内设施|体育休闲服务|通行设施", "");
          // 设置每页最多返回多少条poiitem
        query.setPageSize(40);
        // 设置查第一页
        query.setPageNum(0);
        // City is empty, so only the bound below limits the area. An empty content gives a
        // category-only search, which is how the first list after a fix is filled. Assigning query
        // first makes any earlier response still in flight fail the equals test in onPoiSearched.
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // 第一个参数：中心点，第二个参数：范围，第三个参数 ：是否按照距离排序
        poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 100000, true));
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any code other than 1000 leaves the list, the panels and currentLatLon unchanged.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null && result.getQuery().equals(query)) {// 最近一次搜索poi的结果
                poiResult = result;
                poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                if (poiItems != null && poiItems.size() > 0) {
                    // The first hit becomes the new search center, taken from its entrance, else
                    // its exit, else its own point. Example: typing a keyword searches around the
                    // fix; if the first hit lies elsewhere, the next keystroke searches around
                    // that hit.
                    PoiItem poiItem = poiItems.get(0);
                    LatLonPoint latLonPoint = poiItem.getEnter();
                    if (latLonPoint == null) {
                        latLonPoint = poiItem.getExit();
                    }
                    if (latLonPoint == null) {
                        latLonPoint = poiItem.getLatLonPoint();
                    }
                    currentLatLon = new LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                }

                poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                // A non-empty page shows the list and hides the not-found panel; an empty or null
                // page does the reverse.
                if (poiItems != null && poiItems.size() > 0) {
                    listview.setVisibility(View.VISIBLE);
                    notFound.setVisibility(View.INVISIBLE);
                    poiAdapter.notifyDataSetChanged();
                } else {

                    listview.setVisibility(View.INVISIBLE);
                    notFound.setVisibility(View.VISIBLE);
                    Log.i("ContentValues", "onPoiSearched: 展示找不到视图2  ");
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 清除输入框的数据
     */
    public void clearTextBtnClick(View view) {
        listview.setVisibility(View.INVISIBLE);
        notFound.setVisibility(View.INVISIBLE);
        // Setting empty text fires afterTextChanged, which, when a location is known, starts a
        // keyword-free nearby search whose result shows the list again.
        editText.setText("");
    }

    /**
     * 隐藏或者显示键盘
     */
    public void dismissKeyboard(boolean needDismiss) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // true hides the keyboard from the search box's window; false toggles it instead, as
        // onStart does.
        if(needDismiss){
            //隐藏键盘
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }else {
            //切换键盘显示状态
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.i("ContentValues", "beforeTextChanged: " + s.toString());
        String newText = s.toString();
        Drawable right = null;
        // The clear icon is set only while the box has text.
        if (newText.length() > 0) {
            right = clearDra;
        }
        // Each text change starts its own async search; only the response to the latest one fills
        // the list.
        if (currentLatLon == null) {
            // With no location yet, no search starts and both panels stay hidden.
            listview.setVisibility(View.INVISIBLE);
            notFound.setVisibility(View.INVISIBLE);
        } else {
            searchBoundLocation(currentLatLon, newText);
        }
        editText.setCompoundDrawables(searchDra, null, right, null);
    }


    /**
     * 地图生命周期管理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle event of the activity is forwarded to the MapView, here and in onResume,
        // onPause and onSaveInstanceState.
        mMapView.onDestroy();
        Log.i("ContentValues", "onDestroy: 销毁地图");
    }

    /**
     * 地图生命周期管理
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 切换键盘显示状态
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the keyboard state is toggled each time the screen becomes
        // visible.
        dismissKeyboard(false);
    }

    /**
     * 地图生命周期管理
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 地图生命周期管理
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    private void requestLocationPermissions() {
        //判断是否已具备定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Setup runs at once only when fine and coarse location are both granted; otherwise it
            // waits for onRequestPermissionsResult.
            initLocationSetting();
            return;
        }
        // 请求权限方法
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_REQ_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_CODE:
                // Only the first result, for fine location, decides. On denial only a message is
                // printed, so the views stay unbound and no locating or search starts.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许权限
                    initLocationSetting();
                } else {
                    //拒绝权限
                    System.out.println("需要使用定位等权限，可以到“设置-应用-权限”重新打开");
                }
                break;
            default:
                break;
        }
    }

}
