// Stand-in for AMap search SDK's PoiSearch (com.amap.api:search): keyword, type, city and
// bound search over PoiTable, answered on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike AMap's SDK, which asks AMap's servers and can report error codes, this filters the
     * local PoiTable and always posts code 1000.
     */
    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        final OnPoiSearchListener l = listener;
        List<String> types = Arrays.asList(q.ctgr.split("\\|"));
        final List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : PoiTable.find(q.query, q.city)) {
            if ((q.ctgr.isEmpty() || types.contains(p.getTypeDes()))
                    && (b == null || PoiTable.distance(p.getLatLonPoint(), b.center) <= b.radius)) {
                found.add(p);
            }
        }
        if (b != null && b.distanceSort) {
            found.sort(Comparator.comparingDouble(p -> PoiTable.distance(p.getLatLonPoint(), b.center)));
        }
        final List<String> cities = new ArrayList<>();
        if (found.isEmpty()) {
            for (PoiItem p : PoiTable.find(q.query, null)) {
                if (!cities.contains(p.getCityName())) {
                    cities.add(p.getCityName());
                }
            }
        }
        int from = (Math.max(q.pageNum, 1) - 1) * q.pageSize;
        final ArrayList<PoiItem> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + q.pageSize, found.size())));
        new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(new PoiResult(q, page, cities), 1000));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query, ctgr, city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** ctgr: type names split by "|" (empty: any type); city: name (empty: any city). */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1; a lower number means the first page. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return query;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        /** radius in metres; distanceSort orders the results nearest first. */
        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }
}
