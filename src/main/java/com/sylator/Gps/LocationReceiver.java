package com.sylator.Gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts GoogleService for every broadcast this receiver is registered for.
        context.startService(new Intent(context, GoogleService.class));
    }
}
