/*
 * Lets the user set a location range and indoor and outdoor temperatures for a station, and draws
 * the range as a circle on a Google map. On each resume PostSmartLocation fetches the saved modes,
 * and GetModes pushes them into the shared model and the three seek bars. Releasing any seek bar
 * runs PostSaveModes, which posts the model back and feeds the reply through SetModes in the same
 * way. The seek-bar listeners, both parsers and the save task all read and write one ModesNewModel
 * instance. SetMaps redraws the map from modStatic's coordinates using the current Radius and
 * CamZoom, and each AsyncTask hands its text reply over through the resultIndoor field.
 */
package com.sylator.Activities;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sylator.Model.HomesModel;
import com.sylator.Model.ModesNewModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;

import org.json.JSONObject;

public class SmartLocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener {

    /**
     * Null until onMapReady; before then SetMaps relies on its catch to do nothing.
     */
    private GoogleMap mMap;
    TextView txtRangeSettings,txtRangeIn,txtRangeOut;
    SeekBar seekBarRangeIn,seekBarRangeOut,seekRange;
    String resultIndoor;
    Double lat;
    Double lng;
    PolylineOptions rectOptions;
    /**
     * Every SetMaps call appends its position here and nothing removes any, so the polyline joins
     * all positions drawn while this activity lives.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<>();
    ArrayList<HomesModel> lstData=null;
    /**
     * Defaults used until the range bar first changes: zoom 15 and a 500 m circle. Radius is in
     * metres, the unit CircleOptions.radius expects.
     */
    int CamZoom=15;
    int Radius=500;
    /**
     * Bounds of the range bar in kilometres; the bar itself runs 0..seekMax, and progress 0 still
     * maps to seekMin.
     */
    int seekMax = 50;
    int seekMin = 1;
    String setRange;
    /**
     * The one model shared by the seek-bar listeners, GetModes, SetModes and PostSaveModes; the
     * field is final, so it is never replaced and all of them edit the same object.
     */
    final ModesNewModel model = new ModesNewModel();
    ArrayList<ModesNewModel> lst_params = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_location);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragmentSmartLocation);
        mapFragment.getMapAsync(this);

        // set Range Settings View
        txtRangeSettings = findViewById(R.id.txtRangeSettings);
        seekRange = findViewById(R.id.seekRange);
        seekRange.setMax(seekMax);
        seekRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The arithmetic is integer before widening to double: for progress p in 1..50,
            // p*49/50+1 gives p back (25 -> 1225/50 = 24, +1 = 25), and 0 gives 1, so the range is
            // 1..50 km in whole steps.
            double newRange = progress * (seekMax - seekMin) / seekMax + seekMin;
                txtRangeSettings.setText(String.valueOf(newRange) + "Km");
            setRange = Integer.valueOf((int) newRange).toString();
            Integer value = (int) newRange;
            // model.radius keeps kilometres, the unit PostSaveModes sends; Radius below holds the
            // same value in metres for the circle.
            model.radius = value;
            Radius = (Integer.valueOf(setRange)*1000);
            CamZoom=(getZoomLevel(Radius));
            SetMaps(modStatic.latitude,modStatic.longitute);
            }
            // Lowers the zoom by one level per doubling of the radius over 500 m. For example,
            // 1000 m gives scale 2, log2 1 and zoom 14, while 25000 m gives scale 50, log2 about
            // 5.64 and zoom 9. Radius is at least 1000 here, so scale is never 0. The method also
            // writes CamZoom itself.
            public int getZoomLevel(int Radius) {
                int zoomLevel;
                int scale = Radius / 500;
                zoomLevel =(int)(15 - Math.log(scale) / Math.log(2));
                CamZoom = zoomLevel;
                return zoomLevel;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Saving on release rather than in onProgressChanged sends one request per drag
                // instead of one per step.
                new PostSaveModes().execute();
            }
        });


        // Set up In and Out Temperature for Smart Location
        txtRangeIn = findViewById(R.id.txtRangeIn);
        txtRangeOut = findViewById(R.id.txtRangeOut);
        txtRangeOut.setText("");
        txtRangeIn.setText("");
        seekBarRangeIn = findViewById(R.id.seekBarRangeIn);
        seekBarRangeOut = findViewById(R.id.seekBarRangeOut);
        // Sets the step count so that the 5 °C offset plus max*sensitivity spans about 25 °C: with
        // sensitivity 0.5 the max is 250/5 = 50, giving 5..30 °C. (int)(sensitivity*10) must be at
        // least 1, or the division throws.
        seekBarRangeIn.setMax(250/(int)(modStatic.sensitivity*10));
        seekBarRangeOut.setMax(250/(int)(modStatic.sensitivity*10));

        seekBarRangeIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same mapping as the max above, and GetModes inverts it: progress 33
                // with sensitivity 0.5 gives 21.5 °C.
                Float newRange = Float.valueOf((float) ((progress * modStatic.sensitivity) + 5));
                // The comma is replaced by a dot so that locales with a decimal comma still show
                // 21.5.
                txtRangeIn.setText(String.format("%.1f", newRange).replace(',','.') + "°C");
                // Only the model changes here; the value reaches the server when the touch ends.
                model.inTemperature = Double.valueOf(newRange);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                new PostSaveModes().execute();
            }
        });

        seekBarRangeOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Float newRange = Float.valueOf((float) ((progress * modStatic.sensitivity) + 5));
                txtRangeOut.setText(String.format("%.1f", newRange).replace(',','.') + "°C");
                // Mirrors the indoor bar but writes model.outTemperature.
                model.outTemperature = Double.valueOf(newRange);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                new PostSaveModes().execute();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so the screen reloads from the server each
        // time it comes to the front. When offline, only a toast appears and the controls keep
        // their current values.
        if(modStatic.isInternetAvailable(this)) {
            new PostSmartLocation().execute();
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // Shows the device's own location dot and button; SetMaps draws the range circle
        // separately.
        mMap.setMyLocationEnabled(true);
        // Anything drawn before the map arrived was dropped, so draw the current range now.
        SetMaps(modStatic.latitude,modStatic.longitute);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default handling, which moves the camera to the device
        // location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    /**
     * Clears the map and redraws the marker, polyline and range circle around (lat, lng), centring
     * at CamZoom with a circle of Radius metres. Before onMapReady mMap is null and the empty
     * catch turns the call into a no-op, which the call in onMapReady makes up for.
     */
    public void SetMaps(Double lat, Double lng) {
        try {
            mMap.clear();
            LatLng myPosition = new LatLng(lat, lng);
            arrayPoints.add(myPosition);
            CircleOptions circleOptions = new CircleOptions();
            // Setting the position for the marker
            mMap.addMarker(new MarkerOptions().position(myPosition).title(getResources().getString(R.string.MyLocation)));
            rectOptions = new PolylineOptions().add(myPosition);
            // Center the camera on the position
            mMap.moveCamera(CameraUpdateFactory.newLatLng(myPosition));
            // This second move sets both centre and zoom, so the camera ends at CamZoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, CamZoom));
            circleOptions.radius(Radius);
            // Line through all positions shown so far
            PolylineOptions polylineOptions = new PolylineOptions().addAll(arrayPoints);
            polylineOptions.color(ContextCompat.getColor(this, R.color.colorPrimary));
            mMap.addPolyline(polylineOptions);
            // Range circle around the position
            circleOptions.center(myPosition);
            // These are ARGB values: an opaque red outline and a mostly transparent red fill, so
            // the map stays visible under the circle.
            circleOptions.strokeColor(0xFFFF0000);
            circleOptions.fillColor(0x30ff0000);
            circleOptions.strokeWidth(3);
            mMap.addCircle(circleOptions);
        } catch (Exception e) {
        }
    }

    /**
     * Expects {result, response}, where response holds modes and modes holds location; each level
     * is read as a string and parsed again. The model and controls are overwritten only when
     * result is "success"; null, empty or other replies change nothing. Any exception, such as a
     * missing key, is logged and stops the update at that point.
     */
    public void GetModes(String result) {
        try {
            lst_params = new ArrayList<>();
            lst_params.clear();
            if (result!=null && !result.equals("")) {
                JSONObject json = new JSONObject(result);
                String result_status = json.getString("result");
                if (result_status.equals("success")) {
                    String response = json.getString("response");
                    JSONObject object = new JSONObject(response);
                    String modes = object.getString("modes");
                    JSONObject mmodes = new JSONObject(modes);
                    String location = mmodes.getString("location");
                    JSONObject obj = new JSONObject(location);
                    model.radius = obj.getInt("radius");
                    model.outTemperature = obj.getDouble("outTemperature");
                    model.inTemperature = obj.getDouble("inTemperature");
                    model.calendar = mmodes.getDouble("calendar");
                    model.night = mmodes.getDouble("night");
                    model.outside = mmodes.getDouble("outside");
                    model.home = mmodes.getDouble("home");
                    model.manual = mmodes.getDouble("manual");
                    lst_params.add(model);
                    // Inverts the bars' mapping and rounds up: 21.3 °C with sensitivity 0.5 gives
                    // ceil(32.6) = 33, which the bar shows as 21.5.
                    int progressIn = (int) Math.ceil((model.inTemperature - 5) / modStatic.sensitivity);
                    int progressOut = (int) Math.ceil((model.outTemperature - 5) / modStatic.sensitivity);
                    // A setProgress that changes the value fires the listeners above, which
                    // rewrite model.radius and the model temperatures from the rounded progress
                    // and redraw the map. The texts below then show the server's exact values
                    // while the model keeps the rounded ones.
                    seekRange.setProgress(model.radius);
                    seekBarRangeOut.setProgress(progressOut);
                    seekBarRangeIn.setProgress(progressIn);
                    txtRangeIn.setText(String.format("%.1f", model.inTemperature).replace(',','.') + "°C");
                    txtRangeOut.setText(String.format("%.1f", model.outTemperature).replace(',','.') + "°C");
                    SetMaps(modStatic.latitude,modStatic.longitute);
                }
            }
        } catch (Exception e) {
            Log.e("Error==>",e.getMessage());
        }
    }

    /**
     * Handles the reply to PostSaveModes with the same steps as GetModes, so the screen and model
     * end up on whatever the server sent back after the save.
     */
    public void SetModes(String result) {
        try {
            lst_params = new ArrayList<>();
            lst_params.clear();
            if (result!=null && !result.equals("")) {

                JSONObject json = new JSONObject(result);
                String result_status = json.getString("result");
                if (result_status.equals("success")) {
                    String response = json.getString("response");
                    JSONObject object = new JSONObject(response);
                    String modes = object.getString("modes");
                    JSONObject mmodes = new JSONObject(modes);
                    String location = mmodes.getString("location");
                    JSONObject obj = new JSONObject(location);
                    model.radius = obj.getInt("radius");
                    model.outTemperature = obj.getDouble("outTemperature");
                    model.inTemperature = obj.getDouble("inTemperature");
                    model.calendar = mmodes.getDouble("calendar");
                    model.night = mmodes.getDouble("night");
                    model.outside = mmodes.getDouble("outside");
                    model.home = mmodes.getDouble("home");
                    model.manual = mmodes.getDouble("manual");
                    lst_params.add(model);
                    int progressIn = (int) Math.ceil((model.inTemperature - 5) / modStatic.sensitivity);
                    int progressOut = (int) Math.ceil((model.outTemperature - 5) / modStatic.sensitivity);
                    seekRange.setProgress(model.radius);
                    seekBarRangeOut.setProgress(progressOut);
                    seekBarRangeIn.setProgress(progressIn);
                    txtRangeIn.setText(String.format("%.1f", model.inTemperature).replace(',','.') + "°C");
                    txtRangeOut.setText(String.format("%.1f", model.outTemperature).replace(',','.') + "°C");
                    SetMaps(modStatic.latitude,modStatic.longitute);
                }
            }
        } catch (Exception e) {
            Log.e("Error==>",e.getMessage());
        }
    }

    // starting backGround task to load the modes
    public class PostSmartLocation extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the UI thread and leaves the reply in resultIndoor, which onPostExecute
            // reads on the UI thread after this returns. If the request throws, resultIndoor keeps
            // its previous value.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("stationID", modStatic.EspID);
                jsonObject.put("token", modStatic.access_token);
                resultIndoor = modStatic.makeRequest(modStatic.urlPostgetModes, jsonObject.toString());
            } catch (Exception e) {
                Log.e("Error==>",e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            GetModes(resultIndoor);
        }
    }

    // starting backGround task to save Changes on modes
    public class PostSaveModes extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("stationID", modStatic.EspID);
                jsonObject.put("token", modStatic.access_token);
                jsonObject.put("updateLocation", true);
                // Sends calendar, home, outside and night as last loaded, plus the location block
                // edited on this screen. Temperatures go as one-decimal strings with a dot, and
                // the radius goes as whole kilometres.
                JSONObject modesObject = new JSONObject();
                modesObject.put("calendar", model.calendar);
                modesObject.put("home", model.home);
                modesObject.put("outside", model.outside);
                modesObject.put("night", model.night);
                JSONObject locationObject = new JSONObject();
                locationObject.put("radius", model.radius);
                locationObject.put("outTemperature", String.format("%.1f", model.outTemperature).replace(',','.'));
                locationObject.put("inTemperature", String.format("%.1f", model.inTemperature).replace(',', '.'));
                modesObject.put("location", locationObject);
                jsonObject.put("modes", modesObject);
                resultIndoor = modStatic.makeRequest(modStatic.urlPostSetModes, jsonObject.toString());
                Log.d("Response == >",resultIndoor);
            } catch (Exception e) {
                Log.e("error==>",e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // SetModes runs on the UI thread, so it can update the seek bars and the map.
            SetModes(resultIndoor);
        }
    }


}
