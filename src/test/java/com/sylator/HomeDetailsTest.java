/*
 * Drives the location details screen against the stub server. It covers what the screen shows,
 * which controls only the location's owner sees, and the rename, invite, remove, photo, delete and
 * repair flows, plus the server's refusal messages. Before each test the seeded user logs in
 * through the server, and the test keeps the stub station named by that session. Tests change that
 * station's fields before opening the screen and check them again afterwards. details() opens the
 * screen for a station id and returns once the users table has rows. answer() and ok() drive the
 * newest dialog and clear the dialog record first, so a later waitForDialog sees only dialogs that
 * appeared after the click.
 */
package com.sylator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.sylator.Activities.HomeDetails;
import com.sylator.Activities.HomesActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One location's details: what it shows and what its owner does with it. */
public class HomeDetailsTest extends AppTest {
    /**
     * The stub station of the logged-in user's current location. Tests edit it directly to set up
     * the server's side.
     */
    Backend.Station home;

    @Before
    public void session() throws Exception {
        // HomesTest.login copies the token and the current station id into modStatic. home is then
        // looked up by that id.
        HomesTest.login("user@example.com", "password1", "Test User");
        home = backend.stations.get(modStatic.EspID);
    }

    /**
     * The screen fills its users table from the server's answer, so an empty table means the data
     * has not arrived yet.
     */
    static HomeDetails details(String stationID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDetails.class).putExtra("stationID", stationID);
        HomeDetails details = start(HomeDetails.class, intent);
        waitUntil(() -> ((TableLayout) details.findViewById(R.id.linearUsers)).getChildCount() > 0);
        return details;
    }

    /**
     * Row 0 is the owner's row, shown as "1-)". Later rows follow the server's user order.
     */
    static View users(Activity details, int row) {
        return ((TableLayout) details.findViewById(R.id.linearUsers)).getChildAt(row);
    }

    static String user(Activity details, int row) {
        // The first cell holds the numbered name. The second cell, at index 1, is the remove
        // control that the tests click and check for visibility.
        return ((TextView) ((TableRow) users(details, row)).getChildAt(0)).getText().toString();
    }

    /** Types into the newest dialog's field and presses its OK button. */
    static void answer(String text) {
        // The dialog's custom view is the EditText itself, so the cast gives the input field
        // directly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    static void ok(AlertDialog dialog) {
        // The record is cleared before the click, so any dialog the click opens becomes the only
        // one, and waitForDialog cannot return the dialog that was just answered.
        ShadowAlertDialog.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsButtonShowsTheLocationItsMapAndUsers() throws Exception {
        // Calendar mode must show the ic_program icon, and a set point of 23 must show as "23.0
        // °".
        home.mode = "calendar";
        home.setPoint = 23;
        home.invitedUsers.add("friend@example.com");
        HomesActivity homes = start(HomesActivity.class);
        // The details button sits in the first location's child row of the list.
        HomesTest.row(homes, 0, true).findViewById(R.id.btnDeviceDetails).performClick();
        Intent open = waitForStart(homes);
        assertEquals(home.stationID, open.getStringExtra("stationID"));
        HomeDetails details = (HomeDetails) follow(open);
        // The location name appears once the details have loaded, so the remaining checks read
        // filled-in fields.
        waitUntil(() -> text(details, R.id.txtMyLocation).equals("Home"));

        assertEquals("Izmir", text(details, R.id.txtCity));
        assertEquals(string(R.string.currentTemperature) + ": 21.5 °", text(details, R.id.txtHomeCurrent));
        assertEquals(string(R.string.outsideTemperature) + ": 14.0 °", text(details, R.id.txtOutsideDegreeAck));
        assertEquals("23.0 °", text(details, R.id.txtDegreeHome));
        ImageView mode = details.findViewById(R.id.ImgHomeImg);
        assertEquals(R.drawable.ic_program, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // This SupportMapFragment exposes the markers and polylines drawn on it. The test reads
        // the first marker's latitude and the route colour.
        SupportMapFragment map = (SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        assertEquals(38.42, map.map.markers.get(0).position.latitude, 1e-9);
        assertEquals(ContextCompat.getColor(details, R.color.colorPrimary), map.map.polylines.get(0).color);

        assertEquals("1-) Test User", user(details, 0));
        assertEquals("2-) friend@example.com", user(details, 1));
        // The owner cannot remove themselves, so only the invited user's remove control is
        // visible.
        assertEquals(View.INVISIBLE, ((TableRow) users(details, 0)).getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, ((TableRow) users(details, 1)).getChildAt(1).getVisibility());
        for (int id : new int[]{R.id.btnAddUser, R.id.btnFotoCek, R.id.btnUpdateLocation, R.id.btnStation})
            assertEquals(View.VISIBLE, details.findViewById(id).getVisibility());
    }

    @Test
    public void onlyTheOwnerManagesTheLocation() throws Exception {
        // The friend is made a user of the location with it as their current one, so their login
        // returns this station and the screen treats them as a member, not the owner.
        backend.addAccount("friend@example.com", "password2", "Friend", true);
        home.users.add("friend@example.com");
        home.invitedUsers.add("friend@example.com");
        backend.accounts.get("friend@example.com").currentLocation = home.stationID;
        HomesTest.login("friend@example.com", "password2", "Friend");
        HomeDetails details = details(home.stationID);
        // A registered member is listed by name, where an invitation without an account is listed
        // by address.
        assertEquals("2-) Friend", user(details, 1));
        assertEquals(View.INVISIBLE, ((TableRow) users(details, 1)).getChildAt(1).getVisibility());
        for (int id : new int[]{R.id.btnAddUser, R.id.btnFotoCek, R.id.btnUpdateLocation, R.id.btnStation})
            assertEquals(View.INVISIBLE, details.findViewById(id).getVisibility());
        // Repair stays available to a member even though every management button is hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnStationRe).getVisibility());
    }

    @Test
    public void renameChecksTheNameAndShowsTheNewOne() {
        HomeDetails details = details(home.stationID);
        details.findViewById(R.id.btnUpdateLocation).performClick();
        // The rename dialog starts out holding the current name.
        assertEquals("Home", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // An empty name is refused on the phone, before any request.
        answer("");
        assertEquals(string(R.string.enterLocationName), waitForDialog());
        ShadowAlertDialog.reset();
        details.findViewById(R.id.btnUpdateLocation).performClick();
        answer("Cottage");
        waitUntil(() -> text(details, R.id.txtMyLocation).equals("Cottage"));
        // The new name reaches both the screen and the stub station.
        assertEquals("Cottage", home.locationName);
    }

    @Test
    public void renameAfterARefusedRefreshStillOffersTheName() {
        // A controller is kept so that the screen can be paused and resumed.
        ActivityController<HomeDetails> screen = Robolectric.buildActivity(HomeDetails.class, new Intent(RuntimeEnvironment.getApplication(), HomeDetails.class).putExtra("stationID", home.stationID)).setup();
        waitUntil(() -> text(screen.get(), R.id.txtMyLocation).equals("Home"));
        // The session ends on the server, so the refresh on return to the screen is refused.
        backend.accounts.get("user@example.com").token = "renewed";
        // Resuming starts the refresh that the server now refuses.
        screen.pause().resume();
        boolean[] refreshed = {false};
        // Tasks started with execute() run one at a time in order. Once this empty task has posted
        // its result, any task that resume queued before it has finished too.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) { return null; }
            protected void onPostExecute(Void none) { refreshed[0] = true; }
        }.execute();
        waitUntil(() -> refreshed[0]);
        screen.get().findViewById(R.id.btnUpdateLocation).performClick();
        // After the refused refresh, the rename dialog must still hold the name the screen loaded
        // first.
        assertEquals("Home", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
    }

    @Test
    public void inviteChecksTheAddressAndListsTheUser() {
        HomeDetails details = details(home.stationID);
        details.findViewById(R.id.btnAddUser).performClick();
        // An address with no "@" is refused on the phone.
        answer("friend.example.com");
        assertEquals(string(R.string.invalidEmail), waitForDialog());
        ShadowAlertDialog.reset();
        details.findViewById(R.id.btnAddUser).performClick();
        // A mixed-case address is listed and stored in lower case, as the next checks show.
        answer("Friend@Example.com");
        waitUntil(() -> ((TableLayout) details.findViewById(R.id.linearUsers)).getChildCount() == 2);
        assertEquals("2-) friend@example.com", user(details, 1));
        assertTrue(home.invitedUsers.contains("friend@example.com"));
    }

    @Test
    public void removeTakesTheUserOffTheLocation() {
        home.invitedUsers.add("friend@example.com");
        HomeDetails details = details(home.stationID);
        ((TableRow) users(details, 1)).getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the address, followed by the removeDetail text.
        assertEquals("friend@example.com " + string(R.string.removeDetail), shadowOf(confirm).getMessage().toString());
        ok(confirm);
        waitUntil(() -> ((TableLayout) details.findViewById(R.id.linearUsers)).getChildCount() == 1);
        assertFalse(home.invitedUsers.contains("friend@example.com"));
    }

    @Test
    public void cameraOrGalleryPhotoBecomesTheLocationsPhoto() {
        // Registering an activity for the capture intent makes the camera choice have an app to
        // open.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        HomeDetails details = details(home.stationID);
        String before = home.imageURL;
        details.findViewById(R.id.btnFotoCek).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.uploadPhoto), shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        // The camera waits for the answer to one request for all three permissions.
        Intent ask = shadowOf(details).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked);
        // Nothing else is started until the permission answer arrives.
        assertEquals(null, shadowOf(details).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int denied = PackageManager.PERMISSION_DENIED;
        // Both storage permissions are denied and only the camera is granted, yet the capture
        // intent is started next.
        shadowOf(details).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{denied, denied, PackageManager.PERMISSION_GRANTED}));
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // The camera's answer carries only a 32 by 24 thumbnail in the "data" extra, and it must
        // still be uploaded.
        shadowOf(details).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        waitUntil(() -> !home.imageURL.equals(before));
        // The upload is logged as a SetPhotoApi request whose body marks it as a location photo.
        assertTrue(backend.log.stream().anyMatch(r -> r.startsWith("SetPhotoApi") && r.contains("\"type\":\"location\"")));

        String fromCamera = home.imageURL;
        details.findViewById(R.id.btnFotoCek).performClick();
        // Item 1 of the same menu picks from the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked URI must resolve to real PNG bytes, so the content resolver is given a 64 by
        // 48 image for it.
        shadowOf(details.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Success shows as a second change of the station's image URL.
        waitUntil(() -> !home.imageURL.equals(fromCamera));
    }

    @Test
    public void deleteLeavesForTheListAndRepairOpensWifiSetup() {
        // Deletes a second location, not the current one, so the server accepts the delete.
        Backend.Station office = HomesTest.second();
        HomeDetails details = details(office.stationID);
        details.findViewById(R.id.btnStation).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Intent list = waitForStart(details);
        // After deleting, the screen goes back to the locations list, and the station is gone from
        // the stub.
        assertEquals(HomesActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(backend.stations.containsKey(office.stationID));

        HomeDetails current = details(home.stationID);
        current.findViewById(R.id.btnStationRe).performClick();
        // Repair opens setup with "Rematch" set to "0" and finishes the details screen.
        assertEquals("0", waitForStart(current).getStringExtra("Rematch"));
        assertTrue(current.isFinishing());
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        // second() adds "Office", so renaming to "office" clashes with it despite the different
        // case.
        HomesTest.second();
        backend.addAccount("friend@example.com", "password2", "Friend", true);
        // The address is already invited, so inviting it again draws the _2005 refusal.
        home.invitedUsers.add("gone@example.com");
        HomeDetails details = details(home.stationID);
        details.findViewById(R.id.btnUpdateLocation).performClick();
        answer("office");
        assertEquals(string(R.string._3506), waitForDialog());
        ShadowAlertDialog.reset();
        details.findViewById(R.id.btnAddUser).performClick();
        answer("gone@example.com");
        assertEquals(string(R.string._2005), waitForDialog());
        ShadowAlertDialog.reset();
        // Someone else removed the invitation after the list was shown.
        home.invitedUsers.remove("gone@example.com");
        ((TableRow) users(details, 1)).getChildAt(1).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(string(R.string._2103), waitForDialog());
        ShadowAlertDialog.reset();
        details.findViewById(R.id.btnStation).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Deleting the current location is refused with _1804.
        assertEquals(string(R.string._1804), waitForDialog());
    }
}
