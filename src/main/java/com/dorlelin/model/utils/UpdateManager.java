/*
 * Applies server response data to local state through one shared manager instance, which
 * newUpdateManager or getUpdateManager creates. refreshUpdateManager loads the app config, the
 * user info and the database API, and stamps a login time. It must have run before
 * updateLocalDataBefore, whose app config and member sections write through those references.
 * updateLocalDataBefore copies present fields from named JSON sections into the config and user
 * objects, saves them, and records a friend counter in a static field; updateLocalDataAfter can
 * clear the static checkversion flag. The UpdateFriend thread sets the instance's updateFriend
 * flag, which each refresh clears.
 */
package com.dorlelin.model.utils;

import android.content.Context;

import com.dorlelin.model.MApp;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.model.UserInfoDPB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    private CommonLog log = LogFactory.createLog();

    /**
     * Single shared instance, created on the first call to either factory method and never
     * replaced afterwards.
     */
    private static UpdateManager curUpdateManager;
    /**
     * 整体版本更新
     */
    public static int checkversion = 1;


    /**
     * Both are null until refreshUpdateManager runs. Each refresh re-fetches them from
     * AppConfigManager and UserInfoManager; the latter returns the object kept in MApp.
     */
    private AppConfigPB appConfig;
    private UserInfoDPB userInfoManager;

    /**
     * Set to true only by an UpdateFriend thread, and reset to false on every refresh.
     */
    public boolean updateFriend = false;


    /**
     * Holds the last friendupdate value read by updateLocalDataBefore and keeps its previous value
     * when a response lacks that key. Because it is static, every caller shares it.
     */
    public static int temfriendupdate = 0;

    protected DatabaseApi databaseapi;
    /**
     * Taken from MApp when the instance is constructed, so MApp's context must already be
     * available at that point; refreshUpdateManager passes it to DatabaseApi.
     */
    private Context applicationcont = MApp.getContext();

    /**
     * Unlike getUpdateManager, this refreshes on every call, so each call re-reads the config and
     * user info, rewrites loginupdate and clears updateFriend.
     */
    public static UpdateManager newUpdateManager() {
        if (curUpdateManager == null) {
            curUpdateManager = new UpdateManager();
        }
        curUpdateManager.refreshUpdateManager();
        return curUpdateManager;
    }

    /**
     * Refreshes only when it creates the instance. Later calls return the instance as it is,
     * leaving updateFriend and the loaded objects untouched.
     */
    public static UpdateManager getUpdateManager() {
        if (curUpdateManager == null) {
            curUpdateManager = new UpdateManager();
            curUpdateManager.refreshUpdateManager();
        }

        return curUpdateManager;
    }


    public void refreshUpdateManager() {
        appConfig = AppConfigManager.getInitedAppConfig();
        userInfoManager = UserInfoManager.getUserInfoInstance();

        try {

            // Stores the current time in whole seconds; for example, 1234567 ms becomes 1234. A
            // failure here is printed and skipped, so the database API is still obtained and the
            // flag is still cleared.
            userInfoManager.update("loginupdate", (System.currentTimeMillis() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        databaseapi = DatabaseApi.getDataBaseApi(applicationcont);

        updateFriend = false;

    }

    /**
     * data must not be null, since has is called on it directly.
     */
    public void updateLocalDataAfter(JSONObject data, Context context) {
        if (data.has("a_friendData")) {
            try {
                data.getJSONObject("a_friendData");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data.has("a_versionupdateobj")) {
            try {
                JSONObject versionobj = data.getJSONObject("a_versionupdateobj");
                if (versionobj.has("newversion")) {
                    if (context != null) {
                        // checkversion drops to 0 only when newversion is present, a context is
                        // given and Common.empty does not report the current value as empty.
                        // Nothing in this class sets it back to 1. Any exception in this block is
                        // swallowed without logging.
                        if (!Common.empty(checkversion)) {
                            checkversion = 0;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Needs refreshUpdateManager to have run first; otherwise appConfig and userInfoManager are
     * null, and the config and member blocks each fail, get logged by their catch and change
     * nothing. Each section has its own try, so a bad section does not stop the later ones.
     */
    public void updateLocalDataBefore(JSONObject data) {

        if (data.has("a_locationupdateobj")) {
            try {
                JSONObject locationob = data.getJSONObject("a_locationupdateobj");
                if (locationob.has("citylist")) {
                    JSONArray cityarray = locationob.getJSONArray("citylist");
                    for (int i = 0; i < cityarray.length(); i++) {
                        cityarray.getJSONObject(i);
                    }
                }
                if (locationob.has("districtlist")) {
                    JSONArray disarray = locationob.getJSONArray("districtlist");
                    for (int i = 0; i < disarray.length(); i++) {
                        disarray.getJSONObject(i);
                    }

                }

            } catch (Exception e) {
            }
        }


        if (data.has("a_appconfig")) {
            try {
                JSONObject jsonConfig = data.getJSONObject("a_appconfig");
                if (jsonConfig.has("appid")) {
                    appConfig.setAppid(jsonConfig.getString("appid"));
                }
                if (jsonConfig.has("applasttime")) {
                    // getInt throws if applasttime is not numeric. The catch then skips updateAll,
                    // but an appid set just before stays changed in memory.
                    appConfig.setApplasttime(jsonConfig.getInt("applasttime"));
                }

                // Saves the config whenever the section exists, even when it carried neither key.
                appConfig.updateAll();
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }
        }


        if (data.has("a_memberupdateobj")) {
            try {
                JSONObject memberupdateobj = data.getJSONObject("a_memberupdateobj");
                // Without a valid local user, an update is only applied when it carries a uid
                if (!userInfoManager.isDataInvalid() || memberupdateobj.has("uid")) {
                    // With invalid local data, the record for the payload's uid is loaded from the
                    // database first, so the fields below are layered over the stored record
                    // rather than over empty data.
                    if (userInfoManager.isDataInvalid()) {
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("uid", memberupdateobj.getInt("uid"));
                        userInfoManager.loadFromDB(where);
                    }
                    // Each field is copied only when its key is present, so absent keys keep their
                    // current values. A key holding the wrong type makes its getter throw, which
                    // abandons the remaining fields and updateAll; fields already set stay changed
                    // in memory only.
                    if (memberupdateobj.has("uid"))
                        userInfoManager.setUid(memberupdateobj.getInt("uid"));
                    if (memberupdateobj.has("passport"))
                        userInfoManager.setPassport(memberupdateobj.getString("passport"));
                    if (memberupdateobj.has("username"))
                        userInfoManager.setUsername(memberupdateobj.getString("username"));
                    if (memberupdateobj.has("telephone"))
                        userInfoManager.setTelephone(memberupdateobj.getString("telephone"));
                    if (memberupdateobj.has("email"))
                        userInfoManager.setEmail(memberupdateobj.getString("email"));
                    if (memberupdateobj.has("name"))
                        userInfoManager.setName(memberupdateobj.getString("name"));
                    if (memberupdateobj.has("avatarm"))
                        userInfoManager.setAvatarm(memberupdateobj.getString("avatarm"));
                    if (memberupdateobj.has("iscomauth"))
                        userInfoManager.setIscomauth(memberupdateobj.getBoolean("iscomauth"));
                    if (memberupdateobj.has("ispersonalauth"))
                        userInfoManager.setIspersonalauth(memberupdateobj.getBoolean("ispersonalauth"));
                    if (memberupdateobj.has("memberupdate"))
                        userInfoManager.setMemberupdate(memberupdateobj.getInt("memberupdate"));
                    if (memberupdateobj.has("ismodel"))
                        userInfoManager.setIsmodel(memberupdateobj.getBoolean("ismodel"));
                    if (memberupdateobj.has("isvip"))
                        userInfoManager.setIsvip(memberupdateobj.getBoolean("isvip"));
                    if (memberupdateobj.has("isyearvip"))
                        userInfoManager.setIsyearvip(memberupdateobj.getBoolean("isyearvip"));
                    if (memberupdateobj.has("flowernum"))
                        userInfoManager.setFlowernum(memberupdateobj.getInt("flowernum"));
                    if (memberupdateobj.has("avatarupdate"))
                        userInfoManager.setAvatarupdate(memberupdateobj.getInt("avatarupdate"));
                    if (memberupdateobj.has("avatar")) {
                        int avatar = memberupdateobj.getInt("avatar");
                        userInfoManager.setAvatar(avatar);
                        Common.empty(avatar);
                    }

                    if (memberupdateobj.has("address"))
                        userInfoManager.setAddress(memberupdateobj.getString("address"));
                    if (memberupdateobj.has("city"))
                        userInfoManager.setCity(memberupdateobj.getString("city"));
                    if (memberupdateobj.has("district"))
                        userInfoManager.setDistrict(memberupdateobj.getString("district"));
                    if (memberupdateobj.has("moainumber"))
                        userInfoManager.setMoainumber(memberupdateobj.getString("moainumber"));
                    if (memberupdateobj.has("empnum"))
                        userInfoManager.setEmpnum(memberupdateobj.getInt("empnum"));
                    if (memberupdateobj.has("type"))
                        userInfoManager.setType(memberupdateobj.getInt("type"));
                    if (memberupdateobj.has("founddate"))
                        userInfoManager.setFounddate(memberupdateobj.getInt("founddate"));
                    if (memberupdateobj.has("isold"))
                        userInfoManager.setIsold(memberupdateobj.getBoolean("isold"));
                    if (memberupdateobj.has("sex"))
                        userInfoManager.setSex(memberupdateobj.getInt("sex"));
                    if (memberupdateobj.has("pushkey"))
                        userInfoManager.setPushkey(memberupdateobj.getString("pushkey"));
                    if (memberupdateobj.has("show"))
                        userInfoManager.setShow(memberupdateobj.getString("show"));
                    if (memberupdateobj.has("albumid"))
                        userInfoManager.setAlbumid(memberupdateobj.getInt("albumid"));
                    if (memberupdateobj.has("guestnum"))
                        userInfoManager.setGuestnum(memberupdateobj.getInt("guestnum"));
                    if (memberupdateobj.has("vipexpirtime"))
                        userInfoManager.setVipexpirtime(memberupdateobj.getString("vipexpirtime"));
                    // Persists all the fields set above in one call, and runs only if every getter
                    // above succeeded.
                    userInfoManager.updateAll();
                    if (memberupdateobj.has("photostop")) {
                        memberupdateobj.getInt("photostop");
                    }

                }
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }
        }
        data.has("a_avatarupdateobj");
        if (data.has("a_checkmessage")) {
            try {
                data.getInt("a_checkmessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (data.has("a_friendData")) {
            try {
                JSONObject json = data.getJSONObject("a_friendData");
                if (json.has("friendupdate")) {
                    // For example, {"friendupdate": 5} sets temfriendupdate to 5. A non-integer
                    // value throws, is printed and leaves the old value in place.
                    temfriendupdate = json.getInt("friendupdate");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * An inner, non-static class, so each thread writes the updateFriend field of the manager that
     * created it.
     */
    public class UpdateFriend extends Thread {
        JSONObject json;

        public UpdateFriend(JSONObject json) {
            this.json = json;
        }

        @Override
        public void run() {
            try {
                json.has("friendupdate");
                json.has("delfuids");
                // Sets the flag on every run that reaches this line; refreshUpdateManager is what
                // clears it again.
                updateFriend = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
