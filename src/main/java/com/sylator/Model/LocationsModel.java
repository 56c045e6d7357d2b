/*
 * Holds one location with mixed field types: the booleans start as false and the three double
 * temperatures as 0.0, so an unset value reads as false or zero; the other fields, including
 * coordinates, settings and users, are Strings.
 */
package com.sylator.Model;

public class LocationsModel {
    public String imageURL;
    public boolean status;
    public boolean connectionProblem;
    public boolean initialized;
    public String locationName;
    public String stationID;
    public String stationRFID;
    public String locationTitle;
    public String timezone;
    public String lastNTSTime;
    public double temperature;

    public double modTemperature;
    public String controller;
    public String coordinates;
    public String created_at;
    public String settings;
    public String users;
    public double outsideTemperature;
}
