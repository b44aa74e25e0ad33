/*
 * Supplies a custom pull-to-refresh header for SmartRefreshLayout. The header's content is
 * inflated only when the layout calls onInitialized. When the state turns to PullDownToRefresh,
 * Glide loads the loading drawable into the header image. Most other callbacks are empty, so drag
 * progress and release change nothing visible, and onFinish only reports a fixed delay back to the
 * layout.
 */
package com.braderio.rebate.business.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braderio.rebate.R;

public class RebateHeader extends LinearLayout implements com.scwang.smartrefresh.layout.api.RefreshHeader {

    private static final String TAG = "RebateHeader";
    /**
     * Null until initView runs from onInitialized; onStateChanged checks it, so an earlier state
     * change is skipped instead of failing.
     */
    ImageView headerImage;
    private boolean pulling = false;
    /**
     * Kept from whichever constructor ran, and used both to inflate the layout and as the context
     * for Glide's request.
     */
    private Context context;

    public RebateHeader(Context context) {
        super(context);
        this.context = context;
    }

    public RebateHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RebateHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public com.scwang.smartrefresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        // With Translate, the header moves down together with the content while it is pulled.
        return com.scwang.smartrefresh.layout.constant.SpinnerStyle.Translate;
    }

    @Override
    public void onInitialized(@SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.api.RefreshKernel kernel, int height, int maxDragHeight) {
        initView();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onStartAnimator(@SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout, int height, int maxDragHeight) {
        Log.d(TAG, "onStartAnimator: "+height);
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onReleased(@SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onStateChanged(@SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout, @SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.constant.RefreshState oldState, @SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.constant.RefreshState newState) {
        //可以根据状态改变图片
        if (newState == com.scwang.smartrefresh.layout.constant.RefreshState.PullDownToRefresh) {
            if (context != null && headerImage != null) {
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_load).into(headerImage);
            }
        }
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly to the header,
        // so findViewById on the next line can find the image.
        LayoutInflater.from(context).inflate(R.layout.view_fresh_head, this);
        headerImage = findViewById(R.id.iv_head);
    }

    @Override
    public int onFinish(@SuppressWarnings("NullableProblems") @NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout, boolean success) {
        // The refresh layout waits this many milliseconds, here 500, before it starts closing the
        // header.
        return 500;
    }
}
