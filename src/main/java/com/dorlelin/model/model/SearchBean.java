/*
 * Search result record with contact numbers, address parts, picture strings, counts and flags.
 * Every string starts empty, so reads avoid null until a null is assigned. type starts at 1, and
 * position and distance values are kept as strings.
 */
package com.dorlelin.model.model;

public class SearchBean extends BaseModel {
    public int id;
    public String helptelephone = "";
    public String bondtelephone = "";
    public int type = 1;
    public String province = "";
    public String city = "";
    public String district = "";
    public String detail = "";
    public String facepic = "";
    public String pics = "";
    public String merchname = "";
    public String needtoknow = "";
    public int isfrist;
    public int assessrate;
    public int sellnum;
    public int supe_uid;
    public String products = "";
    public int ispush;
    public int memberupdate;
    public String jingdu = "";
    public String weidu = "";
    public String distance = "";
}
