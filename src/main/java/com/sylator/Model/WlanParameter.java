/*
 * Holds four String fields: Ssid, Password, Name and PasswordA.
 */
package com.sylator.Model;

public class WlanParameter {

    public String Ssid;
    public String Password;
    public String Name;
    public String PasswordA;
}
