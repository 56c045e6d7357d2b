/*
 * Holds remote code data as public fields: timing, format, mode and fan codes are Strings, and
 * Addvalue is the only int field.
 */
package com.sylator.Model;

public class AirCondsModel {

    public String BitLenght;
    public String Brand;
    public String DataFormat;
    public String Mark;
    public String MarkStart;
    public String Space0;
    public String Space;
    public String SpaceStart;
    public String Fan1;
    public String Fan2;
    public String Fan3;
    public String FanAuto;
    public String HeatMode;
    public String ColdMode;
    public String FanMode;
    public String HumMode;
    public String Close;
    public int Addvalue;

}
