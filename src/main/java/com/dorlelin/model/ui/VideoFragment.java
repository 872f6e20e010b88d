/*
 * Shows a pager of three video list tabs under an action bar whose tab strip is bound to that
 * pager. The left action opens the ranking screen. The right action launches a recording plugin,
 * or offers to install it from a local APK or download it first. Results return through
 * onActivityResult in a chain: a local video is checked and given a cover frame before the preview
 * plugin, a plugin result opens the compose screen with GO_SHARAY, and a GO_SHARAY result goes to
 * the child tabs. A download runs on DownloadThread and reports through sendMsg codes 1 to 5 to
 * LoadingHandler, using the shared fields filesize, loadsize, loadFile and dDialog.
 */
package com.dorlelin.model.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.SimpeViewPaperAdaper;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.DownLoadDialog;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.VideoModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.PagerSlidingTabStrip;
import com.dorlelin.model.widget.SimpleViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_video)
public class VideoFragment extends BaseFragment {
	@ViewById(R.id.actionbar)
	ActionBar mActionBar;
	@StringArrayRes(R.array.videoTabs)
	String[] tabsTitle;
	@ViewById(R.id.vp_video)
	SimpleViewPager videoViewpagr;
	private ActionSheet photoSheet;
	private VideoModel videoModel;
	private SimpeViewPaperAdaper mAdapter;
	private ArrayList<Fragment> mTabs;
	private FragmentActivity mContext;
	private PagerSlidingTabStrip mActionBarTabs;
	/**
	 * A single retriever is created in inintFragment, reused for each picked local video and
	 * released in onDestroy.
	 */
	private MediaMetadataRetriever mediaMeta;
	private final String mPageName = "VideoFragment";

	@AfterViews
	void inintFragment() {
		mContext = getActivity();
		// The null check keeps an existing retriever if the after-views callback runs again.
		if (mediaMeta == null) {
			mediaMeta = new MediaMetadataRetriever();
		}
		mActionBarTabs = mActionBar.setLeftImage(R.drawable.ic_video_left)
				.setRightImage(R.drawable.ic_video_right).changeMode(3)
				.getTitleTabs();
		mActionBarTabs.setShouldExpand(true);
		mActionBarTabs.setDividerColor(getResources().getColor(
				R.color.transparent));
		mActionBarTabs.setTextSize(20);
		mActionBarTabs.setIndicatorHeight(10);
		mActionBarTabs.setUnderlineColor(getResources().getColor(
				R.color.common_appcation_main_color));
		mActionBarTabs
				.setIndicatorColor(getResources().getColor(R.color.white));
		videoViewpagr.setTouchIntercept(false);
		intView();
	}

	@Click({ R.id.commonui_actionbar_left_container,
			R.id.commonui_actionbar_right_container })
	void onActionbarClick(View view) {
		switch (view.getId()) {
		case R.id.commonui_actionbar_left_container:
			Common.openActivity(mContext, VideoRanklistActivity_.class);
			break;
		case R.id.commonui_actionbar_right_container:
			if (Common.isAppInstalled(mContext, "com.dorlelin.videoplugin")) {
				Intent intent = new Intent("com.dorlelin.recoderplugin");
				// The video directory from dirPathMaps goes out as "path". The request is started
				// from the host activity, not the fragment, with JUMPVIDEOPLUGIN as its code.
				intent.putExtra("path", Common.dirPathMaps.get("video"));
				getActivity().startActivityForResult(intent, JUMPVIDEOPLUGIN);
			} else {
				TipDialog.getDialog(mContext, "未安装视频拍摄插件,是否下载安装",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								File file = new File(Common.APPBASEPATH
										+ "update/ModelVideoPlugin.apk");
								// If the APK is absent, the server is asked for the plugin URL,
								// which leads to the download; otherwise the existing file is
								// installed.
								if (file != null && !file.exists()) {
									toDoNetWork("s/checkPlugin", null);
								} else {
									Common.instanllApk(mContext,
											file.getAbsolutePath());
								}
							}
						}, null).show();
			}
			break;
		}
	}

	private void intView() {
		// The adapter pairs tab i with title i, so this order must match the videoTabs string
		// array.
		mTabs = new ArrayList<Fragment>();
		mTabs.add(VideoRecommendFragment_.builder().build());
		mTabs.add(VideoFocusFragment_.builder().build());
		mTabs.add(VideoNewFragment_.builder().build());
		mAdapter = new SimpeViewPaperAdaper(this, mTabs,
				Arrays.asList(tabsTitle));
		videoViewpagr.setAdapter(mAdapter);
		videoViewpagr.setOffscreenPageLimit(0);
		// The strip is bound after the adapter is set, so it can read the page count and titles.
		mActionBarTabs.setViewPager(videoViewpagr);

	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with onPageStart in onResume to time this page under mPageName.
		MobclickAgent.onPageEnd(mPageName);

	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计页面时长
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onDestroy() {
		if (mediaMeta != null) {
			try {
				mediaMeta.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The field is nulled after release so the retriever is not released a second time.
			mediaMeta = null;
		}
		super.onDestroy();
	}

	/**
	 * These are request codes: VIDEOFROMLOCAL for a picked video, JUMPVIDEOPLUGIN for the recorder
	 * or preview plugin, and GO_SHARAY for the compose screen.
	 */
	static final int VIDEOFROMLOCAL = 0x77;
	static final int JUMPVIDEOPLUGIN = 0x78;
	static final int GO_SHARAY = 2;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results that carry data are handled here; every result still reaches
		// super at the end.
		if (resultCode == FragmentActivity.RESULT_OK && data != null) {
			switch (requestCode) {
			case GO_SHARAY:
				// the tabs the pager holds (a view built anew keeps them, not mTabs'); those with their view reload
				for (Fragment tab : getChildFragmentManager().getFragments()) {
					if (tab.getView() != null) tab.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case VIDEOFROMLOCAL:
				// The content URI is turned into a file path, which the retriever and both intent
				// extras then use.
				String mVideo = BitmapUitl.getPath(mContext, data.getData());
				mediaMeta.setDataSource(mVideo);
				int duration = Integer.valueOf(mediaMeta
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				int videoW = Integer
						.valueOf(mediaMeta
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				int videoH = Integer
						.valueOf(mediaMeta
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				// The duration metadata is in milliseconds, so a 9500 clip passes and a 12000 clip
				// is rejected.
				if (duration > 10000) {
					// 上传视频时间超过10秒
					ToastUtil.showShort("视频时间太长");
					break;
				}
				// Only square frames pass: 480x480 continues, while 640x480 stops here.
				if (videoW != videoH) {
					// 视频宽高不等
					ToastUtil.showShort("请上传宽高相等的视频");
					break;
				}
				// The time argument is in microseconds, so 3000 takes a frame 3 ms in, near the
				// start of the clip.
				Bitmap bitmap = mediaMeta.getFrameAtTime(3000);
				String surfacePath = BitmapUitl.saveBmpToSd3(bitmap, mVideo, 100);
				Intent intent = new Intent("com.dorlelin.previewplugin");
				intent.putExtra("path", mVideo);
				intent.putExtra("imagePath", surfacePath);
				getActivity().startActivityForResult(intent, JUMPVIDEOPLUGIN);
				break;
			case JUMPVIDEOPLUGIN:
				// One model is reused across results, and its two paths are overwritten each time.
				if (videoModel == null) {
					videoModel = new VideoModel();
				}
				videoModel.coverPath = data.getStringExtra("imagePath");
				videoModel.videoPath = data.getStringExtra("path");
				Bundle bundle = new Bundle();
				bundle.putSerializable("VideoInfo", videoModel);
				// The compose screen is opened with GO_SHARAY, and its result is forwarded to the
				// tabs above.
				Common.openActivity(mContext, WriteNewVideoDynamic_.class,
						bundle, GO_SHARAY);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the download dialog from message codes: 1 sets the maximum to filesize, 2 shows
	 * loadsize, 3 reports success and opens loadFile, 4 reports the file was already present, and
	 * 5 reports failure.
	 */
	@SuppressLint("HandlerLeak")
	class LoadingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int value = msg.what;
			switch (value) {
			case 1:
				dDialog.setMaxProgress(filesize);
				break;
			case 2:
				dDialog.setProgress(loadsize);
				break;
			case 3:
				ToastUtil.showShort("下载成功！");
				dDialog.setProgress(loadsize);
				Common.openApk(loadFile, getActivity());
				dDialog.dismiss();
				break;
			case 4:
				ToastUtil.showShort("已经下载！");
				Common.openApk(loadFile, getActivity());
				dDialog.dismiss();
				break;
			case 5:
				ToastUtil.showShort("下载失败！");
				if (dDialog != null && dDialog.isShowing()) {
					dDialog.dismiss();
				}
				break;
			}
		};
	}

	/**
	 * These are written by the download thread and read when the handler processes codes 1 and 2.
	 */
	private int filesize;
	private Timer timer;
	private int loadsize;
	/**
	 * Each tick posts code 2, so the dialog's progress follows loadsize while the read loop runs.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			sendMsg(2);

		}
	};
	private boolean isexit;
	private LoadingHandler loadhandler;
	private File loadFile;
	private String pluginPath;
	private DownLoadDialog dDialog;
	/*
	 * 发送消息给handler
	 */

	private void sendMsg(int i) {
		Message msg = new Message();
		msg.what = i;
		// loadhandler must already exist; handleData creates it before starting DownloadThread.
		loadhandler.sendMessage(msg);
	}

	/**
	 * Downloads to a fixed path under the "update" directory and returns that File on success and
	 * on failure. The outcome is reported only through the handler codes.
	 */
	protected File downLoadFile(String httpUrl) {
		URL url;
		File file = new File(Common.dirPathMaps.get("update")
				+ "/ModelVideoPlugin.apk");
		try {
			url = new URL(httpUrl);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				is = conn.getInputStream();
				// If the header gives no length, this is -1, so the size check below fails and the
				// file is fetched again.
				filesize = conn.getContentLength();
				// An existing file whose size equals the reported length, for example 2345678
				// bytes on both sides, is not downloaded again and ends with code 4.
				if (file.exists() && file.length() == filesize) {
					is.close();
					conn.disconnect();
					loadFile = file;
					sendMsg(4);
					return file;
				}
				fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				loadsize = 0;
				// Code 1 is sent after filesize is known, so the dialog's maximum is set before
				// any progress arrives.
				sendMsg(1);
				conn.connect();
				int responseCode = conn.getResponseCode();
				// The body is streamed only for status codes below 400.
				if (responseCode < 400) {
					timer = new Timer(true);
					// The timer runs as a daemon and posts progress first after 500 ms, then every
					// 500 ms.
					timer.schedule(task, 500, 500);
					while (is != null) {
						int numRead = is.read(buf);
						if (numRead == -1) {
							break;
						}
						fos.write(buf, 0, numRead);
						loadsize += numRead;
						if (isexit) {
							conn.disconnect();
							timer.cancel();
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				// Both streams are closed quietly. The partial file is deleted only if its output
				// stream had been opened.
				Common.closeQuietly(fos);
				Common.closeQuietly(is);
				if (fos != null) {
					file.delete();
				}
				sendMsg(5);
				if (timer != null) {
					timer.cancel();
				}
				e.printStackTrace();
				return file;
			}
		} catch (MalformedURLException e) {
			sendMsg(5);
			if (timer != null) {
				timer.cancel();
			}
			e.printStackTrace();
			return file;
		}
		// loadFile is set before code 3 because the handler opens loadFile when it gets that code.
		loadFile = file;
		sendMsg(3);
		if (timer != null) {
			timer.cancel();
		}
		return file;
	}

	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

	public class RegisterTask extends AsyncHandle {

		private String urlStr;

		public RegisterTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// A code of 1 means success; any other value leaves the screen unchanged.
			if (1 == code) {
				if (json.has("plugin")) {
					pluginPath = json.getString("plugin");
				} else {
					// A reply without "plugin" stores an empty URL, which makes DownloadThread
					// stop early.
					pluginPath = "";
				}
				// The dialog and handler are created before the thread starts, because the
				// thread's messages use both.
				dDialog = new DownLoadDialog(mContext);
				dDialog.show();
				loadhandler = new LoadingHandler();
				DownloadThread loadthread = new DownloadThread();
				loadthread.start();
			}
		}
	}

	class DownloadThread extends Thread {
		@Override
		public void run() {
			// With no URL, the attempt ends with a toast and closes the dialog if it is showing.
			if (Common.empty(pluginPath)) {
				ToastUtil.showShort("解析出错");
				if (dDialog != null && dDialog.isShowing()) {
					dDialog.dismiss();
				}
				return;
			}
			loadFile = downLoadFile(pluginPath);
		}
	}

	// 拦截后退事件
	@Override
	protected boolean onBackPressed() {
		// Each tab is offered the back press in order, and the first one that consumes it stops
		// the loop.
		for (int i = 0; i < mTabs.size(); i++) {
			if (((BaseFragment) mTabs.get(i)).onBackPressed()) {
				return true;
			}
		}
		return false;
	}

}
