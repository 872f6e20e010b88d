package com.dorlelin.model.ui;

import android.support.v4.app.Fragment;

import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.UserInfoManager;

/**
 * 所有 Fragment 的基类: 当前用户与配置, 返回键处理
 */
public class BaseFragment extends Fragment {
	/** Set from the start: a page's methods (MessageFragment.refreshChat) may run before it is created. */
	protected UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();
	protected AppConfigPB appConfigPB = AppConfigManager.getInitedAppConfig();

	/** @return true 表示已处理返回键 */
	protected boolean onBackPressed() {
		return false;
	}
}
