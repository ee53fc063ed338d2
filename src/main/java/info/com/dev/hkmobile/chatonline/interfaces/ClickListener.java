package info.com.dev.hkmobile.chatonline.interfaces;

import android.view.View;

/**
 * Tap and long press on a RecyclerView row, with the row's adapter position.
 */
public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
