/*
 * Shows the activity_wifi layout; when no connection is reported, it also shows a short toast
 * asking the user to check the internet, and with a connection it does nothing more.
 */
package com.sylator.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.sylator.R;
import com.sylator.Static.modStatic;

public class WifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        if (modStatic.isInternetAvailable(WifiActivity.this)) {

        }else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
