/*
 * Holds one forecast day: minimum and maximum temperatures as doubles, date and icon as Strings.
 */
package com.sylator.Model;

public class WeatherNewModels {

    public String date;
    public double temperatureMin;
    public double temperatureMax;
    public String icon;
}
