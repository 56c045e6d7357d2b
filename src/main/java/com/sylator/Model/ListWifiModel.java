/*
 * Holds one Wi-Fi list entry; rssi is kept as a String, not a number.
 */
package com.sylator.Model;

public class ListWifiModel {
    public String ssid;
    public String rssi;
    public String value;
}
