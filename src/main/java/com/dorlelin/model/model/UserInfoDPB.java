/*
 * Holds the member's profile on top of the DBPreferBeanHelper base. init binds the bean to the
 * "member" table with uid as primary key, and setDataInvalid wipes it. Each public string constant
 * spells one private field's name, so keep the two in step when renaming. Yes/no values other than
 * isold are stored as int 0 or 1 behind boolean accessors, and a uid of 0 marks the bean as empty.
 * The remaining members are plain getters and setters over fields that default to empty strings or
 * zero.
 */
package com.dorlelin.model.model;

import android.content.Context;

import com.dorlelin.model.utils.DBPreferBeanHelper;

import java.io.Serializable;

public class UserInfoDPB extends DBPreferBeanHelper implements Serializable {

    /**
     * The key strings below each spell the name of one private field. For example, UID is "uid"
     * for uid and IS_OLD is "isold" for isold; init hands UID to addPrimaryKey.
     */
    public static final String UID = "uid";

    public static final String EMAIL = "email";

    public static final String PUSHKEY = "pushkey";

    public static final String TELEPHONE = "telephone";

    public static final String USERNAME = "username";

    public static final String SEX = "sex";

    /**
     * Kept as a plain int with get/set, not a 0/1 flag like isvip.
     */
    private int sex = 0;



    public static final String PASSPORT = "passport";

    public static final String TYPE = "type";

    public static final String NAME = "name";

    public static final String AVATAR = "avatar";

    public static final String MOAINUMBER = "moainumber";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    public static final String FLOWERNUM = "flowernum";

    public static final String ADDRESS = "address";

    public static final String EMPNUM = "empnum";

    public static final String HOMETOWN = "hometown";

    public static final String ISVIP = "isvip";

    public static final String ISYEARVIP = "isyearvip";

    public static final String ALBUMID = "albumid";

    public static final String ISPERSONALAUTH = "ispersonalauth";

    public static final String ISCOMAUTH = "iscomauth";

    public static final String CITY = "city";

    public static final String SHOW = "show";

    public static final String DISTRICT = "district";

    public static final String FOUNDDATE = "founddate";

    public static final String IS_OLD = "isold";

    public static final String AVATARM = "avatarm";

    public static final String GUESTNUM = "guestnum";
    /**
     * vipexpirtime is kept as a String, unlike int dates such as founddate and logintime.
     */
    public static final String VIPEXPIRTIME = "vipexpirtime";

    // 最新一次登陆的更新日期
    public static final String LOGIN_UPDATE = "loginupdate";
    // 會員信息更新日期
    public static final String MEMBER_UPDATE = "memberupdate";

    private String username = "";

    /**
     * avatarupdate, loginupdate and memberupdate are int stamps with plain accessors; nothing here
     * compares them.
     */
    private int avatarupdate = 0;

    public static final String ISMODEL = "ismodel";

    /**
     * 0 means false; isIsmodel maps any other stored value to true, so a loaded 2 also reads true.
     */
    private int ismodel = 0;

    private int loginupdate = 0;

    private int memberupdate = 0;

    /**
     * A real boolean, unlike the other yes/no fields, which are ints.
     */
    private boolean isold = false;

    public static final String AVATARUPDATE = "avatarupdate";

    public static final String LOGINTIME = "logintime";

    private int logintime = 0;

    /**
     * Fixed at 1 so Java serialization does not derive the id from the class shape; changing it
     * makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Any nonzero ismodel counts as true; the setter only ever writes 1 or 0.
     */
    public boolean isIsmodel() {
        return ismodel == 0 ? false : true;
    }

    public void setIsmodel(boolean ismodel) {
        this.ismodel = ismodel ? 1 : 0;
    }

    public int getLogintime() {
        return logintime;
    }

    public void setLogintime(int logintime) {
        this.logintime = logintime;
    }

    public int getAvatarupdate() {
        return avatarupdate;
    }

    public void setAvatarupdate(int avatarupdate) {
        this.avatarupdate = avatarupdate;
    }

    @Override
    public void init(Context cont) {
        super.init(cont);
        super.setDatatableName("member");
        addPrimaryKey(UID);
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    private int guestnum = 0;

    public int getGuestnum() {
        return guestnum;
    }

    public void setGuestnum(int guestnum) {
        this.guestnum = guestnum;
    }

    private String avatarm = "";

    public String getAvatarm() {
        return avatarm;
    }

    public void setAvatarm(String avatarm) {
        this.avatarm = avatarm;
    }

    /**
     * show and the other string fields default to "", so getters return empty, not null, until a
     * setter stores null.
     */
    private String show = "";

    /**
     * 0 is the not-logged-in value tested by isDataInvalid and written by setDataInvalid.
     */
    private int uid = 0;

    private int type = 0;

    private String moainumber = "";

    private int ispersonalauth = 0;

    private int iscomauth = 0;

    private int isvip = 0;

    private int isyearvip = 0;

    private int flowernum = 0;

    private String name = "";

    private String email = "";

    private String pushkey = "";

    private String passport = "";

    /**
     * avatar is an int here, while avatarm holds a string.
     */
    private int avatar = 0;

    private String telephone = "";

    private String address = "";
    private String city = "";

    private String district = "";
    private int empnum = 0;
    private int founddate = 0;

    /**
     * Coordinates are floats defaulting to 0, so an unset position reads as 0,0.
     */
    private float longitude = 0;

    private float latitude = 0;

    /**
     * albumid is stored and exposed as float, while UserPhotoBean keeps its albumid as int.
     */
    private float albumid = 0;

    private String hometown = "";
    private String vipexpirtime = "";

    @Override
    public void setDataInvalid() {
        this.uid = 0;
        try {
            clearPref();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * uid为0即为没有登陆
     */
    @Override
    public boolean isDataInvalid() {
        return this.uid == 0 ? true : false;
    }

    public int getUid() {
        return uid;
    }

    /**
     * setUid(0) gives the same logged-out result from isDataInvalid, but without clearing
     * preferences.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isIsold() {
        return isold;
    }

    public void setIsold(boolean isold) {
        this.isold = isold;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getMemberupdate() {
        return memberupdate;
    }

    public void setMemberupdate(int memberupdate) {
        this.memberupdate = memberupdate;
    }

    public int getLoginupdate() {
        return loginupdate;
    }

    public void setLoginupdate(int loginupdate) {
        this.loginupdate = loginupdate;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getVipexpirtime() {
        return vipexpirtime;
    }

    public void setVipexpirtime(String vipexpirtime) {
        this.vipexpirtime = vipexpirtime;
    }

    public float getAlbumid() {
        return albumid;
    }

    public void setAlbumid(float albumid) {
        this.albumid = albumid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getEmpnum() {
        return empnum;
    }

    public void setEmpnum(int empnum) {
        this.empnum = empnum;
    }

    public int getFounddate() {
        return founddate;
    }

    public void setFounddate(int founddate) {
        this.founddate = founddate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPushkey() {
        return pushkey;
    }

    public void setPushkey(String pushkey) {
        this.pushkey = pushkey;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    /**
     * isVip and the other int-backed flags below read 0 as false and anything else as true. Their
     * setters store 1 or 0; for example, setIsvip(true) followed by isVip() gives true.
     */
    public boolean isVip() {
        return isvip == 0 ? false : true;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip ? 1 : 0;
    }

    public boolean isYearvip() {
        return isyearvip == 0 ? false : true;
    }

    public void setIsyearvip(boolean isyearvip) {
        this.isyearvip = isyearvip ? 1 : 0;
    }

    public boolean isPersonalauth() {
        return ispersonalauth == 0 ? false : true;
    }

    public void setIspersonalauth(boolean ispersonalauth) {
        this.ispersonalauth = ispersonalauth ? 1 : 0;
    }

    public boolean isComauth() {
        return iscomauth == 0 ? false : true;
    }

    public void setIscomauth(boolean iscomauth) {
        this.iscomauth = iscomauth ? 1 : 0;
    }

    public int getFlowernum() {
        return flowernum;
    }

    public void setFlowernum(int flowernum) {
        this.flowernum = flowernum;
    }

    public String getMoainumber() {
        return moainumber;
    }

    public void setMoainumber(String moainumber) {
        this.moainumber = moainumber;
    }

}
