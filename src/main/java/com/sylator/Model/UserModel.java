/*
 * Holds account and station data for one user; verified, initialized, shouldVerify and shouldWifi
 * are Strings, UserNumbers and DeviceCount are ints, and invited is the only boolean.
 */
package com.sylator.Model;

public class UserModel {

    public String UserName;
    public String NameSurname;
    public String Email;
    public String Password;
    public String ConfirmPassword;
    public String UserRoles;
    public String UserID;
    public String token;
    public String stationID;
    public String stationRFID;
    public String initialized;
    public int UserNumbers;
    public int DeviceCount;
    public String DeviceState;
    public String verified;
    public String shouldVerify;
    public String shouldWifi;
    public boolean invited;
    public String code;
}
