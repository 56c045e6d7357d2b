package com.sylator.Activities.Swipe;

import android.view.View;

public class ContentViewWrapper {
    public View view;
    public boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }
}
