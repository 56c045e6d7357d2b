package com.sylator.Activities.Swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class SwipeMenuExpandableListView extends ExpandableListView {
    private SwipeMenuExpandableCreator menuCreator;
    private int mMenuStickTo;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setmMenuStickTo(int mMenuStickTo) {
        this.mMenuStickTo = mMenuStickTo;
    }
}
