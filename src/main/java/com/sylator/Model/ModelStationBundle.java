/*
 * Groups the same kinds of nested holders as ModelInitialBundle for station data, with two
 * differences: ResponseTag has no profilePhotoURL, and controller.temperature is a primitive
 * double.
 */
package com.sylator.Model;

public class ModelStationBundle {

    public static class ResponseTag
    {
        public  int code;
        public  String name;
        public String[] invitedUsers;
        public String[] users;
        public int intervalDuration;
        public Boolean status;
        public Boolean isUserControlling;
    }
    public static class controller
    {
        /**
         * As a primitive, this reads 0.0 when unset and can never be null, unlike the Double
         * temperatures elsewhere in this class.
         */
        public double temperature;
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
     * Not static, so construction needs an enclosing ModelStationBundle instance.
     */
    public  class SettingsTag
    {
        public Double calibration;
        public Double sensitivity;
        public Boolean backLight;
    }
}
