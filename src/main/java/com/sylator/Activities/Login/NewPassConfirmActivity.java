package com.sylator.Activities.Login;

import android.support.v7.app.AppCompatActivity;

public class NewPassConfirmActivity extends AppCompatActivity {
}
