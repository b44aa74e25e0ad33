/*
 * A TextView that paints a progress bar under its own text. setSaleProgress works out a fraction,
 * sets the percentage label and redraws. onDraw paints the track, then the fill, then the text.
 */
package com.braderio.rebate.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.braderio.rebate.R;

/**
 * A flash-sale good's sold share: a bar filled by sold / total with "已抢n%" on it.
 */
public class SaleProgressView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public SaleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(11);
    }

    /** The good's total and sold counts; dataId is the good's. */
    public void setSaleProgress(int total, int sold, String dataId) {
        // A zero or negative total gives 0, and more sold than total caps at 1. For example, 20
        // sold of 80 gives 0.25, shown as 25.
        progress = total <= 0 ? 0 : Math.min(1f, (float) sold / total);
        setText(getContext().getString(R.string.label_sold, Math.round(progress * 100)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(Color.parseColor("#ffcdd2"));
        // A corner radius of half the height gives round ends. super.onDraw runs last, so the text
        // sits on both bars.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(Color.parseColor("#ff4a4a"));
        canvas.drawRoundRect(new RectF(0, 0, getWidth() * progress, getHeight()), radius, radius, paint);
        super.onDraw(canvas);
    }
}
