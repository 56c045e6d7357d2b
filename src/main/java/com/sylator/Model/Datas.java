/*
 * Holds one reading; Temperature is a boxed Double, so it can be null.
 */
package com.sylator.Model;

public class Datas {

    public String ESP_ID;
    public Double Temperature;
    public String InsertTime;
    public String Mode;
    public String LocationName;
    public String ClientName;
}
