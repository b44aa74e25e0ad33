/*
 * Turns each marquee item, a plain String, into a newly inflated detail title row that shows that
 * text; no row view is reused between items.
 */
package com.braderio.rebate.business.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.braderio.rebate.R;

public class ItemDetailTitleView extends MarqueeFactory {

    public ItemDetailTitleView(Context context) {
        super(context);
    }

    @Override
    public View generateMarqueeItemView(Object itemObj) {
        // Items must be Strings; any other type throws ClassCastException here.
        String title = (String) itemObj;
        @SuppressLint("ViewHolder") View moveView = View.inflate(mContext, R.layout.item_detail_top_title, null);
        TextView titleView = moveView.findViewById(R.id.tv_title_item_detail_top);
        titleView.setText(title);
        return moveView;
    }
}
