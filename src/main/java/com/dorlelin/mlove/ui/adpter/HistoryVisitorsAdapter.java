/*
 * Lists visitor records in a RecyclerView. Each row is a HistoryVisitorsViewHolder over
 * adapter_content_item, and binding hands the visitor at that position to the holder's bindItem.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlelin.model.R;
import com.dorlelin.model.model.VisitorModel;
import com.dorlelin.model.ui.adpter.itemview.HistoryVisitorsViewHolder;

import java.util.List;

public class HistoryVisitorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<VisitorModel> items;

    public HistoryVisitorsAdapter(Context context, List<VisitorModel> items) {
        this.mContext = context;
        this.items = items;
        // Stable ids stay off, because the ids from getItemId are not unique per visitor.
        setHasStableIds(false);
    }

    @Override
    public HistoryVisitorsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_content_item, viewGroup, false);
        HistoryVisitorsViewHolder exampleViewHolder = new HistoryVisitorsViewHolder(v);
        return exampleViewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Hash of the dateline text, so two visits with the same dateline get the same id.
        return items.get(position).dateline.hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        HistoryVisitorsViewHolder mViewHolder = (HistoryVisitorsViewHolder) viewHolder;
        mViewHolder.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
