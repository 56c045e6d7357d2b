// Part of the server stand-in: the device and station bundles the main screen shows.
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
    }

    /** The parts the device and station bundles share. */
    static JSONObject bundle(Backend b, Backend.Account a, Backend.Station s) throws Exception {
        Backend.Account controller = b.accounts.get(s.controllerEmail);
        JSONObject station = new JSONObject()
                .put("stationID", s.stationID).put("stationRFID", s.stationRFID)
                .put("imageURL", s.imageURL).put("temperature", s.temperature)
                .put("initialized", s.initialized).put("status", s.status)
                .put("locationTitle", s.locationTitle).put("locationName", s.locationName)
                .put("timezone", s.timezone).put("lastNTSTime", "")
                .put("connectionProblem", s.connectionProblem)
                .put("coordinates", new JSONObject().put("latitude", s.latitude).put("longitude", s.longitude))
                .put("users", new JSONArray(s.users)).put("invitedUsers", new JSONArray(s.invitedUsers))
                .put("controller", new JSONObject().put("email", s.controllerEmail)
                        .put("name", controller == null ? "" : controller.name)
                        .put("mode", s.mode).put("temperature", s.setPoint))
                .put("outsideTemperature", new JSONObject().put("date", "")
                        .put("temperature", s.outsideTemperature).put("icon", s.outsideIcon));
        return new JSONObject().put("code", 200).put("name", a.name)
                .put("isUserControlling", a.email.equals(s.controllerEmail))
                .put("status", s.status && s.setPoint > s.temperature)
                .put("station", station);
    }
}
