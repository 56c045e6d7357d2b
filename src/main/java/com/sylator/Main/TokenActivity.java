/*
 * Decides where the app opens by logging in again with credentials kept in the local Database.
 * onCreate reads the stored rows and either sends the user to LoginActivity or, when online,
 * starts UserLoginTask. That task's onPostExecute hands the server reply to SetUser, which copies
 * the token and station fields into static modStatic fields and chooses between email
 * confirmation, Wi-Fi setup and PostgetInitialBundle. PostgetInitialBundle needs
 * modStatic.access_token, which SetUser sets first, and opens MainActivity on success. Both tasks
 * pass their replies back through the resultIndoor and serverResult fields, and a reply without
 * "success" leads to LoginActivity.
 */
package com.sylator.Main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.sylator.Activities.Login.EmailConfirmActivity;
import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Database.Database;
import com.sylator.Fcm.MyFirebaseInstanceIDService;
import com.sylator.R;
import com.sylator.Static.modStatic;
import com.sylator.Activities.Process.selectwlanrematch;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenActivity extends AppCompatActivity {

    private String Mode="";
    /**
     * Rows from Database.ListClient; each map is read by the keys "user", "pass", "role" and
     * "name".
     */
    ArrayList<HashMap<String,String>> user;
    private String[] userName;
    private String[] pass;
    private String ret_Value;
    private String resultCodes="";
    private String resultData="";
    private String resultDataDevice="";
    /**
     * Raw login reply, written by UserLoginTask.doInBackground and read in its onPostExecute; it
     * starts as "", so a request that throws on the first run leaves it empty and the user lands
     * on LoginActivity.
     */
    private String resultIndoor="";
    /**
     * Set just before the login task is executed and reset to null in that task's onPostExecute.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * "1" when stored rows exist and "0" when there are none; the value is carried into
     * UserLoginTask and on to SetUser.
     */
    private String stateA="0";
    private ProgressDialog pDialog;
    /**
     * Reply of PostgetInitialBundle, written on the background thread and checked for "success" on
     * the main thread.
     */
    private String serverResult="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_token);

        Mode=getIntent().getStringExtra("Mode");

        int authStatusP = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int authStatusRE = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int authStatusCL = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int authStatusFL = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int authStatusC = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.CAMERA);
        int authStatusW = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.CHANGE_WIFI_STATE);
        int authStatusWL = ContextCompat.checkSelfPermission(TokenActivity.this, Manifest.permission.WAKE_LOCK);
        Database databaseDevice=new Database(this.getApplicationContext());
        user=databaseDevice.ListClient();
        // The stored rows decide the branch: an empty list goes straight to LoginActivity, and any
        // other list leads to a login attempt.
        if (user.size()!=0) {
            stateA = "1";
            userName=new String[user.size()]; pass=new String[user.size()];String[] role=new String[user.size()];String[] name=new String[user.size()];

            // Both branches end in break, so the body runs once, for i = 0; with three stored rows
            // only index 0 of each array is filled and indexes 1 and 2 stay null.
            for (int i = 0; i < user.size(); i++) {

                userName[i] = user.get(i).get("user");
                pass[i] = user.get(i).get("pass");
                role[i] = user.get(i).get("role");
                name[i] = user.get(i).get("name");

                // Without a connection, a warning built from string resources is shown and the
                // activity stays open; no login task starts and no other screen is opened here.
                if (!modStatic.isConnectedInternet(this.getApplicationContext())) {
                    modStatic.ShowInfo(this.getResources().getString(R.string.Warning), this.getResources().getString(R.string.checkConnection), this);
                    break;
                }else {
                    // Logs in once, with the first stored row's credentials, and the loop stops.
                    mAuthTask = new UserLoginTask(userName[0], pass[0], stateA, role[0],name[0]);
                    mAuthTask.execute((Void) null);
                    break;
                }
            }
        }
        else {
            stateA="0";
            // Nothing is stored, so the user must sign in by hand; finish() takes this activity
            // off the back stack, so going back does not return here.
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }


    /**
     * Posts the stored email and password to modStatic.urlLoginApi off the main thread, then picks
     * the next screen on the main thread; state, role and name are only carried through to
     * SetUser.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mUserName;
        private final String mPassword;
        private final String mState;
        private final String mRole;
        private final String mName;
        private String mUrl;


        UserLoginTask(String email, String password, String state,String role,String name) {
            mUserName = email;
            mPassword = password;
            mState=state;
            mRole=role;
            mName=name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The body is {"email": ..., "password": ...}; any exception is logged, and
            // resultIndoor keeps its previous value.
            JSONObject jsonObject =new JSONObject();
            try {
                jsonObject.put("email",mUserName);
                jsonObject.put("password",mPassword);
                resultIndoor=modStatic.makeRequest(modStatic.urlLoginApi,jsonObject.toString());
            }
            catch (JSONException ex)
            {
                Log.e("Error==>",ex.getMessage());
            }
            catch (Exception ex)
            {
                Log.e("Error==>",ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            mAuthTask = null;
            try {

                // Four checks: not null, not the text "null", not blank, and containing "success"
                // anywhere in the text. A reply of "  " or "null" goes to LoginActivity.
                if(resultIndoor!=null&&!resultIndoor.trim().equals("null")&&resultIndoor.trim().length()>0
                        &&resultIndoor.contains("success")){
                    SetUser(resultIndoor,mUserName,mPassword,mState,mRole,mName);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException ex) {
                Log.e("Error==>",ex.getMessage());
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Parses the login reply and routes the user. "response" is read with getString and parsed
     * again, so it may arrive either as a nested object or as a string that holds JSON. getString
     * throws JSONException for any missing key, and the caller turns that into LoginActivity;
     * modStatic fields assigned before the missing key stay set.
     */
    public void SetUser(String resultIndoor,String mUserName, String mPassword, String mState, String mRole,String mName) throws JSONException {
        String result=resultIndoor;
        // These checks repeat those in onPostExecute; a reply that fails them goes to
        // LoginActivity.
        if(result!=null&&!result.isEmpty()) {
            if (result.contains("success")) {
                JSONObject jsonObject = new JSONObject(result);
                String response = jsonObject.getString("response");
                JSONObject jsonObject1=new JSONObject(response);
                modStatic.username=mUserName;
                // PostgetInitialBundle sends this token, so it must be set before that task runs.
                modStatic.access_token = jsonObject1.getString("token");
                modStatic.EspID = jsonObject1.getString("stationID");
                modStatic.stationRFID = jsonObject1.getString("stationRFID");
                modStatic.user_id = jsonObject1.getString("userID");

                // Compared as text: getString returns a JSON boolean true as "true", and any other
                // value, such as "false", opens EmailConfirmActivity.
                String verified = jsonObject1.getString("verified");
                modStatic.Initialized = jsonObject1.getString("initialized");
                if (verified.equals("true")) {
                    //__________________________________________________________________Kullanıcı Varsa gelecek işlemler_________________________________________________________________________________
                    if (modStatic.Initialized.equals("true")) {
                        new PostgetInitialBundle().execute();
                    } else {
                        Intent intentWifi = new Intent(getApplicationContext(),  selectwlanrematch.class);
                        intentWifi.putExtra("Rematch", "1");
                        startActivity(intentWifi);
                        finish();
                    }
                } else {
                    Intent intentEmail = new Intent(TokenActivity.this, EmailConfirmActivity.class);
                    startActivity(intentEmail);
                    finish();
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }else {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }

        //Token Servise Başlatma
        MyFirebaseInstanceIDService tokenService=new MyFirebaseInstanceIDService();
        // Runs after whichever branch was taken, even after finish(), because finish() does not
        // stop this method; a JSONException thrown above skips it. The service object is created
        // directly here and onTokenRefresh is called on the main thread.
        tokenService.onTokenRefresh();
    }




    // Loads the initial device data and opens the main screen on success
    public class PostgetInitialBundle extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Sends {"token": modStatic.access_token}; on an exception the error is logged and
            // serverResult keeps its prior value, "" on the first run, which then fails the
            // "success" check.
            JSONObject jsonObject =new JSONObject();
            try {
                jsonObject.put("token",modStatic.access_token);
                serverResult=modStatic.makeRequest(modStatic.urlGetDeviceApi, jsonObject.toString());
            }
            catch (Exception ex)
            {
                Log.e("Error==>",ex.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void success) {

            // serverResult starts as "", so it is never null here. Without "success", the user
            // returns to the login screen.
            if(serverResult.contains("success")){
                //__________________________________________________________________Kullanıcı Varsa gelecek işlemler_________________________________________________________________________________
                modStatic.initialData = serverResult;
                // The raw reply has already been stored in modStatic.initialData when MainActivity
                // is started here.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
