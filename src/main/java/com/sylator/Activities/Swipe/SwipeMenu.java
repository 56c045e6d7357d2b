package com.sylator.Activities.Swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a creator puts behind one list row, in order from left to right.
 */
public class SwipeMenu {
    /**
     * An empty menu gives the row width 0, and such a row never swipes.
     */
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
