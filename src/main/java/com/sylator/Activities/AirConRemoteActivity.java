/*
 * Builds the model list for one brand from the JSON code rows in the "remotes" extra. A tap
 * replaces the locally stored codes with that model's rows and opens RemoteControl. The rows array
 * parsed in onCreate is kept in a field so the click handler can scan it again. A tap position
 * indexes lstModels because the adaptor is built over that same list. The stored model is read
 * once, so the mark shows the database as it was when the screen opened.
 */
package com.sylator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.sylator.Adaptors.AirConModelAdaptor;
import com.sylator.Database.Database;
import com.sylator.Model.AirConditionerModel;
import com.sylator.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the remote models of the brand chosen in AirConditionerActivity; the model whose codes
 * are stored now is marked. Tapping a model stores its codes in place of the old ones and opens
 * the remote control.
 */
public class AirConRemoteActivity extends AppCompatActivity {

    /**
     * One entry per distinct model of the brand, in first-seen order; both Brand and RemoteModel
     * hold the model name.
     */
    ArrayList<AirConditionerModel> lstModels = new ArrayList<>();
    JSONArray rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_conditioner);
        ListView lstAirConds = findViewById(R.id.lst_airconds);
        final Database db = new Database(getApplicationContext());
        final String brand = getIntent().getStringExtra("Brand");

        // Every model has a close code, so its row tells which model the stored codes belong to
        ArrayList<HashMap<String, String>> stored = db.GetCodesFromDB("CL");
        // With no stored close-code row there is no model to read, so the empty string is used as
        // the comparison value.
        String storedModel = stored.size() > 0 ? stored.get(0).get("remotemodel") : "";
        ArrayList<String> models = new ArrayList<>();
        try {
            rows = new JSONArray(getIntent().getStringExtra("remotes"));
            for (int i = 0; i < rows.length(); i++) {
                String model = rows.getJSONObject(i).getString("RemoteModel");
                // Rows of other brands are skipped, and repeats are dropped, so a model with, say,
                // five code rows still gives one list entry.
                if (rows.getJSONObject(i).getString("Brand").equals(brand) && !models.contains(model)) {
                    models.add(model);
                    AirConditionerModel airConditionerModel = new AirConditionerModel();
                    airConditionerModel.Brand = model;
                    airConditionerModel.RemoteModel = model;
                    // Both flags get "1" for the model whose codes are stored and "0" otherwise;
                    // with stored model X, rows for X and Y give X "1" and Y "0".
                    airConditionerModel.Tekrar = airConditionerModel.Tekrar2 = model.equals(storedModel) ? "1" : "0";
                    lstModels.add(airConditionerModel);
                }
            }
        } catch (Exception e) {
            // A malformed or missing extra stops the loop, and the models gathered before the
            // failure still appear.
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
        lstAirConds.setAdapter(new AirConModelAdaptor(this, lstModels));
        lstAirConds.setOnItemClickListener((adapterView, view, position, l) -> {
            String model = lstModels.get(position).RemoteModel;
            // All stored codes are cleared first, so after the loop only the tapped model's rows
            // remain; a JSON failure midway leaves just the rows added before it.
            db.deleteCodes();
            try {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject code = rows.getJSONObject(i);
                    // Only rows matching both the chosen brand and the tapped model are copied,
                    // each as one database code with its timing fields passed as strings.
                    if (code.getString("Brand").equals(brand) && code.getString("RemoteModel").equals(model))
                        db.addCode(code.getString("Mode"), code.getString("DataFormat"), brand, model, code.getString("MarkStart"),
                                code.getString("SpaceStart"), code.getString("Mark"), code.getString("Space"), code.getString("Space0"), code.getString("BitLenght"));
                }
            } catch (JSONException e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
            startActivity(new Intent(getApplicationContext(), RemoteControl.class));
            // Finishing takes this list off the back stack, so Back from the remote does not
            // return here.
            finish();
        });
    }
}
