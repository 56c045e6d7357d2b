// Part of the server stand-in: the device and station bundles the main screen shows, and the
// main screen's changes (mode and set point, power, the phone's position in location mode).
package com.sylator.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainApi {

    public static void install(final Backend b) {
        b.route("GetDeviceApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(401);
            Backend.Station s = b.stationOf(a, a.currentLocation);
            if (s == null)
                return Backend.error(404);
            return Backend.ok(bundle(b, a, s)
                    .put("profilePhotoURL", a.photoURL)
                    .put("intervalDuration", 8)
                    .put("settings", new JSONObject().put("sensitivity", s.sensitivity)
                            .put("calibration", s.calibration).put("backLight", s.backLight)));
        });
        b.route("PostStationApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(401);
            Backend.Station s = b.stationOf(a, r.body.optString("stationID"));
            if (s == null)
                return Backend.error(404);
            return Backend.ok(bundle(b, a, s));
        });
        b.route("PostUpdateControllerApi", r -> {
            Backend.Account a = b.byToken(r.token);
            Backend.Station s = a == null ? null : b.stationOf(a, r.body.optString("stationID"));
            String mode = r.body.optString("mode");
            if (s == null || !(s.modes.containsKey(mode) || mode.equals("location")))
                return Backend.error(a == null ? 401 : s == null ? 404 : 400);
            // The manual set point comes with the request; -1 keeps the last one.
            if (mode.equals("manual") && r.body.optDouble("temperature", -1) != -1)
                s.modes.put("manual", r.body.getDouble("temperature"));
            s.mode = mode;
            s.controllerEmail = a.email;
            s.setPoint = setPoint(a, s);
            return Backend.ok(new JSONObject().put("code", 200).put("status", s.status).put("controller", controller(b, s)));
        });
        b.route("PostPowerOnApi", r -> power(b, r, true));
        b.route("PostPowerOffApi", r -> power(b, r, false));
        b.route("PostNewLocation", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(401);
            JSONObject coordinates = r.body.getJSONObject("coordinates");
            a.latitude = coordinates.getDouble("latitude");
            a.longitude = coordinates.getDouble("longitude");
            for (Backend.Station s : b.stationsOf(a))
                if (s.mode.equals("location") && a.email.equals(s.controllerEmail))
                    s.setPoint = setPoint(a, s);
            return Backend.ok(coordinates);
        });
    }

    static String power(Backend b, Backend.Request r, boolean on) throws Exception {
        Backend.Account a = b.byToken(r.token);
        Backend.Station s = a == null ? null : b.stationOf(a, r.body.optString("stationID"));
        if (s == null)
            return Backend.error(a == null ? 401 : 404);
        s.status = on;
        return Backend.ok(new JSONObject().put("code", 200).put("status", s.status));
    }

    /** The mode's set point; in location mode the in or out one, by the controller's distance. */
    static double setPoint(Backend.Account a, Backend.Station s) {
        if (!s.mode.equals("location"))
            return Double.parseDouble(String.valueOf(s.modes.get(s.mode)));
        double dLat = Math.toRadians(a.latitude - s.latitude), dLon = Math.toRadians(a.longitude - s.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(s.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h)) <= s.radius ? s.inTemperature : s.outTemperature;
    }

    static JSONObject controller(Backend b, Backend.Station s) throws Exception {
        Backend.Account controller = b.accounts.get(s.controllerEmail);
        return new JSONObject().put("email", s.controllerEmail)
                .put("name", controller == null ? "" : controller.name)
                .put("mode", s.mode).put("temperature", s.setPoint);
    }

    /** The parts the device and station bundles share. */
    static JSONObject bundle(Backend b, Backend.Account a, Backend.Station s) throws Exception {
        JSONObject station = new JSONObject()
                .put("stationID", s.stationID).put("stationRFID", s.stationRFID)
                .put("imageURL", s.imageURL).put("temperature", s.temperature)
                .put("initialized", s.initialized).put("status", s.status)
                .put("locationTitle", s.locationTitle).put("locationName", s.locationName)
                .put("timezone", s.timezone).put("lastNTSTime", "")
                .put("connectionProblem", s.connectionProblem)
                .put("coordinates", new JSONObject().put("latitude", s.latitude).put("longitude", s.longitude))
                .put("users", new JSONArray(s.users)).put("invitedUsers", new JSONArray(s.invitedUsers))
                .put("controller", controller(b, s))
                .put("outsideTemperature", new JSONObject().put("date", "")
                        .put("temperature", s.outsideTemperature).put("icon", s.outsideIcon));
        return new JSONObject().put("code", 200).put("name", a.name)
                .put("isUserControlling", a.email.equals(s.controllerEmail))
                .put("status", s.status && s.setPoint > s.temperature)
                .put("station", station);
    }
}
