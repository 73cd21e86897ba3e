/*
 * Copies each map entry into a new Bundle as a Serializable; a value that does not implement
 * Serializable makes the cast throw ClassCastException, and null values are stored as null.
 */
package com.bm001.jfe.util;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BundleUtil {

    /**
     * map转Bundle（值来自Intent，均可序列化），map为空时返回空的Bundle
     */
    public static Bundle getBundleByMap(HashMap<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        return bundle;
    }
}
