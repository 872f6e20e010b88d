package com.dorlelin.model.model;

public class MyCheckVideoModel extends BaseModel {

	/**
	 * contentStr and both path fields start null, and the counters and isDelete default to 0 and
	 * false.
	 */
	public String contentStr;

	//视频审核状态
	public int checkState;
	//视频路径
	public String videoUrl;
	//视频封面
	public String videoCover;
	//来访
	public int  visitorNum;
	//送花数
	public int flowerNum;

	//回复数
	public int replyNum;

	//日期
	public int dateline;

	//id
	public int videoId;

	//是否删除
	public boolean isDelete;

}
