/*
 * Holds one day entry with id, temperature and time, all as Strings.
 */
package com.sylator.Model;

public class DayModels {

    public String id;
    public String temperature;  //Temperature
    public String time; //Time
    public DayModels() {

    }
}
