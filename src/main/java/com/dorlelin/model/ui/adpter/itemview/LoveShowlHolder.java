/*
 * Binds one love-show entry into a list row and lets the user send a blessing for it. inflate
 * builds the row from the layout and keeps its child views in fields, which bind later fills from
 * list[position], so inflate has to run on a holder before bind. Tapping the button plays a scale
 * animation and starts a SendBlessTask. The task posts the entry id to the bless endpoint and
 * reacts to the returned code with a toast and, on success, an updated love-value label. The bound
 * entry and context live in fields that each bind overwrites, and the task reads them both when it
 * is created and when it finishes.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ShowLoveModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.TestImageUrls;
import com.dorlelin.model.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveShowlHolder implements SingleWonder<ShowLoveModel,LoveShowlHolder>
{
	public SimpleDraweeView mGrilDraweeView;
	public SimpleDraweeView mBoyDraweeView;
	private Button mBlessing;
	private TextView mMName;
	private TextView mMCity;
	private TextView mFName;
	private TextView mFCity;
	private TextView mMessage;
	private TextView mLoveValues;
	private Animation mScale;
	private ShowLoveModel result;
	private Context mContext;

	/**
	 * Gives a fresh holder with no views; its fields stay null until inflate runs on it.
	 */
	@Override
	public LoveShowlHolder newInstance()
	{
		return new LoveShowlHolder();
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent)
	{
		// Inflated with a null root, so the layout's own root layout params are not applied and
		// parent goes unused.
		View view = inflater.inflate(R.layout.adapter_showlove_item, null);
		mGrilDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar_f);
		mBoyDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar_m);
		mBlessing = (Button) view.findViewById(R.id.btn_send_blessing);
		mMName = (TextView) view.findViewById(R.id.tv_gril_name);
		mMCity = (TextView) view.findViewById(R.id.tv_gril_city);
		mFName = (TextView) view.findViewById(R.id.tv_boy_name);
		mFCity = (TextView) view.findViewById(R.id.tv_boy_city);
		mMessage = (TextView) view.findViewById(R.id.tv_message);
		mLoveValues = (TextView) view.findViewById(R.id.tv_love_values);

		return view;
	}

	@Override
	public void bind(Context context, int position, List<ShowLoveModel> list)
	{
		result = list.get(position);
		mContext = context;
		
		// The animation is loaded again on each bind and kept in a field, so the click listener
		// set below plays the most recently loaded instance.
		mScale = AnimationUtils.loadAnimation(context, R.anim.common_scale_out);
		
		mGrilDraweeView.setImageURI(Uri.parse(TestImageUrls.getOneImageUrl()));
		mBoyDraweeView.setImageURI(Uri.parse(TestImageUrls.getOneImageUrl()));
		// Each bind replaces the listener, and the listener reads result only when tapped, so the
		// request carries the id of the entry bound at that moment.
		mBlessing.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// reset rewinds the animation so repeated taps replay it from the start.
				mScale.reset();
				v.startAnimation(mScale);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("lid", result.id);
				toDoNetWork("c/loveshow/bless", parameters);
				
			}
		});
		
		mGrilDraweeView.setImageURI(Uri.parse(result.ladyavatar));
		mBoyDraweeView.setImageURI(Uri.parse(result.menavatar));
		mMName.setText(result.menname);
		mMCity.setText(result.menprovince);
		mFName.setText(result.ladyname);
		mFCity.setText(result.ladyprovince);
		mMessage.setText(result.content);
		mLoveValues.setText(String.format(context.getString(R.string.love_values_fomat), result.lovevalue));
		
	}
	
	 /**
	  * Creates a new task for each tap, so repeated taps send separate requests; the task is set
	  * up with the context stored by the latest bind before it runs.
	  */
	 public void toDoNetWork(String urlStr,Map<String, Object> parameters)
	    {
	    	SendBlessTask requst = new SendBlessTask(urlStr);
	    	requst.init(mContext,parameters,false);
	    	requst.execute();
	    }
	 public  class  SendBlessTask extends AsyncHandle
	 {
		 private String urlStr;
		 /**
		  * Field initializers run inside the constructor, so this keeps the entry that was bound
		  * when the tap happened, for handleData to compare against the current one.
		  */
		 private final ShowLoveModel item = result;
			public SendBlessTask(String urlStr)
			{
				super();
				this.urlStr = urlStr;
			}	 
		 @Override
			protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException
			{
				
				// code is inherited from AsyncHandle; 1 means the blessing was recorded, 1003
				// means it was sent before, and any other code shows nothing.
				if(1==code)
				{
					ToastUtil.showShort("送祝福成功");
					// The shown value grows by one average share per blessing: lovevalue 100 with
					// blessnum 4 becomes 100 + 100/4 = 125, and stays as is when blessnum is 0.
					// Only the label changes, not the model, so a rebind shows the old value again.
					// A row bound to another entry meanwhile keeps its label.
					if (item == result)
						mLoveValues.setText(String.format(mContext.getString(R.string.love_values_fomat), (item.blessnum == 0 ? item.lovevalue : item.lovevalue+item.lovevalue/item.blessnum)+""));
				}
				if(1003==code)
				{
					ToastUtil.showShort("你已经送过了");
				}
			}

		@Override
		protected String runTask(Map<String, Object> parameters)
		{
			// Sends the request to the path passed to the constructor, with the map that holds
			// lid.
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}
		 
	 }

}
