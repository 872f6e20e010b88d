/*
 * Runs the main screen under Robolectric and checks results both on screen and in Backend.server's
 * store tables (users, posts, follows, sayhi). Each test seeds accounts with model() and posts
 * with publish(), then builds MainActivity with main(), which logs in first so the activity starts
 * as that user. Backend.settle() follows each UI action that sends requests, so that responses
 * reach the views before the assertions. setUp and tearDown start and stop Backend around every
 * test, and tearDown also clears the location.fix property that the discover tests set.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.NavigationBarItem;
import com.dorlelin.model.widget.PullableListView;
import com.dorlelin.model.widget.popupwindow.PopupwFactory;
import com.dorlelin.model.widget.recyclerview.XRecyclerView;
import com.easemob.chat.EMChatManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its model tab against the stand-in server: feeds, follow, discovery, location, update. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test because every helper below either posts to Backend or reads
		// from it.
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
		// System properties outlive the test instance, so a fix set by one test would otherwise
		// still be set in the next one.
		System.clearProperty("location.fix");
	}

	/** A model account: sex 0 a woman, 1 a man; age in years; living in city. */
	private static int model(String phone, int sex, int age, String city) throws Exception {
		// Every account gets the password secret1, which publish() and main() log in with; the
		// returned uid is the server's id for the account.
		int uid = Backend.account(phone, "secret1");
		// The username is U plus the phone from index 7 onward, so 13800000121 becomes U0121,
		// which is the name the assertions look for.
		Backend.postAs(uid, "s/perfectui", "username", "U" + phone.substring(7), "sex", String.valueOf(sex),
				"birthday", String.valueOf(Common.getOldDate(age) - 86400), "cityName", city, "ismodel", "1");
		return uid;
	}

	/** Picture posts of the account, published through the app's own request code. */
	private static void publish(String phone, int count) throws Exception {
		Backend.login(phone, "secret1");
		// A single blank 30x40 PNG is written once and attached as pic1 to every post.
		File pic = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", pic);
		for (int i = 1; i <= count; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", "post " + i);
			params.put("picnames", "pic1");
			params.put("pic1", pic);
			// The request goes through the app's own WebSyncApi using the session from the login
			// above, so each post belongs to the account for phone.
			WebSyncApi.submitrequest("a/releaseDS", params);
		}
	}

	/** The main screen of the account, as login opens it (with the chat password, the chat not yet logged in). */
	private static MainActivity main(String phone) throws Exception {
		// Logging in before the activity is built means the stored user is already set when
		// MainActivity starts.
		Backend.login(phone, "secret1");
		// The chat client is logged out so that MainActivity has to perform the chat login itself
		// with the psw extra.
		EMChatManager.getInstance().logout(null);
		// chatpsw is read from the server's users row for this phone and passed as the psw extra,
		// the way the login screen hands it over.
		JSONObject user = Backend.server.store.first("users", u -> phone.equals(u.getString("telephone")));
		Intent intent = new Intent().putExtra("psw", user.getString("chatpsw"));
		MainActivity a = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
		// Lets the requests made during startup, such as the feed load and the version check,
		// finish before callers assert.
		Backend.settle();
		return a;
	}

	/** One of the model tab's pages, after turning to it. */
	private static <T extends Fragment> T modelPage(MainActivity a, int page, Class<T> cls) throws Exception {
		((ViewPager) a.findViewById(R.id.vp_models)).setCurrentItem(page);
		// Settling after the page change lets the page's own load complete before its fragment is
		// looked up.
		Backend.settle();
		// Searches the child fragments of tab 0's fragment and returns null when no attached
		// fragment is an instance of cls.
		for (Fragment f : a.getFrament(0).getChildFragmentManager().getFragments())
			if (cls.isInstance(f))
				return cls.cast(f);
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the bottom bar draws the tab as the current one. */
	private static boolean selected(Activity a, int tab) throws Exception {
		// The flag is read by reflection with setAccessible, so renaming isSelect breaks this
		// helper at run time rather than at compile time.
		Field select = NavigationBarItem.class.getDeclaredField("isSelect");
		select.setAccessible(true);
		return select.getBoolean(a.findViewById(tab));
	}

	/** Main screen: chat login with the handed password, tabs, Back twice to leave. */
	@Test
	public void mainScreenTabsChatAndBackTwice() throws Exception {
		// Chat user names are expected as "user" plus this uid.
		int uid = model("13800000100", 1, 30, "杭州");
		MainActivity a = main("13800000100");
		// The chat login completes asynchronously, so this polls up to 100 times at 10 ms, about
		// one second, until a current user appears.
		for (int i = 0; i < 100 && EMChatManager.getInstance().getCurrentUser() == null; i++)
			Thread.sleep(10);
		assertEquals("user" + uid, EMChatManager.getInstance().getCurrentUser());

		assertTrue(selected(a, R.id.nbi_model));
		a.findViewById(R.id.nbi_circle).performClick();
		Backend.settle();
		// Tapping nbi_circle turns home_viewpager to page 3, and the bottom bar moves its selected
		// flag from the model tab to the circle tab.
		assertEquals(3, ((ViewPager) a.findViewById(R.id.home_viewpager)).getCurrentItem());
		assertTrue(selected(a, R.id.nbi_circle));
		assertFalse(selected(a, R.id.nbi_model));

		// The first Back press only shows the exit-tip toast and keeps the activity; a second
		// press straight after finishes it.
		a.onBackPressed();
		assertEquals(a.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Only a newer version in the catalogue prompts; the update, a newer build of the app, downloads to the update folder. */
	@Test
	public void newerVersionPromptsAndDownloads() throws Exception {
		model("13800000110", 1, 30, "杭州");
		main("13800000110");
		// While the catalogue holds the app's own version, starting the main screen shows no
		// TipDialog, which is the update prompt.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof TipDialog);

		// Raising versioncode to 2 in the server's catalogue makes the next start see a newer
		// version.
		Backend.server.catalogue.getJSONObject("version").put("versioncode", 2);
		MainActivity a = main("13800000110");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof TipDialog);
		// button1 accepts the prompt and starts the download.
		prompt.findViewById(R.id.dialog_generic_btn_button1).performClick();
		// The download finishes in the background, so this settles and sleeps up to 300 times at
		// 10 ms until the success toast appears.
		for (int i = 0; i < 300 && !"下载成功！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Backend.settle();
			Thread.sleep(10);
		}
		// The file name is model followed by the version code, inside the folder that
		// Common.dirPathMaps holds under update.
		File apk = new File(Common.dirPathMaps.get("update") + "model2.apk");
		// Reading versionCode from the archive proves the file is a real package of version 2, not
		// just a file with that name.
		assertEquals(2, a.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The waterfall shows the ads and a model's post; a banner opens its page; follow takes the card out. */
	@Test
	public void recommendedFeedBannerAndFollow() throws Exception {
		int lily = model("13800000121", 0, 24, "杭州");
		publish("13800000121", 1);
		model("13800000122", 1, 30, "杭州");
		MainActivity a = main("13800000122");
		XRecyclerView feed = (XRecyclerView) a.findViewById(R.id.xlistview);
		// Position 0 holds the ad header, so the single post from lily is the second item and
		// appears as child 1.
		assertEquals(2, feed.getAdapter().getItemCount());
		View card = feed.getChildAt(1);
		assertEquals("U0121", text(card, R.id.user_name));
		assertEquals("post 1", text(card, R.id.user_info));

		a.findViewById(R.id.iv_header).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
		// The banner opens WebViewActivity and passes the ad's link as the url extra.
		assertTrue(web.getStringExtra("url").startsWith("http://ads.example/"));

		// Following removes the card from the waterfall, which drops the count from 2 to 1, and
		// adds a follows row whose target is lily.
		card.findViewById(R.id.rl_focus).performClick();
		Backend.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, feed.getAdapter().getItemCount());
		assertNotNull(Backend.server.store.first("follows", f -> f.getIntValue("target") == lily));
	}

	/** A tap on a card opens the post's detail page. */
	@Test
	public void cardOpensThePost() throws Exception {
		model("13800000131", 0, 24, "杭州");
		publish("13800000131", 1);
		// The posts table holds only lily's post at this point, so row 0 gives its id.
		int pid = Backend.server.store.table("posts").get(0).getIntValue("id");
		model("13800000132", 1, 30, "杭州");
		MainActivity a = main("13800000132");
		((XRecyclerView) a.findViewById(R.id.xlistview)).getChildAt(1).performClick();
		Backend.settle();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicDetailPicActivity_.class.getName(), detail.getComponent().getClassName());
		// The detail page receives the whole post as the serializable Dynamic extra, which is
		// matched here by id.
		assertEquals(pid, ((DynamicModel) detail.getSerializableExtra("Dynamic")).id);
	}

	/** The followed users' posts, paged until the server says over. */
	@Test
	public void followedPostsPageUntilOver() throws Exception {
		int lily = model("13800000141", 0, 24, "杭州");
		// Eleven posts are one more than the first page holds.
		publish("13800000141", 11);
		int tom = model("13800000142", 1, 30, "杭州");
		// tom follows lily directly on the server, so his followed feed contains her posts.
		Backend.postAs(tom, "a/focus", "focusUid", String.valueOf(lily));
		MainActivity a = main("13800000142");
		DynamicListFragment page = modelPage(a, 1, DynamicListFragment.class);
		PullableListView list = (PullableListView) page.getView().findViewById(R.id.load_listview);
		// The adapter adds a leading row and a load-more footer around the posts, hence the minus
		// 2; the first page holds 10 posts.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Reporting the last item as visible triggers loading the next page.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		Backend.settle();
		assertEquals(11, list.getAdapter().getCount() - 2);
		// Posts come newest first, so post 1, the oldest, is the eleventh and sits at adapter
		// position 11 after the leading row.
		assertEquals("post 1", text(list.getAdapter().getView(11, null, list), R.id.tv_message));
		// After the last page, another scroll adds no rows and the footer shows its no-more text.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		assertEquals("没有更多了", footer(list));
	}

	/** The discover tab finds the woman of the age range; a greeting goes to her; a filter nobody fits shows the empty state. */
	@Test
	public void discoverBySexAndAgeAndGreet() throws Exception {
		// Of the four accounts, only lily is a woman in the 23-26 range: the other woman is 40 and
		// 13800000153 is a man.
		int lily = model("13800000151", 0, 24, "杭州");
		model("13800000152", 0, 40, "杭州");
		model("13800000153", 1, 25, "杭州");
		int tom = model("13800000154", 1, 30, "杭州");
		MainActivity a = main("13800000154");
		View page = modelPage(a, 2, ModelFoundFragment.class).getView();
		choose(page, R.id.tv_sex, 1); // 女
		choose(page, R.id.tv_age, 1); // 23-26
		ListView list = (ListView) page.findViewById(R.id.load_listview);
		assertEquals(1, list.getAdapter().getCount() - 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("U0151", text(row, R.id.tv_user_name));
		row.findViewById(R.id.btn_say_hi).performClick();
		Backend.settle();
		assertEquals("招呼成功", ShadowToast.getTextOfLatestToast());
		// The greeting is stored as a sayhi row from tom to lily.
		assertNotNull(Backend.server.store.first("sayhi", h -> h.getIntValue("uid") == tom && h.getIntValue("target") == lily));

		// The sex filter stays on, and no woman falls in 31-35, so the list is empty and the
		// footer shows the empty-state text.
		choose(page, R.id.tv_age, 3); // 31-35
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertEquals("暂无数据", footer(list));
	}

	/** Opening the discover tab reports the location's fix, which the server keeps for the user. */
	@Test
	public void discoverTabReportsTheLocation() throws Exception {
		// The fix is given as latitude,longitude,province,city, which is how the assertions below
		// map its parts.
		System.setProperty("location.fix", "30.27,120.15,浙江,杭州");
		// The account is registered in another city, so a stored 杭州 can only have come from the
		// fix.
		int tom = model("13800000161", 1, 30, "上海");
		MainActivity a = main("13800000161");
		modelPage(a, 2, ModelFoundFragment.class);
		JSONObject stored = Backend.server.user(tom);
		assertEquals("杭州", stored.getString("city"));
		assertEquals("浙江", stored.getString("province"));
		assertEquals(30.27, stored.getDoubleValue("latitude"), 0.001);
	}

	/** The discover filter's parameters: the same city as the fix, newest sign-ups first, the open-ended top age. */
	@Test
	public void discoverFilterSameCityNewestAndTopAge() throws Exception {
		// With the fix in 杭州, only 0171, 0173 and 0174 live in the same city; they are created in
		// that order.
		System.setProperty("location.fix", "30.27,120.15,浙江,杭州");
		model("13800000171", 0, 24, "杭州");
		model("13800000172", 0, 40, "上海");
		model("13800000173", 1, 37, "杭州");
		model("13800000174", 0, 23, "杭州");
		model("13800000175", 1, 30, "上海");
		View page = modelPage(main("13800000175"), 2, ModelFoundFragment.class).getView();
		ListView list = (ListView) page.findViewById(R.id.load_listview);
		choose(page, R.id.location, 1); // 同城
		// The same-city filter keeps those three in the default order, which here matches their
		// sign-up order.
		assertEquals("U0171 U0173 U0174", names(list));
		choose(page, R.id.tv_sort, 1); // 最新注册
		// Sorting by newest sign-ups reverses that order.
		assertEquals("U0174 U0173 U0171", names(list));
		// Position 4 is the open-ended top range; the city and sort filters stay on, so only the
		// 37-year-old 0173 remains.
		choose(page, R.id.tv_age, 4); // 36以上
		assertEquals("36以上", text(page, R.id.tv_age));
		assertEquals("U0173", names(list));
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		// Starts at 1 and stops before the last position, which skips the leading row and the
		// footer.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			names.append(i == 1 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.tv_user_name));
		return names.toString();
	}

	/** The text of the list's load-more footer. */
	private static String footer(ListView list) {
		// The footer is the adapter's last view and is cast straight to TextView.
		return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
	}

	private static void choose(View page, int filter, int position) throws Exception {
		// The tap opens the filter's popup; position indexes the options in the list that
		// PopupwFactory exposes, and settling applies the new filter.
		page.findViewById(filter).performClick();
		ListView options = PopupwFactory.getFilterListView();
		options.getAdapter().getView(position, null, options).findViewById(R.id.tv_filter_item).performClick();
		Backend.settle();
	}
}
