/*
 * Binds one visitor row: the guest's name, status line and avatar, plus a greet button whose state
 * mirrors the item's sayhi flag. Once sayhi is true the button is shown selected and disabled, so
 * a visitor can be greeted only once from this list. A click sets the flag and the button state at
 * once, plays a scale animation, and sends the guest's uid to a/sayhi through SayHai. SayHai only
 * shows a toast with the result.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.VisitorFocusInfoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGuestHolder implements SingleWonder<VisitorFocusInfoBean ,UserGuestHolder>{
	
	private TextView focus_name;
	private TextView focus_simple_info;
	private ImageView focus;
	private Animation mScale;
	private SimpleDraweeView avt;
	
	@Override
	public UserGuestHolder newInstance() {
		return new UserGuestHolder();
	}
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_user_focus_item, parent,
				false);
		focus_name = (TextView)view.findViewById(R.id.tv_username);
		focus_simple_info = (TextView)view.findViewById(R.id.tv_content_buttom);
		focus = (ImageView)view.findViewById(R.id.iv_focus);
		// Loaded once per row view and replayed on every greet click.
		mScale = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.common_scale_out);
		avt = (SimpleDraweeView)view.findViewById(R.id.focus_head);
		return view;
	}
	@Override
	public void bind(final Context context, int position,
			List<VisitorFocusInfoBean> list) {
		final VisitorFocusInfoBean focusInfo = list.get(position);
		focus_name.setText(focusInfo.guestuser.username);
		focus_simple_info.setText(focusInfo.guestuser.soliloquy);
		avt.setImageURI(Uri.parse(focusInfo.guestuser.avatarm));
		// Both enabled and selected are set on every bind, because a recycled row still carries
		// the previous item's button state.
		if(focusInfo.sayhi)   focus.setEnabled(false);
		else focus.setEnabled(true);
		focus.setSelected(focusInfo.sayhi);
		focus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag and button are set before the request is sent, so a rebind while the
				// request is running already shows the greeted state.
				focusInfo.sayhi = true;
				focus.setSelected(true);
				focus.setEnabled(false);
				// reset rewinds the reused animation so that it plays from its start on each
				// click.
				mScale.reset();
				focus.startAnimation(mScale);
				SayHai hai = new SayHai();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uids", focusInfo.guestuser.uid);
				hai.init(context, params, false);
				hai.execute();
			}
		});
	}
	
	/**
	 * 打招呼
	 * 
	 */
	class SayHai extends AsyncHandle {

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			super.errorFinally(parameters);

		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
                 // A code of 1 shows the success toast; any other code shows the failure toast.
                 if (1 == code) {
                   ToastUtil.showShort("招呼成功");
                   
				}else{
					ToastUtil.showShort("招呼失败");
				}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("a/sayhi", parameters);

		}
	}

}
