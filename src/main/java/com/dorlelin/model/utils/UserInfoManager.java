package com.dorlelin.model.utils;

import com.dorlelin.model.MApp;
import com.dorlelin.model.model.UserInfoDPB;

/**
 * Lazily creates the shared user info and keeps it in MApp.
 */
public class UserInfoManager {

	public static UserInfoDPB getUserInfoInstance() {
		// The object is built and initialised only when MApp holds none. Later calls return
		// whatever MApp currently holds.
		if (MApp.getUserInfoDPB() == null) {
			UserInfoDPB userInfoDPB = new UserInfoDPB();
			userInfoDPB.init(MApp.getContext());
			MApp.setUserInfoDPB(userInfoDPB);
		}

		return MApp.getUserInfoDPB();
	}
}
