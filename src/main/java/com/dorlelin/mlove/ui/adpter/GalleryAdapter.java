/*
 * Shows an array of strings as text rows, colouring the row that matches the current selection
 * with the main colour and the rest gray. The selection is only an index into the array, moved by
 * setCurrentSelectPosition and read back by the getCurrent methods.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlelin.model.R;

public class GalleryAdapter extends BaseAdapter {

    private Context mContext;
    private String[] list;
    private LayoutInflater inflater;
    /**
     * Index into list, 0 until set; every bound row and each getter reads list at it, so it must
     * stay within the array.
     */
    private int selectPosition;
    private int selectColor;
    private int unSelectColor;

    public GalleryAdapter(String[] list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.length;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_textview_item, null);
            holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
            // The colours are adapter fields, not holder members, so each new inflation overwrites
            // them for all rows.
            selectColor = convertView.getResources().getColor(R.color.common_appcation_main_color);
            unSelectColor = convertView.getResources().getColor(R.color.common_gray_text_color);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        final String item = list[position];

        // Matching is by text, not by position: with entries A, B, A and index 0, rows 0 and 2 are
        // both highlighted.
        if (list[selectPosition].equals(item)) {
            holder.tv_item.setTextColor(selectColor);
        } else {
            holder.tv_item.setTextColor(unSelectColor);
        }
        holder.tv_item.setText(item);

        return convertView;
    }

    public void setCurrentSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        // One-based: an index of 2 returns 3.
        return selectPosition + 1;
    }

    public String getCurrentItem(String tag) {
        // Removes every occurrence of tag from the selected text, so tag "x" turns "2x" into "2".
        return list[selectPosition].replace(tag, "");
    }

    public String getCurrentItem() {
        return list[selectPosition];
    }

    class ViewHolder {
        TextView tv_item;
    }
}
