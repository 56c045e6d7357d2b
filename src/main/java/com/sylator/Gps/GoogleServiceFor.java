/*
 * An IntentService that, for each intent it handles, briefly enters the foreground with a
 * download-icon notification reading "AC400", then leaves it at once and removes the notification.
 * As with any IntentService, it stops itself once its intent queue is empty.
 */
package com.sylator.Gps;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.sylator.R;

public class GoogleServiceFor extends IntentService {
    /**
     * Differs from the id 2 that GoogleService uses, so the two notifications do not replace each
     * other.
     */
    private static int FOREGROUND_ID = 1338;
    public GoogleServiceFor() {
        super("GoogleServiceFor");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        startForeground(FOREGROUND_ID, buildForegroundNotification("AC400"));
        stopForeground(true);
    }

    private Notification buildForegroundNotification(String text) {
        NotificationCompat.Builder b=new NotificationCompat.Builder(this);
        // Marked ongoing, so the user cannot swipe it away while it is shown.
        b.setOngoing(true);
        b.setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("Test");

        return(b.build());
    }

}
