package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.widget.recyclerview.XRecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its model tab against the stand-in server: feeds, follow, discovery, location, update. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** A model account (sex 0 woman, 1 man; age in years) that publishes one picture post through the app's request code. */
	private static int model(String phone, int sex, int age) throws Exception {
		int uid = Backend.account(phone, "secret1");
		Backend.postAs(uid, "s/perfectui", "username", "u" + phone.substring(7), "sex", String.valueOf(sex),
				"birthday", String.valueOf(com.dorlelin.model.utils.Common.getOldDate(age) - 86400), "cityName", "杭州",
				"ismodel", "1");
		return uid;
	}

	private static void publish(String phone, String text) throws Exception {
		Backend.login(phone, "secret1");
		File pic = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", pic);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", text);
		params.put("picnames", "pic1");
		params.put("pic1", pic);
		WebSyncApi.submitrequest("a/releaseDS", params);
	}

	/** The main screen of the account, as login opens it (with the chat password). */
	private static Activity main(String phone) throws Exception {
		Backend.login(phone, "secret1");
		JSONObject user = Backend.server.store.first("users", u -> phone.equals(u.getString("telephone")));
		Intent intent = new Intent().putExtra("psw", user.getString("chatpsw"));
		Activity a = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
		Backend.settle();
		return a;
	}

	/** Jobs 15, 17: the waterfall shows a model's post; follow takes its card out. */
	@Test
	public void recommendedFeedAndFollow() throws Exception {
		int lily = model("13800000101", 0, 24);
		publish("13800000101", "第一张");
		model("13800000102", 1, 30);
		Activity a = main("13800000102");
		XRecyclerView feed = (XRecyclerView) a.findViewById(R.id.xlistview);
		assertEquals(2, feed.getAdapter().getItemCount());
		View card = feed.getChildAt(1);
		card.findViewById(R.id.rl_focus).performClick();
		Backend.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, feed.getAdapter().getItemCount());
		assertNotNull(Backend.server.store.first("follows", f -> f.getIntValue("target") == lily));
	}
}
