/*
 * Pairs an icon resource id with a type name for display.
 */
package com.dorlelin.model.model;

public class CircleResModel extends BaseModel {
    public int iconResid;
    public String pTypeName;
}
