// Part of the server stand-in: the statistics (reports) and the weather forecast, answered from
// the daily readings each station keeps.
package com.sylator.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Answers the statistics, chart and weather routes from a list of generated daily readings kept on
 * each station. days() builds that list once per station, seeded from its location name and title,
 * covering 400 past days through 7 ahead, and caches it on the station; span() filters it to a
 * date range, oldest first. PostGetStatistics returns its span newest first, labelled dd-MM-yyyy;
 * grafik returns the last week or month by day, or for "S" six monthly totals or averages ending
 * today. PostWeather gives seven daily entries from today and 24 hourly ones, each placed on a
 * cosine between that day's minimum and maximum. A token or station that does not resolve gets
 * 401.
 */
public class ReportsApi {

    /** One day a station kept: indoor and outdoor averages, hours heated; later days hold the forecast. */
    public static class Day {
        public LocalDate date;
        public double indoor, outdoorMin, outdoorMax, hours;
        public String icon;

        public double outdoor() {
            return round((outdoorMin + outdoorMax) / 2);
        }
    }

    static final String[] ICONS = {"clear-day", "partly-cloudy-day", "cloudy", "rain", "sleet", "snow", "wind", "fog"};
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    public static void install(final Backend b) {
        b.route("PostGetStatistics", r -> {
            Backend.Station s = station(b, r, r.body.optString("stationID"));
            JSONObject st = r.body.optJSONObject("statistics");
            if (s == null || st == null)
                return Backend.error(s == null ? 401 : 400);
            LocalDate today = LocalDate.now(), from, to = today;
            if (st.optString("type").equals("interval")) {
                from = date(st.getJSONArray("dates").getJSONObject(0));
                to = date(st.getJSONArray("dates").getJSONObject(1));
            } else if (st.optString("interval").equals("lastweek"))
                from = today.minusWeeks(1).plusDays(1);
            else if (st.optString("interval").equals("lastmonth"))
                from = today.minusMonths(1).plusDays(1);
            else if (st.optString("interval").equals("last6months"))
                from = today.minusMonths(6).plusDays(1);
            else
                return Backend.error(400);
            JSONArray op = new JSONArray(), in = new JSONArray(), out = new JSONArray();
            List<Day> days = span(s, from, to);
            for (int i = days.size() - 1; i >= 0; i--) {
                String x = days.get(i).date.format(DMY);
                op.put(new JSONObject().put("x", x).put("y", days.get(i).hours));
                in.put(new JSONObject().put("x", x).put("y", days.get(i).indoor));
                out.put(new JSONObject().put("x", x).put("y", days.get(i).outdoor()));
            }
            return Backend.ok(new JSONObject().put("operationStatusChartData", op)
                    .put("averageTemperatureChartData", new JSONArray().put(in).put(out)));
        });
        b.route("GetGrafikApi", r -> grafik(b, r, false));
        b.route("GetGrafik2Api", r -> grafik(b, r, true));
        b.route("PostWeather", r -> {
            Backend.Station s = station(b, r, r.body.optString("stationID"));
            if (s == null)
                return Backend.error(401);
            JSONArray daily = new JSONArray(), hourly = new JSONArray();
            for (Day d : span(s, LocalDate.now(), LocalDate.now().plusDays(6)))
                daily.put(new JSONObject().put("date", d.date.format(DMY)).put("icon", d.icon)
                        .put("temperatureMax", d.outdoorMax).put("temperatureMin", d.outdoorMin));
            LocalDateTime hour = LocalDateTime.now().withMinute(0);
            for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
                Day d = span(s, hour.toLocalDate(), hour.toLocalDate()).get(0);
                boolean night = hour.getHour() < 7 || hour.getHour() >= 19;
                // Coldest at 4 o'clock, warmest at 16 o'clock.
                double t = d.outdoorMin + (d.outdoorMax - d.outdoorMin) * (1 - Math.cos(Math.PI * (hour.getHour() - 4) / 12)) / 2;
                hourly.put(new JSONObject().put("date", String.format("%02d:00", hour.getHour()))
                        .put("icon", night ? d.icon.replace("-day", "-night") : d.icon).put("temperature", round(t)));
            }
            return Backend.ok(new JSONObject().put("dailyTemperatures", daily).put("hourlyTemperatures", hourly));
        });
    }

    /** GetGrafikApi (temperatures) and GetGrafik2Api (hours): a bare array, one entry a day, or a month for "S". */
    static String grafik(Backend b, Backend.Request r, boolean hours) throws Exception {
        Backend.Station s = station(b, r, r.query.get("EspID"));
        String mode = String.valueOf(r.query.get("ReportMode"));
        if (s == null || !mode.matches("[WMS]"))
            return Backend.error(s == null ? 401 : 400);
        LocalDate today = LocalDate.now();
        JSONArray reply = new JSONArray();
        if (!mode.equals("S")) {
            for (Day d : span(s, mode.equals("W") ? today.minusDays(6) : today.minusMonths(1).plusDays(1), today))
                reply.put(hours ? new JSONObject().put("HourData", d.hours).put("Day", d.date.getDayOfMonth())
                        : new JSONObject().put("Temperature", d.indoor).put("OutSideTemp", d.outdoor()).put("Day", d.date.getDayOfMonth()));
            return reply.toString();
        }
        for (YearMonth m = YearMonth.from(today).minusMonths(5); !m.isAfter(YearMonth.from(today)); m = m.plusMonths(1)) {
            double sum = 0, in = 0, out = 0;
            List<Day> days = span(s, m.atDay(1), m.equals(YearMonth.from(today)) ? today : m.atEndOfMonth());
            for (Day d : days) {
                sum += d.hours;
                in += d.indoor;
                out += d.outdoor();
            }
            reply.put(hours ? new JSONObject().put("HourData", round(sum)).put("Day", m.getMonthValue())
                    : new JSONObject().put("Temperature", round(in / days.size())).put("OutSideTemp", round(out / days.size()))
                    .put("Day", m.getMonthValue()));
        }
        return reply.toString();
    }

    static Backend.Station station(Backend b, Backend.Request r, String stationID) {
        Backend.Account a = b.byToken(r.token);
        return a == null ? null : b.stationOf(a, stationID);
    }

    /** A "dates" entry: year, month (1-12) and day, as the app sends them (strings). */
    static LocalDate date(JSONObject d) throws Exception {
        return LocalDate.of(Integer.parseInt(d.getString("year")), Integer.parseInt(d.getString("month")), 1)
                .plusDays(Integer.parseInt(d.getString("day")) - 1);
    }

    /** The station's kept days from..to, oldest first. */
    public static List<Day> span(Backend.Station s, LocalDate from, LocalDate to) {
        List<Day> list = new ArrayList<>();
        for (Day d : days(s))
            if (!d.date.isBefore(from) && !d.date.isAfter(to))
                list.add(d);
        return list;
    }

    /**
     * The station's readings: the last 400 days and a 7-day forecast. They are made once per
     * station from its place and temperatures, so every reset gives the same history.
     */
    public static synchronized List<Day> days(Backend.Station s) {
        if (s.days.isEmpty()) {
            Random random = new Random((s.locationName + "/" + s.locationTitle).hashCode());
            LocalDate today = LocalDate.now();
            for (LocalDate date = today.minusDays(400); !date.isAfter(today.plusDays(7)); date = date.plusDays(1)) {
                Day d = new Day();
                d.date = date;
                // Coldest in mid-January; today is about the station's outside temperature.
                double outdoor = s.outsideTemperature + 8 * (season(today) - season(date)) + 3 * random.nextGaussian();
                d.outdoorMin = round(outdoor - 3 - 2 * random.nextDouble());
                d.outdoorMax = round(outdoor + 3 + 2 * random.nextDouble());
                d.indoor = round(s.temperature + random.nextGaussian() / 2);
                d.hours = round(Math.max(0, Math.min(24, (s.setPoint - outdoor) * 1.2 + random.nextGaussian())));
                d.icon = date.equals(today) ? s.outsideIcon : ICONS[random.nextInt(ICONS.length)];
                s.days.add(d);
            }
        }
        return s.days;
    }

    static double season(LocalDate date) {
        return Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365);
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
