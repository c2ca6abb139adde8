// Stand-in for the Baidu SDK class PoiSearch: keyword search over the stand-in's place list, answered on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places whose name or address contains the keyword, those in the city first (only those with cityLimit). */
    public void searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        List<PoiInfo> hits = Places.find(option.keyword, option.city);
        for (PoiInfo p : hits)
            if (!option.cityLimit || Places.inCity(p, option.city))
                result.totalPoiNum++;
        int from = option.pageNum * option.pageCapacity;
        for (int i = from; i < result.totalPoiNum && i < from + option.pageCapacity; i++)
            result.allPoi.add(hits.get(i));
        if (result.totalPoiNum == 0)
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        main.post(() -> {
            if (listener != null)
                listener.onGetPoiResult(result);
        });
    }

    /** Later searches are still answered, but to no one. */
    public void destroy() {
        listener = null;
    }
}
