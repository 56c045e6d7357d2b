/*
 * Callback with two methods, each given a SwipeMenu: createGroup for groups and createChild for
 * children.
 */
package com.sylator.Activities.Swipe;

public interface SwipeMenuExpandableCreator {

    public void createGroup(SwipeMenu menu);

    public void createChild(SwipeMenu menu);
}
