// Stand-in for SmartRefreshLayout 1.x's RefreshKernel (com.scwang.smartrefresh.layout.api): the
// handle a header receives in onInitialized. The app's header keeps nothing from it, so it has no
// members here. Own code written from the app's callers; the library is not served.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
