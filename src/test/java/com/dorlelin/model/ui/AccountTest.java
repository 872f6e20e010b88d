package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.ui.register.RegisterBaseInfo_;
import com.dorlelin.model.ui.register.RegisterGenderDoor_;
import com.dorlelin.model.utils.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the stand-in server: sign up, the wizard, login, recovery, session loss. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String next(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/** Job 3: a phone signs up with the SMS code the server issued; a wrong code shows the server's reason. */
	@Test
	public void registerWithTheSmsCode() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterBaseInfo_.class).setup().get();
		type(a, R.id.et_login_account, "13800000001");
		a.findViewById(R.id.get_code).performClick();
		for (int i = 0; i < 200 && !Backend.server.store.map("sms").containsKey("13800000001"); i++)
			Thread.sleep(10);
		String code = Backend.server.store.map("sms").getJSONObject("13800000001").getString("code");
		type(a, R.id.et_login_password, "secret1");

		type(a, R.id.input_code, code.equals("0000") ? "1111" : "0000");
		a.findViewById(R.id.btn_register).performClick();
		Backend.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));

		type(a, R.id.input_code, code);
		a.findViewById(R.id.btn_register).performClick();
		Backend.settle();
		assertEquals(RegisterGenderDoor_.class.getName(), next(a));
		JSONObject stored = Backend.server.store.first("users", u -> "13800000001".equals(u.getString("telephone")));
		assertNotNull(stored);
		assertEquals(stored.getIntValue("id"), UserInfoManager.getUserInfoInstance().getUid());
	}
}
