/*
 * Draws one selectable type tile with an icon, a name and a background that is the main app color
 * when selected and white otherwise. Bottom and right divider lines are shown according to the
 * model's flags, which lets a grid of tiles draw its inner borders. inflate must run first to
 * create the root and child views, and bind then applies one ChoiceTypeModel.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ChoiceTypeModel;

import java.util.List;

public class ChoiceTypeHolder implements SingleWonder<ChoiceTypeModel, ChoiceTypeHolder> {

	private ImageView pic;
	private View root;
	private TextView title;
	private int normalColor, selectColor;
	private ChoiceTypeModel typeModel;
	private View line_b, line_r;
	private Context mContext;

	public ChoiceTypeHolder() {

	}

	@Override
	public ChoiceTypeHolder newInstance() {
		return new ChoiceTypeHolder();
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {

		root = inflater.inflate(R.layout.adapter_choice_type_item, null);
		pic = (ImageView) root.findViewById(R.id.pic);
		title = (TextView) root.findViewById(R.id.title);
		line_b = root.findViewById(R.id.line_b);
		line_r = root.findViewById(R.id.line_r);
		return root;

	}

	@Override
	public void bind(Context context, int position, List<ChoiceTypeModel> list) {

		mContext=context;
		// The two colors are looked up on the first bind and then cached. A zero in either field,
		// its unset default, triggers the lookup, so a color that resolves to 0 is fetched again
		// on each bind.
		if (normalColor == 0 || selectColor == 0) {
			selectColor = context.getResources().getColor(R.color.common_appcation_main_color);
			normalColor = context.getResources().getColor(R.color.white);
		}
		typeModel = list.get(position);
		root.setBackgroundColor(typeModel.isSelect ? selectColor : normalColor);
		pic.setImageResource(typeModel.resId);
		title.setText(typeModel.name);
		// Both lines are set to VISIBLE or GONE on every bind, so a reused holder never shows a
		// line from an earlier item.
		if (typeModel.buttomLine) {
			line_b.setVisibility(View.VISIBLE);
		} else {
			line_b.setVisibility(View.GONE);
		}
		if (typeModel.rightLine) {
			line_r.setVisibility(View.VISIBLE);
		} else {
			line_r.setVisibility(View.GONE);
		}


	}

}
