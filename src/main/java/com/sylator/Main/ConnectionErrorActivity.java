/*
 * Shows the connection error screen; onCreate only calls super and sets activity_connection_error
 * as the content view.
 */
package com.sylator.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sylator.R;

public class ConnectionErrorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_error);
    }
}
