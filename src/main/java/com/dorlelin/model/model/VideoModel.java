/*
 * Video upload record; checkState starts at 2, visitorNum at 100 and flowernum at 1, while the
 * paths start null.
 */
package com.dorlelin.model.model;

/**
 *
 * 视频Model
 */
public class VideoModel extends BaseModel {

    /**
     * 上传本地视频Path
     */
    public String videoPath;

    /**
     * 视频封面Path
     */
    public String coverPath;
    /**
     *   视频审核状态
     */
    public int checkState = 2 ;
    /**
     * 访客数
     */
    public int visitorNum = 100 ;

    /**
     * 花数
     */
    public int flowernum = 1 ;
    public int id;

}
