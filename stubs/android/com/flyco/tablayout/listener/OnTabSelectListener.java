// Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout.listener): told when a
// tab is tapped. Own code written from the app's callers; the library is not served.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
