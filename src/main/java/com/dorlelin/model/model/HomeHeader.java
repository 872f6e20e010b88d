/*
 * Public fields for one home-screen header entry: ids, title, two URL strings, flags and dateline.
 */
package com.dorlelin.model.model;

/**
 * 首页 Header 对象
 */
public class HomeHeader extends BaseModel {
	public int id;
	public int type;
	public String title;
	public String url;
	public String weburl;
	public int dateline;
	public boolean enable;
	public int loveshow;
}
