/*
 * Holds one network entry: WifiRSSI as an int and WifiName as a String.
 */
package com.sylator.Model;

public class WifiListModel {
    public int WifiRSSI;
    public String WifiName;
}
