package com.sylator.Activities.Swipe;

/**
 * Wraps a BaseSwipeListAdapter for a swipe list; a change notification reaches the wrapped
 * adapter's observers.
 */
public class SwipeMenuAdapter {
    private final BaseSwipeListAdapter adapter;

    /**
     * This links the adapter back to this wrapper. A later wrapper of the same adapter replaces
     * the link.
     */
    public SwipeMenuAdapter(BaseSwipeListAdapter adapter) {
        this.adapter = adapter;
        adapter.wrapperAdapter = this;
    }

    public void notifyDataSetChanged(boolean notify) {
        adapter.notifyDataSetChanged();
    }
}
