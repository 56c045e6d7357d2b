/*
 * Lists the user's locations from the server and lets the user add a new one. onResume empties the
 * lists and starts PostgetLocations, whose reply SetData parses into LocationsModel entries for
 * the expandable list. The add button checks location permission and mode, polls GPSTracker for a
 * fix, then asks for confirmation and opens ShowPopUpProgram, whose map is centred on that fix
 * through onMapReady. Its match button posts the typed name with PostaddLocations, and
 * SetAddLocation stores the new ids and opens the Wi-Fi screen. Both tasks pass their replies
 * through the shared field resultIndoor, and a parse failure in either handler sends the user to
 * TokenActivity.
 */
package com.sylator.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sylator.Adaptors.HomeExpandAdaptor;
import com.sylator.Adaptors.HomesAdaptor;
import com.sylator.Gps.GPSTracker;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Model.HomesModel;
import com.sylator.Model.LocationsModel;
import com.sylator.R;
import com.sylator.Static.modStatic;
import com.sylator.Activities.Process.selectwlanrematch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map callbacks so that getMapAsync(this) in ShowPopUpProgram leads to onMapReady
 * here.
 */
public class HomesActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener{

    ListView listhomes;
    /**
     * Held in a field so that both onTick and the confirm button can cancel the same running
     * timer.
     */
    CountDownTimer timer;
    /**
     * Shown while waiting for a fix; it is dismissed on the first tick with a fix, or in onFinish
     * when none came.
     */
    ProgressDialog pDialog;
    /**
     * A value of 0.0 means no fix yet; the timer writes these and onMapReady reads them to centre
     * the map.
     */
    Double lat=0.0;
    Double longitute=0.0;
    HomesAdaptor homesAdaptor;
    ExpandableListView lstHomes;
    HomeExpandAdaptor expand_adapter;

    ArrayList<HomesModel> lstData=new ArrayList<>();
    String resultDataDevice;
    /**
     * Written by whichever task ran last on its background thread and read in that task's
     * onPostExecute.
     */
    private String resultIndoor="";
    /**
     * Set from the dialog's text field before PostaddLocations starts; the background task sends
     * it as locationName.
     */
    private String DeviceName="";
    ArrayList<HomesModel> lst_homes=new ArrayList<HomesModel>();

    private int roleCount=0;
    private int serverroleCount=0;

    private ArrayList<LocationsModel> lstLocations=new ArrayList<>();

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    PolylineOptions rectOptions;
    /**
     * Each SetMaps call appends its point here, and the polyline is drawn through every point
     * collected so far.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homes);

        lstHomes=findViewById(R.id.lstHomes);

        Button btnAdd=findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                // The request and settings branch runs only when both fine and coarse location are
                // denied; either grant alone lets the flow go on.
                if (ActivityCompat.checkSelfPermission(HomesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomesActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(HomesActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);

                    // The settings page opens right away, without waiting for the permission
                    // prompt's answer, so the user can grant location there.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {

                    // 0 is the value of Settings.Secure.LOCATION_MODE_OFF; if the setting can't be
                    // read, the mode stays 0 and is treated as off.
                    int locationMode = 0;
                    try {
                        locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

                    } catch (Settings.SettingNotFoundException e) {
                        Log.e("Error==>" ,e.getMessage());
                    }

                    if (locationMode == 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(HomesActivity.this);
                        builder.setTitle(R.string.locationDialogTitle);
                        builder.setMessage(R.string.locationDialogTitleDetails);
                        builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                            }
                        });

                        builder.create().show();
                        // Returning here means no progress dialog or polling starts while location
                        // is off.
                        return;
                    }

                    pDialog = new ProgressDialog(HomesActivity.this);
                    pDialog.setMessage(getResources().getString(R.string.gettingLocation));
                    pDialog.setIndeterminate(true);
                    // Not cancelable, so the user can't leave the wait until a fix arrives or the
                    // 20 s run out.
                    pDialog.setCancelable(false);
                    pDialog.show();

                    // Poll the GPS every second for up to 20 seconds until a position is found
                    timer = new CountDownTimer(20000, 1000) {

                        public void onTick(long millisUntilFinished) {

                            // A new tracker is made on each tick and asked for its current
                            // position.
                            GPSTracker gps=new GPSTracker(getApplicationContext());
                            lat=gps.getLatitude();
                            longitute=gps.getLongitude();
                            // A fix counts only when both coordinates are nonzero; cancelling the
                            // timer on the first such tick means the confirm dialog shows once and
                            // onFinish doesn't run.
                            if(lat != 0.0 && longitute != 0.0 && lat != null && longitute != null) {

                                timer.cancel();

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(HomesActivity.this);
                                builder.setTitle(R.string.newDeviceTitle);
                                builder.setMessage(R.string.newDeviceDescription);
                                builder.setNegativeButton(R.string.btncancel, null);
                                builder.setPositiveButton(R.string.newDeviceApprove, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        timer.cancel();
                                        ShowPopUpProgram();

                                    }
                                });
                                builder.create().show();

                                pDialog.dismiss();

                            }
                        }

                        // Runs only if no tick found a fix and cancelled the timer, so after 20 s
                        // without a position the user gets a location warning.
                        public void onFinish() {
                            if(lat==0.0 && longitute==0.0) {
                                pDialog.dismiss();
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgLocationErr), HomesActivity.this);
                            }

                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Opens the add-location dialog, which holds a name field and a map fragment. The fragment is
     * looked up by the id mapCustom, and getMapAsync later triggers onMapReady. The fragment is
     * removed whenever the dialog closes, whether by its cancel button or by the cancel listener.
     */
    public void ShowPopUpProgram(){

        try {
            final Dialog progCustomDialog = new Dialog(this);
            progCustomDialog.setContentView(R.layout.custom_add_device);
            progCustomDialog.show();

            Window window = progCustomDialog.getWindow();
            // The window is set after show(), which makes the dialog full width and only as tall
            // as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);


            final EditText edtLocationCustom=progCustomDialog.findViewById(R.id.edtLocationCustom);

            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapCustom);
            mapFragment.getMapAsync(this);

            // Back or a tap outside closes the dialog too, so the map fragment goes there as well.
            progCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mapFragment.getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(mapFragment).commit();
                }
            });

            Button btnMatchCustom=progCustomDialog.findViewById(R.id.btnMatchCustom);
            btnMatchCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DeviceName =edtLocationCustom.getText().toString();
                    // An empty name only shows a warning and nothing is sent; the text isn't
                    // trimmed, so a name of spaces passes.
                    if(DeviceName.equals("")){

                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string.enterLocationName),HomesActivity.this);

                    }else {

                        if (modStatic.isInternetAvailable(HomesActivity.this)) {

                            new PostaddLocations().execute();

                        } else {

                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                }
            });

            Button btnCancelCustom=progCustomDialog.findViewById(R.id.btnCancelCustom);
            btnCancelCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // dismiss() doesn't fire the OnCancelListener, so the fragment has to be
                    // removed here as well.
                    mapFragment.getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(mapFragment).commit();
                    progCustomDialog.dismiss();
                }
            });

        }catch (Exception ex){

            // Any failure while building the dialog is only logged, and the dialog may stay partly
            // set up.
            Log.e("Error==>" ,ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptying the lists and resetting roleCount before each reload keeps a return to this
        // screen from listing the locations twice.
        lstData.clear();
        lst_homes.clear();
        lstLocations.clear();
        roleCount=0;
        if (modStatic.isInternetAvailable(HomesActivity.this)) {

            new PostgetLocations().execute();

        } else {

            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Posts the stored token to the locations URL off the main thread; onPostExecute runs on the
     * UI thread and hands the reply to SetData.
     */
    public class PostgetLocations extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject obj = new JSONObject();
            try {

                obj.put("token", modStatic.access_token);
                // If the request throws, resultIndoor is emptied, so no earlier reply is read.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostgetLocationsApi, obj.toString());

            } catch (Exception er) {
                resultIndoor="";
                Log.e("Error==>" ,er.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            SetData(resultIndoor);
        }

    }

    /**
     * Expects a reply whose "result" is "success" and whose "response" holds "currentLocation" and
     * a "locations" array. Both are read as text and parsed again. A reply with another result
     * leaves the list unchanged. An empty reply, a missing key or bad JSON throws and sends the
     * user to TokenActivity.
     */
    public void SetData(String resultData) {

        try {

            if(resultData != null || !resultData.equals("")) {

                JSONObject jsonObject = new JSONObject(resultData);
                String result_state = jsonObject.getString("result");

                if (result_state.equals("success")) {

                    String responseString = jsonObject.getString("response");
                    JSONObject jsonResponse = new JSONObject(responseString);

                    String currentLocation = jsonResponse.getString("currentLocation");
                    String jsonArrayStringlocation = jsonResponse.getString("locations");

                    JSONArray jsonLocations = new JSONArray(jsonArrayStringlocation);

                    // With an empty array the loop is skipped, but an adapter is still set, so the
                    // list shows no entries.
                    if (jsonLocations.length() > 0) {

                        for (int i = 0; i < jsonLocations.length(); i++) {

                            JSONObject rec = jsonLocations.getJSONObject(i);
                            LocationsModel location = new LocationsModel();
                            location.connectionProblem = rec.getBoolean("connectionProblem");
                            location.controller = rec.getString("controller");
                            location.coordinates = rec.getString("coordinates");
                            location.imageURL = rec.getString("imageURL");
                            location.initialized = rec.getBoolean("initialized");
                            location.lastNTSTime = rec.getString("lastNTSTime");
                            location.locationName = rec.getString("locationName");
                            location.locationTitle = rec.getString("locationTitle");
                            location.stationID = rec.getString("stationID");
                            location.stationRFID = rec.getString("stationRFID");
                            location.users = rec.getString("users");
                            location.temperature = rec.getDouble("temperature");
                            location.outsideTemperature = rec.getDouble("outsideTemperature");
                            location.status = rec.getBoolean("status");
                            location.timezone=rec.getString("timezone");

                            // The controller field is itself JSON text, and its "temperature"
                            // becomes modTemperature; a controller without that key throws like
                            // any other missing field.
                            JSONObject objControl = new JSONObject(location.controller);
                            location.modTemperature=objControl.getDouble("temperature");
                            lstLocations.add(location);
                        }

                    }

                    // A new adapter is built on each load from the whole list together with the
                    // server's currentLocation value.
                    expand_adapter = new HomeExpandAdaptor(getApplicationContext(),lstLocations,currentLocation);
                    lstHomes.setAdapter(expand_adapter);
                    lstHomes.setClickable(true);

                    lstHomes.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v,

                                                    int groupPosition, int childPosition, long id) {

                            // Returning true marks each child click as handled, so tapping a child
                            // does nothing further.
                            return true;
                        }

                    });

                }
            }

        } catch (Exception ex) {

            // Reached on any exception in parsing or building the list; the activity finishes so
            // that back doesn't return to it.
            Intent intToken=new Intent(getApplicationContext(),TokenActivity.class);
            startActivity(intToken);
            finish();
        }

    }

    /**
     * Posts the token and DeviceName to the add-location URL; its reply goes to SetAddLocation on
     * the UI thread.
     */
    public class PostaddLocations extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject obj = new JSONObject();
            try {

                obj.put("token", modStatic.access_token);
                obj.put("locationName", DeviceName);


                resultIndoor = modStatic.makeRequest(modStatic.urlPostaddLocation, obj.toString());

            } catch (Exception er) {
                resultIndoor="";
                Log.e("Error==>" ,er.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            SetAddLocation(resultIndoor);
        }

    }

    /**
     * On success, the new station's ids are stored in modStatic. Then the Wi-Fi screen opens with
     * Rematch "0", and this activity finishes. An empty reply (the request failed) leaves the
     * dialog open.
     */
    public void SetAddLocation(String resultData) {
        try {

            if(resultData != null && !resultData.equals("")) {

                JSONObject jsonObject = new JSONObject(resultData);
                String result_state = jsonObject.getString("result");

                if (result_state.equals("success")) {

                    String responseString = jsonObject.getString("response");

                    JSONObject jsonResponse = new JSONObject(responseString);


                    // These values are kept in modStatic, where the pairing screens opened next
                    // can read them.
                    modStatic.EspID=jsonResponse.getString("stationID");

                    modStatic.stationRFID=jsonResponse.getString("stationRFID");

                    // The registration after pairing sends this name as ClientName.
                    modStatic.Ev=DeviceName;

                    Intent wifiScreen=new Intent(getApplicationContext(),selectwlanrematch.class);
                    wifiScreen.putExtra("Rematch","0");
                    startActivity(wifiScreen);
                    // Finishing here means the Wi-Fi screen replaces this activity instead of
                    // stacking on it.
                    finish();


                }else {

                    // Error codes are found by searching the raw reply text, tried in order 1602
                    // to 1605, and the first match wins. For example a reply containing ":1603"
                    // shows the _1603 message. A failure with none of these codes shows nothing.
                    if(resultData.contains(":1602")){

                        modStatic.ShowInfo(getResources().getString(R.string.Warning),  getResources().getString(R.string._1602),this);

                    }else if(resultData.contains(":1603")){

                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string._1603),this);

                    }else if(resultData.contains(":1604")){

                        modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1604),this);

                    }else if(resultData.contains(":1605")){

                        modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1605),this);

                    }

                }

            }
        } catch (Exception ex) {

            // As in SetData, a reply that isn't JSON or lacks "result" ends here, and the user
            // goes to the token screen.
            Intent intToken=new Intent(getApplicationContext(),TokenActivity.class);
            startActivity(intToken);
            finish();
        }

    }

    /**
     * Centres the map on the fix found by the timer and turns on the my-location layer. This is
     * reached only through the add flow, after its permission check has passed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap =googleMap;

        SetMaps(lat, longitute);

        mMap.setOnMyLocationButtonClickListener(this);

        mMap.setOnMyLocationClickListener(this);
        mMap.setMyLocationEnabled(true);

    }

    /**
     * Adds a marker at the given point, moves the camera there, and draws a polyline through every
     * point collected so far. The second moveCamera call sets zoom 15 on the same point. Any
     * exception, such as mMap not yet set, is swallowed and the map is left as it is.
     */
    public void SetMaps(Double lati, Double longt) {

        try {
            LatLng latLng = new LatLng(lati, longt);
            arrayPoints.add(latLng);

            mMap.addMarker(new MarkerOptions().position(latLng).title(getResources().getString(R.string.MyLocation)));

            rectOptions = new PolylineOptions().add(new LatLng(lati, longt));

            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));

            PolylineOptions polylineOptions = new PolylineOptions().addAll(arrayPoints);
            polylineOptions.color(ContextCompat.getColor(this, R.color.colorPrimary));

            mMap.addPolyline(polylineOptions);

        } catch (Exception ex) {
        }

    }

    /**
     * Back always opens MainActivity and finishes this one, instead of returning to whatever
     * screen was below it.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }

    @Override
    public boolean onMyLocationButtonClick() {

        // Returning false keeps the map's default action, which moves the camera to the user's
        // location.
        return false;
    }

    /**
     * A tap on the my-location dot is accepted and ignored.
     */
    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }
}
