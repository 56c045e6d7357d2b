// Part of the server stand-in: each station's mode set points, smart location and device settings.
package com.sylator.stubs;

import org.json.JSONObject;

public class ModesApi {

    public static void install(final Backend b) {
        b.route("PostgetModes", r -> answer(b, r, s -> modes(s)));
        b.route("PostResetModes", r -> answer(b, r, s -> {
            defaults(s);
            return modes(s);
        }));
        b.route("PostSetModes", r -> answer(b, r, s -> {
            JSONObject modes = r.body.getJSONObject("modes");
            for (String key : new String[]{"home", "outside", "night", "calendar"})
                s.modes.put(key, modes.getDouble(key));
            if (r.body.optBoolean("updateLocation")) {
                JSONObject location = modes.getJSONObject("location");
                s.radius = location.getInt("radius");
                s.inTemperature = location.getDouble("inTemperature");
                s.outTemperature = location.getDouble("outTemperature");
            }
            return modes(s);
        }));
        b.route("PostgetSettings", r -> answer(b, r, s -> settings(s)));
        b.route("PostsetSettings", r -> answer(b, r, s -> {
            JSONObject settings = r.body.getJSONObject("settings");
            s.calibration = settings.getDouble("calibration");
            s.sensitivity = settings.getDouble("sensitivity");
            return settings(s);
        }));
    }

    interface StationReply {
        JSONObject answer(Backend.Station s) throws Exception;
    }

    /** Finds the caller's station named in the body and replies with what the step makes of it. */
    private static String answer(Backend b, Backend.Request r, StationReply step) throws Exception {
        Backend.Account a = b.byToken(r.token);
        Backend.Station s = a == null ? null : b.stationOf(a, r.body.optString("stationID"));
        return s == null ? Backend.error(a == null ? 401 : 404) : Backend.ok(step.answer(s));
    }

    static JSONObject modes(Backend.Station s) throws Exception {
        return new JSONObject().put("modes", new JSONObject(s.modes).put("location", new JSONObject()
                .put("radius", s.radius).put("inTemperature", s.inTemperature).put("outTemperature", s.outTemperature)));
    }

    static JSONObject settings(Backend.Station s) throws Exception {
        return new JSONObject().put("settings", new JSONObject().put("calibration", s.calibration)
                .put("sensitivity", s.sensitivity).put("backLight", s.backLight));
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
