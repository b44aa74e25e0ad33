// Stand-in for the wuhenzhizao titlebar's ScreenUtils (com.wuhenzhizao.titlebar.utils): dp to whole
// pixels. Own code written from the app's callers; the library is not served.
package com.wuhenzhizao.titlebar.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dp2PxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
