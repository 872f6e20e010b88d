/*
 * Robolectric tests that drive the circle screens against an in-process backend, which is started
 * before each test and stopped after it. Each test creates an owner account and a logged-in viewer
 * account. It seeds notices or dates by posting to the backend as the owner, then shows a fragment
 * or builds an activity and clicks its views. After each action that reaches the server it calls
 * Backend.settle so replies reach the UI before anything is asserted. Shared helpers read list
 * rows, drive the filter popups and the time and city sheets. Assertions check both what the
 * screen shows and the rows the server stored.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleDateModel;
import com.dorlelin.model.widget.ActionSheetLocation;
import com.dorlelin.model.widget.wheel.WheelView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The circle tab: notices and dates listed by city, type and order, joined and published; events. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	/**
	 * Uid of the owner account, set by twoAccounts and used by notice and date to post as that
	 * account; tests take owner + 1 to be the viewer's uid.
	 */
	private int owner;

	@Before
	public void setUp() throws Exception {
		// A fresh backend per test, so tables, messages and accounts from one test never reach the
		// next.
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** The owner account and a second one, logged in in the app. */
	private void twoAccounts(String ownerPhone, String viewerPhone) throws Exception {
		// Only the viewer logs in, so the app acts as the viewer while the owner's items are
		// posted behind its back through postAs.
		owner = Backend.account(ownerPhone, "secret1");
		Backend.account(viewerPhone, "secret2");
		Backend.login(viewerPhone, "secret2");
	}

	private void notice(String title, int type, String province, String city) throws Exception {
		// The start time is in seconds, two hours after now (currentTimeMillis / 1000 + 7200);
		// both supType and sonType take the same type number.
		Backend.postAs(owner, "a/releaseCircular", "title", title, "supType", "" + type, "sonType", "" + type,
				"telephone", "13900000000", "content", "内容", "startDate", "" + (System.currentTimeMillis() / 1000 + 7200),
				"location", "会展中心", "province", province, "city", city);
	}

	private void date(String title, int type, int startsIn, String city) throws Exception {
		// startsIn is seconds from now; in datesFilteredAndOrdered, 4000 and 9000 give 早饭 and 晚饭
		// the order that the soonest-first filter must produce.
		Backend.postAs(owner, "a/releaseDate", "title", title, "content", "内容", "dateType", "" + type, "dateScaleType",
				"1", "permitPeopleType", "1", "chargeSharedWay", "1", "startDate",
				"" + (System.currentTimeMillis() / 1000 + startsIn), "location", "老外滩", "province", "浙江", "city", city);
	}

	private static <F extends Fragment> F show(F fragment) throws Exception {
		// A bare host activity; commitNow attaches the fragment synchronously so its view exists
		// on return, and settle lets its first list load come back.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		Backend.settle();
		return fragment;
	}

	/** The text of the view with that id in each row of the fragment's list, comma-joined. */
	private static String rows(Fragment f, int id) {
		// Walks the adapter rather than the laid-out children, so every row counts whether or not
		// it fits on screen.
		ListView list = (ListView) f.getView().findViewById(R.id.load_listview);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer rows are skipped; each remaining row is inflated fresh (null
			// convertView), and an empty list yields an empty string.
			if (list.getAdapter().getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				out.append(out.length() == 0 ? "" : ",")
						.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
		}
		return out.toString();
	}

	/** Opens a filter of the list and picks the entries named, left column then right. */
	private static void filter(Fragment f, int tab, String... picks) throws Exception {
		// The tab click opens a popup, and settle lets any data it loads arrive before the popup's
		// rows are read.
		f.getView().findViewById(tab).performClick();
		Backend.settle();
		// The popup is found as the application's latest popup window, so only the one just opened
		// is read.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// picks[0] is matched in the left column and picks[1] in the right; a pick that matches no
		// row clicks nothing.
		int[] columns = { R.id.lv_left_filter, R.id.lv_right_filter };
		for (int c = 0; c < picks.length; c++) {
			ListView list = (ListView) popup.findViewById(columns[c]);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_filter_item);
				if (row.getText().toString().equals(picks[c]))
					row.performClick();
			}
		}
		// Lets the refiltered list load return before the caller reads rows.
		Backend.settle();
	}

	/** The screen the activity started for a result, and the request code. */
	private static String startedForResult(Activity a) {
		ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		// Gives for example ".ui.PublishedNoticeActivity_ 42": short class name, a space, then the
		// request code.
		return i.intent.getComponent().getShortClassName() + " " + i.requestCode;
	}

	/** The tab's buttons open the search and the publish screen of the tab shown. */
	@Test
	public void buttonsOpenSearchAndThePublishScreenOfTheTab() throws Exception {
		// The left action-bar button opens search; the right one opens the publish screen of the
		// page shown, with request code 42 on page 0, 41 on page 1, and hidden on page 2.
		twoAccounts("13900001301", "13900001302");
		CircleFragment f = show(CircleFragment_.builder().build());
		Activity a = f.getActivity();
		f.getView().findViewById(R.id.commonui_actionbar_left_container).performClick();
		assertEquals(CircleSearchActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		View publish = f.getView().findViewById(R.id.commonui_actionbar_right_container);
		publish.performClick();
		assertEquals(".ui.PublishedNoticeActivity_ 42", startedForResult(a));
		f.mViewPager.setCurrentItem(1);
		publish.performClick();
		assertEquals(".ui.PublishedDateActivity_ 41", startedForResult(a));
		f.mViewPager.setCurrentItem(2);
		assertFalse(publish.isShown());
	}

	/** Notices by city (a province without cities sends its own id as the city's) and by type. */
	@Test
	public void noticesFilteredByCityAndType() throws Exception {
		// The same owner posts two 宁波 notices of different types, one 杭州 notice and one 北京 notice,
		// so the city and type filters each drop a different set.
		twoAccounts("13900003701", "13900003702");
		notice("宁波车展", 3, "浙江", "宁波");
		notice("宁波走秀", 2, "浙江", "宁波");
		notice("杭州走秀", 2, "浙江", "杭州");
		notice("北京走秀", 2, "北京", "东城区");
		NoticeListFragment f = show(NoticeListFragment_.builder().build());
		// Unfiltered, the rows come newest first, the reverse of the posting order.
		assertEquals("北京走秀,杭州走秀,宁波走秀,宁波车展", rows(f, R.id.tv_content_buttom));

		filter(f, R.id.ll_city, "浙江", "宁波");
		assertEquals("宁波走秀,宁波车展", rows(f, R.id.tv_content_buttom));
		// The type filter narrows the city filter already chosen rather than replacing it.
		filter(f, R.id.ll_type, "走秀");
		assertEquals("宁波走秀", rows(f, R.id.tv_content_buttom));
		// A single pick of 北京 matches the notice posted with city 东城区, as the test's own heading
		// describes for provinces without cities.
		filter(f, R.id.ll_city, "北京");
		assertEquals("北京走秀", rows(f, R.id.tv_content_buttom));
		// A city with no notices leaves the list empty.
		filter(f, R.id.ll_city, "上海");
		assertEquals("", rows(f, R.id.tv_content_buttom));
	}

	/** Joining a notice from its row: recorded once, the owner told, the joiner among the participants. */
	@Test
	public void joinANotice() throws Exception {
		// The first click applies; the second, after settling, gets the refusal, and only one row
		// reaches applyCircular.
		twoAccounts("13900003801", "13900003802");
		notice("宁波走秀", 2, "浙江", "宁波");
		NoticeListFragment f = show(NoticeListFragment_.builder().build());
		ListView list = (ListView) f.getView().findViewById(R.id.load_listview);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tv_registration).performClick();
		Backend.settle();
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.tv_registration).performClick();
		Backend.settle();
		assertEquals("你已经申请过此活动了!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.server.store.table("applyCircular").size());
		// Messages are addressed to "user" plus the uid; the owner's message carries msgType 5 for
		// a notice application.
		JSONObject told = Backend.server.store.first("messages", m -> m.getString("to").equals("user" + owner));
		assertEquals(5, told.getJSONObject("attrs").getIntValue("msgType"));

		// as listed again, and in the detail screen a row opens
		f.onRefresh();
		// After the refresh the row is inflated again from the adapter, since the old view
		// reflects the list before the join.
		Backend.settle();
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.ll_right).performClick();
		Intent detail = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
		// The detail screen is built from the intent the row started, and it shows the one
		// participant.
		NoticeDetailActivity a = Robolectric.buildActivity(NoticeDetailActivity_.class, detail).setup().get();
		AdapterView<?> people = (AdapterView<?>) a.findViewById(R.id.apply_user);
		assertEquals(1, people.getAdapter().getCount());
		// Its apply button refuses at once with no settle, so the refusal comes from the screen's
		// loaded state.
		a.findViewById(R.id.tv_notice_apply).performClick();
		assertEquals("你已经申请过此通告了", ShadowToast.getTextOfLatestToast());
	}

	/** Publishing a notice: an empty title, or no city (no location fix, none picked), is refused by the screen; then type, time and city are stored. */
	@Test
	public void publishANotice() throws Exception {
		// performItemClick(null, 1, 1) picks position 1 of the type grid, which is later stored as
		// supType 2.
		twoAccounts("13900003901", "13900003902");
		PublishedNoticeActivity a = Robolectric.buildActivity(PublishedNoticeActivity_.class).setup().get();
		AdapterView<?> types = (AdapterView<?>) a.findViewById(R.id.type_notice);
		assertTrue(types.isShown());
		types.performItemClick(null, 1, 1);
		View send = a.findViewById(R.id.commonui_actionbar_right_container);
		// Sending with an empty title is refused before any request.
		send.performClick();
		Backend.settle();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.tv_title)).setText("走秀招募");
		((TextView) a.findViewById(R.id.tv_location)).setText("会展中心");
		((TextView) a.findViewById(R.id.tv_phone)).setText("13900003901");
		((TextView) a.findViewById(R.id.et_other)).setText("招募模特十名");
		// The time is picked but no city is, so the next send is refused for the city.
		a.findViewById(R.id.rl_time).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_year)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		send.performClick();
		Backend.settle();
		assertEquals("城市不能为空", ShadowToast.getTextOfLatestToast());
		pickTimeAndCity(a);
		// Checks that neither refused attempt stored a row.
		assertTrue(Backend.server.store.table("circulars").isEmpty());
		send.performClick();
		Backend.settle();
		JSONObject stored = Backend.server.store.table("circulars").get(0);
		assertEquals("走秀招募", stored.getString("title"));
		assertEquals(2, stored.getIntValue("supType"));
		assertEquals("浙江宁波", stored.getString("province") + stored.getString("city"));
		// Moving the year wheel one step puts the start well past an hour from now.
		assertTrue(stored.getIntValue("startDate") > System.currentTimeMillis() / 1000 + 3600);
		// On success the screen finishes with RESULT_OK for whoever started it for a result.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** A year later on the time sheet; 浙江 宁波 on the city sheet. */
	private static void pickTimeAndCity(Activity a) throws Exception {
		// Year wheel item 1 is one step past the first item; tv_sure confirms the sheet.
		a.findViewById(R.id.rl_time).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_year)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		a.findViewById(R.id.rl_city).performClick();
		ActionSheetLocation city = (ActionSheetLocation) ShadowDialog.getLatestDialog();
		// Column 0 index 3, then column 1 index 1, gives the 浙江 宁波 shown by the location view.
		city.setCurItem(3, 0);
		city.setCurItem(1, 1);
		city.findViewById(R.id.tv_sure).performClick();
		assertEquals("浙江 宁波", ((TextView) a.findViewById(R.id.location)).getText().toString());
	}

	/** Dates by city and type, and soonest first on request. */
	@Test
	public void datesFilteredAndOrdered() throws Exception {
		// Three 宁波 dates, two of type 1 starting 4000 s and 9000 s from now, plus one type-2 date
		// and one in 杭州.
		twoAccounts("13900004001", "13900004002");
		date("早饭", 1, 4000, "宁波");
		date("晚饭", 1, 9000, "宁波");
		date("看电影", 2, 5000, "宁波");
		date("杭州晚饭", 1, 5000, "杭州");
		DateListFragment f = show(DateListFragment_.builder().build());
		// Unfiltered, the dates come newest posted first.
		assertEquals("杭州晚饭,看电影,晚饭,早饭", rows(f, R.id.tv_content_buttom));
		filter(f, R.id.ll_city, "浙江", "宁波");
		// 吃饭 keeps the two type-1 dates in 宁波, still newest first: 晚饭 then 早饭.
		filter(f, R.id.ll_type, "吃饭");
		assertEquals("晚饭,早饭", rows(f, R.id.tv_content_buttom));
		// 即将开始 orders by start time, so 早饭 (4000 s) now comes before 晚饭 (9000 s).
		filter(f, R.id.ll_other, "即将开始");
		assertEquals("早饭,晚饭", rows(f, R.id.tv_content_buttom));
	}

	/** Applying to a date from its detail screen; the owner is told. */
	@Test
	public void applyToADate() throws Exception {
		// The date is fetched as the viewer straight from l/listDate and passed as the DateModel
		// extra, which is the only input the detail screen gets here.
		twoAccounts("13900004101", "13900004102");
		date("晚饭", 1, 9000, "宁波");
		List<CircleDateModel> listed = JSON.parseArray(
				Backend.postAs(owner + 1, "l/listDate").getString("dateList"), CircleDateModel.class);
		Intent intent = new Intent().putExtra("DateModel", listed.get(0));
		DateDetailActivity a = Robolectric.buildActivity(DateDetailActivity_.class, intent).setup().get();
		// The enroll button shows because the viewer is not the owner.
		assertTrue(a.findViewById(R.id.tv_enroll).isShown());
		a.findViewById(R.id.tv_enroll).performClick();
		Backend.settle();
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.apply_user)).getAdapter().getCount());
		// The stored application belongs to the viewer, and the owner gets a message with msgType
		// 6.
		assertEquals(owner + 1, Backend.server.store.table("applyDate").get(0).getIntValue("uid"));
		JSONObject told = Backend.server.store.first("messages", m -> m.getString("to").equals("user" + owner));
		assertEquals(6, told.getJSONObject("attrs").getIntValue("msgType"));
		// The second enroll is refused with no settle, from the screen's own state.
		a.findViewById(R.id.tv_enroll).performClick();
		assertEquals("你已经申请过此约会了", ShadowToast.getTextOfLatestToast());
	}

	/** Publishing a date with its type, scale, time and city; it is then listed. */
	@Test
	public void publishADate() throws Exception {
		// Type position 1 and the second child of rg_date_type are stored as dateType 2 and
		// dateScaleType 2.
		twoAccounts("13900004201", "13900004202");
		PublishedDateActivity a = Robolectric.buildActivity(PublishedDateActivity_.class).setup().get();
		((AdapterView<?>) a.findViewById(R.id.type_date)).performItemClick(null, 1, 1);
		((TextView) a.findViewById(R.id.tv_title)).setText("看电影");
		pickTimeAndCity(a);
		((TextView) a.findViewById(R.id.tv_location)).setText("万达影城");
		((ViewGroup) a.findViewById(R.id.rg_date_type)).getChildAt(1).performClick();
		((TextView) a.findViewById(R.id.et_other)).setText("一起看新片");
		// The send button is the action bar's right container, as on the notice screen.
		a.findViewById(R.id.commonui_actionbar_right_container).performClick();
		Backend.settle();
		assertTrue(a.isFinishing());
		JSONObject stored = Backend.server.store.table("dates").get(0);
		assertEquals(2, stored.getIntValue("dateType"));
		assertEquals(2, stored.getIntValue("dateScaleType"));
		assertEquals("浙江宁波", stored.getString("province") + stored.getString("city"));
		// The new date appears in the list, with 小型团队 as the label for scale type 2.
		DateListFragment f = show(DateListFragment_.builder().build());
		assertEquals("看电影", rows(f, R.id.tv_content_buttom));
		assertEquals("小型团队", rows(f, R.id.tv_date_title));
	}

	/** The events of the server's catalogue; a row opens its page. */
	@Test
	public void eventsOpenTheirPage() throws Exception {
		// The events come from the server's catalogue, not from posts, so no seeding is needed.
		twoAccounts("13900004301", "13900004302");
		EventListFragment f = show(EventListFragment_.builder().build());
		// One state label per event row, in catalogue order.
		assertEquals("进行中,已结束", rows(f, R.id.event_state));
		ListView list = (ListView) f.getView().findViewById(R.id.load_listview);
		// The first row starts WebViewActivity_, and building that activity from the same intent
		// loads the first catalogue event's url.
		list.getAdapter().getView(0, null, list).performClick();
		Intent page = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity_.class, page).setup().get();
		String url = Backend.server.catalogue.getJSONArray("events").getJSONObject(0).getString("url");
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
