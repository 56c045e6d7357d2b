/*
 * Walks the app from TokenActivity through each screen it opens and prints every screen's visible
 * texts. The loop builds each activity from the intent the previous one started. It idles the main
 * looper until that activity starts another one or 5 seconds pass, then collects texts from its
 * decor view. It ends when a screen starts nothing or after ten screens.
 */
package com.sylator;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sylator.Main.TokenActivity;
import com.sylator.stubs.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would (not a test): the server stand-in on 127.0.0.1 with its one
 * account, the Picasso provider, then the launcher activity. Each screen it reaches is printed
 * with the texts it shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.shared();
        System.out.println("server stand-in at " + backend.base() + ", account user@example.com / password1");
        // Picasso takes its context from this provider, so it is registered before the first
        // screen can load an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent next = new Intent(RuntimeEnvironment.getApplication(), TokenActivity.class);
        for (int screens = 0; next != null && screens < 10; screens++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Cleared so that the wait below ends only when this activity starts another.
            next = null;
            // Real sleeps between idles give work on other threads time to finish and post its
            // results.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + type.getSimpleName() + texts);
        }
    }

    /**
     * Walks depth first. An invisible or gone view hides its whole subtree, and each non-empty
     * TextView, buttons included, adds one indented line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n   ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
