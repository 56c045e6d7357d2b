/*
 * Holds a single String, MainTopic, and nothing else.
 */
package com.sylator.Model;

public class HelpModel {
    public String MainTopic;
}
