// Part of the server stand-in: log-in and the other account endpoints.
package com.sylator.stubs;

import org.json.JSONObject;

import java.util.UUID;

public class AccountApi {

    public static void install(final Backend b) {
        b.route("LoginApi", r -> {
            Backend.Account a = b.accounts.get(r.body.optString("email"));
            if (a == null || !a.password.equals(r.body.optString("password")))
                return Backend.error(101);
            a.token = UUID.randomUUID().toString();
            Backend.Station s = b.stations.get(a.currentLocation);
            return Backend.ok(new JSONObject().put("token", a.token)
                    .put("stationID", s == null ? "" : s.stationID)
                    .put("stationRFID", s == null ? "" : s.stationRFID)
                    .put("verified", a.verified)
                    .put("initialized", s != null && s.initialized));
        });
    }
}
