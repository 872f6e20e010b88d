/*
 * Shows the user's album as a grid and uploads new pictures to it. On setup PicRequest fetches the
 * album from "l/listMyAlbum" and fills list, which the grid adapter shares. The action sheet
 * supplies a camera shot (result 100) or a gallery pick (result 101). Images other than GIFs are
 * compressed, and the path reaches upload through the shared Common.localPicHolder. RegisterTask
 * then posts it to "a/uploadRole" and reloads the album on success. Tapping a photo opens the
 * image browser with request 1, and a changed list returned from it replaces the grid contents.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.PicInfo;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.ShowPhotosHolder;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.ShowAllGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册：图片上传与浏览
 */
@EActivity(R.layout.activity_ablum)
public class MyAblumActivity extends HeaderActivity {
	/**
	 * Page name reported to the analytics start and end calls in onResume and onPause.
	 */
	private final String mPageName = "MyAblumActivity";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	private static final int MAXIMAGES = 9;
	private ShowPhotosHolder showPhotosHolder;
	private WArrayAdapter<UserPhotoBean, ShowPhotosHolder> mAdapter;
	@ViewById(R.id.sg_grid_ablum)
	ShowAllGridView rid_ablum;
	private ActionSheet actionSheet;
	private ArrayList<String> images;
	/**
	 * Picture info of the last chosen image; RegisterTask reads it after the upload to decide
	 * whether to delete the local file.
	 */
	private PicInfo info;
	private Map<String, Object> parameters;
	/**
	 * Backing list of the grid adapter; it is cleared and refilled in place, so the adapter keeps
	 * the same object.
	 */
	private List<UserPhotoBean> list = new ArrayList<UserPhotoBean>();
	private ArrayList<UserPhotoBean> im = new ArrayList<UserPhotoBean>();
	private int type = 0;
	private int currentSelectIndex;

	@AfterViews
	void inint() {
		parameters = new HashMap<String, Object>();
		showPhotosHolder = new ShowPhotosHolder();
		mActionBar.setTitle(R.string.myalbum)
		.setLeftImage(R.drawable.ic_arrow_left)
		.setRightImage(R.drawable.ic_arrow_add);

		// The adapter below wraps this same list object, so whatever the request puts in it shows
		// after notifyDataSetChanged.
		intview();

		mAdapter = new WArrayAdapter<UserPhotoBean, ShowPhotosHolder>(this,
				list, showPhotosHolder);
		rid_ablum.setAdapter(mAdapter);

	}

	private void intview() {
		list.clear();
		PicRequest request = new PicRequest();
		// A fresh empty map, separate from the parameters field that upload fills.
		Map<String, Object> parameters = new HashMap<String, Object>();
		request.init(this, parameters, true);
		request.execute();
	}

	@Click({ R.id.commonui_actionbar_left_container,
			R.id.commonui_actionbar_right_container, R.id.tv_choose_photo })
	void onClick(View v) {
		switch (v.getId()) {

		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		case R.id.commonui_actionbar_right_container:
		case R.id.tv_choose_photo:
			// The sheet is created once and reused; its morePath holds the camera file that result
			// 100 reads back.
			if (actionSheet == null) {
				actionSheet = new ActionSheet(this, true);
			}
			actionSheet.show();
			break;
		default:
			break;
		}
	}
	@ItemClick({R.id.sg_grid_ablum})
	void onItemSelect(int position) {
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("type", 1);
		b.putSerializable("images", (ArrayList<UserPhotoBean>) list);
		// Request code 1 routes the browser's reply to case 1 of onActivityResult.
		Common.openActivity(this, ImageBrowserActivity_.class, b, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker or browser changes nothing.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				im = (ArrayList<UserPhotoBean>) data.getExtras()
						.getSerializable("im");
				// The list is replaced only when the size changes: with 5 photos shown and 4
				// returned it is replaced, while 5 returned keeps the current list.
				if (im.size() != list.size()) {
					list.clear();
					list.addAll(im);

					mAdapter.notifyDataSetChanged();
				}

				break;

			case 100:
				info = Common.getPicInfo(actionSheet.morePath);
				// GIFs are sent uncompressed and rejected above the 2 limit. Other formats are
				// compressed, and the temporary camera file (the sheet's morePath) is deleted.
				if ((info.isType("gif"))) {
					if (info.isOutLimitSize(2)) {
						ToastUtil.showShort("请上传2M以内的GIF图");
						break;
					}
					// GIFs keep their original file, so RegisterTask skips deleting it after the
					// upload.
					Common.localPicHolder = actionSheet.morePath;
				} else {
					Common.localPicHolder = BitmapUitl
							.getimageCompress(actionSheet.morePath).get("path")
							.toString();
					Common.deleteInterimPic(actionSheet.morePath);
				}

				upload(Common.localPicHolder);

				break;

			case 101:
				if (data != null) {
					// Resolves the gallery URI to a file path before reading its type and size.
					Common.localPicHolder = BitmapUitl.getPath(
							this,
							data.getData());
					info = Common.getPicInfo(Common.localPicHolder);
					if ((info.isType("gif"))) {
						if (info.isOutLimitSize(2)) {
							ToastUtil.showShort("请上传2M以内的GIF图");
							break;
						}

					} else {
						Common.localPicHolder = BitmapUitl.getimageCompress(
								Common.localPicHolder).get("path").toString();
					}
					/* 安卓图库上传 */
					upload(Common.localPicHolder);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传图片
	 * */
	private void upload(String path) {
		// Reads the path from Common.localPicHolder, which both result branches set just before
		// the call; an empty holder means nothing is sent.
		if (!"".equals(Common.localPicHolder)) {// 图片路径不为空时才上传
													
			parameters.clear();
			// The new picture's index is one past the current count: with 3 photos listed, rolenum
			// is 4.
			parameters.put("rolenum", list.size()+1);
			parameters.put("role", new File(Common.localPicHolder));
			toDoNetWork("a/uploadRole", parameters);

		}
	}

	// 获取相册列表
	class PicRequest extends AsyncHandle {

		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// Only code 1 with a myAlbum array replaces the list; any other reply leaves the grid
			// as it was.
			if (1 == code) {
				if (json.has("myAlbum")) {
					list.clear();
					JSONArray data = json.getJSONArray("myAlbum");
					list.addAll(JSON.parseArray(data.toString(),
							UserPhotoBean.class));
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("l/listMyAlbum", parameters);
		}
	}

	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(this, parameters, true);
		requst.execute();
	}

	// 上传图片
	public class RegisterTask extends AsyncHandle {
		private String urlStr;

		public RegisterTask(String url) {
			this.urlStr = url;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				// On success the album is reloaded from the server, so the new picture appears.
				intview();

				ToastUtil.showShort("上传成功");
			} else {
				ToastUtil.showShort("上传失败");
			}
			// Uploads other than GIFs send the path produced by compression, and that file is
			// removed whether or not the upload succeeded.
			if (!info.isType("gif")) {
				Common.deleteInterimPic(Common.localPicHolder);
			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}
	}
}
