/*
 * Image size, dimensions and type; isOutLimitSize returns true only when size exceeds limit
 * strictly, so equal sizes pass.
 */
package com.dorlelin.model.model;

public class PicInfo extends BaseModel {

	public float size;

	public int width;

	public int hight;

	public String type;

	// 是否是特定类型的
	public boolean isType(String typeString) {
		return type.contains(typeString);
	}

	// 大小是否超出限制
	public boolean isOutLimitSize(float limit) {
		if (size <= limit) {
			return false;
		} else {
			return true;
		}
	}

}
