/*
 * Shows one event in a list row (cover, title, running or ended state, and start and end dates)
 * and opens the event's web page on tap. inflate builds the row once and sets a click listener
 * that reads the event and mContext fields at click time. As a result, a tap opens the URL of the
 * event bound last by bind.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.EventModel;
import com.dorlelin.model.ui.WebViewActivity_;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class EventHolder implements SingleWonder<EventModel,EventHolder> {
	private SimpleDraweeView eventCover;
	private TextView eventTitle,eventState,eventTime;
	private Context mContext;
	private EventModel event;
	
    @Override
    public EventHolder newInstance() {
        return new EventHolder();
    }
    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.adapter_event_item,null);
        eventCover = (SimpleDraweeView) root.findViewById(R.id.event_img);
        eventTitle = (TextView) root.findViewById(R.id.event_title);
        eventState = (TextView) root.findViewById(R.id.event_state);
        eventTime = (TextView) root.findViewById(R.id.event_time);
        root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "活动详情");
				bundle.putString("url", event.url);
				Common.openActivity(mContext, WebViewActivity_.class, bundle);
			}
		});
        return root;
    }
    @Override
    public void bind(Context context, int position, List<EventModel> list) {
    	mContext = context;
    	event = list.get(position);
    	eventCover.setImageURI(Uri.parse(event.cover));
    	eventTitle.setText(event.title);
    	// A state of 0 means running and enables the label; every other value shows ended and
    	// disables it.
    	if(event.state==0){
    		eventState.setText("进行中");
    		eventState.setEnabled(true);
    	}else{
    		eventState.setText("已结束");
    		eventState.setEnabled(false);
    	}
    	// Both dates are formatted as month.day and placed into the event_time string: start from
    	// dateline, end from endline.
    	eventTime.setText(String.format(context.getString(R.string.event_time)
    			, Common.sgmdate("MM.dd",event.dateline, false),
    			Common.sgmdate("MM.dd",event.endline, false)));
    }
}
