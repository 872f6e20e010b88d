/*
 * Shows one video full-screen in a dialog. The constructor applies the full-screen theme, and init
 * inflates the layout, finds the player, sizes it to the stored screen width and makes a tap on
 * the player start playback. setVideo loads a model into the player, resets it and returns the
 * dialog for chaining. dismiss resets the player again before the dialog closes.
 */
package com.dorlelin.model.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlelin.model.R;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.model.VideoModel;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.widget.VideoPalyView;

public class VideoDialog extends Dialog implements View.OnClickListener {
	private  VideoPalyView videoPlay ;
	public VideoDialog(Context context) {
		super(context,R.style.Theme_Light_FullScreenDialogAct);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_videoplay);
		videoPlay = (VideoPalyView) findViewById(R.id.videoplay);
		videoPlay.setOnClickListener(this);
		AppConfigPB appConfigPB= AppConfigManager.getInitedAppConfig();
		int w=appConfigPB.getScreenwidth();
		// AppConfigPB holds screen width at 0 until it is set, so this width is only right once a
		// real value has been stored.
		videoPlay.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public VideoDialog setVideo(VideoModel model) {
		videoPlay.setVideoThumbnail(Uri.parse(model.coverPath));
		videoPlay.setVideoUrl(model.coverPath);
		videoPlay.reset();
		return this;
	}


	@Override
	public void onClick(View v) {
		if (videoPlay!=null)videoPlay.paly();
	}

	@Override
	public void dismiss() {
		videoPlay.reset();
		super.dismiss();
	}
}
