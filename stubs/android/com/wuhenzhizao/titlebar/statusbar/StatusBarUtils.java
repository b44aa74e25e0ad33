// Stand-in for the wuhenzhizao titlebar's StatusBarUtils (com.wuhenzhizao.titlebar.statusbar): the
// status bar's height, read from the framework's dimension. Own code written from the app's
// callers; the library is not served.
package com.wuhenzhizao.titlebar.statusbar;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
