/*
 * Covers the me tab and the screens it leads to: profile editing, the album, MOKA tags, own posts,
 * videos, dates, notices, visitors and follows, password change, phone binding, verification and
 * logout. Each test signs up through user(), which also logs the app in. It then either opens the
 * main screen on its me tab with meTab() or builds a single screen with open(); both settle
 * Backend so that loaded data is on screen before the assertions. Results are checked on screen
 * and in Backend.server's store, which tests also seed directly with insert() for rows the app
 * itself does not create. Gallery and camera answers are delivered through Robolectric's result
 * shadows, in pick() and in the verification test.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.UpdateManager;
import com.dorlelin.model.utils.UserInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab and the account's settings against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** A signed-up account the app is logged in as; a model when asked (as the sign-up wizard makes one). */
	private static int user(String phone, boolean model) throws Exception {
		int uid = Backend.account(phone, "secret1");
		// ismodel decides which profile editor the me tab opens and whether the MOKA screen is
		// allowed.
		Backend.postAs(uid, "s/perfectui", "username", "U" + phone.substring(7), "ismodel", model ? "1" : "0");
		// Logging in here sets the stored user in UserInfoManager before any screen is built, so
		// the screens load this account.
		Backend.login(phone, "secret1");
		return uid;
	}

	/** The main screen on its me tab. */
	private static MainActivity_ meTab() throws Exception {
		// Unlike the main screen in FeedTest, this one is built without a psw extra.
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Backend.settle();
		// Switches to the me tab, then settles again so the me fragment's own requests finish.
		main.findViewById(R.id.nbi_me).performClick();
		Backend.settle();
		return main;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		Backend.settle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String next(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		// Returns null when no activity was started, which lets tests assert that a tap opened
		// nothing.
		return started == null ? null : started.getComponent().getClassName();
	}

	/** A small picture file, as the gallery hands one back. */
	private static File picture(String name, int color) throws Exception {
		File f = File.createTempFile(name, ".png");
		// A 40x30 ARGB bitmap filled with color and encoded as PNG, which gives each test a
		// decodable image file.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Answers the pending gallery request of the activity with a picture. */
	private static void pick(Activity a, File file) throws Exception {
		// Takes the pending startActivityForResult request, which must be a pick action; the
		// result is then matched to it by its intent, so onActivityResult receives RESULT_OK with
		// the file's Uri as data.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Backend.settle();
	}

	private static void tapInDialog(int id) {
		// Acts on the most recently shown dialog, so the tap that opens the dialog must come
		// first.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The rows of a list that were laid out, by the text of one of their views. */
	private static String rows(ListView list, int id) {
		StringBuilder out = new StringBuilder();
		// Looks only at laid-out children, not the whole adapter, and skips rows that lack the
		// view; each text is followed by ';', as in "second;first;".
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(id);
			if (t != null)
				out.append(((TextView) t).getText()).append(';');
		}
		return out.toString();
	}

	/** The dashboard shows the stored user and the server's visit records. */
	@Test
	public void dashboardShowsTheUserAndVisitors() throws Exception {
		int me = user("13811000001", true);
		int visitor = Backend.account("13811000002", "secret1");
		JSONObject visit = new JSONObject();
		visit.put("uid", visitor);
		visit.put("target", me);
		visit.put("dateline", 1000);
		// The visit is inserted directly because no app action in this test records one.
		Backend.server.store.insert("visits", visit);

		MainActivity_ main = meTab();
		assertEquals("U0001", text(main, R.id.username));
		// The number shown is 100000 plus the uid, so uid 5 would show 100005.
		assertTrue(text(main, R.id.tv_user_moainumber).contains(String.valueOf(100000 + me)));
		assertTrue(text(main, R.id.tv_user_group).contains("普通会员"));
		// The phone badge is on because the account signed up with a phone; the vip badge is off.
		assertTrue(main.findViewById(R.id.aut_phone).isSelected());
		assertFalse(main.findViewById(R.id.aut_vip).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_visitor).getVisibility());
		// The count begins with 1, the single inserted visit.
		assertTrue(text(main, R.id.tv_visitor_num).startsWith("1"));
	}

	/** A picture from the album becomes the avatar the server stores and the app shows; a refresh then loads the visitors. */
	@Test
	public void avatarChanges() throws Exception {
		int me = user("13811000011", true);
		MainActivity_ main = meTab();
		main.findViewById(R.id.sdv_useravatar).performClick();
		tapInDialog(R.id.btn_photo);
		pick(main, picture("avatar", 0xffcc2222));

		assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());
		String avatar = Backend.server.user(me).getString("avatar");
		assertNotNull(avatar);
		// The app keeps the full address that Backend.server.url builds from the stored avatar
		// path.
		assertEquals(Backend.server.url(avatar), UserInfoManager.getUserInfoInstance().getAvatarm());

		JSONObject visit = new JSONObject();
		visit.put("uid", Backend.account("13811000012", "secret1"));
		visit.put("target", me);
		Backend.server.store.insert("visits", visit);
		((MeFragment) MainActivity.mTabs.get(4)).onRefresh(); // the pull's listener
		Backend.settle();
		assertTrue(text(main, R.id.tv_visitor_num).startsWith("1"));
	}

	/** The editor follows ismodel; saving a profile that could not be loaded does nothing; the edits, long texts included, come back on the next load. */
	@Test
	public void profileEditsSurviveAReload() throws Exception {
		// A non-model account gets the normal editor, so the tap only starts
		// EditNormalInfoActivity.
		user("13811000021", false);
		MainActivity_ main = meTab();
		main.findViewById(R.id.tv_my_info).performClick();
		assertEquals(EditNormalInfoActivity_.class.getName(), next(main));

		// user() logs in again as a model, and meTab() builds a new main screen for that account.
		int model = user("13811000022", true);
		main = meTab();
		main.findViewById(R.id.tv_my_info).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(EditModelInfoActivity_.class.getName(), opened.getComponent().getClassName());

		// The editor is built from the intent the me tab started, and the same intent is reused
		// below to reload it.
		EditModelInfoActivity_ editor = open(EditModelInfoActivity_.class, opened);
		assertEquals("U0022", text(editor, R.id.tv_edit_username));
		((TextView) editor.findViewById(R.id.tv_edit_username)).setText("Lily");
		((TextView) editor.findViewById(R.id.tv_edit_QQ)).setText("12345");
		((TextView) editor.findViewById(R.id.tv_edit_wchat)).setText("lily_wx");
		((TextView) editor.findViewById(R.id.tv_text_honour)).setText("冠军");
		((TextView) editor.findViewById(R.id.tv_text_experience)).setText("三年");
		// The soliloquy text is edited in WriteContentActivity, started for a result; the writer
		// is built separately and its result is handed back to the editor by hand.
		editor.findViewById(R.id.tv_text_soliloquy).performClick();
		ShadowActivity.IntentForResult write = shadowOf(editor).getNextStartedActivityForResult();
		WriteContentActivity_ writer = open(WriteContentActivity_.class, write.intent);
		((TextView) writer.findViewById(R.id.et_content)).setText("  I love the camera ");
		writer.findViewById(R.id.btn_sure).performClick();
		// Passes the writer's result code and intent to the editor's pending request.
		shadowOf(editor).receiveResult(write.intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		editor.findViewById(R.id.btn_save_edit_info).performClick();
		Backend.settle();
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());

		JSONObject stored = Backend.server.user(model);
		assertEquals("Lily", stored.getString("username"));
		assertEquals("12345", stored.getString("qqnumber"));
		assertEquals("lily_wx", stored.getString("wxnumber"));
		EditModelInfoActivity_ again = open(EditModelInfoActivity_.class, opened);
		assertEquals("Lily", text(again, R.id.tv_edit_username));
		assertEquals("12345", text(again, R.id.tv_edit_QQ));
		assertEquals("lily_wx", text(again, R.id.tv_edit_wchat));
		// The leading and trailing spaces typed in the writer are trimmed in the stored text.
		assertEquals("I love the camera", text(again, R.id.tv_text_soliloquy));
		assertEquals("冠军", text(again, R.id.tv_text_honour));
		assertEquals("三年", text(again, R.id.tv_text_experience));

		// With Backend stopped the editor cannot load the profile, so the save button leaves it
		// open.
		Backend.stop(); // the profile can't load: saving does nothing
		EditModelInfoActivity_ offline = open(EditModelInfoActivity_.class, opened);
		offline.findViewById(R.id.btn_save_edit_info).performClick();
		assertFalse(offline.isFinishing());
	}

	/** Two pictures are added to the album (the action bar's add button, 上传照片) and the first one is deleted from the browser. */
	@Test
	public void albumAddsAndDeletes() throws Exception {
		int me = user("13811000031", true);
		MyAblumActivity_ album = open(MyAblumActivity_.class, new Intent());
		// The album has two entrances, the action bar's add button and tv_choose_photo; each opens
		// the same source dialog, and one picture is added through each.
		for (int add : new int[] { R.id.commonui_actionbar_right_container, R.id.tv_choose_photo }) {
			album.findViewById(add).performClick();
			tapInDialog(R.id.btn_photo);
			pick(album, picture("role", 0xffcc2222));
		}
		List<JSONObject> pics = Backend.server.store.where("album", p -> p.getIntValue("uid") == me);
		assertEquals(2, pics.size());
		// Holds the name expected to survive: grid cell 0 is deleted below, and the final check
		// expects this name to be the remaining one.
		String second = pics.get(0).getString("name");

		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.sg_grid_ablum);
		assertEquals(2, grid.getAdapter().getCount());
		// Opens the image browser on position 0, and its delete button removes the picture being
		// viewed.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent browse = shadowOf(album).getNextStartedActivity();
		ImageBrowserActivity_ browser = open(ImageBrowserActivity_.class, browse);
		browser.findViewById(R.id.iv_delete).performClick();
		Backend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		pics = Backend.server.store.where("album", p -> p.getIntValue("uid") == me);
		assertEquals(1, pics.size());
		assertEquals(second, pics.get(0).getString("name"));
	}

	/** A model's MOKA tags load by GET and save; a non-model is refused the screen. */
	@Test
	public void mokaTagsForModelsOnly() throws Exception {
		user("13811000041", false);
		MainActivity_ main = meTab();
		// A non-model gets the refusal dialog, and next() then shows that no activity was started.
		main.findViewById(R.id.tv_moka_setting).performClick();
		assertEquals("该功能为模特专项",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		assertNull(next(main));

		int model = user("13811000042", true);
		// The stored tags are set on the server before the screen loads them.
		Backend.postAs(model, "s/moka", "jobtags", "车模", "hobbytags", "T台走秀", "styletags", "甜美");
		MOKASettingActivity_ moka = open(MOKASettingActivity_.class, new Intent());
		ViewGroup jobs = (ViewGroup) moka.findViewById(R.id.sg_setting_jobs);
		// Job option 0 is unchecked and option 1, the stored 车模, is checked.
		assertFalse(((CheckBox) jobs.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		assertTrue(((CheckBox) jobs.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		// Ticking option 0 adds it; the saved jobtags list the ticked options in option order,
		// joined by a comma.
		jobs.getChildAt(0).findViewById(R.id.checkbox).performClick();
		moka.findViewById(R.id.btn_save_edit_filter).performClick();
		Backend.settle();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("平面模特,车模", Backend.server.user(model).getString("jobtags"));
	}

	/** Own picture posts are listed, the avatar opens one's own page, and one post is deleted. */
	@Test
	public void myPostsListAndDelete() throws Exception {
		int me = user("13811000051", true);
		// Posts are created directly through postAs, without pictures.
		Backend.postAs(me, "a/releaseDS", "content", "first");
		Backend.postAs(me, "a/releaseDS", "content", "second");
		MyDynamicActivity_ mine = open(MyDynamicActivity_.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.load_listview);
		// Own posts are listed newest first.
		assertEquals("second;first;", rows(list, R.id.tv_message));
		list.getChildAt(0).findViewById(R.id.sdv_useravatar).performClick();
		Intent page = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserInfoActivity_.class.getName(), page.getComponent().getClassName());
		// The avatar opens UserInfoActivity with the own uid as the uid extra.
		assertEquals(me, page.getIntExtra("uid", 0));

		deleteFirstRow(mine, list);
		assertEquals("first;", rows(list, R.id.tv_message));
		// Deleted posts stay in the store flagged deleted; the flagged one is second, which was
		// the top row.
		assertTrue(Backend.server.store.where("posts", p -> p.getBooleanValue("deleted")).get(0).getString("content")
				.equals("second"));
	}

	/** Delete mode, the first row ticked, delete. */
	private static void deleteFirstRow(Activity a, ListView list) throws Exception {
		// The action bar's right button switches the list to delete mode, ll_right ticks the first
		// row, and delete sends the request.
		a.findViewById(R.id.commonui_actionbar_right_container).performClick();
		Backend.settle();
		list.getChildAt(0).findViewById(R.id.ll_right).performClick();
		a.findViewById(R.id.delete).performClick();
		Backend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	private static void insert(String table, Object... kv) {
		JSONObject r = new JSONObject();
		// Arguments are taken as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		Backend.server.store.insert(table, r);
	}

	/** Own videos are listed with their review state and counts, and one is deleted. */
	@Test
	public void myVideosShowReviewState() throws Exception {
		int me = user("13811000061", true);
		// checkState 0 shows the under-review label and 1 the published label; views feeds the
		// count shown in tv_visitor_num.
		insert("posts", "uid", me, "content", "catwalk", "video", "v.mp4", "cover", "c.jpg", "checkState", 0);
		insert("posts", "uid", me, "content", "studio", "video", "v.mp4", "cover", "c.jpg", "checkState", 1, "views", 3);
		MyVideoActivity_ mine = open(MyVideoActivity_.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.load_listview);
		// The later insert is listed first.
		assertEquals("studio;catwalk;", rows(list, R.id.tv_content));
		assertEquals("已发布;审核中;", rows(list, R.id.tv_checked_state));
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_visitor_num)).getText().toString());

		deleteFirstRow(mine, list);
		assertEquals("catwalk;", rows(list, R.id.tv_content));
	}

	/** Own dates are listed and one is deleted (marked so on the server). */
	@Test
	public void myDatesListAndDelete() throws Exception {
		int me = user("13811000071", true);
		for (String title : new String[] { "dinner", "hiking" })
			insert("dates", "uid", me, "title", title, "dateType", 1, "dateScaleType", 1, "chargeSharedWay", 1,
					"startDate", 2000, "location", "Beijing");
		MyDateActivity_ mine = open(MyDateActivity_.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.load_listview);
		assertEquals("hiking;dinner;", rows(list, R.id.tv_content_buttom));

		deleteFirstRow(mine, list);
		assertEquals("dinner;", rows(list, R.id.tv_content_buttom));
		// The check assumes ids are given in insert order starting at 1, so id 2 is hiking, the
		// top row that was deleted.
		assertTrue(Backend.server.store.get("dates", 2).getBooleanValue("deleted"));
	}

	/** Own circle notices are listed and one is deleted (marked so on the server). */
	@Test
	public void myNoticesListAndDelete() throws Exception {
		int me = user("13811000081", true);
		for (String title : new String[] { "casting", "party" })
			insert("circulars", "uid", me, "title", title, "supType", 1, "sonType", 1, "startDate", 2000);
		MyNoticeActivity_ mine = open(MyNoticeActivity_.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.load_listview);
		assertEquals("party;casting;", rows(list, R.id.tv_content_buttom));

		deleteFirstRow(mine, list);
		assertEquals("casting;", rows(list, R.id.tv_content_buttom));
		assertTrue(Backend.server.store.get("circulars", 2).getBooleanValue("deleted"));
	}

	/** Visitors with their visit, the followed users, and unfollowing from a row (code 3). */
	@Test
	public void visitorsAndFollows() throws Exception {
		int me = user("13811000091", true);
		int other = Backend.account("13811000092", "secret1");
		// The other account gets the name Vic, which both lists show.
		Backend.postAs(other, "s/perfectui", "username", "Vic");
		insert("visits", "uid", other, "target", me, "dateline", 1000);
		Backend.postAs(me, "a/focus", "focusUid", String.valueOf(other));

		VisitorsFocusActivity_ screen = open(VisitorsFocusActivity_.class, new Intent());
		ListView visitors = (ListView) screen.findViewById(R.id.load_listview);
		assertEquals("Vic;", rows(visitors, R.id.tv_username));
		screen.findViewById(R.id.tv_focus).performClick();
		Backend.settle();
		// tv_focus turns the screen's viewpager to its second page, which holds the follows list.
		ListView follows = (ListView) ((ViewGroup) screen.findViewById(R.id.viewpager)).getChildAt(1)
				.findViewById(R.id.load_listview);
		assertEquals("Vic;", rows(follows, R.id.tv_username));

		// A tap on the row opens a dialog, and btn_two confirms the unfollow.
		follows.getChildAt(0).performClick();
		tapInDialog(R.id.btn_two);
		Backend.settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.server.store.first("follows", f -> f.getIntValue("uid") == me));
		// Once the follow is removed, the list has no laid-out rows left.
		assertEquals("", rows(follows, R.id.tv_username));
	}

	/** Mismatched new passwords are refused by the screen, a wrong old one by the server; then logged out, and the new one logs in. */
	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		int me = user("13811000101", true);
		// The stored hash is kept to prove the refused attempts leave the password unchanged.
		String before = Backend.server.user(me).getString("pswhash");
		ResetPasswordActivity_ reset = open(ResetPasswordActivity_.class, new Intent());
		((TextView) reset.findViewById(R.id.et_present_password)).setText("secret1");
		((TextView) reset.findViewById(R.id.et_new_password)).setText("newpass1");
		((TextView) reset.findViewById(R.id.et_repeat_password)).setText("newpass2");
		reset.findViewById(R.id.btn_reset_password).performClick();
		Backend.settle();
		// A mismatch between the new and repeated passwords is caught on the screen, before any
		// request is sent.
		assertEquals("俩次输入密码不同", ShadowToast.getTextOfLatestToast());

		((TextView) reset.findViewById(R.id.et_present_password)).setText("wrong1");
		((TextView) reset.findViewById(R.id.et_repeat_password)).setText("newpass1");
		reset.findViewById(R.id.btn_reset_password).performClick();
		Backend.settle();
		// The new passwords now match, but the old one is wrong, so the server refuses the change.
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Backend.server.user(me).getString("pswhash"));

		((TextView) reset.findViewById(R.id.et_present_password)).setText("secret1");
		reset.findViewById(R.id.btn_reset_password).performClick();
		Backend.settle();
		// A successful change logs out: the login screen starts and the stored uid is reset to 0.
		assertEquals(LoginActivity_.class.getName(), next(reset));
		assertEquals(0, UserInfoManager.getUserInfoInstance().getUid());
		// Logging in with the new password restores the same uid.
		Backend.login("13811000101", "newpass1");
		assertEquals(me, UserInfoManager.getUserInfoInstance().getUid());
	}

	/** An account without a phone binds one with the server's SMS code; the badge turns on. */
	@Test
	public void bindPhoneWithTheSmsCode() throws Exception {
		// Type 3 with a bid logs in an account that has no phone; the fastjson answer is converted
		// to org.json for UpdateManager.
		JSONObject answer = Backend.post("d/login", "type", "3", "bid", "qq-open-id");
		// Invalidates the stored user first, so that the answer just received becomes the current
		// user.
		UserInfoManager.getUserInfoInstance().setDataInvalid();
		UpdateManager.getUpdateManager().updateLocalDataBefore(new org.json.JSONObject(answer.toJSONString()));
		MainActivity_ main = meTab();
		assertFalse(main.findViewById(R.id.aut_phone).isSelected());
		main.findViewById(R.id.aut_phone).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(BindingPhone_.class.getName(), opened.getComponent().getClassName());

		BindingPhone_ bind = open(BindingPhone_.class, opened);
		((TextView) bind.findViewById(R.id.et_telephone)).setText("13811000111");
		bind.findViewById(R.id.btn_get_code).performClick();
		// The code request completes asynchronously, so this polls the sms map up to 200 times at
		// 10 ms.
		for (int i = 0; i < 200 && !Backend.server.store.map("sms").containsKey("13811000111"); i++)
			Thread.sleep(10);
		String code = Backend.server.store.map("sms").getJSONObject("13811000111").getString("code");
		((TextView) bind.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
		bind.findViewById(R.id.btn_complete).performClick();
		Backend.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((TextView) bind.findViewById(R.id.et_code)).setText(code);
		bind.findViewById(R.id.btn_complete).performClick();
		Backend.settle();
		// A correct code finishes the screen and saves the phone on the server, and a new me tab
		// then shows the badge on.
		assertTrue(bind.isFinishing());
		assertEquals("13811000111", Backend.server.user(UserInfoManager.getUserInfoInstance().getUid()).getString("telephone"));
		assertTrue(meTab().findViewById(R.id.aut_phone).isSelected());
	}

	/** A business verification is sent with its picture and kept pending for review. */
	@Test
	public void verificationIsStoredForReview() throws Exception {
		int me = user("13811000121", true);
		Bundle type = new Bundle();
		type.putInt("type", 2);
		// The type travels in the extras bundle and is stored unchanged as type 2.
		AuthenticationActivity_ aut = open(AuthenticationActivity_.class, new Intent().putExtras(type));
		aut.findViewById(R.id.commonui_actionbar_right_container).performClick();
		// Submitting before any picture is chosen is refused with a toast.
		assertEquals("请选择需要认证的图片", ShadowToast.getTextOfLatestToast());
		aut.findViewById(R.id.authentication).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(aut).getNextStartedActivityForResult();
		// The camera's picture is read from Common.avatarPath, so a file is copied there before
		// RESULT_OK is delivered with an empty intent.
		java.nio.file.Files.copy(picture("licence", 0xff22cc22).toPath(), new File(Common.avatarPath).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(aut).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		aut.findViewById(R.id.commonui_actionbar_right_container).performClick();
		Backend.settle();

		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) done.findViewById(R.id.dialog_generic_htv_message)).getText().toString().startsWith("提交成功"));
		JSONObject request = Backend.server.store.first("authentications", a -> a.getIntValue("uid") == me);
		assertEquals(2, request.getIntValue("type"));
		assertEquals("pending", request.getString("state"));
		// The request stays pending, and iscomauth remains false until it is reviewed.
		assertFalse(Backend.server.user(me).getBooleanValue("iscomauth"));
	}

	/** Logging out from the settings returns to the login screen with no stored user. */
	@Test
	public void logOutReturnsToLogin() throws Exception {
		user("13811000131", true);
		SettingActivity_ settings = open(SettingActivity_.class, new Intent());
		settings.findViewById(R.id.tv_exit_account).performClick();
		Backend.settle();
		// Logging out starts the login screen and resets the stored uid to 0.
		assertEquals(LoginActivity_.class.getName(), next(settings));
		assertEquals(0, UserInfoManager.getUserInfoInstance().getUid());
	}
}
