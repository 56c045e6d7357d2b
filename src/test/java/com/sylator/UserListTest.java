/*
 * Robolectric test of UserActivity's expandable list of station users. It logs in through
 * HomesTest.login, adds a second account to the station in backend and waits until the adapter is
 * set before checking the rows. It then swipes the expanded child row to the left with synthetic
 * touch events and checks that the row's content slides aside to show a button menu.
 */
package com.sylator;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sylator.Activities.UserActivity;
import com.sylator.stubs.Backend;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The station's users in their swipe list. */
public class UserListTest extends AppTest {

    /**
     * Builds one MotionEvent at the current uptime and sends it through the view's normal dispatch
     * path, as a finger would. The event is recycled afterwards because MotionEvent objects come
     * from a pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void listsTheStationsUsersAndSwipingAUserShowsItsMenu() throws Exception {
        HomesTest.login("user@example.com", "password1", "Test User");
        Backend.Station home = backend.stations.get(com.sylator.Static.modStatic.EspID);
        backend.addAccount("friend@example.com", "password2", "Friend", true);
        home.users.add("friend@example.com");
        UserActivity screen = start(UserActivity.class);
        ExpandableListView list = screen.findViewById(R.id.userExpandlist);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // Idling runs the pending layout so the expanded rows exist as views. Index 1 is the only
        // child of group 0, and index 2 is the second group.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup group = (ViewGroup) list.getChildAt(0), child = (ViewGroup) list.getChildAt(1);
        assertEquals("Test User", ((TextView) group.findViewById(R.id.txtuser)).getText().toString());
        assertEquals("Admin", ((TextView) child.findViewById(R.id.txt_items)).getText().toString());
        assertEquals("Friend", ((TextView) list.getChildAt(2).findViewById(R.id.txtuser)).getText().toString());

        View content = child.getChildAt(1), menu = child.getChildAt(0);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // The touch starts 10 px from the right edge at the child's vertical middle, and the two
        // moves drag it 230 px left in total.
        float x = list.getWidth() - 10, y = child.getTop() + child.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 100, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 230, y);
        touch(list, MotionEvent.ACTION_UP, x - 230, y);
        // A 230 px drag ends with the content at -300, which is the full menu width of two 150 px
        // buttons, so the row snaps fully open.
        assertEquals(-300f, content.getTranslationX(), 0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(2, ((ViewGroup) menu).getChildCount());
        assertEquals(150, ((ViewGroup) menu).getChildAt(0).getWidth());
        // Both terms are non-negative, so a sum of 0 means the group row's menu has no width and
        // no buttons.
        assertEquals(0, group.getChildAt(0).getWidth() + ((ViewGroup) group.getChildAt(0)).getChildCount());
    }
}
