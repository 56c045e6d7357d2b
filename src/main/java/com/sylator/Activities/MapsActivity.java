package com.sylator.Activities;

import android.support.v7.app.AppCompatActivity;

public class MapsActivity extends AppCompatActivity {
}
