/*
 * Names a detail entry together with its index.
 */
package com.dorlelin.model.model;

public class DetailTypeModel extends BaseModel{
	public int detailIndex;
	public String name;
}
