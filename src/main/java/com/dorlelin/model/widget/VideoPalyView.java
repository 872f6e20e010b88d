/*
 * Square video tile that layers a thumbnail and a state overlay over a texture video view, and
 * plays a clip from a local cache file. setVideoUrl must come before paly, which plays the cached
 * file if present or otherwise calls the video view's OnDownLoadingListener. The
 * OnDownLoadingListener callback here downloads on a daemon thread, shows progress on the overlay,
 * and plays the file when done. The isDownloadVideo and isChange flags block duplicate downloads
 * and cancel auto-play after reset.
 */
package com.dorlelin.model.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.R;
import com.dorlelin.model.download.DownLoadListener;
import com.dorlelin.model.download.DownloadTask;
import com.dorlelin.model.ui.adpter.itemview.VideoDetailHolder;
import com.dorlelin.model.utils.Common;

import java.io.File;

public class VideoPalyView extends RelativeLayout implements VideoPlayTextureView.MediaStateLitenser {

	public SimpleDraweeView mVideoThumbnail;
	private VideoPlayTextureView mContentVideo;
	private VideoStateView mVideoState;

	// 视频下载本地地址
	private String mLocalVideoPath = "";
	/**
	 * Both stay empty until setVideoUrl, so paly does nothing before it.
	 */
	private String mVideoNetUrl = "";

	/**
	 * Set when a download starts and cleared by reset, so a download finishing after reset does
	 * not start playback.
	 */
	private boolean isChange;
	private boolean isDownloadVideo;
	private Context mContext;

	public VideoPalyView(Context context) {
		super(context);
		init();

	}

	public VideoPalyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VideoPalyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.inflate_video_play, this);
		this.mVideoThumbnail = (SimpleDraweeView) findViewById(R.id.sdv_videothumbnail);
		this.mContentVideo = (VideoPlayTextureView) findViewById(R.id.vtv_videoplay);
		this.mVideoState = (VideoStateView) findViewById(R.id.vs_videopaly);
		mContentVideo.setMediaStateLitenser(this);
		mContext = getContext();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		// 高度取测量宽度，保持正方形
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth(), MeasureSpec.EXACTLY);
		// Using the width spec for both axes measures the view as width by width, e.g. a
		// 1080-pixel width gives 1080 by 1080 whatever height was offered.
		super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);
	}

	public void reset() {
		isChange = false;
		mContentVideo.reset();
		mVideoState.setVisibility(View.VISIBLE);
		mVideoThumbnail.setVisibility(View.VISIBLE);
	}

	public void setChange(boolean ischage) {
		isChange = ischage;
	}

	public void setVideoUrl(String videourl) {
		mVideoNetUrl = videourl;
		// The same URL always maps to the same file under external storage /model/video, so a
		// finished download is reused.
		mLocalVideoPath = Environment.getExternalStorageDirectory()
				+ "/model/video/" + Common.md5(videourl) + ".mp4";
	}

	public void setVideoThumbnail(Uri url) {
		mVideoThumbnail.setImageURI(url);
	}

	public void paly() {
		// Returning during a download prevents a second task for the same file.
		if (Common.empty(mVideoNetUrl) || isDownloadVideo)
			return;

		File localfile = new File(mLocalVideoPath);

		if (localfile != null && localfile.exists()) {
			mContentVideo.play(mLocalVideoPath);
		} else
			mContentVideo.OnDownLoadingListener();
	}

	@Override
	public void OnCompletionListener() {
		mContentVideo.reset();
		VideoDetailHolder.lastVideo = null;
		mVideoState.setVisibility(View.VISIBLE);
		mVideoThumbnail.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnPrepareListener() {

	}

	@Override
	public void OnPauseListener() {
		mVideoState.setVisibility(View.VISIBLE);

	}

	@Override
	public void OnPlayListener() {
		mVideoState.setVisibility(View.GONE);
		mVideoThumbnail.setVisibility(View.GONE);
	}

	@Override
	public void OnDownLoadingListener() {

		mVideoState.setVisibility(View.GONE);
		isDownloadVideo = true;
		isChange = true;

		// The task runs on a background thread, so view updates are posted with runOnUiThread,
		// which needs mContext to be an Activity.
		DownloadTask mDownloadTask = new DownloadTask(new DownLoadListener() {

			@Override
			public void onPercentUpdate(final int percent) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mVideoState.setVisibility(View.VISIBLE);
						mVideoState.setProgress(percent);
					}
				});
				Log.d("onPercentUpdate", percent + "");
			}

			@Override
			public void onDone(boolean isSuccess, int flag) {
				isDownloadVideo = false;
				// Plays only if the download succeeded and no reset happened meanwhile.
				if (isChange && isSuccess) {
					mVideoState.setVisibility(View.GONE);
					mContentVideo.play(mLocalVideoPath);

				}
				// Progress returns to 0 on success or failure.
				mVideoState.setProgress(0);

			}

			@Override
			public void onCancel() {
				isDownloadVideo = false;
			}
		}, mVideoNetUrl, mLocalVideoPath);
		Thread mDownloadThread = new Thread(mDownloadTask);
		// As a daemon thread, an unfinished download does not keep the process's JVM from exiting.
		mDownloadThread.setDaemon(true);
		mDownloadThread.start();

	}

}
