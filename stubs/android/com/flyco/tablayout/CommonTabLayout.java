// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout): a row of icon-and-title tabs
// that shows one fragment of a list in a container and hides the others. Own code written from the
// app's callers; the library is not served.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout {
    /**
     * These colours are fixed and shared by both tab layouts; the library instead takes its tab
     * text colours from its tl_ XML attributes.
     */
    static final int SELECTED_COLOR = 0xFFFF0054;
    static final int UNSELECTED_COLOR = 0xFF666666;

    private final List<CustomTabEntity> tabs = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to the superclass, so none of the library's tl_ styling is read,
        // and no indicator or underline is drawn.
        setOrientation(HORIZONTAL);
    }

    /** Adds every fragment to the container, hidden, and shows the current tab's one. */
    public void setTabData(List<? extends CustomTabEntity> tabEntities, FragmentActivity activity,
                           int containerViewId, ArrayList<Fragment> fragments) {
        fragmentManager = activity.getSupportFragmentManager();
        this.fragments.clear();
        this.fragments.addAll(fragments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment).hide(fragment);
        }
        transaction.commit();
        tabs.clear();
        tabs.addAll(tabEntities);
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentTab(currentTab);
    }

    private View createTab(final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // Icon size (24dp) and title size (11sp) are fixed here; in the library they come from
        // attributes.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        tab.addView(new ImageView(getContext()), new LayoutParams(iconSize, iconSize));
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setText(tabs.get(position).getTabTitle());
        tab.addView(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == currentTab;
            LinearLayout tab = (LinearLayout) getChildAt(i);
            tab.setSelected(selected);
            ((ImageView) tab.getChildAt(0)).setImageDrawable(selected ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        if (fragmentManager == null || currentTab < 0 || currentTab >= fragments.size()) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == currentTab) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }
}
