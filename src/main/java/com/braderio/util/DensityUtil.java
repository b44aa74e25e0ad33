/*
 * Converts dp to whole pixels for the screen's density.
 */
package com.braderio.util;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
