package com.sylator.Activities;

import android.support.v7.app.AppCompatActivity;

public class AirConRemoteActivity extends AppCompatActivity {
}
