/*
 * Holds eleven parameters, all as Strings, so numeric values such as Calibration and Hysterisis
 * are kept as text.
 */
package com.sylator.Model;

public class ParamModel {

    public String Home;
    public String SleepFan;
    public String HomeFan;
    public String Calibration;
    public String OnOff;
    public String Hysterisis;
    public String Outside;
    public String OutsideFan;
    public String AirConMode;
    public String Location;
    public String Sleep;
}
