/*
 * Empty marker interface. It declares no methods, so implementing it adds no behaviour.
 */
package com.sylator.Activities.Swipe;

public interface Swipable {
	
}
