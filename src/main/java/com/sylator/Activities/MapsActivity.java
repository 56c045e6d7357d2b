/*
 * Locates the phone once the map is ready, stores the position in modStatic's latitude and
 * longitute fields, and marks it on the map. Save starts PostVeri, which posts that stored
 * position along with the user id, station id and token from modStatic. On a reply of "1" or "2"
 * it opens MainActivity and closes this screen. The modStatic coordinates are the state shared
 * between onMapReady and the post, so the position sent is whatever was last written there.
 */
package com.sylator.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylator.Gps.GPSTracker;
import com.sylator.Main.MainActivity;
import com.sylator.R;
import com.sylator.Static.modStatic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last pairing step, opened by DeviceParameter (Mode "R") once the device has given its id in
 * modStatic.EspID. The station is placed where the phone is, shown on the map, and Save
 * registers it with the server under that position.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    ProgressDialog pDialog;
    /**
     * Raw server reply, set on the background thread and read in onPostExecute.
     */
    String resultIndoor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setTitle(getResources().getString(R.string.MyLocation));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady, and the location is read only then.
        mapFragment.getMapAsync(this);

        Button btnSave = findViewById(R.id.btnSave);
        // Save is not tied to map readiness, so a press before onMapReady posts the coordinates
        // modStatic already held.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PostVeri().execute();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A fresh tracker holds the last known fix, or 0.0 for both when there is none or no
        // location permission; the values go to modStatic first, then to the marker.
        GPSTracker gps = new GPSTracker(getApplicationContext());
        modStatic.latitude = gps.getLatitude();
        modStatic.longitute = gps.getLongitude();
        LatLng station = new LatLng(modStatic.latitude, modStatic.longitute);
        mMap.addMarker(new MarkerOptions().position(station).title(getResources().getString(R.string.MyLocation)));
        // Zoom level 15 frames the streets around the marker.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(station, 15));
    }

    class PostVeri extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            // Not cancellable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();
            try {
                // Coordinates are sent as numbers straight from modStatic; 0.0 for both means no
                // fix was found.
                jsonObject.put("Longitude", modStatic.longitute);
                jsonObject.put("Latitude", modStatic.latitude);
                jsonObject.put("ClientName", modStatic.Ev);
                jsonObject.put("UserID", modStatic.user_id);
                jsonObject.put("EspID", modStatic.EspID);
                // The session token tells the server whose location the station becomes.
                jsonObject.put("token", modStatic.access_token);

                // A JSONException here leaves resultIndoor at its previous value.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostRegisterClientsApi, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // Only the exact replies "1" and "2" count as registered and both lead to
            // MainActivity; anything else shows the registration error and keeps this screen open
            // for another Save.
            if (resultIndoor.equals("1") || resultIndoor.equals("2")) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgErrRegister), MapsActivity.this);
            }
        }
    }
}
