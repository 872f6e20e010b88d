/*
 * Message-list header row; its two names start empty rather than null.
 */
package com.dorlelin.model.model;

/**
 * 消息列表 Header 对象
 */
public class MessageHeader extends BaseModel {
    public int headerRes;
    public String headerName="";
    public String userName="";
    public int unread;
    public int userId;

}
