// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout.listener): the data of one
// CommonTabLayout tab. Own code written from the app's callers; the library is not served.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
