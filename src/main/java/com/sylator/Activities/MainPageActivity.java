/*
 * Shows the main page layout. If modStatic reports no internet connection, it shows a short toast
 * asking the user to check it; with a connection, nothing further happens here.
 */
package com.sylator.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.sylator.R;
import com.sylator.Static.modStatic;

public class MainPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        if (modStatic.isInternetAvailable(MainPageActivity.this)) {

        } else {

            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
