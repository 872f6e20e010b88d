/*
 * Simplest holder: shows the list's String at the bound position in the single TextView of
 * adapter_text.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;

import java.util.List;

public class TextViewHolder implements SingleWonder<String, TextViewHolder> {

    private TextView textView;

    @Override
    public TextViewHolder newInstance() {
        return new TextViewHolder();
    }

    @Override
    public void bind(final Context context, int pPosition, List<String> pT) {
        textView.setText(pT.get(pPosition));
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup pViewGroup) {
        // Passing the parent with attachToRoot false applies the parent's layout params to the
        // root without adding the view to it here.
        View view = inflater.inflate(R.layout.adapter_text, pViewGroup, false);
        textView = (TextView) view.findViewById(R.id.tv_text);
        return view;
    }
}
