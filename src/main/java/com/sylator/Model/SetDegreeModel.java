/*
 * Holds degree settings as Strings; most start as "0", but OutsideFan, SleepFan and HomeFan start
 * as null.
 */
package com.sylator.Model;

public class SetDegreeModel {
    public String OutsideFan;
    public String ev="0";
    public String konum="0";
    public String disari="0";
    public String uyku="0";
    public String SleepFan;
    public String HomeFan;
    public String last="0";
    public String kapali="0";
    public String hcMode="0";
}
