/*
 * Shows the splash layout and asks, in one request, for any storage, location, camera and
 * Wi-Fi-change permissions not yet granted, then decides where to go after five seconds. If the
 * device is online and no client is stored in the local Database, it opens LoginActivity.
 * Otherwise it replays the first stored user name and password through UserLoginTask. SetUser
 * reads the reply: a non-empty JSON array records the user id and name in modStatic and opens
 * TokenActivity, an empty array opens LoginActivity, and an empty reply deletes the stored client
 * before opening LoginActivity. Every route finishes this activity, so it leaves the back stack.
 */
package com.sylator.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Database.Database;
import com.sylator.Fcm.MyFirebaseInstanceIDService;
import com.sylator.Main.TokenActivity;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    ArrayList<HashMap<String, String>> user;
    private UserLoginTask mAuthTask = null;
    /**
     * Holds the login reply, written by UserLoginTask on its worker thread and read by SetUser.
     */
    private String resultIndoor="";
    private String user_Name ="", passWord ="";
    /**
     * Set to "1" when the credentials come from the Database, so SetUser does not store them
     * again; with "0", SetUser adds them.
     */
    private String stateA = "0";
    ProgressDialog pDialog;
    String regid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        int WriteExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int AccessCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int AccessFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int Camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int wifiState = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE);

        // All missing permissions go in one request: a request made while another is pending is dropped.
        ArrayList<String> missing = new ArrayList<String>();
        if (WriteExternal != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ReadExternal != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (AccessCoarse != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (AccessFine != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Camera != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (wifiState != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }

        // Startup does not wait for the permission answer; the timer runs while the dialog is
        // open. Connectivity is checked now and again when the timer fires, since it can change in
        // between; if the device is offline at either point, only a toast appears and the splash
        // stays open.
        if(modStatic.isInternetAvailable(this)) {
            new Handler().postDelayed(

                    new Runnable() {
                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            if(modStatic.isInternetAvailable(SplashActivity.this)) {
                                Database database = new Database(getApplicationContext());
                                user = database.ListClient();
                                if (user.size()==0){
                                    stateA = "0";

                                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    stateA = "1";
                                    String[] userNames = new String[user.size()];
                                    String[] passwords = new String[user.size()];
                                    String[] roles = new String[user.size()];
                                    String[] names = new String[user.size()];

                                    // The break after the first pass means only the record at
                                    // index 0 is used and only index 0 of each array is filled;
                                    // any later stored clients are ignored.
                                    for(int i=0;i<user.size(); i++){
                                            userNames[i] = user.get(i).get("user");
                                            passwords[i] = user.get(i).get("pass");
                                            roles[i] = user.get(i).get("role");
                                            names[i] = user.get(i).get("name");

                                            mAuthTask = new UserLoginTask(userNames[0], passwords[0], stateA, roles[0], names[0]);
                                            mAuthTask.execute((Void) null);
                                            break;
                                    }
                                }
                            }else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 5000);
        }else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }

    // starting background task to Check User Information
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private String mUrl;
        private final String mUserName,mPassword,mState,mRole,mName;

        UserLoginTask(String userName, String password, String state, String role, String name) {
            mUserName = userName;
            mPassword = password;
            mState = state;
            mRole = role;
            mName = name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UserName", mUserName);
                jsonObject.put("Password", mPassword);
                // Any exception here other than JSONException is dropped, and resultIndoor keeps
                // its earlier value, initially "", which SetUser treats as an empty reply.
                resultIndoor = modStatic.makeRequest(modStatic.urlLoginApi, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAuthTask = null;
            try {
                // A reply that is not a JSON array, or an element without Password, throws
                // JSONException and leads to the login screen; in that case the token refresh at
                // the end of SetUser is skipped.
                SetUser(resultIndoor, mUserName, mPassword, mState, mRole, mName);
            } catch (JSONException e) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Each array element's Password field becomes modStatic.user_id, so with several elements the
     * last one wins; name is copied to modStatic.name as given.
     */
    public void SetUser(String result, String user, String pass, String state,String role, String name) throws JSONException {
        if (result!=null && !result.isEmpty()) {
            JSONArray jsonArray = new JSONArray(result);
            String[] id = new String[jsonArray.length()];
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    if (resultIndoor.equals("")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        id[i] = json.getString("Password");
                        modStatic.user_id = id[i];
                        modStatic.name = name;
                        // With state "0" the credentials are stored once per element, each tagged
                        // with that element's id.
                        if (state.equals("0")) {
                            new Database(getApplicationContext()).addClient(user,pass,role,name,id[i]);
                        }
                        }
                }
                Intent intent = new Intent(getApplicationContext(), TokenActivity.class);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }else{
            // A null or empty reply clears the stored client, so the next start goes straight to
            // LoginActivity instead of retrying.
            new Database(getApplicationContext()).deleteClient();

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // Reached after every route above except a thrown JSONException or the early return, so it
        // runs after the next activity has already been started.
        new MyFirebaseInstanceIDService().onTokenRefresh();
    }
}
