package com.sylator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylator.Activities.Login.ConfirmPassActivity;
import com.sylator.Activities.Login.EmailConfirmActivity;
import com.sylator.Activities.Login.ForgetPassActivity;
import com.sylator.Activities.Login.InvitedUserActivity;
import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Activities.Login.LoginEnterActivity;
import com.sylator.Activities.Login.NewPassConfirmActivity;
import com.sylator.Activities.SplashActivity;
import com.sylator.Activities.WarrantyActivity;
import com.sylator.Activities.WarrantyNewActivity;
import com.sylator.Database.Database;
import com.sylator.Fcm.MyFirebaseInstanceIDService;
import com.sylator.Main.TokenActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Replaces the whole content of the field, so each call overwrites whatever an earlier fill
     * typed there.
     */
    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Clicks the button and returns the message of the dialog it leads to. */
    private static String click(Activity screen, int button) {
        // Clearing the recorded dialogs first makes the returned message the one this click
        // raised, not one left over from an earlier click on the same screen.
        ShadowAlertDialog.reset();
        screen.findViewById(button).performClick();
        return waitForDialog();
    }

    private static void advance(int seconds) {
        // Runs everything posted to the main looper within the given span of simulated time, so
        // five-second delays in the screens fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String className(Intent intent) {
        // Throws for an implicit intent, which has no component; nextScreen skips those before
        // calling this.
        return intent.getComponent().getClassName();
    }

    // ---- sign-up ----

    private InvitedUserActivity signUpScreen() {
        LoginActivity landing = start(LoginActivity.class);
        landing.findViewById(R.id.btnSignUp).performClick();
        // Launches the intent the sign-up button started, so the cast also checks that the button
        // leads to InvitedUserActivity.
        return (InvitedUserActivity) start(InvitedUserActivity.class, shadowOf(landing).getNextStartedActivity());
    }

    /**
     * Writes all five inputs every time, so each call states the whole form rather than adding to
     * the previous one.
     */
    private static void fill(InvitedUserActivity screen, String name, String email, String pass, String again, boolean terms) {
        type(screen, R.id.edtNameSurnameInvited, name);
        type(screen, R.id.edtEmailInvited, email);
        type(screen, R.id.edtPasswordInvited, pass);
        type(screen, R.id.edtPassAgainInvited, again);
        ((CheckBox) screen.findViewById(R.id.chkMemberInvited)).setChecked(terms);
    }

    @Test
    public void signUpRegistersTheAccountAndWaitsForTheMail() {
        InvitedUserActivity screen = signUpScreen();
        screen.findViewById(R.id.btnGuaranteeInvited).performClick();
        assertEquals(WarrantyNewActivity.class.getName(), className(shadowOf(screen).getNextStartedActivity()));
        screen.findViewById(R.id.btnGuaranteeInvited2).performClick();
        assertEquals(WarrantyActivity.class.getName(), className(shadowOf(screen).getNextStartedActivity()));

        fill(screen, "New User", "new@example.com", "secret123", "secret123", true);
        screen.findViewById(R.id.btnSignUpInvited).performClick();
        // Sign-up runs in the background, so the test waits for the started intent instead of
        // reading it right after the click.
        Intent next = waitForStart(screen);
        assertEquals(EmailConfirmActivity.class.getName(), className(next));
        // An "invited" extra of "1" is what sends the confirmation screen on to TokenActivity once
        // the account is verified, as the confirmation tests below show.
        assertEquals("1", next.getStringExtra("invited"));
        // The account exists but stays unverified until the mail is confirmed, while the token the
        // server issued is already the session token.
        Backend.Account a = backend.accounts.get("new@example.com");
        assertEquals("New User", a.name);
        assertEquals("secret123", a.password);
        assertFalse(a.verified);
        assertEquals(a.token, modStatic.access_token);
        // ListClient holds the stored login, with "user" and "userID", that a later start reads
        // back, as the push-token test relies on.
        Map<String, String> row = new Database(RuntimeEnvironment.getApplication()).ListClient().get(0);
        assertEquals("new@example.com", row.get("user"));
        assertEquals(a.userId, row.get("userID"));
        row = new Database(RuntimeEnvironment.getApplication()).ListNewClient().get(0);
        assertEquals("", row.get("stationRFID")); // a new account has no station yet
        assertEquals("true", row.get("shouldVerify"));
    }

    @Test
    public void signUpChecksTheFormAndTheServer() {
        InvitedUserActivity screen = signUpScreen();
        // Each fill below breaks the otherwise valid form in one check, so the dialog message pins
        // that check; a name of a single space counts as empty.
        fill(screen, " ", "new@example.com", "secret123", "secret123", true);
        assertEquals(string(R.string.emptyFieldsExist), click(screen, R.id.btnSignUpInvited));
        fill(screen, "New User", "new.example.com", "secret123", "secret123", true);
        assertEquals(string(R.string.invalidEmail), click(screen, R.id.btnSignUpInvited));
        fill(screen, "New User", "new@example.com", "short", "short", true);
        assertEquals(string(R.string.invalidPassword), click(screen, R.id.btnSignUpInvited));
        // An empty repeat field fails as an invalid password, before the two passwords are
        // compared.
        fill(screen, "New User", "new@example.com", "secret123", "", true);
        assertEquals(string(R.string.invalidPassword), click(screen, R.id.btnSignUpInvited));
        fill(screen, "New User", "new@example.com", "secret123", "secret124", true);
        assertEquals(string(R.string.passwordsDoNotMatch), click(screen, R.id.btnSignUpInvited));
        fill(screen, "New User", "new@example.com", "secret123", "secret123", false);
        assertEquals(string(R.string.confirmContract), click(screen, R.id.btnSignUpInvited));
        fill(screen, "Other", "user@example.com", "secret123", "secret123", true);
        assertEquals(string(R.string._103), click(screen, R.id.btnSignUpInvited));
        assertEquals("password1", backend.accounts.get("user@example.com").password);
    }

    // ---- e-mail confirmation ----

    /** A session of the seeded account, not yet verified, as sign-up leaves it. */
    private Backend.Account unverifiedSession() {
        // Returns the live account object, so a test can later flip verified or change the token
        // and the backend sees it at once.
        Backend.Account a = backend.accounts.get("user@example.com");
        a.verified = false;
        a.token = "token-1";
        modStatic.access_token = a.token;
        modStatic.username = a.email;
        return a;
    }

    private EmailConfirmActivity confirmScreen(String invited) {
        // With invited null no extra is added, so the screen runs with its default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailConfirmActivity.class);
        if (invited != null)
            intent.putExtra("invited", invited);
        return start(EmailConfirmActivity.class, intent);
    }

    @Test
    public void emailConfirmationPollsUntilTheAccountIsVerified() {
        Backend.Account a = unverifiedSession();
        EmailConfirmActivity screen = confirmScreen("1");
        // The screen names the session's e-mail in parentheses, taken from modStatic.username set
        // by unverifiedSession.
        assertTrue(text(screen, R.id.txtemailcodeconfirm).contains("(user@example.com)"));
        // After five simulated seconds the screen has polled ConfirmApi; the account is still
        // unverified, so nothing has been started.
        advance(5);
        waitUntil(() -> backend.log.stream().anyMatch(l -> l.startsWith("ConfirmApi ")));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Verifying on the backend side is enough: the next poll five seconds later opens
        // TokenActivity and finishes the confirmation screen.
        a.verified = true;
        advance(5);
        assertEquals(TokenActivity.class.getName(), className(waitForStart(screen)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verifiedAccountMovesOnForEachCaller() {
        Backend.Account a = unverifiedSession();
        a.verified = true;
        // The account is already verified, so the first poll moves on: with no extra to
        // TokenActivity, and with "0" to a screen whose intent carries "Rematch" = "1".
        EmailConfirmActivity noExtra = confirmScreen(null);
        advance(5);
        assertEquals(TokenActivity.class.getName(), className(waitForStart(noExtra)));
        EmailConfirmActivity notInvited = confirmScreen("0");
        advance(5);
        assertEquals("1", waitForStart(notInvited).getStringExtra("Rematch"));
    }

    @Test
    public void resendShowsWhatTheServerSays() {
        Backend.Account a = unverifiedSession();
        EmailConfirmActivity screen = confirmScreen("1");
        // An unverified account gets the mail-sent message, and the dialog's title is checked
        // separately.
        assertEquals(string(R.string.mailSentAfterEmailText), click(screen, R.id.btnResend));
        assertEquals(string(R.string.mailSentTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        a.verified = true;
        // Once verified the resend is refused with _1003; with a token the backend does not know
        // it is refused with _1002 even though the account is still verified.
        assertEquals(string(R.string._1003), click(screen, R.id.btnResend));
        modStatic.access_token = "stale";
        assertEquals(string(R.string._1002), click(screen, R.id.btnResend));
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordIsReplacedThroughTheMailedCode() throws Exception {
        LoginEnterActivity login = start(LoginEnterActivity.class);
        login.findViewById(R.id.btnForgetPassword).performClick();
        // follow launches the started intent, so each cast checks that the button opened the
        // expected screen.
        ForgetPassActivity forget = (ForgetPassActivity) follow(shadowOf(login).getNextStartedActivity());
        type(forget, R.id.edtMailForget, "user@example.com");
        forget.findViewById(R.id.btnSendCode).performClick();
        ConfirmPassActivity confirm = (ConfirmPassActivity) follow(waitForStart(forget));
        // The address typed on the first screen is carried over to the code screen.
        assertEquals("user@example.com", text(confirm, R.id.txtEmail));
        // The code comes from what the backend generated when the mail was requested.
        type(confirm, R.id.edtSendCode, backend.accounts.get("user@example.com").resetCode);
        confirm.findViewById(R.id.btnSendCode).performClick();
        NewPassConfirmActivity newPass = (NewPassConfirmActivity) follow(waitForStart(confirm));
        type(newPass, R.id.edtNewPass, "newsecret1");
        type(newPass, R.id.edtNewPassAgain, "newsecret1");
        newPass.findViewById(R.id.btnSavePass).performClick();
        // Saving finishes the screen in the background, so the test waits for isFinishing before
        // reading the toast.
        waitUntil(newPass::isFinishing);
        assertEquals(string(R.string.passwordChanged), ShadowToast.getTextOfLatestToast());

        // The login screen from the start of the test is reused: the old password is now refused
        // with alert6 and the new one logs in.
        type(login, R.id.edtUserName, "user@example.com");
        type(login, R.id.edtPassword, "password1");
        assertEquals(string(R.string.alert6), click(login, R.id.btnSend));
        type(login, R.id.edtPassword, "newsecret1");
        login.findViewById(R.id.btnSend).performClick();
        assertEquals(TokenActivity.class.getName(), className(waitForStart(login)));
    }

    @Test
    public void passwordResetChecksEachStep() {
        ForgetPassActivity forget = start(ForgetPassActivity.class);
        type(forget, R.id.edtMailForget, "user.example.com");
        // The e-mail format is checked before any request; an address without an account gives
        // _302 and an unverified account gives _303.
        assertEquals(string(R.string.invalidEmail), click(forget, R.id.btnSendCode));
        type(forget, R.id.edtMailForget, "nobody@example.com");
        assertEquals(string(R.string._302), click(forget, R.id.btnSendCode));
        backend.accounts.get("user@example.com").verified = false;
        type(forget, R.id.edtMailForget, "user@example.com");
        assertEquals(string(R.string._303), click(forget, R.id.btnSendCode));

        // With the reset code fixed, "654321" below is refused by the server with _403, after a
        // blank code has been refused locally.
        backend.accounts.get("user@example.com").resetCode = "123456";
        // This screen reads the address from the "mail" extra, while the new-password screen below
        // reads "email" and "code".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPassActivity.class).putExtra("mail", "user@example.com");
        ConfirmPassActivity confirm = start(ConfirmPassActivity.class, intent);
        type(confirm, R.id.edtSendCode, " ");
        assertEquals(string(R.string.errorDialogInvalidCode), click(confirm, R.id.btnSendCode));
        type(confirm, R.id.edtSendCode, "654321");
        assertEquals(string(R.string._403), click(confirm, R.id.btnSendCode));

        intent = new Intent(RuntimeEnvironment.getApplication(), NewPassConfirmActivity.class)
                .putExtra("email", "user@example.com").putExtra("code", "654321");
        NewPassConfirmActivity newPass = start(NewPassConfirmActivity.class, intent);
        // All fields are still empty here.
        assertEquals(string(R.string.emptyFieldsExist), click(newPass, R.id.btnSavePass));
        type(newPass, R.id.edtNewPass, "short");
        type(newPass, R.id.edtNewPassAgain, "short");
        assertEquals(string(R.string.invalidPassword), click(newPass, R.id.btnSavePass));
        type(newPass, R.id.edtNewPass, "newsecret1");
        type(newPass, R.id.edtNewPassAgain, "newsecret2");
        assertEquals(string(R.string.passwordsDoNotMatch), click(newPass, R.id.btnSavePass));
        type(newPass, R.id.edtNewPassAgain, "newsecret1");
        // The code passed in does not match the backend's reset code, so a form that passes every
        // local check is still refused with msgErrCheck and the password is left unchanged.
        assertEquals(string(R.string.msgErrCheck), click(newPass, R.id.btnSavePass));
        assertEquals("password1", backend.accounts.get("user@example.com").password);
    }

    // ---- push token ----

    @Test
    public void startUpSendsThePushTokenOfTheUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Looks up which service of this package handles the instance-ID event, checking the
        // manifest entry that delivers a new push token.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        Backend.Account a = backend.accounts.get("user@example.com");
        LoginEnterActivity login = start(LoginEnterActivity.class);
        type(login, R.id.edtUserName, a.email);
        type(login, R.id.edtPassword, a.password);
        login.findViewById(R.id.btnSend).performClick();
        Intent next = waitForStart(login);
        // Login stores the backend's user id in the local database before the next screen opens.
        assertEquals(a.userId, new Database(RuntimeEnvironment.getApplication()).ListClient().get(0).get("userID"));
        follow(next);
        // The token is read once so both waits compare against the same value.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> token.equals(a.pushToken));

        // A later start: a new process knows only the stored account.
        a.pushToken = modStatic.user_id = "";
        start(TokenActivity.class);
        waitUntil(() -> token.equals(a.pushToken));
    }

    // ---- splash ----

    /** The next screen the activity started, passing over the system's permission requests. */
    private static String nextScreen(Activity activity) {
        Intent next;
        // Drains started intents that have no component, such as permission requests, and stops at
        // the first real screen or when none are left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null)
            ;
        return next == null ? null : className(next);
    }

    @Test
    public void splashAsksForMissingPermissionsThenOpensLogin() {
        // With these five permissions granted only the camera is still missing, so it is the first
        // permission requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The splash waits: nothing opens before five simulated seconds have passed.
        assertNull(nextScreen(splash));
        advance(5);
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksAllPermissionsAtOnceAndAnUnreadableLoginReplyOpensLogin() {
        storeAccount("user@example.com", "password1");
        SplashActivity splash = start(SplashActivity.class);
        // With nothing granted, all six permissions are asked for in a single request.
        assertEquals(6, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        advance(5);
        final String[] next = new String[1];
        // The next screen is chosen only after background work that advancing the clock does not
        // finish, so the test polls, keeping the found name through the assignment inside the
        // lambda.
        waitUntil(() -> (next[0] = nextScreen(splash)) != null);
        assertEquals(LoginActivity.class.getName(), next[0]);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOfflineAsksToCheckTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes modStatic.isInternetAvailable false; the splash then only shows
        // the toast and opens no screen, even after the delay.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(string(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        advance(5);
        assertNull(nextScreen(splash));
    }
}
