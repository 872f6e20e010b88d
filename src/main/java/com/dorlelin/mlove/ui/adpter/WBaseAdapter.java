package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over items of several view types. The prototype tells each item's type; each row
 * gets its own holder from newInstance(), inflated once for its type and bound on every getView.
 */
public class WBaseAdapter<W extends MultiWonder<W>> extends BaseAdapter {
    private Context mContext;
    private List<Object> mList;
    private W mWonder;
    private LayoutInflater mInflater;

    public WBaseAdapter(Context context, List<Object> list, W wonder) {
        mContext = context;
        mList = list;
        mWonder = wonder;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mWonder.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mWonder.getViewType(mList.get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        W holder;
        // ListView only hands back a view of the same type.
        if (convertView == null) {
            holder = mWonder.newInstance();
            convertView = holder.inflate(mInflater, parent, type);
            convertView.setTag(holder);
        } else {
            holder = (W) convertView.getTag();
        }
        holder.bind(mContext, mList.get(position), type);
        return convertView;
    }
}
