package com.dorlelin.model.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * RecyclerView adapter over a list of items, each shown by the XAdapterItem that initItemView
 * makes for the item's data type. The header view of an XRecyclerView, if any, comes first, at
 * position 0 and across all columns, so item i is at position i + 1.
 */
public abstract class CommonXAdapter<T extends AdapterModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    protected List<T> mData;
    /**
     * Set by XRecyclerView.
     */
    View header;

    public CommonXAdapter(List<T> data) {
        mData = data;
    }

    protected abstract XAdapterItem initItemView(Context context, int viewType);

    private int getHeaderCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return (mData == null ? 0 : mData.size()) + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : mData.get(position - getHeaderCount()).getDataType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            FrameLayout box = new FrameLayout(parent.getContext());
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            box.setLayoutParams(lp);
            return new RecyclerView.ViewHolder(box) {
            };
        }
        return initItemView(parent.getContext(), viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof XAdapterItem) {
            int index = position - getHeaderCount();
            T item = mData.get(index);
            ((XAdapterItem<T>) holder).setViews(item, index, item.getDataType(), mData);
        } else {
            // There is one header view; it moves into whichever box is being shown.
            ViewGroup box = (ViewGroup) holder.itemView;
            if (header.getParent() != box) {
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                box.addView(header);
            }
        }
    }
}
