/*
 * Reply record linking post, reply and user ids with name, content and dateline; strings default
 * empty.
 */
package com.dorlelin.model.model;

public class ReplyContentInfo extends BaseModel{

    public int postid;
    // 回复者 uid
    public int uid;
    public int replyid;
    public String replyname="";
    public int dateline;
    public int id;
    public int replyuid;
    public String content="";
    public int postuid;

}
