/*
 * Holds a single String field, day, and nothing else.
 */
package com.sylator.Model;

public class WeekdaysModel {

    public String day;
}
