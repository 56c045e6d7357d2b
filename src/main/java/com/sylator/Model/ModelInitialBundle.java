/*
 * Groups nested holder types for the initial data reply: response, controller, outside
 * temperature, station, coordinates and settings. Boxed fields such as Boolean status and Double
 * temperature stay null until set, while code and intervalDuration are ints that default to 0.
 */
package com.sylator.Model;

public class ModelInitialBundle {
    public static class ResponseTag
    {
        public  int code;
        public  String name;
        public String[] invitedUsers;
        public String[] users;
        public int intervalDuration;
        public String profilePhotoURL;
        public Boolean status;
        public Boolean isUserControlling;
    }
    public static class controller
    {
        public  Double temperature;
        public  String name;
        public  String email;
        public  String mode;
    }

    public static class outsideTemperature
    {
        public  String date;
        public  Double temperature;
        public  String icon;
    }
    public static class StationTag
    {
        public  String locationTitle;
        public  Boolean status;
        public  Boolean connectionProblem;
        public  String timezone;
        public  Boolean initialized;
        public  Double temperature;
        public  String lastNTSTime;
        public  String stationID;
        public  String stationRFID;
        public  String locationName;
        public  String imageURL;
    }
    public static class StationCoordinatesTag
    {
        public  Double latitude;
        public  Double longitude;
    }
    /**
     * SettingsTag is not static, so it can only be created through an instance of
     * ModelInitialBundle, as in outer.new SettingsTag(), unlike the other nested types here.
     */
    public  class SettingsTag
    {
        public Double calibration;
        public Double sensitivity;
        public Boolean backLight;
    }
}
