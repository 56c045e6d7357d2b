/*
 * Holds one weekly program row: TimePart and Mode are ints, while Day and each weekday field are
 * Strings.
 */
package com.sylator.Model;

public class ProgramWeeklyModel {

    public String Day;
    public int TimePart;
    public int Mode;
    public String Monday;
    public String Tuesday;
    public String Wednesday;
    public String Thursday;
    public String Friday;
    public String Saturday;
    public String Sunday;

}
