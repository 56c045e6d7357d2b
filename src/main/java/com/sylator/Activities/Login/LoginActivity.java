/*
 * Offers two buttons: Login opens LoginEnterActivity for an existing account, and sign-up opens
 * InvitedUserActivity. Neither button finishes this screen, so Back from either one returns here.
 */
package com.sylator.Activities.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sylator.R;

/**
 * Landing screen for a user with no stored account: log in or sign up.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginEnterActivity.class));
            }
        });
        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), InvitedUserActivity.class));
            }
        });
    }
}
