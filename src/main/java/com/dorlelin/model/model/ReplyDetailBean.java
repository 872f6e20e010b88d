package com.dorlelin.model.model;

/**
 * 回复详情 data 实体类
 */
public class ReplyDetailBean {

    /**
     * reply stays null until assigned, since nothing here creates it.
     */
    public Reply reply;

}
