package com.braderio.rebate.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;

/**
 * Marquee items for the tips that float over the detail page: one light line on a dark band each.
 */
public class FloatTitleMarqueeAdapter extends MarqueeFactory<TextView, String> {

    public FloatTitleMarqueeAdapter(Context context) {
        super(context);
    }

    @Override
    public TextView generateMarqueeItemView(String title) {
        TextView view = new TextView(mContext);
        view.setText(title);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x80000000);
        view.setPadding(16, 8, 16, 8);
        return view;
    }
}
