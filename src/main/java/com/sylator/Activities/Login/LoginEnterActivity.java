/*
 * Logs a user in. The send button deletes the stored user and client records, validates the email
 * and password and, if a connection is available, starts UserLoginTask. The task posts the
 * credentials to the login endpoint in the background and keeps the raw reply in resultIndoor;
 * onPostExecute passes any reply containing "success" to SetUser. SetUser unpacks the nested
 * response into modStatic, sets the wifi and verification flags from the verified and initialized
 * values, rewrites the local client record and opens either email confirmation or TokenActivity.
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
import android.widget.EditText;
import android.widget.Toast;

import com.sylator.Database.Database;
import com.sylator.Main.TokenActivity;
import com.sylator.Model.UserModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEnterActivity extends AppCompatActivity {

    /**
     * Null until the first reply arrives; onPostExecute treats null, blank text or the literal
     * "null" as a cloud error.
     */
    String resultIndoor;

    ProgressDialog pDialog;

    UserModel user = new UserModel();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_enter);

        final EditText edtName = findViewById(R.id.edtUserName);
        final EditText edtPassword = findViewById(R.id.edtPassword);

        // Opens ForgetPassActivity without finishing this screen.
        Button btnForgetPassword = findViewById(R.id.btnForgetPassword);
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ForgetPassActivity.class);
                startActivity(intent);
            }
        });



        Button btnSend = findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.UserName = edtName.getText().toString();
                user.Password = edtPassword.getText().toString();

                //Temizle
                Database db = new Database(LoginEnterActivity.this);
                // Both deletions run on every click before any check, so they happen even when
                // validation then rejects the input or no connection is available.
                db.deleteUser();
                db.deleteClient();
                if (user.UserName.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.alert8), LoginEnterActivity.this);
                    return;
                }
                // The email is trimmed for this check only; the untrimmed value is what gets sent.
                if (!user.UserName.trim().contains("@")) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.invalidEmail), LoginEnterActivity.this);
                    return;
                }

                if (user.Password.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.alert4), LoginEnterActivity.this);
                    return;
                }

                // Eight characters at least, counted untrimmed; for example "pass123" (7) is
                // rejected.
                if (user.Password.length() < 8) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.errorpasslength), LoginEnterActivity.this);
                    return;
                }

                if (modStatic.isInternetAvailable(getApplicationContext())) {

                    new UserLoginTask(user.UserName, user.Password).execute(new Void[0]);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mUserName;
        private final String mPassword;

        private String mUrl;

        UserLoginTask(String userName, String password) {
            mUserName = userName;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built in onPreExecute, which runs on the UI thread before
            // doInBackground starts.
            pDialog = new ProgressDialog(LoginEnterActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", mUserName);
                jsonObject.put("password", mPassword);

                resultIndoor = modStatic.makeRequest(modStatic.urlLoginApi, jsonObject.toString());

            } catch (JSONException e) {
                Log.e("Error==>", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            pDialog.dismiss(); //Closing ProgressDialog
            try {


                // A server or client that yields the text "null" is reported the same way as no
                // reply at all.
                if (resultIndoor == null || resultIndoor.trim().equals("null") || resultIndoor.trim().length() <= 0) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrorCloud), LoginEnterActivity.this);
                    return;

                } else if (!resultIndoor.contains("success")) {
                    // Any non-empty reply without "success" is reported with the alert6 message,
                    // and SetUser is not called.
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.alert6), LoginEnterActivity.this);
                } else {
                    // A JSONException thrown from SetUser is caught below and reported as a cloud
                    // error.
                    SetUser(resultIndoor, mUserName, mPassword);
                }

            } catch (JSONException e) {
                Log.e("Error==>", e.getMessage());
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrorCloud), LoginEnterActivity.this);
            }

        }

    }

    /**
     * Parses "response" as nested JSON and reads token, stationID, stationRFID, userID, verified
     * and initialized; any missing key throws JSONException before the database is written.
     */
    public void SetUser(String inResult, final String inEmail, String inPass) throws JSONException {

        if (TextUtils.isEmpty(inResult)) {
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgUserNotFound), LoginEnterActivity.this);
            return;
        } else if (inResult.equals("")) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            JSONObject jsons = new JSONObject(inResult);

            inResult = jsons.getString("response");

            JSONObject json = new JSONObject(inResult);
            modStatic.access_token = json.getString("token");
            modStatic.EspID = json.getString("stationID");
            modStatic.stationRFID = json.getString("stationRFID");
            modStatic.user_id = json.getString("userID");

            String verified = json.getString("verified");

            modStatic.Initialized = json.getString("initialized");

            UserModel user = new UserModel();
            user.token = modStatic.access_token;
            user.stationID = modStatic.EspID;
            user.stationRFID = modStatic.stationRFID;

            // Flag table: if verified is "false", both flags are "true". Otherwise, if initialized
            // is "true", both are "false"; if not, only shouldWifi is "true". For example,
            // verified "true" with initialized "false" gives shouldWifi "true" and shouldVerify
            // "false".
            if(verified.equals("false")){
                user.shouldWifi = "true";
                user.shouldVerify = "true";
            }else{
                if (modStatic.Initialized.equals("true")) {
                    user.shouldWifi = "false";
                    user.shouldVerify = "false";
                } else {
                    user.shouldWifi = "true";
                    user.shouldVerify = "false";
                }
            }


            user.Email = inEmail;

            Database db = new Database(getApplicationContext());
            // The previous client row is removed first, so only this login's record is added
            // afterwards.
            db.deleteClient();
            db.addClient(inEmail, inPass, modStatic.role, modStatic.name, modStatic.user_id);
            db.addNewClient(user);

            // Only the exact string "true" leads to TokenActivity; every other value, "false"
            // included, opens email confirmation.
            if (!verified.equals("true")) {
                Intent intent = new Intent(getApplicationContext(), EmailConfirmActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), TokenActivity.class);
                startActivity(intent);
                finish();
            }


        }
    }

}
