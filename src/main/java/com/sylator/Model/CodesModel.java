package com.sylator.Model;

/**
 * Plain holder for a code entry. Every field, including BitLenght, is text.
 */
public class CodesModel {

    public String Brand;    //Marka cod
    public String RemoteModel;  //Marka model cod
    public String Mark;
    public String MarkStart;
    public String Space;
    public String Space0;
    public String SpaceStart;
    public String DataFormat;   //Data Cod liste
    public String BitLenght;    //bit lenhgt
    public String Mode;
}
