/*
 * Drives the account screens with Robolectric against the Backend server, which is started and
 * stopped around each test. Helpers type into views, click them, and open whichever activity a
 * screen started by building it from the recorded intent. After each action that reaches the
 * server, the tests call Backend.settle before asserting on toasts, the next activity, the
 * server's stored users, or the app's UserInfoManager. Accounts are created and logged in directly
 * through Backend when a test only needs a signed-in user. Each test uses its own phone number, so
 * records from one test do not match another's lookups.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.register.RegisterBaseInfo_;
import com.dorlelin.model.ui.register.RegisterChoiceHeadPic_;
import com.dorlelin.model.ui.register.RegisterGenderDoor_;
import com.dorlelin.model.ui.register.RegisterJobs_;
import com.dorlelin.model.ui.register.RegisterPerfectInfo_;
import com.dorlelin.model.ui.register.RegisterSayHi_;
import com.dorlelin.model.utils.MD5Util;
import com.dorlelin.model.utils.UserInfoManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

	/**
	 * The cast to TextView also covers EditText fields.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Opens the activity that a started, as Android would; null when it started none. */
	@SuppressWarnings("unchecked")
	private static Activity follow(Activity a) throws Exception {
		// getNextStartedActivity consumes the recorded intent. After follow or next has run, the
		// same start can't be read again.
		Intent started = shadowOf(a).getNextStartedActivity();
		// Building from the intent's component class and the intent itself lets the new screen
		// read its extras. setup runs it through create, start and resume.
		return started == null ? null : Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
	}

	/** Ticks the first box of a wizard step's grid and goes on. */
	private static Activity tickAndNext(Activity a) throws Exception {
		((ViewGroup) a.findViewById(R.id.sg_otehr_info_select)).getChildAt(0).findViewById(R.id.checkbox).performClick();
		// The click sends the ticked tags. settle lets the reply arrive before the next screen is
		// looked up.
		click(a, R.id.btn_next_step);
		Backend.settle();
		return follow(a);
	}

	/** The code the server issued for the phone (the SMS stand-in asks for it on its own thread). */
	private static String smsCode(String phone) throws Exception {
		// Polls up to 200 times at 10 ms, about two seconds. If no code appears, the next line
		// fails on the missing entry.
		for (int i = 0; i < 200 && !Backend.server.store.map("sms").containsKey(phone); i++)
			Thread.sleep(10);
		return Backend.server.store.map("sms").getJSONObject(phone).getString("code");
	}

	/**
	 * Returns only the class name, and like follow it consumes the recorded start.
	 */
	private static String next(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/** A phone signs up with the SMS code the server issued; a wrong code shows the server's reason. */
	@Test
	public void registerWithTheSmsCode() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterBaseInfo_.class).setup().get();
		type(a, R.id.et_login_account, "13800000001");
		a.findViewById(R.id.get_code).performClick();
		String code = smsCode("13800000001");
		type(a, R.id.et_login_password, "secret1");

		// Picks a code that surely differs from the issued one: if the server issued "0000",
		// "1111" is typed instead.
		type(a, R.id.input_code, code.equals("0000") ? "1111" : "0000");
		a.findViewById(R.id.btn_register).performClick();
		Backend.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A rejected code must start no activity.
		assertNull(next(a));

		type(a, R.id.input_code, code);
		a.findViewById(R.id.btn_register).performClick();
		Backend.settle();
		assertEquals(RegisterGenderDoor_.class.getName(), next(a));
		// Looks the user up by phone, so the test does not depend on the id the server assigned.
		JSONObject stored = Backend.server.store.first("users", u -> "13800000001".equals(u.getString("telephone")));
		assertNotNull(stored);
		assertEquals(stored.getIntValue("id"), UserInfoManager.getUserInfoInstance().getUid());
	}

	/** Gender, an avatar from the album, profile with a city from the bundled list, tags. */
	@Test
	public void wizardFromGenderToGreetings() throws Exception {
		int uid = Backend.account("13800000004", "secret4");
		Backend.login("13800000004", "secret4");
		Activity door = Robolectric.buildActivity(RegisterGenderDoor_.class).setup().get();
		click(door, R.id.btn_normal_door);
		// The plain-user door goes straight to the main screen. The null on the next line shows
		// only one start was recorded.
		assertEquals(MainActivity_.class.getName(), next(door));
		assertNull(next(door));
		// A fresh door screen, because the first one has already started its activity.
		door = Robolectric.buildActivity(RegisterGenderDoor_.class).setup().get();
		click(door, R.id.btn_female_door);

		Activity head = follow(door);
		assertEquals(RegisterChoiceHeadPic_.class, head.getClass());
		click(head, R.id.btn_open_album);
		File photo = File.createTempFile("photo", ".png");
		// An 8x8 PNG on disk gives the album result a real image to decode and upload.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Answers the album request as the picker would, with a file URI in the result intent.
		shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		Backend.settle();
		assertNotNull(Backend.server.user(uid).getString("avatar"));

		Activity info = follow(head);
		assertEquals(RegisterPerfectInfo_.class, info.getClass());
		type(info, R.id.et_username, "Lily");
		click(info, R.id.tv_location);
		// Confirms the city dialog's default choice, which the assertion below expects as the
		// province.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		click(info, R.id.btn_next_step);
		Backend.settle();
		JSONObject user = Backend.server.user(uid);
		// Four fields are joined into one string so a single assertion shows all of them on
		// failure.
		assertEquals("Lily 北京 C true", user.getString("username") + " " + user.getString("provinceName") + " "
				+ user.getString("cups") + " " + user.getBooleanValue("ismodel"));
		// the server's a_memberupdateobj reached the app's user
		assertEquals("Lily", UserInfoManager.getUserInfoInstance().getUsername());

		// follow opens the screen the profile step started after its request settled.
		Activity jobs = follow(info);
		assertEquals(RegisterJobs_.class, jobs.getClass());
		// Three wizard steps, innermost call first. Each ticks the first box of its grid and goes
		// on; the third lands on the greetings screen.
		Activity sayHi = tickAndNext(tickAndNext(tickAndNext(jobs)));
		assertEquals(RegisterSayHi_.class, sayHi.getClass());
		user = Backend.server.user(uid);
		// The first job tag, which is the one the first tickAndNext selected.
		assertEquals("平面模特", user.getString("jobtags"));
		assertNotNull(user.getString("hobbytags"));
		assertNotNull(user.getString("styletags"));
	}

	/** The last step lists other accounts; entering the app greets them all. */
	@Test
	public void greetSuggestedUsersAndEnter() throws Exception {
		int ann = Backend.account("13800000051", "secret5");
		int bob = Backend.account("13800000052", "secret5");
		int me = Backend.account("13800000053", "secret5");
		Backend.login("13800000053", "secret5");
		Activity a = Robolectric.buildActivity(RegisterSayHi_.class).setup().get();
		Backend.settle();
		AdapterView<?> grid = a.findViewById(R.id.sg_otehr_info_select);
		// Two rows: the other two accounts, not the signed-in one.
		assertEquals(2, grid.getAdapter().getCount());

		click(a, R.id.btn_next_step);
		Backend.settle();
		assertEquals(MainActivity_.class.getName(), next(a));
		// Counts greeting records from this user to exactly the two suggested accounts.
		assertEquals(2, Backend.server.store.where("sayhi", h -> h.getIntValue("uid") == me
				&& (h.getIntValue("target") == ann || h.getIntValue("target") == bob)).size());
	}

	/** A wrong password shows the server's reason; the right one opens the main screen. */
	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		int uid = Backend.account("13800000006", "secret6");
		Activity a = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// The account is typed with spaces, and the wrong-password reason below shows the number
		// still found the account.
		type(a, R.id.et_login_account, "138 0000 0006");
		type(a, R.id.et_login_password, "wrong6");
		click(a, R.id.btn_login);
		Backend.settle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));

		type(a, R.id.et_login_password, "secret6");
		click(a, R.id.btn_login);
		Backend.settle();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
		// The main screen gets the chat password through the "psw" extra.
		assertEquals(Backend.server.user(uid).getString("chatpsw"), main.getStringExtra("psw"));
		assertEquals(uid, UserInfoManager.getUserInfoInstance().getUid());
	}

	/** QQ signs in with its account, the platform's picture becomes the avatar, the wizard opens. */
	@Test
	public void loginWithQqIntoTheWizard() throws Exception {
		// Names the account the QQ sign-in is expected to return. It is cleared in finally so
		// later tests don't see it.
		System.setProperty("sharesdk.QQ.userid", "qq-0007");
		try {
			Activity a = Robolectric.buildActivity(LoginActivity_.class).setup().get();
			click(a, R.id.img_qq);
			Intent started = null;
			// Up to 100 settles, because the QQ sign-in reaches the next screen only after several
			// asynchronous steps.
			for (int i = 0; i < 100 && started == null; i++) {
				Backend.settle();
				started = shadowOf(a).getNextStartedActivity();
			}
			assertEquals(RegisterGenderDoor_.class.getName(), started.getComponent().getClassName());
			// The "type" extra marks a third-party sign-up for the gender screen.
			assertTrue(started.getBooleanExtra("type", false));
			// The QQ account is stored under bind3, found here by the id set above.
			JSONObject user = Backend.server.store.first("users", u -> "qq-0007".equals(u.getString("bind3")));
			assertNotNull(user.getString("avatar"));
			assertEquals(user.getIntValue("id"), UserInfoManager.getUserInfoInstance().getUid());
		} finally {
			System.clearProperty("sharesdk.QQ.userid");
		}
	}

	/** A new SMS code lets the phone set a new password, and the new one logs in. */
	@Test
	public void recoverThePassword() throws Exception {
		int uid = Backend.account("13800000008", "secret8");
		Activity a = Robolectric.buildActivity(MyGetCode_.class).setup().get();
		type(a, R.id.et_telephone, "13800000008");
		click(a, R.id.btn_get_code);
		// The issued code is typed only after the server has recorded it.
		type(a, R.id.et_code, smsCode("13800000008"));
		click(a, R.id.btn_last);
		Backend.settle();

		Activity change = follow(a);
		assertEquals(MyNewPassword_.class, change.getClass());
		type(change, R.id.et_new_password, "newpw88");
		type(change, R.id.et_new_passwords, "newpw88");
		click(change, R.id.btn_go);
		Backend.settle();
		// The password screen finishes with a result asking its caller to show the password field.
		assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("showPsw", false));
		// The server stores the md5_3 hash of the password, not the password itself.
		assertEquals(MD5Util.md5_3("newpw88"), Backend.server.user(uid).getString("pswhash"));
	}

	/** A passport the server no longer knows sends the user back to login, logged out. */
	@Test
	public void rejectedSessionGoesBackToLogin() throws Exception {
		Backend.account("13800000013", "secret13");
		Backend.login("13800000013", "secret13");
		// A second server login issues a new passport, so the one the app holds stops being
		// accepted.
		Backend.post("d/login", "tel", "13800000013", "psw", MD5Util.md5_3("secret13")); // elsewhere
		Context app = MApp.getContext();
		// Makes the ActivityManager report RegisterSayHi_ as the top task, matching the screen
		// under test, for code that asks which task is running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(app, RegisterSayHi_.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		Activity a = Robolectric.buildActivity(RegisterSayHi_.class).setup().get();
		Backend.settle();
		assertEquals(a.getString(R.string.asyn_to_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity_.class.getName(), next(a));
		// The stored user is marked invalid, which is what logged-out means here.
		assertTrue(UserInfoManager.getUserInfoInstance().isDataInvalid());
	}

	/** What the screens check before any request. */
	@Test
	public void phoneAndPasswordChecks() throws Exception {
		Activity reg = Robolectric.buildActivity(RegisterBaseInfo_.class).setup().get();
		click(reg, R.id.get_code);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits starting with 2 fail the format check before any request is sent.
		type(reg, R.id.et_login_account, "2380000000");
		click(reg, R.id.get_code);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// With the password still empty, the register button reports the empty field first.
		click(reg, R.id.btn_register);
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_login_account, "13800000010");
		// Five characters, one below the minimum length of 6.
		type(reg, R.id.et_login_password, "12345");
		click(reg, R.id.btn_register);
		assertEquals("长度应为6-20位", ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) reg.findViewById(R.id.allow_register)).setChecked(false);
		click(reg, R.id.btn_register);
		assertEquals("请先同意《会员条款》与《用户协议》", ShadowToast.getTextOfLatestToast());

		Activity get = Robolectric.buildActivity(MyGetCode_.class).setup().get();
		// This screen rejects a number with this prefix by format, before contacting the server.
		type(get, R.id.et_telephone, "17000000000");
		click(get, R.id.btn_last);
		assertEquals("请输入正确的号码格式", ShadowToast.getTextOfLatestToast());
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.et_login_account, "");
		click(login, R.id.btn_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
	}

	/** The member record the server sends is stored and its passport goes with the next request. */
	@Test
	public void memberUpdateIsStoredAndSentBack() throws Exception {
		int uid = Backend.account("13800000099", "secret9");
		Backend.login("13800000099", "secret9");
		// Dropping the cached user makes getUserInfoInstance load it from storage, proving it was
		// written there.
		MApp.setUserInfoDPB(null); // read back from storage
		UserInfoDPB stored = UserInfoManager.getUserInfoInstance();
		assertEquals(uid, stored.getUid());
		assertEquals(Backend.server.user(uid).getString("passport"), stored.getPassport());
		// A request with only the session fields answers code 1, so the stored passport is
		// accepted.
		assertEquals(1, new org.json.JSONObject(WebSyncApi.submitrequest("l/listSayhi")).getInt("code"));
	}
}
