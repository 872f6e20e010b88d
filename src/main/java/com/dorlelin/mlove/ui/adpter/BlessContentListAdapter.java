package com.dorlelin.mlove.ui.adpter;

import android.content.Context;

import com.dorlelin.model.model.BlessingContentModel;
import com.dorlelin.model.ui.adpter.itemview.BlessingContentHolder;

import java.util.ArrayList;

/**
 * Blessing rows of the love-show page, drawn by BlessingContentHolder as in the full blessing list.
 */
public class BlessContentListAdapter extends WArrayAdapter<BlessingContentModel, BlessingContentHolder> {

    public BlessContentListAdapter(ArrayList<BlessingContentModel> list, Context context) {
        super(context, list, new BlessingContentHolder());
    }
}
