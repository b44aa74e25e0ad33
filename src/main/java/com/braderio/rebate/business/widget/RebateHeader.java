package com.braderio.rebate.business.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braderio.rebate.R;

/**
 * Pull-to-refresh header for the com.scwang.smartrefresh layout. Its content is inflated lazily,
 * and the image is swapped when a pull-down starts.
 */
public class RebateHeader extends LinearLayout implements com.scwang.smartrefresh.layout.a.g {

    private static final String TAG = "RebateHeader";
    ImageView headerImage;
    private boolean pulling = false;
    private Context context;

    public RebateHeader(Context context) {
        super(context);
        this.context = context;
    }

    public RebateHeader(Context context, @ag AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RebateHeader(Context context, @ag AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean a() {
        return false;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void setPrimaryColors(int... colors) {

    }

    @af
    @Override
    public View getView() {
        return this;
    }

    @SuppressWarnings("NullableProblems")
    @af
    @Override
    public com.scwang.smartrefresh.layout.b.c_2 getSpinnerStyle() {
        return com.scwang.smartrefresh.layout.b.c_2.Translate;
    }

    @Override
    public void a(@SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.a.i kernel, int height, int maxDragHeight) {
        // Content is inflated here and not in the constructors, so headerImage stays null until
        // this runs.
        initView();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void b(@SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.a.j layout, int height, int maxDragHeight) {
        Log.d(TAG, "onStartAnimator: "+height);
    }

    @Override
    public void a(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void a(@SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.a.j layout, int height, int maxDragHeight) {
    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    /**
     * Only the PullDownToRefresh state changes the image. The null checks cover a state change
     * that arrives before initView has run.
     */
    @Override
    public void a(@SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.a.j layout, @SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.b.b_2 oldState, @SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.b.b_2 newState) {
        //可以根据状态改变图片
        if (newState == com.scwang.smartrefresh.layout.b.b_2.PullDownToRefresh) {
            if (context != null && headerImage != null) {
                com.a.a.d_2.c(context).b(R.drawable.ic_load).a(headerImage);
            }
        }
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_fresh_head, this);
        headerImage = (ImageView) findViewById(R.id.iv_head);
    }

    /**
     * Returns a constant 500 whatever the success flag.
     */
    @Override
    public int a(@SuppressWarnings("NullableProblems") @af com.scwang.smartrefresh.layout.a.j layout, boolean success) {
        return 500;
    }
}
