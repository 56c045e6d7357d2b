/*
 * Implements the group and child view methods of BaseExpandableListAdapter in two steps. First the
 * subclass builds or refreshes the row's own view from the unwrapped recycled view. Then
 * SwipeMenuExpandableListView.row wraps it. The swipable checks decide for each row whether a menu
 * is built behind it.
 */
package com.sylator.Activities.Swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Subclasses give each row's own view through the ...AndReUsable methods; in a
 * SwipeMenuExpandableListView the list puts that view over the row's swipe menu when the row is
 * swipable.
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The recycled view is unwrapped first, so the subclass gets back the view it made rather
        // than the list's Row wrapper.
        ContentViewWrapper wrapper = getGroupViewAndReUsable(groupPosition, isExpanded, SwipeMenuExpandableListView.content(convertView), parent);
        // The final true selects the creator's group menu; getChildView passes false to get the
        // child menu.
        return SwipeMenuExpandableListView.row(parent, convertView, wrapper, isGroupSwipable(groupPosition), true);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContentViewWrapper wrapper = getChildViewAndReUsable(groupPosition, childPosition, isLastChild, SwipeMenuExpandableListView.content(convertView), parent);
        return SwipeMenuExpandableListView.row(parent, convertView, wrapper, isChildSwipable(groupPosition, childPosition), false);
    }

    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    public abstract ArrayList<Integer> getCurrentEditTextContent();
}
