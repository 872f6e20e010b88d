package com.dorlelin.model.model;

/**
 * The Integer and Boolean fields stay null when absent. The tag fields are single comma-separated
 * strings.
 */
public class ComplateUserInfo extends BaseModel {
    public Integer uid;
    public String username;
    public Integer emotstat;//'状态 1:空闲 2:忙碌 3:约会中 4:隐身'
    public String telephone;
    public String sayhimsg; //'加我招呼语'
    public String soliloquy; //'个性签名'
    public Integer birthday;
    public Integer height;//身高
    public Integer weight;//体重
    public Integer degree; //'学历 0：初中 1:高中 2:大专 3:本科 4:研究生 :6:博士 7:博士后
    public String jobtags; //'职业标签 (逗号分隔)'
    public String provinceName; //'住所'
    public String cityName; //'城市'
    public Boolean ismodel;    //是否模特
    public String workexperience; //'工作经历'
    public String glory; //'荣耀 称谓'
    public String hobbytags;//爱好标签 逗号分隔
    public String styletags;//风格标签 逗号分隔
    /**
     * Colours are numeric codes carried as strings.
     */
    public String eyecolor; //'状态 1:黑眼睛，2:蓝眼睛',
    public String haircolor; //'状态 1:黑发，2:红发，3:金发',
    public Integer chest;
    public Integer waist;
    public Integer hips;
    public Integer shoulder;
    public String cups;
    public Integer shoes;
    public String qqnumber; //'qq号码'
    public String wxnumber; //'微信号码'
}
