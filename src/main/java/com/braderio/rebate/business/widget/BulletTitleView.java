/*
 * Builds marquee rows for a list of Bullet items: each item gets a newly inflated title row that
 * shows the bullet's title.
 */
package com.braderio.rebate.business.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.braderio.rebate.R;
import com.braderio.rebate.entity.Bullet;

public class BulletTitleView extends MarqueeFactory {

    public BulletTitleView(Context context) {
        super(context);
    }

    @Override
    public View generateMarqueeItemView(Object itemObj) {
        // Every item given to this factory must be a Bullet, or this cast throws
        // ClassCastException.
        Bullet bullet = (Bullet) itemObj;
        @SuppressLint("ViewHolder") View moveView = View.inflate(mContext, R.layout.item_time_float_title, null);
        TextView titleView = moveView.findViewById(R.id.tv_title_item_time_float);
        titleView.setText(bullet.title);
        return moveView;
    }
}
