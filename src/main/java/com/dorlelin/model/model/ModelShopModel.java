/*
 * Shop item with a title, id, type and int price.
 */
package com.dorlelin.model.model;

public class ModelShopModel extends BaseModel {

	public String title;
	public int id;
	public int type;
	public int price;

}
