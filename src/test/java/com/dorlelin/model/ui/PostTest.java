/*
 * Drives the app's post screens under Robolectric against the in-process Backend, then checks both
 * the views and the records the server keeps. Each test creates accounts and logs in. It then
 * either seeds posts straight into the store with post() or publishes through the app. Screens are
 * opened from a DynamicModel rendered for a chosen viewer. Clicks that send requests are followed
 * by Backend.settle() before results are read. The helpers read the comment list, type into the
 * reply popup and open the action sheet, so the tests only name views and expected values.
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.Reply;
import com.dorlelin.model.ui.adpter.itemview.DynamicDetailHolder;
import com.dorlelin.model.ui.adpter.itemview.ReplyPicDetailHolder;

import backend.Posts;
import backend.Server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The post jobs against the stand-in server: publish, read, like, comment and reply, report and block, delete, share. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts the Backend anew before making its own accounts and posts.
		Backend.start();
	}

	@After
	public void tearDown() {
		// Only publishAPicturepost sets this property; clearing it keeps its location fix from
		// reaching later tests in the same JVM.
		System.clearProperty("location.fix");
		Backend.stop();
	}

	/** A post of uid's stored as a/releaseDS stores one; pics are file names. */
	private static int post(int uid, String... pics) {
		// Writes the record directly into the store, skipping the app and the a/releaseDS request.
		JSONObject p = new JSONObject();
		p.put("uid", uid);
		p.put("content", "海边的一天");
		p.put("dateline", Server.now());
		JSONArray list = new JSONArray();
		for (String name : pics) {
			// Each picture becomes an object holding only its name, so no width or height is
			// stored for seeded posts.
			JSONObject pic = new JSONObject();
			pic.put("name", name);
			list.add(pic);
		}
		p.put("pics", list);
		// insert returns the stored record; its generated id is what the tests pass around as pid.
		return Backend.server.store.insert("posts", p).getIntValue("id");
	}

	/** The post as the server hands it to the viewer in its lists. */
	private static DynamicModel model(int pid, int viewer) {
		// Rendering depends on the viewer: model(pid, fan).liked is read after each like click to
		// see the server's state for that user.
		JSONObject o = Posts.render(Backend.server, Backend.server.store.get("posts", pid), viewer);
		// Round-tripping through a JSON string lets fastjson build the DynamicModel from the
		// rendered fields.
		return JSON.parseObject(o.toJSONString(), DynamicModel.class);
	}

	private static <T extends Activity> T open(Class<T> screen, int pid, int viewer) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The screen reads its post from the "Dynamic" extra, so the viewer chosen here decides
		// what it first shows, such as the liked state.
		intent.putExtra("Dynamic", model(pid, viewer));
		// setup() runs create, start and resume; settle() then lets the requests made on opening,
		// such as the first comment page, finish.
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		Backend.settle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into the open reply popup; presses send when the popup lets it be pressed. */
	private static boolean send(ReplyMessage popup, String text) throws Exception {
		((TextView) popup.getContentView().findViewById(R.id.et_reply_message)).setText(text);
		// The click is skipped while the button is disabled, so blank text sends nothing; the
		// result is the button's state afterwards, false for "  " and true after a real comment.
		View send = popup.getContentView().findViewById(R.id.btn_send);
		if (send.isEnabled())
			send.performClick();
		Backend.settle();
		return send.isEnabled();
	}

	/** Clicks a button of the post's action sheet (opened from view id sheet). */
	private static Dialog sheet(Activity a, int sheet) throws Exception {
		a.findViewById(sheet).performClick();
		// The sheet is whatever dialog was shown last; callers click btn_one, btn_two or a share
		// target in it.
		return ShadowDialog.getLatestDialog();
	}

	/** The list after the next frame has laid it out. */
	private static ListView shown(Activity a) {
		// Rows exist as children only after layout; idling the main looper 100 ms runs the pending
		// frame so getChildAt sees them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (ListView) a.findViewById(R.id.load_listview);
	}

	/** The comments the list shows. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Only laid-out children are read, so this returns the visible rows, not every loaded
		// comment.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Views without tv_message_reply, such as the post's own header, are left out, so its
			// tv_message is not counted as a comment.
			if (list.getChildAt(i).findViewById(R.id.tv_message_reply) != null)
				out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_message)).getText().toString());
		}
		return out;
	}

	private static List<Reply> comments(Activity a) {
		// The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// makes getCount() count comments only, laid out or not.
		Adapter adapter = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.load_listview)).getAdapter())
				.getWrappedAdapter();
		List<Reply> out = new ArrayList<Reply>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add((Reply) adapter.getItem(i));
		return out;
	}

	/** Two pictures from the album, text and place; the server keeps the post and serves its pictures; the share goes out. */
	@Test
	public void publishAPicturepost() throws Exception {
		Backend.account("13811000001", "secret1");
		Backend.login("13811000001", "secret1");
		// The city part of this fix is what the stored post's location must equal once
		// cb_show_location is ticked.
		System.setProperty("location.fix", "31.23,121.47,上海市,上海市");
		File[] files = { File.createTempFile("red", ".png"), File.createTempFile("blue", ".png") };
		for (int i = 0; i < 2; i++) {
			// Widths are 60 + i*20, so 60 and 80 pixels; the checks below tell the two uploads
			// apart by width and so also check their order.
			ImageIO.write(new BufferedImage(60 + i * 20, 40, BufferedImage.TYPE_INT_RGB), "png", files[i]);
		}
		WriteNewPicDynamic_ a = Robolectric.buildActivity(WriteNewPicDynamic_.class).setup().get();
		Backend.settle();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.sg_showall);
		// Each grid cell opens a dialog whose btn_photo must start an ACTION_PICK; the result
		// hands back the temp file's URI as the chosen picture.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(null, i, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[i])));
		}
		((TextView) a.findViewById(R.id.tv_write)).setText("新照片");
		a.findViewById(R.id.cb_show_location).performClick();
		a.findViewById(R.id.sharewechat).performClick();
		// The action bar's right text submits; with sharewechat ticked the app also shares, hence
		// the share toast checked below.
		a.findViewById(R.id.commonui_actionbar_right_text).performClick();
		Backend.settle();

		assertTrue(a.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Only one post exists in this test, so the first match is the new one.
		JSONObject stored = Backend.server.store.first("posts", p -> true);
		assertEquals("新照片", stored.getString("content"));
		assertEquals("上海市", stored.getString("location"));
		JSONArray pics = stored.getJSONArray("pics");
		assertEquals(2, pics.size());
		assertEquals(80, pics.getJSONObject(1).getIntValue("width"));
		// Fetching the first picture over HTTP from the server's URL shows the file itself was
		// kept, not just its name.
		try (InputStream in = new URL(Backend.server.url(pics.getJSONObject(0).getString("name"))).openStream()) {
			assertEquals(60, ImageIO.read(in).getWidth());
		}
	}

	/** The post from its model, its pictures open the browser, and its comments page by page. */
	@Test
	public void readAPostAndItsComments() throws Exception {
		int author = Backend.account("13811000002", "secret1");
		int pid = post(author, "a.jpg", "b.jpg");
		// Eleven comments, so the first page of 10 leaves one for onLoad() to fetch.
		for (int i = 1; i <= 11; i++)
			Backend.postAs(author, "a/reply", "pid", "" + pid, "content", "评论" + i);
		Backend.login("13811000002", "secret1");
		DynamicDetailPicActivity_ a = open(DynamicDetailPicActivity_.class, pid, author);
		assertEquals("海边的一天", text(a, R.id.tv_message));
		assertEquals("11", text(a, R.id.tv_reply_num));
		assertEquals(10, comments(a).size());
		assertEquals("评论11", comments(a).get(0).replyinfo.content);
		// onLoad() requests the next page, which must append the remaining comment to reach 11.
		a.onLoad();
		Backend.settle();
		assertEquals(11, comments(a).size());

		// The album sits in a list row, so shown() lays the list out first.
		AdapterView<?> album = (AdapterView<?>) shown(a).findViewById(R.id.sgv_user_album);
		assertEquals(2, album.getCount());
		album.getChildAt(1).findViewById(R.id.iv_image).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageBrowserActivity_.class.getName(), browser.getComponent().getClassName());
		assertEquals(1, browser.getIntExtra("position", -1));
		assertEquals(2, ((List<?>) browser.getSerializableExtra("images")).size());
	}

	/** Like and unlike on the detail screens; the count and the server's likes follow, also for a post liked before. */
	@Test
	public void likeAndUnlike() throws Exception {
		int author = Backend.account("13811000003", "secret1");
		int fan = Backend.account("13811000004", "secret1");
		int pid = post(author);
		// The author's own like makes the count start at 1, so the fan's like and unlike move it 1
		// to 2 to 1.
		Backend.postAs(author, "a/like", "pid", "" + pid);
		Backend.login("13811000004", "secret1");
		DynamicDetailPicActivity_ a = open(DynamicDetailPicActivity_.class, pid, fan);
		assertEquals("1", text(a, R.id.tv_flower_num));
		a.findViewById(R.id.ll_send_flower).performClick();
		Backend.settle();
		assertEquals("2", text(a, R.id.tv_flower_num));
		assertTrue(model(pid, fan).liked);
		a.findViewById(R.id.ll_send_flower).performClick();
		Backend.settle();
		assertEquals("1", text(a, R.id.tv_flower_num));
		assertFalse(model(pid, fan).liked);

		// The fan likes through the server with no screen open, and the post gains a video and
		// cover so the video detail screen can be used.
		Backend.postAs(fan, "a/like", "pid", "" + pid);
		Backend.server.store.get("posts", pid).put("video", "v.mp4");
		Backend.server.store.get("posts", pid).put("cover", "c.jpg");
		DynamicDetailVideoActivity_ v = open(DynamicDetailVideoActivity_.class, pid, fan);
		v.findViewById(R.id.ll_send_flower).performClick();
		Backend.settle();
		// The model already says liked, so this click unlikes; only the author's like remains, 1
		// on screen and on the server.
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(v, R.id.tv_flower_num));
		assertEquals(1, model(pid, fan).likenum);
	}

	/** A comment on the post, then the author answers it from its row; both are listed; an empty comment can't be sent. */
	@Test
	public void commentAndReply() throws Exception {
		int author = Backend.account("13811000005", "secret1");
		int fan = Backend.account("13811000006", "secret1");
		int pid = post(author);
		Backend.login("13811000006", "secret1");
		DynamicDetailPicActivity_ a = open(DynamicDetailPicActivity_.class, pid, fan);
		a.findViewById(R.id.ll_reply).performClick();
		// Opening the popup with nothing typed leaves send disabled.
		assertFalse(a.replyMessage.getContentView().findViewById(R.id.btn_send).isEnabled());
		assertFalse(send(a.replyMessage, "  "));
		// The server refuses a blank comment on its own as well, with code 1003.
		assertEquals(1003, Backend.postAs(fan, "a/reply", "pid", "" + pid, "content", " ").getIntValue("code"));
		assertTrue(send(a.replyMessage, "真好看"));
		assertEquals("1", text(a, R.id.tv_reply_num));
		assertEquals("[真好看]", rows(shown(a)).toString());

		// Logging in as the author and reopening makes the answer come from the author.
		Backend.login("13811000005", "secret1");
		a = open(DynamicDetailPicActivity_.class, pid, author);
		// Child 1 is the fan's comment row, below the header; its reply link opens the popup that
		// ReplyPicDetailHolder hands out statically.
		shown(a).getChildAt(1).findViewById(R.id.tv_message_reply).performClick();
		send(ReplyPicDetailHolder.getReplyMessage(), "谢谢");
		JSONObject first = Backend.server.store.first("replies", r -> true);
		JSONObject answer = Backend.server.store.first("replies", r -> "谢谢".equals(r.getString("content")));
		// The answer's rid points at the fan's comment, linking the two records.
		assertEquals(first.getIntValue("id"), answer.getIntValue("rid"));
		assertEquals("2", text(a, R.id.tv_reply_num));
		// The answer lists first, naming both users, followed by the original comment.
		assertEquals("[用户" + author + "   回复   用户" + fan + ":谢谢, 真好看]", rows(shown(a)).toString());
	}

	/** Another's post offers report and block; both are stored, and the blocked user's posts and greetings stop. */
	@Test
	public void reportAndBlock() throws Exception {
		int author = Backend.account("13811000007", "secret1");
		int fan = Backend.account("13811000008", "secret1");
		int pid = post(author);
		Backend.login("13811000008", "secret1");
		DynamicDetailPicActivity_ a = open(DynamicDetailPicActivity_.class, pid, fan);
		// For someone else's post the ll_share sheet offers report as btn_one and block as
		// btn_two.
		Dialog sheet = sheet(a, R.id.ll_share);
		assertEquals("举报", ((TextView) sheet.findViewById(R.id.btn_one)).getText().toString());
		sheet.findViewById(R.id.btn_one).performClick();
		Backend.settle();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JSONObject report = Backend.server.store.first("reports", r -> true);
		assertEquals(fan, report.getIntValue("uid"));
		// Type 1 marks a post report with the pid as target; ProfileTest sees type 2 for a report
		// on a user.
		assertEquals(1, report.getIntValue("type"));
		assertEquals(pid, report.getIntValue("target"));

		sheet(a, R.id.ll_share).findViewById(R.id.btn_two).performClick();
		Backend.settle();
		assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
		// After blocking, the fan's visible posts no longer include the author's only post, and
		// the author's greeting to the fan stores nothing.
		assertTrue(Posts.visible(Backend.server, fan, p -> true).isEmpty());
		Backend.postAs(author, "a/sayhi", "sayhiUids", "" + fan);
		assertTrue(Backend.server.store.table("sayhi").isEmpty());
	}

	/** One's own post offers delete only; it leaves the lists; no one else may delete a post. */
	@Test
	public void deleteOwnPost() throws Exception {
		int author = Backend.account("13811000009", "secret1");
		int other = Backend.account("13811000010", "secret1");
		int pid = post(author);
		// Another user's delete is refused with 1003 before the owner tries.
		assertEquals(1003, Backend.postAs(other, "a/deleteDS", "pids", "" + pid).getIntValue("code"));
		Backend.login("13811000009", "secret1");
		DynamicDetailPicActivity_ a = open(DynamicDetailPicActivity_.class, pid, author);
		Dialog sheet = sheet(a, R.id.ll_share);
		assertEquals("删除", ((TextView) sheet.findViewById(R.id.btn_one)).getText().toString());
		// On one's own post btn_one deletes and btn_two is hidden.
		assertEquals(View.GONE, sheet.findViewById(R.id.btn_two).getVisibility());
		sheet.findViewById(R.id.btn_one).performClick();
		Backend.settle();
		assertTrue(a.isFinishing());
		assertTrue(Posts.visible(Backend.server, other, p -> true).isEmpty());
	}

	/** Sharing a post through the action sheet. */
	@Test
	public void sharePost() throws Exception {
		int author = Backend.account("13811000011", "secret1");
		Backend.login("13811000011", "secret1");
		DynamicDetailPicActivity_ a = open(DynamicDetailPicActivity_.class, post(author), author);
		sheet(a, R.id.ll_share).findViewById(R.id.img_share_sina).performClick();
		Backend.settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** The list rows carry the same actions: like, and delete of one's own post from the row. */
	@Test
	public void rowsLikeAndDelete() throws Exception {
		int author = Backend.account("13811000012", "secret1");
		int pid = post(author);
		Backend.login("13811000012", "secret1");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<DynamicModel> posts = new ArrayList<DynamicModel>();
		posts.add(model(pid, author));
		WArrayAdapter<DynamicModel, DynamicDetailHolder> adapter = new WArrayAdapter<DynamicModel, DynamicDetailHolder>(
				host, posts, new DynamicDetailHolder(() -> { }));
		// getView with no recycled view inflates a fresh row bound to the single model.
		View row = adapter.getView(0, null, new ListView(host));
		row.findViewById(R.id.ll_send_flower).performClick();
		Backend.settle();
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_flower_num)).getText().toString());
		assertNotNull(Backend.server.store.first("likes", l -> l.getIntValue("pid") == pid));
		// Own post, so the sheet's btn_one deletes, which removes the model from the adapter's
		// backing list.
		row.findViewById(R.id.ll_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
		Backend.settle();
		assertTrue(posts.isEmpty());
		// The stored record stays, flagged deleted, rather than being removed from the store.
		assertTrue(Backend.server.store.get("posts", pid).getBooleanValue("deleted"));
	}
}
