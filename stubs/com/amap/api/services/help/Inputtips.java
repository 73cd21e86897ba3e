// Stand-in for AMap search SDK's Inputtips (com.amap.api:search): the PoiTable rows matching the
// keyword (in the query's city when city-limited), answered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiTable;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener l = listener;
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem p : PoiTable.find(query.keyword, query.cityLimit ? query.city : null)) {
            tips.add(new Tip(p));
        }
        new Handler(Looper.getMainLooper()).post(() -> l.onGetInputtips(tips, 1000));
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
