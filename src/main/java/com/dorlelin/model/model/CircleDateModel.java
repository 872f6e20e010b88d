package com.dorlelin.model.model;

import java.util.List;

public class CircleDateModel extends BaseModel {
    /**
     * The Integer fields are boxed and stay null when unset.
     */
    public Integer id;
    public String title;//标题
    public String content;//内容
    public boolean patricipated;//是否参与
    public Userinfo releaser;//执旗人
    public String location;//约会地点
    public Integer startDate;//约会时间
    public Integer dateType;//约会类型(几日游，餐会、旅游等)
    public Integer dateScaleType;//约会规模（一对一、小型团队、中型团队、大型团队1 表示1对1）
    public List<Userinfo> participant;//参与人信息
    /**
     * The flags add up; for example, 1+8+16 = 25 means women, under 30, accepting AA.
     */
    public Integer permitPeopleType;//参与方(1:女,2:男,4:30岁以上,8:30岁以下,16:承认AA 21表示女生30岁以下承认AA)
    public Integer chargeSharedWay;//付费方式(0:AA,1:我请,2:请我)
    public boolean isDelete;//是否删除
    public String province;
    public String city;

}
