// Part of the server stand-in.
package com.sylator.stubs;

public class PairingApi {

    public static void install(final Backend b) {
    }
}
