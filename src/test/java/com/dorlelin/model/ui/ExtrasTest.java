/*
 * Robolectric tests for settings, feedback, the shop page, blessings, the tag registration chain,
 * the friends filter and the notice-type picker, each run against a backend started before and
 * stopped after every test. user creates an account, names it, logs in and returns its uid. open
 * builds an activity and settles. follow opens whichever activity the previous one started. until
 * polls the main looper for work done off it, and rows reads the rows a list has laid out.
 * Assertions compare toasts and views with rows stored in the server.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DetailTypeModel;
import com.dorlelin.model.ui.register.RegisterHobbies_;
import com.dorlelin.model.ui.register.RegisterSayHi_;
import com.dorlelin.model.utils.Common;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Settings, feedback, the shop and the screens no other screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private static int user(String phone) throws Exception {
		int uid = Backend.account(phone, "secret1");
		// substring(7) keeps the last four digits of an eleven-digit phone, so 13988000005 becomes
		// the username U0005 seen in the blessing lists.
		Backend.postAs(uid, "s/perfectui", "username", "U" + phone.substring(7));
		Backend.login(phone, "secret1");
		return uid;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		Backend.settle();
		return a;
	}

	/** The activity an intent the app started names, opened with that intent. */
	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent's component names the class, which is loaded by reflection and built
		// with that same intent.
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the condition holds (work of the app's AsyncTasks). */
	private static void until(BooleanSupplier done) throws Exception {
		// At most 500 rounds of idling the main looper plus a 10 ms sleep, about five seconds, so
		// background tasks can post their results.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition never held within those rounds.
		assertTrue(done.getAsBoolean());
	}

	/** The texts of one view of each row a list laid out in its next frame. */
	private static String rows(ListView list, int id) {
		// Lets the list lay out; only laid-out children are read, so rows off screen are not
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		StringBuilder out = new StringBuilder();
		// Each text is followed by ';', so an empty list gives "" and one row gives "text;".
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(id);
			if (t != null) // not a footer
				out.append(((TextView) t).getText()).append(';');
		}
		return out.toString();
	}

	/** Ticks the first box of a grid of tag boxes; returns its tag. */
	private static String tickFirst(Activity a, int gridId) {
		// Only the first cell of the grid is clicked, and clicking toggles it, so a box already
		// ticked would be unticked.
		CheckBox box = (CheckBox) ((ViewGroup) a.findViewById(gridId)).getChildAt(0).findViewById(R.id.checkbox);
		box.performClick();
		return box.getText().toString();
	}

	/** The message, then the e-mail (a short one too may be sent), go to the server; the reply shows; an empty message isn't sent. */
	@Test
	public void feedbackIsSentAndStored() throws Exception {
		// An empty message is refused by a toast before anything is sent.
		int me = user("13988000001");
		FeedbackActivity_ a = open(FeedbackActivity_.class, new Intent());
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("你还未输入任何东西!", ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_reply_message, "希望增加夜间模式，谢谢");
		// The message alone stores nothing; the screen then asks for the e-mail, and only the
		// message and e-mail together create the feedback row.
		a.findViewById(R.id.btn_send).performClick();
		Backend.settle();
		assertTrue(Backend.server.store.table("feedback").isEmpty());
		// A short address still leaves the send button enabled.
		type(a, R.id.et_reply_message, "a@qq.cn");
		assertTrue(a.findViewById(R.id.btn_send).isEnabled());
		type(a, R.id.et_reply_message, "fan@example.com");
		a.findViewById(R.id.btn_send).performClick();
		Backend.settle();

		// The reply is the last left-side row of the chat list.
		assertTrue(rows((ListView) a.findViewById(R.id.feedlist), R.id.tv_feed_back_left).endsWith("我们已经收到您的反馈,非常感谢!;"));
		JSONObject stored = Backend.server.store.table("feedback").get(0);
		assertEquals(me, stored.getIntValue("uid"));
		assertEquals("希望增加夜间模式，谢谢", stored.getString("msg"));
		assertEquals("fan@example.com", stored.getString("email"));
	}

	/** The app folder's size is shown and cleared to nothing, its folders kept for later files. */
	@Test
	public void cacheIsMeasuredAndCleared() throws Exception {
		user("13988000002");
		// 3000 bytes in the image folder show as 2.93K, from 3000 / 1024 = 2.929... to two
		// decimals.
		File image = new File(Common.dirPathMaps.get("image"));
		Files.write(new File(image, "cached.jpg").toPath(), new byte[3000]);
		SettingActivity_ a = open(SettingActivity_.class, new Intent());
		until(() -> text(a, R.id.tv_cache_size).equals("2.93K"));

		// Clearing runs in the background, hence until; the size drops to 0B and the toast
		// confirms it.
		a.findViewById(R.id.tv_clearcache).performClick();
		until(() -> text(a, R.id.tv_cache_size).equals("0B"));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		// The folder itself survives, empty, for files written later.
		assertTrue(image.isDirectory());
		assertEquals(0, image.list().length);
	}

	/** Rate opens the market on the app, about and help their pages, the invite code its toast. */
	@Test
	public void rateAboutHelpAndInviteCode() throws Exception {
		user("13988000003");
		SettingActivity_ a = open(SettingActivity_.class, new Intent());
		// Rating starts an ACTION_VIEW intent whose market URI names the app's package.
		a.findViewById(R.id.tv_encourage).performClick();
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dorlelin.model", market.getDataString());

		// The invite code only shows a toast and starts no screen.
		a.findViewById(R.id.tv_invite_code).performClick();
		assertEquals("邀请码", ShadowToast.getTextOfLatestToast());

		// About and help open the same web screen with different titles but the same url.
		for (int id : new int[] { R.id.tv_aboutus, R.id.tv_helpinfo }) {
			a.findViewById(id).performClick();
			Activity page = follow(a);
			assertTrue(page instanceof WebViewActivity_);
			assertEquals(id == R.id.tv_aboutus ? "关于我们" : "帮助", text(page, R.id.commonui_actionbar_title));
			assertEquals("http://www.company.example", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	/** The shop page loads; once ready the user goes to the page and its share goes out. */
	@Test
	public void shopHandsTheUserToItsPage() throws Exception {
		int me = user("13988000004");
		// The shop loads its fixed url, and the 更多 button stays hidden until the page finishes.
		ModelShopActivity_ a = open(ModelShopActivity_.class, new Intent());
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		assertEquals("https://wap.koudaitong.com/v2/showcase/homepage?alias=144gn97ca", page.getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.commonui_actionbar_right_text).getVisibility());

		// onPageFinished is called by hand to act as the page finishing; it reveals 更多 and
		// evaluates script carrying the user's uid and phone.
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals("更多", text(a, R.id.commonui_actionbar_right_text));
		assertTrue(page.getLastEvaluatedJavascript().contains("\"user_id\":\"" + me + "\""));
		assertTrue(page.getLastEvaluatedJavascript().contains("\"telephone\":\"13988000004\""));

		// 更多 opens a share dialog, and the share button in it ends in a success toast.
		a.findViewById(R.id.commonui_actionbar_right_container).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_share_wechat).performClick();
		Backend.settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** A blessing is stored once, raises the love value and shows in both lists; a row opens the blesser's page. */
	@Test
	public void blessingALoveShow() throws Exception {
		int me = user("13988000005");
		// where 0 and id 1 pick the love show that the backend provides.
		Intent show = new Intent().putExtra("where", 0).putExtra("id", 1);
		SendBlessingActivity_ a = open(SendBlessingActivity_.class, show);
		assertEquals("阿杰", text(a, R.id.tv_boy_name));
		assertEquals("小雨", text(a, R.id.tv_gril_name));
		assertEquals("爱心值 100", text(a, R.id.tv_love_values));

		a.findViewById(R.id.btn_send_blessing).performClick();
		Backend.settle();
		assertEquals("送祝福成功", ShadowToast.getTextOfLatestToast());
		// One blessing raises the love value from 100 to 125.
		assertEquals("爱心值 125", text(a, R.id.tv_love_values));
		// A second blessing is refused, and the table keeps one row.
		a.findViewById(R.id.btn_send_blessing).performClick();
		Backend.settle();
		assertEquals("你已经送过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.server.store.table("blessings").size());

		// Reopening shows 125 again, so the rise was stored on the server, not only on screen.
		a = open(SendBlessingActivity_.class, show);
		assertEquals("爱心值 125", text(a, R.id.tv_love_values));
		assertEquals("U0005 送上了祝福;", rows((ListView) a.findViewById(R.id.lv_bless), R.id.blessing_content));
		AllBlessContentActivity_ all = open(AllBlessContentActivity_.class, new Intent().putExtra("id", 1));
		ListView blessings = (ListView) all.findViewById(R.id.load_listview);
		assertEquals("U0005 送上了祝福;", rows(blessings, R.id.blessing_content));
		// A row's container starts the blesser's page with the blesser's uid as the uid extra.
		blessings.getChildAt(0).findViewById(R.id.ll_container).performClick();
		assertEquals(me, shadowOf(all).getNextStartedActivity().getIntExtra("uid", 0));
	}

	/** Hobbies, personality, appearance, sense and purposes go to s/perfectoi with the job tags given. */
	@Test
	public void otherTagChainSavesAllTags() throws Exception {
		int me = user("13988000006");
		Activity a = open(RegisterHobbies_.class, new Intent().putExtra("jobtags", "模特"));
		// Next with nothing ticked is refused and starts nothing.
		a.findViewById(R.id.btn_next_step).performClick();
		assertEquals("请至少选择一项爱好", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		StringBuilder tags = new StringBuilder();
		// Each screen of the chain gets its first tag ticked, then Next, a settle, and the screen
		// it started, until RegisterSayHi_ opens.
		while (!(a instanceof RegisterSayHi_)) {
			tags.append(tickFirst(a, R.id.sg_otehr_info_select)).append(';');
			a.findViewById(R.id.btn_next_step).performClick();
			Backend.settle();
			a = follow(a);
		}
		// The tags are compared in the order the screens came; the job tags given in the first
		// intent are stored unchanged.
		JSONObject stored = Backend.server.user(me);
		StringBuilder saved = new StringBuilder();
		for (String k : new String[] { "hobbytags", "temperamenttags", "appearancetags", "datingconcept", "jointags" })
			saved.append(stored.getString(k)).append(';');
		assertEquals(tags.toString(), saved.toString());
		assertEquals("模特", stored.getString("jobtags"));
	}

	/** The filter ticks the stored tags and saves all six sets; a group left empty is refused. */
	@Test
	public void makeFriendsFilterLoadsAndSaves() throws Exception {
		int me = user("13988000007");
		// Storing 旅游 and 交朋友 first lets the test check that the filter ticks stored tags on load.
		Backend.postAs(me, "s/perfectoi", "hobbytags", "旅游", "jointags", "交朋友");
		MakeFriendsFilterActivity_ a = open(MakeFriendsFilterActivity_.class, new Intent());
		ViewGroup hobbies = (ViewGroup) a.findViewById(R.id.sg_setting_hobbies);
		// The first hobby box is ticked from the stored tags and the second is not.
		assertTrue(((CheckBox) hobbies.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox) hobbies.getChildAt(1).findViewById(R.id.checkbox)).isChecked());

		// Saving with no dating concept ticked is refused.
		a.findViewById(R.id.btn_save_edit_filter).performClick();
		assertEquals("至少选择一项对方的交友观念", ShadowToast.getTextOfLatestToast());
		// Four groups get their first tag ticked, while hobbies and purposes keep their stored
		// tags, which go into the saved set unchanged.
		String sense = tickFirst(a, R.id.sg_setting_sense), looks = tickFirst(a, R.id.sg_setting_appearance);
		String temper = tickFirst(a, R.id.sg_setting_personality), job = tickFirst(a, R.id.sg_setting_job);
		a.findViewById(R.id.btn_save_edit_filter).performClick();
		Backend.settle();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		JSONObject stored = Backend.server.user(me);
		// The six stored fields, concatenated in this order, must equal the four ticked tags
		// followed by 旅游交朋友.
		assertEquals(sense + looks + temper + job + "旅游交朋友", stored.getString("datingconcept") + stored.getString("appearancetags")
				+ stored.getString("temperamenttags") + stored.getString("jobtags") + stored.getString("hobbytags")
				+ stored.getString("jointags"));
	}

	/** The notice type's detail list returns the row chosen as the screen's result. */
	@Test
	public void noticeTypeChoiceReturnsItsResult() throws Exception {
		user("13988000008");
		// smallType 2 lists the three detail types shown below.
		ChoiceDetailNoticeTypeActivity_ a = open(ChoiceDetailNoticeTypeActivity_.class, new Intent().putExtra("smallType", 2));
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals("服装秀;婚纱秀;发布会;", rows(list, R.id.title));
		// Clicking the second row finishes the screen with RESULT_OK and returns a DetailTypeModel
		// named 婚纱秀 in the detailType extra.
		list.getChildAt(1).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("婚纱秀", ((DetailTypeModel) shadowOf(a).getResultIntent().getSerializableExtra("detailType")).name);
	}
}
