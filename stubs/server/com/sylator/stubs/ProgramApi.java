// Part of the server stand-in: each station's weekly program (one 48-character string a day, one
// character a half hour: E home, D outside, K off, U sleep) and the catalogue of air-conditioner
// remotes with their infrared codes, one row per remote and key ("<degree><C|H><A|L|M|H>", "CL").
package com.sylator.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramApi {

    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /** A new station's day: asleep until 07:00, out from 08:30 to 17:30, asleep again from 23:00. */
    static final String FACTORY_DAY = "U".repeat(14) + "E".repeat(3) + "D".repeat(18) + "E".repeat(11) + "U".repeat(2);

    /** Brand, model and pulse timings (bit length, mark, mark start, space, space 0, space start). */
    static final String[][] REMOTES = {
            {"Arcelik", "ARC-470", "32", "560", "9000", "1690", "560", "4500"},
            {"Arcelik", "ARC-480", "48", "420", "3400", "1250", "420", "1700"},
            {"Vestel", "VST-12", "32", "600", "8800", "1650", "600", "4400"},
    };

    public static void install(final Backend b) {
        b.route("GetWeekMobile", r -> {
            Backend.Account a = b.byToken(r.token);
            Backend.Station s = a == null ? null : b.stationOf(a, r.query.get("EspID"));
            if (s == null)
                return Backend.error(401);
            JSONObject week = new JSONObject();
            for (String day : DAYS)
                week.put(day, s.week.getOrDefault(day, FACTORY_DAY));
            return new JSONArray().put(week).toString();
        });
        // The app posts no token: the station id alone names the program. The reply is "1" or "0".
        b.route("PostWeekParam", r -> {
            Backend.Station s = b.stations.get(r.body.optString("EspID"));
            if (s == null)
                return "0";
            for (String day : DAYS)
                if (r.body.has(day) && !r.body.getString(day).matches("[EDKU]{48}"))
                    return "0";
            for (String day : DAYS)
                if (r.body.has(day))
                    s.week.put(day, r.body.getString(day));
            return "1";
        });
        b.route("GetAirCondRemotesApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null || b.stationOf(a, r.query.get("ClientID")) == null)
                return Backend.error(401);
            JSONArray rows = new JSONArray();
            for (int id = 0; id < REMOTES.length; id++) {
                rows.put(code(id, "CL", String.format("%02XFF0000", id + 1)));
                for (int degree = 18; degree <= 30; degree++)
                    for (int mode = 0; mode < 2; mode++)
                        for (int fan = 0; fan < 4; fan++)
                            rows.put(code(id, degree + "CH".substring(mode, mode + 1) + "ALMH".substring(fan, fan + 1),
                                    String.format("%02X%02X%02X%02X", id + 1, degree, mode + 1, fan)));
            }
            return rows.toString();
        });
    }

    /** One code of a remote, in the fields of the app's CodesModel. */
    private static JSONObject code(int id, String mode, String dataFormat) throws Exception {
        String[] remote = REMOTES[id];
        return new JSONObject().put("Brand", remote[0]).put("RemoteModel", remote[1]).put("BitLenght", remote[2])
                .put("Mark", remote[3]).put("MarkStart", remote[4]).put("Space", remote[5]).put("Space0", remote[6])
                .put("SpaceStart", remote[7]).put("Mode", mode).put("DataFormat", dataFormat);
    }
}
