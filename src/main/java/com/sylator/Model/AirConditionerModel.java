/*
 * Holds one air conditioner remote record as public String fields only, from ID and timing values
 * such as Mark and Space to DataFormat and Durum.
 */
package com.sylator.Model;

public class AirConditionerModel {

    public String ID;
    public String BitLenght;
    public String Mark;
    public String MarkStart;
    public String Space0;
    public String Space;
    public String SpaceStart;
    public String AirCondRemoteID;
    public String Brand;
    public String RemoteModel;
    public String Tekrar;
    public String Tekrar2;
    public String DataFormat;
    public String DataFormatClose;
    public String Mode;
    public String Durum;
}
