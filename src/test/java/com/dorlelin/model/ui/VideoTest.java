/*
 * Robolectric tests that drive the video tab against a local Backend, which is started fresh
 * before each test and stopped after it. Helpers publish videos through the app's own request
 * code, host fragments in a plain FragmentActivity, and read the list rows straight from the
 * adapter. The tests check list order and paging, the rose paywall, rankings, the plugin download
 * and the record-and-publish flow. Backend.login must come before a screen is built, because each
 * screen loads as whoever is logged in at that moment.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.model.VideoModel;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.UserInfoManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The video tab: video lists, the rose paywall, the rankings, recording and publishing. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * One password shared by every account created here; publish logs in with it.
	 */
	private static final String PW = "secret1";

	@Before
	public void setUp() throws Exception {
		// Each test starts from an empty store, so the first post published in a test has id 1,
		// which the like and paywall requests rely on.
		Backend.start();
		// Every media source reports a 10000 ms duration with no preparation delay, so a row's
		// player becomes ready as soon as it is started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Temp file holding size zero bytes; only its presence and length matter as an upload body.
	 */
	private static File file(String suffix, int size) throws Exception {
		File f = File.createTempFile("video", suffix);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/** A video published as that account through the app's request code (multipart). */
	private static void publish(String phone, String content) throws Exception {
		// Logs in first so that the logged-in account becomes the post's author.
		Backend.login(phone, PW);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("content", content);
		p.put("video", file(".mp4", 4096));
		p.put("videoCover", file(".jpg", 512));
		WebSyncApi.submitrequest("a/releaseVS", p);
	}

	/**
	 * commitNow attaches the fragment synchronously so its view exists and its first load is sent;
	 * settle lets that response arrive before the rows are read.
	 */
	private static <F extends Fragment> F show(F fragment) throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		Backend.settle();
		return fragment;
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.load_listview);
	}

	/** The posts' texts in the rows of the fragment's list, comma-joined, and then the list's footer. */
	private static String rows(Fragment f) {
		// The adapter's last item is the footer, so the loop stops one short of the count; with
		// two posts the count is 3, giving "post,post," followed by the footer's text.
		ListView list = list(f);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_message)).getText())
					.append(",");
		return out.append(((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText())
				.toString();
	}

	/**
	 * Polls at most 500 times, about 10 ms apart, idling the main looper so that posted callbacks
	 * run; it returns quietly on timeout, so callers assert afterwards.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last pause and idle let work queued just after the condition became true finish.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The list's first row, as on screen: the host's display gives its video view a surface (the
	 * host's media player plays any file).
	 */
	private static View first(Fragment f) {
		// Takes the attached child rather than a freshly inflated view, because the click and the
		// playback must reach the row on screen.
		View row = list(f).getChildAt(0);
		TextureView video = (TextureView) row.findViewById(R.id.vtv_videoplay);
		// Hands the row's own surface listener a new texture, which the row's player needs before
		// it can play.
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		return row;
	}

	/** The row's video, fetched, plays: its cover is gone. */
	private static void assertPlays(View row) throws Exception {
		View cover = row.findViewById(R.id.sdv_videothumbnail);
		// waitFor can give up without failing, so the next line turns a cover that stays visible
		// into a failure.
		waitFor(() -> cover.getVisibility() == View.GONE);
		assertEquals(View.GONE, cover.getVisibility());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Latest and recommended (most liked first) videos, followed users' ones (an empty list says so); a row opens the detail. */
	@Test
	public void videoListsAndTheDetail() throws Exception {
		int author = Backend.account("13900002101", PW);
		int viewer = Backend.account("13900002102", PW);
		publish("13900002101", "第一个");
		publish("13900002101", "第二个");
		// The viewer likes post 1, the older one, which is what puts it first in the recommended
		// list.
		Backend.postAs(viewer, "a/like", "pid", "1");
		// Logs in as the viewer last, so every list below loads as the viewer.
		Backend.login("13900002102", PW);

		VideoNewFragment latest = show(VideoNewFragment_.builder().build());
		assertEquals("第二个,第一个,没有更多了", rows(latest));
		assertEquals("第一个,第二个,没有更多了", rows(show(VideoRecommendFragment_.builder().build())));
		VideoFocusFragment focus = show(VideoFocusFragment_.builder().build());
		// Nothing is followed yet, so the adapter holds only the footer, and rows returns just the
		// empty message.
		assertEquals("暂无数据", rows(focus));
		Backend.postAs(viewer, "a/focus", "focusUid", "" + author);
		// Following is made on the server directly, so the list only shows it after a reload.
		focus.onRefresh();
		Backend.settle();
		assertEquals("第二个,第一个,没有更多了", rows(focus));

		View row = first(latest);
		row.findViewById(R.id.container_layout).performClick();
		// The click starts the detail screen; the shadow captures the intent, which is then used
		// to build that screen.
		Intent detail = shadowOf(latest.getActivity()).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(DynamicDetailVideoActivity_.class, detail).setup().get();
		assertEquals("第二个", ((TextView) a.findViewById(R.id.tv_message)).getText().toString());
	}

	/** The lists come in pages of ten; the next page follows on loading more. */
	@Test
	public void latestVideosInPages() throws Exception {
		Backend.account("13900002111", PW);
		for (int i = 1; i <= 11; i++)
			publish("13900002111", "视频" + i);
		VideoNewFragment latest = show(VideoNewFragment_.builder().build());
		// 11 posts with pages of ten give 10 rows plus the footer, and newest first means the
		// first page runs from 视频11 down to 视频2.
		assertEquals(11, list(latest).getAdapter().getCount());
		assertTrue(rows(latest).endsWith("视频2,上拉加载更多"));
		// onLoad fetches the second page, which holds the single remaining post, and the footer
		// switches to its last-page text.
		latest.onLoad();
		Backend.settle();
		assertTrue(rows(latest).endsWith("视频2,视频1,没有更多了"));
	}

	/**
	 * The paywall's three branches: the author plays at once; enough roses pay the server's
	 * price once (the roses move, the video plays); too few lead to buying roses, and the server
	 * refuses such a payment too.
	 */
	@Test
	public void paywall() throws Exception {
		int author = Backend.account("13900002201", PW);
		int rich = Backend.account("13900002202", PW);
		int poor = Backend.account("13900002203", PW);
		// The asserted dialog shows a price of 3, so rich can pay it and poor cannot.
		Backend.server.user(rich).put("flowernum", 5);
		Backend.server.user(poor).put("flowernum", 2);
		publish("13900002201", "付费视频");

		// publish left the author logged in, so this first list is seen as the author.
		View row = first(show(VideoNewFragment_.builder().build()));
		row.findViewById(R.id.sl_video).performClick();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertPlays(row);

		Backend.login("13900002202", PW);
		VideoNewFragment f = show(VideoNewFragment_.builder().build());
		row = first(f);
		row.findViewById(R.id.sl_video).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("亲，查看该视频需要消耗3朵玫瑰，当前玫瑰5朵。", text(ask, R.id.dialog_generic_htv_message));
		ask.findViewById(R.id.dialog_generic_btn_button1).performClick();
		// After settling, the local count is 5 − 3 = 2, and the author, who started with none,
		// holds 3.
		Backend.settle();
		assertEquals(2, UserInfoManager.getUserInfoInstance().getFlowernum());
		assertEquals(3, Backend.server.user(author).getIntValue("flowernum"));
		assertPlays(row);
		f.onRefresh();
		Backend.settle();
		// Counts the dialogs before the second click, so that an unchanged count after the reload
		// proves no new dialog opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		row = first(f);
		row.findViewById(R.id.sl_video).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // bought: not asked again
		assertPlays(row);

		Backend.login("13900002203", PW);
		f = show(VideoNewFragment_.builder().build());
		first(f).findViewById(R.id.sl_video).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		Dialog shop = ShadowDialog.getLatestDialog();
		assertEquals("亲，您的玫瑰数量不足，请到商城点击购买!", text(shop, R.id.dialog_generic_htv_message));
		shop.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(BuyRoseListActivity_.class.getName(),
				shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
		// Sends the same payment as poor directly with the app bypassed; the server answers with
		// the refusal code the test expects.
		JSONObject refused = Backend.postAs(poor, "a/sendFlower", "targetUid", "" + author, "flowernum", "3", "postid", "1");
		assertEquals(1003, refused.getIntValue("code"));
		// Only rich's earlier payment is recorded, and poor keeps both roses.
		assertEquals(1, Backend.server.store.table("roses").size());
		assertEquals(2, Backend.server.user(poor).getIntValue("flowernum"));
	}

	private static String names(String path, int viewer, int listType) throws Exception {
		StringBuilder out = new StringBuilder();
		// Each entry appends its username and rose count, for example "用户5" followed by 8 gives
		// "用户58"; entries are separated by spaces.
		for (Object u : Backend.postAs(viewer, path, "listType", "" + listType).getJSONArray("result"))
			out.append(((JSONObject) u).getString("username")).append(((JSONObject) u).getIntValue("flowernum")).append(" ");
		return out.toString().trim();
	}

	/** The rankings from the roses recorded: received (charm) or sent (big spender), in the last day, week or ever. */
	@Test
	public void rankings() throws Exception {
		int a = Backend.account("13900002301", PW);
		int b = Backend.account("13900002302", PW);
		int c = Backend.account("13900002303", PW);
		Backend.server.user(b).put("flowernum", 10);
		Backend.server.user(c).put("flowernum", 10);
		// Recent roses: b sends 5 to a, and c sends 1 to a and 2 to b.
		Backend.postAs(b, "a/sendFlower", "targetUid", "" + a, "flowernum", "5");
		Backend.postAs(c, "a/sendFlower", "targetUid", "" + a, "flowernum", "1");
		Backend.postAs(c, "a/sendFlower", "targetUid", "" + b, "flowernum", "2");
		JSONObject older = new JSONObject();
		older.put("uid", c);
		older.put("target", b);
		older.put("num", 6);
		older.put("pid", 0);
		// dateline is in seconds; subtracting 3 × 86400 dates this 6-rose gift from c to b three
		// days back.
		older.put("dateline", (int) (System.currentTimeMillis() / 1000) - 3 * 86400);
		Backend.server.store.insert("roses", older);
		Backend.login("13900002303", PW);

		Activity ranks = Robolectric.buildActivity(VideoRanklistActivity_.class).setup().get();
		Backend.settle();
		// The screen's default received ranking excludes the older record: a has 5 + 1 = 6, ahead
		// of b's 2.
		assertEquals("用户" + a, ((TextView) ranks.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("收到6朵玫瑰", ((TextView) ranks.findViewById(R.id.tv_meigui_num)).getText().toString());
		assertEquals("用户" + b, ((TextView) ranks.findViewById(R.id.tv_username_2)).getText().toString());
		// listType 2 includes the older record: b has 2 + 6 = 8, ahead of a's 6.
		assertEquals("用户" + b + "8 用户" + a + "6", names("l/goddess", c, 2));
		// listType 1 leaves the older record out: b sent 5 and c sent 1 + 2 = 3.
		assertEquals("用户" + b + "5 用户" + c + "3", names("l/tuhao", c, 1));
		// listType 3 counts it: c sent 3 + 6 = 9, ahead of b's 5.
		assertEquals("用户" + c + "9 用户" + b + "5", names("l/tuhao", c, 3));
	}

	/** The video screen's record button, its fragment. */
	private static VideoFragment videoTab(Activity main) throws Exception {
		main.findViewById(R.id.nbi_video).performClick();
		Backend.settle();
		// Finds the tab by type among the activity's fragments, failing the test if none is
		// attached.
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
			if (f instanceof VideoFragment)
				return (VideoFragment) f;
		throw new AssertionError("no video tab");
	}

	/** Without the recorder: the plugin comes from the catalogue's URL and goes to the package installer. */
	@Test
	public void pluginDownloadedWhenMissing() throws Exception {
		Backend.account("13900002401", PW);
		Backend.login("13900002401", PW);
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Backend.settle();
		// No recorder package is installed here, so the record button asks to download it.
		videoTab(main).getView().findViewById(R.id.commonui_actionbar_right_container).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("未安装视频拍摄插件,是否下载安装", text(ask, R.id.dialog_generic_htv_message));
		ask.findViewById(R.id.dialog_generic_btn_button1).performClick();
		Backend.settle();
		waitFor(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The download is compared byte for byte with the file the Backend serves.
		File apk = new File(Common.dirPathMaps.get("update"), "ModelVideoPlugin.apk");
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/backend/files/ModelVideoPlugin.apk").toPath()),
				Files.readAllBytes(apk.toPath())));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** With the recorder: its recording reaches the publish screen, which uploads it; stored, priced by the catalogue, listed at once. */
	@Test
	public void recordingPublished() throws Exception {
		Backend.account("13900002411", PW);
		Backend.login("13900002411", PW);
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.dorlelin.videoplugin";
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		// Registering a package under this name makes the app treat the recorder as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Backend.settle();
		videoTab(main);
		main.findViewById(R.id.nbi_me).performClick(); // the video tab's view is built anew on return
		videoTab(main).getView().findViewById(R.id.commonui_actionbar_right_container).performClick();
		ShadowActivity.IntentForResult recorder = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.dorlelin.recoderplugin", recorder.intent.getAction());

		// the recorder writes into the folder it was given and answers with the video and its cover
		File video = new File(recorder.intent.getStringExtra("path"), "rec.mp4");
		File cover = new File(recorder.intent.getStringExtra("path"), "rec.jpg");
		Files.write(video.toPath(), new byte[] { 1, 2, 3, 4 });
		Files.write(cover.toPath(), new byte[] { 5, 6 });
		Intent recorded = new Intent().putExtra("path", video.getPath()).putExtra("imagePath", cover.getPath());
		// Returns RESULT_OK with the two paths, as the recorder would.
		shadowOf(main).receiveResult(recorder.intent, Activity.RESULT_OK, recorded);
		ShadowActivity.IntentForResult write = shadowOf(main).getNextStartedActivityForResult();
		// The app then opens the publish screen for a result with request code 2, passing the
		// recording's path in a VideoModel.
		assertEquals(2, write.requestCode);
		assertEquals(video.getPath(), ((VideoModel) write.intent.getSerializableExtra("VideoInfo")).videoPath);

		// Built from the intent the app started, so it receives that same VideoModel.
		Activity a = Robolectric.buildActivity(WriteNewVideoDynamic_.class, write.intent).setup().get();
		((TextView) a.findViewById(R.id.tv_write)).setText("我的视频");
		a.findViewById(R.id.commonui_actionbar_right_text).performClick();
		Backend.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The publish screen deletes the local recording once it has been uploaded.
		assertFalse(video.exists());
		JSONObject post = Backend.server.store.get("posts", 1);
		assertEquals("我的视频", post.getString("content"));
		// The price comes from the server's catalogue; the app sent none.
		assertEquals(3, post.getIntValue("price"));
		try (InputStream in = new URL(Backend.server.url(post.getString("video"))).openStream()) {
			// The stored video holds the 4 recorded bytes.
			assertEquals(4, in.read(new byte[8]));
		}
		// Passes the publish screen's result back to main, as the system would, which makes the
		// tab's list reload.
		shadowOf(main).receiveResult(write.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		Backend.settle();
		// The tab's first child fragment is the list, and it already shows the new post.
		assertEquals("我的视频,没有更多了", rows(videoTab(main).getChildFragmentManager().getFragments().get(0)));
	}
}
