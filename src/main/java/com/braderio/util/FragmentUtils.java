package com.braderio.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Every helper follows the same three steps: obtain v from fm, apply one call to it, then call commit.
 * No state is kept between calls.
 */
public class FragmentUtils {

    /**
     * fragment切换
     */
    public static void replaceFragment(@NonNull FragmentManager fm,
                                       @NonNull Fragment fragment,
                                       int togId) {
        FragmentTransaction v = fm.beginTransaction();
        v.replace(togId, fragment);
        v.commit();
    }

    public static void replaceFragmentWithTag(@NonNull FragmentManager fm,
                                              @NonNull Fragment fragment,
                                              int togId, String tag) {
        FragmentTransaction v = fm.beginTransaction();
        v.replace(togId, fragment, tag);
        v.commit();
    }

    public static void addFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

        FragmentTransaction v = fm.beginTransaction();
        v.add(fragment, null);
        v.commit();
    }

    public static void removeFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

        FragmentTransaction v = fm.beginTransaction();
        v.remove(fragment);
        v.commit();
    }

    public static void hideFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

        FragmentTransaction v = fm.beginTransaction();
        v.hide(fragment);
        v.commit();
    }
}
