package info.com.dev.hkmobile.chatonline.interfaces;

/**
 * Called when a list has been scrolled to its end and the next page should be fetched.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
