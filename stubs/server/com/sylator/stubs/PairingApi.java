// Part of the server stand-in: the registration of a freshly paired station (MapsActivity).
package com.sylator.stubs;

public class PairingApi {

    public static void install(final Backend b) {
        // Raw replies, as the app compares them: "1" a new station, now a location of the
        // account; "2" one of its stations placed again. Either way it becomes the current one.
        b.route("PostRegisterClientsApi", r -> {
            Backend.Account a = b.byToken(r.token);
            String id = r.body.optString("EspID");
            if (a == null || id.isEmpty())
                return Backend.error(401);
            Backend.Station s = b.stations.get(id);
            if (s != null && b.stationOf(a, id) == null)
                return Backend.error(403);
            String reply = s == null ? "1" : "2";
            if (s == null) {
                // A location added in Homes and not paired yet takes the device under its name.
                for (Backend.Station added : b.stationsOf(a))
                    if (!added.initialized && added.locationName.equals(r.body.optString("ClientName")))
                        s = added;
                if (s == null)
                    s = b.addStation(a, r.body.optString("ClientName"), "");
                b.stations.remove(s.stationID);
                s.stationID = id;
                b.stations.put(id, s);
            }
            s.latitude = r.body.getDouble("Latitude");
            s.longitude = r.body.getDouble("Longitude");
            s.initialized = true;
            a.currentLocation = id;
            return reply;
        });
    }
}
