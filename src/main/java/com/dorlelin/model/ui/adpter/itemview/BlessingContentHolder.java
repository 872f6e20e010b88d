/*
 * Renders one blessing row with the sender's avatar, the message and a formatted time, and a tap
 * on the row container opens the sender's profile. Each holder owns the views it finds in inflate,
 * so inflate has to come before bind. bind then refills those views for whichever list position
 * the holder is reused for.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.BlessingContentModel;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.CustomDraweeView;

import java.util.List;

public class BlessingContentHolder implements SingleWonder<BlessingContentModel, BlessingContentHolder> {
    private CustomDraweeView mAvatar;
    private TextView mMessage;
    private TextView mTime;
    private RelativeLayout container;

    public BlessingContentHolder() {

    }

    @Override
    public BlessingContentHolder newInstance() {
        return new BlessingContentHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflating against parent without attaching keeps the root's layout params and leaves
        // attachment to the list.
        View view = inflater.inflate(R.layout.adapter_blessing_content_item, parent, false);
        mAvatar = (CustomDraweeView) view.findViewById(R.id.cdv_useravatar);
        mMessage = (TextView) view.findViewById(R.id.blessing_content);
        mTime = (TextView) view.findViewById(R.id.blessing_time);
        container = (RelativeLayout) view.findViewById(R.id.ll_container);
        return view;
    }

    @Override
    public void bind(final Context context, int position, List<BlessingContentModel> list) {
        final BlessingContentModel result = list.get(position);
        mAvatar.setImageURI(Uri.parse(result.avatarm));
        mMessage.setText(result.blessmsg);
        // dateline goes through Common.sgmdate for display rather than being shown as a raw
        // number.
        mTime.setText(Common.sgmdate(result.dateline));
        // A new listener replaces the old one on every bind and captures this bind's result and
        // context, so a reused row opens the current sender's profile, not the previous one's.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putInt("uid",result.uid);
                Common.openActivity(context, UserInfoActivity_.class,b);
            }
        });
    }
}
