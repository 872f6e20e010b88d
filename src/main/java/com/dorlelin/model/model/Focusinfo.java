/*
 * Plain record of a follow relation: two user ids and an int dateline.
 */
package com.dorlelin.model.model;

/**
 * 关注的
 */
public class Focusinfo extends BaseModel {
    public int uid;
    public int focusuid;
    public int dateline;
}
