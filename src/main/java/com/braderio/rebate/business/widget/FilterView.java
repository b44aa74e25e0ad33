/*
 * Keeps two values, the sort key and the row layout, and showState repaints every control from
 * them after each change. Sort taps go through choose, which stores the key and reports a Filter
 * to onFilterListen. The layout toggle reports to directionListen instead. setDefaultDir and reset
 * repaint but notify no one. Both listeners are optional and are read at each tap, so they can be
 * set after construction.
 */
package com.braderio.rebate.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderio.rebate.R;
import com.braderio.rebate.entity.Filter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The sort bar over a goods list: general, sales and price order (a second tap on price turns it
 * round), a layout switch between one and two items a row, and, when a listener is set, the
 * category picker. Each choice hands a Filter with the sort key and the layout.
 */
public class FilterView extends LinearLayout {

    public static final String SORT_GENERAL = "";
    public static final String SORT_SALES = "sales";
    public static final String SORT_PRICE_ASC = "price_asc";
    public static final String SORT_PRICE_DESC = "price_desc";

    private final TextView tvGeneral;
    private final TextView tvSales;
    private final TextView tvPrice;
    private final TextView tvCategory;
    private final TextView tvDir;

    private String sort = SORT_GENERAL;
    /**
     * defaultDir remembers the starting layout; dir is the current one, flipped by the toggle and
     * overwritten by setDefaultDir.
     */
    private int defaultDir = Filter.STATUS_ONE_ITEM;
    private int dir = Filter.STATUS_ONE_ITEM;
    private boolean hideDir;
    private Function1<? super Filter, Unit> onFilterListen;
    private Function1<? super Filter, Unit> directionListen;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_filter, this, true);
        tvGeneral = findViewById(R.id.tv_general_view_filter);
        tvSales = findViewById(R.id.tv_sales_view_filter);
        tvPrice = findViewById(R.id.tv_price_view_filter);
        tvCategory = findViewById(R.id.tv_category_view_filter);
        tvDir = findViewById(R.id.tv_dir_view_filter);
        tvGeneral.setOnClickListener(view -> choose(SORT_GENERAL));
        tvSales.setOnClickListener(view -> choose(SORT_SALES));
        // Price cycles: from general, sales or descending it goes to ascending, and from ascending
        // to descending. Tapping price three times from general gives ascending, descending,
        // ascending.
        tvPrice.setOnClickListener(view -> choose(SORT_PRICE_ASC.equals(sort) ? SORT_PRICE_DESC : SORT_PRICE_ASC));
        tvDir.setOnClickListener(view -> {
            // Any dir other than STATUS_ONE_ITEM toggles to STATUS_ONE_ITEM.
            dir = dir == Filter.STATUS_ONE_ITEM ? Filter.STATUS_TWO_ITEM : Filter.STATUS_ONE_ITEM;
            showState();
            if (directionListen != null) {
                // The reported Filter carries the current sort too, so this listener sees both
                // values.
                directionListen.invoke(new Filter(sort, dir));
            }
        });
        // Paints the starting state, general order with one item a row, before any setter runs.
        showState();
    }

    public void setOnFilterListen(Function1<? super Filter, Unit> onFilterListen) {
        this.onFilterListen = onFilterListen;
    }

    public void setDirectionListen(Function1<? super Filter, Unit> directionListen) {
        this.directionListen = directionListen;
    }

    /**
     * Shows the category button, which calls the listener when tapped.
     */
    public void setCategoryListen(Function0<Unit> categoryListen) {
        tvCategory.setVisibility(VISIBLE);
        tvCategory.setOnClickListener(view -> categoryListen.invoke());
    }

    public int getDefaultDir() {
        return defaultDir;
    }

    /**
     * The layout the list starts with, Filter.STATUS_ONE_ITEM or STATUS_TWO_ITEM.
     */
    public void setDefaultDir(int defaultDir) {
        this.defaultDir = defaultDir;
        dir = defaultDir;
        showState();
    }

    public boolean isHideDir() {
        return hideDir;
    }

    public void setHideDir(boolean hideDir) {
        this.hideDir = hideDir;
        // Only the visibility changes; dir keeps its value and still goes into each reported
        // Filter.
        tvDir.setVisibility(hideDir ? GONE : VISIBLE);
    }

    /**
     * Back to the general order, without telling the listener; the layout stays.
     */
    public void reset() {
        sort = SORT_GENERAL;
        showState();
    }

    private void choose(String sort) {
        // Choosing the key that is already chosen still notifies the listener.
        this.sort = sort;
        showState();
        if (onFilterListen != null) {
            onFilterListen.invoke(new Filter(sort, dir));
        }
    }

    private void showState() {
        int chosen = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int normal = Color.parseColor("#333333");
        tvGeneral.setTextColor(SORT_GENERAL.equals(sort) ? chosen : normal);
        tvSales.setTextColor(SORT_SALES.equals(sort) ? chosen : normal);
        boolean byPrice = SORT_PRICE_ASC.equals(sort) || SORT_PRICE_DESC.equals(sort);
        tvPrice.setTextColor(byPrice ? chosen : normal);
        // The price text names the direction only while a price order is chosen; otherwise it
        // shows the plain label.
        tvPrice.setText(!byPrice ? getContext().getString(R.string.filter_price)
                : getContext().getString(SORT_PRICE_ASC.equals(sort) ? R.string.filter_price_asc : R.string.filter_price_desc));
        tvDir.setText(dir == Filter.STATUS_ONE_ITEM ? R.string.filter_one_item : R.string.filter_two_item);
    }
}
