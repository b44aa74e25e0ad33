// Stand-in for gongwen marqueen's MarqueeFactory (com.gongwen.marqueen): turns each data item into
// one view for a MarqueeView to flip through. Own code written from the app's callers; the library
// is not served.
package com.gongwen.marqueen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends android.view.View, E> {
    protected Context mContext;
    private final List<T> views = new ArrayList<>();

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        views.clear();
        for (E data : datas) {
            views.add(generateMarqueeItemView(data));
        }
    }

    List<T> getMarqueeViews() {
        return views;
    }
}
