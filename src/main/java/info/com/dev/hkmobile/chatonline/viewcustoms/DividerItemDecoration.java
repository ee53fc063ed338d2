package info.com.dev.hkmobile.chatonline.viewcustoms;

import android.content.Context;

/**
 * Divider lines between RecyclerView rows, drawn with the theme's list divider.
 * orientation is LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
