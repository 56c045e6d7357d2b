// Part of the server stand-in.
package com.sylator.stubs;

public class HomesApi {

    public static void install(final Backend b) {
    }
}
