/*
 * Single-method callback that receives one ResponseBeanGetLocation result.
 */
package com.norbevo.map.callback;

import com.norbevo.map.bean.ResponseBeanGetLocation;

public interface LocationCallback {
    void executeCallback(ResponseBeanGetLocation locationBean);
}
