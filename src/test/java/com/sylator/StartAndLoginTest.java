package com.sylator;

import android.content.Intent;
import android.widget.EditText;

import com.sylator.Activities.Login.EmailConfirmActivity;
import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Activities.Login.LoginEnterActivity;
import com.sylator.Activities.Process.selectwlanrematch;
import com.sylator.Database.Database;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Static.modStatic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTest {

    @Test
    public void startWithoutAccountOpensLogin() {
        // With no stored account, TokenActivity hands off to LoginActivity and finishes itself, so
        // it does not stay on the back stack.
        TokenActivity token = start(TokenActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(token).getNextStartedActivity().getComponent().getClassName());
        assertTrue(token.isFinishing());
    }

    /**
     * Types both fields, taps send and returns the message of the dialog that follows. Resetting
     * the dialog shadow lets the next call on the same screen read its own dialog and not this
     * one.
     */
    private String tryLogin(LoginEnterActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.edtUserName)).setText(email);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.btnSend).performClick();
        String message = waitForDialog();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void loginChecksTheFormAndTheServer() {
        LoginActivity landing = start(LoginActivity.class);
        landing.findViewById(R.id.btnLogin).performClick();
        Intent enter = shadowOf(landing).getNextStartedActivity();
        LoginEnterActivity screen = start(LoginEnterActivity.class, enter);
        // Each case breaks one rule at a time: an empty e-mail, an e-mail without @, a
        // five-character password, and then a well-formed pair that the server refuses with error
        // 101 because the password is wrong.
        assertEquals(string(R.string.alert8), tryLogin(screen, "", "password1"));
        assertEquals(string(R.string.invalidEmail), tryLogin(screen, "user.example.com", "password1"));
        assertEquals(string(R.string.errorpasslength), tryLogin(screen, "user@example.com", "short"));
        assertEquals(string(R.string.alert6), tryLogin(screen, "user@example.com", "wrongpass1"));
    }

    @Test
    public void loginWithoutReplySaysTheServerCouldNotBeReached() {
        LoginEnterActivity screen = start(LoginEnterActivity.class);
        // modStatic.timeout is static, so the old value is put back in finally; otherwise the
        // short timeout would carry into later tests.
        int timeout = modStatic.timeout;
        modStatic.timeout = 300;
        try {
            synchronized (backend) { // the server answers only after the app has given up
                assertEquals(string(R.string.msgErrorCloud), tryLogin(screen, "user@example.com", "password1"));
            }
        } finally {
            modStatic.timeout = timeout;
        }
    }

    @Test
    public void loginStoresTheAccountAndOpensTheStation() throws Exception {
        // The station is set to 23.7 before log-in, and the main screen later shows "23", so the
        // fraction is cut off rather than rounded.
        backend.stations.values().iterator().next().temperature = 23.7;
        LoginEnterActivity screen = start(LoginEnterActivity.class);
        ((EditText) screen.findViewById(R.id.edtUserName)).setText("user@example.com");
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("password1");
        screen.findViewById(R.id.btnSend).performClick();
        Intent next = waitForStart(screen);
        assertEquals(TokenActivity.class.getName(), next.getComponent().getClassName());
        // After log-in, both local client tables hold the account. shouldVerify is "false" because
        // the server reported this account as verified.
        assertEquals("user@example.com", new Database(RuntimeEnvironment.getApplication()).ListClient().get(0).get("user"));
        Map<String, String> account = new Database(RuntimeEnvironment.getApplication()).ListNewClient().get(0);
        assertEquals(backend.stations.values().iterator().next().stationRFID, account.get("stationRFID"));
        assertEquals("false", account.get("shouldVerify"));

        // follow turns the intent into a running activity. TokenActivity then moves on by itself
        // to MainActivity.
        TokenActivity token = (TokenActivity) follow(next);
        Intent main = waitForStart(token);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity station = (MainActivity) follow(main);
        assertEquals("23", text(station, R.id.txtProgress));
    }

    /**
     * Stores the account locally, starts TokenActivity and returns the class name of the screen it
     * routes to. Any Rematch extra that it passes must be "1".
     */
    private String routeStoredAccount() {
        storeAccount("user@example.com", "password1");
        TokenActivity token = start(TokenActivity.class);
        Intent next = waitForStart(token);
        if (next.hasExtra("Rematch"))
            assertEquals("1", next.getStringExtra("Rematch"));
        return next.getComponent().getClassName();
    }

    @Test
    public void storedVerifiedAccountOpensMain() {
        assertEquals(MainActivity.class.getName(), routeStoredAccount());
    }

    @Test
    public void twoStoredAccountsLogInOnce() {
        storeAccount("user@example.com", "password1");
        assertEquals(MainActivity.class.getName(), routeStoredAccount());
        // Two stored accounts must lead to a single LoginApi call, which is counted in the
        // server's request log.
        assertEquals(1, backend.log.stream().filter(line -> line.startsWith("LoginApi ")).count());
    }

    @Test
    public void storedAccountWhoseStationCannotBeLoadedOpensLogin() {
        // With no users left on the station, the station load fails and the app falls back to
        // LoginActivity.
        backend.stations.values().iterator().next().users.clear();
        assertEquals(LoginActivity.class.getName(), routeStoredAccount());
    }

    @Test
    public void storedUnverifiedAccountOpensEmailConfirmation() {
        backend.accounts.get("user@example.com").verified = false;
        assertEquals(EmailConfirmActivity.class.getName(), routeStoredAccount());
    }

    @Test
    public void storedAccountWithoutPairedStationOpensWifiSetup() {
        // session then replies initialized false, which sends the app to Wi-Fi setup instead of
        // the main screen.
        backend.stations.values().iterator().next().initialized = false;
        assertEquals(selectwlanrematch.class.getName(), routeStoredAccount());
    }
}
