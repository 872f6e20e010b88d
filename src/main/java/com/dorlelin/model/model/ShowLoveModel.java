/*
 * List entry pairing two people with names, regions, phones, avatars, a value, content and a bless
 * count. It implements Serializable itself instead of extending BaseModel. menid and dateline are
 * strings while ladyid is an int, and most strings start empty, but ladyavatar and menid start
 * null.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

import java.io.Serializable;

public class ShowLoveModel implements AdapterModel,Serializable {

    public boolean virtual;
    public int id;

    public int ladyid ;


    public int lovevalue ;

    public String ladyavatar;

    public String menid;

    public String menname = "";

    public String menprovince = "";

    public String mentel = "";

    public String ladyrealname = "";

    public String ladyname = "";

    public String ladyprovince = "";

    public String ladytel = "";


    public boolean enable;
    public String menrealname = "";

    public String content = "";

    public int blessnum;

    public String dateline = "";

    public String menavatar= "";


    /**
     * Single view type, always 1.
     */
    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
