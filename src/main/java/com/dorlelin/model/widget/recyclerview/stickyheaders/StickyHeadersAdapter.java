package com.dorlelin.model.widget.recyclerview.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Contract for an adapter that provides section header views
 */
public interface StickyHeadersAdapter<HeaderViewHolder extends RecyclerView.ViewHolder> {
  long getHeaderId(int position);
  /**
   * Takes no view type, so every header uses one holder type.
   */
  HeaderViewHolder onCreateViewHolder(ViewGroup parent);
  void onBindViewHolder(HeaderViewHolder holder, int position);
}
