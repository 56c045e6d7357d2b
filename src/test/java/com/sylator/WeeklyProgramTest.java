/*
 * Robolectric tests of the weekly program screens: the list of weekdays (ProgramModeActivity) and
 * the slot grid for one day (ProgramDaysActivity). Before each test the first station gets a
 * Wednesday program of 12 U slots followed by 36 D slots. A Mqtt helper records what reaches that
 * station's id in seen, and Mqtt.serve starts the app's MQTTservice; both are stopped after each
 * test. The tests check how a saved day reaches backend.week and the station, what a refused save
 * shows, and how the day screen behaves offline.
 */
package com.sylator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.ListView;

import com.sylator.Activities.ProgramDaysActivity;
import com.sylator.Activities.ProgramModeActivity;
import com.sylator.MQTT.MQTTservice;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeeklyProgramTest extends AppTest {
    private Mqtt station;
    private ServiceController<MQTTservice> service;
    private Backend.Station home;

    @Before
    public void broker() throws Exception {
        home = backend.stations.values().iterator().next();
        station = new Mqtt(home.stationID);
        service = Mqtt.serve();
        // The day has 48 slots. Slot 12, the first D, is labelled 6:00, so each slot covers half
        // an hour (12 × 0.5 h = 6 h).
        home.week.put("Wednesday", "U".repeat(12) + "D".repeat(36));
    }

    @After
    public void stop() throws Exception {
        service.destroy();
        station.close();
    }

    /** The day screen once its grid shows the station's program. */
    private ProgramDaysActivity openDay(Intent intent) throws Exception {
        ProgramDaysActivity day = (ProgramDaysActivity) follow(intent);
        // Slot buttons use their index as view id. The grid counts as loaded once view 0 carries
        // the tag "3".
        waitUntil(() -> "3".equals(day.findViewById(0).getTag()));
        return day;
    }

    @Test
    public void drawerOpensTheDayAndSavingStoresItAndTellsTheStation() throws Exception {
        storeAccount("user@example.com", "password1");
        MainActivity main = (MainActivity) follow(waitForStart(start(TokenActivity.class)));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ProgramMode, 0);
        // Advances the main looper by 300 ms so that navigation the drawer posts with a delay has
        // run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ProgramModeActivity days = (ProgramModeActivity) follow(shadowOf(main).getNextStartedActivity());
        ListView list = days.findViewById(R.id.lst_weekdays);
        assertEquals(7, list.getAdapter().getCount());
        // Position 2 is the third weekday. The title check below expects day3, the day that holds
        // the Wednesday program.
        list.performItemClick(null, 2, 2);

        ProgramDaysActivity day = openDay(shadowOf(days).getNextStartedActivity());
        assertEquals(string(R.string.day3), day.getSupportActionBar().getTitle());
        // Slot 12 starts as outside at 6:00, and one click turns it to power.
        Button slot = day.findViewById(12);
        assertEquals(string(R.string.outside) + "\n6:00", slot.getText().toString());
        slot.performClick();
        assertEquals(string(R.string.fa_power) + "\n6:00", slot.getText().toString());
        day.findViewById(R.id.btnSaveProgram).performClick();

        assertEquals(string(R.string.msgSave), waitForDialog());
        // Only slot 12 changes, from D to K. Monday was never set and stays null.
        assertEquals("U".repeat(12) + "K" + "D".repeat(35), home.week.get("Wednesday"));
        assertEquals(null, home.week.get("Monday"));
        waitUntil(() -> station.seen.contains(home.stationID + " SENDC$0$0$R"));
        // Confirming the save dialog takes the app back to the list of weekdays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProgramModeActivity.class.getName(), shadowOf(day.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSaveWarnsAndBackReturnsToTheDayList() throws Exception {
        // Sets the same token on the server account and in modStatic, so the day screen is reached
        // without going through log-in.
        Backend.Account account = backend.accounts.get("user@example.com");
        account.token = "token1";
        modStatic.access_token = "token1";
        modStatic.EspID = home.stationID;
        ProgramDaysActivity day = openDay(new Intent().setClassName("com.sylator", ProgramDaysActivity.class.getName())
                .putExtra("day", "2").putExtra("gun", string(R.string.day3)));
        // With no stations left, the server refuses the save, and nothing may reach the station
        // over MQTT.
        backend.stations.clear();
        day.findViewById(R.id.btnSaveProgram).performClick();
        assertEquals(string(R.string.msgSaveErr), waitForDialog());
        assertTrue(station.seen.isEmpty());

        // Back explicitly starts the weekday list and finishes the day screen.
        day.onBackPressed();
        Intent back = shadowOf(day.getApplication()).getNextStartedActivity();
        assertEquals(ProgramModeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(day.isFinishing());
    }

    @Test
    public void dayOpenedOfflineAsksForAConnectionAndCanBeLeft() {
        // With no active network, setup shows the check-internet toast. The pause, stop and
        // destroy calls show the screen can still be closed without errors.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<ProgramDaysActivity> day = Robolectric.buildActivity(ProgramDaysActivity.class, new Intent()
                .setClassName("com.sylator", ProgramDaysActivity.class.getName()).putExtra("day", "2").putExtra("gun", string(R.string.day3))).setup();
        assertEquals(string(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
        day.pause().stop().destroy();
    }
}
