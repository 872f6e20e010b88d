/*
 * Builds and sends every server request for the app: the string constants are relative endpoint
 * paths, and each submitrequest overload fills in defaults and hands off to the five-argument
 * version. That version turns the path into a URL through Common.domains and splits the caller's
 * map into file fields and plain fields. It then appends session fields from a shared user-info
 * object and app fields from AppConfigManager, and sends everything through a new NetRequest. The
 * response text is returned, or null when the send throws.
 */
package com.dorlelin.model.network;

import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.LogFactory;
import com.dorlelin.model.utils.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * api地址
 */
public class WebSyncApi {

    /**
     * Set once in the static block below and shared by all requests. passport, uid and
     * memberupdate are read from it again on each submit, not kept here.
     */
    private static UserInfoDPB userInfoManager;
    /**
     * The type argument handed to NetRequest.syncRequest; the overloads without a type argument
     * all use TYPEPOST.
     */
    public static final String TYPEGET = "GET";
    public static final String TYPEPOST = "POST";
    /**
     * Each path is relative: submitrequest passes it through Common.domains to get the URL, and
     * screens choose one by name, e.g. AlbumFragment sends USERALBUM and AllBlessContentActivity
     * sends BLESSLSIT.
     */
    public static final String FEEDBACK = "a/feedback";
    public static final String DISCOVER = "l/discover";


    public static final String UPLOADC = "a/poi";
    //g/push/list/

    public static final String GETPUSHLIST = "g/push/list";

    //g/push/delete/
    public static final String PUSHDELETE = "g/push/delete";


    /* s/checkPlugin*/
    public static final String CHECKPLUGN = "s/checkPlugin";

    /* a/checkNotReadMsg*/
    public static final String CHECKNOTREADMSG = "a/checkNotReadMsg";

    /* c/msg/send*/
    public static final String FRIST_SEND = "c/msg/send";
    /*查找新用户信息*/
    public static final String CHAT_INFOS = "c/msg/userinfo";
    //c/contactlist/upload/通讯录上传，手机通讯录
    public static final String CONTACT_LIST = "c/contactlist/upload";
    /*消息发送a/send*/
    public static final String SEND_MESSAGE = "a/send";
    /*自动回送消息*/
    public static final String SEND_AUTOMESSAGE = "a/autoresponse";
    public static final String MESSAGRSENDFLOWER = "l/othersFlowerMe";
    public static final String USERDS = "l/listUserDS";
    //我的界面相册
    public static final String PIC = "l/listMyAlbum";
    public static final String MOKA = "l/listMyselfMoka";
    public static final String REMOKA = "s/moka";
    public static final String FOCUSDYN = "l/listMyfocusMDS";
    //获取用户信息
    public static final String SHOWUSERINFO = "d/showUserinfo";
    //更新用户信息
    public static final String UPDATEUSERINFOS = "d/changeUserinfo";
    /**
     * A different path from UPDATEUSERINFOS. UPDATEUSERINFOS and CAHNGEUSERINFO both hold
     * d/changeUserinfo, so those two names send the same request.
     */
    public static final String MODIFY_USERINFO = "c/setting/spf";


    /*访客列表*/
    public static final String GUESTLIST = "l/listMyGuest";
    public static final String OTHERSVISITME = "l/othersVisitMe";
    public static final String OTHERSFOCUSME = "l/othersFocusMe";
    public static final String DATINGCONCEPT = "c/setting/datingconcept";
    public static final String TEMPERAMENTTAGS = "c/setting/temperamenttags";
    public static final String HOBBYTAGS = "c/setting/hobbytags";
    public static final String APPEARANCETAGS = "c/setting/appearancetags";
    public static final String JOBTAGS = "c/setting/jobtags";
    public static final String JOINTAGS = "c/setting/jointags";
    public static final String ALLTAGS = "s/perfectoi";
    public static final String ADDTAGS = "a/addImagetag";
    public static final String LISTTAGS = "l/listUserImagetags";
    public static final String COMPLATE = "s/perfectui";
    //贵族
    public static final String VIPLIST = "l/listVIP";
    //兑换玫瑰
    public static final String EXCHANGE = "l/listExchange";
    //视频列表
    public static final String MYVIDEOLIST = "l/listMyVideo";
    //时刻列表
    public static final String DAYLIST = "l/listMyselfDS";
    //    删除时刻
    public static final String DALETEDS = "a/deleteDS";
    //   兑换玫瑰信息
    public static final String LISTROSE = "l/listRose";
    //     视频最新列表
    public static final String VIDEONEWLIST = "l/listLatestMVS";
    //   视频关注
    public static final String FOCUSLIST = "l/listMyFocusModel";
    //  视频推荐
    public static final String VIDEORECOMMENDLIST = "l/listRecommendVS";
    //  收到的Sayhi
    public static final String SAYHILIST = "l/listSayhi";
    //关注视频
    public static final String VIDEOFOCUSLIST = "l/listMyfocusMVS";
    //     个人主页
    public static final String GETUSERINFO = "a/viewHomepage";
    //    个人专辑
    public static final String USERALBUM = "l/listUserAlbum";
    //    发布照片动态
    public static final String SENDPICDYN = "a/releaseDS";
    // 发布视频动态
    public static final String SENDVIDEODYN = "a/releaseVS";
    //   约会列表
    public static final String LISTDATE = "l/listDate";
    //   我的约会
    public static final String MYDATE = "l/listMyDate";
    //  约会申请
    public static final String APPLYDATE = "a/applyDate";
    //    带动态约会发布
    public static final String RELEASEDATE = "a/releaseDate";
    //    约会删除
    public static final String DELETEDATE = "a/deleteDate";
    //    注册
    public static final String REGISTER = "d/register";
    //    登录
    public static final String LOGIN = "d/login";
    //    无注册登录
    public static final String FREELOGIN = "d/freelogin";
    //   校验注册信息
    public static final String AUTHENTICATE = "d/authenticate";
    //    忘记密码
    public static final String GORGETPASSWORD = "d/retrievePSW";
    //    重置密码
    public static final String RESETPASSWORD = "d/changePSW";
    //    上传用户头像
    public static final String AVATAR = "s/uploadAvatar";
    //    绑定手机
    public static final String BINDINGPHONE = "d/telauth";
    //    关注
    public static final String FOCUS = "a/focus";
    //    取消焦点，取消关注
    public static final String CANCELFOCUS = "a/cancelFocus";
    /**
     * Go by the value, not the name: SENDFLOWER posts to a/like and CANCELFLOWER to a/cancelLike.
     * The a/sendFlower path is held by SENDROSE.
     */
    public static final String SENDFLOWER = "a/like";
    public static final String CANCELFLOWER = "a/cancelLike";
    //    拉黑
    public static final String DEFRINEND = "a/defriend";
    //    举报
    public static final String ACCUSATION = "a/accusation";
    //   修改用户信息
    public static final String CAHNGEUSERINFO = "d/changeUserinfo";
    //    检查版本
    public static final String VERSION = "s/checkversion";
    //    发送验证码
    public static final String CMOBSEC = "d/cmobsec";
    /**
     * Holds a/sendFlower; SENDFLOWER above goes to a/like instead.
     */
    public static final String SENDROSE = "a/sendFlower";
    //    购买vip
    public static final String BUYVIP = "a/buyVIP";
    //     购买玫瑰
    public static final String BUYROSE = "a/buyRose";
    //    评论相关
    public static final String REPLY = "a/reply";
    //    圈子列表
    public static final String LISTCIRCULAR = "l/listCircular";
    //     加入圈子
    public static final String APPLYRCIRCULAR = "a/applyCircular";
    //      圈子发布
    public static final String RELEASECIRCULAR = "a/releaseCircular";
    //      解散圈子
    public static final String DELETECIRCULAR = "a/deleteCircular";
    //       我的圈子
    public static final String MYCIRCULAR = "l/listMyCircular";
    //评论列表
    public static final String QUERYREPLY = "l/replyList";
    //    个人中心设置
    public static final String SETTING = "m/pcenter/setting";
    //    活动列表
    public static final String ACTIVITYLIST = "l/listActivity";
    //    获取推荐用户
    public static final String NEXT = "a/nextone";
    /*视频土豪*/
    public static final String VIDEOTUHAO = "l/tuhao";
    /*查看留言*/
    public static final String VIEWPOST = "a/viewPost";
    /*视频女神*/
    public static final String VIDEOGODDESS = "l/goddess";
    //    约会申请列表
    public static final String OTHERSAPPLYDATE = "l/othersApplyDate";
    //     别人的圈子申请
    public static final String OTHERSAPPLYCIR = "l/othersApplyCir";
    //    用户相册上传
    public static final String PIC_COME = "a/uploadRole";
    //    用户相册删除
    public static final String PIC_DELETE = "a/deleteRole";
    //    个人网店列表
    public static final String COMMODITY_LIST = "l/listRecommendModel";
    //    个人网店删除
    public static final String COMMODITY_DELETE = "m/commodity/delete";
    //    个人网店编辑
    public static final String COMMODITY_EDIT = "m/commodity/edit";
    //订单列表
    public static final String ORDERLIST = "m/order/list";
    //订单详情
    public static final String ORDERDETAIL = "m/order/get";
    //订单评论列表
    public static final String REPLY_LIST = "m/order/replylist";

    public static final String EXCHAGEROSE = "a/exchange";
    public static final String VIEW = "c/home/view";
    //    广告列表
    public static final String AD = "l/listad";

    //c/lbs/poi/地理位置
    public static final String AUTHORIZE_LOGIN_DATA = "c/lbs/poi";
    // /a/sayhi/打招呼
    public static final String SAYHI = "a/sayhi";
    //   /c/post/tetail 留言详情
    public static final String DETAIL = "/c/post/tetail";
    //    c/loveshow/list/爱情秀列表
    public static final String LOVESHOWLIST = "c/loveshow/list";

    //    c/loveshow/get/爱情秀
    public static final String LOVESHOW = "c/loveshow/get";
    //c/loveshow/bless //爱情秀寄语
    public static final String BLESS = "c/loveshow/bless";

    /**
     * AllBlessContentActivity posts to this path with id, size and page fields.
     */
    public static final String BLESSLSIT = "c/loveshow/blesslsit";
    /*c/vtype/match*/
    public static final String MATCH_CHECK = "c/vtype/match";
    public static final String NEARBY_LIST = "m/route/nblist";
    public static final String PUSH = "m/route/push";


    static {
        // Runs once when the class loads, so every request afterwards reads from this single
        // instance.
        userInfoManager = UserInfoManager.getUserInfoInstance();
    }

    /*
    提交请求 只需要url

     */
    public static String submitrequest(String domains) {
        // POST with no caller fields, timeout 0 and no progress callback. It goes through the
        // four-argument overload, which forwards to the five-argument one.
        return submitrequest(domains, TYPEPOST, null, null);
    }

    /*
    提交请求 只需要url和 参数

     */
    public static String submitrequest(String domains, Map<String, Object> paraKeyValueMap) {
        // POST with timeout 0 and no progress callback. The 0 is passed straight to
        // NetRequest.syncRequest, which decides what it means.
        return submitrequest(domains, TYPEPOST, paraKeyValueMap, 0, null);
    }

    /**
     * Same as the two-argument form, but the caller's value becomes the timeout argument of
     * syncRequest.
     */
    public static String submitrequest(String domains, Map<String, Object> paraKeyValueMap, int connectTimeout) {
        return submitrequest(domains, TYPEPOST, paraKeyValueMap, connectTimeout, null);
    }

    /*
        提交请求 需要url，参数，type,进度回调

         */
    public static String submitrequest(String domains, String type,
                                       Map<String, Object> paraKeyValueMap, NetRequest.ProgressCb progressCb) {
        // Lets the caller pick TYPEGET or TYPEPOST and watch progress, while the timeout stays 0.
        return submitrequest(domains, type, paraKeyValueMap, 0, progressCb);
    }


    /*
    提交请求 需要url，参数，type,进度回调,time

     */

    public static String submitrequest(String domains, String type, Map<String,
            Object> paraKeyValueMap, int timeout, NetRequest.ProgressCb progressCb) {
        System.out.println("url====>>>>"+domains);
        String url = Common.domains(domains);
        List<QParameter> parameters = new ArrayList<QParameter>();
        List<QParameter> fileParas = null;
        // When Common.empty(paraKeyValueMap) is true the loop is skipped and only the fields added
        // below are sent. Otherwise each value is turned into text with String.valueOf: a File
        // gives its path and an Integer 12 gives "12". For example, {targetUid=12, pic=/sd/a.jpg
        // as a File} gives targetUid=12 in parameters and pic=/sd/a.jpg in fileParas.
        if (!Common.empty(paraKeyValueMap)) {
            Set<String> keys = paraKeyValueMap.keySet();
            for (String key : keys) {
                Object value = paraKeyValueMap.get(key);
                if (value instanceof File) {

                    // fileParas is made only when a File value turns up, so a request without
                    // files passes null, not an empty list, to syncRequest.
                    if (fileParas == null) {
                        fileParas = new ArrayList<QParameter>();
                    }
                    fileParas.add(new QParameter(key, String.valueOf(value)));
                } else {
                    parameters.add(new QParameter(key, String.valueOf(value)));
                }
            }
        }

        String sk = domains.split("/")[0];


        // Read here on each call, so the values are whatever the shared user-info object holds at
        // send time.
        String passport = userInfoManager.getPassport();
        int memberupdate = userInfoManager.getMemberupdate();
        String supe_uid = String.valueOf(userInfoManager.getUid());

        // These fields are added after the caller's fields. If the caller's map uses one of these
        // names, both entries stay in the list and both are sent.
        parameters.add(new QParameter("passport", passport));
        parameters.add(new QParameter("supe_uid", supe_uid));
        parameters.add(new QParameter("memberupdate", String.valueOf(memberupdate)));
        parameters.add(new QParameter("usertype", "2"));
        parameters.add(new QParameter("mob", "1"));

        parameters.add(new QParameter("checkversion", String.valueOf(0)));
        // Exactly one of newapp=1 or appid is sent: newapp when Common.empty reports the
        // configured appid empty, appid otherwise.
        if (Common.empty(AppConfigManager.getInitedAppConfig().getAppid())) {
            parameters.add(new QParameter("newapp", "1"));
        } else {
            parameters.add(new QParameter("appid", String.valueOf(AppConfigManager.getInitedAppConfig().getAppid())));
        }
        parameters.add(new QParameter("appversion", String.valueOf(AppConfigManager.getInitedAppConfig().getAppversion())));
        parameters.add(new QParameter("applasttime", String.valueOf(AppConfigManager.getInitedAppConfig().getApplasttime())));

        NetRequest request = new NetRequest();
        String returnString = null;
        try {
            // Only when debugMode is above 0 does this log one line of name:value pairs, each
            // followed by two spaces, for example "supe_uid:42  usertype:2  ". File fields are not
            // included in it.
            if (Common.debugMode > 0) {
                String showVar = "";
                for (int i = 0; i < parameters.size(); i++) {
                    QParameter p = parameters.get(i);
                    // 会话凭证不写入日志
                    String shownValue = "passport".equals(p.mName) ? "***" : p.mValue;
                    showVar += (p.mName + ":" + shownValue + "  ");
                }
                LogFactory.createLog("NetRequest").i(showVar);
            }
            // The response text is returned straight to the caller. The screens below call this
            // from AsyncHandle.runTask and hand the result to handleData.
            returnString = request.syncRequest(url, type, parameters, fileParas, progressCb, timeout);
        } catch (Exception ex) {
            LogFactory.createLog().e(ex);
        }
        return returnString;
    }

}
