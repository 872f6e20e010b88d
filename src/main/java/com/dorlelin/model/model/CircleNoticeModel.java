/*
 * Data model for a circle notice. releaser and participant start as an empty Userinfo and an empty
 * list rather than null, and isDelete starts false, so readers can use them before any data fills
 * them.
 */
package com.dorlelin.model.model;

import java.util.ArrayList;
import java.util.List;

public class CircleNoticeModel extends BaseModel {
    public String title;
    public Integer id;
    public String content;
    public Integer startDate;
    public boolean patricipated;
    public String telephone;
    public Integer supType;//( 1:战友  2:行业内  3:行业大类
    public Integer sonType;//(1:生日趴  2:相亲会 3:游艇party,依据是否有战友值来定义
    public String province;
    public String city;
    public String releaseDate;
    public String location;//目的地
    public boolean isDelete=false;

    public Userinfo releaser=new Userinfo();
    public List<Userinfo> participant=new ArrayList<>();
}
