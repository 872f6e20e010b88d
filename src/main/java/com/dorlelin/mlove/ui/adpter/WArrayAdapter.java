/*
 * Adapts a list of T to a ListView and leaves row layout and binding to a holder type. The holder
 * passed in is a prototype. Each new row calls its newInstance, inflates once and stores the
 * holder in the row's tag. A recycled row gets its holder back from that tag before bind.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T. Each row gets its own holder from the prototype's newInstance(),
 * which inflates the row once and binds it on every getView.
 */
public class WArrayAdapter<T, W extends SingleWonder<T, W>> extends BaseAdapter {
    private Context mContext;
    private List<T> mList;
    private W mWonder;
    private LayoutInflater mInflater;

    public WArrayAdapter(Context context, List<T> list, W wonder) {
        mContext = context;
        mList = list;
        mWonder = wonder;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        W holder;
        if (convertView == null) {
            // The prototype only makes holders; it is never inflated or bound itself.
            holder = mWonder.newInstance();
            convertView = holder.inflate(mInflater, parent);
            convertView.setTag(holder);
        } else {
            holder = (W) convertView.getTag();
        }
        holder.bind(mContext, position, mList);
        return convertView;
    }
}
