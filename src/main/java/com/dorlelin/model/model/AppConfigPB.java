/*
 * Holds app-wide settings as fields with in-code defaults: version, install and exit flags, filter
 * ranges for age, height, weight and chat, cached server paths, screen size, the chosen province
 * and city, read-mode flags, and per-screen sound and vibrate switches. init binds the
 * PreferenceBeanHelper base to a context and then loads stored values, while initNoSync only
 * binds. updateAll writes every value back through updatePreferAll. Getters and setters store and
 * return fields as they are, with no range or null checks.
 */
package com.dorlelin.model.model;

import android.content.Context;

import com.dorlelin.model.utils.LogFactory;
import com.dorlelin.model.utils.PreferenceBeanHelper;

import java.io.Serializable;

public class AppConfigPB extends PreferenceBeanHelper implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized before a compatible field change
     * readable under Java serialization rules.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every constant here except LogoImg spells the name of one field below, for example AGESTART
     * is "agestart" and MSG_PATH is "msgpicPath". Renaming a field without its constant breaks
     * that match.
     */
    public static final String APP_VERSION = "appversion";
    public static final String APP_LAST_TIME = "applasttime";
    public static final String APP_ID = "appid";
    public static final String ISEXIT = "isexit";
    public static final String FINSTALL = "finstall";
    public static final String AGESTART = "agestart";
    public static final String AGEEND = "ageend";
    public static final String CHATSTART = "chatstart";
    public static final String CHATEND = "chatend";
    public static final String WEIGHTSTART = "weightstart";
    public static final String WEIGHTEND = "weightend";
    public static final String HEIGHTSTART = "heightstart";
    public static final String HEIGHTEND = "heightend";
    public static final String ROLE_PATH = "rolePath";
    public static final String AVATAR_PATH = "avatarPath";
    public static final String MSG_PATH = "msgpicPath";
    //mtagPath
    public static final String MTAG_PATH = "mtagPath";
    public static final String WEIGHTSTARTNORM = "weightstartnorm";
    public static final String HEIGHTSTARTNORM = "heightstartnorm";
    public static final String VERSION = "version";
    public static final String LINK = "link";
    public static final String COOMURL = "commurl";
    public static final String DURATIONTIME = "durationtime";
    /**
     * Unlike its neighbours, this constant is a full image URL, not a field name.
     */
    public static final String LogoImg = "http://203.0.113.10:8090/moai2.0/images/logo/share_logo.png";
    public static final String _INIT = "_init";
    public static final String SCREEN_WIDTH = "screenwidth";
    public static final String SCREEN_HEIGHT = "screenheight";
    public static final String UPDATE_TIME = "updatetime";
    //地址选择缓存
    public static final String PROVINCE = "province";
    public static final String CITYNAME = "cityname";
    //是角色模（读模式）
    public static final String ISREADMODE_ALL = "isreadmodeall";
    //是角色模（读模式）
    public static final String ISREADMODE_CURRENT = "isreadmodecurrent";
    public static final String ISOPENEARPHONE = "isOpenEarphone";
    public static final String ISOPENCHATMSGSOUND = "isOpenChatMsgSound";
    public static final String ISOPENCHATMSGVIBRATE = "isOpenChatMsgVibrate";
    public static final String ISOPENDATEMSGSOUND = "isOpenDateMsgSound";
    public static final String ISOPENDATEMSGVIBRATE = "isOpenDateMsgVibrate";
    public static final String ISOPENHISTORYMSGSOUND = "isOpenHistoryMsgSound";
    public static final String ISOPENHISTORYMSGVIBRATE = "isOpenHistoryMsgVibrate";
    public int getDurationtime() {
        return durationtime;
    }

    public void setDurationtime(int durationtime) {
        this.durationtime = durationtime;
    }

    public int getIsexit() {
        return isexit;
    }

    public void setIsexit(int isexit) {
        this.isexit = isexit;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFinstall() {
        return finstall;
    }

    public void setFinstall(int finstall) {
        this.finstall = finstall;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCommurl() {
		return commurl;
	}

	public void setCommurl(String commurl) {
		this.commurl = commurl;
	}

	public int getWeightstartnorm() {
		return weightstartnorm;
	}

	public void setWeightstartnorm(int weightstartnorm) {
		this.weightstartnorm = weightstartnorm;
	}

	public int getHeightstartnorm() {
		return heightstartnorm;
	}

	public void setHeightstartnorm(int heightstartnorm) {
		this.heightstartnorm = heightstartnorm;
	}

    private int _init = 0;
    /**
     * Version starts at 4. Screen width and height start at 0, so code that sizes views from them
     * needs them to be set first.
     */
    private int version=4;
    private int isexit=0;
    private int finstall=0;
    private int screenwidth=0;
    private int screenheight=0;
    /**
     * Weight defaults to the range 40 to 100, and height to 120 to 220.
     */
    private int weightstart=40;
    private int weightend=100;
    private int heightstart=120;
    private int heightend=220;

    /**
     * Age defaults to 12 to 80 and chat to 10 to 30. The setters store any value, with no check
     * that a start stays at or below its end.
     */
    private int agestart=12;
    private int ageend=80;
    private int chatstart=10;
    private int chatend=30;
    private int updatetime=0;
    /**
     * Both norm values default to 300.
     */
    private int weightstartnorm = 300;
    private int heightstartnorm = 300;
    /**
     * String fields start as empty strings rather than null, so callers can read them before any
     * load without a null check.
     */
    private String rolePath = "";
    private String avatarPath = "";
    private String msgpicPath = "";
    private String mtagPath = "";
    private String link="";
    private String commurl="";
    private String appid = "";
    private int applasttime = 0;
    private String appversion = "";
    /**
     * durationtime defaults to 1, while the other counters such as applasttime and updatetime
     * start at 0.
     */
    private int durationtime = 1;
    private String province="";
    private String cityname="";
    /**
     * Both read-mode flags default to true; isreadmodecurrent is declared further down, after its
     * accessors.
     */
    private boolean isreadmodeall = true;

    public boolean isIsreadmodeall() {
        return isreadmodeall;
    }

    public void setIsreadmodeall(boolean isreadmodeall) {
        this.isreadmodeall = isreadmodeall;
    }

    public boolean isIsreadmodecurrent() {
        return isreadmodecurrent;
    }

    public void setIsreadmodecurrent(boolean isreadmodecurrent) {
        this.isreadmodecurrent = isreadmodecurrent;
    }

    private boolean isreadmodecurrent = true;
    /**
     * _init starts at 0 and changes here only through set_init.
     */
    public int get_init() {
        return _init;
    }

    public void set_init(int _init) {
        this._init = _init;
    }
    public int getHeightstart() {
        return heightstart;
    }

    public void setHeightstart(int heightstart) {
        this.heightstart = heightstart;
    }

    public int getHeightend() {
        return heightend;
    }

    public void setHeightend(int heightend) {
        this.heightend = heightend;
    }

    public int getAgestart() {
        return agestart;
    }

    public void setAgestart(int agestart) {
        this.agestart = agestart;
    }

    public int getAgeend() {
        return ageend;
    }

    public void setAgeend(int ageend) {
        this.ageend = ageend;
    }

    public int getChatstart() {
        return chatstart;
    }

    public void setChatstart(int chatstart) {
        this.chatstart = chatstart;
    }

    public int getChatend() {
        return chatend;
    }

    public void setChatend(int chatend) {
        this.chatend = chatend;
    }

    public int getWeightstart() {
        return weightstart;
    }

    public void setWeightstart(int weightstart) {
        this.weightstart = weightstart;
    }

    public int getWeightend() {
        return weightend;
    }

    public void setWeightend(int weightend) {
        this.weightend = weightend;
    }

    /**
     * super.init runs first so the helper is bound to the context before loadFromPref reads. Any
     * exception from loading is logged and swallowed, so the object stays usable with whatever
     * values its fields hold at that point.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        try {
            loadFromPref();
        } catch (Exception ex) {
            LogFactory.createLog().error(ex);
        }
    }

    /**
     * Binds to the context like init but skips loadFromPref, so the fields keep their in-code
     * defaults until they are set or loaded some other way.
     */
    public void initNoSync(Context context) {
        super.init(context);
    }
    /**
     * Returns true on every call, whatever has been loaded or set.
     */
    @Override
    public boolean isDataInvalid() {
        return true;
    }
    /**
     * Does nothing, so isDataInvalid keeps returning true.
     */
    @Override
    public void setDataInvalid() {
        return;
    }
    /**
     * Stays 0 until setScreenwidth runs; VideoDialog uses this value directly as its player's
     * pixel width.
     */
    public int getScreenwidth() {
        return screenwidth;
    }
    public void setScreenwidth(int screenwidth) {
        this.screenwidth = screenwidth;
    }
    public int getScreenheight() {
        return screenheight;
    }
    public void setScreenheight(int screenheight) {
        this.screenheight = screenheight;
    }
    public int getUpdatetime() {
        return updatetime;
    }
    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
    /**
     * Writes all values back through updatePreferAll. A failed write is only logged, so callers
     * get no signal that saving failed.
     */
    public void updateAll(){
        try {
            super.updatePreferAll();
        } catch (Exception ex) {
            LogFactory.createLog().error(ex);
        }
    }
    public String getRolePath() {
        return rolePath;
    }
    public void setRolePath(String rolePath) {
        this.rolePath = rolePath;
    }
    public String getAvatarPath() {
        return avatarPath;
    }
    public String getMtagPath() {
        return mtagPath;
    }

    public void setMtagPath(String mtagPath) {
        this.mtagPath = mtagPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
    public String getMsgpicPath() {
        return msgpicPath;
    }
    public void setMsgpicPath(String msgpicPath) {
        this.msgpicPath = msgpicPath;
    }
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getApplasttime() {
        return applasttime;
    }

    public void setApplasttime(int applasttime) {
        this.applasttime = applasttime;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * The earphone flag and every sound switch start on. Vibration starts on for the chat screen
     * and off for the date and history screens.
     */
    private boolean isOpenEarphone = true;// 是否开启听筒模式

    private boolean isOpenChatMsgSound = true;// 是否在聊天界面开启声音
    private boolean isOpenChatMsgVibrate = true;// 是否在聊天界面开启震动

    private boolean isOpenDateMsgSound = true;// 是否在约聊界面开启声音
    private boolean isOpenDateMsgVibrate = false;// 是否在约聊界面开启震动

    private boolean isOpenHistoryMsgSound = true;// 是否在聊天记录界面开启声音
    private boolean isOpenHistoryMsgVibrate = false;// 是否在聊天记录界面开启震动


    /**
     * 获取是否开启听筒模式
     *
     * @return
     */
    public boolean isOpenEarphone() {
        return isOpenEarphone;
    }

    /**
     * 设置是否开启听筒模式 true=开启
     *
     * @param isOpenEarphone
     */
    public void setOpenEarphone(boolean isOpenEarphone) {
        this.isOpenEarphone = isOpenEarphone;
    }

    /**
     * 获取是否在聊天界面开启声音
     *
     * @return
     */
    public boolean isOpenChatMsgSound() {
        return isOpenChatMsgSound;
    }

    /**
     * 设置是否在聊天界面开启声音
     *
     * @param isOpenChatMsgSound
     */
    public void setOpenChatMsgSound(boolean isOpenChatMsgSound) {
        this.isOpenChatMsgSound = isOpenChatMsgSound;
    }

    /**
     * 获取是否在聊天界面开启震动
     *
     * @return
     */
    public boolean isOpenChatMsgVibrate() {
        return isOpenChatMsgVibrate;
    }

    /**
     * 设置是否在聊天界面开启震动
     *
     * @param isOpenChatMsgVibrate
     */
    public void setOpenChatMsgVibrate(boolean isOpenChatMsgVibrate) {
        this.isOpenChatMsgVibrate = isOpenChatMsgVibrate;
    }

    /**
     * 获取是否在约聊界面开启声音
     *
     * @return
     */
    public boolean isOpenDateMsgSound() {
        return isOpenDateMsgSound;
    }

    /**
     * 设置是否在约聊界面开启声音
     *
     * @param isOpenDateMsgSound
     */
    public void setOpenDateMsgSound(boolean isOpenDateMsgSound) {
        this.isOpenDateMsgSound = isOpenDateMsgSound;
    }

    /**
     * 是否在约聊界面开启震动
     *
     * @return
     */
    public boolean isOpenDateMsgVibrate() {
        return isOpenDateMsgVibrate;
    }

    /**
     * 设置是否在约聊界面开启震动
     *
     * @param isOpenDateMsgVibrate
     */
    public void setOpenDateMsgVibrate(boolean isOpenDateMsgVibrate) {
        this.isOpenDateMsgVibrate = isOpenDateMsgVibrate;
    }

    /**
     * 是否在聊天记录界面开启声音
     *
     * @return
     */
    public boolean isOpenHistoryMsgSound() {
        return isOpenHistoryMsgSound;
    }

    /**
     * 设置是否在聊天记录界面开启声音
     *
     * @param isOpenHistoryMsgSound
     */
    public void setOpenHistoryMsgSound(boolean isOpenHistoryMsgSound) {
        this.isOpenHistoryMsgSound = isOpenHistoryMsgSound;
    }

    /**
     * 是否在聊天记录界面开启震动
     *
     * @return
     */
    public boolean isOpenHistoryMsgVibrate() {
        return isOpenHistoryMsgVibrate;
    }

    /**
     * 设置是否在聊天记录界面开启震动
     *
     * @param isOpenHistoryMsgVibrate
     */
    public void setOpenHistoryMsgVibrate(boolean isOpenHistoryMsgVibrate) {
        this.isOpenHistoryMsgVibrate = isOpenHistoryMsgVibrate;
    }
}
