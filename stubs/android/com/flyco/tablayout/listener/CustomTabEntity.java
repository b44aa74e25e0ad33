// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout.listener): the data of one
// CommonTabLayout tab. Own code written from the app's callers; the library is not served. The app's
// tabs carry icons loaded from the server, so the icons are Drawables (null: none) rather than ids.
package com.flyco.tablayout.listener;

import android.graphics.drawable.Drawable;

public interface CustomTabEntity {
    String getTabTitle();

    Drawable getTabSelectedIcon();

    Drawable getTabUnselectedIcon();
}
