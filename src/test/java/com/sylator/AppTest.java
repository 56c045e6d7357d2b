package com.sylator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sylator.Database.Database;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test shares: the server stand-in, a fresh session, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    static {
        try {
            // A static initializer cannot throw a checked exception, so a failure to get the
            // shared backend is rethrown unchecked and stops every test class from loading.
            backend = Backend.shared();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Before
    public void freshSession() {
        backend.reset();
        // Picasso takes its context from this provider, so it has to be set up before any screen
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These session fields are static and outlive each test, so they are cleared here or one
        // test's login would carry into the next.
        modStatic.access_token = modStatic.EspID = modStatic.initialData = modStatic.username = "";
        modStatic.name = modStatic.controllername = modStatic.nameUser = modStatic.user_id = modStatic.Ev = "";
        modStatic.profileImageUrl = null;
        modStatic.sensitivity = 0.5;
    }

    /** Stores the seeded account in the app's database, as a finished login does. */
    protected static void storeAccount(String email, String password) {
        new Database(RuntimeEnvironment.getApplication()).addClient(email, password, "", "", "");
    }

    /** Runs the main looper until the condition holds, giving background tasks real time. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs what background tasks have posted back to the main thread, such as an
            // AsyncTask's onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The deadline is checked only after the condition, so a condition that holds at the
            // deadline still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        // A one-element array lets the lambda hand back the intent, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity an intent names, as the system would. */
    protected static Activity follow(Intent intent) throws Exception {
        // This needs an explicit component; an implicit intent has none, and getComponent()
        // returns null.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the newest dialog other than a progress dialog, once one shows. */
    protected static String waitForDialog() {
        // ProgressDialog is an AlertDialog, so without this check a spinner shown while a request
        // runs would be taken for the answer.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
