/*
 * Places a fixed-size view on top of an activity's decor view and lets the user drag it around the
 * screen, below the status bar. Building the Builder attaches the view at once: attachToDecor
 * reads the screen and status bar sizes, adds the view near the bottom-right corner and registers
 * onTouch as its listener. Dragging moves the view with View.layout. Release turns the position
 * into layout margins and, with autoAttach, animates the view to the nearer side. setAlphaAndSnap
 * and fadeOutHide can slide it half off screen, and the next touch restores full opacity.
 */
package com.braderio.rebate.business.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wuhenzhizao.titlebar.utils.ScreenUtils;

import java.lang.reflect.Field;

public class FloatDragView implements View.OnTouchListener {

    public static int ALIGN_LEFT = 1;
    public static int ALIGN_TOP = 2;
    public static int ALIGN_RIGHT = 3;
    public static int ALIGN_BOTTOM = 4;
    /**
     * Holds the top of the visible frame, or the platform's status_bar_height dimension when that
     * top is not positive; a drag keeps the view's top at least 2 px below it.
     */
    private int statusBarHeight;
    /**
     * Raw coordinates at ACTION_DOWN, compared on release to tell a drag from a tap.
     */
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    /**
     * Written only by attachToDecor and the setters; dragging and snapping clamp against these
     * pixel values.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True only after an ACTION_UP more than 5 px from the down point; each ACTION_DOWN resets it.
     */
    private boolean moved = false;
    private Builder config;
    private boolean hidden = false;
    private int initY;
    private int initX;

    private FloatDragView(Builder builder) {
        this.config = builder;
        attachToDecor();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public View getDragView() {
        return config.dragView;
    }

    public Activity getActivity() {
        return config.activity;
    }

    public boolean isAutoAttach() {
        return config.autoAttach;
    }

    public void setAutoAttach(boolean autoAttach) {
        config.autoAttach = autoAttach;
        // Turning the option on snaps the view to the nearer side at once, not only after the next
        // drag.
        if (config.autoAttach) animateToEdge();
    }

    public int getDownX() {
        return downX;
    }

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public int getDownY() {
        return downY;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public int getLastX() {
        return lastX;
    }

    public void setLastX(int lastX) {
        this.lastX = lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public void setLastY(int lastY) {
        this.lastY = lastY;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachToDecor() {
        if (getActivity() == null)
            throw new NullPointerException("the activity is null");
        if (config.dragView == null)
            throw new NullPointerException("the dragView is null");
        // A destroyed activity returns here before any size is read or the view is added, so the
        // view never appears and never gets touches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (config.activity.isDestroyed())
                return;
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        // When the visible frame reports a top of zero or less, the height is read from the
        // platform's internal status_bar_height dimension by reflection; if that fails, the trace
        // is printed and the frame value stays.
        if (statusBarHeight <= 0) {
            try {
                @SuppressLint("PrivateApi") Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id, and getDimensionPixelSize on the next line turns
                // it into pixels for this display.
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = getActivity().getResources().getDimensionPixelSize(x);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The start position is measured back from the bottom-right corner using dp2PxInt results for
        // 175 and 57. The 57 matches the width in buildLayoutParams, so the view starts flush with
        // the right edge.
        initY = screenHeight - ScreenUtils.dp2PxInt(config.activity, 175.0F);
        initX = screenWidth - ScreenUtils.dp2PxInt(config.activity, 57.0F);
        FrameLayout.LayoutParams params = buildLayoutParams(initX, initY, ScreenUtils.dp2PxInt(config.activity, 7.0F), 0);
        // The cast relies on the decor view being a FrameLayout, and addView throws if dragView
        // already has a parent.
        FrameLayout layout = (FrameLayout) getActivity().getWindow().getDecorView();
        layout.addView(getDragView(), params);
        getDragView().setOnTouchListener(this);
    }

    /**
     * build checks the activity and view for null and then constructs FloatDragView, which
     * attaches the view immediately.
     */
    public static class Builder {
        private Activity activity;
        private View dragView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int marginLeft = 0;
        private int marginTop = 0;
        private boolean autoAttach = false;
        private int align = ALIGN_BOTTOM;

        public Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public Builder setAutoAttach(boolean autoAttach) {
            this.autoAttach = autoAttach;
            return this;
        }

        public Builder setDragView(View dragView) {
            this.dragView = dragView;
            return this;
        }

        public FloatDragView build() {
            return FloatDragView.create(this);
        }
    }

    private static FloatDragView create(Builder config) {
        if (config == null)
            throw new NullPointerException("the param builder is null when execute method createDragView");
        if (config.activity == null)
            throw new NullPointerException("the activity is null");
        if (config.dragView == null)
            throw new NullPointerException("the view is null");
        return new FloatDragView(config);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns moved, so DOWN and MOVE always return false and only the UP that ends a drag
        // returns true; that true keeps the view's own onTouchEvent from seeing the UP, so a drag
        // does not also count as a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getDragView().setAlpha(1.0f);
                hidden = false;
                moved = false;
                downX = lastX = (int) event.getRawX();
                downY = lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int left, right, top, buttom;
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                // Example: with screenWidth 1080 and a view 150 px wide, a left of 1000 gives
                // right 1150, so left becomes 930 and the right edge meets the screen edge;
                // negative lefts become 0.
                left = v.getLeft() + dx;
                left = left < 0 ? 0 : left;
                right = v.getWidth() + left;
                if (right > screenWidth) {
                    left = screenWidth - v.getWidth();
                }
                top = v.getTop() + dy;
                Log.d("onTouch dy:", dy + "onTouch top: " + top);
                // With a 60 px status bar the top can go no higher than 62; the bottom is clamped
                // against screenHeight the same way the right edge is.
                top = top < (statusBarHeight + 2) ? (statusBarHeight + 2) : top;
                buttom = top + v.getHeight();
                if (buttom > screenHeight) {
                    top = screenHeight - v.getHeight();
                }
                // View.layout moves the view only until the parent's next layout pass, which would
                // put it back at its old margins.
                v.layout(left, top, left + v.getWidth(), top + v.getHeight());
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Saving the position as margins lets the dragged spot survive later layout
                // passes.
                v.setLayoutParams(buildLayoutParams(v.getLeft(), v.getTop(), ScreenUtils.dp2PxInt(config.activity, 7.0F), 0));
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // Moves of 5 px or less on both axes count as a tap, so the view does not snap and
                // the UP is not consumed.
                if (Math.abs(moveX - downX) > 5
                        || Math.abs(moveY - downY) > 5)
                    moved = true;
                if (moved && config.autoAttach)
                    animateToEdge();
                break;
        }
        return moved;
    }

    /**
     * Picks the side by the view's centre: with screenWidth 1080 and width 150, a left of 400
     * gives centre 475, which is at most 540, so it animates to 0; a left of 500 gives 575 and
     * animates to 930, over 300 ms.
     */
    public void animateToEdge() {
        int left = getDragView().getLeft();
        int right = getDragView().getWidth() / 2 + left;
        int screenWidth = this.screenWidth;
        int startX = getDragView().getLeft();
        int endX;
        if (right <= screenWidth / 2) {
            endX = 0;
        } else {
            endX = screenWidth - getDragView().getWidth();
        }
        ValueAnimator va = ValueAnimator.ofInt(startX, endX);
        va.setDuration(300);
        va.setRepeatCount(0);
        //根据属性动画的数值变化更新水球的显示
        va.addUpdateListener(this::onSnapUpdate);
        va.start();
    }

    /**
     * Each frame sets only the left margin from the animated value and keeps the current top and
     * the 7 dp right margin.
     */
    private void onSnapUpdate(ValueAnimator animation) {
        int left = (int) animation.getAnimatedValue();
        getDragView().setLayoutParams(buildLayoutParams(left, getDragView().getTop(), ScreenUtils.dp2PxInt(config.activity, 7.0F), 0));
    }

    public void setDragAlpha(float alpha) {
        getDragView().setAlpha(alpha);
    }

    /**
     * With sticke false the view slides half its width past the nearer edge: a width of 150 on a
     * 1080 px screen ends at left -75 or 1005, leaving 75 px visible.
     */
    public void setAlphaAndSnap(float alpha, boolean sticke) {
        getDragView().setAlpha(alpha);
        if (sticke) {
            animateToEdge();
        } else {
            int left = getDragView().getLeft();
            int right = getDragView().getWidth() / 2 + left;
            int screenWidth = this.screenWidth;
            int startX = getDragView().getLeft();
            int endX;
            if (right <= screenWidth / 2) {
                endX = -getDragView().getWidth() * 1 / 2;
            } else {
                endX = screenWidth - getDragView().getWidth() / 2;
            }
            ValueAnimator va = ValueAnimator.ofInt(startX, endX);
            va.setDuration(300);
            va.setRepeatCount(0);
            //根据属性动画的数值变化更新水球的显示
            va.addUpdateListener(this::onHideUpdate);
            va.start();
        }
    }

    private void onHideUpdate(ValueAnimator animation) {
        int left = (int) animation.getAnimatedValue();
        getDragView().setLayoutParams(buildLayoutParams(left, getDragView().getTop(), 0, 0));
    }

    /**
     * hidden is set as soon as the slide starts, before its 300 ms have run.
     */
    public void fadeOutHide(float alpha) {
        setAlphaAndSnap(alpha, false);
        hidden = true;
    }

    /**
     * The size is always fixed from dp2PxInt results for 57 and 70, whatever width the Builder holds.
     */
    private FrameLayout.LayoutParams buildLayoutParams(int margLeft, int marginTop, int margRight, int margBottom) {
        int width = ScreenUtils.dp2PxInt(config.activity, 57.0F);
        int height = ScreenUtils.dp2PxInt(config.activity, 70.0F);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
        param.setMargins(margLeft, marginTop, margRight, margBottom);
        return param;
    }
}
