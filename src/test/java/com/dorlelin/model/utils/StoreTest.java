/*
 * Checks the bundled region database and how UpdateManager.updateLocalDataBefore applies a
 * response's member and app-config objects. Setting the cached user to null makes UserInfoManager
 * rebuild it from the preferences and the member table, which is how a restart is simulated.
 */
package com.dorlelin.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlelin.model.MApp;
import com.dorlelin.model.db.DatabaseAccess;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.model.LoginHistory;
import com.dorlelin.model.model.UserInfoDPB;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled database and how UpdateManager writes a response's side channels into the stored user. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void bundledDatabaseHoldsTheRegions() {
		DatabaseApi db = DatabaseApi.getDataBaseApi(MApp.getContext());
		List<Map<String, Object>> provinces = db.getProvince();
		assertFalse(provinces.isEmpty());
		boolean someCity = false;
		for (Map<String, Object> province : provinces) {
			// Passes if at least one province has cities; not every province needs them.
			someCity |= !db.getCity((Integer) province.get("id")).isEmpty();
		}
		assertTrue(someCity);
	}

	@Test
	public void memberUpdateIsAppliedOnlyWithAUidWhileLoggedOutAndIsStored() throws Exception {
		Context context = MApp.getContext();
		// Clears the cached user, so the test starts logged out.
		MApp.setUserInfoDPB(null);
		UpdateManager manager = UpdateManager.newUpdateManager();
		UserInfoDPB user = UserInfoManager.getUserInfoInstance();

		manager.updateLocalDataBefore(new JSONObject("{a_memberupdateobj:{username:'nobody'}}"));
		// Logged out and with no uid, the update is dropped, and the user stays invalid.
		assertTrue(user.isDataInvalid());
		assertFalse("nobody".equals(user.getUsername()));

		manager.updateLocalDataBefore(new JSONObject("{a_memberupdateobj:{uid:9,passport:'p9',"
				+ "telephone:'13900000009',username:'Lin',isvip:true,flowernum:3},a_appconfig:{appid:'A1'}}"));
		assertEquals(9, user.getUid());
		// a_appconfig in the same response is applied to AppConfigManager.
		assertEquals("A1", AppConfigManager.getInitedAppConfig().getAppid());

		// read back as after a restart: from the preferences and the member table
		MApp.setUserInfoDPB(null);
		UserInfoDPB stored = UserInfoManager.getUserInfoInstance();
		assertEquals("p9", stored.getPassport());
		assertEquals("Lin", stored.getUsername());
		assertTrue(stored.isVip());
		assertEquals(3, stored.getFlowernum());
		List<?> rows = new DatabaseAccess(context).executeQuery("select * from member where uid = 9", LoginHistory.class);
		// The update also wrote a member row holding the telephone.
		assertEquals("13900000009", ((LoginHistory) rows.get(0)).telephone);

		// logged in, an update without a uid changes only what it carries
		UpdateManager.newUpdateManager().updateLocalDataBefore(new JSONObject("{a_memberupdateobj:{flowernum:5}}"));
		// The instance fetched earlier sees 5, so the update wrote into the cached user in place.
		assertEquals(5, stored.getFlowernum());
		assertEquals(9, stored.getUid());
	}
}
