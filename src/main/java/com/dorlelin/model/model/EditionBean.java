/*
 * Describes one released version: download location, target platform, on/off switch, three
 * version-number parts, release time, force-update flag and a notice text. Fields are private with
 * plain getters and setters and no checks, so any int is accepted, even outside the codes listed
 * beside each field.
 */
package com.dorlelin.model.model;

public class EditionBean extends BaseModel {
    private int id;
    private String download;
    private int plantform;//	framework	0-all 1-Android 2-WEB 3-IOS
    private int enable;//	0-off，1-on
    private int samllnum;
    private int middlenum;
    private int dateline;
    private int force; //	0-nomal update 1-force update
    private int bignum;    //	0-nomal,1-all
    private String note;//	公告

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public int getPlantform() {
        return plantform;
    }

    public void setPlantform(int plantform) {
        this.plantform = plantform;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Fastjson reads these private fields through their getters in BaseModel.toJson. Renaming a
     * getter such as getSamllnum or getPlantform therefore changes the property name it writes.
     */
    public int getSamllnum() {
        return samllnum;
    }

    public void setSamllnum(int samllnum) {
        this.samllnum = samllnum;
    }

    public int getMiddlenum() {
        return middlenum;
    }

    public void setMiddlenum(int middlenum) {
        this.middlenum = middlenum;
    }

    public int getDateline() {
        return dateline;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getBignum() {
        return bignum;
    }

    public void setBignum(int bignum) {
        this.bignum = bignum;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
