/*
 * Slides a menu into view by scrolling the whole layout. The content fills the width and the menu
 * lies just past its right edge, so a scrollX equal to the menu width shows the menu.
 * onInterceptTouchEvent decides when a drag belongs to this row, and onTouchEvent follows the
 * finger and settles open or closed. setOpen keeps the scroll, the state and the listener in step.
 */
package com.braderio.rebate.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose first child fills it and whose second child, a menu, lies to its right: dragging
 * left slides the menu in, dragging right slides it out. The listener hears each change and may
 * close other rows when a drag starts.
 */
public class SlideLayout extends ViewGroup {

    public interface OnStateChangeListener {
        void onStateChanged(SlideLayout layout, boolean isOpen);

        /**
         * Asked on each touch down; true makes this row take the whole touch without opening,
         * closing or clicking.
         */
        boolean interceptSwitch(SlideLayout layout);
    }

    private boolean enable = true;
    private boolean opened;
    private OnStateChangeListener listener;
    private final int touchSlop;
    private float downX;
    private int downScroll;
    private boolean dragging;
    /** Whether this touch closed other rows: it then does nothing else. */
    private boolean switched;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        setOpen(false, true);
    }

    /** Opens or closes the menu; notify tells the listener. */
    public void setOpen(boolean open, boolean notify) {
        scrollTo(open ? menuWidth() : 0, 0);
        // changed is read before opened is updated, so the listener hears only real changes, and
        // only when notify is set.
        boolean changed = opened != open;
        opened = open;
        if (notify && changed && listener != null) listener.onStateChanged(this, open);
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        // onMeasure and onLayout need two children. The content gets exactly the row's size; the
        // menu gets its own layout width and the row's height.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), height);
        View menu = getChildAt(1);
        menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        getChildAt(1).layout(width, 0, width + menuWidth(), b - t);
        // Reapplies the scroll after layout, since the menu width can change when it is measured
        // again.
        scrollTo(opened ? menuWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downScroll = getScrollX();
            dragging = false;
            switched = listener != null && listener.interceptSwitch(this);
            if (switched) return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            // Past the touch slop, the parent may no longer intercept, so a scrolling list cannot
            // take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0 to menuWidth from the scroll at touch down. With a 200 px closed
                // menu, 80 px left gives 80 and release closes it, since 80 is not over 100.
                scrollTo(Math.max(0, Math.min(menuWidth(), downScroll + (int) (downX - event.getX()))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) setOpen(getScrollX() > menuWidth() / 2, true);
                else if (event.getAction() == MotionEvent.ACTION_UP && !switched) performClick();
                return true;
            default:
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
        }
    }
}
