/*
 * Exercises MainActivity against the Backend's station and account data. Each test logs in through
 * TokenActivity with a stored account and builds MainActivity from the intent that screen started.
 * It then advances the paused main looper's clock so the screen's timers fetch and post. Tests
 * change fields of the Backend's objects before opening to shape the first fetch, or afterwards to
 * check that the timers pick the change up. Results are read from views, from those objects and
 * from the Backend's request log. The controller and main fields are set by openMain or by tests
 * that build the screen themselves.
 */
package com.sylator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylator.Activities.HomesActivity;
import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Activities.ModesActivity;
import com.sylator.Activities.ProgramModeActivity;
import com.sylator.Activities.SettingsActivity;
import com.sylator.Activities.WeatherActivity;
import com.sylator.Database.Database;
import com.sylator.Gps.GoogleService;
import com.sylator.Help.HelpActivity;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Reports.NewReportsActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend.Station station;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void tasksRunInline() {
        // Requests run when started and their replies on the next idle, in the order the timers ask.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The first station in the Backend's map. Tests write its fields directly, and the
        // assertions below read the same object after the app's requests change it.
        station = backend.stations.values().iterator().next();
    }

    /**
     * Moves the clock forward and runs every task due by then, delayed timer posts included;
     * idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in with the stored account as the app starts, opens the main screen and lets its first timer cycle fetch both bundles. */
    private void openMain() {
        storeAccount("user@example.com", "password1");
        Intent next = waitForStart(start(TokenActivity.class));
        // The intent TokenActivity started is passed on, so MainActivity opens as it would right
        // after login.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        idle(7000);
    }

    private String title() {
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs what the click posted, such as handling replies to requests it sent.
        idle(0);
    }

    private void press(int arrow) {
        // Only an ACTION_UP at the view's origin is sent, and nothing is idled, so any send the
        // arrow schedules waits for the caller's next idle.
        main.findViewById(arrow).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void drawerItem(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Picks the item through the menu as a tap would, then gives the screen 250 ms of clock
        // time to act on it.
        idle(250);
    }

    /** The newest request to the endpoint, as the stand-in logged it. */
    private String lastSent(String endpoint) {
        // Searches from the end so the newest entry wins; the trailing space keeps one endpoint
        // name from matching a longer name that starts with it.
        for (int i = backend.log.size() - 1; i >= 0; i--)
            if (backend.log.get(i).startsWith(endpoint + " "))
                return backend.log.get(i);
        // An empty result makes the callers' contains checks fail instead of throwing.
        return "";
    }

    private String row(int position) {
        ListView list = main.findViewById(R.id.lstbottom);
        // The row is built straight from the adapter with no recycled view, so any position can be
        // read without scrolling the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtMainPageList)).getText().toString();
    }

    @Test
    public void showsTheStationFromTheBundles() {
        // 19.9 is shown split, with the whole degrees 19 in txtProgress and the remainder .9 in
        // txtOndalik.
        station.temperature = 19.9;
        openMain();
        assertEquals("19", text(main, R.id.txtProgress));
        assertEquals(".9 °", text(main, R.id.txtOndalik));
        // The set point 22.0, the weather 14.0 °C and the user name come from the Backend's own
        // data, as this test sets none of them.
        assertEquals("22.0°", text(main, R.id.txtSetDegree));
        assertEquals(R.drawable.js_images_aktificon, shadowOf(((ImageView) main.findViewById(R.id.imageFire)).getDrawable()).getCreatedFromResId());
        assertEquals(string(R.string.msgHome), title());
        assertEquals(main.getResources().getColor(R.color.evmodu), ((TextView) main.findViewById(R.id.txtHomeImg)).getCurrentTextColor());
        // The arrows are hidden outside manual mode; modeButtonsSendTheirModes checks that only
        // manual shows them.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnUp).getVisibility());
        assertEquals(string(R.string.stationOnline), row(0));
        assertEquals(string(R.string.locationText) + ": Home", row(1));
        assertEquals(string(R.string.weatherText) + ": 14.0 °C", row(2));
        assertEquals(string(R.string.userText) + ": Test User", row(3));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Test User", ((TextView) header.findViewById(R.id.txtNavHeader)).getText().toString());
        assertEquals("Home", ((TextView) header.findViewById(R.id.txtNavHeaderMail)).getText().toString());
        ImageView photo = header.findViewById(R.id.imgProfilPhoto);
        // Picasso loads the header photo asynchronously, so the check polls until the view holds
        // Picasso's drawable, matched by class name.
        waitUntil(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void timersFetchTheStationAgain() {
        openMain();
        // Changed after the first fetch. The 8 s idle spans another timer cycle, so the new
        // temperature and the offline row appear with no user action.
        station.temperature = 24.3;
        station.connectionProblem = true;
        idle(8000);
        assertEquals("24", text(main, R.id.txtProgress));
        assertEquals(".3 °", text(main, R.id.txtOndalik));
        assertEquals(string(R.string.stationOffline), row(0));
    }

    @Test
    public void arrowsStepTheManualSetPointWithinTheLimitsAndSendIt() {
        // With a step of 1.0 and the manual set point at 29.0, three up presses give 29 → 30 and
        // then stay at 30.0, the upper limit.
        station.sensitivity = 1.0;
        station.mode = "manual";
        station.modes.put("manual", 29.0);
        station.setPoint = 29.0;
        openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnUp).getVisibility());
        press(R.id.btnUp);
        press(R.id.btnUp);
        press(R.id.btnUp);
        assertEquals("30.0°", text(main, R.id.txtSetDegree));
        // The 3 s idle lets the pending send go out; the request carries the temperature as a
        // string together with the mode.
        idle(3000);
        assertTrue(lastSent("PostUpdateControllerApi"), lastSent("PostUpdateControllerApi").contains("\"temperature\":\"30.0\",\"mode\":\"manual\""));
        assertEquals(30.0, station.setPoint, 0);
        assertEquals("30.0°", text(main, R.id.txtSetDegree));
        // The reply stops the 3 s resend; the next timer fetch brings a set point changed elsewhere.
        station.modes.put("manual", 6.0);
        station.setPoint = 6.0;
        idle(8000);
        // Counting over the whole log proves that no second update request went out during those 8
        // s.
        assertEquals(1, backend.log.stream().filter(r -> r.startsWith("PostUpdateControllerApi")).count());
        // From the fetched 6.0, two down presses give 6 → 5 and then stay at 5.0, the lower limit.
        press(R.id.btndown);
        press(R.id.btndown);
        assertEquals("5.0°", text(main, R.id.txtSetDegree));
        idle(3000);
        // The clamped value is what reaches the Backend.
        assertEquals(5.0, station.setPoint, 0);
    }

    @Test
    public void modeButtonsSendTheirModes() {
        openMain();
        // The fab opens the bottom panel that holds the mode buttons.
        click(R.id.fab);
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewbottom).getVisibility());
        // Parallel arrays: button i sends modes[i] and sets the title titles[i]. Manual comes
        // first, so only index 0 expects the arrows to show.
        int[] buttons = {R.id.btnManuel, R.id.btnEv, R.id.btnDisari, R.id.btnUyku, R.id.btnProgram};
        String[] modes = {"manual", "home", "outside", "night", "calendar"};
        int[] titles = {R.string.msgManual, R.string.msgHome, R.string.msgOutside, R.string.msgSleep, R.string.msgProgram};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(lastSent("PostUpdateControllerApi").contains("\"mode\":\"" + modes[i] + "\""));
            assertEquals(modes[i], station.mode);
            assertEquals(string(titles[i]), title());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.btnUp).getVisibility());
        }
    }

    @Test
    public void locationModeStartsGoogleServiceWhichPostsThePosition() throws Exception {
        // Both location permissions are granted and the same fix is set for the network and GPS
        // providers, so either provider returns it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.43);
        fix.setLongitude(27.15);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        openMain();
        click(R.id.fab);
        click(R.id.btnKonum);
        assertEquals("location", station.mode);
        assertEquals(string(R.string.locationMode), title());
        // The shadow only records the start, so the service is built from that intent, and create
        // runs its onCreate.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoogleService.class.getName(), started.getComponent().getClassName());
        ServiceController<GoogleService> service = Robolectric.buildService(GoogleService.class, started).create();
        Backend.Account account = backend.accounts.get("user@example.com");
        // The service posts the fix to the Backend's account; waitUntil polls until both
        // coordinates match.
        waitUntil(() -> account.latitude == 38.43 && account.longitude == 27.15);
        // MainActivity's private lat field is read by reflection to show that the position reaches
        // the screen as well; Double.equals also copes with a null field.
        Field lat = MainActivity.class.getDeclaredField("lat");
        lat.setAccessible(true);
        waitUntil(() -> {
            try {
                return Double.valueOf(38.43).equals(lat.get(main));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        });
        // Destroyed at the end so its onDestroy runs within the test.
        service.destroy();
    }

    @Test
    public void locationModeStartsTheServiceWithApproximateLocationOnly() {
        // Only the coarse permission is granted, yet the mode still switches and the service still
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        openMain();
        click(R.id.fab);
        click(R.id.btnKonum);
        assertEquals("location", station.mode);
        assertEquals(GoogleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void outsideAndNightWaitForTheInitialBundle() {
        storeAccount("user@example.com", "password1");
        Intent next = waitForStart(start(TokenActivity.class));
        // An empty initialData before the screen is built leaves it without the first bundle. The
        // outside and night buttons then have no effect, and the mode stays home.
        modStatic.initialData = "";
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        click(R.id.fab);
        click(R.id.btnDisari);
        click(R.id.btnUyku);
        assertEquals("home", station.mode);
        // After the first timer cycle fills the bundle, the night button works.
        idle(7000);
        click(R.id.btnUyku);
        assertEquals("night", station.mode);
    }

    @Test
    public void turnOffItemSwitchesThePower() {
        openMain();
        // The Backend's station turns off at once; the title shows stationOff only after a timer
        // fetch brings the new state back.
        drawerItem(R.id.TurnOff);
        assertFalse(station.status);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(string(R.string.TurnOn), nav.getMenu().findItem(R.id.TurnOff).getTitle().toString());
        idle(8000);
        assertEquals(string(R.string.stationOff), title());
        // Picking the same item again, now titled TurnOn, switches the station back on.
        drawerItem(R.id.TurnOff);
        assertTrue(station.status);
        assertEquals(string(R.string.TurnOff), nav.getMenu().findItem(R.id.TurnOff).getTitle().toString());
        idle(8000);
        assertEquals(string(R.string.msgHome), title());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        openMain();
        int[] items = {R.id.Homes, R.id.Modes, R.id.ProgramMode, R.id.Reports, R.id.Weather, R.id.Settings, R.id.Help};
        Class<?>[] screens = {HomesActivity.class, ModesActivity.class, ProgramModeActivity.class, NewReportsActivity.class,
                WeatherActivity.class, SettingsActivity.class, HelpActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the start
        // caused by its own item.
        for (int i = 0; i < items.length; i++) {
            drawerItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backWithTheDrawerClosedAsksBeforeLeaving() {
        openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened and closed without animation so the drawer state is in place before back is
        // pressed.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it; a second of idling shows that no exit dialog
        // was raised.
        main.onBackPressed();
        idle(1000);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertEquals(string(R.string.msgExit), waitForDialog());
        // Confirming the exit dialog finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutInLocationModeForgetsTheAccount() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMain();
        click(R.id.fab);
        // Location mode is entered, left for home and entered again before logging out.
        click(R.id.btnKonum);
        click(R.id.btnEv);
        click(R.id.btnKonum);
        drawerItem(R.id.Logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The logout leaves no client rows in the app's database.
        assertTrue(new Database(app).ListClient().isEmpty());
        // The screen is torn down so that its pause, stop and destroy steps run while the station
        // is in location mode.
        controller.pause().stop().destroy();
    }

    @Test
    public void offlineFirstResumeWarnsAndPollsOnceOnlineAgain() {
        storeAccount("user@example.com", "password1");
        Intent next = waitForStart(start(TokenActivity.class));
        // The live network info is kept for restoring later; a null active network makes the app
        // see no connection.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Cleared initialData makes this resume the first one, with no bundle yet.
        modStatic.initialData = "";
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        assertEquals(string(R.string.checkConnection), waitForDialog());
        shadowOf(network).setActiveNetworkInfo(online);
        // Pausing and resuming with the network back starts the polling. 21 is the whole-degree
        // part of the Backend's default temperature, as this test sets none.
        controller.pause().resume();
        idle(7000);
        assertEquals("21", text(main, R.id.txtProgress));
    }
}
