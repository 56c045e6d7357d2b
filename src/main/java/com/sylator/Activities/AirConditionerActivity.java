/*
 * Shows the brands found in the server's remote-code list and hands the whole list on to
 * AirConRemoteActivity when a brand is tapped. onCreate wires an adaptor over the empty lstBrands
 * and, if a connection is available, starts GetAirCondRemotes. That task downloads the rows on a
 * background thread into resultRemotes, then fills lstBrands on the main thread and refreshes the
 * adaptor. resultRemotes is the shared state: the click handler passes it on unchanged as the
 * "remotes" extra, to be parsed again on the next screen.
 */
package com.sylator.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.sylator.Adaptors.AirConditionerAdaptor;
import com.sylator.Model.AirConditionerModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the air-conditioner brands the server has remotes for. Tapping one opens the model list
 * of that brand, which gets the server's code rows along.
 */
public class AirConditionerActivity extends AppCompatActivity {

    /**
     * Filled only in onPostExecute; each entry carries just a brand name, and its index matches
     * the tapped row position.
     */
    ArrayList<AirConditionerModel> lstBrands = new ArrayList<>();
    AirConditionerAdaptor airConditionerAdaptor;
    /**
     * Raw JSON text of the response, written on the background thread and read on the main thread;
     * it stays null when no download has succeeded.
     */
    String resultRemotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_conditioner);
        ListView lstAirConds = findViewById(R.id.lst_airconds);
        airConditionerAdaptor = new AirConditionerAdaptor(this, lstBrands);
        lstAirConds.setAdapter(airConditionerAdaptor);
        lstAirConds.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(getApplicationContext(), AirConRemoteActivity.class);
            // The brand selects the rows on the next screen, and the full response goes along so
            // that screen needs no download of its own.
            intent.putExtra("Brand", lstBrands.get(i).Brand);
            intent.putExtra("remotes", resultRemotes);
            startActivity(intent);
        });

        // Without a connection nothing is fetched and the list stays empty.
        if (modStatic.isInternetAvailable(this)) {
            new GetAirCondRemotes().execute();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the code rows of every remote for this station: one object a code, with the fields
     * of CodesModel.
     */
    public class GetAirCondRemotes extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The station id is appended with no separator, so the base URL must supply the
                // one before "ClientID=".
                URL url = new URL(modStatic.urlGetAirCondRemotesApi + "ClientID=" + modStatic.EspID);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                // Both the connect and the read wait are bounded by modStatic.timeout; when either
                // runs out, the exception is logged and resultRemotes keeps its earlier value.
                connection.setConnectTimeout(modStatic.timeout);
                connection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((line = reader.readLine()) != null)
                        builder.append(line);
                    reader.close();
                    resultRemotes = builder.toString();
                } finally {
                    // Disconnects even when reading throws.
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // One row a brand, in the order the server lists them
            try {
                // If the download failed, parsing fails here, the error is logged, and the list is
                // refreshed with no brands.
                JSONArray rows = new JSONArray(resultRemotes);
                ArrayList<String> brands = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    String brand = rows.getJSONObject(i).getString("Brand");
                    // Repeated brands are skipped: rows A, B, A, C give brands A, B, C.
                    if (!brands.contains(brand)) {
                        brands.add(brand);
                        AirConditionerModel model = new AirConditionerModel();
                        model.Brand = brand;
                        lstBrands.add(model);
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
            // Runs even after a parse failure, so the list shows whatever was added before it.
            airConditionerAdaptor.notifyDataSetChanged();
        }
    }
}
