/*
 * Holds main page values; every field, maxTemp and rssi included, is a String.
 */
package com.sylator.Model;

public class MainPageModel {

    public String Weather;
    public String havaIcon;
    public String Location;
    public String User;
    public String maxTemp;
    public String rssi;
    public String manuelModeChange;
}
