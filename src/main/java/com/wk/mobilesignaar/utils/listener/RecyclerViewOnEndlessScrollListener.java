/*
 * onScrolled records the direction of the latest scroll step, and onScrollStateChanged reads it
 * once scrolling settles. The load fires only when the list comes to rest with its last item fully
 * in view after a step toward the end.
 */
package com.wk.mobilesignaar.utils.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore() when a vertical list stops after being scrolled up to its last row.
 */
public abstract class RecyclerViewOnEndlessScrollListener extends RecyclerView.OnScrollListener {
    private boolean scrollingUp;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollingUp && manager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
            if (last == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means the content moved toward its end. A final step of zero or less
        // clears the flag, so settling after scrolling back never loads.
        scrollingUp = dy > 0;
    }

    public abstract void onLoadMore();
}
