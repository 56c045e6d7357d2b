/*
 * Holds the app-wide session state, the server endpoints and the helpers the screens call for
 * HTTP, connectivity, dialogs, fonts and Wi-Fi. Each endpoint is the "sylator.server" base plus a
 * method name, fixed once when the class loads, and makeRequest posts JSON to one of them using
 * the shared timeout. The session fields are plain mutable statics, so whatever one screen writes,
 * such as access_token or user_id, is what the next screen reads. The connectivity checks all go
 * through the active network, which is how a screen detects being offline.
 */
package com.sylator.Static;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sylator.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Session values, server addresses and small helpers shared by every screen.
 * The server base comes from the system property "sylator.server" and the device's own server
 * from "sylator.device.host" and "sylator.device.port".
 */
public class modStatic {

    /**
     * Read once during class initialisation; setting the property later changes neither this value
     * nor any URL built from it.
     */
    public static final String server = System.getProperty("sylator.server", "http://203.0.113.10:9000/api/");

    /**
     * Each endpoint is the base followed directly by the method name, so the base must end with
     * "/"; with the default base this gives ".../api/LoginApi".
     */
    public static final String urlLoginApi = server + "LoginApi";
    public static final String urlGetDeviceApi = server + "GetDeviceApi";
    public static final String urlConfirmApi = server + "ConfirmApi";
    public static final String urlGenerateKeyApi = server + "GenerateKeyApi";
    public static final String urlInvitedUserRegisterApi = server + "InvitedUserRegisterApi";
    public static final String urlPostForgetMail = server + "PostForgetMail";
    public static final String urlPostsendResetCode = server + "PostsendResetCode";
    public static final String urlPostNewPassword = server + "PostNewPassword";
    public static final String urlFcmApi = server + "FcmApi";
    public static final String urlPostStationApi = server + "PostStationApi";
    public static final String urlPostUpdateControllerApi = server + "PostUpdateControllerApi";
    public static final String urlPostPowerOnApi = server + "PostPowerOnApi";
    public static final String urlPostPowerOffApi = server + "PostPowerOffApi";
    public static final String urlPostNewLocation = server + "PostNewLocation";
    public static final String urlPostgetLocationsApi = server + "PostgetLocationsApi";
    public static final String urlPostsetLocationsApi = server + "PostsetLocationsApi";
    public static final String urlPostaddLocation = server + "PostaddLocation";
    public static final String urlPostEmailApi = server + "PostEmailApi";
    public static final String urlPostdeleteUserApi = server + "PostdeleteUserApi";
    public static final String urlPostDeleteLocationsApi = server + "PostDeleteLocationsApi";
    public static final String urlSetNameApi = server + "SetNameApi";
    public static final String urlSetPhotoApi = server + "SetPhotoApi";
    public static final String urlPostgetModes = server + "PostgetModes";
    public static final String urlPostResetModes = server + "PostResetModes";
    public static final String urlPostSetModes = server + "PostSetModes";
    public static final String urlPostgetSettings = server + "PostgetSettings";
    public static final String urlPostsetSettings = server + "PostsetSettings";
    public static final String urlPostWeather = server + "PostWeather";
    public static final String urlPostGetStatistics = server + "PostGetStatistics";
    public static final String urlPostWeekParam = server + "PostWeekParam";
    public static final String urlPostRegisterClientsApi = server + "PostRegisterClientsApi";
    // GET addresses: the callers append "Key=value" directly.
    public static final String urlGetWeekMobile = server + "GetWeekMobile?";
    public static final String urlGetUserList = server + "GetUserList?";
    public static final String urlGetGrafikApi = server + "GetGrafikApi?";
    public static final String urlGetGrafik2Api = server + "GetGrafik2Api?";
    public static final String urlGetPhotoApi = server + "GetPhotoApi?";
    public static final String urlGetAirCondRemotesApi = server + "GetAirCondRemotesApi?";

    // The thermostat's own server, reached over its access point during pairing.
    public static String url = System.getProperty("sylator.device.host", "192.168.4.1");
    /**
     * Parsed while the class initialises, so a property value that is not a decimal integer makes
     * Integer.parseInt throw and the class fails to load.
     */
    public static int port = Integer.parseInt(System.getProperty("sylator.device.port", "80"));

    /**
     * The session strings start empty rather than null, so they read as "" until a screen sets
     * them; after sign-up access_token holds the token the server issued.
     */
    public static String access_token = "";
    public static String EspID = "";
    public static String stationRFID = "";
    public static String Initialized = "";
    public static String initialData = "";
    public static String user_id = "";
    public static String role = "";
    public static String name = "";
    public static String nameUser = "";
    public static String controllername = "";
    public static String username = "";
    public static String locationTitle = "";
    public static String Ev = "";
    // Picasso shows its placeholder for null, but refuses an empty path.
    public static String profileImageUrl = null;
    public static double sensitivity = 0.5;
    public static double latitude = 0.0;
    public static double longitute = 0.0;
    /**
     * Milliseconds; makeRequest applies it to connecting and to reading separately, so one call
     * can wait up to about twice this long.
     */
    public static int timeout = 15000;

    /**
     * Caches each loaded asset font by its path; getTypeface guards it by synchronizing on the map
     * itself.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /** POSTs the JSON text to url and returns the reply body, or "" when the request fails. */
    public static String makeRequest(String url, String json) {
        StringBuilder reply = new StringBuilder();
        try {
            // Any failure from here on, including an HTTP error status (getInputStream throws for
            // those), lands in the catch, so an empty reply and a failed request both come back as
            // "".
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            out.write(json.getBytes("UTF-8"));
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine strips line terminators, so a multi-line reply comes back joined into one
            // line.
            while ((line = in.readLine()) != null)
                reply.append(line);
            in.close();
        } catch (Exception ex) {
            return "";
        }
        return reply.toString();
    }

    /**
     * True only when there is an active network and it reports connected; when offline
     * getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Delegates to isInternetAvailable and gives the same answer.
     */
    public static boolean isConnectedInternet(Context ctx) {
        return isInternetAvailable(ctx);
    }

    public static boolean isWifiCheck(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Unlike isInternetAvailable, a connected mobile-data network gives false here; only an
        // active, connected Wi-Fi network counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void ShowInfo(String title, String message, Context ctx) {
        // The null listener makes the OK button just dismiss the dialog; the context must be able
        // to show a window, such as an activity.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.btnok, null).show();
    }

    public static Typeface getTypeface(Context ctx, String asset) {
        synchronized (typefaces) {
            // Only a successful load is cached; a failure returns Typeface.DEFAULT without storing
            // it, so the next call for that asset tries to load it again.
            if (!typefaces.containsKey(asset)) {
                try {
                    typefaces.put(asset, Typeface.createFromAsset(ctx.getAssets(), asset));
                } catch (Exception ex) {
                    return Typeface.DEFAULT;
                }
            }
            return typefaces.get(asset);
        }
    }

    /** The current Wi-Fi name as the system gives it (quoted), or "" when there is none. */
    public static String getWifiName(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The SSID is returned as the system reports it, usually wrapped in double quotes, so
        // compare it with a quoted name.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static String getRssiLevel(Context ctx, int rssi) {
        String[] levels = ctx.getResources().getStringArray(R.array.rssiLevels);
        // calculateSignalLevel maps the RSSI into 0 to levels.length - 1, so the index always
        // falls inside the array; with a five-entry array the strongest signals pick entry 4 and
        // the weakest entry 0.
        return levels[WifiManager.calculateSignalLevel(rssi, levels.length)];
    }

    /** The device's offset from UTC in hours. */
    public static int timeZone() {
        // Uses the offset in effect now, so daylight saving is included; integer division drops
        // part hours, e.g. UTC+3 gives 10800000 / 3600000 = 3 and UTC+5:30 gives 19800000 /
        // 3600000 = 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
