/*
 * Tests the locations list screen. It covers listing the account's locations with the current one
 * marked, switching the current location, and the add flow. That flow runs from the permission and
 * location-mode checks, through a GPS fix and a name, to the Wi-Fi setup screen. login() asks the
 * server with the app's own request helper and puts the token and station id into the app's static
 * session, which HomeDetailsTest also uses. Time in the add flow moves only when a test idles the
 * main looper for whole seconds, so each step's delayed work needs a tick before the next check.
 */
package com.sylator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylator.Activities.HomesActivity;
import com.sylator.Adaptors.HomeExpandAdaptor;
import com.sylator.Main.MainActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locations list, choosing the current location and adding a new one. */
public class HomesTest extends AppTest {

    /** Logs in through the server as the app does and keeps the session it gives. */
    static void login(String email, String password, String name) throws Exception {
        // The body and URL are those the app's own login uses. The reply's "response" object holds
        // the token and the current station id.
        JSONObject reply = new JSONObject(modStatic.makeRequest(modStatic.urlLoginApi,
                new JSONObject().put("email", email).put("password", password).toString()));
        modStatic.access_token = reply.getJSONObject("response").getString("token");
        modStatic.EspID = reply.getJSONObject("response").getString("stationID");
        // The display name does not come from the reply; the caller supplies it.
        modStatic.name = name;
    }

    static HomeExpandAdaptor locations(Activity homes) {
        ExpandableListView list = homes.findViewById(R.id.lstHomes);
        // The list gets its adapter only once the locations have loaded.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        return (HomeExpandAdaptor) list.getExpandableListAdapter();
    }

    /** The location's row (its child row when child is true) as the list shows it. */
    static View row(Activity homes, int location, boolean child) {
        ExpandableListView list = homes.findViewById(R.id.lstHomes);
        HomeExpandAdaptor adaptor = locations(homes);
        // A fresh view is built each call, with no view to reuse, so it shows the adapter's
        // current data. Each location has one child row, at index 0.
        return child ? adaptor.getChildView(location, 0, true, null, list) : adaptor.getGroupView(location, false, null, list);
    }

    /** A second location of the account, not the current one. */
    static Backend.Station second() {
        Backend.Account a = backend.accounts.get("user@example.com");
        // The current location is saved and put back, so the original stays current whatever
        // addStation does to it.
        String current = a.currentLocation;
        Backend.Station s = backend.addStation(a, "Office", "Ankara");
        a.currentLocation = current;
        return s;
    }

    static void tick(int seconds) {
        // Advances the main looper's clock, running the delayed work due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void drawerListsTheLocationsAndChoosingOneMakesItCurrent() throws Exception {
        Backend.Station office = second();
        // Location mode must show the ic_konum icon in the Office row.
        office.mode = "location";
        login("user@example.com", "password1", "Test User");
        MainActivity main = start(MainActivity.class);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.Homes, 0);
        // The drawer starts the list screen only after delayed work has run, hence the tick.
        tick(1);
        Activity homes = follow(waitForStart(main));

        assertEquals(2, locations(homes).getGroupCount());
        assertEquals("Office", text(row(homes, 1, false), R.id.txtHomesA));
        // The border marks the current location's row.
        assertEquals(View.VISIBLE, row(homes, 0, false).findViewById(R.id.imgBorder).getVisibility());
        assertEquals(View.INVISIBLE, row(homes, 1, false).findViewById(R.id.imgBorder).getVisibility());
        View current = row(homes, 0, true).findViewById(R.id.btnSelectedDevice);
        assertEquals(string(R.string.buttonHomeSelected), ((Button) current).getText().toString());
        // The current location's select button shows the selected text and cannot be pressed
        // again.
        assertFalse(current.isEnabled());
        ImageView mode = row(homes, 1, true).findViewById(R.id.imgOutsideTemp);
        assertEquals(R.drawable.ic_konum, shadowOf(mode.getDrawable()).getCreatedFromResId());

        row(homes, 1, true).findViewById(R.id.btnSelectedDevice).performClick();
        // Selecting reopens the list, and the server, the static session and the initial data then
        // all name Office.
        Activity again = follow(waitForStart(homes));
        assertEquals(office.stationID, backend.accounts.get("user@example.com").currentLocation);
        assertEquals(office.stationID, modStatic.EspID);
        assertTrue(modStatic.initialData.contains("\"locationName\":\"Office\""));
        assertEquals(View.VISIBLE, row(again, 1, false).findViewById(R.id.imgBorder).getVisibility());
        assertEquals(View.INVISIBLE, row(again, 0, false).findViewById(R.id.imgBorder).getVisibility());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Taps "+" with a GPS fix at 41.01, 28.97 coming in and agrees to add: the add dialog. */
    static Dialog addDialog(HomesActivity homes) {
        // Fine location is granted so that the "+" button goes ahead to wait for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations(homes);
        homes.findViewById(R.id.btnAdd).performClick();
        tick(1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.01);
        fix.setLongitude(28.97);
        // The fix comes in answer to the tracker's request; the next poll finds it.
        shadowOf(locationManager()).simulateLocation(fix);
        tick(1);
        // The confirmation dialog is a support AlertDialog, which ShadowAlertDialog does not
        // track, so it is found through ShadowDialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.newDeviceDescription), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick(1);
        // The dialog shown after agreeing is the add dialog with the map and the name field.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newLocationTakesThePhonesPositionAndANameThenOpensWifiSetup() throws Exception {
        login("user@example.com", "password1", "Test User");
        HomesActivity homes = start(HomesActivity.class);
        Dialog add = addDialog(homes);
        SupportMapFragment map = (SupportMapFragment) homes.getSupportFragmentManager().findFragmentById(R.id.mapCustom);
        MarkerOptions marker = map.map.markers.get(0);
        // The marker sits at the simulated fix, and the camera is zoomed to 15.
        assertEquals(41.01, marker.position.latitude, 1e-9);
        assertEquals(28.97, marker.position.longitude, 1e-9);
        assertEquals(15f, map.map.camera.zoom, 0);

        EditText name = add.findViewById(R.id.edtLocationCustom);
        add.findViewById(R.id.btnMatchCustom).performClick();
        // An empty name is refused on the phone.
        assertEquals(string(R.string.enterLocationName), waitForDialog());
        ShadowAlertDialog.reset();
        name.setText("home");
        add.findViewById(R.id.btnMatchCustom).performClick();
        // "home" clashes with the existing "Home" despite the different case, and the server
        // refuses it with _1603.
        assertEquals(string(R.string._1603), waitForDialog());
        name.setText("Office");
        add.findViewById(R.id.btnMatchCustom).performClick();

        Intent wifi = waitForStart(homes);
        // Wi-Fi setup opens for a new pairing, and modStatic now holds the new station's id and
        // RFID.
        assertEquals("0", wifi.getStringExtra("Rematch"));
        Backend.Station added = backend.stations.get(modStatic.EspID);
        assertEquals("Office", added.locationName);
        assertEquals(added.stationRFID, modStatic.stationRFID);
        assertTrue(homes.isFinishing());
    }

    @Test
    public void addDialogOpensAgainAfterBackAndStaysWhenTheServerDoesNotAnswer() throws Exception {
        login("user@example.com", "password1", "Test User");
        HomesActivity homes = start(HomesActivity.class);
        // Backing out of the add dialog must not stop it from opening again.
        addDialog(homes).onBackPressed();
        Dialog add = addDialog(homes);
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.edtLocationCustom)).setText("Office");
        int timeout = modStatic.timeout;
        // The request timeout is cut to 300 ms so the app gives up quickly. The finally block
        // restores it even if the test fails.
        modStatic.timeout = 300;
        try {
            // Holding the lock on the stub stops it answering until the app's request has timed
            // out.
            synchronized (backend) { // the server answers only after the app has given up
                add.findViewById(R.id.btnMatchCustom).performClick();
                FutureTask<Void> after = new FutureTask<>(() -> null); // queued behind the app's request
                AsyncTask.SERIAL_EXECUTOR.execute(after);
                // Blocks until the app's request task has ended, since this task runs only after
                // it.
                after.get();
            }
        } finally {
            modStatic.timeout = timeout;
        }
        // Runs the app's handling of the timed-out request, which must leave the dialog open and
        // the screen running.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isShowing());
        assertFalse(homes.isFinishing());
    }

    @Test
    public void newLocationNeedsPermissionLocationOnAndAFix() throws Exception {
        login("user@example.com", "password1", "Test User");
        HomesActivity homes = start(HomesActivity.class);
        locations(homes);
        homes.findViewById(R.id.btnAdd).performClick();
        // Without a location permission, "+" opens the app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(homes).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location turned off, "+" asks the user to turn it on, and agreeing opens the
        // location settings.
        Settings.Secure.putInt(homes.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        homes.findViewById(R.id.btnAdd).performClick();
        android.app.AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.locationDialogTitleDetails), shadowOf(off).getMessage().toString());
        off.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(homes).getNextStartedActivity().getAction());
        ShadowAlertDialog.reset();

        Settings.Secure.putInt(homes.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        homes.findViewById(R.id.btnAdd).performClick();
        // With location on but no fix arriving, 21 seconds pass and then the location error dialog
        // appears.
        tick(21);
        assertEquals(string(R.string.msgLocationErr), waitForDialog());
    }
}
