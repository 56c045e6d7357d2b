/*
 * Background service that, while the device is online, logs in with the first stored client
 * credential, loads the account's station details into modStatic and then polls location every
 * minute. A Timer thread hands each poll to the main-thread Handler, where fn_getlocation
 * registers this service as a listener on the network and GPS providers, broadcasts the last-known
 * fix to the str_receiver action and posts it to the server with the access token. Later fixes
 * arrive through onLocationChanged and take the same broadcast-and-post path. Login runs as a
 * chain: UserLoginTask, SetUser, PostgetInitialBundle, setInitialBundle, each step writing the
 * shared fields and modStatic values the next one reads.
 */
package com.sylator.Gps;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sylator.Database.Database;
import com.sylator.Model.ModelInitialBundle;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleService extends Service implements LocationListener {
    /**
     * Fix sent by PostNewLocation. fn_getlocation and onLocationChanged write it on the main
     * thread, and the task reads it later on its background thread.
     */
    Location location;
    /**
     * latitude and longitude are set only from last-known fixes in fn_getlocation, not from
     * onLocationChanged; GetDistance uses them as point B.
     */
    double latitude;
    double longitude;
    /**
     * Created while the service is constructed, so it is bound to the main thread, and Runnables
     * posted from the Timer thread run there.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Poll period in milliseconds: the first fn_getlocation runs after 1000 ms, then one runs
     * every 60000 ms.
     */
    long notify_interval = 60000;
    /**
     * Action of the broadcast Intent built in onCreate; a receiver must register for this exact
     * string to get the coordinates.
     */
    public static String str_receiver = ".Main.MainActivity.broadcastReceiver";


    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    LocationManager locationManager;
    Intent intent;
    boolean stop = false;
    String dtype = "";
    String mode = "";
    String tempMode = "0";
    String responseIn = "0";
    String responseOut = "0";

    public String LocationIn;
    public String LocationOut;

    ArrayList<HashMap<String, String>> user;
    private String[] userName;
    private String[] pass;


    /**
     * Both requestLocationUpdates calls use these values: a new fix reaches onLocationChanged only
     * after a move of at least 100 m, with 1000 ms as the minimum time between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // in Meters
    private static final long MIN_TIME_BW_UPDATES = 1000; // in Milliseconds
    public String ServiceState = "0";
    public String result = "";
    /**
     * resultIndoor holds the login reply, written in UserLoginTask's background step and read in
     * its onPostExecute.
     */
    private String Mode = "", resultCodes = "", resultData = "", resultDataDevice = "", resultIndoor = "";

    private UserLoginTask mAuthTask = null;
    /**
     * stateA is "1" when at least one client is stored. serverResult holds the device-bundle reply
     * that setInitialBundle parses.
     */
    private String stateA = "0", serverResult = "";
    private boolean FirstTime = false;

    private float distanceLoc = 0;
    private float distanceLocTemp = 0;
    Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();

        // All setup, including the timer and the foreground notification, happens only if the
        // device is online at creation; otherwise the service registers nothing.
        if(modStatic.isInternetAvailable(getApplicationContext())){

            Database db = new Database(getApplicationContext());
            user = db.ListClient();
            // With no stored client, no login task starts, and modStatic keeps whatever token it
            // already had.
            if (user.size() == 0) {
                stateA = "0";
            } else {
                stateA = "1";
                userName = new String[user.size()];
                pass = new String[user.size()];
                String[] role = new String[user.size()];
                String name[] = new String[user.size()];
                // Login always uses index 0, on the first pass where isConnectedInternet is true,
                // and the loop then breaks. With three stored users and a connection, only slot 0
                // of the arrays is filled; with no connection, all three are filled and no login
                // starts.
                for (int i = 0; i < user.size(); i++) {
                    userName[i] = user.get(i).get("user");
                    pass[i] = user.get(i).get("pass");
                    role[i] = user.get(i).get("role");
                    name[i] = user.get(i).get("name");
                    if (modStatic.isConnectedInternet(getApplicationContext())) {
                        mAuthTask = new UserLoginTask(userName[0], pass[0], stateA, role[0], name[0]);
                        mAuthTask.execute((Void) null);
                        break;
                    }
                }
            }
            stop = false;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTaskToGetLocation(), 1000, notify_interval);
                    // One Intent is reused by every fn_update broadcast, and each putExtra
                    // overwrites the previous coordinates.
                    intent = new Intent(str_receiver);
                    String NOTIFICATION_CHANNEL_ID = "my_channel_02";
                    String channelName = "Channel human readable title";
                    String channelDescription = "no sound";

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The following lines create the Notification Channel
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    // IMPORTANCE_LOW, together with no sound, lights or vibration, keeps the
                    // persistent notification silent.
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                    notificationChannel.setDescription(channelDescription);
                    notificationChannel.setSound(null, null);
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                    Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.uselocation)).build();

                    // Keeps the service in the foreground under notification id 2 until onDestroy
                    // calls stopForeground.
                    startForeground(2, notification);

                } else {
                    // Before O the same timer and intent are set up, but without a channel or
                    // foreground state.
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTaskToGetLocation(), 1000, notify_interval);
                    intent = new Intent(str_receiver);
                }
            } catch (Exception e) {
                // Failures are only logged, and a timer scheduled before the failure keeps
                // running.
                Log.e("Error=>", e.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only if the service was created online. locationManager is set only by
        // the first fn_getlocation run, so listeners are removed only if at least one poll has
        // happened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (locationManager != null) {
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // If neither location permission is granted, the method returns here
                            // without calling removeUpdates.
                            return;
                        }
                        // The same listener was registered for both the network and GPS providers,
                        // so one removeUpdates call drops both registrations.
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i("ContentValues", "fail to remove location listener, ignore", ex);
                    }
                }
            }
        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (locationManager != null) {
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i("ContentValues", "fail to remove location listener, ignore", ex);
                    }
                }
            }
        }
    }


    /**
     * Holds only this service; onDestroy walks it to unregister location updates.
     */
    LocationListener[] mLocationListeners = {this};

    @Override
    public void onLocationChanged(Location location) {

        // Fixes that arrive offline are dropped, and the location field is not updated.
        if(modStatic.isInternetAvailable(getApplicationContext())){
                fn_update(location);
                // The field is set before the task starts, so PostNewLocation's background step
                // reads this fix.
                this.location = location;

                new PostNewLocation().execute();
        }

    }

    /**
     * Returns the distance in meters from the station coordinates in modStatic (point A) to the
     * latitude and longitude fields (point B).
     */
    private float GetDistance(Location location) {
        Location locationA = new Location("point A");

        locationA.setLatitude(Double.valueOf(modStatic.latitude));
        locationA.setLongitude(Double.valueOf(modStatic.longitute));

        Location locationB = new Location("point B");

        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);

        return locationA.distanceTo(locationB);
    }

    /**
     * Runs on the Timer's own thread. It checks connectivity there, then posts fn_getlocation to
     * mHandler, because registering a location listener needs a thread with a Looper.
     */
    private class TimerTaskToGetLocation extends TimerTask {
        @Override
        public void run() {

            if (modStatic.isInternetAvailable(GoogleService.this)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                            fn_getlocation();
                    }
                });
            }
        }
    }

    private void fn_getlocation() {
        try {
            modStatic.isInternetAvailable(getApplicationContext());
            // Assigned on every poll, and this assignment is what lets onDestroy unregister the
            // listeners.
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The network provider is queried first and GPS second, so when both are enabled the
            // GPS last-known fix, if it has one, is the one left in location, latitude and
            // longitude.
            if (isGPSEnable || isNetworkEnable) {
                if (isNetworkEnable) {
                    location = null;
                    // Without either permission the poll returns before registering or posting
                    // anything.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);


                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            fn_update(location);

                        }
                    }
                }
                if (isGPSEnable) {
                    // Keeps the network fix so it can be restored if GPS has none. For example, a
                    // network fix with no GPS fix leaves location, latitude and longitude at the
                    // network values.
                    Location networkLocation = isNetworkEnable ? location : null;
                    location = null;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null) {
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            fn_update(location);
                        } else {
                            location = networkLocation;
                        }
                    }
                }

                // Posts whatever location the providers left; if neither had a last-known fix
                // it is null, PostNewLocation fails inside its try and nothing is sent.
                new PostNewLocation().execute();
            }
        }catch (Exception e) {
            // Any exception ends that poll: it is logged and nothing is posted.
            Log.e("Error=>",e.toString());
        }
    }

    /**
     * Receivers get the coordinates as strings under the extra keys latutide and longitude.
     */
    private void fn_update(Location location) {
        intent.putExtra("latutide", location.getLatitude() + "");
        intent.putExtra("longitude", location.getLongitude() + "");
        sendBroadcast(intent);
    }


    /**
     * Sends modStatic.access_token and a nested coordinates object built from the location field;
     * the reply is stored in result.
     */
    public class PostNewLocation extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject payload_key = new JSONObject();
            try {
                // The token is set by SetUser, so a post made before login finishes sends whatever
                // token modStatic already holds.
                payload_key.put("token", modStatic.access_token);
                JSONObject jObjCoordinates = new JSONObject();
                jObjCoordinates.put("latitude", location.getLatitude());
                jObjCoordinates.put("longitude", location.getLongitude());
                payload_key.put("coordinates", jObjCoordinates);
                // On any exception result keeps its previous reply, and onPostExecute checks that
                // stale text.
                result = modStatic.makeRequest(modStatic.urlPostNewLocation, payload_key.toString());

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            if (result.contains("success")) {

            } else {

            }
        }
    }

    /**
     * Requests the device bundle with the current access token, then parses the reply on the main
     * thread.
     */
    public class PostgetInitialBundle extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JSONObject payload_key = new JSONObject();
            try {
                payload_key.put("token", modStatic.access_token);
                serverResult = modStatic.makeRequest(modStatic.urlGetDeviceApi, payload_key.toString());
            } catch (Exception e) {
                Log.e("Error==>",e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {

            setInitialBundle(serverResult);

        }
    }


    /**
     * Only the user name and password go to the login endpoint; state, role and name are carried
     * through to SetUser.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mUserName;
        private final String mPassword;
        private final String mState;
        private final String mRole;
        private final String mName;
        private String mUrl;


        UserLoginTask(String username, String password, String state, String role, String name) {
            mUserName = username;
            mPassword = password;
            mState = state;
            mRole = role;
            mName = name;
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject payload_key = new JSONObject();
            try {
                payload_key.put("email", mUserName);
                payload_key.put("password", mPassword);
                resultIndoor = modStatic.makeRequest(modStatic.urlLoginApi, payload_key.toString());
            } catch (JSONException e) {
                Log.e("Error==>",e.getMessage());
            } catch (Exception e) {
                Log.e("Error==>",e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Cleared first, so a later login can be recognised as not running even when parsing
            // below fails.
            mAuthTask = null;
            try {
                // SetUser runs only for a reply that is non-null, not the literal text null, not
                // blank and contains success; a reply of "null" stops here.
                if (resultIndoor != null) {
                    if (!resultIndoor.trim().equals("null")) {
                        if (resultIndoor.trim().length() > 0) {
                            if (resultIndoor.contains("success")) {
                                SetUser(resultIndoor, mUserName, mPassword, mState, mRole, mName);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e("Error==>",e.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * The response value is read as text and parsed again, so it may be a nested object or a
     * string that holds JSON.
     */
    public void SetUser(String Result, String mUserName, String mPassword, String mState, String mRole, String mName) throws JSONException {
        if (Result != null) {
            if (!Result.isEmpty()) {
                if (Result.contains("success")) {
                    JSONObject jsonRootObject = new JSONObject(Result);
                    String responseText = jsonRootObject.getString("response");
                    JSONObject objResponse = new JSONObject(responseText);

                    // Any missing key from here on throws JSONException to the caller's catch: the
                    // modStatic fields assigned before it stay set, and the bundle request is
                    // never sent.
                    modStatic.username = mUserName;
                    modStatic.access_token = objResponse.getString("token");
                    modStatic.EspID = objResponse.getString("stationID");
                    modStatic.stationRFID = objResponse.getString("stationRFID");
                    String verified = objResponse.getString("verified");
                    modStatic.Initialized = objResponse.getString("initialized");

                    // Started only after the token is stored, because PostgetInitialBundle sends
                    // modStatic.access_token.
                    new PostgetInitialBundle().execute();
                }
            }
        }
    }

    /**
     * Unlike the login check, this requires result to equal success exactly. Keys are read in
     * order, so a missing one stops parsing there; a reply without station updates sensitivity,
     * profileImageUrl and name, but leaves EspID and the station coordinates unchanged.
     */
    public void setInitialBundle(String Result) {
        JSONObject jsonRootObject = null;
        ModelInitialBundle objCode = new ModelInitialBundle();
        try {
            if (Result != null && !Result.equals("")) {
                jsonRootObject = new JSONObject(Result);
                String result = jsonRootObject.getString("result");
                if (result.equals("success")) {
                    objCode = new ModelInitialBundle();
                    String responseText = jsonRootObject.getString("response");
                    JSONObject objResponse = new JSONObject(responseText);

                    // response, station and coordinates are local objects; only the fields
                    // assigned to modStatic outlive this method.
                    ModelInitialBundle.ResponseTag response = new ModelInitialBundle.ResponseTag();
                    response.code = objResponse.getInt("code");
                    response.name = objResponse.getString("name");
                    response.profilePhotoURL = objResponse.getString("profilePhotoURL");
                    response.isUserControlling = objResponse.getBoolean("isUserControlling");
                    response.intervalDuration = objResponse.getInt("intervalDuration");
                    response.status = objResponse.getBoolean("status");
                    String Settings = objResponse.getString("settings");
                    JSONObject jSettings = new JSONObject(Settings);
                    modStatic.sensitivity = jSettings.getDouble("sensitivity");

                    modStatic.profileImageUrl = response.profilePhotoURL;
                    modStatic.name = response.name;
                    String Station = objResponse.getString("station");
                    ModelInitialBundle.StationTag station = new ModelInitialBundle.StationTag();
                    JSONObject objStation = new JSONObject(Station);
                    station.stationID = objStation.getString("stationID");
                    // Replaces the station id stored at login with the one in the bundle.
                    modStatic.EspID = station.stationID;
                    station.stationRFID = objStation.getString("stationRFID");
                    station.imageURL = objStation.getString("imageURL");
                    station.temperature = objStation.getDouble("temperature");
                    station.initialized = objStation.getBoolean("initialized");
                    station.status = objStation.getBoolean("status");
                    station.locationTitle = objStation.getString("locationTitle");
                    station.locationName = objStation.getString("locationName");
                    station.timezone = objStation.getString("timezone");
                    station.lastNTSTime = objStation.getString("lastNTSTime");
                    station.connectionProblem = objStation.getBoolean("connectionProblem");
                    String Coordinates = objStation.getString("coordinates");
                    ModelInitialBundle.StationCoordinatesTag coordinates = new ModelInitialBundle.StationCoordinatesTag();
                    JSONObject objCoordinates = new JSONObject(Coordinates);
                    coordinates.latitude = objCoordinates.getDouble("latitude");
                    coordinates.longitude = objCoordinates.getDouble("longitude");

                    // These become point A in GetDistance.
                    modStatic.latitude = coordinates.latitude;
                    modStatic.longitute = coordinates.longitude;
            }
            }
        } catch (JSONException e) {
            Log.e("Error==>",e.getMessage());
        } catch (Exception e) {
            Log.e("Error==>",e.getMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Provider changes are not handled here; the next timer poll checks isProviderEnabled again.
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

}
