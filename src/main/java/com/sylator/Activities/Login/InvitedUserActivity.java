/*
 * Registers an invited user. The sign-up button reads the form and runs its checks in a fixed
 * order, stopping with a dialog at the first one that fails. If a connection is available it then
 * starts UserLoginTask, which posts name, email, password, device language and an isThermex flag
 * on a background thread and keeps the raw reply in resultIndoor for onPostExecute on the UI
 * thread. A reply containing "success" goes to SetUser, which copies the token and station ids
 * into modStatic, replaces the stored client record in Database and opens EmailConfirmActivity.
 * Other replies map to warning dialogs.
 */
package com.sylator.Activities.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sylator.Activities.WarrantyNewActivity;
import com.sylator.Activities.WarrantyActivity;
import com.sylator.Database.Database;
import com.sylator.Model.PageModel;
import com.sylator.Model.UserModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedUserActivity extends AppCompatActivity  {

    /**
     * Bound once in onCreate; the sign-up handler reads their current text on every click.
     */
    EditText edtNameSurnameInvited;
    EditText edtEmailInvited;
    EditText edtPasswordInvited;
    EditText edtPassAgainInvited;
    CheckBox chkMemberInvited;

    /**
     * Shared by the task: its constructor creates and shows the dialog and onPostExecute dismisses
     * it.
     */
    ProgressDialog pDialog;

    /**
     * ISO language code of the device locale, such as "en", taken once in onCreate and sent with
     * the registration body.
     */
    String language;
    /**
     * Written by doInBackground and read by onPostExecute; it starts as an empty string, which
     * onPostExecute reports as a failed registration.
     */
    String resultIndoor = "";
    PageModel pages = new PageModel();
    /**
     * One instance reused across clicks; each click overwrites its name, email and password fields
     * from the form.
     */
    UserModel user = new UserModel();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invited_user);


        edtNameSurnameInvited = findViewById(R.id.edtNameSurnameInvited);
        edtEmailInvited = findViewById(R.id.edtEmailInvited);
        edtPasswordInvited = findViewById(R.id.edtPasswordInvited);
        edtPassAgainInvited = findViewById(R.id.edtPassAgainInvited);
        chkMemberInvited = findViewById(R.id.chkMemberInvited);

        edtNameSurnameInvited.requestFocus();

        // Both warranty buttons only open their screen on top of this one and leave the form as it
        // is.
        Button btnGuarantee = findViewById(R.id.btnGuaranteeInvited);
        Button btnGuarantee2 = findViewById(R.id.btnGuaranteeInvited2);


        language = Locale.getDefault().getLanguage().toString();

        btnGuarantee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WarrantyNewActivity.class);
                startActivity(intent);
            }
        });
        btnGuarantee2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WarrantyActivity.class);
                startActivity(intent);
            }
        });

        Button btnSignup = findViewById(R.id.btnSignUpInvited);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user.NameSurname = edtNameSurnameInvited.getText().toString();
                user.Email = edtEmailInvited.getText().toString();
                user.Password = edtPasswordInvited.getText().toString();
                user.ConfirmPassword = edtPassAgainInvited.getText().toString();
                // Stored globally before any validation, so it is set even when a later check
                // rejects the input.
                modStatic.username = user.Email;

                //Validation

                if (user.NameSurname.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.emptyFieldsExist), InvitedUserActivity.this);
                    return;
                }
                // The first failing check shows its dialog and returns, so each click shows at
                // most one message.
                if (user.Email.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.emptyFieldsExist), InvitedUserActivity.this);
                    return;
                }

                // Only the presence of "@" is tested, so "a@b" passes.
                if (!user.Email.contains("@")) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.invalidEmail), InvitedUserActivity.this);
                    return;
                }

                if (user.Password.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.emptyFieldsExist), InvitedUserActivity.this);
                    return;
                }
                // The length counts untrimmed characters: "abc1234" (7) is rejected and "abc12345"
                // (8) passes. An all-space password has already been stopped by the trim check
                // above.
                if (user.Password.length() < 8) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.invalidPassword), InvitedUserActivity.this);
                    return;
                }

                if (user.ConfirmPassword.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.invalidPassword), InvitedUserActivity.this);
                    return;
                }

                // Exact, case-sensitive comparison of the untrimmed strings.
                if (!user.Password.equals(user.ConfirmPassword)) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.passwordsDoNotMatch), InvitedUserActivity.this);
                    return;
                }

                if (!chkMemberInvited.isChecked()) {
                    modStatic.ShowInfo(getResources().getString(R.string.errorDialogTitle), getResources().getString(R.string.confirmContract), InvitedUserActivity.this);
                    return;
                }

                // Offline, only a short toast appears and no task is created.
                if (modStatic.isInternetAvailable(getApplicationContext())) {
                    // The email is passed twice, as both the email and the user name arguments.
                    new UserLoginTask(  user.Email,
                            user.Password,
                            user.Email,
                            user.UserRoles,
                            user.NameSurname).execute(new Void[0]);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mEmail;
        private final String mPassword;
        private final String mUserName;
        private final String mUserRoles;
        private final String mNameSurname;
        private int time;
        private String mUrl;

        /**
         * The progress dialog is shown here in the constructor rather than in onPreExecute, so the
         * task has to be created on the UI thread, as the click handler does.
         */
        UserLoginTask(String email, String password, String userName, String userRoles, String nameSurname) {
            mEmail = email;
            mPassword = password;
            mUserName = userName;
            mUserRoles = userRoles;
            mNameSurname = nameSurname;
            time = modStatic.timeZone();

            pDialog = new ProgressDialog(InvitedUserActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", mNameSurname);
                jsonObject.put("email", mEmail);
                jsonObject.put("password", mPassword);
                jsonObject.put("language", language);
                jsonObject.put("isThermex", true);

                // If building the body throws a JSONException, the request is skipped and
                // resultIndoor keeps its earlier value.
                resultIndoor = modStatic.makeRequest(modStatic.urlInvitedUserRegisterApi, jsonObject.toString());

            } catch (JSONException e) {
                Log.e("Error==>", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Dismissed before any branch, so the progress dialog never stays over the result
            // dialog or the next screen.
            pDialog.dismiss(); //Closing ProgressDialog

            if (TextUtils.isEmpty(resultIndoor)) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrRegister), InvitedUserActivity.this);
                return;
            } else if (resultIndoor.contains("success")) {
                // A missing key or a non-JSON response inside SetUser throws, and the catch below
                // shows the generic registration error.
                try {
                    SetUser(resultIndoor, mEmail, mPassword);
                } catch (JSONException e) {
                    Log.e("Error==>", e.getMessage());
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrRegister), InvitedUserActivity.this);
                }

            } else if (resultIndoor.contains(":103")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._103), InvitedUserActivity.this);
                return;
            } else if (resultIndoor.contains(":104")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._104), InvitedUserActivity.this);
                return;
            } else if (resultIndoor.contains(":105")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._105), InvitedUserActivity.this);
                return;
            } else if (resultIndoor.contains(":106")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._106), InvitedUserActivity.this);
                return;
            } else {
                // Any non-empty reply that matches none of the substrings above.
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrRegister), InvitedUserActivity.this);
                return;
            }

        }

    }

    /**
     * Expects an outer JSON object whose "response" value parses as JSON holding token, stationID,
     * stationRFID and userID. getString throws JSONException for a missing key before modStatic is
     * fully updated and before the database is touched.
     */
    public void SetUser(String inResult, final String inEmail, String inPass) throws JSONException {

        if (TextUtils.isEmpty(inResult)) {
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgUserNotFound), InvitedUserActivity.this);
            return;
        } else if (inResult.equals("")) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            JSONObject jsons = new JSONObject(inResult);

            // The response value is read as a string and parsed a second time to reach the account
            // fields.
            inResult = jsons.getString("response");

            JSONObject json = new JSONObject(inResult);
            modStatic.access_token = json.getString("token");
            modStatic.EspID = json.getString("stationID");
            modStatic.stationRFID = json.getString("stationRFID");
            modStatic.user_id = json.getString("userID");


            // A local model that shadows the field; for an invited user both flags are always
            // "true".
            UserModel user = new UserModel();
            user.token = modStatic.access_token;
            user.stationID = modStatic.EspID;
            user.stationRFID = modStatic.stationRFID;
            user.shouldWifi = "true";
            user.shouldVerify = "true";


            user.Email = inEmail;

            Database db = new Database(getApplicationContext());
            // The old client row is deleted before the new one is added. Role and name come from
            // whatever modStatic holds at this point.
            db.deleteClient();
            db.addClient(inEmail, inPass, modStatic.role, modStatic.name, modStatic.user_id);
            db.addNewClient(user);

            // The "invited" extra is "1" so the confirmation screen is opened in invited mode;
            // finish removes this screen from the back stack.
            Intent intent = new Intent(getApplicationContext(), EmailConfirmActivity.class);
            intent.putExtra("invited", "1");
            startActivity(intent);
            finish();

        }
    }
}
