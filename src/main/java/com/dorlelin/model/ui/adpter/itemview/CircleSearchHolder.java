/*
 * Shows one search result row with the merchant name, shortened when long, and a divider line
 * under every row except the last. inflate looks up the views that bind later fills, so it has to
 * run first.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.SearchBean;

import java.util.List;

public class CircleSearchHolder implements SingleWonder<SearchBean, CircleSearchHolder> {

    private TextView mName;
    private TextView mNum;
    private View mLine;
    private Context mContext;

    public CircleSearchHolder() {

    }

    @Override
    public CircleSearchHolder newInstance() {
        return new CircleSearchHolder();
    }

    @SuppressLint("NewApi")
    @Override
    public void bind(Context context, int position, List<SearchBean> list) {
        SearchBean item = list.get(position);
        // Names longer than 8 characters are cut to their first 7 plus "...". An 8-character name
        // is shown whole, while a 10-character name shows 7 characters and the ellipsis.
        if (item.merchname.length() > 8) {
            mName.setText(item.merchname.substring(0, 7) + "...");

        } else {
            mName.setText(item.merchname);
        }
        // In a list of 3, only position 2 hides the divider, so no line trails the final row.
        if (position == list.size() - 1) {
            mLine.setVisibility(View.GONE);
        } else {
            mLine.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
        mName = (TextView) view.findViewById(R.id.tv_business_name);
        mNum = (TextView) view.findViewById(R.id.tv_searchResult_num);
        mLine = view.findViewById(R.id.line);


        return view;
    }
}
