/*
 * Callback for a tap on a sticky header, given its view and id.
 */
package com.dorlelin.model.widget.recyclerview.stickyheaders;

import android.view.View;

public interface OnHeaderClickListener {
  void onHeaderClick(View header, long headerId);
}
