// Part of the server stand-in.
package com.sylator.stubs;

public class ReportsApi {

    public static void install(final Backend b) {
    }
}
