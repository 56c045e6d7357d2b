/*
 * Drives the app's device pairing flow under Robolectric against the backend stub and the device
 * stub, checking the screens shown, the values the device receives and what the server records.
 * Before each test, freshDevice points the device stub at the first seeded station, clears its
 * Wi-Fi credentials, grants the storage, location and Wi-Fi permissions, joins a "Home" network
 * and aims the app's device address at the stub's port. The helper pair chains the Wi-Fi screen,
 * the device parameter screen and the map screen, and the two full-flow tests differ only in how
 * they reach the Wi-Fi screen. The other tests exercise one screen each: Up navigation, the
 * network list, form checks, a silent device, registration of a station someone else owns, the
 * older pairing screen, permission recovery and a scan that empties the list.
 */
package com.sylator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.sylator.Activities.HomesActivity;
import com.sylator.Activities.Login.InvitedUserActivity;
import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Activities.MapsActivity;
import com.sylator.Activities.Process.DeviceParameter;
import com.sylator.Activities.Process.selectwlan;
import com.sylator.Activities.Process.selectwlanrematch;
import com.sylator.Database.Database;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;
import com.sylator.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PairingTest extends AppTest {
    /**
     * The device stub the app talks to; its id, ssid and password are reset in freshDevice and
     * read back after a save.
     */
    private Device device;
    /**
     * The first seeded station, whose ID the device stub reports; tests check its initialized
     * flag, latitude and the account's current location after pairing.
     */
    private Backend.Station station;

    @Before
    public void freshDevice() throws Exception {
        device = Device.shared();
        station = backend.stations.values().iterator().next();
        // The device reports the station's ID, so pair can assert that modStatic.EspID ends up
        // equal to it.
        device.id = station.stationID;
        // Empty credentials let saveChecksTheForm assert that nothing reached the device, while
        // pair asserts they become "Home" and "abcdefgh".
        device.ssid = device.password = "";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        // The phone starts on "Home"; pair later expects that name, in quotes, as the ID extra of
        // the device screen even after the phone has switched to the device's network.
        joinWifi("Home");
        // Loopback host and the stub's port make the app's device requests reach the stub;
        // aDeviceThatDoesNotAnswerKeepsTheScreen overwrites the port afterwards.
        modStatic.url = "127.0.0.1";
        modStatic.port = device.port();
    }

    /**
     * Replaces the Wi-Fi connection info with one naming the given SSID; a screen sees the change
     * only when it reads the network again, which is why pair pauses and resumes the screen after
     * calling this.
     */
    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Reports a connected Wi-Fi network as active; without it a valid save only shows the
     * msgCheckInternet toast, as saveChecksTheForm shows.
     */
    private static void onWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs the seeded account in through the server, as the app does, for a session. */
    private static void logIn() {
        // Only checks that the login reply contains "success"; the session token is then copied
        // from the backend's account record instead of being parsed out of the reply.
        assertTrue(modStatic.makeRequest(modStatic.urlLoginApi, "{\"email\":\"user@example.com\",\"password\":\"password1\"}").contains("success"));
        modStatic.access_token = backend.accounts.get("user@example.com").token;
    }

    /**
     * Fills the SSID, password and confirmation fields and presses save without waiting for any
     * result.
     */
    private static void fill(Activity screen, String ssid, String password, String again) {
        ((EditText) screen.findViewById(R.id.edtSsid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.edtPass)).setText(password);
        ((EditText) screen.findViewById(R.id.edtPassA)).setText(again);
        screen.findViewById(R.id.btnSave).performClick();
    }

    /**
     * The dialog record is reset after each read, so the next call in a sequence reads only the
     * dialog its own save raised.
     */
    private static String saveShows(Activity screen, String ssid, String password, String again) {
        fill(screen, ssid, password, again);
        String message = waitForDialog();
        ShadowAlertDialog.reset();
        return message;
    }

    /** Goes from the Wi-Fi screen through the device to the place screen and saves the place there. */
    private MapsActivity pair(Intent wifiScreen) throws Exception {
        // setup brings the screen up to resumed; the controller is kept so the screen can be
        // paused and resumed once the phone's network changes.
        ActivityController<selectwlanrematch> pairing = Robolectric.buildActivity(selectwlanrematch.class, wifiScreen).setup();
        Activity screen = pairing.get();
        // Continue stays disabled while the phone is still on "Home" rather than on the device's
        // network.
        assertFalse(screen.findViewById(R.id.btnContinueA).isEnabled());
        screen.findViewById(R.id.btnDeviceChooseA).performClick();
        // The choose button sends the user to the system Wi-Fi picker; the test then plays the
        // user joining the device network "AC400-7F".
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(screen).getNextStartedActivity().getAction());
        joinWifi("AC400-7F");
        // Only after pause and resume does the screen read the new network and enable Continue.
        pairing.pause().resume();
        assertTrue(screen.findViewById(R.id.btnContinueA).isEnabled());
        screen.findViewById(R.id.btnContinueA).performClick();

        // Continue opens the device parameter screen, whose ID extra carries the earlier network
        // name in quotes.
        Intent parameters = shadowOf(screen).getNextStartedActivity();
        assertEquals("\"Home\"", parameters.getStringExtra("ID"));
        DeviceParameter deviceScreen = (DeviceParameter) follow(parameters);
        // The SSID field is prefilled with the same name without the quotes.
        assertEquals("Home", text(deviceScreen, R.id.edtSsid));
        onWifiNetwork();
        fill(deviceScreen, "Home", "abcdefgh", "abcdefgh");
        // Returns once the device has answered and the next screen is started; by then the device
        // stub holds the credentials and the app's EspID is the ID the device reported.
        Intent maps = waitForStart(deviceScreen);
        assertEquals("Home", device.ssid);
        assertEquals("abcdefgh", device.password);
        assertEquals(device.id, modStatic.EspID);
        // The map screen receives Mode "R" and the "DM" extra handed on from the device screen.
        assertEquals("R", maps.getStringExtra("Mode"));
        assertEquals("DM", maps.getStringExtra("DM"));

        MapsActivity mapScreen = (MapsActivity) follow(maps);
        // Save is pressed only once the map shows a marker, since the saved position is the
        // marker's; firstSetUp compares marker 0's latitude with the station's.
        waitUntil(() -> !map(mapScreen).markers.isEmpty());
        mapScreen.findViewById(R.id.btnSave).performClick();
        // Returned with save already pressed, so the caller's waitForStart picks up the screen
        // that follows.
        return mapScreen;
    }

    @Test
    public void firstSetUpPairsTheDeviceAndOpensTheStation() throws Exception {
        // Starting uninitialized lets the test show that the save on the map marks the station
        // initialized.
        station.initialized = false;
        storeAccount("user@example.com", "password1");
        // With a stored account the token screen leads straight to the Wi-Fi screen, with Rematch
        // "1".
        Intent wifiScreen = waitForStart(start(TokenActivity.class));
        assertEquals("1", wifiScreen.getStringExtra("Rematch"));
        MapsActivity mapScreen = pair(wifiScreen);
        Intent main = waitForStart(mapScreen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(station.initialized);
        assertEquals(map(mapScreen).markers.get(0).position.latitude, station.latitude, 1e-9);
        assertEquals(station.stationID, backend.accounts.get("user@example.com").currentLocation);
    }

    @Test
    public void aLocationAddedInHomesIsPairedUnderItsName() throws Exception {
        // The Homes screen opens the add dialog, the custom name "Bag Evi" is typed, and its match
        // button leads to the Wi-Fi screen.
        HomesTest.login("user@example.com", "password1", "Test User");
        HomesActivity homes = start(HomesActivity.class);
        Dialog add = HomesTest.addDialog(homes);
        ((EditText) add.findViewById(R.id.edtLocationCustom)).setText("Bag Evi");
        add.findViewById(R.id.btnMatchCustom).performClick();
        // The device now reports a second station, so pairing registers ST0900 rather than the
        // seeded one.
        device.id = "ST0900";
        // Reads inside out: the intent Homes started opens pair, and the map screen's next start
        // must be the main screen.
        assertEquals(MainActivity.class.getName(), waitForStart(pair(waitForStart(homes))).getComponent().getClassName());

        Activity again = start(HomesActivity.class);
        // A fresh Homes screen lists two locations; row 1 carries the new name and shows its
        // border image.
        assertEquals(2, HomesTest.locations(again).getGroupCount());
        View paired = HomesTest.row(again, 1, false);
        assertEquals("Bag Evi", HomesTest.text(paired, R.id.txtHomesA));
        assertEquals(View.VISIBLE, paired.findViewById(R.id.imgBorder).getVisibility());
        assertTrue(backend.stations.get("ST0900").initialized);
    }

    /**
     * The Rematch extra decides where Up leads: "1" back to login, "0" to the Homes parent.
     */
    private static Intent pairingScreen(String rematch) {
        return new Intent(RuntimeEnvironment.getApplication(), selectwlanrematch.class).putExtra("Rematch", rematch);
    }

    @Test
    public void upLeavesTheWayTheScreenWasOpened() {
        selectwlanrematch afterLogin = start(selectwlanrematch.class, pairingScreen("1"));
        // With Rematch "1" the action bar shows Up, and pressing it starts LoginActivity and
        // finishes this screen.
        assertTrue((afterLogin.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(afterLogin).clickMenuItem(android.R.id.home));
        assertEquals(LoginActivity.class.getName(), shadowOf(afterLogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(afterLogin.isFinishing());

        Activity fromHomes = start(selectwlanrematch.class, pairingScreen("0"));
        assertTrue(shadowOf(fromHomes).clickMenuItem(android.R.id.home));
        // With Rematch "0" Up starts nothing directly; the declared parent resolves to
        // HomesActivity.
        assertNull(shadowOf(fromHomes).getNextStartedActivity());
        assertEquals(HomesActivity.class.getName(), NavUtils.getParentActivityIntent(fromHomes).getComponent().getClassName());
    }

    /**
     * The extras selectwlanrematch sends in pair, so the device screen can be opened on its own.
     */
    private static Intent deviceParameter() {
        return new Intent(RuntimeEnvironment.getApplication(), DeviceParameter.class).putExtra("ID", "\"Home\"").putExtra("DM", "DM");
    }

    @Test
    public void nearbyNetworksAreListedStrongestFirstAndFillTheName() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Scan results are given weakest, strongest, middle (-85, -40, -62); the list must show
        // them by level descending: Home, Cafe, Office.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "00:00:00:00:00:01", "", -85, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "", -62, 2412)));
        DeviceParameter screen = start(DeviceParameter.class, deviceParameter());
        ListView list = screen.findViewById(R.id.list_wifilist);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        String[] names = {"Home", "Cafe", "Office"};
        int[] levels = {-40, -62, -85};
        for (int i = 0; i < 3; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txtWifi)).getText().toString());
            // The signal column shows whatever modStatic.getRssiLevel gives for the row's level.
            assertEquals(modStatic.getRssiLevel(screen, levels[i]), ((TextView) row.findViewById(R.id.txtRSSI)).getText().toString());
        }
        // Clicking position 2, the weakest network "Office", copies its name into the SSID field.
        list.performItemClick(null, 2, 2);
        assertEquals("Office", text(screen, R.id.edtSsid));
    }

    @Test
    public void saveChecksTheFormAndTheWifiBeforeTalkingToTheDevice() {
        DeviceParameter screen = start(DeviceParameter.class, deviceParameter());
        // Each case stops at the first failing check: empty SSID, then a blank password " " gets
        // errpass rather than a length error, so the blank check runs before the length check.
        assertEquals(string(R.string.msgSsidEmpty), saveShows(screen, "", "abcdefgh", "abcdefgh"));
        assertEquals(string(R.string.errpass), saveShows(screen, "Home", " ", "abcdefgh"));
        // Seven characters fail the length check while the eight-character "abcdefgh" passes, so
        // eight is the shortest accepted password.
        assertEquals(string(R.string.errorpasslength), saveShows(screen, "Home", "abcdefg", "abcdefg"));
        // An empty confirmation gets errpass, and a confirmation differing in its last letter gets
        // errconfpass.
        assertEquals(string(R.string.errpass), saveShows(screen, "Home", "abcdefgh", ""));
        assertEquals(string(R.string.errconfpass), saveShows(screen, "Home", "abcdefgh", "abcdefgx"));
        // A valid form with no active Wi-Fi network only toasts and leaves the device's SSID
        // empty.
        fill(screen, "Home", "abcdefgh", "abcdefgh");
        assertEquals(string(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
        assertEquals("", device.ssid);
    }

    @Test
    public void aDeviceThatDoesNotAnswerKeepsTheScreen() throws Exception {
        // Binding a free port and closing it leaves nothing listening there, so the app's request
        // to the device is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            modStatic.port = closed.getLocalPort();
        }
        onWifiNetwork();
        DeviceParameter screen = start(DeviceParameter.class, deviceParameter());
        fill(screen, "Home", "abcdefgh", "abcdefgh");
        // The save raises a progress dialog; once it closes, no screen has been started and this
        // one is still open.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> !progress.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registrationKeepsAnotherDeviceAsANewLocationButNotSomeoneElses() throws Exception {
        // The session token lets the map save register ST0900 in mode "R"; the account then has
        // two stations and its current location is ST0900.
        logIn();
        Backend.Account account = backend.accounts.get("user@example.com");
        modStatic.EspID = "ST0900";
        MapsActivity screen = start(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("Mode", "R"));
        waitUntil(() -> !map(screen).markers.isEmpty());
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
        assertEquals("ST0900", account.currentLocation);
        assertEquals(2, backend.stationsOf(account).size());
        assertTrue(backend.stations.get("ST0900").initialized);

        // A second account owns a new station; registering that station's ID for the first account
        // fails with msgErrRegister, starts nothing and leaves the current location unchanged.
        Backend.Account other = backend.addAccount("other@example.com", "password2", "Other", true);
        modStatic.EspID = backend.addStation(other, "Flat", "Ankara").stationID;
        MapsActivity again = start(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("Mode", "R"));
        again.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.msgErrRegister), waitForDialog());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("ST0900", account.currentLocation);
    }

    @Test
    public void oldPairingScreenResumesTheSavedSignUpAndHandsDmOn() {
        // With firsttime set and a saved "NewUserActivity" page in the database, the older Wi-Fi
        // screen forwards to InvitedUserActivity.
        selectwlan.firsttime = true;
        new Database(RuntimeEnvironment.getApplication()).addPage("NewUserActivity", "", "", "", "");
        Activity resumed = start(selectwlan.class);
        assertEquals(InvitedUserActivity.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());

        // On the device network, the older screen's Continue hands the "DM" extra on.
        joinWifi("AC400-7F");
        Activity screen = start(selectwlan.class, new Intent(RuntimeEnvironment.getApplication(), selectwlan.class).putExtra("Rematch", "0"));
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals("DM", shadowOf(screen).getNextStartedActivity().getStringExtra("DM"));
    }

    @Test
    public void storageGrantedInTheSettingsSetsTheWifiScreensUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both Wi-Fi screens are checked; the dialog record is reset each round so waitForDialog
        // reads this screen's dialog.
        for (Class<? extends Activity> type : Arrays.asList(selectwlan.class, selectwlanrematch.class)) {
            ShadowAlertDialog.reset();
            // With storage denied, setting the screen up shows the msgCameraPermission dialog.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityController<? extends Activity> wifiScreen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("Rematch", "0")).setup();
            assertEquals(string(R.string.msgCameraPermission), waitForDialog());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            joinWifi("AC400-7F");
            // Grant, network change and a full stop and restart play the return from the settings
            // app; the idle runs the work the screen posted on its way back.
            wifiScreen.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            Activity screen = wifiScreen.get();
            // The two screens use different IDs for their Continue button.
            screen.findViewById(type == selectwlan.class ? R.id.btnContinue : R.id.btnContinueA).performClick();
            assertEquals(DeviceParameter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aScanStartedOnReturnClearsTheListShown() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "", -40, 2412)));
        ActivityController<DeviceParameter> screen = Robolectric.buildActivity(DeviceParameter.class, deviceParameter()).setup();
        ListView list = screen.get().findViewById(R.id.list_wifilist);
        waitUntil(() -> list.getChildCount() == 1);
        // Back on the screen, the new scan has not answered yet when the user presses the row.
        shadowOf(wifi).setScanResults(Arrays.asList());
        screen.pause().resume();
        View row = list.getChildAt(0);
        // The touch goes to the middle of the first row, or just under the list's top when no row
        // is laid out.
        float y = row == null ? 1 : row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The looper clock is moved 500 ms so it matches the event times of the down and up
        // events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The pressed row still yields "Home", and after idling the list shows no rows from the
        // empty scan.
        assertEquals("Home", text(screen.get(), R.id.edtSsid));
        assertEquals(0, list.getChildCount());
    }

    /**
     * Returns the map held by the map screen's fragment; the tests read its markers list to see
     * where the screen put its pin.
     */
    private static com.google.android.gms.maps.GoogleMap map(MapsActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).map;
    }
}
