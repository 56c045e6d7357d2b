package com.sylator.Gps;

import android.content.Context;

public class GPSTracker {
    public GPSTracker(Context context) {
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}
