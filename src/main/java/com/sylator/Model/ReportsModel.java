/*
 * Extends the hellocharts Line, so an instance can be used wherever a chart line is expected, and
 * adds report fields.
 */
package com.sylator.Model;

import lecho.lib.hellocharts.model.Line;

public class ReportsModel extends Line
{
    public String ModeTemp;
    public Float Temperature;
    public Float InsertTime;
    public String Mode;
    public String Fan;

}
