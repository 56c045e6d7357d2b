/*
 * Holds one weather entry with every field, temperatures, humidity and coordinates included, as a
 * String.
 */
package com.sylator.Model;

public class WeatherModel {

    public String Town;
    public String Time;
    public String Icon;
    public String Temperature;
    public String Temperature2;
    public String Day;
    public String Humidity;
    public String Summary;
    public String Lat;
    public String Longi;
    public String City;
}
