/*
 * Shows and edits a station's temperature sensitivity and calibration through two seek bars, and
 * opens the profile screen from a text link. Each time the activity resumes, PostGetSettings
 * fetches the settings and SetSettings turns the reply into labels and bar positions. Releasing
 * either bar sends the values held in model through PostSaveSettings, and SetSettingsA reads its
 * reply, including the backlight state. The listeners and both tasks share model, and both tasks
 * share resultIndoor, which each writes in the background and reads in onPostExecute. Sensitivity
 * has to be settled before calibration, because the calibration bar's step count and value depend
 * on it.
 */
package com.sylator.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylator.Model.SettingsNewModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity
{
    TextView txtTemp, txtCalib ;
    SeekBar seekTemp, seekCalib;
    TextView txtProfileLink;
    private ImageView imgBackLightState;

    /**
     * Holds the values the bars show and the tasks send: the listeners write sensitivity and
     * calibration, SetSettings and SetSettingsA overwrite them from server replies, and
     * PostSaveSettings reads them.
     */
    private SettingsNewModel model = new SettingsNewModel();
    String resultData;
    private float valueT = 0, valueC = 0;
    private float seekMaxC = (float) 16, seekMinC = (float) 0;
    /**
     * seekMaxT - seekMinT is 10, the factor that turns a sensitivity back into a sensitivity bar
     * step, so 0.5 maps to step 5.
     */
    private int seekMaxT = 10, seekMinT = 0;
    /**
     * Reply text shared by both tasks; when makeRequest throws, the field keeps whatever the
     * previous task stored, and that text is what gets parsed.
     */
    private String resultIndoor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        txtCalib = findViewById(R.id.txtCalib);
        txtTemp = findViewById(R.id.txtTemp);
        seekCalib =  findViewById(R.id.seekCalib);
        seekTemp =  findViewById(R.id.seekTemp);
        txtProfileLink = findViewById(R.id.txtReportDate);
        imgBackLightState = findViewById(R.id.imgBackLightState);
        // Ten steps; the listener below maps step n to n / 10 °C.
        seekTemp.setMax(10);

        seekCalib.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Calibration spans -8..+8 °C in steps of the current sensitivity
                int calculateProgress = 160/ (int) (model.sensitivity* 10);
                 // The maximum is recomputed on every change so the step count follows the current
                 // sensitivity: 160 steps at 0.1 °C, only 16 at 1.0 °C.
                 seekCalib.setMax(calculateProgress);
                // Step 0 always gives -8 °C; with sensitivity 0.1, step 160 gives +8.0 °C.
                valueC =  (progress* model.sensitivity- 8);
                // String.format follows the device locale, which may write a decimal comma; the
                // replace keeps the label as 1.5 rather than 1,5.
                txtCalib.setText( String.format("%.1f", valueC).replace(',','.') + "°C");
                model.calibration = valueC;

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Saving happens on release rather than on every progress change, so one drag
                // sends one request carrying both current values.
                if ( modStatic.isInternetAvailable(SettingsActivity.this) )
                    new PostSaveSettings().execute();
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.checkConnection),Toast.LENGTH_SHORT).show();

            }
        });

        seekTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                float valueST ;

                // Step 0 is lifted to 0.1, so steps 0 and 1 both mean 0.1 °C and a sensitivity set
                // here never reaches zero, keeping the divisor in the calibration step count at 1
                // or more.
                valueST =  progress;
                valueST = valueST/ 10;
                if(valueST == 0)
                    valueST = (float) 0.1;

                model.sensitivity = valueST;
                 txtTemp.setText(String.valueOf(model.sensitivity) + "°C");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

                if ( modStatic.isInternetAvailable(SettingsActivity.this) )
                    new PostSaveSettings().execute();
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.checkConnection),Toast.LENGTH_SHORT).show();


            }
        });

        // Returning from ProfileSettingsActivity runs onResume, which reloads the settings.
        txtProfileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),ProfileSettingsActivity.class);
                startActivity(i);

            }
        });



    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected  void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, not only after onCreate, so the bars show the
        // server's values again after another screen.
        if (modStatic.isInternetAvailable(this))
            new PostGetSettings().execute();
        else
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.checkConnection),Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Parses the fetch reply, whose response and settings entries are themselves JSON text; only a
     * result of success is applied. Null or empty input does nothing, and a parse error or missing
     * key stops the update at that point and is only logged.
     */
    public void SetSettings(String strJson )
    {
        if ( strJson != null && !strJson.equals("") )
        {
            try
            {
                JSONObject json = new JSONObject(strJson);
                if ( json.getString("result").equals("success") )
                {
                    String thercomJsonResponse = json.getString("response");
                    JSONObject json1 = new JSONObject( thercomJsonResponse );
                    String temp = json1.getString("settings");
                    JSONObject reader =  new JSONObject( temp );

                    model.calibration = reader.getDouble("calibration");
                    model.sensitivity = (float)reader.getDouble("sensitivity");

                    // Sensitivity 0.5 gives 160 / 5 = 32 calibration steps.
                    int calculateProgress = 160/ (int) (model.sensitivity* 10);

                    Double sens = Double.valueOf(model.sensitivity);
                    Double calib = Double.valueOf(model.calibration);
                    int calibProgress =  0;
                    // calibTenths truncates toward zero, so a calibration under 0.1 in size counts
                    // as zero and lands on the step nearest the centre 8 / sens. Other values take
                    // the step nearest (calib + 8) / sens, the inverse of the bar's listener.
                    // Example: sensitivity 0.5 and calibration 1.5 give 32 steps, centre 16,
                    // offset 3 and progress 19, and 19 * 0.5 - 8 = 1.5.
                    int calibTenths = (int) (10 * calib);
                    if(calibTenths < 0)
                        calibProgress =  (int) Math.round( 8 / sens + (double)calib / sens);
                    else if (calibTenths == 0)
                        calibProgress = (int) Math.round(8 / sens);
                    else{
                        calibProgress = (int) Math.round( 8 / sens + (double)calib / sens);
                    }


                    // The labels first show the raw server values; when setProgress below changes
                    // a bar's step, its listener replaces the text with its own formatting.
                    txtTemp.setText(model.sensitivity + "°C");
                    txtCalib.setText(model.calibration + "°C");

                    float progressSeek = calibProgress;
                    valueC = (float) model.calibration;
                    // Example: sensitivity 0.5 gives valueT 5 and step 5; 0.25 gives 2.5, rounded
                    // up to step 3, which the listener then stores as 0.3. Values up to 0.1 go to
                    // step 0, read back as 0.1.
                    valueT = model.sensitivity *(seekMaxT - seekMinT);
                    if(valueT <= 1)
                        seekTemp.setProgress(0);
                    else
                        seekTemp.setProgress((int) Math.ceil(valueT));
                    // Keep this after seekTemp.setProgress. A changed progress fires the
                    // calibration listener, which rewrites model.calibration and the label using
                    // the sensitivity the other bar has just settled. The maximum is set first, so
                    // the progress is not clamped to one left by an earlier sensitivity.
                    seekCalib.setMax(calculateProgress);
                    seekCalib.setProgress((int) progressSeek);
                }
            }
            catch (Exception ex)
            {
                Log.e("Error==>",ex.getMessage());
            }
        }
    }

    /**
     * Reads the save reply in the same nested form as SetSettings and also needs a backLight flag,
     * which picks the on or off icon. It updates model, both labels and the sensitivity bar, and
     * leaves the calibration bar's maximum and progress as they are.
     */
    public void SetSettingsA(String strJson )
    {
        if ( strJson != null && !strJson.equals("") )
        {
            try
            {
                JSONObject json = new JSONObject(strJson);
                if ( json.getString("result").equals("success") )
                {
                    String thercomJsonResponse = json.getString("response");
                    JSONObject json1 = new JSONObject( thercomJsonResponse );
                    String temp = json1.getString("settings");
                    JSONObject reader =  new JSONObject( temp );

                    model.calibration = reader.getDouble("calibration");
                    model.sensitivity = (float)reader.getDouble("sensitivity");
                    // getBoolean throws when the key is missing or cannot be read as a boolean, so
                    // such a reply leaves the icon, labels and bars unchanged while model already
                    // holds the new numbers.
                    model.backLight = reader.getBoolean("backLight");
                    if(model.backLight)
                        imgBackLightState.setImageResource(R.drawable.onicon);
                    else
                        imgBackLightState.setImageResource(R.drawable.officon);




                    int calculateProgress = 160/ (int) (model.sensitivity* 10);

                    Double sens = Double.valueOf(model.sensitivity);
                    Double calib = Double.valueOf(model.calibration);
                    int calibProgress =  0;
                    int calibTenths = (int) (10 * calib);
                    if(calibTenths < 0)
                        calibProgress =  (int) Math.round( calculateProgress / 2 + (double)calib / sens);
                    else if (calibTenths == 0)
                        calibProgress = calculateProgress / 2;
                    else{
                        calibProgress = (int) Math.ceil( calculateProgress / 2 + (double)calib / sens);
                    }


                    txtTemp.setText(model.sensitivity + "°C");
                    txtCalib.setText(model.calibration + "°C");

                    valueC = (float) model.calibration;
                    // Same step mapping as in SetSettings: sensitivity times 10, rounded up, with
                    // values up to 0.1 on step 0.
                    valueT = model.sensitivity *(seekMaxT - seekMinT);
                    if(valueT <= 1)
                        seekTemp.setProgress(0);
                    else
                        seekTemp.setProgress((int) Math.ceil(valueT));
                }
            }
            catch (Exception ex)
            {
                Log.e("Error==>",ex.getMessage());
            }
        }
    }


    /**
     * Fetches the settings for modStatic.EspID with the stored token. doInBackground only fills
     * resultIndoor, and onPostExecute hands it to SetSettings on the UI thread, the only thread
     * where the views may be changed.
     */
    public class PostGetSettings extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            JSONObject paramsPost = new JSONObject();
            try
            {
                paramsPost.put("stationID",modStatic.EspID);
                paramsPost.put("token" , modStatic.access_token );
                resultIndoor = modStatic.makeRequest( modStatic.urlPostgetSettings , paramsPost.toString());
            }catch (Exception ex){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            SetSettings(resultIndoor);
        }
    }

    /**
     * Sends the calibration and sensitivity from model inside a settings object, next to token and
     * stationID, and then passes the reply to SetSettingsA.
     */
    public class PostSaveSettings extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            JSONObject json = new JSONObject();
            JSONObject jsonParam;
            try {

                // Both values go out as one-decimal strings rather than numbers; a calibration of
                // -1.25 becomes "-1.3", and the comma swap keeps a decimal point in locales that
                // write a comma.
                String tempCal = String.format("%.1f", model.calibration).replace(',','.');
                String tempSens = String.format("%.1f", model.sensitivity).replace(',','.');

                json.put("token" , modStatic.access_token );
                json.put("stationID", modStatic.EspID);
                jsonParam = new JSONObject();
                jsonParam.put("calibration" , tempCal );
                jsonParam.put("sensitivity" , tempSens );
                json.put("settings" , jsonParam );
                resultIndoor = modStatic.makeRequest( modStatic.urlPostsetSettings , json.toString());
            }catch (Exception ex){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            SetSettingsA(resultIndoor);
        }
    }


}
