/*
 * Requests the station's weather on a background task and shows it as two lists, daily forecasts
 * and hourly temperatures. onCreate starts PostGetWeather and looks up the views only when a
 * connection exists. PostGetWeather sends the station id and token as JSON, stores the reply in
 * resultIndoor, and passes it to SetWeather on the UI thread. SetWeather expects an object whose
 * result is success and whose response parses as an object with dailyTemperatures and
 * hourlyTemperatures arrays. It turns each array entry into a WeatherNewModels and binds each list
 * to a new adaptor.
 */
package com.sylator.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylator.Adaptors.WeatherDailyAdaptor;
import com.sylator.Adaptors.WeatherHourlyAdaptor;
import com.sylator.Model.WeatherNewModels;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {
    ActionBar actionBar;
    TextView txtHourly;
    TextView textView24;
    private String resultIndoor = "";
    String resultData;
    WeatherHourlyAdaptor weatherHourlyAdaptor;
    WeatherDailyAdaptor weatherDailyAdaptor;
    ListView list_hourly;
    ListView list_daily;
    private ArrayList<WeatherNewModels> dailyList = new ArrayList<>();
    private ArrayList<WeatherNewModels> hourlyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // The views are looked up after execute, but onPostExecute is queued on the UI thread and
        // cannot run until onCreate returns, so the lists are set before SetWeather uses them.
        if (modStatic.isInternetAvailable(WeatherActivity.this)) {
            PostGetWeather pData = new PostGetWeather();
            pData.execute();
            list_hourly = findViewById(R.id.list_hourly);
            list_daily = findViewById(R.id.list_daily);
            actionBar = getSupportActionBar();
            txtHourly = findViewById(R.id.txtHourly);
            textView24 = findViewById(R.id.textView24);
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.checkConnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a dd-MM-yyyy string into the full weekday name in the default locale. An unparsable
     * string is logged and returns null, which then becomes that row's date.
     */
    private String getDay(String date) {
        Date selectedDate = null;
        try {
            selectedDate = new SimpleDateFormat("dd-MM-yyyy").parse(date);
        } catch (Exception e) {
            Log.e("Error:","Exception "+e);
            return null;
        }
        DateFormat df2 = new SimpleDateFormat("EEEE");
        return df2.format(selectedDate);
    }

    public void SetWeather(String ResultWeather) {
        try {
            // Null or empty input, such as the initial value when the request throws, skips
            // everything and leaves the lists unbound.
            if (ResultWeather != null && !ResultWeather.equals("")) {
                JSONObject res = new JSONObject(ResultWeather);

                // Any other result leaves the previous list contents in place; only success clears
                // and rebuilds both lists.
                if (res.getString("result").equals("success")) {
                    dailyList.clear();
                    hourlyList.clear();
                    String result = res.getString("response");
                    JSONObject json_obj = new JSONObject(result);
                    String Temperatures = json_obj.getString("dailyTemperatures");
                    JSONArray jArray = new JSONArray(Temperatures);
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            WeatherNewModels objectModel = new WeatherNewModels();
                            objectModel.date = json_data.getString("date");
                            // Replaces the raw date with its weekday name, so daily rows show
                            // weekdays while hourly rows keep the raw date text.
                            objectModel.date = getDay(json_data.getString("date"));
                            objectModel.icon = json_data.getString("icon");
                            objectModel.temperatureMax = json_data.getDouble("temperatureMax");
                            objectModel.temperatureMin = json_data.getDouble("temperatureMin");
                            dailyList.add(objectModel);
                        }
                    }
                    // A new adaptor is bound on every success, even for an empty array.
                    weatherDailyAdaptor = new WeatherDailyAdaptor(this, dailyList);
                    list_daily.setAdapter(weatherDailyAdaptor);


                    String Hourly = json_obj.getString("hourlyTemperatures");
                    JSONArray jArrayHourly = new JSONArray(Hourly);
                    if (jArrayHourly.length() > 0) {
                        for (int i = 0; i < jArrayHourly.length(); i++) {
                            JSONObject json_data = jArrayHourly.getJSONObject(i);
                            WeatherNewModels objectModel = new WeatherNewModels();
                            objectModel.date = json_data.getString("date");
                            objectModel.icon = json_data.getString("icon");
                            // Hourly entries carry a single temperature, stored in temperatureMax;
                            // temperatureMin is not set here.
                            objectModel.temperatureMax = json_data.getDouble("temperature");
                            hourlyList.add(objectModel);
                        }
                    }
                    weatherHourlyAdaptor = new WeatherHourlyAdaptor(this, hourlyList);
                    list_hourly.setAdapter(weatherHourlyAdaptor);
                }
            }
        } catch (Exception ex) {
            // A missing key aborts the rest of the parse; if it occurs in the hourly part, the
            // daily list has already been bound.
            Log.e("Error==>", ex.getMessage());

        }

    }

    /**
     * Runs the weather request off the UI thread and delivers the reply to SetWeather on it.
     */
    public class PostGetWeather extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            //Post data
            JSONObject obj = new JSONObject();
            try {
                obj.put("stationID", modStatic.EspID);
                obj.put("token", modStatic.access_token);
                // Hands the JSON text and the weather address to modStatic.makeRequest. Any
                // exception is swallowed and resultIndoor keeps its previous value.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostWeather, obj.toString());

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, which SetWeather needs because it sets list adapters.
            SetWeather(resultIndoor);
        }
    }

}
