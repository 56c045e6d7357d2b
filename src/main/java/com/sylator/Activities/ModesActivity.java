/*
 * Lets the user view and adjust four temperature set points for one station (home, outside, sleep
 * and program), each shown as a seek bar with a °C label. On each resume, a background task posts
 * the station ID and token to the get-modes endpoint. GetModes then parses the reply into the
 * shared model, positions the bars and attaches their listeners. Dragging a bar rewrites the
 * matching model field, and releasing it posts the whole model to the set-modes endpoint, whose
 * reply is rendered by SetModes. Bars map to degrees as 5 + progress × modStatic.sensitivity.
 */
package com.sylator.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylator.Model.ModesNewModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;

import org.json.JSONObject;

public class ModesActivity extends AppCompatActivity {

    SeekBar seekHome, seekOutside, seekSleep, seekProgram;

    TextView txtHomeDegree,
            txtOutsideDegree,
            txtSleepDegree,
            txtProgramDegree, txtSmartLocationLink;

    ArrayList<ModesNewModel> lst_params = null;
    /**
     * One instance is shared by both parse methods, the seek-bar listeners and PostSaveModes; its
     * fields are overwritten in place and the reference is final, so listeners and the save task
     * read the latest values.
     */
    final ModesNewModel model = new ModesNewModel();

    String outsideDegree, sleepDegree, homeDegree;

    private int seekMax = 30, seekMin = 5;

    /**
     * resultIndoor is written by whichever background task ran last and read in that task's
     * onPostExecute; if a request throws before the assignment, the field keeps the earlier
     * response and that response is parsed again.
     */
    String resultData = null, resultIndoor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modes);

        init();
    }

    private void init() {
        txtHomeDegree = findViewById(R.id.txtHomeDegree);
        txtOutsideDegree = findViewById(R.id.txtOutsideDegreeAck);
        txtSleepDegree = findViewById(R.id.txtSleepDegree);
        txtProgramDegree = findViewById(R.id.txtProgramDegree);
        txtSmartLocationLink = findViewById(R.id.txtReportDate);


        // Labels start empty and stay so until a successful get-modes reply fills them.
        txtSleepDegree.setText("");
        txtOutsideDegree.setText("");
        txtHomeDegree.setText("");
        txtProgramDegree.setText("");

        seekHome = findViewById(R.id.seekHome);
        // Step count for a 5–30 °C span: 250 tenths of a degree divided by the step size in
        // tenths. With sensitivity 0.5 the divisor is 5 and max is 50, so the top step is 5 + 50 ×
        // 0.5 = 30. The cast truncates, so sensitivity must be at least 0.1 for the divisor to be
        // nonzero.
        seekHome.setMax(250 / (int) (modStatic.sensitivity * 10));

        seekOutside = findViewById(R.id.seekOutside);
        seekOutside.setMax(250 / (int) (modStatic.sensitivity * 10));

        seekSleep = findViewById(R.id.seekSleep);
        seekSleep.setMax(250 / (int) (modStatic.sensitivity * 10));

        seekProgram = findViewById(R.id.seekBarProgram);
        seekProgram.setMax(250 / (int) (modStatic.sensitivity * 10));

        Button btnSaveParams = findViewById(R.id.btnSaveParams);

        btnSaveParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This posts to the reset endpoint, not the set endpoint; the reply is rendered by
                // SetModes.
                if (modStatic.isInternetAvailable(ModesActivity.this))
                    new PostResetModes().execute();
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
            }
        });

        // The view with id txtReportDate serves as the link to SmartLocationActivity.
        txtSmartLocationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), SmartLocationActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from SmartLocationActivity refetches the modes and
        // reinstalls the bar listeners.
        if (modStatic.isInternetAvailable(this))
            new PostModes().execute();
        else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the current modes off the main thread; onPostExecute runs on the UI thread, where
     * GetModes may touch views.
     */
    public class PostModes extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("stationID", modStatic.EspID);
                jsonObject.put("token", modStatic.access_token);

                resultIndoor = modStatic.makeRequest(modStatic.urlPostgetModes, jsonObject.toString());
            } catch (Exception e) {
                Log.e("Error==>", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            GetModes(resultIndoor);
        }
    }

    /**
     * Requests a reset of the modes; exceptions are ignored, and whatever resultIndoor then holds
     * goes to SetModes.
     */
    public class PostResetModes extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("stationID", modStatic.EspID);
                jsonObject.put("token", modStatic.access_token);

                resultIndoor = modStatic.makeRequest(modStatic.urlPostResetModes, jsonObject.toString());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SetModes(resultIndoor);
        }
    }

    /**
     * Sends all four set points with fixed location settings (radius 5, out 18, in 25) and
     * updateLocation false; the location values the parsers store in the model are not sent back.
     */
    public class PostSaveModes extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("stationID", modStatic.EspID);
                jsonObject.put("token", modStatic.access_token);
                jsonObject.put("updateLocation", false);
                // modes
                JSONObject json_modes = new JSONObject();
                // set modes
                json_modes.put("calendar", String.format("%.1f", model.calendar).replace(',', '.'));
                json_modes.put("home", String.format("%.1f", model.home).replace(',', '.'));
                json_modes.put("outside", String.format("%.1f", model.outside).replace(',', '.'));
                json_modes.put("night", String.format("%.1f", model.night).replace(',', '.'));

                JSONObject json_location = new JSONObject();
                json_location.put("radius", 5);
                json_location.put("outTemperature", 18);
                json_location.put("inTemperature", 25);

                json_modes.put("location", json_location);
                jsonObject.put("modes", json_modes);

                resultIndoor = modStatic.makeRequest(modStatic.urlPostSetModes, jsonObject.toString());
                Log.d("Response == >", resultIndoor);
            } catch (Exception e) {
                Log.e("error==>", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SetModes(resultIndoor);
        }
    }

    /**
     * Parses a get-modes reply and configures the UI. The result field must equal "success", and
     * the data is nested as response, then modes, then location. Each level is read with getString
     * and parsed again, which accepts either a nested object or a string holding JSON. A missing
     * key throws, which is logged and stops the update at that point.
     */
    public void GetModes(String result) {
        try {
            lst_params = new ArrayList<ModesNewModel>();
            lst_params.clear();

            if (result != null && !result.equals("")) {
                JSONObject json_result = new JSONObject(result);

                if (json_result.getString("result").equals("success")) {
                    String response = json_result.getString("response");

                    JSONObject json_response = new JSONObject(response);
                    String modes = json_response.getString("modes");

                    JSONObject json_modes = new JSONObject(modes);

                    String location = json_modes.getString("location");

                    JSONObject json_location = new JSONObject(location);

                    model.radius = json_location.getInt("radius");
                    model.outTemperature = json_location.getDouble("outTemperature");
                    model.inTemperature = json_location.getDouble("inTemperature");

                    model.calendar = (json_modes.getDouble("calendar"));
                    model.night = (json_modes.getDouble("night"));
                    model.outside = (json_modes.getDouble("outside"));
                    model.home = (json_modes.getDouble("home"));
                    model.manual = (json_modes.getDouble("manual"));

                    lst_params.add(model);

                    //sensitivity
                    int sen = 250 / (int) (modStatic.sensitivity * 10);

                    // Inverse of the bar mapping, rounded up to the next step. With sensitivity
                    // 0.5, home 21.5 gives 16.5 / 0.5 = 33; home 21.3 gives 32.6, rounded up to
                    // 33, which the bar shows as 21.5.
                    int seek_home = (int) Math.ceil((model.home - 5) / (modStatic.sensitivity));
                    int seek_program = (int) Math.ceil((model.calendar - 5) / (modStatic.sensitivity));
                    int seek_sleep = (int) Math.ceil((model.night - 5) / (modStatic.sensitivity));
                    int seek_outside = (int) Math.ceil((model.outside - 5) / (modStatic.sensitivity));


                    seekHome.setProgress((int) Math.ceil(seek_home));
                    seekProgram.setProgress((int) Math.ceil(seek_program));
                    seekSleep.setProgress((int) Math.ceil(seek_sleep));
                    seekOutside.setProgress((int) Math.ceil(seek_outside));


                    // These labels show the raw double, such as "21.5°C", unlike the one-decimal
                    // labels that SetModes and the listeners produce.
                    txtHomeDegree.setText(model.home + "°C");
                    txtOutsideDegree.setText(model.outside + "°C");
                    txtSleepDegree.setText(model.night + "°C");
                    txtProgramDegree.setText(model.calendar + "°C");


                    seekHome.incrementProgressBy(0);

                    // Listeners are attached after the bars are positioned, so on the first load
                    // the setProgress calls above reach no listener; each later call to GetModes
                    // replaces the listeners set earlier.
                    seekHome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress to degrees: with sensitivity 0.5, progress 33 gives 5 +
                            // 16.5 = 21.5. This also fires for programmatic setProgress calls,
                            // rewriting model.home.
                            float converted = (float) (5 + (progress * modStatic.sensitivity));
                            txtHomeDegree.setText(String.format("%.1f", converted).replace(',', '.') + "°C");
                            model.home = converted;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // onStopTrackingTouch fires only when a user drag ends, so programmatic
                        // setProgress never posts a save; each release sends the full model.
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            new PostSaveModes().execute();
                        }
                    });

                    // Same mapping as the home bar, writing model.outside.
                    seekOutside.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            float converted = (float) (5 + (progress * modStatic.sensitivity));
                            txtOutsideDegree.setText(String.format("%.1f", converted).replace(',', '.') + "°C");
                            model.outside = converted;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            new PostSaveModes().execute();
                        }
                    });

                    seekSleep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            float converted = ((float) (5 + (progress * modStatic.sensitivity)));
                            txtSleepDegree.setText(String.format("%.1f", converted).replace(',', '.') + "°C");
                            model.night = converted;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            new PostSaveModes().execute();
                        }
                    });

                    seekProgram.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            float converted = (float) (5 + (progress * modStatic.sensitivity));
                            txtProgramDegree.setText(String.format("%.1f", (converted)).replace(',', '.') + "°C");
                            model.calendar = converted;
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
            }
        } catch (Exception e) {
            Log.e("Error==>", e.getMessage());
        }
    }

    /**
     * Renders a set or reset reply, parsing and positioning the bars as GetModes does. It leaves
     * the listeners untouched and formats the labels to one decimal with a '.' separator.
     */
    public void SetModes(String result) {
        try {
            lst_params = new ArrayList<ModesNewModel>();
            lst_params.clear();

            if (result != null && !result.equals("")) {
                JSONObject json_result = new JSONObject(result);

                if (json_result.getString("result").equals("success")) {
                    String response = json_result.getString("response");

                    JSONObject json_response = new JSONObject(response);
                    String modes = json_response.getString("modes");

                    JSONObject json_modes = new JSONObject(modes);

                    String location = json_modes.getString("location");

                    JSONObject json_location = new JSONObject(location);

                    model.radius = json_location.getInt("radius");
                    model.outTemperature = json_location.getDouble("outTemperature");
                    model.inTemperature = json_location.getDouble("inTemperature");

                    model.calendar = (json_modes.getDouble("calendar"));
                    model.night = (json_modes.getDouble("night"));
                    model.outside = (json_modes.getDouble("outside"));
                    model.home = (json_modes.getDouble("home"));
                    model.manual = (json_modes.getDouble("manual"));

                    lst_params.add(model);

                    //sensitivity
                    int sen = 250 / (int) (modStatic.sensitivity * 10);

                    int seek_home = (int) Math.ceil((model.home - 5) / (modStatic.sensitivity));
                    int seek_program = (int) Math.ceil((model.calendar - 5) / (modStatic.sensitivity));
                    int seek_sleep = (int) Math.ceil((model.night - 5) / (modStatic.sensitivity));
                    int seek_outside = (int) Math.ceil((model.outside - 5) / (modStatic.sensitivity));


                    // If GetModes has already attached listeners, each setProgress that changes a
                    // bar fires onProgressChanged. That overwrites the model field with the step
                    // value before the label lines below read it.
                    seekHome.setProgress(seek_home);
                    seekProgram.setProgress(seek_program);
                    seekSleep.setProgress(seek_sleep);
                    seekOutside.setProgress(seek_outside);


                    txtHomeDegree.setText(String.format("%.1f", model.home).replace(',', '.') + "°C");
                    txtOutsideDegree.setText(String.format("%.1f", model.outside).replace(',', '.') + "°C");
                    txtSleepDegree.setText(String.format("%.1f", (model.night)).replace(',', '.') + "°C");
                    txtProgramDegree.setText(String.format("%.1f", model.calendar).replace(',', '.') + "°C");
                }
            }
        } catch (Exception e) {
            Log.e("Error==>", e.getMessage());

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
