/*
 * Shared string constants: an account-removed key, two fixed item usernames, and message attribute
 * names marking voice and video calls.
 */
package com.dorlelin.model.utils;

public class Constant {
    
    //账号在别处登录
    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    
}
