/*
 * A wrapping container for labels built from a list. setData creates one TextView per item, styled
 * from the provider's text and colour and wired to the shared click listener. onMeasure and
 * onLayout walk the children with the same wrap rule and spacing, so layout places each label
 * where measuring counted it.
 */
package com.braderio.rebate.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Labels laid out in rows, wrapping to a new row when one is full. Each label is a bordered text
 * in the colour its provider gives.
 */
public class FlowLayout extends ViewGroup {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);

        /** A colour such as "#ff0054"; null keeps the default grey. */
        String getLabelColor(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private static final int DEFAULT_COLOR = Color.parseColor("#666666");

    /**
     * Gap in pixels between labels in a row and between rows.
     */
    private final int spacing;
    private OnLabelClickListener onLabelClickListener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    /**
     * Replaces the labels with one per item; null leaves none.
     */
    public <T> void setData(List<T> data, LabelTextProvider<T> provider) {
        removeAllViews();
        // Old labels go before the null check, so null empties the layout.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            final T item = data.get(i);
            final int position = i;
            final TextView label = new TextView(getContext());
            // The provider also receives the label, but the size, colour, padding and background
            // set below override its own changes to those.
            label.setText(provider.getLabelText(label, position, item));
            String color = provider.getLabelColor(label, position, item);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The
            // same colour also draws the border.
            int textColor = color == null ? DEFAULT_COLOR : Color.parseColor(color);
            label.setTextColor(textColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setSingleLine();
            label.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(dp(14));
            border.setStroke(dp(1), textColor);
            label.setBackground(border);
            // The listener field is read at click time, so one set after setData still gets clicks
            // with the item and position captured here.
            label.setOnClickListener(view -> {
                if (onLabelClickListener != null) {
                    onLabelClickListener.onLabelClick(label, item, position);
                }
            });
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void clear() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Wraps only when the row already holds a label, so a label wider than the row takes a
            // row alone. With maxWidth 300, spacing 16 and widths 120, 120, 80, x goes 0, 136,
            // 272, then 272 + 80 > 300 moves the third down by the row height plus 16.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x carries a trailing gap, so the gap is taken off; in the example usedWidth ends at
            // 256.
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Unless the width is exact, the view reports only its widest row plus padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Same wrap rule as onMeasure, against the laid-out width; a change must be made in
            // both.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
