/*
 * Renders one feedback message as a chat bubble: messages sent by the user fill the right-hand
 * layout, all others the left. inflate finds both bubbles once, and bind picks the side from the
 * model's fromUser flag.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.SuggestionModel;

import java.util.List;

public class SuggestionHolder implements SingleWonder<SuggestionModel, SuggestionHolder> {

    private RelativeLayout left, right;
    private TextView leftContent, rightContext;

    @Override
    public SuggestionHolder newInstance() {
        return new SuggestionHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup pViewGroup) {
        View root = inflater.inflate(R.layout.adapter_feedback_item, null);
        // Each row layout holds both sides; bind leaves just one of them visible.
        left = (RelativeLayout) root.findViewById(R.id.left);
        leftContent = (TextView) root.findViewById(R.id.tv_feed_back_left);
        right = (RelativeLayout) root.findViewById(R.id.right);
        rightContext = (TextView) root.findViewById(R.id.tv_feed_back_right);
        return root;
    }

    /**
     * Both sides' visibility is set here: the used side is shown and the unused side is hidden.
     */
    @Override
    public void bind(final Context context, int pPosition, List<SuggestionModel> pT) {
        // fromUser alone decides the side, and the same suggestion field feeds whichever bubble is
        // shown.
        SuggestionModel model = pT.get(pPosition);
        if (model.fromUser) {//用户发出的显示在右边，隐藏左边
            left.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            rightContext.setText(model.suggestion);
        } else {//回复显示在左边，隐藏右边
            right.setVisibility(View.GONE);
            left.setVisibility(View.VISIBLE);
            leftContent.setText(model.suggestion);
        }
    }


}
