package com.dorlelin.model.model;

/**
 * endline is the end timestamp. The Integer fields stay null when absent.
 */
public class EventModel extends BaseModel {
    public Integer id;//Id
    public String title;//标题
    public String cover;//封面
    public String url;//活动地址
    public Integer dateline;//创建时间
    public Integer state;
    public Integer endline;//结束时间戳
}
