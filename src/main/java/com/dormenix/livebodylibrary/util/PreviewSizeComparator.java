/*
 * Orders camera preview sizes by ascending pixel area, the order CommonUtil.getOptimalPreviewSize
 * expects; sizes with equal area compare as equal.
 */
package com.dormenix.livebodylibrary.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * 按面积从小到大排列预览尺寸
 */
public class PreviewSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return Integer.compare(a.width * a.height, b.width * b.height);
    }
}
