// Part of the server stand-in: each station's mode set points.
package com.sylator.stubs;

public class ModesApi {

    public static void install(final Backend b) {
    }

    /** The factory set points a new station starts with. */
    static void defaults(Backend.Station s) {
        s.modes.put("home", 22.0);
        s.modes.put("outside", 18.0);
        s.modes.put("night", 19.0);
        s.modes.put("calendar", 21.0);
        s.modes.put("manual", 22.0);
        s.radius = 5;
        s.inTemperature = 22;
        s.outTemperature = 18;
    }
}
