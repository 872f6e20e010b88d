/*
 * Opens UserInfoActivity_ for a uid under Robolectric against the in-process Backend and checks
 * its header, tabs and actions along with the records the server keeps for them. accounts() sets
 * up an owner and a logged-in viewer and keeps both uids in fields, so each test calls it first.
 * Interaction goes through the tab strip, dialogs searched by label, and started activities
 * compared by class name. Backend.settle() runs after actions that send requests, before tables
 * such as visits, follows, reports, imagetags and roses are read.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.ui.vip.MyWallteActivity_;
import com.dorlelin.model.ui.vip.VipList_;
import com.dorlelin.model.utils.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's profile: its tabs, follow/report/block, impression tags, a rose. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Set by accounts(): owner is the profile shown, viewer the logged-in user.
	 */
	private int viewer, owner;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Two accounts; the app is logged in as the viewer, who has that many roses. */
	private void accounts(String phone, int roses) throws Exception {
		// The owner's number is the prefix plus 1 and the viewer's plus 2; contactsOnlyForVip logs
		// in again with the latter.
		owner = Backend.account(phone + "1", "secret1");
		Backend.postAs(owner, "s/perfectui", "username", "小美", "cityName", "上海", "birthday", "820000000");
		viewer = Backend.account(phone + "2", "secret2");
		// Roses are written straight into the server's user record rather than earned through the
		// app.
		Backend.server.user(viewer).put("flowernum", roses);
		Backend.login(phone + "2", "secret2");
	}

	private static Activity open(int uid) throws Exception {
		Intent intent = new Intent().putExtra("uid", uid);
		// The screen gets only the uid extra; everything shown is loaded on opening, hence the
		// settle.
		Activity a = Robolectric.buildActivity(UserInfoActivity_.class, intent).setup().get();
		Backend.settle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tab(Activity a, int position) throws Exception {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.pst_title)).getChildAt(0)).getChildAt(position).performClick();
		Backend.settle();
	}

	/** Clicks the shown view with that text in the latest dialog. */
	private static void choose(String label) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails when the expected dialog is not showing, instead of clicking into an older one.
		assertTrue(d.isShowing());
		find(d.getWindow().getDecorView(), label).performClick();
		Backend.settle();
	}

	private static View find(View v, String label) {
		// Depth-first over children in order, returning the first TextView, buttons included,
		// whose text equals label exactly, or null when none does.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String next(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		// Each call consumes one started intent; null means nothing further was started.
		return started == null ? null : started.getComponent().getClassName();
	}

	private static JSONObject album(int uid, String name) {
		JSONObject pic = new JSONObject();
		pic.put("uid", uid);
		pic.put("name", name);
		pic.put("width", 40);
		pic.put("height", 60);
		// Inserted directly with a fixed 40 by 60 size.
		return Backend.server.store.insert("album", pic);
	}

	/** The header, the album, details, posts and tags; the visit is recorded and noticed. */
	@Test
	public void profileShowsItsTabs() throws Exception {
		accounts("1390000000", 0);
		album(owner, "a.jpg");
		album(owner, "b.jpg");
		Backend.postAs(owner, "a/releaseDS", "content", "周末去海边");
		// The viewer tags the owner through the server, so the tags tab has something to show.
		Backend.postAs(viewer, "a/addImagetag", "targetUid", String.valueOf(owner), "imagetags", "甜美,气质");

		Activity a = open(owner);
		assertEquals("小美", text(a, R.id.username));
		assertEquals("上海", text(a, R.id.city));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_user_bootombar).getVisibility());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.sav_album)).getChildCount());
		// Opening someone else's profile records a visit by the viewer and sends the owner a
		// message of msgType 2.
		JSONObject visit = Backend.server.store.first("visits", v -> v.getIntValue("target") == owner);
		assertEquals(viewer, visit.getIntValue("uid"));
		assertNotNull(Backend.server.store.first("messages", m -> ("user" + owner).equals(m.getString("to"))
				&& m.getJSONObject("attrs").getIntValue("msgType") == 2));

		tab(a, 1);
		assertEquals("1995年12月26日", text(a, R.id.tv_user_birth));
		tab(a, 2);
		assertNotNull(find(a.findViewById(R.id.load_listview), "周末去海边"));
		tab(a, 3);
		assertNotNull(find(a.findViewById(R.id.fl_usertag), "甜美"));
		assertNotNull(find(a.findViewById(R.id.fl_usertag), "气质"));
	}

	/** "next" shows another user, and the tabs then belong to that user. */
	@Test
	public void nextShowsAnotherUser() throws Exception {
		accounts("1390000001", 0);
		int third = Backend.account("13900000013", "secret3");
		Backend.postAs(third, "s/perfectui", "username", "小丽");
		album(third, "c.jpg");

		Activity a = open(owner);
		// The owner has no album, so a count of 1 after the arrow shows the third user's album
		// replaced it.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.sav_album)).getChildCount());
		a.findViewById(R.id.ll_next_arrow).performClick();
		Backend.settle();
		assertEquals("小丽", text(a, R.id.username));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.sav_album)).getChildCount());
		assertNotNull(Backend.server.store.first("visits", v -> v.getIntValue("target") == third));
	}

	/** One's own profile: no bottom bar, and no visit. */
	@Test
	public void ownProfileHidesTheBottomBar() throws Exception {
		accounts("1390000002", 0);
		Activity a = open(viewer);
		// Viewing one's own uid hides the bottom bar and records no visit.
		assertEquals(View.GONE, a.findViewById(R.id.ll_user_bootombar).getVisibility());
		assertNull(Backend.server.store.first("visits", v -> true));
	}

	/** Contacts: hidden from a non-VIP viewer (a tap opens the VIP list), shown to a VIP. */
	@Test
	public void contactsOnlyForVip() throws Exception {
		accounts("1390000003", 0);
		Backend.server.user(owner).put("qqnumber", "12345");
		Activity a = open(owner);
		tab(a, 1);
		// A non-VIP viewer sees the number masked, and tapping it starts the VIP list.
		assertFalse(text(a, R.id.tv_user_qq).contains("12345"));
		a.findViewById(R.id.tv_user_qq).performClick();
		assertEquals(VipList_.class.getName(), next(a));

		// vipexpire is in epoch seconds; now plus 86400 keeps the viewer VIP for one more day.
		Backend.server.user(viewer).put("vipexpire", (int) (System.currentTimeMillis() / 1000) + 86400);
		// Logging in again reloads the viewer's account with the new expiry before the profile is
		// reopened.
		Backend.login("13900000032", "secret2");
		a = open(owner);
		tab(a, 1);
		assertEquals("12345", text(a, R.id.tv_user_qq));
	}

	/** Follow then unfollow (code 3), report and block from the "more" sheet. */
	@Test
	public void followUnfollowReportBlock() throws Exception {
		accounts("1390000004", 0);
		Activity a = open(owner);
		// The sheet is reopened before each choice; once following, it offers unfollow in place of
		// follow.
		a.findViewById(R.id.ll_more).performClick();
		choose("关注");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.server.store.table("follows").size());

		a.findViewById(R.id.ll_more).performClick();
		choose("取消关注");
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.server.store.table("follows").isEmpty());

		a.findViewById(R.id.ll_more).performClick();
		choose("举报");
		JSONObject report = Backend.server.store.first("reports", r -> r.getIntValue("target") == owner);
		// Type 2 is a report on a user, against type 1 for a post in PostTest.
		assertEquals(2, report.getIntValue("type"));
		a.findViewById(R.id.ll_more).performClick();
		choose("拉黑");
		assertNotNull(Backend.server.store.first("blocks", b -> b.getIntValue("target") == owner));
	}

	/** Two impression tags chosen on ChoiceTagsActivity are kept and then shown. */
	@Test
	public void addTagsThenTheyShow() throws Exception {
		accounts("1390000005", 0);
		Activity a = open(owner);
		tab(a, 3);
		a.findViewById(R.id.tv_add_usertag).performClick();
		// The tag picker is started for a result, so the profile can refresh when it returns.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChoiceTagsActivity_.class.getName(), started.getComponent().getClassName());

		// Building the picker from the captured intent hands it the same target user.
		Activity choose = Robolectric.buildActivity(ChoiceTagsActivity_.class, started).setup().get();
		find(choose.findViewById(R.id.fl_usertag), "甜美").performClick();
		find(choose.findViewById(R.id.fl_usertag), "气质").performClick();
		choose.findViewById(R.id.tv_addTags).performClick();
		Backend.settle();
		assertTrue(choose.isFinishing());
		assertEquals(2, Backend.server.store.where("imagetags", t -> t.getIntValue("target") == owner).size());

		// Returning RESULT_OK with no data is enough for the profile to reload and show the new
		// tags.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
		Backend.settle();
		assertNotNull(find(a.findViewById(R.id.fl_usertag), "甜美"));
		assertNotNull(find(a.findViewById(R.id.fl_usertag), "气质"));
	}

	/** A rose moves from the viewer to the owner; with none left the wallet opens. */
	@Test
	public void sendRoseThenWallet() throws Exception {
		accounts("1390000006", 1);
		Activity a = open(owner);
		a.findViewById(R.id.ll_send_gift).performClick();
		// With one rose the confirm sends it: the viewer drops to 0 on the server and in
		// UserInfoManager's local copy, and the owner rises to 1.
		choose("确定");
		assertEquals("送花成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Backend.server.user(viewer).getIntValue("flowernum"));
		assertEquals(1, Backend.server.user(owner).getIntValue("flowernum"));
		assertEquals(0, UserInfoManager.getUserInfoInstance().getFlowernum());

		a.findViewById(R.id.ll_send_gift).performClick();
		// With none left, the first confirm leads to a second dialog whose confirm opens the
		// wallet; no rose is recorded, so the table keeps one row.
		choose("确定");
		choose("确定");
		assertEquals(MyWallteActivity_.class.getName(), next(a));
		assertEquals(1, Backend.server.store.table("roses").size());
	}
}
