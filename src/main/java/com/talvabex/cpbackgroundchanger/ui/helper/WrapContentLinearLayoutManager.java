/*
 * The LinearLayoutManager of the paged background lists. It adds nothing: since support library
 * 23.2 a LinearLayoutManager measures a wrap_content RecyclerView by its items itself.
 */
package com.talvabex.cpbackgroundchanger.ui.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
