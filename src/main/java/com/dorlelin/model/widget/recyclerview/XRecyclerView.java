package com.dorlelin.model.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * RecyclerView that shows a header view before the items of its CommonXAdapter and reports a tap
 * on an item like a ListView does, with the item's index in the adapter's data.
 */
public class XRecyclerView extends RecyclerView {
    private View mHeader;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getChildAdapterPosition(v) - (mHeader == null ? 0 : 1);
                if (mOnItemClickListener != null && position >= 0) {
                    mOnItemClickListener.onItemClick(null, v, position, getChildItemId(v));
                }
            }
        };
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (mHeader == null || view != mHeader.getParent()) {
                    view.setOnClickListener(click);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Sets the header; call it before setAdapter.
     */
    public void addHeaderView(View header) {
        mHeader = header;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof CommonXAdapter) {
            ((CommonXAdapter<?>) adapter).header = mHeader;
        }
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
