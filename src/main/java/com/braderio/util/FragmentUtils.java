/*
 * Runs single fragment operations, each in its own transaction. commit only schedules the
 * transaction on the main thread, so the change is not in effect when the call returns. Calling
 * commit after the host's state is saved throws IllegalStateException.
 */
package com.braderio.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Every helper follows the same three steps: obtain a transaction from fm, apply one call to it, then call commit.
 * No state is kept between calls.
 */
public class FragmentUtils {

    /**
     * fragment切换
     */
    public static void replaceFragment(@NonNull FragmentManager fm,
                                       @NonNull Fragment fragment,
                                       int containerId) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Removes whatever fragments sit in the container, then adds this one.
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    public static void replaceFragmentWithTag(@NonNull FragmentManager fm,
                                              @NonNull Fragment fragment,
                                              int containerId, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag lets the fragment be found later through findFragmentByTag.
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
    }

    public static void addFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

        FragmentTransaction transaction = fm.beginTransaction();
        // With no container and a null tag, the fragment gets no view slot and is reachable only
        // through the caller's reference.
        transaction.add(fragment, null);
        transaction.commit();
    }

    public static void removeFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    public static void hideFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment stays added; only its view is hidden.
        transaction.hide(fragment);
        transaction.commit();
    }
}
