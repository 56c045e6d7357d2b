/*
 * Holds station settings; sensitivity is a float and calibration a double.
 */
package com.sylator.Model;

public class SettingsNewModel {
    public boolean backLight;
    public float sensitivity;
    public double calibration;
}
