/*
 * Holds one home entry; every field is a String, including numbers and coordinates such as
 * Temperature, lat and lng, except DeviceCount, an int that defaults to 0.
 */
package com.sylator.Model;

public class HomesModel {
    public String ClientID;
    public String ClientName;
    public String LocationName;
    public String DeviceID;
    public String DeviceState;
    public String Temperature;
    public String ModeName;
    public String City;
    public String ModeFan;
    public String OutsideTemp;
    public int DeviceCount;
    public String Role;
    public String Km;
    public String ModeTemp;
    public String Images;
    public String Location;
    public String LocationOut;
    public String lat;
    public String lng;
}
