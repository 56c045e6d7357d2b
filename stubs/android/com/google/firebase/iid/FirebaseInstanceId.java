// Stand-in for Firebase's FirebaseInstanceId: hands out one random push token per app process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here. Firebase's returns null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
