/*
 * Selectable type entry with big and small type codes, label, icon and selection state; both
 * divider flags default on.
 */
package com.dorlelin.model.model;

public class ChoiceTypeModel extends BaseModel {
    public int bigType;
    public int smallType;
    public String name;
    public int resId;
    //设置类型选择右侧边线
    public boolean rightLine = true;
    public boolean buttomLine = true;
    public boolean isSelect;
}
