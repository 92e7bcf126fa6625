/*
 * RecyclerView laid out as a grid whose number of columns fits its width: the layout gives the
 * wanted column width in android:columnWidth, and every measure sets the span count to as many
 * such columns as fit between the paddings (at least one). Without columnWidth it stays one column.
 */
package com.talvabex.cpbackgroundchanger.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoFitRecyclerView extends RecyclerView {
    private GridLayoutManager manager;
    private int columnWidth = -1;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        columnWidth = array.getDimensionPixelSize(0, -1);
        array.recycle();
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            manager.setSpanCount(Math.max(1, width / columnWidth));
        }
    }
}
