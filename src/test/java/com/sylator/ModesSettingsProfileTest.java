/*
 * Exercises the modes, smart location, settings and profile screens reached from MainActivity's
 * drawer and their links. Each test logs in, opens MainActivity and follows the intents screens
 * start into the next screen. It then taps sliders with touch events and waits until the Backend's
 * station or account fields hold the saved value. Slider progress maps to values as a base plus
 * progress times a step. Mode temperatures are 5 + p × 0.5, calibration is p × step − 8 with the
 * loaded sensitivity as step, and the radius is p × 49 / 50 + 1 km. Expected values come from the
 * progress a tap reached, not from the tap's fraction.
 */
package com.sylator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.sylator.Activities.ModesActivity;
import com.sylator.Activities.ProfileSettingsActivity;
import com.sylator.Activities.SettingsActivity;
import com.sylator.Activities.SmartLocationActivity;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;
import com.sylator.stubs.Images;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModesSettingsProfileTest extends AppTest {
    private ActivityController<MainActivity> main;

    /**
     * Looked up by the account's currentLocation on every call, so it follows whichever station
     * the account points to at that time.
     */
    private Backend.Station station() {
        return backend.stations.get(account().currentLocation);
    }

    private Backend.Account account() {
        return backend.accounts.get("user@example.com");
    }

    /** Logs in with the stored account as the launcher does and opens the station screen. */
    private void openMain() {
        storeAccount("user@example.com", "password1");
        // Kept as a controller so tests can drive MainActivity's lifecycle later.
        main = Robolectric.buildActivity(MainActivity.class, waitForStart(start(TokenActivity.class))).setup();
    }

    /** Picks a drawer item of the station screen and opens the screen it starts. */
    private Activity fromDrawer(int item) throws Exception {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // 300 ms of clock time lets the screen act on the pick and start the next activity before
        // its intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return follow(shadowOf(main.get()).getNextStartedActivity());
    }

    /** Clicks a link or button and opens the screen it starts. */
    private static Activity open(Activity from, int id) throws Exception {
        // No idle follows the click, so the next screen must be started during the click itself.
        from.findViewById(id).performClick();
        return follow(shadowOf(from).getNextStartedActivity());
    }

    /** Taps the slider at a fraction of its width, as a finger would, and returns the new progress. */
    private static int slide(Activity screen, int id, float fraction) {
        SeekBar bar = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // x lies on the padded track, where fraction 0 is its left end and 1 its right end; the
        // progress reached follows the SeekBar's own rounding.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up 50 ms apart at one point make a tap; the tests then wait for the save
        // that follows the release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return bar.getProgress();
    }

    private static int progress(Activity screen, int id) {
        return ((SeekBar) screen.findViewById(id)).getProgress();
    }

    @Test
    public void modesLoadSaveOnReleaseAndReset() throws Exception {
        // 21.5 degrees loads as progress (21.5 − 5) / 0.5 = 33. The radius is set to check that it
        // survives a set point save.
        station().modes.put("home", 21.5);
        station().radius = 12;
        openMain();
        ModesActivity modes = (ModesActivity) fromDrawer(R.id.Modes);
        waitUntil(() -> text(modes, R.id.txtHomeDegree).equals("21.5°C"));
        // 19.0 for sleep is the Backend's own value, as the test sets none.
        assertEquals("19.0°C", text(modes, R.id.txtSleepDegree));
        // steps of modStatic.sensitivity (0.5) above 5 degrees: 25 degrees in 50 steps
        assertEquals(50, ((SeekBar) modes.findViewById(R.id.seekHome)).getMax());
        assertEquals(33, progress(modes, R.id.seekHome));

        // If the tap lands on progress 40, home is 5 + 40 × 0.5 = 25.0, and that value must reach
        // the Backend.
        double home = 5 + slide(modes, R.id.seekHome, 0.8f) * 0.5;
        waitUntil(() -> (double) station().modes.get("home") == home);
        assertEquals(String.format("%.1f°C", home), text(modes, R.id.txtHomeDegree));
        // The save changes only home, so night keeps its 19.0.
        assertEquals(19.0, station().modes.get("night"));
        assertEquals("a set point save keeps the smart location", 12, station().radius);

        // This button resets the modes: home comes back as 22.0, shown at progress (22 − 5) / 0.5
        // = 34.
        modes.findViewById(R.id.btnSaveParams).performClick();
        waitUntil(() -> text(modes, R.id.txtHomeDegree).equals("22.0°C"));
        assertEquals(22.0, station().modes.get("home"));
        assertEquals(34, progress(modes, R.id.seekHome));
    }

    @Test
    public void smartLocationShowsTheStationWithItsRadiusAndSaves() throws Exception {
        station().radius = 12;
        station().inTemperature = 23;
        station().outTemperature = 17;
        openMain();
        // The link with id txtReportDate on the modes screen opens the smart location screen.
        AppCompatActivity smart = (AppCompatActivity) open(fromDrawer(R.id.Modes), R.id.txtReportDate);
        assertTrue(smart instanceof SmartLocationActivity);
        waitUntil(() -> text(smart, R.id.txtRangeIn).equals("23.0°C"));
        assertEquals("17.0°C", text(smart, R.id.txtRangeOut));
        assertEquals("12.0Km", text(smart, R.id.txtRangeSettings));
        // The fragment's map object records the circles and camera position the screen set.
        GoogleMap map = ((SupportMapFragment) smart.getSupportFragmentManager().findFragmentById(R.id.mapFragmentSmartLocation)).map;
        CircleOptions circle = map.circles.get(0);
        assertEquals(1, map.circles.size());
        // One circle at the station's coordinates, with 12 km drawn as 12000 m.
        assertEquals(station().latitude, circle.center.latitude, 1e-9);
        assertEquals(station().longitude, circle.center.longitude, 1e-9);
        assertEquals(12000, circle.radius, 1e-9);
        assertEquals(10, map.camera.zoom, 1e-9); // 15 - log2(12000 m / 500)

        // Integer arithmetic: progress 0 gives 1 km, and progress 15 gives 735 / 50 = 14, plus 1,
        // so 15 km.
        int radius = slide(smart, R.id.seekRange, 0.3f) * 49 / 50 + 1;
        waitUntil(() -> station().radius == radius);
        ReportsAndWeatherTest.settle(); // the save's reply lands before the next slider moves, as a user's pace gives
        // The circle is redrawn at the saved radius in metres.
        assertEquals(radius * 1000, map.circles.get(0).radius, 1e-9);
        // Inside temperature uses 5 + p × 0.5 like the modes. Its save keeps the radius and the
        // outside 17.0 as loaded.
        double in = 5 + slide(smart, R.id.seekBarRangeIn, 0.6f) * 0.5;
        waitUntil(() -> station().inTemperature == in);
        assertEquals(radius, station().radius);
        assertEquals(17.0, station().outTemperature, 1e-9);
    }

    @Test
    public void settingsLoadAndSave() throws Exception {
        // Calibration 1.5 loads at progress 19 with the default step 0.5. The 0.5 °C sensitivity
        // is the Backend's own.
        station().calibration = 1.5;
        openMain();
        SettingsActivity settings = (SettingsActivity) fromDrawer(R.id.Settings);
        waitUntil(() -> text(settings, R.id.txtCalib).equals("1.5°C"));
        assertEquals("0.5°C", text(settings, R.id.txtTemp));
        assertEquals(19, progress(settings, R.id.seekCalib)); // -8 + 19 * 0.5

        // The value comes from the progress reached; progress 8, for example, gives 8 × 0.5 − 8 =
        // −4.0.
        double calibration = slide(settings, R.id.seekCalib, 0.25f) * 0.5 - 8;
        waitUntil(() -> station().calibration == calibration);
        // A tap at the right end picks the largest sensitivity, 1.0 °C.
        slide(settings, R.id.seekTemp, 1f);
        waitUntil(() -> station().sensitivity == 1.0);
        // the save reply is shown, the backlight state with it
        waitUntil(() -> text(settings, R.id.txtTemp).equals("1.0°C"));
        ImageView backLight = settings.findViewById(R.id.imgBackLightState);
        assertEquals(R.drawable.onicon, shadowOf(backLight.getDrawable()).getCreatedFromResId());
        // Saving the sensitivity leaves the calibration just sent in place.
        assertEquals(calibration, station().calibration, 1e-9);
    }

    @Test
    public void settingsCalibrationBarFollowsTheLoadedSensitivity() throws Exception {
        // Sensitivity 0.3 shows on seekTemp as progress 3, at one step per 0.1.
        station().sensitivity = 0.3;
        station().calibration = -0.2;
        openMain();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        waitUntil(() -> progress(settings, R.id.seekTemp) == 3);
        assertEquals("-0.2°C", text(settings, R.id.txtCalib)); // 26 steps of 0.3 above -8

        // a finer sensitivity, saved, then loaded again as the screen comes back to the front
        slide(settings, R.id.seekTemp, 0f);
        // The tap at the left end saves the finest sensitivity, 0.1.
        waitUntil(() -> station().sensitivity == 0.1);
        // Stopping and restarting the screen makes it load again with the new step.
        screen.pause().stop().restart().start().resume();
        // With step 0.1 the bar spans −8 to 8 in 160 steps, and −0.2 sits at (−0.2 + 8) / 0.1 =
        // 78.
        waitUntil(() -> ((SeekBar) settings.findViewById(R.id.seekCalib)).getMax() == 160);
        assertEquals(78, progress(settings, R.id.seekCalib));
        assertEquals("-0.2°C", text(settings, R.id.txtCalib));
        assertEquals(-0.2, station().calibration, 1e-9);
    }

    /** Picasso hands over its results in batches after 200 ms of the (fake) clock. */
    private static boolean picassoTick() {
        // Returns true so it can lead an && inside a waitUntil condition, moving the clock 100 ms
        // on each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private ProfileSettingsActivity openProfile() throws Exception {
        openMain();
        // On the settings screen, the txtReportDate link opens the profile screen.
        return (ProfileSettingsActivity) open(fromDrawer(R.id.Settings), R.id.txtReportDate);
    }

    private void rename(Activity profile, String name) {
        // Reset so the latest dialog is the one this click opens. Its view is the name field, and
        // the positive button confirms.
        ShadowAlertDialog.reset();
        profile.findViewById(R.id.btnUpdateName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileShowsTheAccountAndRenamesIt() throws Exception {
        ProfileSettingsActivity profile = openProfile();
        assertEquals("user@example.com", text(profile, R.id.txtProfileEmail));
        assertEquals("Test User", text(profile, R.id.txtProfileUserName));

        // An empty name is refused on the device: the invalidName dialog shows, and no SetNameApi
        // request is logged.
        rename(profile, "");
        assertEquals(string(R.string.invalidName), waitForDialog());
        assertFalse(backend.log.toString().contains("SetNameApi"));

        rename(profile, "Ayse Yilmaz");
        waitUntil(() -> text(profile, R.id.txtProfileUserName).equals("Ayse Yilmaz"));
        // The new name is also kept in modStatic.name.
        assertEquals("Ayse Yilmaz", modStatic.name);

        // back on the station screen, the drawer shows the new name
        main.pause().stop().restart().start().resume();
        // Five seconds of clock time let the resumed screen's timers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView drawerName = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtNavHeader);
        waitUntil(() -> drawerName.getText().toString().equals("Ayse Yilmaz"));
    }

    @Test
    public void profilePhotoFromTheGalleryIsSentAndShown() throws Exception {
        ProfileSettingsActivity profile = openProfile();
        String before = account().photoURL;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picked content URI is registered with a small PNG so that the screen can open it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Images.png(0x43A047)));

        ShadowAlertDialog.reset();
        profile.findViewById(R.id.btnUpdatePhoto).performClick();
        // Item 1 of the photo dialog is the gallery. It starts an ACTION_PICK for a result, which
        // is answered here with the URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // Done once the account's photo URL has changed and the app holds the same URL in
        // modStatic.profileImageUrl.
        waitUntil(() -> !before.equals(account().photoURL) && account().photoURL.equals(modStatic.profileImageUrl));
        // The log line is the endpoint name, a space and the JSON body. Its data object carries
        // the type and the photo as a JPEG data URL, though a PNG was picked.
        String upload = backend.log.stream().filter(line -> line.startsWith("SetPhotoApi ")).findFirst().get();
        JSONObject sent = new JSONObject(upload.substring("SetPhotoApi ".length())).getJSONObject("data");
        assertEquals("profile", sent.getString("type"));
        assertTrue(sent.getString("image").startsWith("data:image/jpeg;base64,"));
        ImageView photo = profile.findViewById(R.id.imgProfile);
        // the picked photo as the screen scaled it (480 x 640), loaded back from the served URL
        waitUntil(() -> picassoTick() && photo.getDrawable().getIntrinsicWidth() == 480);
    }

    @Test
    public void profileCameraAsksForTheMissingPermission() throws Exception {
        ProfileSettingsActivity profile = openProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAlertDialog.reset();
        profile.findViewById(R.id.btnUpdatePhoto).performClick();
        // Item 0 is the camera; with only the storage permissions granted, the screen requests
        // exactly the camera permission.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(profile).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void offlineScreensAskForAConnection() {
        // A null active network makes each screen see no connection.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : new Class[]{ModesActivity.class, SmartLocationActivity.class,
                SettingsActivity.class, ProfileSettingsActivity.class}) {
            // Reset per screen so the latest toast belongs to the screen just started; the class
            // name labels a failing assertion.
            ShadowToast.reset();
            start(screen);
            assertEquals(screen.getSimpleName(), string(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        }
        // No screen sent any request while offline.
        assertTrue(backend.log.isEmpty());
    }
}
