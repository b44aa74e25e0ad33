// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a view
// that holds its content under a pull-to-refresh gesture, handed on to the support library's
// SwipeRefreshLayout, and asks for more when the content's list is scrolled to its end. Own code
// written from the app's callers; the library is not served.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Moves its children into a SwipeRefreshLayout and steps a RefreshState through None,
 * PullDownToRefresh, Refreshing, RefreshFinish and back for a refresh, or None, Loading and back
 * for load-more, telling the header of each change; a pull shows the support library's round
 * spinner, which a set header replaces once the refresh starts.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final SwipeRefreshLayout swipe;
    private final FrameLayout content;
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        swipe = new SwipeRefreshLayout(context);
        swipe.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        swipe.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return canScrollUp(content);
            }
        });
    }

    /** The layout's children become the content under the gesture; its list asks for more at its end. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child becomes content here, a header view among them, unlike the library, which
        // takes a child that is a RefreshHeader as its header.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            content.addView(child);
        }
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        RecyclerView list = findList(content);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) autoLoadMore();
                }
            });
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child)) return true;
            }
        }
        return false;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (header != null) header.onStateChanged(this, oldState, newState);
    }

    /** Shows the header above the content while a refresh runs, in place of the round spinner. */
    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) removeView(this.header.getView());
        this.header = header;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.onInitialized(kernel, dp(100), dp(250));
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        swipe.setEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh as a pull would, when refresh is enabled and nothing is running. */
    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None || !swipe.isEnabled()) return false;
        if (header == null) swipe.setRefreshing(true);
        startRefresh();
        return true;
    }

    private void startRefresh() {
        if (state != RefreshState.None) {
            swipe.setRefreshing(false);
            return;
        }
        // The header first appears here, after the gesture has already fired, and onMoving is
        // never called, unlike the library, which reports drag progress to the header while the
        // user pulls.
        setState(RefreshState.PullDownToRefresh);
        if (header != null) {
            swipe.setRefreshing(false);
            header.getView().setVisibility(VISIBLE);
            header.onReleased(this, dp(100), dp(250));
        }
        setState(RefreshState.Refreshing);
        if (header != null) header.onStartAnimator(this, dp(100), dp(250));
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    /** Asks the listener for more, as reaching the list's end does, unless there is no more data. */
    @Override
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !enableLoadMore || noMoreData || loadMoreListener == null) return false;
        setState(RefreshState.Loading);
        loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** Ends a running refresh; a refreshed list may have more again. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            noMoreData = false;
            setState(RefreshState.RefreshFinish);
            if (header != null) {
                // The delay onFinish returns is ignored and the header is hidden at once, unlike
                // the library, which keeps the finished header shown for that long.
                header.onFinish(this, success);
                header.getView().setVisibility(GONE);
            }
            swipe.setRefreshing(false);
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) setState(RefreshState.None);
        return this;
    }

    /** Ends a running load-more; the list's end asks for no more until the next refresh. */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
        return this;
    }

    /** Sets or clears no-more-data, as a list that starts anew outside a pull does. */
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }
}
