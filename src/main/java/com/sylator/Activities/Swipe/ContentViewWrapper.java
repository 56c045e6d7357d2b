package com.sylator.Activities.Swipe;

import android.view.View;

/**
 * A row's own view, and whether it is the recycled view the list handed back (true) or a new
 * one (false).
 */
public class ContentViewWrapper {
    public View view;
    public boolean reUsable;

    /**
     * If reUsable is true but the view is a different one, the list keeps the old row and drops
     * this view.
     */
    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }
}
