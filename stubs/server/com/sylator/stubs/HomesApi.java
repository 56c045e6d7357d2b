// Part of the server stand-in: the account's locations (stations), their users, names and photos,
// and the account's own name and photo (SetNameApi / SetPhotoApi with type "profile").
package com.sylator.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

public class HomesApi {
    /** How many locations one account may own. */
    static final int MAX_LOCATIONS = 5;
    static final int MAX_NAME = 50, MAX_PHOTO = 1 << 20;

    public static void install(final Backend b) {
        b.route("PostgetLocationsApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(401);
            JSONArray locations = new JSONArray();
            for (Backend.Station s : b.stationsOf(a))
                locations.put(location(b, s));
            return Backend.ok(new JSONObject().put("currentLocation", a.currentLocation).put("locations", locations));
        });
        b.route("PostsetLocationsApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(401);
            Backend.Station s = b.stationOf(a, r.body.optString("stationID"));
            if (s == null)
                return Backend.error(404);
            a.currentLocation = s.stationID;
            return Backend.ok(new JSONObject().put("currentLocation", a.currentLocation));
        });
        b.route("PostaddLocation", r -> {
            Backend.Account a = b.byToken(r.token);
            String name = r.body.optString("locationName").trim();
            if (a == null)
                return Backend.error(1605);
            if (name.isEmpty())
                return Backend.error(1602);
            if (owned(b, a, name) != null)
                return Backend.error(1603);
            int count = 0;
            for (Backend.Station s : b.stations.values())
                if (s.owner.equals(a.email))
                    count++;
            if (count >= MAX_LOCATIONS)
                return Backend.error(1604);
            Backend.Station s = b.addStation(a, name, "");
            s.initialized = false;
            return Backend.ok(new JSONObject().put("stationID", s.stationID).put("stationRFID", s.stationRFID));
        });
        b.route("PostDeleteLocationsApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(1806);
            Backend.Station s = b.stationOf(a, r.body.optString("stationID"));
            if (s == null)
                return Backend.error(1802);
            if (!s.owner.equals(a.email))
                return Backend.error(1803);
            if (a.currentLocation.equals(s.stationID))
                return Backend.error(1804);
            b.stations.remove(s.stationID);
            for (String email : s.users)
                leave(b, b.accounts.get(email), s);
            return Backend.ok(new JSONObject().put("stationID", s.stationID));
        });
        b.route("PostEmailApi", r -> {
            Backend.Account a = b.byToken(r.token);
            Backend.Station s = a == null ? null : b.stationOf(a, r.body.optString("stationID"));
            String email = r.body.optString("email").trim().toLowerCase();
            if (s == null)
                return Backend.error(404);
            if (!s.owner.equals(a.email) || !email.contains("@"))
                return Backend.error(400);
            if (s.users.contains(email) || s.invitedUsers.contains(email))
                return Backend.error(2005);
            s.invitedUsers.add(email);
            // An existing account gets the location at once; a new one when it signs up.
            if (b.accounts.containsKey(email))
                s.users.add(email);
            return Backend.ok(new JSONObject().put("email", email));
        });
        b.route("PostdeleteUserApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(2107);
            Backend.Station s = b.stationOf(a, r.body.optString("stationID"));
            String email = r.body.optString("deletedEmail");
            if (s == null)
                return Backend.error(2102);
            if (!s.owner.equals(a.email))
                return Backend.error(2104);
            if (email.equals(s.owner))
                return Backend.error(2105);
            if (!s.users.contains(email) && !s.invitedUsers.contains(email))
                return Backend.error(b.accounts.containsKey(email) ? 2106 : 2103);
            s.users.remove(email);
            s.invitedUsers.remove(email);
            leave(b, b.accounts.get(email), s);
            return Backend.ok(new JSONObject().put("deletedEmail", email));
        });
        b.route("SetNameApi", r -> {
            Backend.Account a = b.byToken(r.token);
            String name = r.body.optString("name").trim();
            if (a == null)
                return Backend.error(3507);
            boolean profile = r.body.optString("type").equals("profile");
            Backend.Station s = b.stationOf(a, r.body.optString("stationID"));
            if (!profile && s == null)
                return Backend.error(3502);
            if (name.isEmpty())
                return Backend.error(3503);
            if (name.length() > MAX_NAME)
                return Backend.error(3504);
            if (profile) {
                a.name = name;
                return Backend.ok(new JSONObject().put("name", a.name));
            }
            if (!s.owner.equals(a.email))
                return Backend.error(3505);
            Backend.Station same = owned(b, a, name);
            if (same != null && same != s)
                return Backend.error(3506);
            s.locationName = name;
            return Backend.ok(new JSONObject().put("name", s.locationName));
        });
        b.route("SetPhotoApi", r -> {
            Backend.Account a = b.byToken(r.token);
            JSONObject data = r.body.optJSONObject("data");
            if (a == null || data == null)
                return Backend.error(3605);
            boolean profile = data.optString("type").equals("profile");
            Backend.Station s = b.stationOf(a, r.body.optString("stationID"));
            if (!profile && (s == null || !s.owner.equals(a.email)))
                return Backend.error(3605);
            String image = data.optString("image");
            int comma = image.indexOf(";base64,");
            if (comma < 0 || image.length() == comma + 8)
                return Backend.error(3602);
            if (!image.startsWith("data:image/"))
                return Backend.error(3603);
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(image.substring(comma + 8));
            } catch (IllegalArgumentException ex) {
                return Backend.error(3603);
            }
            if (bytes.length > MAX_PHOTO)
                return Backend.error(3604);
            if (profile) {
                a.photoURL = b.putFile(bytes);
                return Backend.ok(new JSONObject().put("photoURL", a.photoURL));
            }
            s.imageURL = b.putFile(bytes);
            return Backend.ok(new JSONObject().put("imageURL", s.imageURL));
        });
        b.route("GetUserList", r -> {
            Backend.Account a = b.byToken(r.token);
            Backend.Station s = a == null ? null : b.stationOf(a, r.query.get("ClientName"));
            if (s == null)
                return Backend.error(404);
            JSONArray users = new JSONArray();
            for (String email : s.users) {
                Backend.Account u = b.accounts.get(email);
                users.put(new JSONObject().put("Name", u.name == null || u.name.isEmpty() ? email : u.name)
                        .put("RoleName", email.equals(s.owner) ? "Admin" : "User"));
            }
            return users.toString();
        });
    }

    /** A location as the locations list gives it. */
    static JSONObject location(Backend b, Backend.Station s) throws Exception {
        Backend.Account controller = b.accounts.get(s.controllerEmail);
        JSONArray users = new JSONArray();
        for (String email : s.users)
            users.put(user(b, s, email));
        for (String email : s.invitedUsers)
            if (!s.users.contains(email))
                users.put(user(b, s, email));
        return new JSONObject().put("stationID", s.stationID).put("stationRFID", s.stationRFID)
                .put("locationName", s.locationName).put("locationTitle", s.locationTitle)
                .put("imageURL", s.imageURL).put("initialized", s.initialized).put("status", s.status)
                .put("connectionProblem", s.connectionProblem).put("lastNTSTime", "").put("timezone", s.timezone)
                .put("temperature", s.temperature).put("outsideTemperature", s.outsideTemperature)
                .put("coordinates", new JSONObject().put("latitude", s.latitude).put("longitude", s.longitude))
                .put("controller", new JSONObject().put("email", s.controllerEmail)
                        .put("name", controller == null ? "" : controller.name)
                        .put("mode", s.mode).put("temperature", s.setPoint))
                .put("users", users);
    }

    private static JSONObject user(Backend b, Backend.Station s, String email) throws Exception {
        Backend.Account u = b.accounts.get(email);
        return new JSONObject().put("name", u == null ? "" : u.name).put("email", email)
                .put("invitedUsers", s.invitedUsers.contains(email));
    }

    /** The location of this name the account owns, if any. */
    private static Backend.Station owned(Backend b, Backend.Account a, String name) {
        for (Backend.Station s : b.stations.values())
            if (s.owner.equals(a.email) && s.locationName.equalsIgnoreCase(name))
                return s;
        return null;
    }

    /** A user who lost a location moves on to another of theirs. */
    private static void leave(Backend b, Backend.Account u, Backend.Station s) {
        if (u == null || !u.currentLocation.equals(s.stationID))
            return;
        java.util.List<Backend.Station> left = b.stationsOf(u);
        left.remove(s);
        u.currentLocation = left.isEmpty() ? "" : left.get(0).stationID;
    }
}
