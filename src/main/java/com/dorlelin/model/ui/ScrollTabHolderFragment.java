/*
 * Base fragment for tabbed pages; it holds a ScrollTabHolder reference plus the app config and
 * user info taken from their managers when the fragment object is created.
 */
package com.dorlelin.model.ui;

import android.support.v4.app.Fragment;

import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.ui.adpter.itemview.ScrollTabHolder;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.UserInfoManager;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {
    /**
     * These group names match the strings SettingActivity passes to destroyGroup on logout.
     */
    public static final String REGISTER_TAG = "register";
    public static final String LOGINED_TAG = "logined";


    protected ScrollTabHolder mScrollTabHolder;
    protected AppConfigPB appConfigPB = AppConfigManager.getInitedAppConfig();

    protected UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }
}
