/*
 * Shows one selectable detail type in a picker list. bind() stores the current model, and tapping
 * the row returns it to the calling screen as the "detailType" extra with RESULT_OK, then finishes
 * that screen. The context passed to bind must be a ChoiceDetailNoticeTypeActivity, or the cast in
 * the click handler throws ClassCastException.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DetailTypeModel;
import com.dorlelin.model.ui.ChoiceDetailNoticeTypeActivity;

import java.util.List;

public class DetailTypeHolder implements SingleWonder<DetailTypeModel, DetailTypeHolder> {

    private TextView title;
    /**
     * The model set by the latest bind, read when the row is tapped.
     */
    private DetailTypeModel model;
    private Context mContext;

    @Override
    public DetailTypeHolder newInstance() {
        return new DetailTypeHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.adapter_text_item, null);
        title = (TextView) root.findViewById(R.id.title);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent();
                // The model is returned as the "detailType" extra, so the caller reads it back
                // under that key.
                intent.putExtra("detailType", model);
                ((ChoiceDetailNoticeTypeActivity) mContext).setResult(Activity.RESULT_OK, intent);
                ((ChoiceDetailNoticeTypeActivity) mContext).finish();
            }
        });
        return root;
    }

    @Override
    public void bind(Context context, int position, List<DetailTypeModel> list) {
        mContext = context;
        model = list.get(position);
        title.setText(model.name);
    }
}
