package com.dorlelin.model.model;

/**
 * Does not extend BaseModel, unlike ReplyContentInfo, and both fields start null.
 */
public class Reply {

    // UserInfo 回复的信息
    public Userinfo replyuser;

    // 回复的内容
    public ReplyContentInfo replyinfo;

}
