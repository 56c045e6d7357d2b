package com.sylator.Activities.Swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An ExpandableListView whose rows, swiped to the left, uncover the menu the creator builds for
 * them (groups and children separately). A row opens once it is swiped past half its menu, and
 * touching another row closes it. With mMenuStickTo 1 the menu slides in stuck to the row's right
 * edge; with 0 it stays in place under the row.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {
    private SwipeMenuExpandableCreator menuCreator;
    /**
     * 0 until set, so the menu stays in place under the row.
     */
    private int mMenuStickTo;
    private final int touchSlop;
    /**
     * touched is the swipable row under the current gesture. opened is the row left open; at most
     * one is open at a time.
     */
    private Row touched, opened;
    /**
     * startOffset is the touched row's offset at the down event, so dragging an open row carries
     * on from -menuWidth.
     */
    private float downX, downY, startOffset;
    private boolean swiping;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Moves shorter than this stay taps or list scrolls.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setmMenuStickTo(int mMenuStickTo) {
        this.mMenuStickTo = mMenuStickTo;
    }

    /** A list row: the adapter's view over its swipe menu. */
    class Row extends FrameLayout {
        final View content;
        final LinearLayout menu;
        int menuWidth;

        Row(View content, SwipeMenu items) {
            super(content.getContext());
            this.content = content;
            menu = new LinearLayout(getContext());
            for (SwipeMenuItem item : items.items) {
                ImageView button = new ImageView(getContext());
                button.setBackground(item.background);
                button.setImageDrawable(item.icon);
                button.setScaleType(ImageView.ScaleType.CENTER);
                menu.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                // menuWidth is the sum of the item widths. Two items of 180 px give 360.
                menuWidth += item.width;
            }
            // The menu is added first so the content, added after it, draws over it. END puts the
            // menu at the right edge.
            addView(menu, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A new row starts closed, with its menu hidden.
            slide(0);
        }

        /** Moves the row to offset (0 closed, -menuWidth open). */
        void slide(float offset) {
            // The offset is clamped. With menuWidth 360, -500 becomes -360 and 50 becomes 0.
            offset = Math.max(-menuWidth, Math.min(0, offset));
            content.setTranslationX(offset);
            // With stick 1 the menu sits at menuWidth + offset: 360 (just off the right edge) when
            // closed, 0 when open. With 0 it stays put while the content uncovers it.
            menu.setTranslationX(mMenuStickTo == 1 ? menuWidth + offset : 0);
            menu.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    /** The adapter's view of a row, from the row the list hands back for reuse. */
    static View content(View convertView) {
        // A null convertView, or one that is not a Row, is passed on as it is.
        return convertView instanceof Row ? ((Row) convertView).content : convertView;
    }

    /**
     * The row for the adapter's view: in this list a recycled row closed again or a new one with
     * its menu, elsewhere the view itself.
     */
    static View row(ViewGroup parent, View convertView, ContentViewWrapper wrapper, boolean swipable, boolean group) {
        // In any other list the adapter's view is used bare, with no menu.
        if (!(parent instanceof SwipeMenuExpandableListView)) {
            return wrapper.view;
        }
        // A recycled row may have been left open at another position, so it is closed. It keeps
        // the menu it was built with.
        if (wrapper.reUsable && convertView instanceof Row) {
            ((Row) convertView).slide(0);
            return convertView;
        }
        SwipeMenuExpandableListView list = (SwipeMenuExpandableListView) parent;
        SwipeMenu items = new SwipeMenu();
        // A row that is not swipable, or a list with no creator, gets an empty menu.
        if (swipable && list.menuCreator != null) {
            if (group) {
                list.menuCreator.createGroup(items);
            } else {
                list.menuCreator.createChild(items);
            }
        }
        // Row is an inner class, so it is created on the list it reads mMenuStickTo from.
        return list.new Row(wrapper.view, items);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Off any row pointToPosition gives -1, so getChildAt gets an out-of-range index
                // and returns null, and nothing is touched.
                View view = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touched = view instanceof Row && ((Row) view).menuWidth > 0 ? (Row) view : null;
                // A touch anywhere else, empty space included, closes the open row.
                if (opened != null && opened != touched) {
                    opened.slide(0);
                    opened = null;
                }
                startOffset = touched == null ? 0 : touched.content.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only once the move passes the slop and is more sideways than up
                // or down.
                if (touched != null && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // From here the row takes the gesture, so the list neither clicks nor scrolls.
                    swiping = true;
                    // A copy is used so the caller's event is left unchanged; the copy is recycled
                    // afterwards.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Returning true keeps the list from scrolling while the row follows the
                    // finger.
                    touched.slide(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // The row opens past half its menu. With menuWidth 360, -200 snaps to -360 and
                    // -150 snaps back to 0.
                    boolean open = touched.content.getTranslationX() < -touched.menuWidth / 2f;
                    touched.slide(open ? -touched.menuWidth : 0);
                    opened = open ? touched : null;
                    swiping = false;
                    return true;
                }
                break;
        }
        // Without a swipe the list handles the gesture as usual: click, scroll, expand.
        return super.onTouchEvent(ev);
    }
}
