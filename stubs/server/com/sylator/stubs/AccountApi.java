// Part of the server stand-in: log-in and the other account endpoints (sign-up, e-mail
// verification, password reset, push tokens).
package com.sylator.stubs;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

public class AccountApi {

    public static void install(final Backend b) {
        b.route("LoginApi", r -> {
            Backend.Account a = b.accounts.get(r.body.optString("email"));
            if (a == null || !a.password.equals(r.body.optString("password")))
                return Backend.error(101);
            return session(b, a);
        });
        b.route("InvitedUserRegisterApi", r -> {
            String email = r.body.optString("email"), password = r.body.optString("password");
            if (b.accounts.containsKey(email))
                return Backend.error(103);
            if (!email.contains("@"))
                return Backend.error(104);
            if (password.length() < 8)
                return Backend.error(105);
            if (r.body.optString("name").trim().isEmpty())
                return Backend.error(106);
            return session(b, b.addAccount(email, password, r.body.optString("name"), false));
        });
        // The account is verified by the link in the mail (tests set Account.verified).
        b.route("ConfirmApi", r -> {
            Backend.Account a = b.byToken(r.token);
            return a == null ? Backend.error(1002) : Backend.ok(new JSONObject().put("verified", a.verified));
        });
        b.route("GenerateKeyApi", r -> {
            Backend.Account a = b.byToken(r.token);
            if (a == null)
                return Backend.error(1002);
            return a.verified ? Backend.error(1003) : Backend.ok(new JSONObject().put("email", a.email));
        });
        // The reset code goes out by mail; it is kept in Account.resetCode.
        b.route("PostForgetMail", r -> {
            Backend.Account a = b.accounts.get(r.body.optString("email"));
            if (a == null)
                return Backend.error(302);
            if (!a.verified)
                return Backend.error(303);
            a.resetCode = String.format("%06d", new Random().nextInt(1000000));
            return Backend.ok(new JSONObject().put("email", a.email));
        });
        b.route("PostsendResetCode", r -> {
            Backend.Account a = b.accounts.get(r.body.optString("email"));
            int code = checkResetCode(a, r.body.optString("key"));
            return code != 0 ? Backend.error(code) : Backend.ok(new JSONObject().put("email", a.email));
        });
        b.route("PostNewPassword", r -> {
            Backend.Account a = b.accounts.get(r.body.optString("email"));
            int code = checkResetCode(a, r.body.optString("key"));
            if (code == 0 && r.body.optString("password").length() < 8)
                code = 105;
            if (code != 0)
                return Backend.error(code);
            a.password = r.body.optString("password");
            a.resetCode = null;
            return Backend.ok(new JSONObject().put("email", a.email));
        });
        // The app compares this reply with "1" and "0" as plain text.
        b.route("FcmApi", r -> {
            for (Backend.Account a : b.accounts.values())
                if (a.userId.equals(r.body.optString("User_ID"))) {
                    a.pushToken = r.body.optString("Register_ID");
                    return "1";
                }
            return "0";
        });
    }

    /** A new token, the user id and the account's current station, as log-in and sign-up reply. */
    private static String session(Backend b, Backend.Account a) throws Exception {
        a.token = UUID.randomUUID().toString();
        Backend.Station s = b.stations.get(a.currentLocation);
        return Backend.ok(new JSONObject().put("token", a.token).put("userID", a.userId)
                .put("stationID", s == null ? "" : s.stationID)
                .put("stationRFID", s == null ? "" : s.stationRFID)
                .put("verified", a.verified)
                .put("initialized", s != null && s.initialized));
    }

    /** 0 when the key is the account's reset code, else the error code. */
    private static int checkResetCode(Backend.Account a, String key) {
        if (a == null)
            return 402;
        if (a.resetCode == null)
            return 405;
        return a.resetCode.equals(key) ? 0 : 403;
    }
}
