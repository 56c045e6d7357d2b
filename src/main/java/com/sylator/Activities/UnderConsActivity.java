/*
 * Shows a static screen inflated from activity_under_cons, with no listeners, state or other
 * behaviour of its own.
 */
package com.sylator.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sylator.R;

public class UnderConsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_cons);
    }
}
