/*
 * Lets the user crop, and rotate in quarter turns, an image read from a file path, then returns
 * the path of the saved crop. The path comes from the saved state bundle after a restart, or else
 * from the intent. The decoded bitmap is given to a CropImage over the crop view, together with a
 * handler that shows or hides the progress bar. If the image cannot be loaded, the activity
 * returns result 0 and closes. The action bar's right button saves the crop and returns; its left
 * button closes with no result.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.widget.CropImage;
import com.dorlelin.model.widget.CropImageView;

/**
 * 剪裁图片
 */
public class ImageFilterCropActivity extends HeaderActivity implements
		View.OnClickListener {
	/**
	 * Message codes the handler uses to show or hide the progress bar.
	 */
	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 1;
	private Context mContext;
	private Bitmap mBitmap;
	private CropImage mCropImage;
	private CropImageView mDisplay;
	private ImageView mLeft;
	private ImageView mRight;
	private ProgressBar mProgressBar;
	/**
	 * The intent extras, kept here so they can be saved and restored across recreation.
	 */
	private Bundle extras = null;
	
	private final String mPageName = "ImageFilterCropActivity";

	private String mPath;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A restored bundle takes priority over the intent, so a recreated activity reopens
			// the same image path.
			if (savedInstanceState != null) {
				extras = savedInstanceState.getBundle("bundle");
			}
		
			// 添加到list集合
			addActToGroup("logined", this);
			// Must come before initViews, because this call assigns mActionBar and builds the
			// views initViews looks up.
			setContentView(R.layout.common_imagecrop);
			mContext = this;
			// Order matters: views are found first, then listeners are attached, then the image is
			// loaded and mCropImage is created.
			initViews();
			initEvents();
			init();
		}
	 
	 
		@Override
		protected void onResume() {
			super.onResume();
		
			MobclickAgent.onPageStart(mPageName); //统计页面
			MobclickAgent.onResume(this);       
		}
	 
		@Override
		protected void onPause() {
			super.onPause();
			
			MobclickAgent.onPageEnd(mPageName); 
			MobclickAgent.onPause(this);
		}

	private void init() {
		if (extras == null) {
			extras = getIntent().getExtras();
			
		}
		if(extras!=null){
			mPath=extras.getString("imagepath");
		}
		try {
			// Both a null bitmap and an exception end in result 0, which is RESULT_CANCELED, and
			// close the screen.
			mBitmap = BitmapUitl.getimagebmpCompress(mPath);
			if (mBitmap == null) {
				setResult(0);
				finish();
			}else{
				resetImageView(mBitmap);
			}
		} catch (Exception e) {
			setResult(0);
			finish();
		}
	}

	private void resetImageView(Bitmap bitmap) {
		mDisplay.clear();
		mDisplay.setImageBitmap(bitmap);
		mDisplay.setImageBitmapResetBase(bitmap, true);
		// The crop helper gets the handler, so messages carrying the two codes above toggle the
		// progress bar.
		mCropImage = new CropImage(this, mDisplay, handler);
		mCropImage.crop(bitmap);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// Drops any queued SHOW_PROGRESS message, so a late one cannot show the bar again
				// after it is hidden.
				ImageFilterCropActivity.this.handler.removeMessages(0);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// mBitmap stays null when loading failed, hence the check before freeing its pixel memory.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the extras so onCreate can restore the image path.
		outState.putBundle("bundle", extras);
		super.onSaveInstanceState(outState);
	}

	protected void initViews() {
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.image_cut).setRightText(R.string.complete);

		mDisplay = (CropImageView) findViewById(R.id.imagefilter_crop_display);
		mProgressBar = (ProgressBar) findViewById(R.id.imagefilter_crop_progressbar);

		mLeft = (ImageView) findViewById(R.id.img_filter_crop_left);
		mRight = (ImageView) findViewById(R.id.img_filter_crop_right);
	}

	protected void initEvents() {
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mActionBar.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the cropped bitmap at quality 100, using the source path. If saving
				// returns null, RESULT_OK is still sent but without "imgpath", so callers must
				// check for that extra.
				String imgPath=BitmapUitl.saveBmpToSd(mCropImage.cropAndSave(), mPath, 100);
				Intent intent=new Intent();
				if(imgPath!=null){
					intent.putExtra("imgpath", imgPath);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_filter_crop_left:
			// The left button rotates by 270 degrees and the right by 90, so each press turns the
			// crop a quarter turn in opposite directions.
			mCropImage.startRotate(270F);
			break;
		case R.id.img_filter_crop_right:
			mCropImage.startRotate(90F);
			break;
		}

	}
}
