/*
 * Single-method callback that receives a list of ResponseBeanGetLocation results.
 */
package com.norbevo.map.callback;

import com.norbevo.map.bean.ResponseBeanGetLocation;

import java.util.List;

public interface PoiSearchCallback {
    void executeCallback(List<ResponseBeanGetLocation> locationBeans);
}
