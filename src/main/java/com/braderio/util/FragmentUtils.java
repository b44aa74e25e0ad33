package com.braderio.util;

import android.support.annotation.af;
import android.support.v4.app.Fragment;
import android.support.v4.app.q;
import android.support.v4.app.v;

/**
 * Every helper follows the same three steps: obtain v from fm, apply one call to it, then call j.
 * No state is kept between calls.
 */
public class FragmentUtils {

    /**
     * fragment切换
     */
    public static void replaceFragment(@af q fm,
                                       @af Fragment fragment,
                                       int togId) {
        v v = fm.a();
        v.a(togId, fragment);
        v.j();
    }

    public static void replaceFragmentWithTag(@af q fm,
                                              @af Fragment fragment,
                                              int togId, String tag) {
        v v = fm.a();
        v.a(togId, fragment, tag);
        v.j();
    }

    public static void addFragment(@af q fm, @af Fragment fragment) {

        v v = fm.a();
        v.a(fragment);
        v.j();
    }

    public static void removeFragment(@af q fm, @af Fragment fragment) {

        v v = fm.a();
        v.c(fragment);
        v.j();
    }

    public static void hideFragment(@af q fm, @af Fragment fragment) {

        v v = fm.a();
        v.b(fragment);
        v.j();
    }
}
