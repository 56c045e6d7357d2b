package com.sylator.Gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts LocationUpdaterService for every broadcast this receiver is registered for.
        context.startService(new Intent(context, LocationUpdaterService.class));
    }
}
