// Part of the AMap stand-in (no AMap class): the POI table that its searches, input tips,
// reverse geocoding and location addresses are computed over.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public final class PoiTable {
    // id,title,type,address,province,city,district,lat,lon[,entrance lat,lon[,exit lat,lon]]
    private static final String[] ROWS = {
            "B001,新街口百货商店,购物服务,中山南路1号,江苏省,南京市,秦淮区,32.0405,118.7843",
            "B002,德基广场,购物服务,中山路18号,江苏省,南京市,玄武区,32.0446,118.7852",
            "B003,金陵饭店,住宿服务,汉中路2号,江苏省,南京市,鼓楼区,32.0433,118.7806",
            "B004,南京图书馆,科教文化服务,中山东路189号,江苏省,南京市,玄武区,32.0418,118.8010",
            "B005,南京大学鼓楼校区,科教文化服务,汉口路22号,江苏省,南京市,鼓楼区,32.0564,118.7793",
            "B006,南京鼓楼医院,医疗保健服务,中山路321号,江苏省,南京市,鼓楼区,32.0573,118.7792",
            "B007,江苏省人民医院,医疗保健服务,广州路300号,江苏省,南京市,鼓楼区,32.0554,118.7710",
            "B008,夫子庙,风景名胜,贡院街152号,江苏省,南京市,秦淮区,32.0202,118.7887",
            "B009,老门东历史街区,风景名胜,箍桶巷2号,江苏省,南京市,秦淮区,32.0146,118.7930",
            "B010,玄武湖公园,风景名胜,玄武巷1号,江苏省,南京市,玄武区,32.0717,118.7966",
            "B011,中山陵,风景名胜,石象路7号,江苏省,南京市,玄武区,32.0640,118.8480",
            "B012,南京站,交通设施服务,龙蟠路111号,江苏省,南京市,玄武区,32.0897,118.7975,32.0890,118.7972",
            "B013,南京南站,交通设施服务,玉兰路98号,江苏省,南京市,雨花台区,31.9686,118.7976,,,31.9679,118.7990",
            "B014,新街口地铁站,交通设施服务,中山路1号,江苏省,南京市,玄武区,32.0418,118.7840",
            "B015,南京市政府,政府机构及社会团体,北京东路41号,江苏省,南京市,玄武区,32.0584,118.7965",
            "B016,湖南路美食街,餐饮服务,湖南路8号,江苏省,南京市,鼓楼区,32.0667,118.7806",
            "B017,南京大排档,餐饮服务,中山路18号,江苏省,南京市,玄武区,32.0448,118.7856",
            "B018,中国银行江苏省分行,金融保险服务,中山南路148号,江苏省,南京市,秦淮区,32.0344,118.7844",
            "B019,五台山体育中心,体育休闲服务,广州路2号,江苏省,南京市,鼓楼区,32.0518,118.7733",
            "B020,河西万达广场,购物服务,江东中路98号,江苏省,南京市,建邺区,32.0343,118.7383",
            "B021,南京奥体中心,体育休闲服务,江东中路222号,江苏省,南京市,建邺区,32.0082,118.7321",
            "B022,仙林大学城,科教文化服务,文苑路1号,江苏省,南京市,栖霞区,32.1150,118.9300",
            "B023,江宁万达广场,购物服务,竹山路68号,江苏省,南京市,江宁区,31.9380,118.8390",
            "B024,南京禄口国际机场,交通设施服务,机场路1号,江苏省,南京市,江宁区,31.7420,118.8620",
            "S001,南京东路步行街,购物服务,南京东路300号,上海市,上海市,黄浦区,31.2371,121.4800",
            "S002,上海虹桥站,交通设施服务,申贵路1500号,上海市,上海市,闵行区,31.1945,121.3210",
            "S003,瑞金医院,医疗保健服务,瑞金二路197号,上海市,上海市,黄浦区,31.2105,121.4670",
            "S004,苏州站,交通设施服务,苏站路27号,江苏省,苏州市,姑苏区,31.3300,120.6100",
    };
    private static final List<PoiItem> ITEMS = new ArrayList<>();

    static {
        for (String row : ROWS) {
            String[] c = row.split(",");
            PoiItem p = new PoiItem();
            p.id = c[0];
            p.title = c[1];
            p.type = c[2];
            p.snippet = c[3];
            p.province = c[4];
            p.city = c[5];
            p.adName = c[6];
            p.point = point(c, 7);
            p.enter = point(c, 9);
            p.exit = point(c, 11);
            ITEMS.add(p);
        }
    }

    private static LatLonPoint point(String[] c, int i) {
        return c.length > i && !c[i].isEmpty() ? new LatLonPoint(Double.parseDouble(c[i]), Double.parseDouble(c[i + 1])) : null;
    }

    /** POIs whose title, type or address contains keyword (empty: all) in city (null or empty: any). */
    public static List<PoiItem> find(String keyword, String city) {
        // Uses plain substring matching in table order, with no ranking or paging, unlike AMap's
        // online POI search; an empty keyword or city matches every row.
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : ITEMS) {
            if ((p.title.contains(keyword) || p.type.contains(keyword) || p.snippet.contains(keyword))
                    && (city == null || p.city.contains(city))) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * The table is never empty, so even a point far from every row, such as 0,0, gets some row as
     * its address, whereas AMap's reverse geocoding describes the point's own area.
     */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        for (PoiItem p : ITEMS) {
            if (best == null || distance(p.point, point) < distance(best.point, point)) {
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double la = Math.toRadians(a.getLatitude()), lb = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((lb - la) / 2), 2)
                + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
