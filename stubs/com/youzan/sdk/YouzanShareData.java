// Stand-in for the Youzan shop SDK: what the shop page offers for sharing.
package com.youzan.sdk;

public class YouzanShareData {
	private final String title, desc, link, imgUrl;

	YouzanShareData(String title, String desc, String link, String imgUrl) {
		this.title = title;
		this.desc = desc;
		this.link = link;
		this.imgUrl = imgUrl;
	}

	public String getTitle() { return title; }
	public String getDesc() { return desc; }
	public String getLink() { return link; }
	public String getImgUrl() { return imgUrl; }
}
