package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.ui.vip.BuyVipDetailActivity_;
import com.dorlelin.model.ui.vip.MyWallteActivity_;
import com.dorlelin.model.ui.vip.VipList;
import com.dorlelin.model.ui.vip.VipList_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.UserInfoManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Server;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP, roses and the wallet against the stand-in server: the pay stand-ins answer unpaid unless a test sets them paid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		PayTask.paid = false;
		WXAPIFactory.paid = false;
		Backend.stop();
	}

	/** A logged-in account with the given roses; returns its uid. */
	private static int user(String phone, int roses) throws Exception {
		int uid = Backend.account(phone, "secret1");
		Backend.server.user(uid).put("flowernum", roses);
		Backend.login(phone, "secret1");
		return uid;
	}

	/** Settles until the condition holds (pay threads run beside the app's request pool), at most 5 s. */
	private static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Backend.settle();
			Thread.sleep(50);
		}
		Backend.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, without its header and load-more footer. */
	private static int rows(Activity a, int list) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(list)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Clicks row position of a list whose rows take their own clicks; returns what it started for a result. */
	private static IntentForResult row(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		lv.getAdapter().getView(position, null, lv).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Chooses a pay way on a buy screen and pays. */
	private static void pay(Activity detail, int way) throws Exception {
		detail.findViewById(way).performClick();
		detail.findViewById(R.id.btn_to_pay).performClick();
		Backend.settle();
	}

	private static long paidOrders() {
		return Backend.server.store.table("orders").stream().filter(o -> o.getBooleanValue("paid")).count();
	}

	/** The VIP tiers from the catalogue; a paid WeChat order makes the buyer VIP, and the list shows the expiry. */
	@Test
	public void buyVip() throws Exception {
		int uid = user("13800001601", 0);
		VipList list = Robolectric.buildActivity(VipList_.class).setup().get();
		Backend.settle();
		assertEquals("开通VIP，让更多人看到你", text(list, R.id.tv_title));
		assertEquals(4, ((ListView) list.findViewById(R.id.buy_listview)).getAdapter().getCount());

		IntentForResult started = row(list, R.id.buy_listview, 3);
		assertEquals(VipList.REQUEST, started.requestCode);
		Activity detail = Robolectric.buildActivity(BuyVipDetailActivity_.class, started.intent).setup().get();
		assertEquals("年费会员", text(detail, R.id.vip_title_content));
		WXAPIFactory.paid = true;
		pay(detail, R.id.rb_wchat);
		until(() -> paidOrders() == 1);
		JSONObject u = Backend.server.user(uid);
		assertTrue(u.getIntValue("vipexpire") >= Server.now() + 365 * 86400 - 60);
		assertTrue(u.getBooleanValue("isyearvip"));

		detail.onBackPressed();
		shadowOf(list).receiveResult(started.intent, shadowOf(detail).getResultCode(), null);
		Backend.settle();
		assertTrue(UserInfoManager.getUserInfoInstance().isVip());
		assertEquals("VIP到期时间：" + Common.getStrTime(String.valueOf(u.getIntValue("vipexpire"))), text(list, R.id.tv_title));
	}

	/** The rose packages from the catalogue; a paid Alipay order adds the roses, seen when the list reloads. */
	@Test
	public void buyRoses() throws Exception {
		int uid = user("13800001602", 3);
		Activity list = Robolectric.buildActivity(BuyRoseListActivity_.class).setup().get();
		Backend.settle();
		assertEquals(4, rows(list, R.id.load_listview));

		IntentForResult started = row(list, R.id.load_listview, 1);
		Activity detail = Robolectric.buildActivity(BuyRoseDetailActivity_.class, started.intent).setup().get();
		assertEquals("50朵玫瑰", text(detail, R.id.vip_title_content));
		PayTask.paid = true;
		pay(detail, R.id.rb_zfb);
		until(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(53, Backend.server.user(uid).getIntValue("flowernum"));

		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
		Backend.settle();
		assertEquals(53, UserInfoManager.getUserInfoInstance().getFlowernum());
	}

	/** Unpaid, either way on either buy screen: an order is stored, the screen stays, nothing is granted. */
	@Test
	public void unpaidChangesNothing() throws Exception {
		int uid = user("13800001603", 3);
		VipList vip = Robolectric.buildActivity(VipList_.class).setup().get();
		Backend.settle();
		Activity rose = Robolectric.buildActivity(BuyRoseListActivity_.class).setup().get();
		Backend.settle();
		Activity[] lists = { vip, rose };
		int[] listIds = { R.id.buy_listview, R.id.load_listview };
		Class<?>[] details = { BuyVipDetailActivity_.class, BuyRoseDetailActivity_.class };
		for (int i = 0; i < 2; i++) {
			Intent intent = row(lists[i], listIds[i], 0).intent;
			Activity detail = Robolectric.buildActivity(details[i].asSubclass(Activity.class), intent).setup().get();
			for (int way : new int[] { R.id.rb_zfb, R.id.rb_wchat }) {
				pay(detail, way);
				Thread.sleep(300);
				Backend.settle();
				assertFalse(detail.isFinishing());
			}
		}
		assertEquals(4, Backend.server.store.table("orders").size());
		assertEquals(0, paidOrders());
		assertEquals(0, Backend.server.user(uid).getIntValue("vipexpire"));
		assertEquals(3, Backend.server.user(uid).getIntValue("flowernum"));
		assertFalse(UserInfoManager.getUserInfoInstance().isVip());
		assertEquals(3, UserInfoManager.getUserInfoInstance().getFlowernum());
	}

	private static Activity wallet() throws Exception {
		Activity a = Robolectric.buildActivity(MyWallteActivity_.class).setup().get();
		Backend.settle();
		return a;
	}

	/** Taps exchange item position (1 = first; 0 is the header), types the phone and presses OK when the dialog opens. */
	private static Dialog exchange(Activity wallet, int position, String phone) throws Exception {
		ListView lv = wallet.findViewById(R.id.load_listview);
		lv.performItemClick(null, position, 0);
		Dialog input = ShadowDialog.getLatestDialog();
		if (input == null || !input.isShowing())
			return null;
		((TextView) input.findViewById(R.id.dialog_generic_htv_input)).setText(phone);
		input.findViewById(R.id.dialog_generic_btn_button2).performClick();
		Backend.settle();
		return input;
	}

	/** The exchange items from the catalogue; roses for phone credit, taken and recorded by the server. */
	@Test
	public void exchangeRoses() throws Exception {
		int uid = user("13800001604", 150);
		Activity a = wallet();
		ListView lv = a.findViewById(R.id.load_listview);
		assertEquals(3, rows(a, R.id.load_listview));
		assertEquals("当前玫瑰：150朵", ((TextView) lv.findViewById(R.id.user_rose_num)).getText().toString());

		Dialog input = exchange(a, 1, "13912345678");
		assertEquals("请输入要充值的手机号", ((TextView) input.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		assertEquals(50, Backend.server.user(uid).getIntValue("flowernum"));
		JSONObject record = Backend.server.store.first("exchanges", e -> e.getIntValue("uid") == uid);
		assertEquals("13912345678", record.getString("telephone"));
		assertEquals(10, record.getIntValue("telfare"));
		assertEquals("兑换成功,我们将在2-3个工作日充值",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		assertEquals("当前玫瑰：50朵", ((TextView) lv.findViewById(R.id.user_rose_num)).getText().toString());
	}

	/** Refused: too few roses here (no dialog) or on the server (its message), and an empty phone by the dialog. */
	@Test
	public void exchangeRefused() throws Exception {
		int uid = user("13800001605", 150);
		Activity a = wallet();
		Dialog first = exchange(a, 2, "13912345678");
		assertSame(null, first);
		assertEquals("玫瑰数不够", ShadowToast.getTextOfLatestToast());

		exchange(a, 1, "");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		Backend.server.user(uid).put("flowernum", 40); // spent elsewhere since the app last heard
		ShadowToast.reset();
		assertNotSame(null, exchange(a, 1, "13912345678"));
		assertEquals("玫瑰数不够", ShadowToast.getTextOfLatestToast());
		assertEquals(40, Backend.server.user(uid).getIntValue("flowernum"));
		assertSame(null, Backend.server.store.first("exchanges", e -> e.getIntValue("uid") == uid));
	}
}
