/*
 * Holds mode temperatures as doubles and radius as an int; all start at zero.
 */
package com.sylator.Model;

public class ModesNewModel {

    public double inTemperature;
    public double home;
    public double manual;
    public double outside;
    public double calendar;
    public double outTemperature;
    public double night;
    public int radius;
}
