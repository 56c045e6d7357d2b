/*
 * Builds one list entry for each string of the helpTopics array resource, in array order, and
 * passes the tapped position as the "index" extra. Because the index is the row position, the
 * order of helpTopics must match the page sets HelpDetailsAdaptor expects.
 */
package com.sylator.Help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylator.Adaptors.HelpAdaptor;
import com.sylator.Model.HelpModel;
import com.sylator.R;

import java.util.ArrayList;

/**
 * Lists the help topics; a topic opens its pages in HelpDetailsActivity. The topic's position is
 * the index HelpDetailsAdaptor pages through (0 to 10).
 */
public class HelpActivity extends AppCompatActivity {
    ArrayList<HelpModel> lstHelp = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Each topic string becomes the MainTopic of a new HelpModel; the list is built once, in
        // onCreate.
        for (String topic : getResources().getStringArray(R.array.helpTopics)) {
            HelpModel model = new HelpModel();
            model.MainTopic = topic;
            lstHelp.add(model);
        }
        ListView lstHelpTopics = findViewById(R.id.lstHelpTopics);
        lstHelpTopics.setAdapter(new HelpAdaptor(this, lstHelp));
        lstHelpTopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), HelpDetailsActivity.class);
                // Position 0 is the first topic in the array, so reordering the array changes
                // which pages each topic opens.
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }
}
