/*
 * Shows the notification message layout; it looks up the message view but sets no text on it.
 */
package com.sylator.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sylator.R;

public class NotificationMessageShow extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_message_show);

        TextView txtMessage = findViewById(R.id.txtMessage);

    }

}
