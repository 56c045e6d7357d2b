/*
 * Holds five String fields: page, location, espid, lat and lon.
 */
package com.sylator.Model;

public class PageModel {

    public String page;
    public String location;
    public String espid;
    public String lat;
    public String lon;

}
