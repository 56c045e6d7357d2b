/*
 * Holds one registration row as four String fields, the date kept as text.
 */
package com.sylator.Model;

public class FcmParameterModel {

    public String Id;
    public String User_ID;
    public String Register_ID;
    public String Created_Date;
}
