/*
 * Holds one row of a visitor list: an avatar loaded from the visitor's image URL, and a text view
 * filled separately through setHeader.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.VisitorModel;
import com.dorlelin.model.widget.CustomDraweeView;

public class HistoryVisitorsViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextView;
    private CustomDraweeView mAvatar;

    public HistoryVisitorsViewHolder(View view) {
        super(view);
        mTextView = (TextView) view.findViewById(R.id.text);
        mAvatar = (CustomDraweeView) view.findViewById(R.id.imageview);
    }

    /**
     * Only the avatar changes here; the text keeps whatever setHeader last set on this holder.
     */
    public void bindItem(VisitorModel model) {
        mAvatar.setImageURI(Uri.parse(model.imageUrl));
    }

    public void setHeader(String header) {
        mTextView.setText(header);
    }

}
