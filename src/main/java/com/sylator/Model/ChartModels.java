/*
 * Holds one chart point; y is a primitive float and defaults to 0.
 */
package com.sylator.Model;

public class ChartModels {

    public String x; //Time
    public float y; //Temperature
    public ChartModels() {

    }
}
