/*
 * Keeps session and user values (name, ids, avatar, token, environment id, TTF version) in static
 * fields mirrored to SharedPreferences through SPUtils, under the keys defined in Constant.
 * Setters for these cached values write the field and storage together. The matching getter
 * returns the field and reloads it from storage only when StrUtils.isNull reports it empty, so
 * after a restart the first get repopulates the cache. The login flag and WeChat info have no
 * field and go to storage on every call. The class also builds file paths under CacheManager's
 * base path.
 */
package com.bm001.jfe.base;

import com.bm001.jfe.network.routercenter.CacheManager;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.LogUtils;
import com.bm001.jfe.util.SPUtils;
import com.bm001.jfe.util.StrUtils;
import com.facebook.react.bridge.Callback;

import java.io.File;

/**
 * App配置文件
 */
public final class AppConfig {

    public static final int SMALL_VERSION = 1;
    private static boolean NETWORK_OK = false;
    private static String NAME = "";
    private static String USER_INFO = "";
    private static String USER_ID = "";
    private static String USER_NAME = "";
    private static String USER_ID_YX = "";
    private static String USER_AVATAR = "";
    private static String TOKEN = "";
    private static String TOKEN_YX = "";
    private static String ENV_ID = "";
    private static String TTF_VERSION = "";
    private static String DYNAMIC_REFRESH_TIME = "";
    /**
     * Path relative to the assets directory, as opposed to the downloaded copy whose path
     * getARENAICON builds.
     */
    private static String ASSETS_FONT_ICONFONT = "fonts/iconfont.ttf";
    private static String ROUTE_MAP_URL = "http://portal.example/api/map";
    public static String ADMIN_URL = "https://portal.example/";
    public static String IMAGE_URL = "http://img.example/qm-a-img/test2/";
    public static String SCAN_CODE_LOGIN_URL = "";
    public static final String SIGN_SECRET = "secret";
    /**
     * A React Native Callback may be invoked only once, so a stored callback has to be replaced
     * before it can report again.
     */
    public static Callback rnCallback;

    /**
     * 保存联系人姓名
     */
    public static void setName(String name){
        AppConfig.NAME = name;
        SPUtils.put(AppContext.getInstance(), Constant.NAME,name);
    }

    /**
     * 获取联系人姓名
     * @return String
     */
    public static String getName(){
        // Once a non-empty value is cached, storage is not read again; this holds for every cached
        // getter here, so a value another writer stores under the same key is not seen until the
        // field is empty again.
        if (StrUtils.isNull(AppConfig.NAME)){
            AppConfig.NAME = (String) SPUtils.get(AppContext.getInstance(),Constant.NAME,"");
        }
        return AppConfig.NAME;
    }

    /**
     * 保存环境id
     */
    public static void setEnvId(String envId){
        AppConfig.ENV_ID = envId;
        SPUtils.put(AppContext.getInstance(),Constant.ENV_ID,envId);
    }

    /**
     * 获取环境id
     * @return String
     */
    public static String getEnvId(){
        if (StrUtils.isNull(AppConfig.ENV_ID)){
            // Unlike the other getters, the default is "0", so with nothing saved the environment
            // id is "0" rather than empty.
            AppConfig.ENV_ID = (String) SPUtils.get(AppContext.getInstance(),Constant.ENV_ID,"0");
        }
        return AppConfig.ENV_ID;
    }

    /**
     * 保存用户id
     */
    public static void setUserId(String userId){
        AppConfig.USER_ID = userId;
        SPUtils.put(AppContext.getInstance(),Constant.USER_ID,userId);
    }

    /**
     * 获取用户id
     * @return String
     */
    public static String getUserId(){
        if (StrUtils.isNull(AppConfig.USER_ID)){
            AppConfig.USER_ID = (String) SPUtils.get(AppContext.getInstance(),Constant.USER_ID,"");
        }
        return AppConfig.USER_ID;
    }

    /**
     * 保存用户名字
     */
    public static void setUserName(String userName){
        AppConfig.USER_NAME = userName;
        SPUtils.put(AppContext.getInstance(),Constant.USER_NAME,userName);
    }

    /**
     * 获取用户名字
     * @return String
     */
    public static String getUserName(){
        if (StrUtils.isNull(AppConfig.USER_NAME)){
            AppConfig.USER_NAME = (String) SPUtils.get(AppContext.getInstance(),Constant.USER_NAME,"");
        }
        return AppConfig.USER_NAME;
    }

    /**
     * 保存用户头像
     */
    public static void setUserAvatar(String userAvatar){
        AppConfig.USER_AVATAR = userAvatar;
        SPUtils.put(AppContext.getInstance(),Constant.USER_AVATAR,userAvatar);
    }

    /**
     * 获取用户头像
     * @return String
     */
    public static String getUserAvatar(){
        if (StrUtils.isNull(AppConfig.USER_AVATAR)){
            AppConfig.USER_AVATAR = (String) SPUtils.get(AppContext.getInstance(),Constant.USER_AVATAR,"");
        }
        return AppConfig.USER_AVATAR;
    }

    /**
     * 保存用户的token
     */
    public static void setToken(String token){
        AppConfig.TOKEN = token;
        SPUtils.put(AppContext.getInstance(),Constant.TOKEN,token);
    }

    /**
     * 获取用户token
     * @return String
     */
    public static String getToken(){
        if (StrUtils.isNull(AppConfig.TOKEN)){
            // The default passed is the field itself, which StrUtils.isNull has just judged empty,
            // so a missing key returns that same value.
            AppConfig.TOKEN = (String) SPUtils.get(AppContext.getInstance(),Constant.TOKEN,TOKEN);
        }
        return AppConfig.TOKEN;
    }

    /**
     * 获取TTF版本
     * @return String
     */
    public static String getTTFVersion(){
        if (StrUtils.isNull(AppConfig.TTF_VERSION)){
            // Same fallback as getToken: the current field value serves as the default.
            AppConfig.TTF_VERSION = (String) SPUtils.get(AppContext.getInstance(),Constant.TTF_VERSION,TTF_VERSION);
        }
        return AppConfig.TTF_VERSION;
    }

    /**
     * 保存TTF版本
     */
    public static void setTTFVersion(String ttfVersion){
        AppConfig.TTF_VERSION = ttfVersion;
        SPUtils.put(AppContext.getInstance(), Constant.TTF_VERSION,ttfVersion);
    }

    /**
     * 保存是否登录
     */
    public static void setIsLogin(boolean isLogin){
        // Not cached in a field, so getIsLogin always sees the latest stored flag.
        SPUtils.put(AppContext.getInstance(), Constant.ISLOGIN,isLogin);
    }

    /**
     * 获取是否登录
     * @return boolean
     */
    public static boolean getIsLogin(){
        // Without an application context there is no storage to read, so logged-out is assumed.
        if (AppContext.getInstance() == null){
            return false;
        }
        Object object = SPUtils.get(AppContext.getInstance(),Constant.ISLOGIN,false);
        // Guards against SPUtils returning null; any non-null result is cast to boolean.
        return object != null ? (boolean) object: false;
    }

    /**
     * 获取TTF存放地址
     * @return String
     */
    public static String getARENAICON(){
        // The base path is joined without adding a separator, so it must end in one; e.g. base
        // "/cache/" gives "/cache/ttf/iconfont.ttf".
        String ttfPath = CacheManager.getInstance().getBasePath() + "ttf" + File.separator;
        LogUtils.d("ttfPath:" + ttfPath);
        return ttfPath + "iconfont.ttf";
    }

    /**
     * 获取图片存放地址
     * @return String
     */
    public static String getARENAIMAGE(){
        // Returns a directory with a trailing separator, e.g. "/cache/image/" for base "/cache/",
        // so callers can append a file name directly.
        String imagePath = CacheManager.getInstance().getBasePath() + "image" + File.separator;
        return imagePath;
    }

    /**
     * 获取assets中的iconfontpath
     */
    public static String getAssetsFontIconfont(){
        return ASSETS_FONT_ICONFONT;
    }

    /**
     * 获取微信的用户信息
     */
    public static String getWxInfo(){
        // Read from storage on every call, with an empty string when nothing was saved.
        return (String)SPUtils.get(AppContext.getInstance(), Constant.WX_INFO,"");
    }

    public static void setWxInfo(String wxInfo){
        SPUtils.put(AppContext.getInstance(), Constant.WX_INFO, wxInfo);
    }

    /**
     * 网易云信的Accid
     */
    public static String getAccid(){
        if (StrUtils.isNull(AppConfig.USER_ID_YX)){
            AppConfig.USER_ID_YX = (String) SPUtils.get(AppContext.getInstance(), Constant.USER_ID_YX,"");
        }
        return AppConfig.USER_ID_YX;
    }

    public static void setAccid(String accid) {
        AppConfig.USER_ID_YX = accid;
        SPUtils.put(AppContext.getInstance(),Constant.USER_ID_YX,accid);
    }
}
