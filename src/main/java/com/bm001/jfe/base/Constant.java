/*
 * Holds app-wide constants: project and environment settings, the route-table and server URLs
 * built from them, the preference keys AppConfig stores values under, response status and
 * time-format strings, and the modes for downloading fetched resources. RouteUrl and SERVER_URL
 * are computed once when the class initializes, so later assignments to IsProductionEnv, ProjectId
 * or SupportVersion do not change them; in production with "10" and "1" the route URL ends
 * "eid=14&pid=10&sv=1".
 */
package com.bm001.jfe.base;

/**
 * App常量文件
 */
public class Constant {

    // 当前工程的ID
    public static String ProjectId = "10";

    //当前支持版本
    public static String SupportVersion = "1";

    // 是否是线上环境
    public static boolean IsProductionEnv = true;

    // 路由表数据的地址
    public static String RouteUrl = IsProductionEnv ?
            "https://portal.example/api/map?platform=android&category=1&eid=14&pid=" + ProjectId + "&sv=" + SupportVersion
            : "https://portal.example/api/map?platform=android&category=1&eid=16&pid=" + ProjectId + "&sv=" + SupportVersion;

    // 远程服务器的地址
    public static String SERVER_URL = IsProductionEnv ? "https://gateway.example" : "http://gatewaytest.example";

    // RN的公共bundle名字
    public static final String COMMON_BUNDLE = "common.android.bundle";

    // app启动次数记录
    public static String APP_START_TIMES = "APP_START_TIMES";

    /**
    * Component的常量
    */
    public static String NAME = "KEY_NAME";
    /**
     * These strings are the storage keys AppConfig reads and writes, so changing one leaves data
     * saved under the old key unreachable.
     */
    public static String USER_ID = "USER_ID";
    public static String USER_NAME = "USER_NAME";
    public static String USER_ID_YX = "USER_ID_YX";
    public static String USER_AVATAR = "USER_AVATAR";
    public static String TOKEN = "TOKEN";
    public static String TOKEN_YX = "TOKEN_YX";
    public static String ENV_ID = "ENV_ID";
    public static String ISLOGIN = "ISLOGIN";
    public static String TTF_VERSION = "TTF_VERSION";
    public static String DYNAMIC_REFRESH_TIME = "DYNAMIC_REFRESH_TIME";
    public static final String BM_APP_LASTVERSION = "BM_APP_LASTVERSION";// 最后安装的app版本号

    /**
     * 微信登录相关的常量
     */
    public static String WX_INFO = "WX_INFO";

    /**
    * 用户的基本信息
    */
    public static String USER_INFO = "USER_INFO";

    /**
     * 子路由的key
     */
    public static String CHILD_ROUTE = "Child_Route";

    /**
     * 只弹一次引导框的标记
     */
    public static String SAY_ONCE_FLAG = "SAY_ONCE_FLAG";

    public static class ResponseStatus{
        public static final String SUCCESS = "ok";
        public static final String FAIL = "fail";
    }

    /**
     * In SimpleDateFormat letters, Day is a four-digit year with two-digit month and day joined by
     * dots, and Time is a 24-hour clock.
     */
    public static class TimeFormat{
        public static final String Day = "yyyy.MM.dd";
        public static final String Time = "HH:mm:ss";
    }

    /**
     * 动态检查后下载下来的资源的模式
     */
    public enum DownloadMode {

        /**
         * MainApplication requests ALL whenever the app moves to the background.
         */
        PRIORITY("只下载优先级高的"),// 只下载优先级高的
        ALL("全部下载");// 全部下载

        String mode;

        DownloadMode(String mode) {
            this.mode = mode;
        }
    }

}
