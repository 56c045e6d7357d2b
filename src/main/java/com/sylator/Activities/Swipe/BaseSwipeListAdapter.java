/*
 * List adapter base whose getView unwraps the view that subclasses build in getViewAndReusable. It
 * can send change notifications through a wrapping SwipeMenuAdapter.
 */
package com.sylator.Activities.Swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeListAdapter extends BaseAdapter {

  private static final String TAG = "BaseSwipeAdapter";

  /**
   * Set from outside. While it is null, notifyDataSetChanged(boolean) always falls back to this
   * adapter's own notification.
   */
  public SwipeMenuAdapter wrapperAdapter;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return getViewAndReusable(position, convertView, parent).view;
  }

  /**
   * Passing true with a wrapper set notifies only the wrapper, not this adapter. Passing false, or
   * having no wrapper, calls the plain notifyDataSetChanged().
   */
  public void notifyDataSetChanged(boolean notify) {
    if (notify && wrapperAdapter != null) {
      wrapperAdapter.notifyDataSetChanged(notify);
    } else {
      notifyDataSetChanged();
    }
  }

  public abstract ContentViewWrapper getViewAndReusable(int position, View convertView, ViewGroup parent);
}
