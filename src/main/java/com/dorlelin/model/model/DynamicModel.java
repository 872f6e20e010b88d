/*
 * Feed post model that also serves as a recycler item with the single view type 1. It holds poster
 * info, text, photos, an optional video, location and counters. userinfo, pics and video start
 * non-null, so readers can use them before data arrives. isMeSend, liked and isDelete start false.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

import java.util.ArrayList;

public class DynamicModel extends BaseModel implements AdapterModel {

    public int dateline;//发布时间
    public Userinfo userinfo = new Userinfo();//发布人信息
    public int id;//消息id
    public int likenum;//点赞数
    public int replynum;//评论数
    public String content;
    public ArrayList<UserPhotoBean> pics = new ArrayList<>();//图片列表信息
    public boolean isMeSend = false;//是否我发的
    public Boolean havelocation;
    public long longitude;
    public long latitude;
    public String location;
    public VideoModel video = new VideoModel();// 视频
    public boolean liked = false;//是否喜欢
    public int state;//状态

    public boolean isVideo;// 是否是视频信息
    public boolean isDelete = false;

    public boolean isbuyed;//是否已购买

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
