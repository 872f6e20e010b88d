/*
 * Shows a numbered horizontal progress bar in a non-cancelable dialog; callers set its maximum and
 * its current value through the two setters.
 */
package com.dorlelin.model.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.dorlelin.model.R;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.widget.HorizontalProgressBarWithNumber;

public class DownLoadDialog extends Dialog {

	private LinearLayout mLayoutRoot;
	private HorizontalProgressBarWithNumber progress;

	public DownLoadDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_download);
		mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
		progress = (HorizontalProgressBarWithNumber) findViewById(R.id.id_progress);

		// Back presses cannot dismiss it, so the code that shows it must also dismiss it.
		setCancelable(false);

		AppConfigPB appConfigPB = AppConfigManager.getInitedAppConfig();
		int screenwidth = appConfigPB.getScreenwidth();
		// Width is 80 percent of the configured screen width, computed in integer steps: 1080 / 10
		// * 8 = 864, and 1085 also gives 864 because the division truncates first.
		mLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(screenwidth / 10 * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置ProgressBar的最大进度值
	 * @param maxProgress
	 */
	public void setMaxProgress(int maxProgress) {
		progress.setMax(maxProgress);
	}

	/**
	 * 设置ProgressBar的当前进度值
	 * @param nowProgress
	 */
	public void setProgress(int nowProgress) {
		progress.setProgress(nowProgress);
	}
}
