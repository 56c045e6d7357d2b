/*
 * Callback with a single method that is given a SwipeMenu to fill in.
 */
package com.sylator.Activities.Swipe;

public interface SwipeMenuCreator {
	
	void create(SwipeMenu menu);
	
}
