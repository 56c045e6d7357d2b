package com.sylator.Activities.Swipe;

public class SwipeMenuAdapter {
    public void notifyDataSetChanged(boolean notify) {
    }
}
